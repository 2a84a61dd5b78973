/*
 * Shows the first intro page: it applies the asset font, starts the theme music and locks portrait
 * orientation. When the saved welcome flag is set, it jumps to Home instead; otherwise the
 * button's goNext opens the second page.
 */
package com.ralmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class intro_p1 extends Activity {
	/**
	 * Must match the name used by intro_p2, which writes the welcomeDone flag to the same
	 * preferences file.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	private int width,height;
	// Ralmetro Seal //
	private ImageView seal;
	// Text
	private TextView t1,t2,t3,t4,tvTitle1;  
	private Button nextBnt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.opening);
		seal  =(ImageView) findViewById(R.id.opening_seal);
		tvTitle1 =(TextView) findViewById(R.id.opening_title);
		t1 =(TextView) findViewById(R.id.opening_text_1);
		t2 =(TextView) findViewById(R.id.opening_text_2);
		t3 =(TextView) findViewById(R.id.opening_text_3);
		t4 =(TextView) findViewById(R.id.opening_text_4);
		nextBnt =(Button) findViewById(R.id.button_opening1); 
		
		// The screen size in pixels is stored, but nothing else in this class reads width or
		// height.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		Typeface tp=Typeface.createFromAsset(getAssets(), "fonts/primitive.ttf");
		tvTitle1.setTypeface(tp);
		t1.setTypeface(tp);
		t2.setTypeface(tp);
		t3.setTypeface(tp);
		t4.setTypeface(tp);
	    nextBnt.setTypeface(tp);
	    
	    
		// The theme starts before the welcome check, so it plays even when the user is sent on to
		// Home.
		SoundManager.PlayTheme(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The superclass call comes after the layout and views are set up.
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    // The flag is set by intro_p2.goNext. A returning user is sent straight to Home, and this
	    // activity is finished, so Back does not return to it.
	    boolean done = settings.getBoolean("welcomeDone", false);
	    if(done)
	    {
	    	startActivity(new Intent(intro_p1.this, Home.class));
	    	finish();
	    }
	}
	/**
	 * The public signature taking a View suits a layout onClick handler. This activity stays open,
	 * so Back returns to it.
	 */
	public void goNext(View V)
	{
		startActivity(new Intent(intro_p1.this, intro_p2.class));
		 
	}
	
	boolean GetScreenDP()
	{
	        // Always returns true, whatever the screen size.
	        return true;
	}

	
	
}
