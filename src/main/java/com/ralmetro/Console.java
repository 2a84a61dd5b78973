/*
 * Shows the app's log text in a screen that is scaled once to the screen size and closed by its
 * close button. The log is read again each time the screen resumes, so newer entries appear.
 */
package com.ralmetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorberen.util.Util;
import com.dorberen.util.ViewUtil;

public class Console extends Activity implements View.OnClickListener {
	private TextView textArea;

	/** Flag preventing multiple optimisations */
	private boolean layoutHasBeenOptimisedForScreenSize = false;

	/** Scales the layout based on the screen resolution */
	protected void optimiseLayoutForScreenSize() {
		// onResume also runs right after onCreate, so without this guard the layout would be
		// scaled twice and the factor would compound.
		if (layoutHasBeenOptimisedForScreenSize) {
			// layout has already been updated
			return;
		}
		LinearLayout consoleView = (LinearLayout) findViewById(R.id.consoleViewLayout);

		float xScale = ViewUtil.calculateXScale(getResources());

		System.out.println("Scaling console layout by: " + xScale);
		// The same factor goes on both axes, so proportions stay the same. For example, a 1.5
		// factor makes a 100-by-40 view 150 by 60.
		ViewUtil.scaleAll(consoleView, xScale, xScale);

		layoutHasBeenOptimisedForScreenSize = true;

	}

	private void updateLogText() {
		String logText = Util.readLogFile();
		this.textArea.setText(logText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.console);

		this.textArea = (TextView) findViewById(R.id.consoleTextView);

		View close = findViewById(R.id.consoleCloseButton);
		close.setOnClickListener(this);

		this.optimiseLayoutForScreenSize();
		this.updateLogText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.optimiseLayoutForScreenSize();
		this.updateLogText();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Any click registered here closes the screen. Only the close button is registered.
	 */
	@Override
	public void onClick(View src) {
		finish();
	}
}
