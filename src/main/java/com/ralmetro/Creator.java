/*
 * Runs the screen for creating and editing treasure hunts, built on a view flipper with five
 * panels: the hunt list (0), a hunt's summary (1), its clue list (2), a single-clue editor with a
 * map (3) and a raw XML view (4). The hunt being edited and the clue on screen sit in shared
 * fields. onClick dispatches on the clicked view, using id ranges 100–199 for hunt rows and
 * 200–299 for clue rows that are built at runtime. Text-field edits are copied into the Hunt
 * object on focus loss, on navigation and on button presses. The Hunt is then written with Java
 * serialization to app-private storage and, from savehunt, to an external /hunt folder, and it is
 * read back through a stream that resolves only an allowed set of classes. Location fixes are
 * stored in shared preferences, and the map starts from them.
 */
package com.ralmetro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dorberen.util.Base64;
import com.dorberen.util.DialogUtil;
import com.dorberen.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class Creator extends MapActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, DialogInterface.OnClickListener{

	/**
	 * Started in onCreate when a location permission is held and stopped in onDestroy. The
	 * listener only records the latest fix in preferences.
	 */
	protected LocationManager myLocationManager;
	protected LocationListener myLocationListener;

	private Button BNcreateclue;
	private Button BNeditclues;
	private Button BNshare;
	private Button BNrawdata;
	private Button BNsubmit;
	private Button BNemailraw;
	private Button BNimportraw;
	private Button BNnext;
	private Button BNprev;
	private Button BNdelete;
	private Button BNadd;
	private Button BNreorder;
	private Button BNdeletehunt;
	private Button BNcreatehunt;
	
	private ImageView IVquestion;
	
    private Button BNuloc; 
    private Button BNcloc; 
    private Button BNmtype; 
    private Button BNlocset; 
    private Button BNlocremove; 

    /**
     * Panel indices 0–4 are hard-coded in onKeyDown and onClick, so the order of the flipper's
     * children in the layout must match them.
     */
    private MyViewFlipper vf;
    /**
     * All three are set in optimiseLayoutForScreenSize from screen width and density.
     * tableFontSize sizes the text and padding of the hunt and clue rows.
     */
    protected int normalFontSize;
	protected int bigFontSize;
	protected int tableFontSize;
    
    private CheckBox CBallowrestarts;
    private CheckBox CBenablereveal;
    private CheckBox CBenablemultiplechoice;
    
	private EditText ETrawdata;
    private TextView TVheader4;
    
    private EditText ETtitle;
    private EditText ETby;
    private EditText ETdesc;
    private EditText ETdist;
    private EditText ETdur;
    private EditText ETtags;
    private EditText ETclueans;
    private EditText ETcluewrongans;
    private EditText ETclueloc;
    private EditText ETcryclue;
    private EditText ETcluehint;
    private EditText ETclueguide;
    private EditText ETsimclue;
    
    private LinearLayout LLhunts;
    private LinearLayout LLclues;
    private LinearLayout LLwrongansclue;

	protected MapView mapView;
	protected MapController myMapController;
	protected MyItemizedOverlay itemizedOverlay;
	protected List<Overlay> mapOverlays;	
	
	/**
	 * Assigned only when onMapReady runs, which happens after onCreate returns. loadcluetoui and
	 * the map buttons use it without a null check, so they depend on the map having arrived first.
	 */
	GoogleMap googleMap;
	MapFragment fm;
	
	/**
	 * 0 means reorder is off and a clue-row click opens the editor. 1 means the next click picks
	 * the clue to move, and 2 means the next click picks the clue it goes after.
	 */
	private int reordermode;
	
	/**
	 * Index into hunt.clues of the clue shown on panel 3. It is kept in step with the clue field
	 * by every branch that changes either one.
	 */
	private int currentclue;
	/**
	 * Index picked while reordermode is 1. It is read on the following click, when the mode is 2.
	 */
	private int cluetomove;
	
	protected SharedPreferences settings;
    public static final String PREFS_NAME = "MyPrefsFile";
    protected SharedPreferences.Editor editor;	
	
	/**
	 * The hunt being edited. It is replaced when a row is opened, a new hunt is created or raw
	 * data is imported.
	 */
	private Hunt hunt;
	/**
	 * Bare .raw names found under assets/hunts. Files in /hunt with the same name are left out of
	 * the hunt list.
	 */
	private ArrayList<String> huntFilenamesFromAssetsFolder;
    private ArrayList<Hunt> huntArrayList = new ArrayList<Hunt>();	
    /**
     * Set by loadhunttabletoui to the external /hunt folder. A hunt-row click joins it with the
     * row's tag to open the file.
     */
    private String huntsdir;
	/**
	 * The same object as hunt.clues[currentclue], so copying the editor fields into it changes the
	 * hunt in place before the hunt is written.
	 */
	private SingleClue clue;
	/**
	 * Set when a hunt is opened or created, and when a delete finds the copy file. onBackPressed
	 * then reports RESULT_OK to the caller.
	 */
	private boolean isAdded = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires every button, field and list view to this activity, starts location updates and
		// the async map, and collects the names of bundled hunts. It then sizes the layout and
		// fills the hunt list, in that order, because the rows use tableFontSize.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creator);
		
		LinearLayout tl = (LinearLayout) findViewById(R.id.creatorActivityLayout);
		settings = getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();
        // The skin choice defaults to true when the preference was never written, so a fresh
        // install gets the first background.
        if (settings.getBoolean("classicskin", true))
        	tl.setBackgroundDrawable(Consts.getCreatorBackgroundImage(this, true));
        else
        	tl.setBackgroundDrawable(Consts.getCreatorBackgroundImage(this, false));
        
        vf = (MyViewFlipper) findViewById(R.id.ViewFlipper01);
		// Forward direction is the default. Back navigation swaps in the mirrored pair and each
		// onClick restores this pair.
		vf.setInAnimation(inFromRightAnimation());
		vf.setOutAnimation(outToLeftAnimation());
		
		BNcreatehunt = (Button) findViewById(R.id.BNcreatehunt);
		// The filter multiplies each colour channel by full white, leaving it unchanged, then adds
		// a grey. This lightens the button background, with each channel clamped at its maximum.
		// The same filter is applied to each button below.
		BNcreatehunt.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNcreatehunt.setOnClickListener(this);
		
		BNcreateclue = (Button) findViewById(R.id.BNcluecreate);
		BNcreateclue.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999)); 
		BNcreateclue.setOnClickListener(this);
		
		BNeditclues = (Button) findViewById(R.id.BNeditclues);
		BNeditclues.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999)); 
		BNeditclues.setOnClickListener(this);
		
		BNshare = (Button) findViewById(R.id.BNshare);
		BNshare.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNshare.setOnClickListener(this);
			
		BNrawdata = (Button) findViewById(R.id.BNrawdata);
		BNrawdata.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNrawdata.setOnClickListener(this);
		
		BNsubmit = (Button) findViewById(R.id.BNsubmit);
		BNsubmit.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNsubmit.setOnClickListener(this);
		
		BNemailraw = (Button) findViewById(R.id.BNemailraw);
		BNemailraw.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNemailraw.setOnClickListener(this);
			
		BNimportraw = (Button) findViewById(R.id.BNimportraw);
		BNimportraw.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNimportraw.setOnClickListener(this);
		
		BNnext = (Button) findViewById(R.id.BNnext);
		BNnext.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNnext.setOnClickListener(this);

		BNprev = (Button) findViewById(R.id.BNprev);
		BNprev.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNprev.setOnClickListener(this);

		BNdelete = (Button) findViewById(R.id.BNdelete);
		BNdelete.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNdelete.setOnClickListener(this);
		
		BNadd = (Button) findViewById(R.id.BNadd);
		BNadd.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNadd.setOnClickListener(this);
		
		BNreorder = (Button) findViewById(R.id.BNreorder);
		BNreorder.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNreorder.setOnClickListener(this);
		
		BNdeletehunt = (Button) findViewById(R.id.BNdeletehunt);
		BNdeletehunt.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		BNdeletehunt.setOnClickListener(this);	

		IVquestion = (ImageView) findViewById(R.id.questionwrongans);
		IVquestion.setOnClickListener(this);
		
		BNuloc = (Button) findViewById(R.id.BNuloc);
		BNuloc.setOnClickListener(this);
		BNuloc.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		
		BNcloc = (Button) findViewById(R.id.BNcloc);
		BNcloc.setOnClickListener(this);
		BNcloc.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		
		BNmtype = (Button) findViewById(R.id.BNmtype);
		BNmtype.setOnClickListener(this);
		BNmtype.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		
		BNlocset = (Button) findViewById(R.id.BNlocset);
		BNlocset.setOnClickListener(this);
		BNlocset.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		
		BNlocremove = (Button) findViewById(R.id.BNlocremove);
		BNlocremove.setOnClickListener(this);		
		BNlocremove.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
		
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();		
		// Updates are requested only when at least one location permission is held. Without one
		// the map shows no my-location layer and the rest of the screen is set up as usual.
		final boolean locationAllowed = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		
		// Each provider is requested in its own try block, so a failure to request GPS updates
		// does not stop the network request that follows.
		try{
			if (locationAllowed)
				myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,myLocationListener);
		}
		catch (Exception ex)
		{
			Util.reportException(ex, this);
		}  
		
		try{
			if (locationAllowed)
				myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,myLocationListener);
		}
		catch (Exception ex)
		{
			Util.reportException(ex, this);
		}  
			
		fm = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		
		fm.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap g) {
				googleMap = g;
				// The my-location layer follows the permission result captured in onCreate. It is
				// not checked again when the map arrives.
				googleMap.setMyLocationEnabled(locationAllowed);
				  googleMap.getUiSettings().setZoomGesturesEnabled(true);
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				 // The camera opens on the last stored fix, or on the fallback coordinates when
				 // none has been saved, at zoom 16.
				 LatLng point = new LatLng(settings.getFloat("currentlat", 51.8175f), settings.getFloat("currentlng", -0.3524f));
		      	 googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16.0f));
			}
		});
		
		ETrawdata = (EditText) findViewById(R.id.ETrawdata);
		
		ETtitle = (EditText) findViewById(R.id.ETtitle);
		ETtitle.setOnFocusChangeListener(this);
		
		ETby = (EditText) findViewById(R.id.ETby);
		ETby.setOnFocusChangeListener(this);
		
		ETdesc = (EditText) findViewById(R.id.ETdesc);
		ETdesc.setOnFocusChangeListener(this);
		
		ETdist = (EditText) findViewById(R.id.ETdist);
		ETdist.setOnFocusChangeListener(this);
		
		ETdur = (EditText) findViewById(R.id.ETdur);
		ETdur.setOnFocusChangeListener(this);
		
		ETtags = (EditText) findViewById(R.id.ETtags);
		ETtags.setOnFocusChangeListener(this);
		
		CBenablereveal = (CheckBox) findViewById(R.id.CBenablereveal);
		CBallowrestarts = (CheckBox) findViewById(R.id.CBallowrestarts);
		
		CBenablemultiplechoice = (CheckBox) findViewById(R.id.CBenablemultiplechoice);
		
		TVheader4 = (TextView) findViewById(R.id.TVheader4);
			
		ETclueans = (EditText) findViewById(R.id.ETclueans);
		ETclueans.setOnFocusChangeListener(this);
		
		ETcluewrongans = (EditText) findViewById(R.id.ETcluewrongans);
		ETcluewrongans.setOnFocusChangeListener(this);

		ETclueloc = (EditText) findViewById(R.id.ETclueloc);
		ETclueloc.setOnFocusChangeListener(this);
		
		ETcryclue = (EditText) findViewById(R.id.ETcryclue);
		ETcryclue.setOnFocusChangeListener(this);
		
		ETcluehint = (EditText) findViewById(R.id.ETcluehint);
		ETcluehint.setOnFocusChangeListener(this);
		
		ETclueguide = (EditText) findViewById(R.id.ETclueguide);
		ETclueguide.setOnFocusChangeListener(this);
		
		ETsimclue = (EditText) findViewById(R.id.ETsimclue);
		ETsimclue.setOnFocusChangeListener(this);
				
		LLhunts = (LinearLayout) findViewById(R.id.LLhunts);
		LLclues = (LinearLayout) findViewById(R.id.LLclues);	
		LLwrongansclue = (LinearLayout) findViewById(R.id.LLwrongansclue);	
		// Reorder mode always starts off, so the first clue-row click opens the editor.
		reordermode=0;
		
		//hunts shipped in the assets folder are left out of the creator list
		AssetManager assetManager = getAssets();
		huntFilenamesFromAssetsFolder = new ArrayList<String>();

		try {
			// list returns bare names, not paths. They are later compared with File.getName() of
			// the external files.
			String[] files = assetManager.list("hunts");
			for(int i=0;i<files.length;i++)
				if (files[i].endsWith(".raw"))
				huntFilenamesFromAssetsFolder.add(files[i]);
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}		
		
		// Must run before loadhunttabletoui, since the rows it builds read tableFontSize.
		optimiseLayoutForScreenSize();
		
		loadhunttabletoui();	
	}
	
	private void optimiseLayoutForScreenSize() {
		
		// The map is given half the screen height, but never less than 200 px, and the clue scroll
		// view takes the rest minus 20 px. Example: a 1920 px screen gives 960 and 940. A 300 px
		// screen gives 150, but 300-150 is under 200, so the map gets 200 and the scroll view 80.
		float density=this.getResources().getDisplayMetrics().density;
		int screenheightpx = this.getResources().getDisplayMetrics().heightPixels;
		int screenwidthpx = this.getResources().getDisplayMetrics().widthPixels;
		int googleMapHeight = screenheightpx/2;
		if (screenheightpx-googleMapHeight<200)
			googleMapHeight = 200;
		if (googleMapHeight<200)
			googleMapHeight = 200;
		
		ScrollView ll = (ScrollView) findViewById(R.id.cluescroll);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll.getLayoutParams();
		params.height = screenheightpx-googleMapHeight-20;
		ll.setLayoutParams(params);
		// The division is done in float because density is a float. Example: width 1080 at density
		// 3 gives 16*1080/960 = 18 for normal and 22.5, cut to 22, for big.
		normalFontSize = (int) (16*screenwidthpx/(320*density));
		bigFontSize = (int) (20*screenwidthpx/(320*density));
		tableFontSize = normalFontSize;
		// Row text is capped at 24. Example: width 1440 at density 2 gives a normal size of 36,
		// but tableFontSize becomes 24.
		float MAX_TABLE_FONT_SIZE = (float) (16*1.5);
		if (tableFontSize>MAX_TABLE_FONT_SIZE)
			tableFontSize = (int) MAX_TABLE_FONT_SIZE;		
	}
		
	private void showCreateTutorial() {
		// Each tutorial dialog is shown once. Writing the flag here makes the load method that
		// calls it skip it from then on.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Create your own hunts and share them with friends.  It's really easy, just press the \"New Hunt\" button above to get started.\n\nYou can even join our community of hunt creators and make money. Visit our web site to learn more.");
		b.setTitle("Tutorial");
		b.setCancelable(true);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    }
		});
		AlertDialog alert = b.create();
		alert.show();
		
		// The message view is looked up after show(), when the dialog's views exist, so that its
		// text can be centred.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);			
		editor.putBoolean("createtutorialdone", true);
		editor.commit();
		
	}

	private void showEditHuntTutorial() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Enter a summary of your hunt here then press the \"Edit Clues\" button above to add your clues.\n\nWhen you have finished, come back here to share the hunt with your friends or submit it to us for inclusion in the Ralmetro app!");
		b.setTitle("Tutorial");
		b.setCancelable(true);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    }
		});
		AlertDialog alert = b.create();
		alert.show();
		
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);			
		editor.putBoolean("edithunttutorialdone", true);
		editor.commit();		
	}
	
	private void showCreateClueTutorial() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Click the \"New Clue\" button above to create a new clue.\n\nTo create additional clues, you can either come back to this screen or use the \"Add\" button while editing a clue.");
		b.setTitle("Tutorial");
		b.setCancelable(true);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    }
		});
		AlertDialog alert = b.create();
		alert.show();
		
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);			
		editor.putBoolean("createcluetutorialdone", true);
		editor.commit();		
	}	
	
	private void showEditClueTutorial() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Create your clue here.\n\nUse the \"Current\" and \"Set\" buttons on the map to place a chest at your current location. Change \"Map Type\" to satellite to place it more accurately.");
		b.setTitle("Tutorial");
		b.setCancelable(true);
		b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.cancel();
		    }
		});
		AlertDialog alert = b.create();
		alert.show();
		
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);			
		editor.putBoolean("editcluetutorialdone", true);
		editor.commit();		
	}		
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// On panel 4 the summary is reloaded and the screen returns straight to panel 1, because
    	// an import may have replaced the hunt. Panels 1 and 3 save and rebuild the list they
    	// return to. Panel 2 simply steps back to 1. On panel 0, and for any other key, the event
    	// goes to the default handling.
    	boolean handled = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK && vf.getDisplayedChild()!=0)
    		if (vf.getDisplayedChild()==4)
			{
    			loadhunttoui();
	    		vf.setInAnimation(inFromLeftAnimation());
	    		vf.setOutAnimation(outToRightAnimation());
	    		vf.setDisplayedChild(1);			
	    		handled = true;				
			}
			else if (vf.getDisplayedChild()!=0)
			{
				//save the current panel and step back one panel
				if (vf.getDisplayedChild()==1)
				{
					// The hunt is saved before the list is rebuilt, so the row shows the edited
					// title.
					savehunt();
					loadhunttabletoui();
				}
				if (vf.getDisplayedChild()==3)
				{
					saveclue();
					loadcluetabletoui();
				}
	    		vf.setInAnimation(inFromLeftAnimation());
	    		vf.setOutAnimation(outToRightAnimation());
	    		vf.setDisplayedChild(vf.getDisplayedChild()-1);			
	    		handled = true;				
			
			}
    	
    	if (!handled) 
    		return super.onKeyDown(keyCode, event);
    	else
    		return handled;
    }	
	
	private void saveclue() {
		try {
				// Answers are split on commas and then trimmed one by one. Example: "Red, Blue "
				// becomes "Red, Blue", then ["Red"," Blue"], then ["Red","Blue"]. A blank field
				// gives [""], which verifyAndSubmitHunt counts as a missing answer.
				String stringclueans = ETclueans.getText().toString().trim();
				int posclueans = stringclueans.indexOf(',');
				if (posclueans>=0) clue.answers = stringclueans.split(",");
				else clue.answers = new String[]{stringclueans};
				// Wrong answers are split the same way but not trimmed here. join trims them when
				// they are shown again.
				String stringcluewrongans = ETcluewrongans.getText().toString().trim();
				int poscluewrongans = stringcluewrongans.indexOf(',');				
				if (poscluewrongans!=-1) {
					clue.wrongAnswers = stringcluewrongans.split(",");
					Log.i("RALMETRO", "indexOf returned not -1");
				}
				else {
					clue.wrongAnswers = new String[]{stringcluewrongans};
					Log.i("RALMETRO", "indexOf returned -1");
				}
				//trim each answer
				for (int i=0;i<clue.answers.length;i++)
				{
					clue.answers[i]=clue.answers[i].trim();
				}
	
				clue.crypticClue = ETcryclue.getText().toString();
				clue.locationTitle =ETclueloc.getText().toString();
				clue.crypticClueHint = ETcluehint.getText().toString();
				clue.guide = ETclueguide.getText().toString();
				clue.simpleClue = ETsimclue.getText().toString();
				
				// Writes the whole hunt, not just this clue, over the private file named after
				// huntID. Unlike savehunt, no external copy is written.
				FileOutputStream openFileOutput = openFileOutput(hunt.huntID + ".raw", MODE_PRIVATE);
				try {
					ObjectOutputStream os = new ObjectOutputStream(openFileOutput);
					os.writeObject(hunt);
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}							
		} catch (FileNotFoundException e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void savehunt() {
		try {
			// Copies the summary fields into the hunt and writes it both privately and to the
			// external /hunt folder. A blank distance or duration is stored as 0.
			hunt.title = ETtitle.getText().toString();
			hunt.creatorName = ETby.getText().toString();
			hunt.description =ETdesc.getText().toString();
			// Non-numeric text makes Float.valueOf or Integer.valueOf throw NumberFormatException.
			// The outer catch then skips the rest, so tags, flags and both files stay as they
			// were, while title, creator and description are already changed in memory.
			if (ETdist.getText().toString().equalsIgnoreCase(""))
				hunt.distance = 0f;
			else
				hunt.distance = Float.valueOf(ETdist.getText().toString());
			if (ETdur.getText().toString().equalsIgnoreCase(""))
				hunt.duration = 0;
			else
				hunt.duration = Integer.valueOf(ETdur.getText().toString());
			hunt.tags = ETtags.getText().toString();
			
			// The hunt's position follows its first clue. clues must be non-null here, whereas
			// saveclueandhunt checks for null.
			if (hunt.clues.length>0)
			{
				hunt.lat = hunt.clues[0].lat;
				hunt.lng = hunt.clues[0].lng;
			}
			
			hunt.setRestartAllowed(CBallowrestarts.isChecked());
			hunt.setRevealEnabled(CBenablereveal.isChecked());			
			hunt.setMultipleChoiceEnable(CBenablemultiplechoice.isChecked());
						
			// mkdir creates only the last folder level. This is the same folder that
			// loadhunttabletoui lists.
			File appSpecificExternalDir = new File(Environment.getExternalStorageDirectory()+"/hunt");
			if (!appSpecificExternalDir.exists())
				appSpecificExternalDir.mkdir();
			FileOutputStream openFileOutputExternal = new FileOutputStream(appSpecificExternalDir.getAbsolutePath()+"/"+hunt.huntID + ".raw");
			// Opened once the external file is open, so a failed external open leaves no stream open.
			FileOutputStream openFileOutput = openFileOutput(hunt.huntID + ".raw", MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(openFileOutput);
				ObjectOutputStream osExternal = new ObjectOutputStream(openFileOutputExternal);
				os.writeObject(hunt);
				os.close();
				osExternal.writeObject(hunt);
				osExternal.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The underlying streams are closed here even when a write threw.
				openFileOutput.close();
				openFileOutputExternal.close();
			}			
			
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}		
	}
	
	private void saveclueandhunt() {
		// Called from onFocusChange whenever any registered field loses focus. It merges the work
		// of saveclue and savehunt but writes only the private file.
		try 
		{
			// clue is null until a clue has been opened or created, and then the clue fields are
			// skipped.
			if (clue!=null)
			{
				String stringclueans = ETclueans.getText().toString().trim();
				int posclueans = stringclueans.indexOf(',');
				if (posclueans>=0) clue.answers = stringclueans.split(",");
				else clue.answers = new String[]{stringclueans};
				String stringcluewrongans = ETcluewrongans.getText().toString().trim();
				int poscluewrongans = stringcluewrongans.indexOf(',');
				if (poscluewrongans>=0) clue.wrongAnswers = stringcluewrongans.split(",");
				else clue.wrongAnswers = new String[]{stringcluewrongans};	
				//trim each answer
				for (int i=0;i<clue.answers.length;i++)
				{
					clue.answers[i]=clue.answers[i].trim();
				}				
	
				clue.crypticClue = ETcryclue.getText().toString();
				clue.locationTitle =ETclueloc.getText().toString();
				clue.crypticClueHint = ETcluehint.getText().toString();
				clue.guide = ETclueguide.getText().toString();
				clue.simpleClue = ETsimclue.getText().toString();
				
			}			
			
			hunt.title = ETtitle.getText().toString();
			hunt.creatorName = ETby.getText().toString();
			hunt.description =ETdesc.getText().toString();
			if (ETdist.getText().toString().equalsIgnoreCase(""))
				hunt.distance = 0f;
			else
				hunt.distance = Float.valueOf(ETdist.getText().toString());
			if (ETdur.getText().toString().equalsIgnoreCase(""))
				hunt.duration = 0;
			else
				hunt.duration = Integer.valueOf(ETdur.getText().toString());
			hunt.tags = ETtags.getText().toString();
			
			// Unlike savehunt, this checks clues for null before reading the first clue's
			// position.
			if (hunt.clues!=null && hunt.clues.length>0)
			{
				hunt.lat = hunt.clues[0].lat;
				hunt.lng = hunt.clues[0].lng;
			}
			
			hunt.setRestartAllowed(CBallowrestarts.isChecked());
			hunt.setRevealEnabled(CBenablereveal.isChecked());
			hunt.setMultipleChoiceEnable(CBenablemultiplechoice.isChecked());						
									
			FileOutputStream openFileOutput = openFileOutput(hunt.huntID + ".raw", MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(openFileOutput);
				os.writeObject(hunt);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}		
	}	
	
	private void loadhunttoui()
	{
		// Fills the summary panel from the hunt. Distance is shown as a float string such as "0.0"
		// and duration as an integer string, so that savehunt can parse them back.
		ETtitle.setText(hunt.title);
		ETby.setText(hunt.creatorName);
		ETdesc.setText(hunt.description);
		ETdist.setText(hunt.distance + ""); 
		ETdur.setText(hunt.duration + ""); 
		ETtags.setText(hunt.tags);
		CBallowrestarts.setChecked(hunt.restartAllowed());
		CBenablereveal.setChecked(hunt.revealEnabled());
		CBenablemultiplechoice.setChecked(hunt.multipleChoiceEnabled());
		
		if (!settings.getBoolean("edithunttutorialdone", false))
        {
        	showEditHuntTutorial();
        }		
	}
	
	private void loadcluetoui()
	{
		// The header numbers clues from 1, while currentclue counts from 0.
		TVheader4.setText("Edit Clue "+(currentclue+1));
			
		// The answer arrays are joined with ", " so that saveclue can split them back on commas.
		ETclueans.setText(join(clue.answers, ", "));		
		ETcluewrongans.setText(join(clue.wrongAnswers, ", "));		
		ETcryclue.setText(clue.crypticClue);
		ETclueloc.setText(clue.locationTitle);
		ETcluehint.setText(clue.crypticClueHint);
		ETclueguide.setText(clue.guide);
		ETsimclue.setText(clue.simpleClue);
		
		// The map is cleared so that only this clue's pin shows. A clue whose position was removed
		// is drawn at 0,0.
		googleMap.clear();
		LatLng point = new LatLng(clue.lat, clue.lng);
		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1)).position(point);
		googleMap.addMarker(options);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16.0f));
		
		if (!settings.getBoolean("editcluetutorialdone", false))
        {
			showEditClueTutorial();
        }
	}

	
	private String join(String[] strings, String delimiter) {
	    // Trims each part and places the delimiter only between parts. Example: ["a"," b"] with ",
	    // " gives "a, b", and an empty array gives "". A null array throws.
	    if (strings.length == 0)
	        return "";
	    StringBuffer s = new StringBuffer();
	    s.append(strings[0].trim());
	    for (int i = 1; i < strings.length; i++) {
	        s.append(delimiter + strings[i].trim());
	    }
	    return s.toString();
	}	
	
	private void loadcluetabletoui()
	{
		LLclues.removeAllViews();
		
		// Rows are rebuilt from scratch on each call. Any reorder highlight is lost as a result.
		for (int i=0;i<hunt.clues.length;i++)
		{
			
            TextView tv = new TextView(this); 
            tv.setText(i+1+". "+ hunt.clues[i].crypticClue+"  "); 
            tv.setTextColor(Color.BLACK); 
            tv.setTextSize(tableFontSize); 
            tv.setPadding(tableFontSize, tableFontSize/2, tableFontSize, tableFontSize/2);
            // onClick turns the id back into an index by subtracting 200. Ids stay inside its clue
            // range only while there are at most 100 clues.
            tv.setId(200+i);
    		tv.setOnClickListener(this);            
            tv.setLayoutParams(new LinearLayout.LayoutParams(
            	    LinearLayout.LayoutParams.FILL_PARENT,
            	    LinearLayout.LayoutParams.WRAP_CONTENT));
            LLclues.addView(tv); 
            
            // A 1 px line with the line-break drawable follows each row.
            View separator = new View(this);
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
            separator.setBackgroundResource(R.drawable.linebreak);
            LLclues.addView(separator);            
		}		
		
		if (!settings.getBoolean("createcluetutorialdone", false))
        {
        	showCreateClueTutorial();
        }
	}
		
	//copies a hunt file into the Ralmetro folder on external storage
	private void storeFile(File file)
	{
		    // Copies in 1 KB chunks to a file of the same name in the Ralmetro folder. No folder is
		    // created here, so a failed open is only logged.
		    try (InputStream in=new FileInputStream(file)) {
		            // The destination keeps the source's file name in the copy folder under the
		            // external storage root.
		            String para=Environment.getExternalStorageDirectory()+File.separator+"Ralmetro"+File.separator+file.getName();
		            
		           FileOutputStream out=new FileOutputStream(para);
		            byte[] buf=new byte[1024];
		            int len;
		            // Reads until read returns -1 and writes only the bytes read each time.
		            // Example: a 2500-byte file goes out as 1024, 1024 and 452 bytes.
		            while((len=in.read(buf))!=-1){
		                   out.write(buf, 0, len);
		            }
		            in.close();
		            out.flush();
		            out.close();
		        } 
			catch (Exception e) {
		            Log.e("tag", e.getMessage());
		        }
	}
		
	private void loadhunttabletoui()
	{


		// Two passes over /hunt. The first counts eligible files to size the title and filename
		// arrays, and the second reads each eligible file and fills them. A file is eligible when
		// its name ends in .raw, it is not a bundled asset name and its hidefromcreator flag is
		// unset.
		File[] files = null;
		int count=0;
		PackageManager m = getPackageManager();
		String s = getPackageName();
		try {
			m.getApplicationInfo(s, 0);
		
			// listFiles returns null when the folder is missing or unreadable. The count then
			// stays 0 and the list comes out empty.
			files = new File(Environment.getExternalStorageDirectory()+"/hunt").listFiles();
			huntsdir = Environment.getExternalStorageDirectory()+"/hunt";
			if (files!=null)
			for(int i=0;i<files.length;i++) 
			{
				// Every file in the /hunt folder is copied to the Ralmetro folder, whether or not it
				// is listed.
				storeFile(files[i]);
				
				if (files[i].getName().endsWith(".raw") && !huntFilenamesFromAssetsFolder.contains(files[i].getName()) && !settings.getBoolean(files[i].getName() + "hidefromcreator", false))
					count++;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		// Sized from the first pass. The second pass fills at most this many entries.
		String[] stringarray=new String[count];
		String[] stringarrayfiles=new String[count];
		// Cleared so that it mirrors only this scan.
		huntArrayList.clear();
		if (count>0 && files!=null)
		{
			// count is reset and reused as the fill index. Afterwards it holds the number of hunts
			// that actually loaded.
			count =0;
			for(int i=0;i<files.length;i++) 
			{
				if (files[i].getName().endsWith(".raw") && !huntFilenamesFromAssetsFolder.contains(files[i].getName()) && !settings.getBoolean(files[i].getName() + "hidefromcreator", false))
				{
					try {
						// Read through openHuntStream, so a file naming a class outside the
						// allowed set fails with an IOException and no row is added for it.
						ObjectInputStream is = openHuntStream(new FileInputStream(files[i]));
		                try 
		                {
		                	Hunt loadedhunt = (Hunt) is.readObject();
		                	huntArrayList.add(loadedhunt);
		                	// filename is taken from the file on disk. Delete and row clicks use
		                	// it rather than any stored value.
		                	loadedhunt.filename = files[i].getName();
		                	stringarray[count] = loadedhunt.title;
							stringarrayfiles[count] = files[i].getName();
		                	count++;
		                } 
		                catch (ClassNotFoundException e) {
		                      e.printStackTrace();
		                }
		                finally {
		                	is.close();
		                }
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
			
		
										
		LLhunts.removeAllViews();
		
		// Only the first count entries were filled; a file that failed to load leaves none.
		for (int i=0;i<count;i++)
		{
			
            TextView tv = new TextView(this); 
            tv.setText(stringarray[i]+"  ");
            tv.setTextColor(Color.BLACK);
            // A bold span covers the whole title.
            SpannableString spanString = SpannableString.valueOf(tv.getText());
            spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
            tv.setText(spanString);
            tv.setTextSize(tableFontSize); 
            tv.setPadding(tableFontSize, tableFontSize/2, tableFontSize, tableFontSize/2);
            // onClick recognises ids 100–199 as hunt rows. The tag carries the file name that is
            // opened on click.
            tv.setId(100+i); 
            tv.setTag(stringarrayfiles[i]);
            tv.setOnClickListener(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
            	    LinearLayout.LayoutParams.FILL_PARENT,
            	    LinearLayout.LayoutParams.WRAP_CONTENT));
            LLhunts.addView(tv); 
            
            View separator = new View(this);
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
            separator.setBackgroundResource(R.drawable.linebreak);
            LLhunts.addView(separator);
            
		}		
		
		if (!settings.getBoolean("createtutorialdone", false))
        {
        	showCreateTutorial();
        }
	}
	
	private static ObjectInputStream openHuntStream(InputStream in) throws IOException {
		// Overrides resolveClass, which runs for each class descriptor in the stream before the
		// class is loaded. A name that isHuntClassName refuses stops the read with
		// InvalidClassException, an IOException that the callers already catch.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isHuntClassName(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in hunt file");
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Decides which class names may appear in a hunt file. Leading "[" marks are stripped first,
	 * so arrays pass whenever their element type would. A one-character remainder is a primitive
	 * array code such as the "I" left from "[I". Object arrays arrive as "L…;" and are unwrapped,
	 * so "[[Ljava.lang.String;" is checked as "java.lang.String". Anything outside com.ralmetro and
	 * the listed java.lang value types is refused.
	 */
	private static boolean isHuntClassName(String name) {
		String n = name;
		while (n.startsWith("["))
			n = n.substring(1);
		if (n.length() == 1)
			return true;
		if (n.startsWith("L") && n.endsWith(";"))
			n = n.substring(1, n.length() - 1);
		return n.startsWith("com.ralmetro.")
				|| n.equals("java.lang.String")
				|| n.equals("java.lang.Number")
				|| n.equals("java.lang.Enum")
				|| n.equals("java.lang.Boolean")
				|| n.equals("java.lang.Byte")
				|| n.equals("java.lang.Character")
				|| n.equals("java.lang.Short")
				|| n.equals("java.lang.Integer")
				|| n.equals("java.lang.Long")
				|| n.equals("java.lang.Float")
				|| n.equals("java.lang.Double");
	}
	
	private void sendEmail(String subject, String text, String[] emailaddresses, boolean htmlFormat) {
		// Recipients are added only when an array is given. The chooser lets the user pick the app
		// that sends the message.
		Intent i = new Intent(Intent.ACTION_SEND);
		
		if (emailaddresses!=null)
			i.putExtra(Intent.EXTRA_EMAIL,
					emailaddresses);
		
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (htmlFormat)
			i.setType("text/html");
		else
			i.setType("text/plain");

		i.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(i, "Send your email in:"));
	}
	
	private void verifyAndSubmitHunt()
	{
		// Counts, for each required field, how many clues lack it and lists only the non-zero
		// counts. The hunt is sent only when it has at least 10 clues and every count is 0, and
		// otherwise a dialog shows the list.
		String errormsg = "To submit a hunt for the Ralmetro app, it must have a minimum of ten clues and each clue must have a simple clue, cryptic clue, answer, location title, hint and guide entry.  Please update your hunt and resubmit.\n";
		errormsg +="\nIssues:\n";
		
		if (hunt.clues.length<10) errormsg += "\nClue count less than 10: "+hunt.clues.length;
		
		int countcrypt = 0, countsimp = 0, countans = 0, counthint = 0, countlocation = 0, countguide=0;
		
		for(int i=0;i<hunt.clues.length;i++) {
			String crypticClue = hunt.clues[i].crypticClue;
			// A cryptic clue also counts as missing when it starts with "Clue" and is under 7
			// characters. Example: "Clue 3" (6 characters) counts, while "Clue 12" (7 characters)
			// passes.
			if (crypticClue==null || crypticClue.length()==0 || (crypticClue.startsWith("Clue") && crypticClue.length()<7))
				countcrypt++;
			
			if (hunt.clues[i].simpleClue==null || hunt.clues[i].simpleClue.length()==0)
				countsimp++;
			
			// Only the first answer is tested, which catches the [""] that saveclue stores for a
			// blank field.
			if (hunt.clues[i].answers==null || hunt.clues[i].answers.length==0 || hunt.clues[i].answers[0].length()==0)
				countans++;
			
			if (hunt.clues[i].crypticClueHint==null || hunt.clues[i].crypticClueHint.length()==0)
				counthint++;
			
			if (hunt.clues[i].locationTitle==null || hunt.clues[i].locationTitle.length()==0)
				countlocation++;
			
			if (hunt.clues[i].guide==null || hunt.clues[i].guide.length()==0)
				countguide++;			
		}
		
		if (countcrypt>0) {
			errormsg += "\nMissing cryptic clues: "+countcrypt;			
		}
		
		if (countsimp>0) {
			errormsg += "\nMissing simple clues: "+countsimp;			
		}		
		
		if (countans>0) {
			errormsg += "\nMissing answers: "+countans;			
		}		
		
		if (counthint>0) {
			errormsg += "\nMissing hints: "+counthint;			
		}			
		
		if (countlocation>0) {
			errormsg += "\nMissing location titles: "+countlocation;			
		}			
		
		if (countguide>0) {
			errormsg += "\nMissing guide entries: "+countguide;			
		}			
		
		if (hunt.clues.length<10 || countcrypt>0||countsimp>0||countans>0||counthint>0||countlocation>0||countguide>0)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Incomplete hunt");
			b.setMessage(errormsg);
			b.setCancelable(true);
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});
			android.app.AlertDialog alert = b.create();
			alert.show();

			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);			
		}
		else
		{
			// The hunt's XML is placed between the comment markers in the message body.
			String body = "Please consider my hunt for publication by Ralmetro.  I confirm that this is entirely my own work and grant Ralmetro the right to use this data according to the Ralmetro standard publication terms and conditions:\n\n\n<!-- BEGIN RALMETRO XML -->\n"+hunt.toXML()+"\n<!-- END RALMETRO XML -->\n";
			String[] to = new String[]{"submissions@mail.example"};
			sendEmail("Ralmetro Submission: "+hunt.title, body, to, false);
		}
	}
	
	private void replaceHuntWith(Hunt newhunt) {
		// The imported hunt takes over the current id and filename, so it overwrites the same
		// private file and keeps its place in the list.
		newhunt.huntID = hunt.huntID;
		newhunt.filename = hunt.filename;
		hunt = newhunt;
		
		try {
			FileOutputStream openFileOutput = openFileOutput(hunt.huntID + ".raw", MODE_PRIVATE);

			try {
				ObjectOutputStream os = new ObjectOutputStream(openFileOutput);
				os.writeObject(hunt);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			hunt.setUserCreatedHunt(true, editor);
			Toast.makeText(getApplicationContext(),"Raw data imported successfully.", Toast.LENGTH_LONG).show();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}			
	}
	
	@Override
	@SuppressLint("ResourceType") 
	public void onClick(View v) {
		
		try {
			// The forward animations are restored on each click, since back navigation leaves the
			// reverse pair set. All branches share one try block, so an exception in any of them
			// is only printed.
			vf.setInAnimation(inFromRightAnimation());
			vf.setOutAnimation(outToLeftAnimation());
		
			// Hunt row: opens panel 1 and reads the file named by the row's tag from huntsdir. If
			// reading fails, the exception is printed and hunt keeps its earlier value, which
			// loadhunttoui then shows.
			if (v.getId()>=100 && v.getId()<200)
			{
					vf.setDisplayedChild(1);
					String filename = huntsdir+"/"+(String)v.getTag();
					try {
						ObjectInputStream is = openHuntStream(new FileInputStream(filename));
		                try 
		                {
		                	hunt = (Hunt) is.readObject();
		                	hunt.filename = (String)v.getTag();
		                } catch (ClassNotFoundException e) {
		                      e.printStackTrace();
		                }
		                catch (StreamCorruptedException e) {
		                    e.printStackTrace();
		                }
		                catch (FileNotFoundException e) {
		                    e.printStackTrace();
  		                }
		                catch (IOException e) {
		                    e.printStackTrace();
		                }
		                is.close();
					}
					catch (StreamCorruptedException e) {
	                    e.printStackTrace();
					}				
					catch (FileNotFoundException e) {
	                    e.printStackTrace();
					}
					catch (IOException e) {
	                    e.printStackTrace();
					}
					isAdded=true;
					loadhunttoui();	
					
			}
			
			if (v.getId()>=200 && v.getId()<300)
			{
					// With reorder off, the row index becomes currentclue and the editor opens on
					// that clue.
					if (reordermode==0)
					{	vf.setDisplayedChild(3);
						currentclue = v.getId()-200;
						clue = hunt.clues[currentclue];
						loadcluetoui();	
					}
					else
					{
						if (reordermode==1)
						{
							// The first reorder click remembers the clue and highlights its row.
							// The second click moves that clue.
							reordermode=2;
							cluetomove = v.getId()-200;
							v.setBackgroundResource(R.drawable.rowclicked);    
							Toast.makeText(getApplicationContext(),"Now click the clue you wish this clue to be after.", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The mode returns to 1 after each second click, so further moves can
							// follow until Reorder is pressed again.
							reordermode=1;
							int clueaftermove = v.getId()-200;
							if (clueaftermove!=cluetomove)
							{
								// Copies the clues in order, skipping the moved one and inserting
								// it right after the target. Example: [A,B,C,D], moving 0 after 2,
								// gives [B,C,A,D]. Moving 3 after 0 gives [A,D,B,C]. Since a clue
								// always goes after another, no move places a clue first.
								SingleClue[] clues = new SingleClue[hunt.clues.length];
								int clueidx=0;
								for (int i=0;i<hunt.clues.length;i++)
								{
									if (i!=cluetomove)
									{
										if (i<clueaftermove)
										{
											clues[clueidx]=hunt.clues[i];
											clueidx++;
										}
										else if (i>clueaftermove)
										{
											clues[clueidx]=hunt.clues[i];
											clueidx++;
										}
										else if (i==clueaftermove)
										{
											clues[clueidx]=hunt.clues[i];
											clueidx++;
											clues[clueidx]=hunt.clues[cluetomove];
											clueidx++;											
										}
									}
								}
								hunt.clues = clues;
								loadcluetabletoui();
							}
							else
							{
								// Picking the same clue twice cancels the move and clears its
								// highlight.
								v.setBackgroundDrawable(null);
							}
								
						}
					}
			}
			
			// Saves the shown clue, then steps forward with wraparound. Example: with 3 clues,
			// index 2 goes to 0. With only one clue nothing happens.
			if (v==BNnext && hunt.clues.length>1)
			{
				saveclue();
				currentclue++;
				if (currentclue>=hunt.clues.length) currentclue=0;
				clue = hunt.clues[currentclue];
				loadcluetoui();
			}
			
			if (v==BNprev && hunt.clues.length>1)
			{
				saveclue();
				// Steps back with wraparound, so index 0 goes to the last clue.
				currentclue--;
				if (currentclue<0) currentclue=hunt.clues.length-1;
				clue = hunt.clues[currentclue];
				loadcluetoui();
			}
			
			if (v==BNdelete)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("Confirm Delete Clue");
				b.setMessage("Are you sure you want to delete this clue?");
				b.setCancelable(true);
				b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	dialog.cancel();
				    }
				});
				b.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The last remaining clue cannot be deleted. Later clues shift down
							// one place. Example: [A,B,C] with current 2 gives [A,B], and the
							// index resets to 0 and shows A. The shorter array reaches disk only
							// at the next save.
							if (hunt.clues.length>1){
								try {
									SingleClue[] clues = new SingleClue[hunt.clues.length-1];
									for (int i=0; i<hunt.clues.length;i++)
									{
										if (i<currentclue)
											clues[i]=hunt.clues[i];
										else if (i>currentclue)
											clues[i-1]=hunt.clues[i];
									}	
									hunt.clues = clues;
									if (currentclue>=hunt.clues.length) currentclue=0;
									clue = hunt.clues[currentclue];
									loadcluetoui();
								} catch (Exception e) {
									System.err.println("Error: " + e.getMessage());
									e.printStackTrace();
								}				
							}	
						}
					});
				AlertDialog alert = b.create();
				alert.show();
				
				TextView messageText = (TextView) alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);	

			}
			
			if (v==BNadd)
			{
				// Saves the shown clue, then appends a new one with the next id. Its position is
				// copied from the last clue, so its pin starts where the previous one was.
				saveclue();
				int clueid = hunt.lastClueID+1;
				clue = new SingleClue(clueid);
				clue.crypticClue = "New "+clueid;
				if (hunt.clues.length>0)
				{
					clue.lat=hunt.clues[hunt.clues.length-1].lat;
					clue.lng=hunt.clues[hunt.clues.length-1].lng;				
				}
				
				hunt.lastClueID=clueid;
				
				SingleClue[] clues = new SingleClue[hunt.clues.length+1];
				for (int i=0;i<hunt.clues.length;i++)
				{
					clues[i]=hunt.clues[i];
				}
				clues[hunt.clues.length]=clue;
				hunt.clues = clues;
				currentclue=hunt.clues.length-1;
				
				loadcluetoui();
			}
			
			if (v==BNcreatehunt)
			{
					// Opens panel 1 on a new hunt. The title carries the day, and the second
					// constructor argument carries a timestamp to the second.
					isAdded=true;
					vf.setDisplayedChild(1);
					Date d = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
                    StringBuilder sb = new StringBuilder( df.format( d ) );
                     
                    SimpleDateFormat df_to_nearest_min = new SimpleDateFormat("dd_MM_yy_HH_mm_ss");
                    StringBuilder sb_to_nearest_min = new StringBuilder(df_to_nearest_min.format(d));
					hunt = new Hunt("New Hunt "+sb,"new_hunt_"+sb_to_nearest_min);
					loadhunttoui();	
					// These are blanked because loadhunttoui shows 0.0 and 0. Blank fields are
					// saved back as 0.
					ETdist.setText("");
					ETdur.setText("");
					hunt.setUserCreatedHunt(true, editor);
				
			}
			
			if(v==BNcreateclue ) {
				// Appends a clue as BNadd does but opens panel 3 from the clue list. googleMap is
				// checked here because this path can run before the map arrives.
				if (googleMap!=null) googleMap.clear();
				int clueid = hunt.lastClueID+1;				
				clue = new SingleClue(clueid);
				Log.i("tag","clue length = "+hunt.clues.length);
				clue.crypticClue = "New "+clueid;
				if (hunt.clues.length>0)
				{
					clue.lat=hunt.clues[hunt.clues.length-1].lat;
					clue.lng=hunt.clues[hunt.clues.length-1].lng;				
				}
				
				hunt.lastClueID=clueid;
				
				SingleClue[] clues = new SingleClue[hunt.clues.length+1];
				for (int i=0;i<hunt.clues.length;i++)
				{
					clues[i]=hunt.clues[i];
				}
				clues[hunt.clues.length]=clue;
				hunt.clues = clues;
				currentclue=hunt.clues.length-1;
				
				
				// The wrong-answer section's visibility is set only in this branch, from the
				// checkbox's state at this moment.
				if (!CBenablemultiplechoice.isChecked())
					LLwrongansclue.setVisibility(View.GONE);
				else
					LLwrongansclue.setVisibility(View.VISIBLE);
				vf.setDisplayedChild(3);
				loadcluetoui();
				
			}
			
			if(v==BNeditclues ) {
				
				// The hunt is saved before the list is built, so the summary edits are kept.
				vf.setDisplayedChild(2);
				savehunt();
				loadcluetabletoui();
				
			}
			
			if (v==BNuloc)
			{
				// Zooms to 18 on the last stored fix, or on the fallback coordinates.
				LatLng point = new LatLng(settings.getFloat("currentlat", 51.8175f), settings.getFloat("currentlng", -0.3524f));
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18.0f));
			}
			
			if (v==BNcloc)
			{
				LatLng point = hunt.getLatLng(currentclue);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 18.0f));				
			}
			
			if (v==BNmtype)
			{
				// Any map type other than satellite switches to satellite.
				if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
					{
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
					else
					{
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
			}
			
			if (v==BNlocset)
			{
				googleMap.clear();
				
				// The clue takes the point at the centre of the map view, narrowed to float, and a
				// pin is drawn there.
				LatLng point = googleMap.getCameraPosition().target;
				clue.lng = (float) point.longitude;
				clue.lat = (float) point.latitude;
				
				MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1)).position(point);
				googleMap.addMarker(options);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15.0f));
			}
			
			if (v==BNlocremove)
			{
				// The clue's position becomes 0,0 and its pin is removed from the map.
				clue.lat=0f;
				clue.lng=0f;				
				googleMap.clear();
			}		
			
		if (v==BNshare)
			{
				// Saves the hunt, then emails its XML as gzip bytes in Base64 between the BEGIN
				// and END lines. On an IOException the lines are sent with nothing between them.
				// getBytes uses the platform's default charset.
				savehunt();
				String body = "I have created a real world treasure hunt with the Ralmetro app for you to play!  It's fun, just follow the map and solve the cryptic clues to find the I've hidden for you ...\n\n";
				
				body += "Title: "+hunt.title+"\n\n";
				if (!"".equals(hunt.description))
					body += "Description: "+hunt.description+"\n\n";
				
				body += "To play the hunt is easy:\n\n1. Download the free \"Ralmetro\" app from the App Store or Play Shop\n\n2. Run the app and press the \"Import\" button\n\n3. Copy and paste this whole email into the text box when prompted.\n\nThe data is encrypted so you can't cheat! Good luck finding my treasure ;-)\n\n";
				
				body += "----BEGIN RALMETRO DATA----\n";
				byte[] srcBuff = hunt.toXML().getBytes();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
		        GZIPOutputStream gos = null;
		        try {
		             gos = new GZIPOutputStream(os);
		             gos.write(srcBuff);
		             gos.finish();
		             byte[] gosBuff = os.toByteArray();
		             body += Base64.encode(gosBuff);
		        } catch(IOException e) {
		             e.printStackTrace();
		        }
		        
				body += "\n-----END RALMETRO DATA-----\n";
				
				sendEmail("My Ralmetro: "+hunt.title, body, null, false);
			}			
			
		if (v==BNreorder)	
			{
				// Turning the mode off from 2 drops the pending selection. The button text shows
				// which action the next press takes.
				if (reordermode>0)
				{
					reordermode=0;
					BNreorder.setText("Reorder");
				}
				else
				{
					reordermode=1;
					Toast.makeText(getApplicationContext(),"Now click the clue you wish to move.", Toast.LENGTH_SHORT).show();
					BNreorder.setText("Done");
				}
			}				
			
		if (v==BNsubmit)	
			{
				// The hunt is saved first, so the check sees the current fields.
				savehunt();
				verifyAndSubmitHunt();			
			}
		
		if (v==BNrawdata)
			{
				// Saves the hunt and shows its XML on panel 4, where it can be edited and imported
				// back.
				savehunt();
				String rawData = hunt.toXML();
				ETrawdata.setText(rawData);
				vf.setDisplayedChild(4);
			}
		
		if (v==BNrawdata)
			{
				savehunt();
				String rawData = hunt.toXML();
				ETrawdata.setText(rawData);
				vf.setDisplayedChild(4);
			}		
		
		if (v==BNemailraw)	
			{
				// Wraps the XML in comment markers and opens the share chooser.
				String body = "Here is your Ralmetro data in XML format:\n\n\n<!-- BEGIN RALMETRO XML -->\n"+hunt.toXML()+"\n<!--  END RALMETRO XML  -->\n";
				String[] to = new String[]{""};
				sendEmail("My Ralmetro: "+hunt.title, body, to, false);
			}		
			
		if (v==BNimportraw)	
			{
			// Typing "Test" in any letter case loads a bundled text file into the field instead of
			// importing. A second press then imports that text.
			String newhuntstr=ETrawdata.getText().toString().trim();

				
				if (newhuntstr.equalsIgnoreCase("Test")) 
				{
					System.out.println("Reading test file for import");
					AssetManager assetManager = getAssets();
					char[] buffer = new char[65536];
					StringBuilder out = new StringBuilder();
					Reader in;
					try {
						in = new InputStreamReader(assetManager.open("textunencryptemail.txt"), "UTF-8");
						int read;
						// Reads in chunks of up to 65536 characters until read returns -1.
						do {
							read = in.read(buffer, 0, buffer.length);
							if (read>0) {
								out.append(buffer, 0, read);
							}
						} while (read>=0);
						in.close();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					newhuntstr = out.toString();
					ETrawdata.setText(newhuntstr);
				}				
				else
				{
					// Data that Hunt.isEncryptedHuntData accepts is refused here, and the method
					// returns early.
					if (Hunt.isEncryptedHuntData(ETrawdata.getText().toString()))
					{
						Toast.makeText(getApplicationContext(),"You can't import and edit encrypted hunts here.  Press the \"Import\" button on the home screen instead.", Toast.LENGTH_LONG).show();
						return;
					}
									
					final Hunt newhunt;
					StringBuilder error = new StringBuilder();
					// importhunt returns null on failure and adds the reason to error, which the
					// dialog then shows.
					newhunt = Hunt.importhunt(ETrawdata.getText().toString(), error);
					
					if (newhunt == null)
					{
						DialogUtil.showMessage(this, "Import Error", "There was an error importing your hunt data. Please check your data and try again.\n\n"+error, true, "OK", null);
					}
					else
					{
						// A different id, ignoring case, needs confirmation. A matching id is
						// replaced at once. Either way, replaceHuntWith keeps the current id.
						if (!newhunt.huntID.equalsIgnoreCase(hunt.huntID))
						{
							DialogUtil.showMessage(this, "Confirm Replace", "The hunt you have pasted has a different ID to the existing hunt and will replace it deleting the existing hunt data. Are you sure you want to replace the existing hunt?", true, "Replace", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									replaceHuntWith(newhunt);
								}
							}, "Cancel", null);
						}
						else
						{
							replaceHuntWith(newhunt);
						}
					}
				}
			}

		if (v==BNdeletehunt)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("Confirm Hunt Deletion");
				// The message includes the title and clue count when they are available.
				if (hunt!=null&&hunt.clues!=null) {
					b.setMessage("Are you sure you want to delete this hunt?\n\n"+hunt.title+"\nClues: "+hunt.clues.length);
				}
				else if (hunt!=null) {
					b.setMessage("Are you sure you want to delete this hunt?\n\n"+hunt.title);
				}
				else {
					b.setMessage("Are you sure you want to delete this hunt?");
				}
				
				b.setCancelable(true);
				b.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
			        	 PackageManager pm = getPackageManager();

				         try {
				        	 	ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
				         
				        	 	// Removes every file whose path contains the hunt's filename. This
				        	 	// covers the internal files folder, the external /hunt folder and
				        	 	// the Ralmetro copy.
				        	 	File[] files = new File(ai.dataDir+"/files").listFiles();
				        	 	if (files!=null)
				        	 	for (int i=0;i<files.length;i++) {
				        	 		if (files[i].getAbsolutePath().contains(hunt.filename))
				        	 			files[i].delete();
				        	 	}
				        	 	
				        	 	File[] files2 = new File(Environment.getExternalStorageDirectory()+"/hunt").listFiles();
				        	 	if (files2!=null)
				        	 	for (int i=0;i<files2.length;i++) {
				        	 		if (files2[i].getAbsolutePath().contains(hunt.filename))
				        	 			files2[i].delete();
				        	 	}
				        	 	
				             // The copy made by storeFile is removed separately, and only its
				             // existence sets isAdded.
				             File f = new File(Environment.getExternalStorageDirectory()+File.separator+"Ralmetro"+File.separator+hunt.filename);//Creates file handle. It is not created yet.
				             if(f.exists()) {
				                 f.delete();
				                 isAdded=true;
				             }
				         } catch (PackageManager.NameNotFoundException e) {
				         }

				      
				         // The list is rebuilt before returning to panel 0, so the deleted hunt's
				         // row disappears.
				         loadhunttabletoui();
				         
				         vf.setInAnimation(inFromLeftAnimation());
				         vf.setOutAnimation(outToRightAnimation());
				         vf.setDisplayedChild(0);
			         }

			      });
			      b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
			            try {
			               dialog.dismiss();
			            }
			            catch (Exception e) {}
			         }
			      });
				b.create().show();
			}	
		
		if (v==IVquestion)
			Toast.makeText(getApplicationContext(),"You can add up to three wrong answers to enable people to play your hunt in multiple choice mode.  Each answer should be separated by a comma.", Toast.LENGTH_LONG).show();
		
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	
	public void ReloadhuntUsingXML() {
		// Round-trips the hunt through its XML: it writes the XML into the raw field, parses it
		// back, keeps the id and filename and rewrites the private file. If parsing fails, hunt is
		// left unchanged.
		String rawData = hunt.toXML();
		ETrawdata.setText(rawData);
		
		final Hunt newhunt;
		StringBuilder error = new StringBuilder();
		newhunt = Hunt.importhunt(ETrawdata.getText().toString(), error);
		
		if (newhunt!=null)
		{
			newhunt.huntID = hunt.huntID;
			newhunt.filename = hunt.filename;
			hunt = newhunt;
			
			try {
				FileOutputStream openFileOutput = openFileOutput(hunt.huntID + ".raw", MODE_PRIVATE);
				try {
					ObjectOutputStream os = new ObjectOutputStream(openFileOutput);
					os.writeObject(hunt);
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				hunt.setUserCreatedHunt(true, editor);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private Animation inFromRightAnimation() {
		// Each animation slides one parent width in 500 ms with an accelerating curve. Forward
		// moves bring the new panel in from the right and push the old one left, and back moves do
		// the mirror.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	public boolean onTouch(View v, MotionEvent event) 
	{
	    // Returning false leaves the touch to the view's own handling.
	    return false;
	}

	public void onFocusChange(View v, boolean hasFocus) {	
        // Any registered field losing focus saves both the clue and the hunt. The raw data field
        // is not registered.
        if (!hasFocus) {
          System.out.println("Focus left");
          saveclueandhunt();
        }
	}
	
	@Override
	public void onBackPressed() 
	{ 
	    Intent returnIntent = new Intent();
	    // The caller sees RESULT_OK with an empty intent only when isAdded is set. Otherwise the
	    // default result is left.
	    if (isAdded) setResult(RESULT_OK,returnIntent);    
	    super.onBackPressed();
	}	
	
	/**
	 * The location updates requested in onCreate end with the screen.
	 */
	@Override
	protected void onDestroy()
	{
		myLocationManager.removeUpdates(myLocationListener);
		super.onDestroy();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	protected boolean isRouteDisplayed() {
		// Required by MapActivity. No route is shown.
		return false;
	}
	
	/*extend ItemizedOverlay for our own use*/
	public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	   public static final String PREFS_NAME = "MyPrefsFile";

	   /**
	    * Items live in mOverlays, and createItem and size read from it. addOverlay calls populate
	    * so the overlay reads the items again. clear empties the list without calling populate,
	    * which repopulate does as a separate step.
	    */
	   public void repopulate() {
	      populate();
	   }
	   //array list to have the freedom to add items
	   private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	 
	   public MyItemizedOverlay(Drawable defaultMarker) {
		   // boundCenterBottom anchors the marker's bottom centre at the item's point.
		   super(boundCenterBottom(defaultMarker));
	   }

	   @Override
	   protected OverlayItem createItem(int i) {
	      return mOverlays.get(i);
	   }
	 
	   @Override
	   public int size() {
	      return mOverlays.size();
	   }

	   public void addOverlay(OverlayItem overlay) {
	      mOverlays.add(overlay);
	      populate();
	   }
	   
	   public void clear() {
		      mOverlays.clear();			
		}
	}
	
	private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
			// Each fix is stored as floats and committed. The map's start point and the
			// current-location button read these keys.
			editor.putFloat("currentlat", (float)location.getLatitude());
			editor.putFloat("currentlng", (float)location.getLongitude());
			editor.commit();
        }

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}	
	}	
}
