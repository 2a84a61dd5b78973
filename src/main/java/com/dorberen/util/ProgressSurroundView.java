/*
 * Draws a filled rounded rectangle inset from the view's edges and traces a white progress line
 * with a round end dot clockwise along its outline. The path starts halfway round the top-left
 * corner, then runs top edge, top-right corner, right edge, and so on, ending back at that
 * corner's midpoint. onDraw turns mProgress into a length along this perimeter and draws each full
 * piece in turn. It stops at the piece where that length runs out, which is drawn partly and
 * capped with the dot. setProgress stores the value and triggers the redraw.
 */
package com.dorberen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws a progress outline around its bounding box. */
public class ProgressSurroundView extends View {

	/**
	 * Built once in init; the stroke width and shadow copied into them must be reset by
	 * applyScaling whenever the matching size fields change.
	 */
	Paint mBackgroundPaint;
	Paint mProgressLinePaint;
	Paint mProgressPointPaint;
	
	/** In the range [0,1000] representing 0.00% to 100.00% */
	int mProgress;
	
	/**
	 * Pixel sizes read at every draw; mOffset is the inset of the rounded rectangle and its
	 * outline from each view edge.
	 */
	int mLineWidth = 5;
	int mEndPointRadius = 8;
	int mCornerRadius = 10;
	int mOffset = 10;
	/** The radius of the shadow */
	int mShadowRadius = 2;
	/** The shadow offset x */
	int mShadowDx = 1;
	/** The shadow offset y */
	int mShadowDy = 1;
	
	/**
	 * Scratch rectangle reused for corner arcs and end dots, so it is overwritten several times in
	 * one draw.
	 */
	RectF mOval = null;
	
	RectF mRectangle = null;
	
	public ProgressSurroundView(Context context) {
		super(context);
		init();
	}
	
	public ProgressSurroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ProgressSurroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * All three constructors call this, so the paints and scratch rectangles exist before any draw
	 * or applyScaling call.
	 */
	private void init() {
		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint.setColor(0xFF2F9FCF);
		mBackgroundPaint.setStyle(Style.FILL);
		mBackgroundPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, 0xFF000000);
		
		mProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressLinePaint.setColor(0xFFffffff);
		mProgressLinePaint.setStyle(Style.STROKE);
		mProgressLinePaint.setStrokeWidth(mLineWidth);
		mProgressLinePaint.setStrokeCap(Cap.ROUND);
		
		mProgressPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPointPaint.setColor(0xFFffffff);
		mProgressPointPaint.setStyle(Style.FILL);
		
		mOval = new RectF();
		mRectangle = new RectF();
		
