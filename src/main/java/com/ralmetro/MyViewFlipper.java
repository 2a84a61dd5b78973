package com.ralmetro;

import android.content.Context;
import android.util.AttributeSet;

import com.dorberen.util.ViewStack;

/**
 * The app's ViewFlipper: layouts name it for the flippers of Home, Howto, Creator and Map, and those
 * activities cast their flippers to it. It is a ViewStack, so it also keeps a back history.
 */
public class MyViewFlipper extends ViewStack {

	public MyViewFlipper(Context context) {
		super(context);
	}

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
