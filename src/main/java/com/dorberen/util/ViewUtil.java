/*
 * Adapts layouts designed for one screen size to the device. Callers record the design size in dp
 * with setDesignedForScreenSize, derive scale factors from the display metrics, and apply them to
 * a view tree with scaleAll, which resizes margins, sizes, padding and text. The design size and
 * default font live in static fields shared by the whole process. Slide animations, button font
 * assignment across a tree, and soft keyboard hiding are also provided.
 */
package com.dorberen.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ViewUtil
{
	/**
	 * Design size in dp. Both stay 0 until setDesignedForScreenSize runs, and the no-argument
	 * scale methods then divide by zero, which in float arithmetic gives infinity rather than an
	 * exception.
	 */
	private static int mWidth;
	private static int mHeight;
	private static Typeface mFont;
	
	public static void setDesignedForScreenSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public static int getDesignedForScreenHeight()
	{
		return mHeight;
	}

	public static int getDesignedForScreenWidth()
	{
		return mWidth;
	}

	public static void setDefaultFont(Typeface font)
	{
		mFont = font;
	}

	public static Typeface getDefaultFont()
	{
		return mFont;
	}

	/**
	 * Uses the horizontal scale for the height as well, so the gap is the vertical room left when
	 * the design is scaled uniformly to fit the screen width.
	 */
	public static int calculateYGap(Resources resources)
	{
		float xScale = calculateXScale(resources);
		return calculateYGap(resources, mHeight, xScale);
	}

	public static float calculateXScale(Resources resources)
	{
		return calculateXScale(resources, mWidth);
	}

	public static float calculateYScale(Resources resources)
	{
		return calculateYScale(resources, mHeight);
	}
	
	/**
	 * Converts the pixel width to dp and divides by the design width: a 720-pixel screen at
	 * density 2.0 is 360 dp, which against a 320 dp design gives 1.125.
	 */
	public static float calculateXScale(Resources resources, int designedForScreenWidth)
	{
		float density = resources.getDisplayMetrics().density;
		return (resources.getDisplayMetrics().widthPixels/density) / designedForScreenWidth;
	}

	public static float calculateYScale(Resources resources, int designedForScreenHeight)
	{
		float density = resources.getDisplayMetrics().density;
		return (resources.getDisplayMetrics().heightPixels/density) / designedForScreenHeight;
	}

	/**
	 * Example: a screen 1280 pixels high at density 2.0, with design height 480 and xScale 1.125,
	 * gives 480 × 1.125 × 2.0 = 1080 scaled pixels and a gap of 200. The result is negative when
	 * the scaled design is taller than the screen.
	 */
	public static int calculateYGap(Resources resources, int designedForScreenHeight, float xScale)
	{
		float density = resources.getDisplayMetrics().density;
		int scaledDesimedForScreenHeight = (int) (designedForScreenHeight * xScale * density);
		return resources.getDisplayMetrics().heightPixels - scaledDesimedForScreenHeight;
	}

	public static void increaseHeightBy(View view, int deltaHeight)
	{
		MarginLayoutParams lp = (MarginLayoutParams)view.getLayoutParams();
		lp.height += deltaHeight;
	}
	
	/**
	 * The int casts truncate toward zero, and width and height are scaled only when they are
	 * explicit sizes.
	 */
	public static void scale(MarginLayoutParams lp, float xScale, float yScale)
	{
		if (lp == null)
		{
			return;
		}
		lp.leftMargin = (int) (lp.leftMargin * xScale);
		lp.rightMargin = (int) (lp.rightMargin * xScale);
		lp.topMargin = (int) (lp.topMargin * yScale);
		lp.bottomMargin = (int) (lp.bottomMargin * yScale);
		//-1 is used for fill parent and -2 for wrap content
		if (lp.width > 0)
		{
			lp.width = (int) (lp.width * xScale);			
		}
		if (lp.height > 0)
		{
			lp.height = (int) (lp.height * yScale);
		}
	}
	
	/**
	 * The layout params must be MarginLayoutParams for the cast to succeed; a view with none still
	 * gets padding and text scaling.
	 */
	public static void scale(View view, float xScale, float yScale)
	{
		MarginLayoutParams lp = (MarginLayoutParams)view.getLayoutParams();
		scale (lp, xScale, yScale);
		view.setPadding((int)(view.getPaddingLeft() * xScale),
				        (int)(view.getPaddingTop() * yScale),
				        (int)(view.getPaddingRight() * xScale),
				        (int)(view.getPaddingBottom() * yScale));
		if (view instanceof ProgressSurroundView)		        
		{
			float density = view.getResources().getDisplayMetrics().density;
			((ProgressSurroundView)view).applyScaling(density * xScale);
		}
		// getTextSize is in pixels while setTextSize(float) takes sp, so the size is divided by
		// density. With 32-pixel text, density 2.0 and xScale 1.125, the value 18 is set, which is
		// 36 pixels when the sp scale equals density. Buttons are TextViews, so they are scaled
		// here too.
		if (view instanceof TextView)
		{
			float density = view.getResources().getDisplayMetrics().density;
			TextView textView = (TextView)view;
			float textSize = textView.getTextSize();
			float scaledTextSize = textSize * xScale / density;
			textView.setTextSize(scaledTextSize);
		}
	}
	
	/**
	 * Walks the whole tree depth-first and sets the font on every Button found; other text views
	 * keep their typeface.
	 */
	public static void applyFontToButtons(View view, Typeface font)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				applyFontToButtons(viewGroup.getChildAt(i), font);
			}
		}
		if (view instanceof Button)
		{
			((Button)view).setTypeface(font);
		}
	}
	
	/**
	 * Each view is scaled before its children, once per call, so calling this twice on the same
	 * tree compounds the factors.
	 */
	public static void scaleAll(View view, float xScale, float yScale)
	{
		scale(view, xScale, yScale);
		if (view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				scaleAll(viewGroup.getChildAt(i), xScale, yScale);
			}
		}
	}

	/**
	 * All four animations move along x by whole parent widths over 500 ms with acceleration. This
	 * one starts one width to the right and ends in place, mirroring outToLeftAnimation.
	 */
	public static Animation inFromRightAnimation()
	{

		Animation inFromRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f,  Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f );
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	public static Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
	         -1.0f,  Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f );
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	public static Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f,  Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f );
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;		
	}

	public static Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
		         +1.0f,  Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f );
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	/**
	 * Needs a focused view, since the keyboard is dismissed through that view's window token; with
	 * no activity or no focus it does nothing.
	 */
	public static void hideKeyboard(Activity activity)
	{
		if (activity != null && activity.getCurrentFocus()!= null) {            
            InputMethodManager inputManager = (InputMethodManager)activity.
                     getSystemService(Context.INPUT_METHOD_SERVICE);    

            inputManager.hideSoftInputFromWindow(activity.
                     getCurrentFocus().getWindowToken(), 
                                          0);
          }
	}
	
	/**
	 * Gives every non-EditText view in the tree a touch listener that hides the keyboard,
	 * replacing any touch listener set before. Returning false leaves the touch unconsumed, so the
	 * view still handles its clicks. EditText views get no listener, so touching a field does not
	 * hide the keyboard.
	 */
	public static void  makeBackgroundTouchHideKeyboard(final Activity activity, View view)
	{
		if (!(view instanceof EditText))
		{
			view.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View touchedView, MotionEvent event)
				{
					 hideKeyboard(activity);
					 return false;
				}
				
			});
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			for (int i = 0; i < viewGroup.getChildCount(); i++)
			{
				View childView = viewGroup.getChildAt(i);
				makeBackgroundTouchHideKeyboard(activity, childView);
			}
		}
	}
		
} // ViewUtil
