/*
 * Runs one treasure hunt as a four-tab screen (Map, Chest, Scrolls, Status). The hunt arrives as a
 * serialized Hunt extra, its clues are shown one at a time, and the player answers by typing or by
 * picking one of four buttons to win up to MAX_COINS coins per clue. All progress lives in the
 * shared preferences file under keys built from the hunt ID: current clue, each clue's done state
 * and remaining coins, and the hunt and overall coin totals. Nearly every handler writes those
 * keys through the editor and then calls draw, which rereads them and refreshes the labels,
 * buttons, multiple-choice layout and either the street map or the custom map image. Finishing a
 * clue goes through showDoneMessageToUser, which sets proceedTo and calls
 * checkForAchievementThenProceed; that shows a level dialog when needed and then calls proceed,
 * which opens the Scrolls tab or moves to the next chest. onCreate must run first because it binds
 * the hunt and every view that onResume, draw and onClick use.
 */
package com.ralmetro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.dorberen.util.DialogUtil;
import com.dorberen.util.StringUtil;
import com.dorberen.util.Util;
import com.dorberen.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Handles its own clicks, tab changes and touches; onClick tells click sources apart by comparing
 * the clicked view with the bound fields, so a field left unbound in onCreate never matches a
 * clicked view.
 */
public class Map extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener, View.OnTouchListener {



    /**
     * Passed unchanged to hunt.drawMap on every street-map draw; this class itself only hands them
     * on.
     */
    protected MyItemizedOverlay itemizedOverlay, itemizedOverlay2, itemizedOverlay3, itemizedOverlayGoHere;


    /**
     * Callback handed to ShowDialog; both the done and the error outcome continue through proceed,
     * so a share that fails still moves the player on to whatever proceedTo names.
     */
    SharedDialogProceed proceed = new SharedDialogProceed() {

        public void onDone() {
            Map.this.proceed();
        }

        public void onError() {
            Map.this.proceed();
        }
    };


    protected List<Overlay> mapOverlays;
    /**
     * Used only when the hunt has no custom map: onCreate requests GPS and network updates,
     * onResume requests them again and onPause removes them.
     */
    protected LocationManager myLocationManager;
    protected Button BNnext, BNcloc, BNuloc, BNmtype;

    protected RelativeLayout RL1;
    protected RelativeLayout RLsingle;
    protected RelativeLayout RLmulti;
    protected RelativeLayout RLmapview;
    protected ImageView IVnext1, IVnext2, IVnext3, IVprev1, IVprev2, IVprev3, IVattempt, IVhint, IVreveal;

    /**
     * Assigned only inside onMapReady, so it is null until the street map has loaded and stays
     * unset for hunts with a custom map.
     */
    public static OnInfoWindowElemTouchListener infoButtonListener; // so it's available to other classes

    /**
     * Tab index saved by finishHunt before it jumps to the Scrolls tab; unFinishHunt switches back
     * to it.
     */
    private int lastTab;

    /**
     * Null until onMapReady runs and never set for custom-map hunts; draw and drawForGameState
     * check it before use, while the location, centre and map-type buttons that use it are hidden
     * in custom-map mode.
     */
    GoogleMap googleMap;
    MapFragment fm;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Static so MyItemizedOverlay and the map callbacks can switch tabs; indexes follow the order
     * onCreate adds them: 0 Map, 1 Chest, 2 Scrolls, 3 Status.
     */
    protected static TabHost tabHost;
    protected TextView TVcoin1, TVcoin2, TVcoin3, TVtitle, TVlevel, TVtotalcoins, TVnextlevel;
    protected TextView TVguide, TVlocation, TVchest1, TVchest2, TVchest3, TVclue;
    protected boolean bigfonts;
    protected EditText ETans;
    /**
     * Set to 1/density for custom maps, so a map coordinate multiplied by mapscale and then by
     * displayscale comes back to its own value in pixels; stays 0 for street maps.
     */
    protected float mapscale = 0;
    /**
     * Screen density captured in onCreate; it multiplies the dp offsets used to place pins and to
     * scroll the custom map.
     */
    protected float displayscale = 0;
    protected static SharedPreferences settings;
    /**
     * Editor shared by most handlers; values put through it reach the file only at a commit, and
     * settings reads in between still see the old values.
     */
    protected SharedPreferences.Editor editor;
    public CallbackManager callbackManager;

    protected RelativeLayout RLfloorview;
    protected RelativeLayout RLfloorholder;
    protected ImageView IVfloormap;
    protected ScrollView ScrollV;
    protected HorizontalScrollView ScrollH;
    protected Hunt hunt;
    protected LocationListener myLocationListener;
    protected MapView mapView;

    protected MapController myMapController;
    protected FixedMyLocationOverlay myLocationOverlay;

    protected ImageView[] rewards;
    /**
     * One go-here marker per clue, created in onCreate for custom maps; draw repositions all of
     * them and shows only the current clue's marker.
     */
    ImageView[] gohereMarkCustomMap;

    public static MapWrapperLayout mapWrapperLayout;
    public static ViewGroup infoWindow;
    private Button infoButton;
    /**
     * True from finishHunt until unFinishHunt; while set, drawForGameState shows the end summary
     * instead of the current clue and BNnext shares the result instead of advancing.
     */
    private boolean finished = false;
    private Handler mHandler = new Handler();
    protected Button CorrectAnsButton, BNSettings;
    protected static MyViewFlipper clueVf;
    /**
     * Static label bound twice in onCreate; the second binding, to the single-answer coin label,
     * is the one draw writes to.
     */
    protected static TextView TVcoins;

    /**
     * Also the default read for every clue's coin key, so an untried clue offers five coins, and
     * coinImage holds one view per possible coin.
     */
    static final int MAX_COINS = 5;//maximum number of coins per clue
    private int coinNumber;
    private ImageView[] coinImage;
    private AnimationDrawable[] coinAnimation;
    protected ImageView IVrestart;
    /**
     * One answer slot, 0 to 3, per clue, filled once in onCreate; it fixes where the correct
     * answer sits among the four choice buttons for as long as the activity lives.
     */
    private int[] randArray;
    protected Button btnShowClue, btnShowScroll, BNchoice_1, BNchoice_2, BNchoice_3, BNchoice_4;
    /**
     * Values of proceedTo: READ_SCROLL opens the Scrolls tab, NEXT_CHEST advances to the next
     * clue.
     */
    private static final int READ_SCROLL = 1;
    private static final int NEXT_CHEST = 2;
    /**
     * Guards optimiseLayoutForScreenSize, which scales the layout params currently on the views; a
     * second run would scale the already scaled values again.
     */
    private boolean layoutHasBeenOptimisedForScreenSize = false;
    /**
     * Computed in optimiseLayoutForScreenSize, so both are 0 until it has run once; onResume and
     * draw call it before reading them.
     */
    private int normalFontSize, bigFontSize;
    /**
     * Values of the per-clue key huntID + "clue" + id + "done"; a missing key reads as not done.
     */
    private static final int kHZ_CLUE_NOT_DONE = 0;
    private static final int kHZ_CLUE_SOLVED = 1;
    private static final int kHZ_CLUE_REVEALED = 2;
    /**
     * Set by the done-message buttons just before checkForAchievementThenProceed, and read later
     * by proceed, possibly only after a dialog has closed.
     */
    private int proceedTo;


