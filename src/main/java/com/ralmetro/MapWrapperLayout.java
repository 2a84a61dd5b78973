package com.ralmetro;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The layout around the play screen's map. The map draws an info window as a picture of its view,
 * so a button in it would get no touches; while an info window is shown, this layout passes the
 * touches to the info window's view as well, at the place where the window is drawn, so that the
 * button's OnInfoWindowElemTouchListener sees them.
 *
 * The window is drawn centred above its marker, its bottom bottomOffsetPixels above the marker's
 * point on the map, which fills this layout.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param map the map inside this layout
	 * @param bottomOffsetPixels how far above the marker's point the info window's bottom is
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * The marker whose info window is shown with the given view (called from the map's
	 * InfoWindowAdapter).
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (map != null && marker != null && marker.isInfoWindowShown() && infoWindow != null) {
			if (infoWindow.getWidth() == 0 || infoWindow.getHeight() == 0) {
				// The window's view is not in any layout: size it as the map does to draw it
				int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				infoWindow.measure(unspecified, unspecified);
				infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
			}
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(
					-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return ret || super.dispatchTouchEvent(ev);
	}
}
