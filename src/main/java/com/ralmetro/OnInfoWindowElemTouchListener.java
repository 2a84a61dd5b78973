package com.ralmetro;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window. The map shows an info window as a picture
 * of its view, so the view gets no clicks of its own: MapWrapperLayout passes it the touches, and
 * this listener turns a press that starts and ends on the button into onClickConfirmed.
 */
public abstract class OnInfoWindowElemTouchListener implements OnTouchListener {
	private final View view;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view) {
		this.view = view;
	}

	/**
	 * The marker whose info window the button is in now.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		if (0 <= event.getX() && event.getX() <= view.getWidth() &&
				0 <= event.getY() && event.getY() <= view.getHeight()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startPress();
				break;
			case MotionEvent.ACTION_UP:
				if (endPress()) {
					onClickConfirmed(view, marker);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
			default:
				break;
			}
		} else {
			// The finger moved off the button: the press is let go without a click
			endPress();
		}
		return false;
	}

	private void startPress() {
		if (!pressed) {
			pressed = true;
			view.setPressed(true);
			redraw();
		}
	}

	/**
	 * @return true if the button was pressed
	 */
	private boolean endPress() {
		if (pressed) {
			pressed = false;
			view.setPressed(false);
			redraw();
			return true;
		}
		return false;
	}

	/**
	 * Shows the info window again, so the map redraws its picture with the button's new state.
	 */
	private void redraw() {
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	/**
	 * The button was pressed and let go on it.
	 */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
