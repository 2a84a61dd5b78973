package com.ralmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class intro_p2 extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opening_2);	
		
		Typeface tp=Typeface.createFromAsset(getAssets(), "fonts/primitive.ttf");
		
		
		TextView t =(TextView) findViewById(R.id.opening_text_1);
		Button nextBnt =(Button) findViewById(R.id.button_opening2); 
		
		t.setTypeface(tp);
		nextBnt.setTypeface(tp);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	public void goNext(View v)
	{
		// Howto starts before the flag is saved. commit writes synchronously, so the flag is stored
		// by the time goNext returns, and intro_p1 skips the intro on later launches.
		startActivity(new Intent(this, Howto.class));
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	   
	    editor.putBoolean("welcomeDone", true);
	    editor.commit(); 
	}
	

}
