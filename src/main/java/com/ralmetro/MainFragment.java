/*
 * Supplies the splash layout as a fragment's view.
 */
package com.ralmetro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends Fragment {

	private static final String TAG = "MainFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false lets the fragment manager attach the view itself.
		return inflater.inflate(R.layout.splash, container, false);
	}
}