    /**
     * Copy from Assets to sd card
     */
    private void CopyAssetsToSD() {

        // Copies every file listed in the hunts asset folder into the Ralmetro folder on external
        // storage under the same name; a failure on one file is logged and the loop moves on to
        // the next file.
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list("hunts");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {

            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {

                in = assetManager.open("hunts/" + filename);
                // The Ralmetro folder must already exist, because FileOutputStream does not create
                // directories.
                out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Ralmetro/" + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
                Log.i(PREFS_NAME, filename);
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }

    }

    /**
     * Copies in 1 KB chunks until read reports end of stream with -1, writing only the bytes
     * actually read each pass so a short last chunk is not padded; it neither flushes nor closes
     * either stream, which the caller does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Tells the system to stop location updates if the activity should be paused
     */
    public void onPause() {
        try {
            super.onPause();
            // Custom-map hunts never registered for updates, so only street-map hunts remove them;
            // without either location permission the method returns before removeUpdates.
            if (!this.hunt.usesbespokemap) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                myLocationManager.removeUpdates(myLocationListener);
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(Util.getApplicationContext(), "We're really sorry, there seems to have been an error: " + e.getMessage() + "onPause", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells the system to continue location updates, if the activity is resumed when not in custom map display mode
     */
    @Override
    public void onResume() {
        try {
            // The whole location and redraw step is wrapped so a failure only shows a toast; the
            // coin views, skin and answer-mode setup after the catch still run.
            super.onResume();

            // don't disturb location updates if in custom map view
            if (!this.hunt.usesbespokemap) {
                // Updates are requested only while a location permission is held; without one the
                // redraw, coin views, skin and font setup below still run.
                boolean locationAllowed = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                try {
                    if (locationAllowed) {
                        // Each provider is requested separately so a missing or failing provider
                        // is reported without blocking the other; updates come at most every 1000
                        // ms and only after a move of 500 metres.
                        myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, myLocationListener);
                    }
                } catch (Exception e) {
                    Util.reportException(e, this);
                }

                try {
                    if (locationAllowed) {
                        myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, myLocationListener);
                    }
                } catch (Exception e) {
                    Util.reportException(e, this);
                }
            }
            // Clears and redraws the map or shows the finish summary, reading the preferences
            // afresh after whatever changed while paused, for example in Settings.
            drawForGameState();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(Util.getApplicationContext(), "We're really sorry, there seems to have been an error: " + e.getMessage() + "onResume", Toast.LENGTH_LONG).show();
        }

        //initialize the coinflip view flipper
        clueVf = (MyViewFlipper) findViewById(R.id.ClueViewFlipper);
        // Child 1 is the clue view; child 0 is the correct-answer panel that
        // showSolvedMessageToUser switches to.
        clueVf.setDisplayedChild(1);

        // initialise coin animations
        coinNumber = 0;
        // Each resume builds MAX_COINS fresh ImageViews and adds them to the correct-answer layout
        // for the falling-coin animation; showSolvedMessageToUser indexes this array up to the
        // clue's coin count, which starts at MAX_COINS and is only lowered in this class.
        coinImage = new ImageView[MAX_COINS];
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.correctAns);
        for (int i = 0; i < coinImage.length; i++) {
            coinImage[i] = new ImageView(this);  //attach coins to the layout

            rl.addView(coinImage[i]);
        }

        try {
            // Places the correct answer among the choice buttons; an exception is only printed so
            // the font and skin setup below still run.
            RandomisemultiChoicePositionAndDraw();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Must run before the font sizes are read below, because it is what computes them.
        optimiseLayoutForScreenSize();

        settings = getSharedPreferences(PREFS_NAME, 0);
        bigfonts = settings.getBoolean("bigfont", false);


        // The bigfont preference picks the larger of the two screen-scaled sizes.
        int nFontSize = normalFontSize;
        if (bigfonts) {

            nFontSize = bigFontSize;
        }

        TextView TVLBlevel = (TextView) findViewById(R.id.TVLBlevel);
        // Classic is the default skin; modern applies only when classic is switched off and modern
        // is on or unset, and when both are off neither block runs and the views keep what they
        // already had.
        if (settings.getBoolean("classicskin", true)) {
            //setup skin for classic
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/primitive.ttf");
            TVLBlevel.setTypeface(face);
            TVLBlevel.setTextSize(nFontSize);

            TextView TVLBtotalcoins = (TextView) findViewById(R.id.TVLBtotalcoins);
            TVLBtotalcoins.setTypeface(face);
            TVLBtotalcoins.setTextSize(nFontSize);

            TextView TVLBtitle = (TextView) findViewById(R.id.TVLBtitle);
            TVLBtitle.setTypeface(face);
            TVLBtitle.setTextSize(nFontSize);

            TextView TVLBnextlevellb = (TextView) findViewById(R.id.TVLBnextlevellb);
            TVLBnextlevellb.setTypeface(face);
            TVLBnextlevellb.setTextSize(nFontSize);

            TextView CorrectAnsText = (TextView) findViewById(R.id.CorrectAnsText);
            CorrectAnsText.setTypeface(face);
            CorrectAnsText.setTextSize(nFontSize);

            TVtitle.setTypeface(face);
            TVtitle.setTextSize(nFontSize);
            TVlevel.setTypeface(face);
            TVlevel.setTextSize(nFontSize);
            TVtotalcoins.setTypeface(face);
            TVtotalcoins.setTextSize(nFontSize);
            TVnextlevel.setTypeface(face);
            TVnextlevel.setTextSize(nFontSize);

            TVclue.setTypeface(face);
            TVclue.setTextSize(nFontSize);
            TVguide.setTypeface(face);
            TVguide.setTextSize(nFontSize);
            TVlocation.setTypeface(face);
            TVlocation.setTextSize(nFontSize);

            //set background image
            tabHost.setBackgroundResource(android.R.color.black);
            BNnext.setBackgroundResource(R.drawable.text_button);
            BNSettings.setBackgroundResource(R.drawable.horizontal_scroll);
            BNchoice_1.setBackgroundResource(R.drawable.text_button);
            BNchoice_2.setBackgroundResource(R.drawable.text_button);
            BNchoice_3.setBackgroundResource(R.drawable.text_button);
            BNchoice_4.setBackgroundResource(R.drawable.text_button);
            CorrectAnsButton.setBackgroundResource(R.drawable.text_button);
            btnShowClue.setBackgroundResource(R.drawable.text_button);
            btnShowScroll.setBackgroundResource(R.drawable.text_button);
            IVnext1.setImageResource(R.drawable.icon_arrow_right);
            IVnext2.setImageResource(R.drawable.icon_arrow_right);
            IVnext3.setImageResource(R.drawable.icon_arrow_right);
            IVprev1.setImageResource(R.drawable.icon_arrow_left);
            IVprev2.setImageResource(R.drawable.icon_arrow_left);
            IVprev3.setImageResource(R.drawable.icon_arrow_left);
            IVhint.setImageResource(R.drawable.icon_hint);
            IVreveal.setImageResource(R.drawable.icon_reveal);
            // key_00 is the resting key; the TextWatcher set up in onCreate swaps in the key
            // animation while the answer field holds text.
            IVattempt.setImageResource(R.drawable.key_00);
            ((ImageView) findViewById(R.id.ImageView01)).setImageBitmap(Consts.getForegroundImage(this, "horizontal_scroll"));
            ((ImageView) findViewById(R.id.ImageView02)).setImageBitmap(Consts.getForegroundImage(this, "horizontal_scroll"));
            ((ImageView) findViewById(R.id.ImageView03)).setImageBitmap(Consts.getForegroundImage(this, "vertical_scroll"));
            ((ImageView) findViewById(R.id.ImageView04)).setImageBitmap(Consts.getForegroundImage(this, "vertical_scroll"));
            ((LinearLayout) findViewById(R.id.statuslayout)).setBackgroundResource(R.drawable.background);

        } else if (settings.getBoolean("modernskin", true)) {
            //setup skin for modern

            Typeface face = Typeface.DEFAULT;
            TVLBlevel.setTypeface(face);
            TVLBlevel.setTextSize(nFontSize);

            TextView TVLBtotalcoins = (TextView) findViewById(R.id.TVLBtotalcoins);
            TVLBtotalcoins.setTypeface(face);
            TVLBtotalcoins.setTextSize(nFontSize);

            TextView TVLBtitle = (TextView) findViewById(R.id.TVLBtitle);
            TVLBtitle.setTypeface(face);
            TVLBtitle.setTextSize(nFontSize);

            TextView TVLBnextlevellb = (TextView) findViewById(R.id.TVLBnextlevellb);
            TVLBnextlevellb.setTypeface(face);
            TVLBnextlevellb.setTextSize(nFontSize);

            TextView CorrectAnsText = (TextView) findViewById(R.id.CorrectAnsText);
            CorrectAnsText.setTypeface(face);
            CorrectAnsText.setTextSize(nFontSize);

            TVtitle.setTypeface(face);
            TVtitle.setTextSize(nFontSize);
            TVlevel.setTypeface(face);
            TVlevel.setTextSize(nFontSize);
            TVtotalcoins.setTypeface(face);
            TVtotalcoins.setTextSize(nFontSize);
            TVnextlevel.setTypeface(face);
            TVnextlevel.setTextSize(nFontSize);

            TVclue.setTypeface(face);
            TVclue.setTextSize(nFontSize);
            TVguide.setTypeface(face);
            TVguide.setTextSize(nFontSize);
            TVlocation.setTypeface(face);
            TVlocation.setTextSize(nFontSize);

            //set background image
            tabHost.setBackgroundResource(R.drawable.modern_background);
            BNnext.setBackgroundResource(R.drawable.modern_text_button);
            BNSettings.setBackgroundResource(R.drawable.modern_text_button);
            BNchoice_1.setBackgroundResource(R.drawable.modern_text_button);
            BNchoice_2.setBackgroundResource(R.drawable.modern_text_button);
            BNchoice_3.setBackgroundResource(R.drawable.modern_text_button);
            BNchoice_4.setBackgroundResource(R.drawable.modern_text_button);
            CorrectAnsButton.setBackgroundResource(R.drawable.modern_text_button);
            btnShowClue.setBackgroundResource(R.drawable.modern_text_button);
            btnShowScroll.setBackgroundResource(R.drawable.modern_text_button);
            IVnext1.setImageResource(R.drawable.modern_icon_arrow_right);
            IVnext2.setImageResource(R.drawable.modern_icon_arrow_right);
            IVnext3.setImageResource(R.drawable.modern_icon_arrow_right);
            IVprev1.setImageResource(R.drawable.modern_icon_arrow_left);
            IVprev2.setImageResource(R.drawable.modern_icon_arrow_left);
            IVprev3.setImageResource(R.drawable.modern_icon_arrow_left);
            IVhint.setImageResource(R.drawable.modern_icon_hint);
            IVreveal.setImageResource(R.drawable.modern_icon_reveal);
            IVattempt.setImageResource(R.drawable.modern_key_00);
            ((ImageView) findViewById(R.id.ImageView01)).setImageBitmap(Consts.getForegroundImage(this, "modern_scroll_horizontal"));
            ((ImageView) findViewById(R.id.ImageView02)).setImageBitmap(Consts.getForegroundImage(this, "modern_scroll_horizontal"));
            ((ImageView) findViewById(R.id.ImageView03)).setImageBitmap(Consts.getForegroundImage(this, "modern_scroll_horizontal"));
            ((ImageView) findViewById(R.id.ImageView04)).setImageBitmap(Consts.getForegroundImage(this, "modern_scroll_horizontal"));
            ((LinearLayout) findViewById(R.id.statuslayout)).setBackgroundResource(R.drawable.modern_background);
        }

        //check if multi choice enable or not
        if (settings.getBoolean("multiplechoicequestion", false)) {
            // Re-applied on every resume so a change made in Settings takes effect;
            // RandomisemultiChoicePositionAndDraw, reached through draw, can still fall back to
            // the typed-answer layout for a clue lacking wrong answers.
            hunt.setMultipleChoiceEnable(true);
            RLsingle.setVisibility(View.GONE);
            RLmulti.setVisibility(View.VISIBLE);
        } else {
            hunt.setMultipleChoiceEnable(false);
            RLsingle.setVisibility(View.VISIBLE);
            RLmulti.setVisibility(View.GONE);
        }

        // Final redraw once the layout has been rescaled, the skin applied and the answer mode
        // chosen.
        draw();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.huntmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings opens the Settings activity and home closes this hunt screen; any other item
        // goes to the base class.
        switch (item.getItemId()) {

            case R.id.settings:

                Intent intent = new Intent();
                intent.setClass(Map.this, Settings.class);
                startActivity(intent);

                return true;

            case R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Everything after super.onCreate sits in one try, so any failure shows an error toast
            // and leaves the remaining setup undone; onActivityResult later forwards results to
            // the callback manager created here.
            FacebookSdk.sdkInitialize(getApplicationContext());
            setContentView(R.layout.main);
            callbackManager = CallbackManager.Factory.create();
            ((ImageView) findViewById(R.id.ImageView01)).setImageBitmap(Consts.getForegroundImage(this, "horizontal_scroll"));
            ((ImageView) findViewById(R.id.ImageView02)).setImageBitmap(Consts.getForegroundImage(this, "horizontal_scroll"));
            ((ImageView) findViewById(R.id.ImageView03)).setImageBitmap(Consts.getForegroundImage(this, "vertical_scroll"));
            TVcoins = (TextView) findViewById(R.id.TVmultinoofcoins);

            // The info window is inflated once and kept static; its close button gets its touch
            // listener only once the map is ready.
            infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.balloon_overlay, null);
            infoButton = (Button) infoWindow.findViewById(R.id.balloon_close); // of the infoWindow

            mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
            settings = getSharedPreferences(PREFS_NAME, 0);
            editor = settings.edit();
            bigfonts = settings.getBoolean("bigfont", false);

            float scaleFactor = getResources().getDisplayMetrics().density;

            this.displayscale = getResources().getDisplayMetrics().density;
            // Height given to each tab indicator: 55 dp in pixels, e.g. 144 at a density of 2.625.
            int actionBarHeight = Math.round(55 * this.displayscale);

            // The hunt comes as a Serializable extra; without extras this call throws and the
            // catch shows the error toast.
            hunt = (Hunt) (getIntent().getExtras().getSerializable("hunt"));

            // An empty hunt is rejected before anything indexes its clues; the rotation below, for
            // one, takes the clue count as a modulus.
            if (hunt.clues.length == 0) {

                Toast.makeText(getApplicationContext(), "This Hunt has no clues", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The multiStartingPoint lets us set a starting point for the
            // clues array so a closed path can be started at any clue
            int msp = settings.getInt(this.hunt.huntID + "multiStartingPointPosition", 0);

            // Rotates the clues by msp: with five clues and msp 2 the order becomes 2, 3, 4, 0, 1.
            // The rotated array replaces hunt.clues, so every clue index used afterwards counts
            // from the chosen start.
            SingleClue[] rearrangedClues = new SingleClue[this.hunt.clues.length];

            for (int i = 0; i < this.hunt.clues.length; i++) {

                rearrangedClues[i] = this.hunt.clues[(i + msp) % (this.hunt.clues.length)];
            }

            this.hunt.clues = rearrangedClues;

            // Math.random() * 4 lies in [0, 4), so after the cast each entry is 0, 1, 2 or 3.
            randArray = new int[this.hunt.clues.length];
            for (int i = 0; i < this.hunt.clues.length; i++) {
                randArray[i] = (int) (Math.random() * 4) + 0;
            }


            Resources res = getResources();
            // setup is required before addTab when the TabHost is found by id instead of being
            // hosted by a TabActivity.
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();
            tabHost.addTab(tabHost.newTabSpec("Map").setIndicator("Map", res.getDrawable(R.drawable.tabbar_map)).setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return (LinearLayout) findViewById(R.id.maplayout);
                }
            }));

            // Sets the new tab's indicator to the bar height; every pass of the loop writes the
            // same tab's height.
            final int tabs1 = tabHost.getTabWidget().getChildCount();
            for (int i = 0; i < tabs1; i++) {
                (tabHost.getTabWidget().getChildAt(0)).getLayoutParams().height = actionBarHeight;
            }

            tabHost.addTab(tabHost.newTabSpec("Chest").setIndicator("Chest", res.getDrawable(R.drawable.tabbar_clue)).setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return (LinearLayout) findViewById(R.id.cluelayout);
                }
            }));

            final int tabs2 = tabHost.getTabWidget().getChildCount();
            for (int i = 0; i < tabs2; i++) {
                (tabHost.getTabWidget().getChildAt(1)).getLayoutParams().height = actionBarHeight;
            }

            tabHost.addTab(tabHost.newTabSpec("Scrolls").setIndicator("Scrolls", res.getDrawable(R.drawable.tabbar_scroll)).setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return (LinearLayout) findViewById(R.id.guidelayout);
                }
            }));
            final int tabs3 = tabHost.getTabWidget().getChildCount();
            for (int i = 0; i < tabs3; i++) {
                (tabHost.getTabWidget().getChildAt(2)).getLayoutParams().height = actionBarHeight;
            }

            tabHost.addTab(tabHost.newTabSpec("Status").setIndicator("Status", res.getDrawable(R.drawable.tabbar_icon_bag)).setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return (LinearLayout) findViewById(R.id.statuslayout);
                }
            }));

            final int tabs4 = tabHost.getTabWidget().getChildCount();
            for (int i = 0; i < tabs4; i++) {
                (tabHost.getTabWidget().getChildAt(3)).getLayoutParams().height = actionBarHeight;
            }

            // Selecting each tab from last to first makes the TabHost build every tab's content
            // before settling on Map; the change listener is attached only afterwards, so these
            // switches start no tutorials.
            tabHost.setCurrentTab(3);
            tabHost.setCurrentTab(2);
            tabHost.setCurrentTab(1);
            tabHost.setCurrentTab(0);
            tabHost.setOnTabChangedListener(this);

            RLmapview = (RelativeLayout) findViewById(R.id.RLmapview);
            RLfloorview = (RelativeLayout) findViewById(R.id.RLfloorview);
            RLfloorholder = (RelativeLayout) findViewById(R.id.RLfloorholder);
            RLsingle = (RelativeLayout) findViewById(R.id.RLsingle);
            RLmulti = (RelativeLayout) findViewById(R.id.RLmulti);
            IVfloormap = (ImageView) findViewById(R.id.IVfloormap);
            ScrollV = (ScrollView) findViewById(R.id.ScrollV);
            ScrollH = (HorizontalScrollView) findViewById(R.id.ScrollH);
            BNuloc = (Button) findViewById(R.id.BNuloc);
            BNuloc.setOnClickListener(this);
            // LightingColorFilter multiplies each channel by the first colour and adds the second,
            // so multiplying by white and adding 0x99 per channel washes the map buttons'
            // backgrounds lighter.
            BNuloc.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNcloc = (Button) findViewById(R.id.BNcloc);
            BNcloc.setOnClickListener(this);
            BNcloc.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNmtype = (Button) findViewById(R.id.BNmtype);
            BNmtype.setOnClickListener(this);
            BNmtype.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));

            TVchest1 = (TextView) findViewById(R.id.TVchest1);
            TVchest2 = (TextView) findViewById(R.id.TVchest2);
            TVchest3 = (TextView) findViewById(R.id.TVchest3);
            TVlocation = (TextView) findViewById(R.id.TVlocation);
            TVclue = (TextView) findViewById(R.id.TVclue);
            TVguide = (TextView) findViewById(R.id.TVguide);
            TVcoin1 = (TextView) findViewById(R.id.TVcoin1);
            TVcoin2 = (TextView) findViewById(R.id.TVcoin2);
            TVcoin3 = (TextView) findViewById(R.id.TVcoin3);
            TVcoins = (TextView) findViewById(R.id.TVnoofcoins);
            ETans = (EditText) findViewById(R.id.ETans);
            TVtitle = (TextView) findViewById(R.id.TVtitle);
            TVlevel = (TextView) findViewById(R.id.TVLevel);
            TVtotalcoins = (TextView) findViewById(R.id.TVtotalcoins);
            TVnextlevel = (TextView) findViewById(R.id.TVnextlevel);

            // Custom-map hunts hide the street map and its three buttons and show the image inside
            // the two scroll views; no location updates are requested in this branch.
            if (hunt.usesbespokemap) {
                RLmapview.setVisibility(View.GONE);
                RLfloorview.setVisibility(View.VISIBLE);
                BNuloc.setVisibility(View.GONE);
                BNcloc.setVisibility(View.GONE);
                BNmtype.setVisibility(View.GONE);
                PackageManager m = getPackageManager();
                String s = getPackageName();
                int width = 0;
                int height = 0;
                try {

                    ApplicationInfo p = m.getApplicationInfo(s, 0);
                    File fFile = new File(p.dataDir + "/files/bespokemap_" + this.hunt.huntID + ".png");

                    // Any bitmap already in the image view is recycled before a new one is
                    // decoded, so two large maps are not held at once.
                    Drawable drawable = this.IVfloormap.getDrawable();
                    if (drawable != null) {

                        ((BitmapDrawable) drawable).getBitmap().recycle();
                        this.IVfloormap.setImageResource(0);
                    }

                    // Get the task size in bytes.
                    long maxMemory = Runtime.getRuntime().maxMemory();
                    System.out.println("Max heap size: " + Long.toString(maxMemory));
                    System.out.println("Calling Garbage Collector ...");
                    System.gc();
                    System.out.println("... Garbage Collector finished");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 stores two bytes per pixel instead of four, and inScaled false keeps
                    // the bitmap at the file's own pixel size with no density scaling.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inScaled = false;

                    // The floor map is looked up first in the app's own files, then in the Ralmetro
                    // folder on external storage, then as a drawable named after the hunt ID.
                    if (fFile.exists()) {

                        // When no image is found in any place, width and height stay 0 and the
                        // image view is given zero size below.
                        Bitmap bmFloor = BitmapFactory.decodeFile(fFile.getAbsolutePath(), options);
                        this.IVfloormap.setImageBitmap(bmFloor);
                        width = bmFloor.getWidth();
                        height = bmFloor.getHeight();
                    } else {

                        fFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Ralmetro" + File.separator + "bespokemap_" + this.hunt.huntID + ".png");
                        if (fFile.exists()) {

                            // A file that exists but does not decode gives null and falls through
                            // to the packaged drawable.
                            Bitmap bmFloor = BitmapFactory.decodeFile(fFile.getAbsolutePath(), options);
                            if (bmFloor != null) {

                                this.IVfloormap.setImageBitmap(bmFloor);
                                width = bmFloor.getWidth();
                                height = bmFloor.getHeight();
                            } else {

                                String packageName = getPackageName();
                                String resID = "drawable/bespokemap_" + this.hunt.huntID;
                                // getIdentifier returns 0 when no drawable named after the hunt is
                                // packaged, which leaves the map empty.
                                int resId = getApplicationContext().getResources().getIdentifier(resID, null, packageName);
                                if (resId != 0) {

                                    Bitmap bmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resId, options);
                                    this.IVfloormap.setImageBitmap(bmap);
                                    width = bmap.getWidth();
                                    height = bmap.getHeight();
                                }
                            }
                        } else {

                            String packageName = getPackageName();
                            String resID = "drawable/bespokemap_" + this.hunt.huntID;
                            int resId = getApplicationContext().getResources().getIdentifier(resID, null, packageName);
                            if (resId != 0) {

                                Bitmap bmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resId, options);
                                this.IVfloormap.setImageBitmap(bmap);
                                width = bmap.getWidth();
                                height = bmap.getHeight();
                            }
                        }
                    }
                    // Locating gohere mark in relative layout
                    this.gohereMarkCustomMap = new ImageView[this.hunt.clues.length];
                    // One marker per clue is added to the holder now so that draw can remove and
                    // re-add each at its computed position.
                    for (int i = 0; i < this.hunt.clues.length; i++) {
                        this.gohereMarkCustomMap[i] = new ImageView(this);
                        this.gohereMarkCustomMap[i].setImageResource(R.drawable.gohere_mark_2);
                        this.gohereMarkCustomMap[i].setScaleX(1.0f);
                        this.gohereMarkCustomMap[i].setScaleY(1.0f);
                        this.RLfloorholder.addView(this.gohereMarkCustomMap[i]);
                    }
                } catch (Exception e) {
                    Util.reportException(e, this);
                }

                // mapscale is 1/density, e.g. 0.5 at density 2.
                this.mapscale = 1 / scaleFactor;

                // width * density * (1/density) * density reduces to width * density: a 1000-pixel
                // image at density 2 is laid out 2000 pixels wide, as if its pixels were dp.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Math.round(width * scaleFactor * this.mapscale * scaleFactor), Math.round(height * scaleFactor * this.mapscale * scaleFactor));
                this.IVfloormap.setLayoutParams(param);

            } else {

                // Street-map hunts find the map fragment and start GPS and network updates; the
                // listener only records the last fix in the preferences.
                fm = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
                myLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                myLocationListener = new MyLocationListener();
                // Without location permission no updates are requested and the map shows no
                // my-location layer, but the map callback, skins and chest-screen views below
                // are still set up.
                final boolean locationAllowed = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                try {
                    if (locationAllowed) {
                        myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, myLocationListener);
                    }
                } catch (Exception e) {
                    Util.reportException(e, this);
                }

                try {
                    if (locationAllowed) {
                        myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 500, myLocationListener);
                    }
                } catch (Exception e) {
                    Util.reportException(e, this);
                }

                // Everything that needs the GoogleMap waits for this callback; until then
                // googleMap is null and draw skips the map.
                fm.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        // 110 dp in pixels, e.g. 289 at density 2.625, handed to
                        // mapWrapperLayout.init with the map.
                        int height = getPixelsFromDp(Map.this, 110.0f);

                        // The my-location layer follows the permission check made while onCreate
                        // ran.
                        googleMap.setMyLocationEnabled(locationAllowed);

                        googleMap.getUiSettings().setZoomGesturesEnabled(true);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // When the hunt's cluesdone count equals its clue count the finish summary
                        // is shown; otherwise the question panel is made visible and the current
                        // clue drawn.
                        if (settings.getInt(hunt.huntID + "cluesdone", 0) == hunt.getCount()) {
                            drawfinished();
                        } else {
                            RL1.setVisibility(View.VISIBLE);
                            draw();
                        }
                        if (!settings.getBoolean("maptutorialdone", false)) {
                            showmaptutorial();
                        }

                        if (hunt.usesbespokemap) {
                            mHandler.postDelayed(mScrolltoclue, 500);
                        }

                        mapWrapperLayout.init(googleMap, height);
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            public void onInfoWindowClick(Marker marker) {
                                editor = settings.edit();
                                // Marker tags hold clue indexes; tapping an info window makes that
                                // clue current, opens the Chest tab on the clue view, redraws and
                                // closes the window.
                                editor.putInt(hunt.huntID + "currentClueID", Integer.parseInt(marker.getTag() + ""));
                                editor.commit();
                                tabHost.setCurrentTab(1);
                                clueVf.setDisplayedChild(1);
                                draw();
                                marker.hideInfoWindow();
                            }
                        });
                        // The close button inside the shared info window only hides the window.
                        infoButtonListener = new OnInfoWindowElemTouchListener(infoButton) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                marker.hideInfoWindow();
                            }
                        };
                        infoButton.setOnTouchListener(infoButtonListener);
                    }
                });
            }

            // onCreate uses fixed sizes of 16 and 20 because the screen-scaled sizes are computed
            // later, by optimiseLayoutForScreenSize during onResume.
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/primitive.ttf");

            int nFontSize = 16;
            if (bigfonts) {

                nFontSize = 20;
            }
            TextView TVLBlevel = (TextView) findViewById(R.id.TVLBlevel);

            // Only the classic skin is applied here; onResume applies whichever skin is chosen,
            // with the scaled sizes.
            if (settings.getBoolean("classicskin", true)) {
                TVLBlevel.setTypeface(face);
                TVLBlevel.setTextSize(nFontSize);

                TextView TVLBtotalcoins = (TextView) findViewById(R.id.TVLBtotalcoins);
                TVLBtotalcoins.setTypeface(face);
                TVLBtotalcoins.setTextSize(nFontSize);

                TextView TVLBtitle = (TextView) findViewById(R.id.TVLBtitle);
                TVLBtitle.setTypeface(face);
                TVLBtitle.setTextSize(nFontSize);

                TextView TVLBnextlevellb = (TextView) findViewById(R.id.TVLBnextlevellb);
                TVLBnextlevellb.setTypeface(face);
                TVLBnextlevellb.setTextSize(nFontSize);

                TVtitle.setTypeface(face);
                TVtitle.setTextSize(nFontSize);
                TVlevel.setTypeface(face);
                TVlevel.setTextSize(nFontSize);
                TVtotalcoins.setTypeface(face);
                TVtotalcoins.setTextSize(nFontSize);
                TVnextlevel.setTypeface(face);
                TVnextlevel.setTextSize(nFontSize);

                TVclue.setTypeface(face);
                TVclue.setTextSize(nFontSize);
                TVguide.setTypeface(face);
                TVguide.setTextSize(nFontSize);
                TVlocation.setTypeface(face);
                TVlocation.setTextSize(nFontSize);

            }

            RL1 = (RelativeLayout) findViewById(R.id.RLquestion);
            IVnext1 = (ImageView) findViewById(R.id.IVnext1);
            IVnext1.setOnClickListener(this);
            IVnext2 = (ImageView) findViewById(R.id.IVnext2);
            IVnext2.setOnClickListener(this);
            IVnext3 = (ImageView) findViewById(R.id.IVnext3);
            IVnext3.setOnClickListener(this);
            IVprev1 = (ImageView) findViewById(R.id.IVprev1);
            IVprev1.setOnClickListener(this);
            IVprev2 = (ImageView) findViewById(R.id.IVprev2);
            IVprev2.setOnClickListener(this);
            IVprev3 = (ImageView) findViewById(R.id.IVprev3);
            IVprev3.setOnClickListener(this);
            IVhint = (ImageView) findViewById(R.id.IVhint);
            IVhint.setOnClickListener(this);
            IVreveal = (ImageView) findViewById(R.id.IVreveal);
            IVreveal.setOnClickListener(this);
            IVattempt = (ImageView) findViewById(R.id.IVattempt);
            IVattempt.setOnClickListener(this);

            btnShowClue = (Button) findViewById(R.id.btn_showclue);
            btnShowClue.setOnClickListener(this);
            btnShowScroll = (Button) findViewById(R.id.btn_showscroll);
            btnShowScroll.setOnClickListener(this);

            BNnext = (Button) findViewById(R.id.BNnext);
            BNnext.setOnClickListener(this);

            BNSettings = (Button) findViewById(R.id.BNSettings);

            CorrectAnsButton = (Button) findViewById(R.id.CorrectAnsButton);
            CorrectAnsButton.setOnClickListener(this);

            BNchoice_1 = (Button) findViewById(R.id.BNmulti_1);
            BNchoice_1.setOnClickListener(this);

            BNchoice_2 = (Button) findViewById(R.id.BNmulti_2);
            BNchoice_2.setOnClickListener(this);

            BNchoice_3 = (Button) findViewById(R.id.BNmulti_3);
            BNchoice_3.setOnClickListener(this);

            BNchoice_4 = (Button) findViewById(R.id.BNmulti_4);
            BNchoice_4.setOnClickListener(this);

            hunt.setQuestionsToZero();

            // Nine reward images for levels 1 to 9; the Status tab lights those up to the reached
            // level and dims the rest.
            rewards = new ImageView[9];
            rewards[0] = (ImageView) findViewById(R.id.IVreward1);
            rewards[1] = (ImageView) findViewById(R.id.IVreward2);
            rewards[2] = (ImageView) findViewById(R.id.IVreward3);
            rewards[3] = (ImageView) findViewById(R.id.IVreward4);
            rewards[4] = (ImageView) findViewById(R.id.IVreward5);
            rewards[5] = (ImageView) findViewById(R.id.IVreward6);
            rewards[6] = (ImageView) findViewById(R.id.IVreward7);
            rewards[7] = (ImageView) findViewById(R.id.IVreward8);
            rewards[8] = (ImageView) findViewById(R.id.IVreward9);

            //check if multi choice enable or not
            if (settings.getBoolean("multiplechoicequestion", false)) {
                hunt.setMultipleChoiceEnable(true);
                RLsingle.setVisibility(View.GONE);
                RLmulti.setVisibility(View.VISIBLE);
            } else {
                hunt.setMultipleChoiceEnable(false);
                RLsingle.setVisibility(View.VISIBLE);
                RLmulti.setVisibility(View.GONE);
            }

            // Swaps the key image as the answer changes: the classic skin animates the key while
            // any text is present and shows the resting key when the field is empty; the modern
            // skin always shows its resting key.
            ETans.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (settings.getBoolean("classicskin", true)) {
                        if (s.length() > 0) {
                            IVattempt.setImageResource(R.drawable.key_animation);
                            AnimationDrawable frameAnimation = (AnimationDrawable) IVattempt.getDrawable();
                            frameAnimation.start();
                        } else {
                            IVattempt.setImageResource(R.drawable.key_00);
                        }
                    } else if (settings.getBoolean("modernskin", true)) {
                        IVattempt.setImageResource(R.drawable.modern_key_00);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });
            Log.d("tag", "Map.onCreate heap");
            Util.logHeap();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(Util.getApplicationContext(), "We're really sorry, there seems to have been an error: " + e.getMessage() + "onCreate", Toast.LENGTH_LONG).show();
        }
    }

    protected void restarthunt() {

        // Subtracts this hunt's coins from the overall total first, staging it in the shared
        // editor that hunt.restart then receives, and then shows the question panel, next button
        // and navigation arrows again.
        editor.putInt("numofcoins", settings.getInt("numofcoins", 0) - settings.getInt(hunt.huntID + "numofcoins", 0));
        hunt.restart(editor, settings);
        RL1.setVisibility(View.VISIBLE);
        BNnext.setVisibility(View.VISIBLE);
        IVnext1.setVisibility(View.VISIBLE);
        IVnext2.setVisibility(View.VISIBLE);
        IVnext3.setVisibility(View.VISIBLE);
        IVprev1.setVisibility(View.VISIBLE);
        IVprev2.setVisibility(View.VISIBLE);
        IVprev3.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the end-of-hunt summary and a full redraw; clearing the map first makes
     * hunt.drawMap rebuild the markers from scratch.
     */
    private void drawForGameState() {
        if (finished) {
            drawfinished();
        } else {
            if (googleMap != null) {
                googleMap.clear();
            }
            draw();
        }
    }

    /**
     * Scrolls the custom map so the stored current clue is in view; only onMapReady posts it, and
     * only when the hunt uses a custom map.
     */
    private Runnable mScrolltoclue = new Runnable() {

        public void run() {

            int nCurrentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
            scrollto(nCurrentClueID);

        }
    };

    private void shareHuntFinishedPopup() {
        // Sharing is offered only when a network is connected; offline the Post to Facebook button
        // does nothing. ShowDialog receives proceed as its continuation.
        if (isOnline()) {
            String message = huntCompletedMessageForSharing();
            ShareLinkContent achievement = shareHuntFinishedOnFacebook();
            new ShowDialog(Map.this, achievement, message, true, callbackManager, proceed).show();
        }
    }

    protected void drawfinished() {

        // Puts the finish and score text into the guide view and sets each chest counter to the
        // full count, e.g. "Chest: 8 of 8".
        String message = huntCompletedMessage() + "\n\n" + totalScoreMessage();

        TVguide.setText(message);
        TVchest1.setText("Chest: " + hunt.getCount() + " of " + hunt.getCount());
        TVchest2.setText("Chest: " + hunt.getCount() + " of " + hunt.getCount());
        TVchest3.setText("Chest: " + hunt.getCount() + " of " + hunt.getCount());
    }


    /**
     * Returns i with its English ordinal suffix: the last digit picks the suffix, except that 11,
     * 12 and 13 modulo 100 take "th"; e.g. 1 gives "1st", 22 gives "22nd", 112 gives "112th".
     */
    private String ordinal(int i) {
        String[] sufixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return i + "th";
            default:
                return i + sufixes[i % 10];

        }
    }

    /**
     * The attempt number is the restart count plus one, and a suffix appears only from the second
     * attempt, e.g. " on the 2nd attempt"; the message then depends on this hunt's coins being 0,
     * 1 or more.
     */
    private String huntCompletedMessage() {
        int attempt = settings.getInt(hunt.huntID + "restarted", 0) + 1;
        String suffix = "";
        if (attempt > 1) {
            suffix = " on the " + ordinal(attempt) + " attempt";
        }
        String message = "Oh dear, you have completed this hunt, but didn't find any coins" + suffix + ".";
        int coins = settings.getInt(hunt.huntID + "numofcoins", 0);
        if (coins == 1) {
            message = "Congratulations, You've finished the hunt and found one coin" + suffix + "!";
        }
        if (coins > 1) {
            message = "Congratulations, You've finished the hunt and found " + coins + " coins" + suffix + "!";
        }
        return message;
    }

    /**
     * Names the current level and the next: with 120 coins getLevel gives 2, shown as level 3
     * "Explorer", the next threshold levelscores[3] is 200, so the text asks for 80 more coins to
     * reach "Pioneer". From 10000 coins the level is 9, getLevelScore(10) returns -1 and the
     * highest-level text is used.
     */
    private String totalScoreMessage() {
        int totalcoins = settings.getInt("numofcoins", 0);
        int level = getLevel(totalcoins);
        String levelTitle = getLevelTitle(level);
        int reachedlevel = level + 1;
        int nextlevel = getLevelScore(reachedlevel);
        if (nextlevel == -1) {
            return "You've achieved the highest level of \"" + levelTitle + "\" (level " + reachedlevel + ") with a total of " + totalcoins + " coins.";
        } else {
            String title = getLevelTitle(reachedlevel);
            return "You're now \"" + levelTitle + "\" level (level " + reachedlevel + ") with a total of " + totalcoins + " coins and need " + (nextlevel - totalcoins) + " more coins to reach \"" + title + "\" level.";
        }

    }

    /**
     * First-person copy of totalScoreMessage for the shared post, with the same level arithmetic.
     */
    private String totalScoreMessageForSharing() {
        int totalcoins = settings.getInt("numofcoins", 0);
        int level = getLevel(totalcoins);
        String levelTitle = getLevelTitle(level);
        int reachedlevel = level + 1;
        int nextlevel = getLevelScore(reachedlevel);
        if (nextlevel == -1) {
            return "I've achieved the highest level of \"" + levelTitle + "\" (level " + reachedlevel + ") with a total of " + totalcoins + " coins.";
        } else {
            String title = getLevelTitle(reachedlevel);
            return "I'm now \"" + levelTitle + "\" level (level " + reachedlevel + ") with a total of " + totalcoins + " coins and need " + (nextlevel - totalcoins) + " more coins to reach \"" + title + "\" level.";
        }

    }

    /**
     * Builds its own suffix instead of calling ordinal: 2 gives "2nd", 3 gives "3rd", and any
     * later attempt appends "th", e.g. "4th".
     */
    private String huntCompletedMessageForSharing() {
        int attempt = settings.getInt(hunt.huntID + "restarted", 0) + 1;
        String suffix = "";
        if (attempt == 2) {
            suffix = " on the 2nd attempt";
        } else if (attempt == 3) {
            suffix = " on the 3rd attempt";
        } else if (attempt > 3) {
            suffix = " on the " + attempt + "th attempt";
        }
        String message = "I completed the " + hunt.title + " treasure hunt but didn't find any coins" + suffix + ". How many can you find?";
        int coins = settings.getInt(hunt.huntID + "numofcoins", 0);
        if (coins == 1) {
            message = "I completed the " + hunt.title + " treasure hunt and found one gold coin" + suffix + "! How many can you find?";
        }
        if (coins > 1) {
            message = "I completed the " + hunt.title + " treasure hunt and found " + coins + " gold coins" + suffix + "! How many can you find?";
        }
        return message;
    }

    /**
     * This takes the layout and resizes all bits of it relative to a 320x480 reference screen.
     */
    protected void optimiseLayoutForScreenSize() {
        if (layoutHasBeenOptimisedForScreenSize == true) {
            return;
        }

        float scale = getResources().getDisplayMetrics().density;
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;

        int minimumHeight; // the smallest the view should go
        int maximumHeight; // the largest the view should go

        //find the first imageview and the parent linearLayout
        ImageView firstImage = (ImageView) findViewById(R.id.ImageView01);
        RelativeLayout.LayoutParams firstImageParams = (RelativeLayout.LayoutParams) firstImage.getLayoutParams();
        // The first image's layout height is turned back into dp, e.g. 100 pixels at density 2
        // gives 50.
        int defaultHeightPixel = (int) (firstImageParams.height / scale);  //set the default height

        //get the base scale in pixels
        minimumHeight = defaultHeightPixel * width / 320;
        maximumHeight = defaultHeightPixel * height / 480;

        //set the first scale
        firstImageParams.height = minimumHeight;
        // The width-based height is capped by the height-based one and floored at the dp value, so
        // in that example 112 is kept, and newscale1 becomes 112 / 50 = 2.24.
        if (firstImageParams.height > maximumHeight) {
            firstImageParams.height = maximumHeight;
        }
        if (firstImageParams.height < defaultHeightPixel) {
            firstImageParams.height = defaultHeightPixel;

        }

        firstImage.setLayoutParams(firstImageParams);
        float newscale1 = (float) firstImageParams.height / (float) defaultHeightPixel;
        //find toplayout and set the params
        ScrollView topLinearLayout = (ScrollView) findViewById(R.id.ScrollView01);
        RelativeLayout.LayoutParams layoutMarginParam = (RelativeLayout.LayoutParams) topLinearLayout.getLayoutParams();
        // Horizontal margins scale with width over 320 and vertical ones with newscale1; e.g. a
        // 20-pixel left margin at density 2 becomes 20 / 2 * 720 / 320 = 22.
        layoutMarginParam.setMargins((int) (layoutMarginParam.leftMargin / scale * width / 320), (int) (layoutMarginParam.topMargin / scale * newscale1), (int) (layoutMarginParam.rightMargin / scale * width / 320), (int) (layoutMarginParam.bottomMargin / scale * newscale1));
        layoutMarginParam.height = (int) (layoutMarginParam.height / scale * newscale1);
        topLinearLayout.setLayoutParams(layoutMarginParam);

        //find the second image
        ImageView secondImage = (ImageView) findViewById(R.id.ImageView02);
        RelativeLayout.LayoutParams secondImageParams = (RelativeLayout.LayoutParams) secondImage.getLayoutParams();
        // Same dp conversion for the second image; its space is the screen height less what the
        // reference screen leaves around it: with 100 dp at density 2 on 1280 pixels, 1280 - (480
        // - 100) * 2 = 520.
        int defaultHeightSecond = (int) (secondImageParams.height / scale);
        int minimumHeightSecond = defaultHeightSecond * width / 320;
        int placeholderMaximuimHeight = this.getResources().getDisplayMetrics().heightPixels - (int) ((480 - defaultHeightSecond) * scale);
        secondImageParams.height = placeholderMaximuimHeight;

        // Limit the image to 1.2 times its width-scaled height and share the spare space above and below it
        int maxHeightSecond = (int) (minimumHeightSecond * 1.2);
        int midOffset;
        int topMargin;
        int bottomMargin;
        if (secondImageParams.height > maxHeightSecond) {

            secondImageParams.height = maxHeightSecond;
            // The spare space is split in thirds: with a width-scaled 225 the cap is 270, so top =
            // (520 - 270) / 3 = 83 and the bottom takes the rest, 84; midOffset equals top.
            topMargin = (placeholderMaximuimHeight - maxHeightSecond) / 3;
            bottomMargin = placeholderMaximuimHeight - secondImageParams.height - topMargin - topMargin;
            midOffset = topMargin;
        } else {

            midOffset = 0;
            topMargin = 0;
            bottomMargin = 0;
        }

        // Negative spare space resets the margins to 0; midOffset serves only this test.
        if (topMargin < 0 || midOffset < 0 || bottomMargin < 0) {

            topMargin = 0;
            bottomMargin = 0;
        }

        layoutMarginParam = (RelativeLayout.LayoutParams) secondImage.getLayoutParams();
        // Only the top margin goes on the image itself; the bottom margin is added to the scroll
        // view that overlays it.
        layoutMarginParam.setMargins(layoutMarginParam.leftMargin, topMargin ,layoutMarginParam.rightMargin, 0);
        secondImage.setLayoutParams(layoutMarginParam);

        float newscale2 = (float) secondImageParams.height / (float) defaultHeightSecond;


        //find second linear layout
        ScrollView parchementLayout = (ScrollView) findViewById(R.id.ScrollView02);
        RelativeLayout.LayoutParams parchementLayoutMarginParam = (RelativeLayout.LayoutParams) parchementLayout.getLayoutParams();
        // The second scroll view scales with newscale2, e.g. 270 / 100 = 2.7, and also takes the
        // spare top and bottom margins so it stays over the image.
        parchementLayoutMarginParam.setMargins((int) (parchementLayoutMarginParam.leftMargin / scale * width / 320), (int) (parchementLayoutMarginParam.topMargin / scale * newscale2 + topMargin), (int) (parchementLayoutMarginParam.rightMargin / scale * width / 320), (int) (parchementLayoutMarginParam.bottomMargin / scale * newscale2 + bottomMargin));
        parchementLayoutMarginParam.height = (int) (parchementLayoutMarginParam.height / scale * newscale2);
        parchementLayout.setLayoutParams(parchementLayoutMarginParam);


        //find thirdimageview
        ImageView thirdImage = (ImageView) findViewById(R.id.ImageView03);
        RelativeLayout.LayoutParams thirdImageParams = (RelativeLayout.LayoutParams) thirdImage.getLayoutParams();
        int defaultHeightThird = (int) (thirdImageParams.height / scale);
        int minimumHeightThird = defaultHeightThird * width / 320;
        // The third image always takes its full placeholder height and fills the width, with no
        // cap.
        placeholderMaximuimHeight = this.getResources().getDisplayMetrics().heightPixels - (int) ((480 - defaultHeightThird) * scale);
        thirdImageParams.height = placeholderMaximuimHeight;
        thirdImageParams.width = RelativeLayout.LayoutParams.FILL_PARENT;

        thirdImage.setLayoutParams(thirdImageParams);
        float newscale3 = (float) thirdImageParams.height / (float) defaultHeightThird;
        //find third linear layout
        ScrollView thirdLinearLayout = (ScrollView) findViewById(R.id.ScrollView03);
        RelativeLayout.LayoutParams thirdLinearLayoutMarginParam = (RelativeLayout.LayoutParams) thirdLinearLayout.getLayoutParams();
        int newLeftMargin = (int) (thirdLinearLayoutMarginParam.leftMargin / scale * width / 320);
        thirdLinearLayoutMarginParam.setMargins(newLeftMargin, (int) (thirdLinearLayoutMarginParam.topMargin / scale * newscale3), (int) (thirdLinearLayoutMarginParam.rightMargin / scale * width / 320), (int) (thirdLinearLayoutMarginParam.bottomMargin / scale * newscale3));
        thirdLinearLayoutMarginParam.height = (int) (thirdLinearLayoutMarginParam.height / scale * newscale3);
        thirdLinearLayout.setLayoutParams(thirdLinearLayoutMarginParam);

        //Resize the reward status
        LinearLayout rewardLayout = (LinearLayout) findViewById(R.id.RewardLayout);
        // The reward row is scaled the same in both directions by the width ratio against a
        // 320-wide reference.
        float xScale = ViewUtil.calculateXScale(this.getResources(), 320);
        ViewUtil.scaleAll(rewardLayout, xScale, xScale);

        // Font sizes follow screen width in dp over 320: on 720 pixels at density 2, 16 * 720 /
        // 640 = 18 and 20 * 720 / 640 = 22 after truncation.
        normalFontSize = (int) (16 * width / (320 * scale));
        bigFontSize = (int) (20 * width / (320 * scale));
        layoutHasBeenOptimisedForScreenSize = true;
    }

    /**
     * Central redraw: it rereads every preference it needs, so callers change state through the
     * editor, commit, and then call it.
     */
    public void draw() {

        // updateViews runs first; the state branches below then overwrite the single-answer coin
        // label it set.
        updateViews();
        optimiseLayoutForScreenSize();
        bigfonts = settings.getBoolean("bigfont", false);

        int nFontSize = normalFontSize;
        if (bigfonts) {
            nFontSize = bigFontSize;
        }
        TVlocation.setTextSize(nFontSize);
        TVclue.setTextSize(nFontSize);
        TVguide.setTextSize(nFontSize);

        ((TextView) findViewById(R.id.TVLBlevel)).setTextSize(nFontSize);
        ((TextView) findViewById(R.id.TVLBtotalcoins)).setTextSize(nFontSize);
        ((TextView) findViewById(R.id.TVLBtitle)).setTextSize(nFontSize);
        ((TextView) findViewById(R.id.TVLBnextlevellb)).setTextSize(nFontSize);

        TVtitle.setTextSize(nFontSize);
        TVlevel.setTextSize(nFontSize);
        TVtotalcoins.setTextSize(nFontSize);
        TVnextlevel.setTextSize(nFontSize);

        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        int totalCoins = settings.getInt("numofcoins", 0);

        // State of the current clue; the three branches decide whether the answer field is
        // editable, which tools show and whether the guide text is unlocked.
        int clueDone = settings.getInt(hunt.huntID + "clue" + currentClueID + "done", kHZ_CLUE_NOT_DONE);

        // On the last clue the button reads Finish, e.g. index 5 of 6 clues.
        if ((settings.getInt(hunt.huntID + "currentClueID", 0) + 1) == hunt.getCount()) {
            BNnext.setText("Finish");
        } else {
            BNnext.setText("Show Next Location");
        }

        // At the first clue the back arrows are disabled and drawn at 127 of 255 opacity.
        if (settings.getInt(hunt.huntID + "currentClueID", 0) == 0) {
            IVprev1.setAlpha(127);//50% alpha
            IVprev2.setAlpha(127);//50% alpha
            IVprev3.setAlpha(127);//50% alpha
            IVprev1.setEnabled(false);
            IVprev2.setEnabled(false);
            IVprev3.setEnabled(false);
        } else {
            IVprev1.setAlpha(255);
            IVprev2.setAlpha(255);
            IVprev3.setAlpha(255);
            IVprev1.setEnabled(true);
            IVprev2.setEnabled(true);
            IVprev3.setEnabled(true);
        }


        if (clueDone == kHZ_CLUE_NOT_DONE) {
            // The clue's coin key defaults to MAX_COINS, so an untried clue offers 5.
            TVcoins.setText("Enter your answer and try for " + settings.getInt(hunt.huntID + "clue" + currentClueID + "numofcoins", MAX_COINS) + " coins.");
            TVguide.setText("Solve the clue or reveal the answer to unlock this guide book entry.");
            ETans.setText("");
            ETans.setEnabled(true);//user can type answer

            if (IVhint != null) {
                // A hint is offered only when the clue has one and cryptic clues are on; the hint
                // label follows the same test.
                if (hunt.hasHint(currentClueID) && settings.getBoolean("cryptic", true)) {
                    IVhint.setEnabled(true);
                    IVhint.setAlpha(255);
                } else {
                    IVhint.setEnabled(false);
                    IVhint.setAlpha(127);
                }
                if (hunt.revealEnabled()) {
                    IVreveal.setEnabled(true);
                    IVreveal.setAlpha(255);
                } else {
                    IVreveal.setEnabled(false);
                    IVreveal.setAlpha(127);
                }
                // In multiple-choice mode the key is disabled because answers come from the four
                // buttons.
                if (!settings.getBoolean("multiplechoicequestion", false)) {
                    IVattempt.setEnabled(true);
                    IVattempt.setAlpha(255);
                } else {
                    IVattempt.setEnabled(false);
                    IVattempt.setAlpha(127);
                }
                TextView hintLabel = (TextView) findViewById(R.id.IVhintLabel);
                if (hunt.hasHint(currentClueID) && settings.getBoolean("cryptic", true)) {
                    hintLabel.setVisibility(View.VISIBLE);
                } else {
                    hintLabel.setVisibility(View.INVISIBLE);
                }
                TextView revealLabel = (TextView) findViewById(R.id.IVrevealLabel);
                revealLabel.setVisibility(View.VISIBLE);
                btnShowScroll.setVisibility(View.GONE);
            }
        } else if (clueDone == kHZ_CLUE_SOLVED) {
            // Solved: the guide and answer are shown, the answer field is locked, all three tools
            // are hidden with alpha 0 and the scroll button appears.
            TVcoins.setText("You opened the chest here and found " + settings.getInt(hunt.huntID + "clue" + currentClueID + "numofcoins", MAX_COINS) + " coins.");
            TVguide.setText(hunt.getGuide(currentClueID));
            ETans.setText(hunt.getAnswer(currentClueID));
            ETans.setEnabled(false);//user cannot type answer

            if (IVhint != null) {
                IVhint.setEnabled(false);
                IVhint.setAlpha(0);
                IVreveal.setEnabled(false);
                IVreveal.setAlpha(0);
                IVattempt.setEnabled(false);
                IVattempt.setAlpha(0);
                TextView hintLabel = (TextView) findViewById(R.id.IVhintLabel);
                hintLabel.setVisibility(View.INVISIBLE);
                TextView revealLabel = (TextView) findViewById(R.id.IVrevealLabel);
                revealLabel.setVisibility(View.INVISIBLE);
                btnShowScroll.setVisibility(View.VISIBLE);
            }
        } else if (clueDone == kHZ_CLUE_REVEALED) {

            // Revealed, either by the reveal tool or by losing the last coin; the same view as
            // solved but without a coin count.
            TVcoins.setText("You didn't solve this clue. The answer was ...");
            TVguide.setText(hunt.getGuide(currentClueID));
            ETans.setText(hunt.getAnswer(currentClueID));
            ETans.setEnabled(false);//user cannot type answer

            if (IVhint != null) {
                IVhint.setEnabled(false);
                IVhint.setAlpha(0);
                IVreveal.setEnabled(false);
                IVreveal.setAlpha(0);
                IVattempt.setEnabled(false);
                IVattempt.setAlpha(0);
                TextView hintLabel = (TextView) findViewById(R.id.IVhintLabel);
                hintLabel.setVisibility(View.INVISIBLE);
                TextView revealLabel = (TextView) findViewById(R.id.IVrevealLabel);
                revealLabel.setVisibility(View.INVISIBLE);
                btnShowScroll.setVisibility(View.VISIBLE);
            }
        }
        // Chest numbers are shown one-based, e.g. index 0 of 5 reads "Chest: 1 of 5".
        TVchest1.setText("Chest: " + (currentClueID + 1) + " of " + hunt.getCount());
        TVchest2.setText("Chest: " + (currentClueID + 1) + " of " + hunt.getCount());
        TVchest3.setText("Chest: " + (currentClueID + 1) + " of " + hunt.getCount());
        TVclue.setText(hunt.getClue(currentClueID, settings.getBoolean("cryptic", true)));
        TVlocation.setText(hunt.getLocation(currentClueID));
        TVcoin1.setText(totalCoins + " Coins");
        TVcoin2.setText(totalCoins + " Coins");
        TVcoin3.setText(totalCoins + " Coins");

        if (!hunt.usesbespokemap) {
            if (googleMap != null) {
                // The street map is drawn only after onMapReady has set googleMap.
                hunt.drawMap(hunt.huntID, currentClueID, settings, itemizedOverlay, itemizedOverlay2, itemizedOverlay3, itemizedOverlayGoHere, mapOverlays, myMapController, googleMap, this);
            }
        } else {
            String huntid = hunt.huntID;
            // For custom maps a new chest image is added per clue, chosen by state: closed when
            // not done, open and full while coins remain, open and empty at 0; the current clue is
            // also scrolled into view.
            for (int i = 0; i < hunt.clues.length; i++) {
                ImageView imageView = new ImageView(this);
                if (i == currentClueID) {
                    scrollto(i);
                }

                imageView.setImageResource(R.drawable.pin2withshadow);

                if (settings.getInt(huntid + "clue" + i + "done", kHZ_CLUE_NOT_DONE) == kHZ_CLUE_NOT_DONE) {
                    imageView.setImageResource(R.drawable.chest_closed);

                } else {
                    if (settings.getInt(huntid + "clue" + i + "numofcoins", MAX_COINS) > 0) {
                        imageView.setImageResource(R.drawable.chest_open_full);
                    } else {
                        imageView.setImageResource(R.drawable.chest_open_empty);

                    }

                }

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // mapscale times displayscale cancels out, so the chest's top-left lands 15 dp
                // above and 10 dp left of the clue's point: at density 2, y 400 gives (400 * 0.5 -
                // 15) * 2 = 370.
                param.topMargin = (int) ((hunt.clues[i].getbespokeMapY(this.displayscale) * this.mapscale - 15) * this.displayscale);
                param.leftMargin = (int) ((hunt.clues[i].getbespokeMapX(this.displayscale) * this.mapscale - 10) * this.displayscale);


                imageView.setLayoutParams(param);
                RLfloorholder.addView(imageView);
            }

            for (int i = 0; i < this.hunt.clues.length; i++) {
                // Each go-here marker is removed and re-added after this pass's chest images so it
                // is drawn on top; it sits 65 dp above and 48 dp left of the point and is fully
                // transparent except on the current clue.
                RLfloorholder.removeView(gohereMarkCustomMap[i]);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.topMargin = (int) ((hunt.clues[i].getbespokeMapY(this.displayscale) * this.mapscale - 65) * this.displayscale);
                param.leftMargin = (int) ((hunt.clues[i].getbespokeMapX(this.displayscale) * this.mapscale - 48) * this.displayscale);
                gohereMarkCustomMap[i].setLayoutParams(param);
                if (i == currentClueID) {
                    gohereMarkCustomMap[i].setAlpha(255);
                } else {
                    gohereMarkCustomMap[i].setAlpha(0);
                }
                RLfloorholder.addView(gohereMarkCustomMap[i]);
            }
        }
        // The choice buttons are refreshed last so they match the clue state shown above.
        RandomisemultiChoicePositionAndDraw();
    }

    /**
     * Does nothing unless the hunt has multiple choice enabled; otherwise it chooses the single or
     * multiple layout for this clue, puts the answer in the slot from randArray, dims choices
     * already tried wrong and, once the clue is done, colours the correct button green.
     */
    private void RandomisemultiChoicePositionAndDraw() {

        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        //determine if multichoice is enable or disable
        if (hunt.multipleChoiceEnabled()) {
            //check if all the answer is available
            String wrongAnswer3 = hunt.getWrongAnswer(currentClueID, 2);
            String wrongAnswer2 = hunt.getWrongAnswer(currentClueID, 1);
            String wrongAnswer1 = hunt.getWrongAnswer(currentClueID, 0);
            String Answer = hunt.getAnswer(currentClueID);

            // If any of the three wrong answers is the literal "<no wrong answer>", this clue
            // falls back to the typed-answer layout with the key enabled.
            if (wrongAnswer3.equals("<no wrong answer>") || wrongAnswer2.equals("<no wrong answer>") || wrongAnswer1.equals("<no wrong answer>")) {
                //wrong answer is not available, only single choice question is available
                RLsingle.setVisibility(View.VISIBLE);
                RLmulti.setVisibility(View.GONE);
                IVattempt.setEnabled(true);
                IVattempt.setAlpha(255);
            } else {
                //multichoice enabled
                RLsingle.setVisibility(View.GONE);
                RLmulti.setVisibility(View.VISIBLE);
                IVattempt.setEnabled(false);
                IVattempt.setAlpha(127);
            }

            // A finished clue hides the key whichever layout is in use.
            if (settings.getInt(hunt.huntID + "clue" + currentClueID + "done", kHZ_CLUE_NOT_DONE) != kHZ_CLUE_NOT_DONE) {
                IVattempt.setAlpha(0);
                IVattempt.setEnabled(false);
            }

            //generate random value between 0-3

            int temp = this.randArray[currentClueID];
            // Starts from the clue's stored slot and keeps it if that button is visible; otherwise
            // draws random slots until one lands on a visible button.
            boolean randomflag = true;
            while (randomflag) {
                //check if available
                if ((temp == 0 && BNchoice_1.getVisibility() == View.VISIBLE) || (temp == 1 && BNchoice_2.getVisibility() == View.VISIBLE) || (temp == 2 && BNchoice_3.getVisibility() == View.VISIBLE) || (temp == 3 && BNchoice_4.getVisibility() == View.VISIBLE)) {
                    randomflag = false;
                } else {
                    temp = ((int) (Math.random() * 4) + 0);
                }
            }

            // The answer goes into slot temp and the wrong answers fill the other slots in the
            // order third, second, first; e.g. temp 2 gives wrong 3, wrong 2, answer, wrong 1.
            switch (temp) {
                case 0://Answer first, then 3 wrong answers
                    BNchoice_1.setText(Answer);
                    BNchoice_2.setText(wrongAnswer3);
                    BNchoice_3.setText(wrongAnswer2);
                    BNchoice_4.setText(wrongAnswer1);
                    break;
                case 1://Answer second, then 3 wrong answers
                    BNchoice_1.setText(wrongAnswer3);
                    BNchoice_2.setText(Answer);
                    BNchoice_3.setText(wrongAnswer2);
                    BNchoice_4.setText(wrongAnswer1);
                    break;
                case 2://Answer third, then 3 wrong answers
                    BNchoice_1.setText(wrongAnswer3);
                    BNchoice_2.setText(wrongAnswer2);
                    BNchoice_3.setText(Answer);
                    BNchoice_4.setText(wrongAnswer1);
                    break;
                case 3://Answer fourth, then 3 wrong answers
                    BNchoice_1.setText(wrongAnswer3);
                    BNchoice_2.setText(wrongAnswer2);
                    BNchoice_3.setText(wrongAnswer1);
                    BNchoice_4.setText(Answer);
                    break;
                default:
                    break;
            }

            // Zero-length animations with fillAfter hold a fixed opacity: 0.45 for buttons already
            // tried wrong, 1.0 otherwise; the wrongTried keys are numbered by button position, not
            // by answer.
            AlphaAnimation alpha2 = new AlphaAnimation(0.45f, 0.45f);
            AlphaAnimation alpha1 = new AlphaAnimation(1.00f, 1.00f);
            alpha2.setFillAfter(true);
            alpha1.setFillAfter(true);
            if (settings.getBoolean(hunt.huntID + "clue" + currentClueID + "wrongTried1", false)) {
                BNchoice_1.startAnimation(alpha2);
            } else {
                BNchoice_1.startAnimation(alpha1);
            }

            if (settings.getBoolean(hunt.huntID + "clue" + currentClueID + "wrongTried2", false)) {
                BNchoice_2.startAnimation(alpha2);
            } else {
                BNchoice_2.startAnimation(alpha1);
            }

            if (settings.getBoolean(hunt.huntID + "clue" + currentClueID + "wrongTried3", false)) {
                BNchoice_3.startAnimation(alpha2);
            } else {
                BNchoice_3.startAnimation(alpha1);
            }

            if (settings.getBoolean(hunt.huntID + "clue" + currentClueID + "wrongTried4", false)) {
                BNchoice_4.startAnimation(alpha2);
            } else {
                BNchoice_4.startAnimation(alpha1);
            }

            // change button color
            if (settings.getBoolean("classicskin", true)) {
                // Once the clue is done, the button in slot temp, which holds the correct answer,
                // is shown green and the other three plain.
                if (settings.getInt(hunt.huntID + "clue" + currentClueID + "done", kHZ_CLUE_NOT_DONE) != kHZ_CLUE_NOT_DONE) {
                    switch (temp) {
                        case 0:
                            BNchoice_1.setBackgroundResource(R.drawable.text_button_green);
                            BNchoice_2.setBackgroundResource(R.drawable.text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.text_button);
                            break;
                        case 1:
                            BNchoice_1.setBackgroundResource(R.drawable.text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.text_button_green);
                            BNchoice_3.setBackgroundResource(R.drawable.text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.text_button);
                            break;
                        case 2:
                            BNchoice_1.setBackgroundResource(R.drawable.text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.text_button_green);
                            BNchoice_4.setBackgroundResource(R.drawable.text_button);
                            break;
                        case 3:
                            BNchoice_1.setBackgroundResource(R.drawable.text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.text_button_green);
                            break;

                        default:
                            break;
                    }
                } else {
                    //set background image

                    BNchoice_1.setBackgroundResource(R.drawable.text_button);
                    BNchoice_2.setBackgroundResource(R.drawable.text_button);
                    BNchoice_3.setBackgroundResource(R.drawable.text_button);
                    BNchoice_4.setBackgroundResource(R.drawable.text_button);
                }
            } else if (settings.getBoolean("modernskin", true)) {
                if (settings.getInt(hunt.huntID + "clue" + currentClueID + "done", kHZ_CLUE_NOT_DONE) != kHZ_CLUE_NOT_DONE) {
                    switch (temp) {
                        case 0:
                            BNchoice_1.setBackgroundResource(R.drawable.modern_text_button_green);
                            BNchoice_2.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.modern_text_button);
                            break;
                        case 1:
                            BNchoice_1.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.modern_text_button_green);
                            BNchoice_3.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.modern_text_button);
                            break;
                        case 2:
                            BNchoice_1.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.modern_text_button_green);
                            BNchoice_4.setBackgroundResource(R.drawable.modern_text_button);
                            break;
                        case 3:
                            BNchoice_1.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_2.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_3.setBackgroundResource(R.drawable.modern_text_button);
                            BNchoice_4.setBackgroundResource(R.drawable.modern_text_button_green);
                            break;
                        default:
                            break;
                    }
                } else {
                    //set background image
                    BNchoice_1.setBackgroundResource(R.drawable.modern_text_button);
                    BNchoice_2.setBackgroundResource(R.drawable.modern_text_button);
                    BNchoice_3.setBackgroundResource(R.drawable.modern_text_button);
                    BNchoice_4.setBackgroundResource(R.drawable.modern_text_button);
                }
            }
        }
    }

    /**
     * Scrolls both scroll views toward a clue on the custom map: vertically to 150 dp above its
     * point, horizontally so the point sits near mid-screen.
     */
    private void scrollto(int clueID) {

        int top = (int) ((hunt.clues[clueID].getbespokeMapY(this.displayscale) * this.mapscale - 150) * this.displayscale);
        Display display = getWindowManager().getDefaultDisplay();
        int densityDpi = (int) (160 * getResources().getDisplayMetrics().density);

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // densityDpi / 160 is integer division of the rebuilt dpi, so at density 2 it is 2 and
        // realwidth is the screen width in dp, e.g. 720 / 2 = 360.
        int realwidth = width / (densityDpi / 160);
        // Subtracting half the dp width centres the point: at density 2 with x 500, left = (500 *
        // 0.5 - 180) * 2 = 140.
        int left = (int) ((hunt.clues[clueID].getbespokeMapX(this.displayscale) * this.mapscale - realwidth / 2) * this.displayscale);

        this.ScrollV.smoothScrollTo(0, top);
        this.ScrollH.smoothScrollTo(left, 0);
    }

    /**
     * Any touch on a view using this listener triggers a full redraw; returning false leaves the
     * event to other handlers.
     */
    public boolean onTouch(View v, MotionEvent event) {
        draw();
        return false;
    }

    /**
     * Only stores the latest fix; BNuloc later reads it to centre the map on the player.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {

            // Coordinates are narrowed to float because they are stored with putFloat, and
            // committed at once so the location button reads a current value.
            editor.putFloat("currentlat", (float) (location.getLatitude()));
            editor.putFloat("currentlng", (float) (location.getLongitude()));
            editor.commit();
        }

        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Returns the index of the highest threshold reached, 0 to 9: 120 coins stops at i = 2 because
     * 120 < 200, any count below 50 gives 0, and 10000 or more runs the loop out to 9.
     */
    private int getLevel(int totalcoins) {
        int[] levelscores = {0, 50, 100, 200, 400, 800, 1500, 2500, 5000, 10000};
        int i = 0;
        for (i = 0; i < levelscores.length - 1; i++) {
            if (totalcoins < levelscores[i + 1]) {
                break;
            }
        }
        return i;
    }

    /**
     * Coin threshold for a zero-based level; 10 and above is past the table and returns -1, which
     * callers treat as no further level.
     */
    private int getLevelScore(int nextlevel) {
        int[] levelscores = {0, 50, 100, 200, 400, 800, 1500, 2500, 5000, 10000};
        if (nextlevel >= 10) {
            return -1;
        }
        return levelscores[nextlevel];
    }

    /**
     * Title for a zero-based level; from 10 up it returns null.
     */
    private String getLevelTitle(int nextlevel) {
        String result[] = {"Searcher", "Adventurer", "Explorer", "Pioneer", "Treasure Seeker", "Treasure Hunter", "Master Treasure Hunter", "Grand Master Treasure Hunter", "Grand Master Treasure Hunter II", "Grand Master Treasure Hunter III"};
        if (nextlevel >= 10) {
            return null;
        }
        return result[nextlevel];
    }

    /**
     * Reward name for a zero-based level, null from 10 up; the names are lower-cased to form
     * reward image and picture names.
     */
    private String getLevelReward(int nextlevel) {
        String result[] = {"Boots", "Trousers", "Shirt", "Bag", "Belt", "Knife", "Pistol", "Whip", "Hat", "Icon"};
        if (nextlevel >= 10) {
            return null;
        }
        return result[nextlevel];
    }

    /**
     * Runs for every tab switch, including switches made in code.
     */
    public void onTabChanged(String tabId) {

        // Any tab other than Scrolls leaves the finish state, so code that switches tabs after
        // finishHunt undoes the finish.
        if (finished && !tabId.equals("Scrolls")) {
            unFinishHunt();
        }

        if (tabId.equals("Status")) {
            int totalcoins = settings.getInt("numofcoins", 0);
            int level = getLevel(totalcoins);

            // The reached level is put into the shared editor without a commit here, so it reaches
            // the file at that editor's next commit.
            if (level != settings.getInt("userlevel", 0)) {
                editor.putInt("userlevel", level);
            }

            TVlevel.setText(Integer.valueOf(level + 1).toString());
            TVtitle.setText(getLevelTitle(level));
            TVtotalcoins.setText(Integer.valueOf(totalcoins).toString());
            // At the top level getLevelScore gives -1 and no more coins are needed.
            TVnextlevel.setText(Integer.valueOf(Math.max(getLevelScore(level + 1) - totalcoins, 0)).toString());

            // Levels 0 to 9 map onto rewards 0 to 8; those at or below the level are opaque and
            // the others dimmed to 95 of 255, so at level 8 or 9 all nine are lit.
            for (int ii = 0; ii < 9; ii++) {
                if (ii <= level) {
                    rewards[ii].setAlpha(255);
                } else {
                    rewards[ii].setAlpha(95);
                }
            }

            // Image names are "reward_" plus the lower-cased reward, e.g. "reward_boots" for index
            // 0.
            for (int ii = 0; ii < 9; ii++) {
                rewards[ii].setImageBitmap(Consts.getForegroundImage(this, "reward_" + getLevelReward(ii).toLowerCase(Locale.US)));
            }
        }

        // Each tutorial appears once, on the first visit to its tab, guarded by its own done flag.
        if (tabId.equals("Chest")) {
            if (!settings.getBoolean("chesttutorialdone", false)) {
                showchesttutorial();
            }
        }

        if (tabId.equals("Map")) {
            if (!settings.getBoolean("maptutorialdone", false)) {
                showmaptutorial();
            }
        }

        if (tabId.equals("Scrolls")) {
            if (!settings.getBoolean("scrolltutorialdone", false)) {
                showscrolltutorial();
            }
        }
    }

    /**
     * Shows the map tutorial and records it as done straight away, whether or not the dialog is
     * read.
     */
    private void showmaptutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select the \"Map\" tab to view the location of the current chest, visit the location and then read the clue on the \"Chest\" screen.").setTitle("Tutorial").setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // The message view exists only once the dialog is shown, so centring must come after show.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        editor.putBoolean("maptutorialdone", true);
        editor.commit();

    }

    /**
     * The tutorial text depends on the answer mode: button choices in multiple-choice mode, typed
     * answers and the key otherwise.
     */
    private void showchesttutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (settings.getBoolean("multiplechoicequestion", false)) {
            builder.setMessage("Select the \"Chest\" tab to read the clue, then explore the chest's location to find the answer. Press the correct button to make a choice.\n\nYou can reveal the answer at any time, but this will lose you coins!\n\nIf the clues are too difficult, you can switch from cryptic to simple clues on the \"Settings\" menu, found in the Status tab.").setTitle("Tutorial").setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
        } else {
            builder.setMessage("Select the \"Chest\" tab to read the clue, then explore the chest's location to find the answer. Enter your answer and click the key.\n\nYou can ask for a hint or reveal the answer at any time, but this will lose you coins!\n\nIf the clues are too difficult, you can switch from cryptic to simple clues on the \"Settings\" menu, found in the Status tab.").setTitle("Tutorial").setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);

        editor.putBoolean("chesttutorialdone", true);
        editor.commit();

    }

    private void showscrolltutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If your answer is correct, you will unlock the chest, win coins and discover a scroll which you can read in the \"Scrolls\" tab.\n\nThe scrolls are packed with fascinating facts about each clue location!").setTitle("Tutorial").setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        editor.putBoolean("scrolltutorialdone", true);
        editor.commit();
    }

    /**
     * Forwards activity results to the Facebook callback manager
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Activity Result!");
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook share dialog opened through ShowDialog receive its result via the
        // callback manager created in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a share for the current level: the hunt page path is the ID lower-cased with
     * underscores turned into hyphens, e.g. "old_town" becomes "old-town", and the picture is
     * named after the lower-cased reward.
     */
    private ShareLinkContent shareAchievementOnFacebook() {
        String huntID = hunt.huntID;
        int totalCoins = settings.getInt("numofcoins", 0);
        int level = getLevel(totalCoins);
        String rewardName = getLevelReward(level);
        String levelTitle = getLevelTitle(level);
        String message = "I have reached level " + (level + 1) + " and achieved the rank of \"" + levelTitle + "\".\n\nIn recognition, the Guild of Adventurers have awarded me my \"" + rewardName + "\"!";
        String title = "I have achieved \"" + levelTitle + "\" rank!";
        String url = "http://www.treasure-trail.example/hunts/" + huntID.toLowerCase(Locale.US).replace('_', '-') + "-treasure-hunt";
        String pictureUrl = "http://www.treasure-trail.example/resources/web/reward_" + rewardName.toLowerCase(Locale.US) + ".jpg";
        System.out.println("22 url " + pictureUrl);
        return new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setContentDescription(message).setContentTitle(title).setImageUrl(Uri.parse(pictureUrl)).build();
    }

    /**
     * Builds the content for sharing the hunt result on Facebook
     */
    private ShareLinkContent shareHuntFinishedOnFacebook() {
        // Joins the two sharing texts as the description; the picture name is the ID with each
        // underscore-separated part capitalised by StringUtil, or the raw ID if that throws.
        String huntName = hunt.title;
        String message = huntCompletedMessageForSharing() + " " + totalScoreMessageForSharing();
        String title = huntName + " Treasure Hunt";
        String url = "http://www.treasure-trail.example/hunts/" + (hunt.huntID).toLowerCase(Locale.US).replace('_', '-') + "-treasure-hunt";
        String pictureUrl;
        String huntID;
        huntID = hunt.huntID;
        try {
            huntID = StringUtil.capitaliseFirstLetters(huntID, '_');
        } catch (Exception e) {
            System.err.println(e.getMessage());

        }
        pictureUrl = "http://www.treasure-trail.example/resources/web/" + huntID + ".png";
        System.out.println("22 url " + pictureUrl);
        return new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setContentDescription(message).setContentTitle(title).setImageUrl(Uri.parse(pictureUrl)).build();
    }

    /**
     * To check whether device is connected with internet or not
     *
     * @return whether connected or not
     */
    public boolean isOnline() {
        // True only when the connectivity service exists and its active network reports connected;
        // a missing service or network gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        return netInfo.isConnected();
    }

    /**
     * checkForAchievementThenProceed -> Method to show popup of achievement
     */
    public void checkForAchievementThenProceed() {
        // Shows a level-up dialog the first time each level above 0 is reached and then continues
        // through proceed; without a new level it proceeds at once.
        int totalCoins = settings.getInt("numofcoins", 0);
        int level = getLevel(totalCoins);
        String levelTitle = getLevelTitle(level);
        // The marker key is tested with contains, so the value stored under it does not matter.
        if (level == 0 || settings.contains("level" + level + "AchievementDialogShown")) {
            proceed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Map.this);
            builder.setTitle("Achievement");
            if (isOnline()) {
                String message = "Congratulations! You have reached level " + (level + 1) + " and achieved the rank of \"" + levelTitle + "\".\n\nIn recognition, the Guild of Adventurers have awarded you your \"" + getLevelReward(level) + "\".\n\nClick \"Continue\" to share your achievement on Facebook.";
                ShareLinkContent achievement = shareAchievementOnFacebook();
                // Online, ShowDialog offers the share and calls the proceed callback on either
                // outcome; offline, a plain dialog calls proceed from its OK button.
                new ShowDialog(Map.this, achievement, message, true, callbackManager, proceed).show();
            } else {
                builder.setMessage("Congratulations! You have reached level " + (level + 1) + " and achieved the rank of \"" + levelTitle + "\".\n\nIn recognition, the Guild of Adventurers have awarded you your \"" + getLevelReward(level)).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        proceed();
                    }
                });

                AlertDialog alert = builder.create();
                // Sound 3 plays with the offline dialog unless the hunt is muted.
                if (!hunt.muteSound) {
                    SoundManager.playSound(3, 1f);
                }
                alert.show();
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);
            }
        }
        // Marks this level's dialog as shown, through the shared editor, so it reaches the file at
        // that editor's next commit; it is written on every call, including level 0 and levels
        // already marked.
        editor.putInt("level" + level + "AchievementDialogShown", 0);
    }

    /**
     * finishHunt(); Method for finishing the Hunt
     */
    private void finishHunt() {

        // Disables the middle next arrow, remembers the tab, shows Scrolls with the summary,
        // restarts the theme and turns BNnext into the share button.
        IVnext2.setAlpha(127);
        IVnext2.setEnabled(false);
        // The tab is saved before switching so unFinishHunt can return to it.
        lastTab = tabHost.getCurrentTab();
        tabHost.setCurrentTab(2);
        finished = true;
        if (!hunt.muteSound) {
            SoundManager.StopTheme();
            SoundManager.PlayTheme(this);
        }
        BNnext.setText("Post to Facebook");
    }

    /**
     * unFinishHunt(); Method to unfinished the Hunt
     */
    private void unFinishHunt() {
        IVnext2.setAlpha(255);
        IVnext2.setEnabled(true);
        // finished is cleared before the tab switch, so the onTabChanged it triggers does not call
        // back into this method.
        finished = false;
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(lastTab);
        drawForGameState();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * proceedToNextChest -> Method for proceeding to the next Chest
     */
    private void proceedToNextChest() {
        // Uses local preferences and editor rather than the fields; its commit writes only the
        // increment made here.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = settings.edit();

        // On the last clue the hunt finishes instead of advancing: with 5 clues, index 4 finishes
        // while index 2 moves to 3.
        if ((settings.getInt(hunt.huntID + "currentClueID", 0) + 1) >= hunt.getCount()) {
            finishHunt();
        } else {
            editor.putInt(hunt.huntID + "currentClueID", settings.getInt(hunt.huntID + "currentClueID", 0) + 1);
        }
        editor.commit();

    }


    /**
     * proceed -> Method for displaying next screen
     */
    private void proceed() {
        System.out.println("proceed ");
        // proceedTo keeps its last value; before any done message has set it, proceed does
        // nothing.
        switch (proceedTo) {
            case READ_SCROLL:
                tabHost.setCurrentTab(2);
                draw();
                System.out.println("READ_SCROLL");
                break;
            case NEXT_CHEST:
                // proceedToNextChest may have finished the hunt and switched to Scrolls already.
                proceedToNextChest();

                // As for the Finish button: switching tabs once the hunt has just finished would
                // undo the finish through onTabChanged.
                if (!finished) {
                    tabHost.setCurrentTab(0);
                }
                drawForGameState();
                System.out.println("NEXT_CHEST");
                break;
            default:
                break;
        }
    }

    /**
     * updateViews() -> Updates the coin text and guide for the current clue
     */
    private void updateViews() {

        TextView TVcoinsLabel;
        // Picks the coin label of the active answer mode and hides the other one.
        if (settings.getBoolean("multiplechoicequestion", false)) {
            TVcoinsLabel = (TextView) findViewById(R.id.TVmultinoofcoins);
            ((TextView) findViewById(R.id.TVnoofcoins)).setVisibility(View.GONE);
        } else {
            TVcoinsLabel = (TextView) findViewById(R.id.TVnoofcoins);
            ((TextView) findViewById(R.id.TVmultinoofcoins)).setVisibility(View.GONE);
        }

        TextView TVguide = (TextView) findViewById(R.id.TVguide);
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);

        // A done clue, or one with no coins left, unlocks the guide; the "didn't solve" text is
        // written unless the clue was solved.
        if (isCurrentClueDone() || (getAvailablePointsForCurrentClue() <= 0)) {
            if (settings.getInt(hunt.huntID + "clue" + currentClueID + "done", kHZ_CLUE_NOT_DONE) != kHZ_CLUE_SOLVED) {
                TVcoinsLabel.setText("You didn't solve this clue. The answer was ...");
            }
            TVguide.setText(hunt.getGuide(currentClueID));
        } else {
            if (settings.getBoolean("multiplechoicequestion", false)) {
                TVcoinsLabel.setText("Choose your answer for " + getAvailablePointsForCurrentClue() + " coins.");
            } else {
                TVcoinsLabel.setText("Enter your answer, then try for " + getAvailablePointsForCurrentClue() + " coins.");
            }
        }


    }

    /*isCurrentClueDone() -> Method for checking if current clue is done */
    private boolean isCurrentClueDone() {
        // A missing done key reads as 0, the not-done state.
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        return settings.getInt(hunt.huntID + "clue" + currentClueID + "done", 0) != kHZ_CLUE_NOT_DONE;
    }

    /*setCurrentClueDone() -> Method for setting current clue is done */
    private void setCurrentClueDone(int newState) {
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        // Only the first change out of not-done is recorded, so cluesdone counts each clue once;
        // e.g. revealing a clue that was already solved changes nothing.
        if (isCurrentClueDone()) {
            return;
        } else {
            editor.putInt(hunt.huntID + "clue" + currentClueID + "done", newState);
            editor.putInt(hunt.huntID + "cluesdone", settings.getInt(hunt.huntID + "cluesdone", 0) + 1);
            editor.commit();
        }
    }

    /**
     * Lowers the current clue's coins by reduction without going below limit, and leaves them
     * alone when already at or below limit: a hint (2, 3) takes 5 to 3, 4 to 3 and then nothing
     * more; a wrong typed answer (1, 0) takes 5 to 4.
     */
    private void reduceAvailablePointsForCurrentClue(int reduction, int limit) {
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        int currentClueCoins = settings.getInt(hunt.huntID + "clue" + currentClueID + "numofcoins", MAX_COINS);
        if (currentClueCoins <= limit) {
            return;
        } else {
            int newAmount = currentClueCoins - reduction;
            if (newAmount < limit) {
                newAmount = limit;
            }
            editor.putInt(hunt.huntID + "clue" + currentClueID + "numofcoins", newAmount);
            editor.commit();

        }
    }

    /**
     * Remaining coins for the current clue, MAX_COINS when none have been taken yet.
     */
    private int getAvailablePointsForCurrentClue() {
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        return settings.getInt(hunt.huntID + "clue" + currentClueID + "numofcoins", MAX_COINS);
    }

    private int getCurrentScoreForHunt() {
        return settings.getInt(hunt.huntID + "numofcoins", 0);
    }

    private String getHintForCurrentClue() {
        int currentClueID = settings.getInt(hunt.huntID + "currentClueID", 0);
        return hunt.getHint(currentClueID);
    }

    /**
     * Adds the clue's remaining coins to this hunt's total and, except for user-created hunts, to
     * the overall total that levels are based on.
     */
    private void updateScoreWithCurrentCluePoints() {
        int coins = getAvailablePointsForCurrentClue();
        editor.putInt(hunt.huntID + "numofcoins", getCurrentScoreForHunt() + coins);
        if (!hunt.isUserCreatedHunt(settings)) {
            editor.putInt("numofcoins", settings.getInt("numofcoins", 0) + coins);
        }
        editor.commit();
    }

    /**
     * showMessage -> Method for displaying an alert
     *
     * @param title   (Title of Alerttext)
     * @param msg     (Messege of alerttext)
     * @param canExit (Exit value of Alert)
     * @param ok      (Ok condition of alerttext)
     * @param ocl     (Onclick condition of alerttext)
     */
    private void showMessage(String title, String msg, boolean canExit, String ok, DialogInterface.OnClickListener ocl) {

        // One-button dialog built by DialogUtil.
        DialogUtil.showMessage(this, title, msg, canExit, ok, ocl);
    }

    /**
     * Displays an alert with two buttons
     *
     * @param title              (Title of Alert text)
     * @param message            (Message of Alerttext)
     * @param cancelable         (Exit value of Alert)
     * @param positiveButtonText (Ok condition of alerttext)
     * @param positiveButtonAct  (Onclick condition of alerttext)
     * @param negativeButtonText (Cancelled condition of alerttext)
     * @param negativeButtonAct  (Oncancelled condition of alerttext)
     */
    private void showMessage(String title, String message, boolean cancelable, String positiveButtonText, DialogInterface.OnClickListener positiveButtonAct, String negativeButtonText, DialogInterface.OnClickListener negativeButtonAct) {

        DialogUtil.showMessage(this, title, message, cancelable, positiveButtonText, positiveButtonAct, negativeButtonText, negativeButtonAct);
    }

    private void showHintToUser() {
        // The hint text comes from the hunt for the current clue; the caller takes the coin cost
        // before showing it.
        showMessage("An extra clue for you", getHintForCurrentClue(), true, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }

    private void showHuntNotOwnedMessage() {
        // Buy opens Membership with the hunt ID; Cancel does nothing.
        showMessage("Hunt not owned", "To continue playing this hunt you need to either buy the hunt or have a valid subscription", true, "Buy", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                intent.setClass(Map.this, Membership.class);
                intent.putExtra("huntID", hunt.huntID);
                startActivity(intent);
            }
        }, "Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        });
    }

    /**
     * method to set the message when the proceed button is clicked
     *
     * @param title   (Title of Alert text)
     * @param message (Message of Alerttext)
     */
    private void showDoneMessageToUser(String title, String message) {

        int currentClueId = settings.getInt(hunt.huntID + "currentClueID", 0);
        // A clue with no guide text offers Next Chest, otherwise Read Scroll; both record
        // proceedTo before going through the achievement check, which ends in proceed.
        if (hunt.clues[currentClueId].guide == null || hunt.clues[currentClueId].guide.length() <= 0) {
            showMessage(title, message, true, "Next Chest", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    proceedTo = NEXT_CHEST;
                    checkForAchievementThenProceed();
                }
            });
        } else {
            showMessage(title, message, true, "Read Scroll", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    proceedTo = READ_SCROLL;
                    checkForAchievementThenProceed();
                }
            });
        }

    }

    private void showRevealToUser() {
        int currentClueId = settings.getInt(hunt.huntID + "currentClueID", 0);
        // The scroll part of the text is left out only when the guide is exactly empty.
        showDoneMessageToUser("You swung your axe", "You smashed the chest open to reveal " + (!"".equals(hunt.clues[currentClueId].guide) ? "a secret scroll and " : "") + "the answer to the clue:\n\n\"" + hunt.getAnswer(currentClueId) + "\"\n\nAlas you destroyed all the coins in the process.");
    }

    private void showEnterAnswerReminderToUser() {
        showMessage("Enter your answer", "You need to enter your answer before you try the key in the lock", true, "Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface paramDialogInterface, int id) {

                paramDialogInterface.cancel();
            }
        });
    }

    /**
     * Shows the solved message and animates the won coins falling down
     */
    private void showSolvedMessageToUser() {

        // Fills the correct-answer panel, switches the flipper to it and drops one animated coin
        // per coin won.
        int cc = settings.getInt(hunt.huntID + "currentClueID", 0);
        String message = "Congratulations!\n\nYour answer unlocked the chest to reveal " + (!"".equals(hunt.clues[cc].guide) ? "a secret scroll and " : "") + this.getAvailablePointsForCurrentClue() + " gold coins!\n\n" + "You now have found " + this.getCurrentScoreForHunt() + " coins so far.";
        TextView CorrectAnsText = (TextView) findViewById(R.id.CorrectAnsText);
        CorrectAnsText.setText(message);
        clueVf.setDisplayedChild(0);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.correctAns); //to get the parent layout

        // All MAX_COINS views are hidden first so coins from an earlier, larger win do not stay
        // visible.
        for (int i = 0; i < MAX_COINS; i++) {
            this.coinImage[i].setVisibility(View.INVISIBLE);
        }
        this.coinNumber = getAvailablePointsForCurrentClue();
        this.coinAnimation = new AnimationDrawable[this.coinNumber];

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float scale = getResources().getDisplayMetrics().density;

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        for (int i = 0; i < coinNumber; i++) {
            coinAnimation[i] = new AnimationDrawable(); //declaring a new animation in array.

            if (i == 0) {
                coinImage[i].setBackgroundResource(R.drawable.coin_animation);//set animation frames from coin animation xml
            } else if (i == 1) {
                coinImage[i].setBackgroundResource(R.drawable.coin_animation2);//set animation frames from coin animation xml
            } else if (i == 2) {
                coinImage[i].setBackgroundResource(R.drawable.coin_animation3);//set animation frames from coin animation xml
            } else if (i == 3) {
                coinImage[i].setBackgroundResource(R.drawable.coin_animation4);//set animation frames from coin animation xml
            } else {
                coinImage[i].setBackgroundResource(R.drawable.coin_animation);//set animation frames from coin animation xml
            }

            // Each coin is a square one fifth of the screen width.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    metrics.widthPixels / MAX_COINS, metrics.widthPixels / MAX_COINS);
            Random r = new Random();
            // Random start between 0 and 99 pixels above the top edge, so the coins begin
            // staggered.
            int x = r.nextInt(100);
            param.topMargin = -x;
            // Coins are centred in equal slots across the width: at 1000 pixels with 4 coins each
            // slot is 250 and a coin 200 wide, so coin 1 sits at 250 + 125 - 100 = 275.
            param.leftMargin = (metrics.widthPixels / coinNumber) * i + (metrics.widthPixels / coinNumber) / 2 - (metrics.widthPixels / MAX_COINS) / 2;
            coinImage[i].setLayoutParams(param);
            coinImage[i].setVisibility(View.VISIBLE);    //make coins visible

            coinAnimation[i] = (AnimationDrawable) coinImage[i].getBackground(); //accessing the background of the animation

            coinAnimation[i].start();  //Animation starts for each coin

            // Each coin falls the full screen height over 3000 to 3499 ms and stays where it ends.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, metrics.heightPixels); //create translate animation
            translateAnimation.setRepeatMode(0);
            int temp = 3000 + r.nextInt(500); //to create different time
            translateAnimation.setDuration(temp);
            translateAnimation.setFillAfter(true);
            coinImage[i].startAnimation(translateAnimation);    // this will Run the Translate animation
        }
    }

    private void showFailedAttemptMessageToUser() {
        int availablePoints = this.getAvailablePointsForCurrentClue();
        // At 0 coins the clue has already been set revealed, so the done message with its
        // next-step button is shown; otherwise the player may try again.
        if (availablePoints == 0) {
            int cc = settings.getInt(hunt.huntID + "currentClueID", 0);
            showDoneMessageToUser("You tested the lock", "... but it fell apart in your hands. As you destroyed the chest it revealed " + (!"".equals(hunt.clues[cc].guide) ? "a secret scroll and " : "") + "the answer to the clue:\n\n\"" + hunt.getAnswer(cc) + "\"\n\nAlas the last coin disappeared in the process.");
            if (!hunt.muteSound) {
                SoundManager.playSound(2);
            }
        } else {
            String choices_singular = "... but it didn't open,\n\n and now only one " + "coin" + " is left.";
            String choices_plural = "... but it didn't open,\n\n and now only " + availablePoints + " " + "coins" + " are left.";
            String message = choices_singular;
            // "only one coin is left" for exactly 1, the plural text for any other count.
            if (availablePoints != 1) {
                message = choices_plural;
            }

            showMessage("You tested the lock", message, true, "Try Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
    }

    private void showConfirmRestartMessageToUser() {
        // Cancel is the first button and Restart the second; Restart resets the hunt and redraws.
        showMessage("Restart hunt?", "Are you sure you want to restart this hunt?\n\nRestarting the hunt will delete all your answers and reset your score for this hunt.", true, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }, "Restart", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                restarthunt();
                draw();
            }
        });
    }

    /**
     * showPopups -> Method for displaying pop-up
     *
     * @return display condition of the popup
     */
    private boolean shouldShowPopups() {
        // Popups show unless the popups preference is set to true.
        return !(settings.getBoolean("popups", false));
    }

    /**
     * CheckHunt()-> Checks whether the user may play this hunt
     *
     * @return(Boolean value of the method)
     */
    private boolean checkHunt() {

        // Play is allowed for user-created hunts, any of three membership flags, the hunt's own
        // free or paid flag, or the global allfree flag.
        if (hunt.isUserCreatedHunt(settings) || settings.getBoolean("membership_gold", false) || settings.getBoolean("membership_silver", false) || settings.getBoolean("membership_bronze_all_new", false) || settings.getBoolean(hunt.huntID + "free", false) || settings.getBoolean(hunt.huntID + "paid", false) || settings.getBoolean("allfree", false)) {
            return true;
        } else {
            return false;
        }
    }

    //methods of the activity class which, decide what to do, when the user clicks the specific element
    public void onClick(View v) {

        try {
            // Next arrows advance and redraw, returning to the clue view; on the last clue this
            // finishes the hunt instead.
            if (v == this.IVnext1 || v == this.IVnext2 || v == this.IVnext3) {

                proceedToNextChest();
                if (!this.hunt.muteSound) {

                    SoundManager.playSound(5, 1);
                }

                drawForGameState();
                clueVf.setDisplayedChild(1);
                return;
            }

            if (v == this.IVprev1 || v == this.IVprev2 || v == this.IVprev3) {
                if (this.finished) {
                    unFinishHunt();
                } else {
                    // Back from the first clue wraps to the last, e.g. 0 of 5 goes to 4.
                    if (settings.getInt(this.hunt.huntID + "currentClueID", 0) == 0) {
                        this.editor.putInt(this.hunt.huntID + "currentClueID", this.hunt.getCount() - 1);
                    } else {
                        this.editor.putInt(this.hunt.huntID + "currentClueID", settings.getInt(this.hunt.huntID + "currentClueID", 0) - 1);
                    }
                    this.editor.commit();
                    if (!this.hunt.muteSound) {
                        SoundManager.playSound(5, 1);
                    }
                    drawForGameState();
                }
                clueVf.setDisplayedChild(1);
                return;
            }

            if (v == this.IVhint) {
                // Hints, reveals and answer attempts all require the hunt to be unlocked.
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();
                    return;
                }
                if (!isCurrentClueDone()) {
                    // A hint costs 2 coins but never takes the clue below 3.
                    this.reduceAvailablePointsForCurrentClue(2, 3);
                    updateViews();
                    draw();
                    showHintToUser();
                    if (!this.hunt.muteSound) {
                        SoundManager.playSound(4, 1);
                    }
                }
                return;
            }

            if (v == this.IVreveal) {
                if (this.hunt.revealEnabled()) {
                    if (!checkHunt()) {
                        showHuntNotOwnedMessage();
                        return;
                    }
                    if (!isCurrentClueDone()) {
                        if (!this.hunt.muteSound) {
                            SoundManager.playSound(2, 1);
                        }
                        // Revealing marks the clue done before redrawing, so the guide unlocks,
                        // and sets its coins to 0 after the dialog has opened.
                        setCurrentClueDone(kHZ_CLUE_REVEALED);
                        updateViews();
                        draw();
                        if (shouldShowPopups()) {
                            showRevealToUser();
                        }
                        int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                        editor.putInt(this.hunt.huntID + "clue" + currentClueId + "numofcoins", 0);
                        editor.commit();

                    }
                }
                return;
            }

            if (v == this.IVattempt) {
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();
                    return;
                }
                if (isCurrentClueDone()) {
                    return;
                }
                int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                EditText TVans = (EditText) findViewById(R.id.ETans);
                // Blank or whitespace-only answers are turned away at no cost; the untrimmed text
                // is what gets checked.
                if (TVans.getText().toString().trim().length() == 0) {
                    if (shouldShowPopups()) {
                        showEnterAnswerReminderToUser();//remind user to enter an answer
                    }
                    return;
                }
                // Correct: mark solved, add the remaining coins to the totals, then redraw and
                // celebrate.
                if (this.hunt.isCorrectAnswer(currentClueId, TVans.getText().toString())) {
                    setCurrentClueDone(kHZ_CLUE_SOLVED);
                    updateScoreWithCurrentCluePoints();

                    updateViews();
                    draw();
                    if (shouldShowPopups()) {
                        showSolvedMessageToUser();
                    }
                    if (!this.hunt.muteSound) {
                        SoundManager.playSound(3, 1);
                    }

                } else {//wrong guess
                    // A wrong typed answer costs one coin; reaching 0 reveals the clue.
                    reduceAvailablePointsForCurrentClue(1, 0);
                    if (getAvailablePointsForCurrentClue() == 0) {
                        setCurrentClueDone(kHZ_CLUE_REVEALED);
                    }
                    updateViews();
                    draw();
                    if (shouldShowPopups()) {
                        showFailedAttemptMessageToUser();
                    }
                    if (!this.hunt.muteSound) {
                        SoundManager.playSound(6, 1);
                    }

                }
                return;
            }

            if (v == CorrectAnsButton) {

                // Leaves the correct-answer panel and opens the Scrolls tab.
                clueVf.setDisplayedChild(1);
                tabHost.setCurrentTab(2);
                return;
            }

            if (v == this.BNchoice_1) {
                int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();

                } else {
                    if (isCurrentClueDone()) {

                        return;
                    }
                    // A button already tried wrong is ignored, so each wrong choice is charged
                    // once.
                    if (settings.getBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried1", false)) {

                    } else {

                        String ans1 = BNchoice_1.getText().toString();
                        if (hunt.isCorrectAnswer(currentClueId, ans1)) {
                            setCurrentClueDone(kHZ_CLUE_SOLVED);
                            updateScoreWithCurrentCluePoints();
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showSolvedMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(3, 1);
                            }
                        } else {//wrong guess
                            hunt.tryMultiChoiceQuestionAndWrong(currentClueId, 1);
                            editor.putBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried1", true);
                            editor.commit();
                            // A wrong pick costs 1 coin while the clue still has all 5, otherwise
                            // 2: three wrong picks go 5, 4, 2, 0, and at 0 the clue is revealed.
                            if (getAvailablePointsForCurrentClue() == MAX_COINS) {
                                reduceAvailablePointsForCurrentClue(1, 0);
                            } else {
                                reduceAvailablePointsForCurrentClue(2, 0);
                            }

                            if (getAvailablePointsForCurrentClue() == 0) {
                                setCurrentClueDone(kHZ_CLUE_REVEALED);
                            }
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showFailedAttemptMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(6, 1);
                            }

                        }
                    }
                }
            } else if (v == this.BNchoice_2) {
                // Same flow as the first button, for the second slot and its own wrongTried2 flag.
                int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();
                } else {
                    if (isCurrentClueDone()) {
                        return;
                    }
                    if (settings.getBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried2", false)) {
                    } else {

                        String ans2 = BNchoice_2.getText().toString();

                        if (hunt.isCorrectAnswer(currentClueId, ans2)) {
                            setCurrentClueDone(kHZ_CLUE_SOLVED);
                            updateScoreWithCurrentCluePoints();
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showSolvedMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(3, 1);
                            }
                        } else {//wrong guess
                            hunt.tryMultiChoiceQuestionAndWrong(currentClueId, 2);

                            editor.putBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried2", true);
                            editor.commit();

                            if (getAvailablePointsForCurrentClue() == MAX_COINS) {
                                reduceAvailablePointsForCurrentClue(1, 0);
                            } else {
                                reduceAvailablePointsForCurrentClue(2, 0);
                            }

                            if (getAvailablePointsForCurrentClue() == 0) {
                                setCurrentClueDone(kHZ_CLUE_REVEALED);
                            }
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showFailedAttemptMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(6, 1);
                            }

                        }
                    }
                }
            } else if (v == this.BNchoice_3) {
                // Same flow for the third slot and wrongTried3.
                int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();
                } else {
                    if (isCurrentClueDone()) {
                        return;
                    }
                    if (settings.getBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried3", false)) {
                    } else {
                        String ans3 = BNchoice_3.getText().toString();

                        if (hunt.isCorrectAnswer(currentClueId, ans3)) {
                            setCurrentClueDone(kHZ_CLUE_SOLVED);
                            updateScoreWithCurrentCluePoints();
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showSolvedMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(3, 1);
                            }
                        } else {//wrong guess
                            hunt.tryMultiChoiceQuestionAndWrong(currentClueId, 3);

                            editor.putBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried3", true);
                            editor.commit();

                            if (getAvailablePointsForCurrentClue() == MAX_COINS) {
                                reduceAvailablePointsForCurrentClue(1, 0);
                            } else {
                                reduceAvailablePointsForCurrentClue(2, 0);
                            }

                            if (getAvailablePointsForCurrentClue() == 0) {
                                setCurrentClueDone(kHZ_CLUE_REVEALED);
                            }
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showFailedAttemptMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(6, 1);
                            }

                        }
                    }
                }
            } else if (v == this.BNchoice_4) {
                // Same flow for the fourth slot and wrongTried4.
                int currentClueId = settings.getInt(this.hunt.huntID + "currentClueID", 0);
                if (!checkHunt()) {
                    showHuntNotOwnedMessage();
                } else {
                    if (isCurrentClueDone()) {
                        return;
                    }
                    if (settings.getBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried4", false)) {
                    } else {

                        String ans4 = BNchoice_4.getText().toString();

                        if (hunt.isCorrectAnswer(currentClueId, ans4)) {
                            setCurrentClueDone(kHZ_CLUE_SOLVED);
                            updateScoreWithCurrentCluePoints();
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showSolvedMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(3, 1);
                            }
                        } else {//wrong guess
                            hunt.tryMultiChoiceQuestionAndWrong(currentClueId, 4);

                            editor.putBoolean(this.hunt.huntID + "clue" + currentClueId + "wrongTried4", true);
                            editor.commit();

                            if (getAvailablePointsForCurrentClue() == MAX_COINS) {
                                reduceAvailablePointsForCurrentClue(1, 0);
                            } else {
                                reduceAvailablePointsForCurrentClue(2, 0);
                            }

                            if (getAvailablePointsForCurrentClue() == 0) {
                                setCurrentClueDone(kHZ_CLUE_REVEALED);
                            }
                            updateViews();
                            draw();
                            if (shouldShowPopups()) {
                                showFailedAttemptMessageToUser();
                            }
                            if (!this.hunt.muteSound) {

                                SoundManager.playSound(6, 1);
                            }

                        }
                    }
                }
            } else if (v == this.IVrestart) {
                if (!this.hunt.restartAllowed()) {
                    Toast.makeText(this.getApplicationContext(), "Restarts are not allowed for this hunt.", Toast.LENGTH_LONG).show();
                }
                showConfirmRestartMessageToUser();
            } else if (v == this.BNnext) {
                // Before the finish BNnext advances; after it, the same button shares the result.
                if (!this.finished) {

                    proceedToNextChest();
                    if (!this.hunt.muteSound) {

                        SoundManager.playSound(5, 1);
                    }
                    drawForGameState();
                    // Returns to the Map tab only if that step did not just finish the hunt,
                    // because leaving Scrolls would undo the finish.
                    if (!this.finished) {
                        TabHost host = (TabHost) this.findViewById(android.R.id.tabhost);
                        host.setCurrentTab(0);
                    }

                } else {

                    shareHuntFinishedPopup();
                }
                clueVf.setDisplayedChild(1);
            } else if (v == this.BNuloc) {
                // Centres the street map at zoom 18 on the last stored fix, or on fixed default
                // coordinates before any fix has been stored.
                LatLng curGeoPoint = new LatLng(settings.getFloat("currentlat", 51.8175f), settings.getFloat("currentlng", -0.3524f));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curGeoPoint, 18.0f));
                clueVf.setDisplayedChild(1);
            } else if (v == this.BNcloc) {
                // Centres at zoom 18 on the current clue's location.
                LatLng maploc = hunt.getLatLng(settings.getInt(this.hunt.huntID + "currentClueID", 0));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(maploc, 18.0f));
                clueVf.setDisplayedChild(1);

            } else if (v == this.BNmtype) {
                // Toggles between the satellite and normal map types.
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            } else if (v == this.btnShowClue) {
                tabHost.setCurrentTab(1);//go to "Chest" Screen
                clueVf.setDisplayedChild(1);
            } else if (v == this.btnShowScroll) {
                tabHost.setCurrentTab(2);//go to "Scroll" Screen
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();

            Toast.makeText(Util.getApplicationContext(), "We're really sorry, there seems to have been an error: " + e.getMessage() + " -> onclick", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickSettings(View v) {

        Intent intent = new Intent();
        intent.setClass(this, Settings.class);
        startActivity(intent);
    }

    /**
     * Rounds to nearest: 110 dp at density 2.625 is 288.75, plus 0.5 is 289.25, truncated to 289.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Marker overlay for the older MapView API, backed by a plain list; the base class reads items
     * through size and createItem after each populate.
     */
    public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

        public static final String PREFS_NAME = "MyPrefsFile";

        protected SharedPreferences settings;
        protected SharedPreferences.Editor editor;
        protected String huntid;
        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

        public MyItemizedOverlay(Drawable defaultMarker, SharedPreferences s, String huntid) {
            super(boundCenterBottom(defaultMarker), mapView);
            this.settings = s;
            this.huntid = huntid;
            // Balloons are raised by the marker's own height so they sit above it.
            setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
        }

        public void repopulate() {
            populate();
        }

        public void addOverlay(OverlayItem overlay) {
            mOverlays.add(overlay);
            // populate after each add makes the base class pick up the new item.
            populate();
        }

        public void clear() {
            // clear does not call populate; repopulate does that separately.
            mOverlays.clear();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlays.get(i);
        }

        public int size() {
            return mOverlays.size();
        }

        @Override
        protected boolean onBalloonTap(int index, OverlayItem item) {

            editor = settings.edit();
            // The item is cast to MyOverlayItem to read its clue ID; tapping a balloon makes that
            // clue current, opens the Chest tab on the clue view and redraws.
            editor.putInt(huntid + "currentClueID", ((MyOverlayItem) item).getClueID());
            editor.commit();
            tabHost.setCurrentTab(1);
            clueVf.setDisplayedChild(1);
            draw();
            return true;
        }

    }
}