		mProgress = 0;
	}
	
	/** Applies a scaling factor (e.g. for using on a device with a higher density 
	 *  display than the default 'normal' resolution). 
	 *  @param scaling The scaling factor, for example 1.5f.
	 */
	public void applyScaling(float scaling) {
		// Each size is truncated to an int, so 1.5f turns 5, 8, 10, 10, 2, 1, 1 into 7, 12, 15,
		// 15, 3, 1, 1; calling again scales the already scaled values.
		mLineWidth = (int)(mLineWidth * scaling);
		mEndPointRadius = (int)(mEndPointRadius * scaling);
		mCornerRadius = (int)(mCornerRadius * scaling);
		mOffset = (int)(mOffset * scaling);
		mShadowRadius = (int)(mShadowRadius * scaling);
		mShadowDx = (int)(mShadowDx * scaling);
		mShadowDy = (int)(mShadowDy * scaling);
		
		mProgressLinePaint.setStrokeWidth(mLineWidth);
		mBackgroundPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, 0xFF000000);
	}
	
	/**
	 * The dot is a circle of mEndPointRadius centred on the line's end (x2, y2).
	 */
	private void drawLineWithEndPoint(Canvas canvas, float x1, float y1, float x2, float y2, Paint linePaint, Paint pointPaint) {
		canvas.drawLine(x1, y1, x2, y2, linePaint);
		mOval.set(x2 - mEndPointRadius, y2 - mEndPointRadius, x2 + mEndPointRadius, y2 + mEndPointRadius);
		canvas.drawOval(mOval, pointPaint);
	}
	
	/**
	 * The arc itself is stroked with mProgressLinePaint.
	 */
	private void drawArcWithEndPoint(Canvas canvas, RectF bounds, float startAngle, float sweepAngle, Paint linePaint, Paint pointPaint) {
		canvas.drawArc(bounds, startAngle, sweepAngle, false, mProgressLinePaint);
		// Canvas angles run clockwise from the positive x axis with y pointing down, so cos and
		// sin of the end angle place the dot on the arc's end, e.g. 270° gives the top of the
		// bounds.
		final double x = (bounds.left + bounds.right) / 2f
				+ Math.cos(Math.PI * (startAngle + sweepAngle) / 180) * (bounds.right - bounds.left) / 2f;
		final double y = (bounds.top + bounds.bottom) / 2f
				+ Math.sin(Math.PI * (startAngle + sweepAngle) / 180) * (bounds.bottom - bounds.top) / 2f;
		// x and y are taken from bounds first because bounds is mOval when called from onDraw, and
		// this set overwrites it.
		mOval.set((int)x - mEndPointRadius, (int)y - mEndPointRadius, (int)x + mEndPointRadius, (int)y + mEndPointRadius);
		canvas.drawOval(mOval, pointPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int w = getWidth();
		final int h = getHeight();
		// Quarter-circle length truncated to an int; a corner radius of 10 gives (int)15.7 = 15.
		final int cornerArcLength = (int)(Math.PI * mCornerRadius / 2);
		final int horizontalLineLength = (w - 2 * (mOffset + mCornerRadius));
		final int verticalLineLength = (h - 2 * (mOffset + mCornerRadius));
		// For w=200, h=100, offset 10, radius 10: horizontal 160, vertical 60, perimeter 320 + 120
		// + 60 = 500.
		final int perimeterLength = (2 * horizontalLineLength)
				+ (2 * verticalLineLength)
				+ (4 * cornerArcLength);
		
		// With the 500 perimeter above, progress 500 gives 250 pixels to draw.
		final int progressLength = mProgress * perimeterLength / 1000;
		
		// Draw background
		mRectangle.set(mOffset, mOffset, w - mOffset, h - mOffset);
		// The background is drawn before the early returns below, so it appears at every progress.
		canvas.drawRoundRect(mRectangle, mCornerRadius, mCornerRadius, mBackgroundPaint);
		
		// Top-left corner circular arc
		mOval.set(mOffset, mOffset, mOffset + (mCornerRadius*2), mOffset + (mCornerRadius*2));
		// Each test adds one more piece to a running total of lengths; cornerArcLength / 2 is
		// integer division, 7 for a length of 15.
		if (progressLength < cornerArcLength / 2) {
			// Progress 0 gives a zero sweep, so only the dot shows, at 225°.
			drawArcWithEndPoint(canvas, mOval, 225, 45 * ((progressLength) / (cornerArcLength / 2f)), mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawArc(mOval, 225, 45, false, mProgressLinePaint);

		// Top segment
		if (progressLength < cornerArcLength / 2 + horizontalLineLength) {
			drawLineWithEndPoint(canvas, mOffset + mCornerRadius, mOffset,
					mOffset + mCornerRadius + (progressLength - cornerArcLength / 2),
					mOffset,
					mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawLine(mOffset + mCornerRadius, mOffset, mOffset + mCornerRadius + horizontalLineLength, mOffset, mProgressLinePaint);
		
		// Top-right corner circular arc
		mOval.set(w - mOffset - (mCornerRadius*2), mOffset, w - mOffset, mOffset + (mCornerRadius*2));
		// The sweep is the fraction of this corner covered, times 90°.
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength) {
			drawArcWithEndPoint(canvas, mOval, 270, 90 * ((float)(progressLength - (cornerArcLength/2) - horizontalLineLength) / cornerArcLength), mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawArc(mOval, 270, 90, false, mProgressLinePaint);
		
		// Right segment
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength) {
			drawLineWithEndPoint(canvas, w - mOffset, mOffset + mCornerRadius,
					w - mOffset,
					mOffset + mCornerRadius + (progressLength - (cornerArcLength/2) - horizontalLineLength - cornerArcLength),
					mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawLine(w - mOffset, mOffset + mCornerRadius,
				w - mOffset,
				mOffset + mCornerRadius + verticalLineLength,
				mProgressLinePaint);
		
		// Bottom-right corner circular arc
		mOval.set(w - mOffset - (mCornerRadius*2), h - mOffset - (mCornerRadius*2), w - mOffset, h - mOffset);
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength) {
			// The 250 from the example passes 242 (7+160+15+60) but not 257, giving 90 * (8 / 15)
			// = 48°.
			drawArcWithEndPoint(canvas, mOval, 0, 90 * ((float)(progressLength - (cornerArcLength/2 + horizontalLineLength + cornerArcLength + verticalLineLength)) / cornerArcLength),
					mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawArc(mOval, 0, 90, false, mProgressLinePaint);
		
		// Bottom segment (right to left)
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength) {
			// The line starts at the right end of the bottom edge and moves left as progress
			// grows.
			drawLineWithEndPoint(canvas, 
					mOffset + mCornerRadius + horizontalLineLength,
					h - mOffset,
					w - mOffset - mCornerRadius - (progressLength - (cornerArcLength/2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength)),
					h - mOffset,
					mProgressLinePaint,
					mProgressPointPaint);
			return;
		}
		canvas.drawLine(mOffset + mCornerRadius + horizontalLineLength,
				h - mOffset,
				mOffset + mCornerRadius,
				h - mOffset,
				mProgressLinePaint);
		
		// Bottom-left corner circular arc
		mOval.set(mOffset, h - mOffset - (mCornerRadius*2), mOffset + (mCornerRadius*2), h - mOffset);
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength + cornerArcLength) {
			drawArcWithEndPoint(canvas, mOval, 90, 90 * ((float)(progressLength - (cornerArcLength/2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength)) / cornerArcLength),
					mProgressLinePaint, mProgressPointPaint);
			return;
		}
		canvas.drawArc(mOval, 90, 90, false, mProgressLinePaint);
		
		// Left segment (bottom to top)
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength + cornerArcLength + verticalLineLength) {
			// This line starts at the bottom of the left edge and grows upward, since y decreases.
			drawLineWithEndPoint(canvas, 
					mOffset,
					h - mOffset - mCornerRadius,
					mOffset,
					h - mOffset - mCornerRadius
					- (progressLength - (cornerArcLength/2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength + cornerArcLength)),
					mProgressLinePaint,
					mProgressPointPaint);
			return;
		}
		canvas.drawLine(mOffset,
				h - mOffset - mCornerRadius,
				mOffset,
				mOffset + mCornerRadius,
				mProgressLinePaint);
		
		// Top-left corner circular arc
		mOval.set(mOffset, mOffset, mOffset + (mCornerRadius*2), mOffset + (mCornerRadius*2));
		// The final 45° closes the loop at the 225° starting point.
		if (progressLength < cornerArcLength / 2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength/2) {
			drawArcWithEndPoint(canvas, mOval, 180, 45 * ((progressLength - (cornerArcLength/2 + horizontalLineLength + cornerArcLength + verticalLineLength + cornerArcLength + horizontalLineLength + cornerArcLength + verticalLineLength))
					/ (cornerArcLength / 2f)), mProgressLinePaint, mProgressPointPaint);
			return;
		}
		// At full progress the last half-corner still gets a dot, so the outline always ends with
		// one.
		drawArcWithEndPoint(canvas, mOval, 180, 45, mProgressLinePaint, mProgressPointPaint);
	}
	
	/** Sets the progress to display in the range [0,1000] representing 0.00% to 100.00%
	 * @param progress The progress to display
	 */
	public void setProgress(int progress) {
		// No clamping is done; values outside [0,1000] go straight into the length calculation in
		// onDraw.
		mProgress = progress;
		// Schedules onDraw so the new value appears.
		invalidate();
		requestLayout();
	}
}
