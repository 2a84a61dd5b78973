/*
 * Shows the app's settings screen and saves each change as it is clicked. onCreate loads the
 * stored preferences into check boxes and skin radio buttons, then registers the activity as the
 * click listener for every control. onClick writes the key that matches the clicked view through
 * one editor and commits after each click. The done button also commits, then closes the screen.
 */
package com.ralmetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class Settings extends Activity implements View.OnClickListener
{

	private CheckBox cbsimpleclues;
	private CheckBox cbbigfonts;
	private CheckBox cbpopups;
	private CheckBox cbmulti;

	private LinearLayout llfree;

    private Button bndone;
    
    /**
     * Preference file shared with the rest of the app; mode 0 keeps it private to the app.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    protected SharedPreferences settings;
    /**
     * Created once in onCreate and reused by every onClick, so edits from separate clicks go
     * through the same editor.
     */
    protected SharedPreferences.Editor editor;
    protected RadioButton modernskin;
    protected RadioButton classicskin;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    settings = getSharedPreferences(PREFS_NAME, 0);
	    editor = settings.edit();
	    
	    setContentView(R.layout.settings);
	    
	    LinearLayout layout = (LinearLayout) findViewById(R.id.settingsActivityLayout);
	    // The background depends on "classicskin", which defaults to true, so with no saved value
	    // the classic image is used.
	    if(settings.getBoolean("classicskin", true)) layout.setBackgroundDrawable(Consts.getBackgroundImage(this,true));
	    else layout.setBackgroundDrawable(Consts.getBackgroundImage(this,false));

    	cbsimpleclues = (CheckBox) this.findViewById(R.id.cbsimpleclues);
		cbsimpleclues.setOnClickListener(this);
		
		cbbigfonts = (CheckBox) this.findViewById(R.id.cbbigfonts);
		cbbigfonts.setOnClickListener(this);

		cbpopups = (CheckBox) this.findViewById(R.id.cbpopups);
		cbpopups.setOnClickListener(this);
		
		cbmulti = (CheckBox) this.findViewById(R.id.cbmulti);
		cbmulti.setOnClickListener(this);

    	bndone = (Button) this.findViewById(R.id.bndone);
		bndone.setOnClickListener(this);

		llfree = (LinearLayout) this.findViewById(R.id.LLfree);
		llfree.setOnClickListener(this);
		
    	modernskin = (RadioButton) this.findViewById(R.id.radioModern);
		modernskin.setOnClickListener(this);
		
    	classicskin = (RadioButton) this.findViewById(R.id.radioClassic);
		classicskin.setOnClickListener(this);

		// Inverted mapping: the simple-clues box is checked when "cryptic" is false. Because the
		// default is true, the box starts unchecked.
		cbsimpleclues.setChecked(!settings.getBoolean("cryptic", true));

		cbbigfonts.setChecked(settings.getBoolean("bigfont", false));
		cbpopups.setChecked(settings.getBoolean("popups", false));
		cbmulti.setChecked(settings.getBoolean("multiplechoicequestion", false));
		// The radio state comes from "modernskin" (default false). onClick always writes both skin
		// keys as opposites, so this agrees with the "classicskin" read used for the background.
		if(settings.getBoolean("modernskin", false))
		{
			modernskin.setChecked(true);
			classicskin.setChecked(false);
		}
		else
		{
			modernskin.setChecked(false);
			classicskin.setChecked(true);
		}
		
	}

    public void onClick(View v)
    {
    	
    	if(v == cbsimpleclues)
    	{
    		// The stored value is the opposite of the box state: ticking "simple clues" saves
    		// cryptic=false.
    		if(((CheckBox) v).isChecked()) editor.putBoolean("cryptic", false);
    		else editor.putBoolean("cryptic", true);
    	}
    	
    	if(v == cbbigfonts)
    	{
    		if(((CheckBox) v).isChecked()) editor.putBoolean("bigfont", true);
    		else editor.putBoolean("bigfont", false);
    	}

    	if(v == cbpopups)
    	{
    		if(((CheckBox) v).isChecked()) editor.putBoolean("popups", true);
    		else editor.putBoolean("popups", false);
    	}


    	if(v == cbmulti)
    	{
    		if(((CheckBox) v).isChecked()) editor.putBoolean("multiplechoicequestion", true);
    		else editor.putBoolean("multiplechoicequestion", false);
    	}

    	
    	if(v == llfree)
    	{
    		// Each tap flips "allfree" and shows a dialog naming the new state. Tapping twice
    		// returns it to the original value.
    		if(!settings.getBoolean("allfree",false))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You have enabled free mode");
                
               builder.setCancelable(true);

    			AlertDialog alert11 = builder.create();

    			alert11.show();
    			 // The message view is looked up only after show(), and its text is centred.
    			 TextView messageText = (TextView)alert11.findViewById(android.R.id.message);
    		     messageText.setGravity(Gravity.CENTER);

            	editor.putBoolean("allfree",true);
            	
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You have disabled free mode");
                
               builder.setCancelable(true);

    			AlertDialog alert11 = builder.create();

    			alert11.show();

    			 TextView messageText = (TextView)alert11.findViewById(android.R.id.message);
    		     messageText.setGravity(Gravity.CENTER);

            	editor.putBoolean("allfree",false);
            	
            }
    	}

    	// Both keys are written on every skin change so they never hold the same value.
    	if(v == modernskin)
    	{
    		editor.putBoolean("modernskin",true);
    		editor.putBoolean("classicskin",false);
    	}

    	
    	if(v == classicskin)
    	{
    		editor.putBoolean("modernskin",false);
    		editor.putBoolean("classicskin",true);
    	}

    	// Runs on every click, including the free-mode area and the done button. Each change is
    	// therefore written synchronously before finish() can run.
    	editor.commit();
    	
    	if(v == bndone)
    	{

    		this.finish();
    	}

    	
    }

}
