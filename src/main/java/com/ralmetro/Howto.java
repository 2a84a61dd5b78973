/*
 * Shows the intro pages while a background thread copies the bundled hunts into app-private cached
 * files. When the user reaches the last page, the screen opens Home and records that the intro has
 * been seen. The loader thread tells the main thread it is done through a Handler message. Whether
 * the last button navigates at once or shows a spinner depends on the loaded flag and the pd
 * field, both of which change only on the main thread.
 */
package com.ralmetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorberen.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class Howto extends Activity implements View.OnClickListener, Runnable {

	/**
	 * This preferences file holds the classicskin and seenhowto flags.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private Button btn1, btn2, btn3;
	private MyViewFlipper vf;
	private Thread mthread;
	protected SharedPreferences settings;
	protected SharedPreferences.Editor editor;
	private ProgressDialog pd;
	/** Set when the handler gets the loader's message; the thread may still be ending then. */
	private boolean loaded;

	@Override
	protected void onResume() {
		super.onResume();	

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		
		// The loader uses only assets and private files, not views, so it can start before the
		// layout is set up.
		mthread = new Thread(this);
		mthread.start();

		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.howToActivityLayout);
		// Restore preferences
		settings = getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();
		
		// When classicskin has never been saved, it defaults to true and the classic background is
		// used.
		if(settings.getBoolean("classicskin", true)){
			baseLayout.setBackgroundDrawable(Consts.getBackgroundImage(Howto.this,true));
		}else{
			baseLayout.setBackgroundDrawable(Consts.getBackgroundImage(Howto.this,false));
		}

		vf = (MyViewFlipper) findViewById(R.id.VFhowto);
		vf.setInAnimation(inFromRightAnimation());
		vf.setOutAnimation(outToLeftAnimation());
		vf.setDisplayedChild(0);
		btn1 = (Button) findViewById(R.id.btnnext1);
		btn2 = (Button) findViewById(R.id.btnnext2);
		btn3 = (Button) findViewById(R.id.btnnext3);

		// The filter multiplies by white, which keeps colours, then adds 0x99 to each channel and
		// clamps at 0xff. For example, a channel at 0x40 becomes 0xD9, which brightens the button.
		btn1.getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xff999999));
		btn1.setOnClickListener(this);
		btn2.getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xff999999));
		btn2.setOnClickListener(this);
		btn3.getBackground().setColorFilter(new LightingColorFilter(0xffffffff, 0xff999999));
		btn3.setOnClickListener(this);

		SoundManager.playSound(1, 1.0f);
		Log.d("tag", "HowTo.onCreate heap");
		Util.logHeap();
	}

	@Override
	public void run() {

		try {
			AssetManager assetManager = getAssets();
			String[] huntSource = assetManager.list("hunts");

			// Only names ending in .xml are loaded. A matching .raw asset is found by name lookup
			// in the same listing.
			for (int i = 0; i < huntSource.length; i++) {
				if (huntSource[i].endsWith(".xml")) {
					//copy each Hunt raw file and load it in 
					try {

						// A hunt is cached only once, for example a.xml as a.xml.raw. Existing
						// cache files are kept.
						if (!getBaseContext().getFileStreamPath(huntSource[i] + ".raw").exists()) {

							boolean saveThis = false;
							Hunt srcHunt = null;

							//if a raw file is bundled for this hunt, read it; otherwise parse the XML.
							if (Arrays.asList(huntSource).contains((huntSource[i] + ".raw"))) {
								// A bundled file that fails to read or is not a Hunt goes to the
								// inner catch, so only that hunt is skipped.
								ObjectInputStream ois = new ObjectInputStream(assetManager.open("hunts/" + huntSource[i]
										+ ".raw"));
								srcHunt = (Hunt) ois.readObject();
								ois.close();
								saveThis = true;
							} else {
								srcHunt = new Hunt(huntSource[i]);

								// A parsed hunt is only cached when loadFromXML returns true.
								saveThis = srcHunt.loadFromXML(assetManager.open("hunts/" + huntSource[i]), null);

							}

							if (saveThis) {
								FileOutputStream dataout = openFileOutput(huntSource[i] + ".raw", MODE_PRIVATE);
								ObjectOutputStream writer = new ObjectOutputStream(dataout);

								try {
									writer.writeObject(srcHunt);
								} catch (IOException writeFailed) {
									// a part-written file would count as cached on later launches
									deleteFile(huntSource[i] + ".raw");
									throw writeFailed;
								} finally {
									writer.close();
								}
							}
						}

					} catch (Exception ex) {
						System.err.println(ex.getMessage());
						ex.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		// Sent whether or not any hunt failed, so the screen always gets exactly one completion
		// message.
		handler.sendEmptyMessage(0);

	}

	/**
	 * The handler is made while the activity is built on the main thread, so handleMessage runs
	 * there too.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loaded = true;
			// A null pd means the user has not pressed the last button yet. Marking loaded lets a
			// later click go straight to Home.
			if (pd != null) {
				SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
				editor.putBoolean("seenhowto", true);
				editor.commit();
				Intent i = new Intent();
				i.setClass(Howto.this, Home.class);
				// the intro pages go too, so Back from Home does not show them again
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				// A failed dismiss is ignored, so finish still runs.
				try {
					pd.dismiss();
				} catch (Exception ex) {

				}
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The first two buttons each move to the following page.
		if (v == btn1) {
			vf.setDisplayedChild(1);
		}

		if (v == btn2) {
			vf.setDisplayedChild(2);
		}
		if (v == btn3) {

			// Until the handler has had the loader's message, a non-cancelable spinner is shown,
			// and the handler navigates when the message comes.
			if (!loaded)
				pd = ProgressDialog.show(Howto.this, "Loading...", "Loading Ralmetro", true, false);
			else {
				SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
				editor.putBoolean("seenhowto", true);
				editor.commit();
				Intent i = new Intent();
				i.setClass(this, Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		}
	}

	private Animation inFromRightAnimation() {

		// Slides in from one parent width to the right to its place over 500 ms, speeding up as it
		// goes.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		// Slides the leaving page one parent width to the left over the same 500 ms.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
}
