/*
 * Drives a screen that loads serialized hunts from a folder on external storage, sorts them by
 * distance from the last stored location and draws them as a table of tappable rows, then takes
 * the user through a hunt's details, unlock checks and start options before opening the map
 * screen. Startup runs onCreate, initData and the permission check, then onStartUp, locationUpdate
 * and loadingHuntsFromAssets, which either seeds the folder from bundled assets or reloads it and
 * asks the server for updates. Network fetches, XML imports and update downloads run on worker
 * threads that report back by posting a Message whose arg1 code the handler field dispatches on
 * the UI thread. One SharedPreferences editor, the hunts array, the two hunt-id fields and a
 * shared progress dialog carry state between these steps, and several preference writes stay
 * staged on the editor until a later commit. A view flipper switches among the list, detail,
 * import, free-code and start-option screens.
 */
package com.ralmetro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.dorberen.util.DialogUtil;
import com.dorberen.util.MessageUtil;
import com.dorberen.util.StringUtil;
import com.dorberen.util.Util;
import com.dorberen.util.ViewUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements both click interfaces so that view taps go to onClick(View), while the restart and
 * clue-difficulty dialogs, which pass this activity as their button listener, are answered in
 * onClick(DialogInterface, int).
 */
public class Home extends Activity implements View.OnClickListener, OnClickListener
{
    /**
     * The billing objects are static and are created only while mHandler is still null, so they
     * are built once per process and reused by later instances of this activity; onStart and
     * onStop register and unregister the observer with ResponseHandler.
     */
    private static BillingService mBillingService;
    private static Handler mHandler;
    private static MyPurchaseObserver mMyPurchaseObserver;

    /**
     * Set by parseImportTextAndConfigure when an imported hunt has the id of a hunt already
     * loaded, and set to null when the id is new; the handler reads it to choose between the
     * replace prompt and the success dialog.
     */
    protected Hunt replacementHunt;
    /**
     * Written on the import worker thread from the parser's message and shown by the handler in
     * the arg1 1 error dialog.
     */
    protected String importHuntErrorMessage;
    protected Button BNcreate, BNplay, BNimport, BNimport2, BNback, BNsettings, BNfree, BNsubmitCode, BNsendCode;
    protected View BNmembership;
    protected TextView TVbyHunt,TVopenMap,TVcode, TVfreeHuntsAvailable, TVfreeHuntsUsed, TVcodesToNextFree;
    protected EditText ETenterCode, ETimport;
    protected Button btn_delete_hunt;
    protected View RLmembership;
    /**
     * One editor is shared by the whole class, so a put made without a commit is written out by
     * whichever method commits next; resumeHunt's commit is what saves the clue, start-point and
     * multiple-choice choices staged on the start screen.
     */
    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    protected LocationManager mLocationManager;
    protected LocationListener mLocationListener;

    protected TableLayout tl;
    /**
     * Child indexes used here: 1 is the hunt detail shown on a row tap, 2 the import screen, 3 the
     * free-code screen, 4 the start options, and 0 the screen every back path returns to.
     */
    private MyViewFlipper vf;

    CallbackManager callbackManager;
    public static final String PREFS_NAME = "MyPrefsFile";
    public boolean viewingblurb = false;
    private int tableDrawCount = 0;
    /**
     * Rebuilt from disk by getHuntUpdated, grown by addNewHunt, patched by
     * replaceExistingHuntWithNewHunt and reordered in place by drawtable's sort, so an index into
     * it only holds until the next draw.
     */
    public Hunt[] hunts;
    /**
     * Counts successful Facebook shares; the share content and callback are attached only while it
     * is still 0.
     */
    int call=0;

    String PUBLISH_STREAM = "publish_actions";
    String PUBLIC_PROFILE = "public_profile";

    protected SoundManager mSoundManager;
    /**
     * Copied from selectedHuntID when Play is allowed, or set by the import worker after a
     * successful import; the resume, restart, share and start-option code all look the hunt up
     * through it.
     */
    private String huntToPlayID;
    /**
     * Taken from the tapped row's tag and used by Play, the map, link and delete actions, and by
     * onResume to refresh the Play label.
     */
    private String selectedHuntID;

    /**
     * Holds the message text of the last yes/no dialog shown; onClick(DialogInterface, int)
     * compares it with the same two literals to know which question the pressed button answers.
     */
    private String dialogShowing;  // TODO: possibly change to different mechanism



    /**
     * False for one second after each onResume; onKeyDown sends the user to the home screen only
     * once it turns true.
     */
    private boolean canPressBackButtonToQuit;

    private static final String TAG = "com.ralmetro.Home";
    /**
     * Newline-joined update lines in the colon format described above getAvailableUpdatesMessage;
     * reset at the start of each update check and split back into lines when the user agrees to
     * download.
     */
    private String filesToDownload = "";
    private String availableUpdatesMessage = "";

    /**
     * Guard so the scaling in optimiseLayoutForScreenSize is applied at most once per activity
     * instance.
     */
    protected Boolean layoutHasBeenOptimisedForScreenSize = false;

    /**
     * Scales the promotional-code, import and picker-header layouts by the same ViewUtil factor on
     * both axes, then hides the promo layout; the guard flag makes any later call return at once.
     */
    protected void optimiseLayoutForScreenSize()
    {
        if (layoutHasBeenOptimisedForScreenSize) return;

        float xScale = ViewUtil.calculateXScale(getResources());

        ViewUtil.scaleAll((LinearLayout) findViewById(R.id.promotionalCodesViewLayout), xScale, xScale);
        ViewUtil.scaleAll((LinearLayout) findViewById(R.id.importViewLayout), xScale, xScale);
        ViewUtil.scaleAll((TextView) findViewById(R.id.huntPickerViewHeader), xScale, xScale);

        RelativeLayout vl = (RelativeLayout) findViewById(R.id.promoLayout);
        ViewUtil.scaleAll(vl, xScale, xScale);
        vl.setVisibility(View.GONE);

        layoutHasBeenOptimisedForScreenSize = true;
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Each return to this screen resets the in-memory start choices, restarts location updates,
     * reapplies the skin background and refreshes the Play label, since progress or purchases may
     * have changed while another activity was in front; any exception is only logged.
     */
    @Override
    public void onResume()
    {
        try
        {
            // Reset so the start-options screen opens from its defaults of simple clues, no
            // multiple choice and the first clue, rather than from an earlier visit.
            crypticCluesPref = false;
            multipleChoicePref = false;
            startPositionPref = 0;
            multiStartingPointPosition = 0;

            super.onResume();

            locationUpdate();

            allFree();
            if (allFree()) RLmembership.setVisibility(View.GONE);
            else RLmembership.setVisibility(View.GONE);

            LinearLayout l1 = (LinearLayout) findViewById(R.id.homeActivityLayout);
            l1.getBackground().setBounds(0, 0, l1.getWidth(), l1.getHeight());

            // The "classicskin" preference, true when never set, picks which of the two
            // backgrounds Consts supplies.
            if (settings.getBoolean("classicskin", true)) l1.setBackgroundDrawable(Consts.getBackgroundImage(this, true));
            else l1.setBackgroundDrawable(Consts.getBackgroundImage(this, false));

            // selectedHuntID is non-null only after a row has been tapped; the label is refreshed
            // because cluesdone or the paid flag may have changed in the map or membership
            // screens.
            if (selectedHuntID != null)
            {
                Hunt hunt = getHuntWithID(selectedHuntID);
                BNplay.setText(getHuntStatusString(hunt.huntID));
            }

            // The back button only quits to the home screen after a short delay
            canPressBackButtonToQuit = false;
            // A single 1000 ms countdown with a 1000 ms tick interval, so onFinish fires once
            // after one second and enables quitting with back.
            new CountDownTimer(1000, 1000)
            {
                public void onTick(long millisUntilFinished) { }

                public void onFinish()
                {
                    canPressBackButtonToQuit = true;
                }
            }.start();
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
        }
    }

   /**
    * Paired with onStop so the purchase observer is registered with ResponseHandler only while
    * this activity is visible.
    */
   protected void onStart()
   {
        super.onStart();

        ResponseHandler.register(mMyPurchaseObserver);
   }
    protected void onStop()
   {
        super.onStop();
        ResponseHandler.unregister(mMyPurchaseObserver);
   }


    /**
     * When neither location permission is held no updates were requested, so the billing service
     * is unbound and the method returns; otherwise updates are removed first, and the unbind at
     * the end still runs if removal throws because that exception is caught and logged.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               mBillingService.unbind();
               return;
            }
            mLocationManager.removeUpdates(mLocationListener);
        }
        catch(Exception e)
        {
            Util.logException(TAG, e);
        }
        mBillingService.unbind();
    }

    /**
     * Request code shared by checkAndRequestPermissions and locationUpdate, so both kinds of
     * request are answered in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG,"Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Seeding every permission as granted means one that was not part of this request,
                // because it was already held, still passes the check. Example: only fine location
                // was requested and granted, so both storage entries keep their seeded GRANTED and
                // startup proceeds.
                HashMap<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION,PackageManager.PERMISSION_GRANTED);

                // An empty result array, which the platform delivers when the request is
                // interrupted, leaves startup undone without any message.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG,"Storage & location services permission granted");
                        // process the normal flow
                       onStartUp();
                       locationUpdate();
                       loadingHuntsFromAssets();

                    } else {
                        Log.d(TAG,"Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        //show the dialog saying its necessary and try again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Both buttons share the listener; only the positive one asks again,
                            // and the negative one leaves the permissions missing.
                            showDialogOK("Storage and Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    }
    /**
     * Uses the same listener for OK and Cancel, so the listener must tell them apart by its which
     * argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
    /**
     * On the hunt picker layout the press is consumed and nothing happens; on any other displayed
     * child the default handling runs.
     */
    @Override
    public void onBackPressed() {

        View c = vf.getChildAt(vf.getDisplayedChild());
        if(c.getId() == R.id.huntPickerViewLayout)
        {

        }
        else
        {

            super.onBackPressed();
        }



    }
    /**
     * Checks the storage and location permissions and requests any that are missing.
     *
     * @return true if all permissions are already granted
     */
    private boolean checkAndRequestPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int location_readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);






        // Only missing permissions are listed and they are requested together in one dialog; a
        // false return tells onCreate to leave startup to onRequestPermissionsResult.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (location_readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read_readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }



    /**
     * The Facebook SDK is initialised and the callback manager created before the layout holding
     * the ShareButton is inflated and before initData binds views. Startup runs here only if every
     * permission is already held; otherwise it waits for onRequestPermissionsResult.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Util.log(TAG, "Creating activity");
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.home);
        initData();

        if (checkAndRequestPermissions()) {
            onStartUp();
            locationUpdate();
            loadingHuntsFromAssets();

        }


    }

    /**
     * A missing folder is created and seeded from bundled assets by makeEmptyDirectory, and an
     * existing one is loaded as is; both branches end by loading hunts into the table and starting
     * the background update check. Because onStartUp runs first and deletes the folder on a fresh
     * install, the first launch takes the seeding branch whenever that deletion succeeded.
     */
    private void loadingHuntsFromAssets() {
        File dir = new File(Environment
                .getExternalStorageDirectory()
                + File.separator + "Ralmetro");

        if (!dir.exists()) {
            makeEmptyDirectory();
        }
        else
        {

            checkNumberOfFiles();
            checkForUpdates();
        }
    }

    /**
     * Binds the views, preferences, location objects and billing service the rest of the class
     * uses. Everything up to the screen-size scaling sits in one try, so a failure there is logged
     * and the remaining bindings are skipped, while the Facebook callback and share button set-up
     * after the try still run.
     */
    private void initData()
    {

        try
        {
            vf = (MyViewFlipper) findViewById(R.id.ViewFlipper01);

            settings = getSharedPreferences(PREFS_NAME, 0);
            editor = settings.edit();

            // A null Preferences message marks a first run; the handler sets a non-null message
            // after update downloads finish, so later launches read false.
            boolean firstRun = (Preferences.getInstance(this).getMessage() == null);
            firsttime =firstRun ;


            LinearLayout l1 = (LinearLayout) findViewById(R.id.homeActivityLayout);

            if (settings.getBoolean("classicskin", true)) l1.setBackgroundDrawable(Consts.getBackgroundImage(this, true));
            else l1.setBackgroundDrawable(Consts.getBackgroundImage(this, false));

            PromotionalCodes.setSharedPreferences(settings);


            // "allfree" is forced false and committed at every creation, so hunts start out locked
            // by this flag until something sets it again.
            editor.putBoolean("allfree",false);
            editor.commit();


            tl = (TableLayout) findViewById(R.id.TableOfHunts);


            BNplay = (Button) findViewById(R.id.btn_readscroll);
            BNplay.setOnClickListener(this);

            BNimport = (Button) findViewById(R.id.BNimport);
            BNimport.setOnClickListener(this);

            BNimport2 = (Button) findViewById(R.id.BNimport2);
            BNimport2.setOnClickListener(this);

            BNcreate = (Button) findViewById(R.id.BNcreate);
            BNcreate.setOnClickListener(this);

            BNback = (Button) findViewById(R.id.BNback);
            BNback.setOnClickListener(this);

            BNsettings = (Button) findViewById(R.id.BNsettings);
            BNsettings.setOnClickListener(this);



            btn_delete_hunt = (Button) findViewById(R.id.btn_delete_hunt);
            btn_delete_hunt.setOnClickListener(this);

            TVbyHunt = (TextView) findViewById(R.id.By_Hunt_txt);
            TVbyHunt.setOnClickListener(this);

            TVopenMap = (TextView) findViewById(R.id.open_map_txt);
            TVopenMap.setOnClickListener(this);

            BNplay.setBackgroundResource( R.drawable.blue_recessed_button);

            // LightingColorFilter multiplies each channel by the first colour and adds the second,
            // clamped at 255; with a white multiplier each channel just gains 0x99, e.g. a channel
            // of 0x40 becomes 0xD9, which lightens the button.
            BNcreate.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNback.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNsettings.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNimport2.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));
            BNimport.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));

            if (settings.getBoolean("classicskin", true))
            {
                // These puts are not committed here; they reach storage with the next commit made
                // anywhere in the class.
                editor.putBoolean("classicskin", true);
                editor.putBoolean("modernskin", false);
            }
            else
            {
                settings.getBoolean("modernskin", true);
            }

            BNfree = (Button) findViewById(R.id.BNfree);
            BNfree.setOnClickListener(this);
            BNfree.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFF999999));

            TVcode = (TextView) findViewById(R.id.TVcode);

            BNsendCode = (Button) findViewById(R.id.BNsendCode);
            BNsendCode.setOnClickListener(this);

            BNsubmitCode = (Button) findViewById(R.id.BNsubmitCode);
            BNsubmitCode.setOnClickListener(this);


            ETenterCode = (EditText) findViewById(R.id.ETenterCode);


            TVfreeHuntsAvailable = (TextView) findViewById(R.id.TVfreeHuntsAvailable);
            TVfreeHuntsUsed = (TextView) findViewById(R.id.TVfreeHuntsUsed);
            TVcodesToNextFree = (TextView) findViewById(R.id.TVcodesToNextFree);
            RLmembership = findViewById(R.id.promoLayout);
            RLmembership.setOnClickListener(this);

            BNmembership = findViewById(R.id.btn_membership);

            if (settings.getBoolean("classicskin", true))
            {
                BNmembership.setBackgroundResource(R.drawable.blue_recessed_round_next_button);
            }
            else if (settings.getBoolean("modernskin", true) == true)
            {
                BNmembership.setBackgroundResource(R.drawable.blue_recessed_round_next_button);
            }

            BNmembership.setOnClickListener(this);

            ETimport = (EditText) findViewById(R.id.ETimport);

            // Created here and used by locationUpdate and onDestroy, so initData must run before
            // either; onCreate keeps that order.
            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            mLocationListener = new MyLocationListener();


            // Set up in app billing
            Util.log(TAG, "Setting up billing service for in app purchases");
            // BillingService receives a context only when first built; a later instance of this
            // activity reuses the static objects set up by the first.
            if (mHandler == null) {
                mHandler = new Handler();
                mMyPurchaseObserver = new MyPurchaseObserver(this, mHandler, settings);
                mBillingService = new BillingService();

                mBillingService.setContext(this);
                Consts.setBillingService(mBillingService);
            }

            // Restore previous purchases the first time only
            if (!settings.getBoolean("initialized",false))
            {
                mBillingService.restoreTransactions();
                editor.putBoolean("initialized", true);
            }

            Log.d(TAG, "onCreate heap");
            Util.logHeap();

            optimiseLayoutForScreenSize();
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
        }


        // Login results reach this callback only because onActivityResult forwards every result to
        // the same callbackManager.
        fbCallbackManager();

        // Taps on the share button also reach onClick(View), which matches its id and rebuilds the
        // content for the chosen hunt; the content set here is what the button holds before that.
        shareButton = (ShareButton)findViewById(R.id.BNShareFromPrefs);
        shareButton.setOnClickListener(this);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://developers.facebook.com"))
                    .build();
        shareButton.setShareContent(content);

    }

    ShareButton shareButton;

    /**
     * A helper method to simplify getting a hunt by ID.
     *
     * @param huntID
     * @return the specific hunt
     */
    private Hunt getHuntWithID( String huntID )
    {
        // Linear scan comparing ids without regard to case, returning the first match or null;
        // most callers here use the result at once, so the id passed must belong to a loaded hunt.
        for (int h = 0; h < hunts.length; ++h)
            if (huntID.equalsIgnoreCase(hunts[h].huntID)) return hunts[h];

        return null;
    }

    /**
     * A helper method to replace the existing version of a hunt with the updated/replacement one.
     *
     * @param replacementHunt - the hunt to replace the existing one in memory
     */
    private void replaceExistingHuntWithNewHunt( Hunt replacementHunt )
    {
        // Every entry whose id matches, ignoring case, is overwritten and the array length stays
        // the same; with no match nothing happens and the replacement is not added.
        for (int h = 0; h < hunts.length; ++h) {
            if (replacementHunt.huntID.equalsIgnoreCase(hunts[h].huntID)) 
            	hunts[h] = replacementHunt;
        }
    }
    
    /**
     * A helper method to add a user imported hunt to the collection of hunts.
     *
     * @param hunt - the new hunt to add to the collection
     */
    private void addNewHunt(Hunt hunt) {
    	// Copies into a new array one slot longer and puts the hunt last, so the table shows it
    	// only after the next sort and draw; hunts must already be non-null.
    	Hunt[] newHunts = new Hunt[hunts.length + 1];
    	for (int i=0; i<hunts.length; i++)
    		newHunts[i] = hunts[i];
    	
    	newHunts[hunts.length] = hunt;
    	hunts = newHunts;
    }
    


    /**
     * Rebuilds the whole table from hunts. It sorts by distance from the stored location, using
     * the fixed defaults when none is stored, removes every row and adds one per hunt with an
     * image frame, title, description, distance, author, status label and arrow. Views get ids of
     * a base plus the array index, e.g. index 3 gives row 103, frame 903, image 203, title 403,
     * description 503, status 603, author 703, distance 803 and arrow 1203, and onClick(View)
     * recognises rows by the 100 to 199 range.
     */
    public void drawtable()
    {
        tableDrawCount++;


        Log.d(TAG, "drawTable start heap ");
        Util.logHeap();


        float currentlat = settings.getFloat("currentlat", 51.8175f);
        float currentlng = settings.getFloat("currentlng", -0.3524f);

        quickSort(hunts, currentlat, currentlng);

        tl.removeAllViews();
        final float scale = getResources().getDisplayMetrics().density;

        final int width = getResources().getDisplayMetrics().widthPixels;
        final float dpi = getResources().getDisplayMetrics().xdpi;
        float gridImageWidth = 80.0f;

        float xScale = ViewUtil.calculateXScale(getResources());
        float vpi = xScale * scale;

        // Keep the grid image no wider than three quarters of an inch
        if (gridImageWidth * vpi / dpi > 0.75f) vpi = (0.75f * dpi) / gridImageWidth;

        float imageWidthpx = gridImageWidth * vpi;
        float imageHeightpx = imageWidthpx;

        // Padding follows the same scale, e.g. vpi 2 gives 4 px.
        final int padding = (int) (2.0f * vpi);

        for (int i = 0; i < hunts.length; i++)
        {

            // These two ids stay in hunts but never get a row; the loop index still advances, so
            // view ids have gaps where they were skipped.
            if ((hunts[i].huntID.equals("admc_library")) || (hunts[i].huntID.equals("stoke_campus"))) continue;
            if(hunts[i].huntID.equals("museum_of_london"))
            {
                Log.d("huntic=======================","" + i);
            }

            TableRow tr = new TableRow(this);
            tr.setId(100 + i);
            // The tag carries the hunt id, which onClick(View) reads into selectedHuntID when the
            // row is tapped.
            tr.setTag(hunts[i].huntID);
            tr.setBackgroundResource( R.drawable.tablerow);
            tr.setOnClickListener(this);
            tl.addView(tr);

            RelativeLayout rl = new RelativeLayout(this);
            rl.setId(900 + i);
            TableRow.LayoutParams params = new TableRow.LayoutParams(Math.round(imageWidthpx), Math.round(imageHeightpx));
            params.setMargins(2*padding, padding, padding, padding);
            rl.setLayoutParams(params);
            rl.setBackgroundResource(R.drawable.white_frame);
            tr.addView(rl);

            ImageView iv = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_TOP, 900 + i);
            iv.setId(200 + i);


            // getHuntImage falls back from files on external storage to bundled drawables, so a
            // row gets a bundled image when no file is stored.
            iv.setImageBitmap(getHuntImage(hunts[i].huntID, "_160x120"));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rl.addView(iv);

            RelativeLayout rr1 = new RelativeLayout(this);
            // The text area takes the width left beside the image after six paddings of margin;
            // e.g. width 1080, image 160 and padding 4 leave 1080 - 160 - 24 = 896 px.
            TableRow.LayoutParams params22 = new TableRow.LayoutParams(width - Math.round(imageWidthpx) - padding*3*2, Math.round(imageHeightpx));
            rr1.setLayoutParams(params22);
            tr.addView(rr1);

            TextView Title = new TextView(this);
            Title.setId(400 + i);
            Title.setText(hunts[i].title);
            Title.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(width - (160 * vpi)), RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(2*padding,padding,2*padding,padding);
            Title.setLayoutParams(layoutParams);
            Spannable span3 = SpannableString.valueOf(Title.getText());
            span3.setSpan(new StyleSpan(Typeface.BOLD), 0, span3.length(), 0);
            Title.setText(span3);

            // setTextSize takes scaled pixels, and vpi / scale equals xScale unless the width cap
            // lowered vpi; e.g. xScale 1 gives 15, while the capped case of vpi 3 at density 4
            // gives 11.25.
            Title.setTextSize(15f * vpi / scale);
            Title.setEllipsize(TextUtils.TruncateAt.END);
            Title.setMaxLines(1);
            Title.setSingleLine(true);

            rr1.addView(Title);

            TextView Desc = new TextView(this);
            Desc.setId(500 + i);
            Desc.setText(hunts[i].description);
            Desc.setTextColor(Color.DKGRAY);
            RelativeLayout.LayoutParams layoutParamsDesc = new RelativeLayout.LayoutParams(Math.round(width - (100 * vpi)), RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsDesc.setMargins(2*padding,padding,2*padding,padding);
            layoutParamsDesc.addRule(RelativeLayout.BELOW, Title.getId());
            // This second call replaces the margins set two lines above, leaving only a 100 px
            // right margin.
            layoutParamsDesc.setMargins(0, 0, 100, 0);
            Desc.setLayoutParams(layoutParamsDesc);
            Desc.setSingleLine(false);
            Desc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            Desc.setMaxLines(2);
            Desc.setTextSize(12f * vpi / scale);

            rr1.addView(Desc);

            TextView Km = new TextView(this);
            Km.setId(800 + i);
            // The distance text is whatever Hunt.getProxString returns for the stored location,
            // with "km" appended.
            Km.setText("" + hunts[i].getProxString(settings.getFloat("currentlat", 51.8175f), settings.getFloat("currentlng", -0.3524f)) + "km");
            Km.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(2*padding,padding,2*padding,padding);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            Km.setLayoutParams(layoutParams2);
            Spannable span5 = SpannableString.valueOf(Km.getText());
            span5.setSpan(new StyleSpan(Typeface.BOLD), 0, span5.length(), 0);
            Km.setText(span5);
            Km.setTextSize(15f * vpi / scale);
            rr1.addView(Km);

            TextView By = new TextView(this);
            By.setId(700 + i);
            By.setText("By " + hunts[i].creatorName);
            By.setTextColor(Color.DKGRAY);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams4.setMargins(2*padding,padding,2*padding,padding);
            layoutParams4.addRule(RelativeLayout.BELOW, Desc.getId());
            By.setLayoutParams(layoutParams4);
            Spannable span2 = SpannableString.valueOf(By.getText());
            span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), 0);
            By.setText(span2);
            By.setTextSize(12f * vpi / scale);
            rr1.addView(By);

            TextView Price = new TextView(this);
            Price.setId(600 + i);
            // The label is the same status text the Play button shows: progress, FREE, PLAY or a
            // price.
            Price.setText(getHuntStatusString(hunts[i].huntID));
            Log.v("price setup is ",""+getHuntStatusString(hunts[i].huntID));
            Price.setTextColor(Color.DKGRAY);
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams5.setMargins(2*padding,padding,2*padding,padding);
            layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // ALIGN_PARENT_BOTTOM is an on/off rule, and any non-zero subject such as this view id
            // switches it on.
            layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Desc.getId());
            Price.setLayoutParams(layoutParams5);

            Price.setTextSize(12f * vpi / scale);

            rr1.addView(Price);


            RelativeLayout.LayoutParams layoutParams6 = null;
            ImageView priceArrow = new ImageView(this);
            layoutParams6 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams6.addRule(RelativeLayout.BELOW, Km.getId());

            priceArrow.setId(1200 + i);
            priceArrow.setImageResource(R.drawable.blue_recessed_round_next_button);
            // The arrow is drawn at half size in both directions; this scaling changes drawing
            // only, not the space the arrow takes in the layout.
            priceArrow.setScaleX(0.5f);
            priceArrow.setScaleY(0.5f);
            priceArrow.setLayoutParams(layoutParams6);
            rr1.addView(priceArrow);
        }

        Log.d("tag", "Home.drawTable end heap" + tl.getChildCount());
        Log.d("tag", "Home.drawTable end heap");
        Util.logHeap();

    }

    /**
     * Reads the user's own shareable code and the three counters from PromotionalCodes; called
     * before the free-code screen is shown and again after a code is accepted, so the counts stay
     * current.
     */
    protected void drawFreeCodesScreen()
    {
        TVcode.setText(PromotionalCodes.getMyValidCode());
        TVfreeHuntsAvailable.setText("" + PromotionalCodes.totalFreeHuntsAvailable());
        TVfreeHuntsUsed.setText("" + PromotionalCodes.totalFreeHuntsUsed());
        TVcodesToNextFree.setText("" + PromotionalCodes.totalCodesNeeded());
    }


    /**
     * False when the connectivity service or an active network is missing, otherwise whether that
     * network is connected; it gates the update check and the share prompt.
     */
    public boolean isOnline() {

        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) return false;

        return netInfo.isConnected();
    }

    /**
     * Copies in 1 KB chunks until read returns -1 and leaves both streams open, so the caller owns
     * closing them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // TODO: needs further checks and optimisation
    private void downloadUpdatedFile(String line)
    {
        String[] huntfilearray = line.split(":");
        Util.log(TAG, "Downloading: " + huntfilearray[0]);
        // the name is written into the Ralmetro folder, so it may not name another folder
        if (!new File(huntfilearray[0]).getName().equals(huntfilearray[0])) return;

        if (huntfilearray[3].equalsIgnoreCase("hunt")){
            URL updateURL = null;
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            ObjectOutputStream oos1 = null;
            FileOutputStream fos1 = null;
            try {
                updateURL = new URL("http://treasure-trail.example/xml/live/" + huntfilearray[0]);

                Hunt hunt = new Hunt(huntfilearray[0]);

                String result = "";
                // A failed parse returns before anything is written; the finally block still runs
                // but has no streams to close.
                if (!hunt.loadFromXML(updateURL.openStream(), null))
                {
                    result = "something went wrong with the xml parse";
                    Util.log(TAG, result);
                    return;
                }
                // A non-numeric time throws here, is caught and logged below, and leaves both
                // copies unwritten.
                hunt.lastupdate = Integer.parseInt(huntfilearray[1]);


                fos = openFileOutput(huntfilearray[0] + ".raw", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);

                // The external copy is written and closed first; the app-private stream opened
                // above receives the same object afterwards.
                fos1 = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Ralmetro/" +  huntfilearray[0] + ".raw");
                oos1 = new ObjectOutputStream(fos1);
                oos1.writeObject(hunt);
                oos1.close();
                fos1.close();

                oos.writeObject(hunt);

                oos.close();
                fos.close();

                // Only the literal "1" marks the hunt free; any other value explicitly clears the
                // flag.
                if (huntfilearray[2].equalsIgnoreCase("1"))
                {
                    editor.putBoolean(hunt.huntID + "free",true);
                }
                else
                {
                    editor.putBoolean(hunt.huntID + "free",false);
                }

                // Same key as the import path builds from the ".raw" file name plus
                // "hidefromcreator".
                editor.putBoolean(huntfilearray[0] + ".rawhidefromcreator", true);
                editor.commit();

            } catch (Exception e) {
                Util.logException(TAG, e);
                Util.log(TAG, "something went wrong");
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (oos != null) oos.close();
                    if (fos1 != null) fos1.close();
                    if (oos1 != null) oos1.close();
                } catch (Exception e) {
                    Util.logException(TAG, e);
                }
            }
        }
        else{

            URL updateURL = null;
            InputStream is = null;
            byte[] buff = null;
            FileOutputStream fos = null;
            try {
                updateURL = new URL("http://treasure-trail.example/xml/live/" + huntfilearray[0]);
                is = updateURL.openStream();

                // Allocate buffer to handle incoming data
                buff = new byte[1024];
                int i = 0;

                // Open an output stream to save into the file
                fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Ralmetro/" + huntfilearray[0]);

                // Store bytes from URL into the file
                for (;(i = is.read(buff)) > 0;) {
                    // Bytes are copied while read returns more than zero, so the loop also stops
                    // on -1 at end of stream.
                    fos.write(buff, 0, i);
                }
                fos.close();
                is.close();

            } catch (Exception e) {
                Util.logException(TAG, e);
            } finally {
                try {
                    if (fos != null) { fos.close(); }
                    if (is != null) { is.close();  }
                }
                catch(Exception e)
                {
                    Util.logException(TAG, e);
                }
            }
        }
    }


    /**
     * Shows a horizontal progress dialog sized to the number of lines before starting the worker,
     * so pd exists when the worker updates it. The worker downloads the lines in order and sets
     * progress to each finished index, e.g. three lines give 0, 1 and 2 against a maximum of 3. On
     * success it stores the time in seconds and the line count; the finally block always posts
     * arg1 4, so the handler reloads the folder and dismisses pd even when a download throws.
     */
    private void downloadUpdatedFiles(final String[] huntfiles)
    {
        Preferences.getInstance(Home.this);

        final Thread t = new Thread() {
            public void run() {
                try {
                    Util.log(TAG, "Downloading " + huntfiles.length +  " updates ...");
                    for(int i=0; i<huntfiles.length; i++)
                    {
                        downloadUpdatedFile(huntfiles[i]);
                        pd.setProgress(i);
                    }
                    Util.log(TAG, "Downloads completed.");

                    // Seconds since the epoch; getAvailableUpdatesMessage queues a non-hunt file
                    // only when its time is newer than this value.
                    editor.putInt("lastupdate", (int)(System.currentTimeMillis() / 1000L));
                    editor.commit();
                    Preferences.getInstance(Home.this).setLastUpdate(huntfiles.length);


                } catch (Exception e) {
                    Util.logException(TAG, e);
                }
                finally
                {
                    Message msg = new Message();
                    msg.arg1 = 4;
                    handler.sendMessage(msg);
                }
            }
        };
        pd = new ProgressDialog(Home.this);
        pd.setTitle("Updating");
        pd.setMessage("Downloading files ...");
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.setMax(huntfiles.length);
        pd.show();

        t.start();
    }

    /**
     * Names shorter than 23 characters come back unchanged. A name with the prefix loses the
     * prefix, the separator after it and its last 7 characters, and underscores become spaces;
     * e.g. a prefixed name ending in "_Old_Town_en.xml" gives "Old Town". Names without the prefix
     * are returned as they are.
     */
    private String huntFilenameToHuntName(String filename)
    {
        if(filename.length() < 23) return filename;

        String IDv10 = "ralmetro_data_v10";
        String result = filename;

        if (filename.startsWith(IDv10))
        {
            result = filename.substring(IDv10.length()+1,filename.length() - 7);
            result = result.replace('_',' ');
        }

        return result;
    }


    // Each line is colon separated: filename, last update time, free flag ("1" when free) and file type ("hunt" or other)
    //
    // TODO: needs refactoring, lots of repetition
    private String getAvailableUpdatesMessage() throws IOException
    {
        if (!isOnline())  return null;

        Util.log(TAG, "Downloading updates file ...");

        URL updateURL = new URL("http://treasure-trail.example/xml/live/huntsplusimages.php");
        BufferedReader in = new BufferedReader(new InputStreamReader(updateURL.openStream()));
        String inputLine;

        filesToDownload = "";
        String updatedHuntsIncluded = "";
        String newHuntsIncluded = "";
        int numfilesToDownload = 0;
        int numNewHuntsIncluded = 0;
        int numUpdatedHuntsIncluded = 0;

        while ((inputLine = in.readLine()) != null)
        {
            try {
                 String[] huntfilearray = inputLine.split(":");

                if (huntfilearray[3].equalsIgnoreCase("hunt"))
                {
                    boolean newhunt = true;

                    for(int j=0 ;j < hunts.length; j++)
                    {
                        if (huntfilearray[0].equalsIgnoreCase(hunts[j].filename) == false) continue;

                        Log.i("server value date1 ==", Integer.parseInt(huntfilearray[1]) +"===hunts[j].lastupdate1"+hunts[j].lastupdate);
                        // E.g. a server time of 1700 against a local lastupdate of 1600 queues the
                        // file; 1600 or less does not.
                        if ( Integer.parseInt(huntfilearray[1]) > hunts[j].lastupdate)
                        {
                            Log.i("server value date ==", Integer.parseInt(huntfilearray[1]) +"===hunts[j].lastupdate"+hunts[j].lastupdate);
                            filesToDownload += inputLine + "\n";
                            numfilesToDownload++;// count

                            // If title starts with ralmetro_data_v10 then add the title to list of hunts that we show the user here
                            if (huntfilearray[0].startsWith("ralmetro_data_v10"))
                            {
                                updatedHuntsIncluded += huntFilenameToHuntName(huntfilearray[0]) + "\n";
                                numUpdatedHuntsIncluded++;
                            }
                            Util.log(TAG, "Added more recent file to download list: " + huntfilearray[0]);
                        }

                        // Free and hidefromcreator flags are refreshed for every matched hunt,
                        // whether or not it is queued, and committed line by line.
                        if (huntfilearray[2].equalsIgnoreCase("1"))
                        {
                            editor.putBoolean(hunts[j].huntID + "free",true);
                        }
                        else
                        {
                            editor.putBoolean(hunts[j].huntID + "free",false);
                        }
                        editor.putBoolean(huntfilearray[0] + ".rawhidefromcreator", true);
                        editor.commit();

                        newhunt = false;
                        // Stops at the first loaded hunt with this filename, so the new-hunt
                        // branch below is skipped for it.
                        break;
                    }

                    if(newhunt)
                    {
                        filesToDownload += inputLine + "\n";
                        numfilesToDownload++;// count


                        // If title starts with ralmetro_data_v10 then add the title to list of hunts that we show the user here
                        if (huntfilearray[0].startsWith("ralmetro_data_v10"))
                        {
                            newHuntsIncluded += huntFilenameToHuntName(huntfilearray[0]) + "\n";
                            numNewHuntsIncluded++;
                        }
                        Util.log(TAG, "Added new file to download list: " + huntfilearray[0]);
                    }
                }
                else
                {
                    // "lastupdate" falls back to Consts.RELEASE_TIME until a batch of downloads
                    // has finished once.
                    if (Integer.parseInt(huntfilearray[1]) > settings.getInt("lastupdate",Consts.RELEASE_TIME))
                    {
                        filesToDownload += inputLine + "\n";
                        numfilesToDownload++;

                        Util.log(TAG, "Added image file to download list: " + huntfilearray[0]);
                    }
                }

            } catch (Exception e) {
                Util.logException(TAG, e);
            }
        }
        in.close();

        Util.log(TAG, "Updates file downloaded.");
        Util.log(TAG, "There are " + numfilesToDownload + " files to update at present");

        // Returning null here leaves filesToDownload empty, which the handler's arg1 3 branch
        // answers by just redrawing the table.
        if( numfilesToDownload == 0 ) return null;

        String message;
        // E.g. three queued files including one new prefixed hunt give "There are 3 files
        // available for update including ...", a blank line, "New hunts:", a blank line and "Old
        // Town"; with no prefixed hunts the sentence simply ends in a full stop.
        if (numfilesToDownload == 1)
            message = "There is one file available for update";
        else
            message = "There are " + numfilesToDownload + " files available for update";

        if (numNewHuntsIncluded > 0 || numUpdatedHuntsIncluded > 0)
        {
            message += " including ...\n";
            if (numNewHuntsIncluded > 0)
                message += "\nNew hunts:\n\n" + newHuntsIncluded;
            if (numUpdatedHuntsIncluded > 0)
                message += "\nUpdated hunts:\n\n" + updatedHuntsIncluded;
        }
        else
            message += ".";
        
        System.out.println("yo man "+message);

        return message;
    }

    /**
     * Moves the network fetch off the UI thread and posts arg1 3 once the list has been read; if
     * the fetch throws, only a log entry is made and no message is posted.
     */
    private void downloadAvailableUpdatesFile()
    {
        final Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    availableUpdatesMessage = getAvailableUpdatesMessage();

                    Message msg = new Message();
                    msg.arg1 = 3;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Util.logException(TAG, e);
                }
            }
        };

        t.start();
    }

    /**
     * Offers the queued files for download with the prepared text; Download hands the lines to
     * downloadUpdatedFiles, and Cancel only closes the dialog.
     */
    private void askUserToDownloadUpdates( String availableUpdatesMessage )
    {
        Preferences.getInstance(Home.this);

        // split drops trailing empty strings, so "a\nb\n" gives ["a", "b"] and the count matches
        // the queued lines.
        final String[] huntfiles = filesToDownload.split("\n");

        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle("Updates Available");
        builder.setMessage(availableUpdatesMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                downloadUpdatedFiles(huntfiles);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        // The message view exists only after show has built the dialog's content, so the lookup
        // and centring come afterwards.
        alert11.show();
        // Centre the message text
        TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);
    }


    /**
     * The try only covers starting the thread; failures inside the fetch are handled on that
     * thread.
     */
    private void checkForUpdates()
    {
        Util.log(TAG, "Checking for updates ...");
        try
        {
            downloadAvailableUpdatesFile();
        }
        catch(Exception e)
        {
            Util.logException(TAG, e);
        }
    }

    private String downloadTextFromURL( String urltext )
    {
        InputStream stream = null;

        try
        {
            if (urltext.trim().startsWith("http://")) { stream = new URL(urltext.trim()).openStream(); }
            else { stream = new URL("http://" + urltext.trim()).openStream();  }
            String text = StringUtil.pipeInputStreamToString(stream);
            return text;
        }
        catch(Exception e)
        {
            Util.logException(TAG, e);
            return null;
        }
        finally
        {
            try
            {
                if (stream != null) stream.close();
            }
            catch(Exception e)
            {
                Util.logException(TAG, e);
            }
        }
    }

    /**
     * Runs on the import worker thread. Empty input gives null with an empty message, and text
     * that Hunt.importhunt rejects gives null with the parser's message. An accepted hunt is
     * serialized to app-private storage under its filename plus ".raw"; a hunt with a new id is
     * flagged as user imported and created, hidden from the creator and appended to hunts, while
     * one with an existing id is only kept in replacementHunt and the array stays unchanged until
     * the user confirms. Any exception is logged and also gives null.
     */
    private Hunt parseImportTextAndConfigure(StringBuilder message)
    {
        Util.log(TAG, "Importing hunt ...");

        try
        {
            String value = ETimport.getText().toString();

            if ( value.length() == 0 ) {
                return null;
            }
            else {
                Util.log(TAG, "Parsing hunt xml ...");
                Hunt hunt = null;
                // TODO: need a better message here for the user
                if ((hunt = Hunt.importhunt(value,message)) == null) {
                	Util.log(TAG, "Failed to parse hunt xml: " + message);
                    return null;
                }

                Util.log(TAG, "Writing hunt .raw file ...");

                String rawFilename = hunt.filename + ".raw";
                Util.log(TAG, "Writing hunt .raw file ..." + rawFilename);
                FileOutputStream fos = openFileOutput(rawFilename, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(hunt);
                oos.close();

                Util.log(TAG, "Hunt .raw file written.");
                if (getHuntWithID(hunt.huntID) == null) {
                	replacementHunt = null;
                	
                    hunt.setUserImportedHunt(true,editor);
                	hunt.setUserCreatedHunt(true,editor);
                	// rawFilename plus "hidefromcreator" yields the same key the update code
                	// writes as the filename plus ".rawhidefromcreator".
                	editor.putBoolean(rawFilename + "hidefromcreator", true);
                    editor.commit();
                
                	addNewHunt(hunt);
                }
                else {
                    replacementHunt = hunt;
                }

                return hunt;
            }
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
            return null;
        }
    }

    /**
     * Returns without any dialog when the text field is empty. Otherwise the parse runs on a
     * worker thread behind a blocking progress dialog, and the worker posts arg1 0 with
     * huntToPlayID set, or arg1 1 with importHuntErrorMessage set, to the handler, which dismisses
     * the dialog.
     */
    private void importHunt()
    {
        String value = ETimport.getText().toString();

        if ( value.length() == 0 )  return;

        Thread t = new Thread()
        {
            public void run() {

            Looper.prepare(); // Prepare a looper for this worker thread

                StringBuilder message = new StringBuilder();
                Hunt hunt = parseImportTextAndConfigure(message);

                Message msg = new Message();
                if (hunt == null) {
                    importHuntErrorMessage = message.toString();
                    msg.arg1 = 1;
                }
                else {
                    msg.arg1 = 0;
                    huntToPlayID = hunt.huntID;

                    // A new hunt is also saved to the external folder now, marked free and
                    // deletable; a replacement is saved only after the user confirms it in the
                    // handler.
                    if (replacementHunt == null) saveImportHuntToSdCard(hunt);
                }
                handler.sendMessage(msg);
            }
        };
        pd = ProgressDialog.show(this, "Importing...", "Importing New Hunt", true,
                false);

        t.start();

    }

    /**
     * Shared by the import and update-download flows; each assigns a new dialog before starting
     * its worker, and the handler dismisses it.
     */
    private ProgressDialog pd;

    /**
     * Commits currentHunt together with any choices staged on the editor, plays sound 3 unless the
     * hunt is muted, and opens the map activity with the whole Hunt as a serializable extra.
     */
    private void resumeHunt()
    {
        Util.log(TAG, "Resuming hunt: " + huntToPlayID);
        editor.putString("currentHunt", huntToPlayID);
        editor.commit();

        Hunt hunt = getHuntWithID(huntToPlayID);

        if (!hunt.muteSound)
        {
            SoundManager.playSound(3, 1);
        }

        Intent map = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("hunt", hunt);
        map.putExtras(b);
        map.setClass(this, Map.class);

        startActivity(map);
    }

    /**
     * Answers the two dialogs that use this activity as listener. In the restart dialog the
     * negative button, labelled Restart, resets progress through hunt.restart and opens the start
     * options, and any other button resumes; in the difficulty dialog positive means simple clues
     * and negative cryptic, and both then commit and resume.
     */
    public void onClick( DialogInterface dialog, int which )
    {
        Hunt hunt = getHuntWithID(huntToPlayID);

        if (dialogShowing == "Do you want to restart this hunt?")
        {
        	
            if ( which == DialogInterface.BUTTON_NEGATIVE )
            {
                hunt.restart(editor, settings);
                userStartingNewHunt();
            }
            else
            {
                resumeHunt();
            }
        }
        else if (dialogShowing == "Do you want to use simple or cryptic clues?")
        {
            if ( which == DialogInterface.BUTTON_POSITIVE ) {
                    editor.putBoolean("cryptic", false);
            }

            if ( which ==  DialogInterface.BUTTON_NEGATIVE ) {
                    editor.putBoolean("cryptic", true);
            }

            editor.commit();

            resumeHunt();
        }
    }

    /**
     * Builds the share for the hunt in huntToPlayID: the page link lowercases the capitalised id
     * and turns underscores into hyphens, so a capitalised id Old_Town gives the segment
     * "old-town-treasure-hunt", and the picture name is the capitalised id plus ".png". If
     * capitalising throws, the plain id is used.
     */
    private void shareHuntStartOnFacebook()
    {
        Hunt hunt = getHuntWithID(huntToPlayID);

        String huntTitle = hunt.title;
        String huntTitleID = hunt.huntID;
        try {
            huntTitleID = StringUtil.capitaliseFirstLetters(huntTitleID, '_');
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
        }
        String dorberenFacebookPostMessage = "I'm just starting the " + huntTitle + " treasure hunt. Wish me luck finding my treasure!";
        String name = huntTitle + " Treasure Hunt";
        String link = "http://www.treasure-trail.example/hunts/" + huntTitleID.toLowerCase(Locale.US).replace('_','-') + "-treasure-hunt";
        String picture = "http://www.treasure-trail.example/resources/web/" + huntTitleID + ".png";
        System.out.println("Picture URL: "+picture);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentDescription(dorberenFacebookPostMessage)
                .setContentTitle(name)
                .setImageUrl(Uri.parse(picture))
                .build();

        // The content and callback are attached only until the first successful share, after which
        // call is 1 and the content built above is not applied.
        if(call==0)
        {

            shareButton.setShareContent(content);
            shareButton.registerCallback(callbackManager,new FacebookCallback<Sharer.Result>()
            {
            @Override
            public void onSuccess(Sharer.Result result) {
                System.out.println("22 the result"+result.getPostId());
                call++;
            }

            @Override
            public void onCancel() {



                System.out.println("22 the result");
            }

            @Override
            public void onError(FacebookException error) {

                error.printStackTrace();
                System.out.println("22 the result"+error.getMessage());

            }
        });

        }

    }

    /**
     * Every result is forwarded to the Facebook callback manager first, so login and share
     * callbacks fire; request 90, used when opening the creator, reloads hunts from the folder
     * when the creator returns RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Activity Result!");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Reload the hunts after returning from the creator
        if (requestCode == 90 && resultCode == RESULT_OK){

            checkNumberOfFiles();

        }

    }

    /**
     * Offline users go straight to the difficulty choice; online, Continue shares without asking
     * about difficulty, while No Thanks goes on to it.
     */
    private void askUserToShareHuntStartOnFacebookThenProceed()
    {
        Hunt hunt = getHuntWithID(huntToPlayID);

        if (isOnline() == false)
        {
            askUserDifficultyLevelThenProceed();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setTitle("Share on Facebook");
        builder.setMessage("\"I'm just starting the " + hunt.title + " treasure hunt. Wish me luck finding my treasure!\"");
        builder.setCancelable(true);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id )
            {
                shareHuntStartOnFacebook();
            }
        });
        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id )
            {
                askUserDifficultyLevelThenProceed();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
        // Centre the message text
        TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);
    }

    /**
     * Hunts that allow a restart get a Resume or Restart choice answered in
     * onClick(DialogInterface, int); others resume directly.
     */
    private void userResumingHunt()
    {
        Hunt hunt = getHuntWithID(huntToPlayID);

        if (hunt.restartAllowed())
        {
            // Do you want to restart this hunt? -> Resume or Restart
            //TODO: bold most recent clue in list
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to restart this hunt?");
            builder.setCancelable(true);
            builder.setPositiveButton("Resume", this);
            builder.setNegativeButton("Restart", this);
            AlertDialog alert11 = builder.create();
            dialogShowing = "Do you want to restart this hunt?";
            alert11.show();
        }
        else
        {
            resumeHunt();
        }
    }

    /**
     * The answer arrives in onClick(DialogInterface, int), which finds this dialog by the
     * dialogShowing text set just before show.
     */
    private void askUserDifficultyLevelThenProceed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to use simple or cryptic clues?");
        builder.setCancelable(true);
        builder.setPositiveButton("Simple Clues", this);
        builder.setNegativeButton("Cryptic Clues", this);
        AlertDialog alert11 = builder.create();
        dialogShowing = "Do you want to use simple or cryptic clues?";
        alert11.show();
    }

    /**
     * In-memory copies of the start-screen choices; what later screens read are the editor keys
     * the button handlers stage alongside them.
     */
    private boolean crypticCluesPref = false;
    private boolean multipleChoicePref = false;
    private int startPositionPref = 0;  // TODO: why is this here?


    /**
     * Public and taking a View, the form a layout onClick attribute calls; the "cryptic" put is
     * staged and saved by resumeHunt's commit.
     */
    public void onClickPrefSimpleClue(View view)
    {
        crypticCluesPref = false;

        Button b = (Button) findViewById (R.id.BNCrypticFromPrefs);
        b.setBackgroundResource(R.drawable.grey_recessed_button);
        b = (Button) findViewById (R.id.BNSimpleFromPrefs);
        b.setBackgroundResource( R.drawable.blue_recessed_button);
        editor.putBoolean("cryptic", false);
    }

    /**
     * Mirror of the simple-clue handler, staging "cryptic" as true and swapping the two button
     * highlights.
     */
    public void onClickPrefCrypticClue(View view)
    {
        crypticCluesPref = true;

        Button b = (Button) findViewById (R.id.BNCrypticFromPrefs);
        b.setBackgroundResource(R.drawable.blue_recessed_button);
        b = (Button) findViewById (R.id.BNSimpleFromPrefs);
        b.setBackgroundResource( R.drawable.grey_recessed_button);
        editor.putBoolean("cryptic", true);
    }

    public void onClickPrefFacebook(View view)
    {
        isOnline();
    }

    /**
     * Resumes first, which commits the staged choices and opens the map, then flips back to screen
     * 0 so that screen shows on return.
     */
    public void onClickPrefStart(View view)
    {
        resumeHunt();
        vf.setDisplayedChild(0);
    }

    /**
     * Clue index chosen as the start, 0 meaning the first clue; reset by onResume and each time
     * the start list is rebuilt.
     */
    private int multiStartingPointPosition = 0;


    /**
     * Builds the start-point list: clue 0 is always offered first when the hunt has clues,
     * followed by every later clue flagged isStartingPoint, numbered from 2. clueIndexList maps
     * list positions back to clue indexes; e.g. six clues with clues 2 and 4 flagged give entries
     * 1, 2 and 3 over clue indexes 0, 2 and 4, so tapping the second entry selects clue 2.
     */
    public void PopulateStartingClueList()
    {
        multiStartingPointPosition = 0;

        final Hunt hunt = getHuntWithID(huntToPlayID);
        final ArrayList<Integer> clueIndexList = new ArrayList<Integer>();

        ArrayList<String> startingPointList = new ArrayList<String>();

        if(hunt.clues.length != 0)
        {
            clueIndexList.add(0);
            startingPointList.add("1. " + hunt.clues[0].locationTitle);
        }

        for(int clueIndex = 1, countpos = 2; clueIndex < hunt.clues.length; clueIndex++)
        {
            if (hunt.clues[clueIndex].isStartingPoint) {
                clueIndexList.add(clueIndex);
                startingPointList.add(Integer.toString(countpos) + ". " + hunt.clues[clueIndex].locationTitle);
                countpos++;
            }
        }

        // With at least one start the list is filled and its first entry clicked in code; the
        // getView(0, ...) call made to supply that click's view runs the adapter code below, which
        // assigns itemListTextView before the click listener uses it, and the click stages clue
        // index 0.
        if(startingPointList.size() > 0)
        {
            final ListView listView = (ListView)findViewById(R.id.startPointList);
            ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.start_location_list, R.id.listTextView, startingPointList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Row 0 is drawn grey while no other start is chosen and its TextView is kept
                    // in itemListTextView so the next tap can turn it black; every other row is
                    // drawn black.
                    View view =super.getView(position, convertView, parent);

                    TextView textView=(TextView) view.findViewById(R.id.listTextView);

                    //Set the first clue as default
                    if(position == 0 && multiStartingPointPosition == 0) {
                        textView.setTextColor(Color.parseColor("#939393"));
                        itemListTextView = textView;
                    }
                    else{
                        textView.setTextColor(Color.parseColor("#000000"));
                    }

                    return view;
                }
            };
            listView.setAdapter(adapter);

            // A tap greys the tapped row, turns the previous one black, and stages the mapped clue
            // index under the hunt's "multiStartingPointPosition" key for resumeHunt's commit.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView textView = (TextView) view.findViewById(R.id.listTextView);
                    textView.setTextColor(Color.parseColor("#939393"));
                    itemListTextView.setTextColor(Color.parseColor("#000000"));
                    itemListTextView = textView;

                    String clickedClueItem = (String) listView.getItemAtPosition(position);
                    multiStartingPointPosition = clueIndexList.get(position);
                    editor.putInt(hunt.huntID + "multiStartingPointPosition",multiStartingPointPosition);
                }
            });

            //Select the first item in the list
           listView.performItemClick(listView.getAdapter().getView(0,null,null),0,listView.getAdapter().getItemId(0));
        }
    }


    /**
     * Same staged-put pattern as the clue buttons, for "multiplechoicequestion", with the on and
     * off buttons swapping highlights.
     */
    public void onClickMultiChoiceOn(View view)
    {
        multipleChoicePref = true;

        Button b = (Button) findViewById (R.id.BNMultiOn);
        b.setBackgroundResource( R.drawable.blue_recessed_button);
        b = (Button) findViewById (R.id.BNMultiOff);
        b.setBackgroundResource( R.drawable.grey_recessed_button);
        editor.putBoolean("multiplechoicequestion", true);
    }

    public void onClickMultiChoiceOff(View view)
    {
        multipleChoicePref = false;

        Button b = (Button) findViewById (R.id.BNMultiOn);
        b.setBackgroundResource(R.drawable.grey_recessed_button);
        b = (Button) findViewById (R.id.BNMultiOff);
        b.setBackgroundResource( R.drawable.blue_recessed_button);
        editor.putBoolean("multiplechoicequestion", false);
    }

    //get the reference of current clueID and current ListView
    TextView itemListTextView;

    /**
     * Opens the start-options screen for huntToPlayID. The multiple-choice controls are shown and
     * switched on only when the hunt enables multiple choice, and otherwise hidden with INVISIBLE,
     * which keeps their space. Clue progress and the start position are reset to 0, the start list
     * is rebuilt and simple clues are selected; all these writes are staged and saved only when
     * resumeHunt commits.
     */
    private void userStartingNewHunt()
    {
        vf.setInAnimation(inFromRightAnimation());
        vf.setOutAnimation(outToLeftAnimation());
        vf.setDisplayedChild(4);

        Hunt hunt = getHuntWithID(huntToPlayID);

        if (hunt.multipleChoiceEnabled())
        {
            LinearLayout l1 = (LinearLayout) findViewById(R.id.multiChoiceButs);
            TextView tv= (TextView) findViewById(R.id.multiChoiceText);
            l1.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            multipleChoicePref = true;
            editor.putBoolean("multiplechoicequestion", true);

            Button b = (Button) findViewById (R.id.BNMultiOn);
            b.setBackgroundResource(R.drawable.blue_recessed_button);
            b = (Button) findViewById (R.id.BNMultiOff);
            b.setBackgroundResource(R.drawable.grey_recessed_button);

        }else {

            LinearLayout l1 = (LinearLayout) findViewById(R.id.multiChoiceButs);
            TextView tv= (TextView) findViewById(R.id.multiChoiceText);
            l1.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
            multipleChoicePref = false;
            editor.putBoolean("multiplechoicequestion", false);
        }

        editor.putInt(hunt.huntID + "currentClueID", 0);
        editor.putInt(hunt.huntID + "multiStartingPointPosition", 0);
        PopulateStartingClueList();

        // Reset the crypticCluesPref flag until chosen by user. This does it visually for them.
        crypticCluesPref = false;
        editor.putBoolean("cryptic", false);
        Button b = (Button) findViewById (R.id.BNCrypticFromPrefs);
        b.setBackgroundResource(R.drawable.grey_recessed_button);
        b = (Button) findViewById (R.id.BNSimpleFromPrefs);
        b.setBackgroundResource( R.drawable.blue_recessed_button);
    }

    /**
     * True if any one unlock applies: a user-created hunt, any of the three membership flags, the
     * hunt's free or paid flag, or "allfree".
     */
    private boolean userCanPlayHunt( String huntID )
    {
        return (Hunt.isUserCreatedHunt(huntID, this.settings)
        			|| settings.getBoolean("membership_gold", false)
                    || settings.getBoolean("membership_silver", false)
                    || settings.getBoolean("membership_bronze_all_new", false)
                    || settings.getBoolean(huntID + "free", false)
                    || settings.getBoolean(huntID + "paid",false)
            ||  settings.getBoolean("allfree",false));
    }

    /**
     * Like userCanPlayHunt without the per-hunt flags: true when a membership flag or "allfree"
     * unlocks every hunt at once.
     */
    private boolean allFree()
    {
       return (settings.getBoolean("membership_gold", false)
               || settings.getBoolean("membership_silver",false)
            || settings.getBoolean("membership_bronze_all_new",false)
                || settings.getBoolean("allfree",false));
    }

    /**
     * A hunt counts as started once at least one clue is recorded as done.
     */
    private boolean userHasStartedHunt( String huntID )
    {
        return ( settings.getInt(huntID + "cluesdone", 0) > 0 );
    }

    /**
     * Progress wins over price: e.g. 3 clues done of a 10-clue hunt gives "3 of 10" whatever the
     * flags; an unstarted hunt shows FREE when flagged free, PLAY when another unlock applies, and
     * otherwise a fixed price.
     */
    private String getHuntStatusString( String huntID )
    {
        if (userHasStartedHunt(huntID))
        {
            Hunt hunt = getHuntWithID(huntID);

            return (settings.getInt(huntID + "cluesdone", 0) + " of " + hunt.getCount());
        }
        else {
            if (settings.getBoolean(huntID + "free", false)) {
                return "FREE";
            } else {
                if (userCanPlayHunt(huntID)) {
                    return "PLAY";
                } else {
                    return "\u00A31.79";
                }
            }
        }
    }

    /**
     * Dispatches every view tap by comparing with the bound fields first and then by id, so a row
     * is recognised by its 100 to 199 id only when no named view matched. Any exception from an
     * action is logged and the tap is otherwise ignored.
     */
    public void onClick( final View view )
    {
        try
        {
            if (view == BNmembership || view == RLmembership)
            {
                Intent i3 = new Intent();
                i3.setClass(this, Membership.class);
                startActivity(i3);
            }
            else if (view == BNcreate)
            {
                Intent intent = new Intent();
                intent.setClass(this, Creator.class);
                // Request code 90 is the one onActivityResult checks before reloading hunts.
                startActivityForResult(intent,90);

            }
            else if (view == BNimport)
            {
                vf.setInAnimation(inFromRightAnimation());
                vf.setOutAnimation(outToLeftAnimation());
                vf.setDisplayedChild(2);
            }
            else if (view == BNfree)
            {
                drawFreeCodesScreen();

                vf.setInAnimation(inFromRightAnimation());
                vf.setOutAnimation(outToLeftAnimation());
                vf.setDisplayedChild(3);
            }
            else if (view == BNsettings)
            {
                Intent in = new Intent();
                in.setClass(this, Settings.class);
                startActivity(in);
            }
            else if (view == BNimport2)
            {
                importHunt();
            }
            else if ((view.getId() >= 100) && (view.getId() < 200))
            {
                float scale = getResources().getDisplayMetrics().density;
                float width = getResources().getDisplayMetrics().widthPixels;
                // Sizes are scaled from a 320 px reference width; e.g. 1080 px gives mul 3.375, an
                // image of 540 x 405 px and a 13 px margin.
                float mul = width / 320;
                vf.setInAnimation(inFromRightAnimation());
                vf.setOutAnimation(outToLeftAnimation());
                vf.setDisplayedChild(1);

                selectedHuntID = (String) view.getTag();

                BNplay.setTag(selectedHuntID);

                Hunt hunt = getHuntWithID(selectedHuntID);

                ImageView currentImage = (ImageView) findViewById(R.id.ImageView01);
                currentImage.setImageBitmap(getHuntImage(hunt.huntID, "_160x120"));
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) currentImage.getLayoutParams();
                imageParams.height = (int) (120 * mul);
                imageParams.width = (int) (160 * mul);
                int margin = (int) (4 * mul);
                imageParams.setMargins(margin, margin, margin, margin);
                currentImage.setLayoutParams(imageParams);


                TextView tvTitle = (TextView) findViewById(R.id.TVTitle);
                // Titles longer than 20 characters get four leading spaces.
                if (hunt.title.length() > 20) tvTitle.setText("    " + hunt.title);
                else tvTitle.setText(hunt.title);

                TextView label1 = (TextView) findViewById(R.id.TVDistanceLabel);
                // E.g. mul 3.375 at density 3 gives a text size of 13.5.
                float edscale = 12 * mul / scale;
                label1.setTextSize(edscale);

                TextView label2 = (TextView) findViewById(R.id.TVCluesLabel);
                label2.setTextSize(edscale);

                TextView label3 = (TextView) findViewById(R.id.TVDurationLabel);
                label3.setTextSize(edscale);

                TextView label4 = (TextView) findViewById(R.id.TVProxLabel);
                label4.setTextSize(edscale);

                TextView distance = (TextView) findViewById(R.id.TVDistance);
                distance.setText(String.valueOf(hunt.distance));
                distance.setTextSize(edscale);

                TextView clues = (TextView) findViewById(R.id.TVClues);
                clues.setText(String.valueOf(hunt.getCount()));
                clues.setTextSize(edscale);

                TextView duration = (TextView) findViewById(R.id.TVDuration);
                duration.setText(String.valueOf(hunt.duration));
                duration.setTextSize(edscale);

                TextView prox = (TextView) findViewById(R.id.TVProx);
                prox.setText(hunt.getProxString(settings.getFloat("currentlat", 51.8175f), settings.getFloat("currentlng", -0.3524f)));
                prox.setTextSize(edscale);

                BNplay.setText(getHuntStatusString(hunt.huntID));
                BNplay.setTextSize(edscale);
                BNplay.setHeight((int) (35 * mul));
                BNplay.setWidth((int) (100 * mul));
                ViewGroup.LayoutParams lp = BNplay.getLayoutParams();
                lp.height = (int) (35 * mul);
                BNplay.setLayoutParams(lp);

                TextView desc = (TextView) findViewById(R.id.TVDesc);
                desc.setText(hunt.description);
                desc.setTextSize(15f * mul / scale);
                
                System.out.println("2222 hunt "+ hunt.huntID);
                if(!hunt.creatorName.equals("")){

                TVbyHunt.setText("By "+hunt.creatorName);

                }else {
                    TVbyHunt.setText("");
                }
               

                // Only hunts flagged with their id plus "delete", which saveImportHuntToSdCard
                // sets for imported hunts, show the delete button.
                if(settings.getBoolean(hunt.huntID + "delete", false)){

                    btn_delete_hunt.setVisibility(View.VISIBLE);


                }
                else{

                    btn_delete_hunt.setVisibility(View.GONE);
                }

            }
            else if (view == BNback)
            {
                vf.setInAnimation(inFromLeftAnimation());
                vf.setOutAnimation(outToRightAnimation());
                vf.setDisplayedChild(0);
            }
            else if (view == BNplay)
            {
                if (userCanPlayHunt(selectedHuntID) == true)
                {
                    Log.d("com.ralmetro.Home", "User can play: " + selectedHuntID);
                    huntToPlayID = selectedHuntID;

                    // Started hunts go through the resume-or-restart choice; unstarted ones open
                    // the start options.
                    if (userHasStartedHunt(selectedHuntID))
                    {
                        Log.d("com.ralmetro.Home", "User has started: " + selectedHuntID);

                        userResumingHunt();
                    }
                    else
                    {
                        Log.d("com.ralmetro.Home", "User hasn't started: " + selectedHuntID);
                        userStartingNewHunt();
                    }

                }
                else {
                    Log.d("com.ralmetro.Home", "User can't play: " + selectedHuntID);

                	String huntID = selectedHuntID;
                	
                    
                	// TODO: bit ugly code to create the membership activities intent here, need to move into membership activity
                    if ( PromotionalCodes.totalFreeHuntsAvailable() > 0 )
                    {
                        PromotionalCodes.incrementTotalFreeHuntsUsed();
                        editor.putBoolean(huntID + "paid", true);
                        editor.commit();
                        BNplay.setText(getHuntStatusString(huntID));
                        drawtable();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Free Hunt");
                        builder.setMessage("Congratulations! You used one of your available free hunts and didn't have to pay.");
                        builder.setCancelable(true);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        // Centre the message text
                        TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
                        msgTxt.setGravity(Gravity.CENTER);
                    }
                    else
                        {
                        Intent i3 = new Intent();
                        i3.setClass(this, Membership.class);
                        i3.putExtra("huntID", huntID);
                        startActivity(i3);
                    }
                }
            }
            else if (view.getId() == R.id.BNShareFromPrefs) {
                shareHuntStartOnFacebook();
            }
            else if (view == BNsubmitCode)
            {
                String codeToCheck = ETenterCode.getText().toString();
                if ( codeToCheck.length() == 0 ) return;

                // This exact text, ignoring case, opens the console screen instead of being
                // checked as a code.
                if (codeToCheck.equalsIgnoreCase("show console") )
                {
                    Intent in = new Intent();
                    in.setClass(this, Console.class);
                    startActivity(in);
                    return;
                }

                String errorTitle = null;
                String errorMessage = null;
                // Checks run in this order and only the first failure is reported: invalid,
                // already received from the same sender, outside the window given by the argument
                // 7, then the user's own code.
                if (PromotionalCodes.isValidCode(codeToCheck) == false)
                {
                    errorTitle = "Invalid code";
                    errorMessage = "You have entered an invalid code.  Please check your code and try again.";
                }
                else if (PromotionalCodes.haveReceivedCodeFromSameUserBefore(codeToCheck))
                {
                    errorTitle = "Repeat code";
                    errorMessage = "You have received a code from this friend before.  Please ask other friends to send you codes.";
                }
                else if ( PromotionalCodes.isOutsideWindow(codeToCheck, 7)  )
                {
                    errorTitle = "Expired code";
                    errorMessage = "The code you have entered has expired. Please ask your friend to send you a code again";
                }
                else if (PromotionalCodes.isCodeFromThisUser(codeToCheck))
                {
                	errorTitle = "Invalid code";
                    errorMessage = "You can't use your own codes. Please ask your friends to send you codes instead.";
                }

                if (errorMessage != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(errorTitle);
                    builder.setMessage(errorMessage);
                    builder.setCancelable(true);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    // Centre the message text
                    TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
                    msgTxt.setGravity(Gravity.CENTER);
                    return;
                }

                // The count is read before the code is added, so if exactly one code was needed
                // this one completes a free hunt. Otherwise the count is read again after adding,
                // e.g. 3 needed before gives "You need 2 more codes".
                int codesRemaining = PromotionalCodes.totalCodesNeeded();
                boolean justEnabledFreeHunt = (codesRemaining == 1) ? true : false;
                PromotionalCodes.addReceivedCode(codeToCheck);

                drawFreeCodesScreen();

                String message = null;
                // Display a message saying whether the code was accepted
                if (justEnabledFreeHunt)
                {
                    message = "Your code has been accepted and you have enabled a free hunt.\n\nWhen you \"buy\" your next hunt your hunt you will not be charged.";
                }
                else
                {
                    codesRemaining = PromotionalCodes.totalCodesNeeded();
                    if (codesRemaining == 1)
                    {
                        message = "Your code has been accepted. You need one more code to enable your next free hunt.";
                    }
                    else
                    {
                        message = "Your code has been accepted. You need " + codesRemaining + " more codes to enable your next free hunt";
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Congratulations");
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();
                // Centre the message text
                TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
                msgTxt.setGravity(Gravity.CENTER);
            }

            else if ( view.getId() == R.id.open_map_txt )
            {
                // An empty address does nothing; otherwise the address opens in a maps search.
                String address = getHuntWithID(selectedHuntID).address;
                System.out.println("2222 address "+ address);
                if(address.equals("")){

                }
                else{
                    openMap(address);
                }

            }
            else if ( view.getId() == R.id.By_Hunt_txt )
            {


                String url = getHuntWithID(selectedHuntID).url;
                openBrowser(url);

            }

            else if ( view.getId() == R.id.btn_delete_hunt )
            {


                Hunt hunt=getHuntWithID(selectedHuntID);

                // The delete dialog reports back through dialogListener, whose positive button
                // deletes the hunt still held in selectedHuntID.
                new DeleteDialog(this, dialogListener, hunt.title + "").show();

            }
            else if (view == BNsendCode)
            {
            	// TODO: Refactor out into a "PromotionCodeFactory" class
                String messageBody = "<p>Here's a free hunt gift code for the Ralmetro mobile app:</p>"
                                                + "<p><center> " + PromotionalCodes.getMyValidCode() + " </center></p>"
                                                + "<p>You can <a href=\"http://www.treasure-trail.example/get\">download Ralmetro now</a> from "
                                                + "<a href=\"http://itunes.apple.com/gb/app/ralmetro/idYOUR_APP_ID?mt=8#\">Apple's App Store</a>"
                                                + " or <a href=\"http://play.google.com/store/apps/details?id=com.ralmetro\">Google Play</a>."
                                                + "  It's a treasure hunt and tour guide in one app that makes exploring near your home and visiting new places more rewarding.</p>"
                                                + "<p>This code is for iPhone users and is valid for 24 hours making one of the paid hunts free:</p>"
                                                + "<ol><li>Download the free \"Ralmetro\" app from the App Store.</li>"
                                                + "<li>Click on the \"Free!\" button on the main index page.</li>"
                                                + "<li>Copy and paste the code above into the marked field.</li></ol>"
                                                + "<p>Please do send me a free hunt code in return.</p>"
                                                + "<p>Have fun finding your treasure!</p>";
                // An HTML body and a plain-text body both carry the user's current code;
                // MessageUtil.sendMessage receives the subject, the plain text and the HTML in
                // that order.
                String subject2 = "Play Ralmetro for free";

                String messageBody2 = "Here's a free hunt gift code for the Ralmetro mobile app: "
                        + PromotionalCodes.getMyValidCode()
                        + " .You can download Ralmetro now from Apple's App Store or Google Play, just visit this link http://www.treasure-trail.example/get ."
                        + " It's a treasure hunt and tour guide in one app that makes exploring near your home and visiting new places more rewarding."
                        + " This code is valid for 24 hours making one of the paid hunts free. 1. Download the free \"Ralmetro\" app. 2. Click on the "
                        + "\"Free!\" button on the main index page. 3. Copy and paste the code above into the marked field. "
                        + "Please do send me a free hunt code in return. Have fun finding your treasure!";


                MessageUtil.sendMessage(subject2,messageBody2,messageBody, null, this);

            }
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
        }
    }





    /**
     * Finds a hunt image: files named id plus suffix with .png, .jpg and then .gif in the external
     * folder are tried in turn, and the first that decodes to a non-empty bitmap wins, e.g.
     * "old_town_160x120.png". Next comes a bundled drawable of the same name, and last the default
     * drawable with the same suffix, both decoded by Helper at a 200 x 200 request. An exception
     * while checking files is logged and the drawable fallbacks still run.
     */
    private Bitmap getHuntImage( String huntID, String suffix )
    {
        PackageManager pm = getPackageManager();

        try
        {
            pm.getApplicationInfo(this.getPackageName(), 0);

            // TODO: review need for /mnt/sdcard etc, ensure in line with standard best practice conventions
            File imageFilePNG = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Ralmetro/" + huntID + suffix + ".png");
            if (imageFilePNG.exists() == true)
            {
                String imageFilenamePNG = imageFilePNG.getAbsolutePath();
                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilenamePNG);
                if ((imageBitmap != null) && (imageBitmap.getHeight() > 0) && (imageBitmap.getWidth() > 0)) return imageBitmap;
            }

            File imageFileJPG = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Ralmetro/" + huntID + suffix + ".jpg");
            if (imageFileJPG.exists() == true)
            {
                String imageFilenameJPG = imageFileJPG.getAbsolutePath();
                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilenameJPG);
                if ((imageBitmap != null) && (imageBitmap.getHeight() > 0) && (imageBitmap.getWidth() > 0)) return imageBitmap;
            }

            File imageFileGIF = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Ralmetro/" + huntID + suffix + ".gif");
            if (imageFileGIF.exists() == true)
            {
                String imageFilenameGIF = imageFileGIF.getAbsolutePath();
                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilenameGIF);
                if ((imageBitmap != null) && (imageBitmap.getHeight() > 0) && (imageBitmap.getWidth() > 0)) return imageBitmap;
            }
        }
        catch (Exception e)
        {
            Util.logException(TAG, e);
        }

        // Fall back to a bundled drawable, then to the default hunt image
        int id = getResources().getIdentifier("drawable/" + huntID + suffix, null, getPackageName());
        // getIdentifier returns 0 when no drawable has that name, which skips to the default
        // image.
        if (id != 0) {
            Bitmap imageBitmap = Helper.decodeSampledBitmapFromResource(getApplicationContext().getResources(), id, 200, 200);
            if ((imageBitmap != null) && (imageBitmap.getHeight() > 0) && (imageBitmap.getWidth() > 0)) return imageBitmap;
        }

        id = getResources().getIdentifier("drawable/defaulthuntimage" + suffix, null, getPackageName());

        return Helper.decodeSampledBitmapFromResource(getApplicationContext().getResources(), id, 200, 200);
    }

    /**
     * Sorts the array in place, nearest first, by Hunt.getProx from the given point; an empty
     * array passes last = -1 and returns at once.
     */
    public void quickSort(Hunt[] a,  float currentlat, float currentlng) {
        quickSort(a, 0, a.length - 1, currentlat, currentlng);
    }

    /**
     * Partitions around the first element's proximity: lower walks right over values not above the
     * pivot, upper walks left over larger ones, out-of-place pairs are swapped, and the pivot is
     * finally swapped to upper before both sides are sorted. Example with proximities 5, 2, 8, 1:
     * lower stops at 8 and upper at 1, giving 5, 2, 1, 8; the next pass crosses, the pivot swaps
     * with the 1 at index 2 for 1, 2, 5, 8, and recursion covers indexes 0 to 1 and 3 to 3.
     * getProx is recomputed at every comparison.
     */
    public void quickSort(Hunt[] hunts, int first, int last, float currentlat, float currentlng)
    {

        // Ranges of zero or one element are already sorted.
        if ( (last - first) < 1 ) return;

        int  lower = first;
        int upper = last;
        float pivotValue = hunts[first].getProx(currentlat, currentlng);

        while (upper > lower) {
            while ( (hunts[lower].getProx(currentlat, currentlng) <= pivotValue) && (lower <= last) && (upper > lower)) ++lower;
            while ( (hunts[upper].getProx(currentlat, currentlng) > pivotValue) && (upper >= first) && (upper >= lower)) --upper;
            if ( upper > lower ) swap(hunts, lower, upper);
        }
        swap(hunts, first, upper);
        quickSort(hunts, first, upper - 1, currentlat, currentlng);
        quickSort(hunts, upper + 1, last, currentlat, currentlng);
    }



    public void swap(Hunt[] hunts, int lower, int upper)
    {
        Hunt temp = hunts[lower];
        hunts[lower] = hunts[upper];
        hunts[upper] = temp;
    }

    /**
     * Back on any screen other than 0 slides back to screen 0 and consumes the key. On screen 0,
     * once the one-second delay after onResume has passed, the home screen is launched and the key
     * still reaches the default handling; before the delay only the default handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && vf.getDisplayedChild() != 0)
        {
            viewingblurb = false;
            vf.setInAnimation(inFromLeftAnimation());
            vf.setOutAnimation(outToRightAnimation());
            vf.setDisplayedChild(0);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && vf.getDisplayedChild() == 0 && canPressBackButtonToQuit)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        return super.onKeyDown(keyCode, event);
    }

    private Animation inFromRightAnimation()
    {
        // Slides in from one full parent width to the right over 500 ms, speeding up as it goes;
        // the other three animations use the same duration and interpolator in the other
        // directions.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation()
    {
        // Leaves by sliding one parent width to the left, paired with inFromRightAnimation for
        // forward moves.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private Animation inFromLeftAnimation()
    {
        // Enters from one parent width to the left, paired with outToRightAnimation for moves back
        // to screen 0.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation()
    {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Creates the external folder if needed; when it then exists, bundled hunts are copied and
     * loaded and the update check starts, and when mkdir fails nothing further happens.
     */
    private void makeEmptyDirectory()
    {
        File dir = new File(Environment
                .getExternalStorageDirectory()
                + File.separator + "Ralmetro");

        boolean result = true;

        if (!dir.exists()) result = dir.mkdir();

        if (result)
        {
            copyFilesToMemory();
            checkForUpdates();
        }
    }

	/**
	 * Runs its body only on the first launch after install, tracked by the "new" flag in the
	 * separate "install" preference file. That run deletes the files directly inside two folders
	 * on external storage and then the folders; File.delete fails on a directory that is not
	 * empty, so a folder holding a non-empty subfolder stays. The local editor shadows the field
	 * and writes only to the install file.
	 */
	private void onStartUp()
	{
        SharedPreferences check = getSharedPreferences("install", 0);
        if(!check.getBoolean("new", false))
        {
            // First run of this install: clear out any files left by an earlier install
            File rawFolder;
            rawFolder = new File(Environment.getExternalStorageDirectory()+"/Ralmetro/");

            if(rawFolder.exists()){
                if(rawFolder.listFiles()!=null){
                    File[] files1=rawFolder.listFiles();
                    for(File file:files1){
                        file.delete();
                    }
                }
                rawFolder.delete();
            }

            File rawFolder2;
            rawFolder2 = new File(Environment.getExternalStorageDirectory()+"/hunt/");
            if(rawFolder2.exists()){
                if(rawFolder2.listFiles()!=null){
                    File[] files1=rawFolder2.listFiles();
                    for(File file:files1){
                        file.delete();
                    }
                }
                rawFolder2.delete();
            }
        	SharedPreferences.Editor editor =  check.edit();
            editor.putBoolean("new", true);
            editor.commit();
        }
		
	}

    /**
     * Recursively copies an asset path: an entry that lists no children is copied as a file
     * through copyFile(String), which reads from the "hunts" asset folder and writes to the
     * external folder, while a directory is created under the app's data path before its children
     * are visited.
     */
    private void copyFileOrDir(String path)
    {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try
        {
            assets = assetManager.list(path);
            if (assets.length == 0)
            {
                copyFile( path);
            }
            else
            {
                String fullPath = "/data/data/" + this.getPackageName() + "/" + path;
                File dir = new File(fullPath);
                if (!dir.exists())
                    dir.mkdir();
                for (int i = 0; i < assets.length; ++i)
                {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        }
        catch (IOException ex)
        {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copies the named asset from "hunts" into the external folder under the same name in 1 KB
     * chunks; each stream is set to null once closed, so the finally block closes only what is
     * still open after a failure.
     */
    private void copyFile(String filename)
    {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try
        {
            in = assetManager.open("hunts" + "/" + filename);
            newFileName = Environment.getExternalStorageDirectory() + File.separator + "Ralmetro" +File.separator
                    + filename;

            out = new FileOutputStream(newFileName);


            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

        }
        catch (Exception e)
        {
            Log.e("tag", e.getMessage());
        }
        finally
        {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Util.logException(TAG, e);
            }
        }

    }


    /**
     * The external folder must exist and be listable, since the listing is iterated without a null
     * check. The number of ".raw" names sizes the hunts array, while the full listing is what
     * getHuntUpdated reads.
     */
    private void checkNumberOfFiles() 
    {
    	File rawFolder = new File(Environment.getExternalStorageDirectory()+ File.separator + "Ralmetro");
    	File directory = rawFolder;

    	File[] files = directory.listFiles();

    	// Collect the .raw hunt files

    	ArrayList<File> rawfiles = new ArrayList<File>();
    	for(File current : files)
    		if(current.getName().endsWith(".raw"))
    			rawfiles.add(current);

    	getHuntUpdated(rawfiles, files);
    }	

    /**
     * Replaces hunts with what can be read from the folder and always redraws, even when nothing
     * was read. Every file whose path does not contain ".png" or ".jpg" is tried as a serialized
     * Hunt; successes fill slots in order, failures are logged and skipped, and the array is
     * trimmed to the count read, e.g. five ".raw" files with one unreadable give four hunts.
     */
    private void getHuntUpdated(ArrayList<File> rawfiles, File[] files)    {
	    Util.log(TAG, "Loading " + rawfiles.size() + " hunts ...");

	    int numHunts = rawfiles.size();

	    this.hunts = new Hunt[numHunts];

	    if(numHunts > 0) {
	    	int count = 0;


	    	for(int i = 0; i < files.length; i++) {
	    		String e = files[i] + "";

		    	if(e.contains(".png") || e.contains(".jpg"))
		    		continue;

                try (FileInputStream fis = new FileInputStream(new File(e))) {
                    ObjectInputStream ois = new ObjectInputStream(fis);

                    try {
                        Hunt localHunt = (Hunt) ois.readObject();

                        hunts[count] = localHunt;
                        Util.log(TAG, count + " hunts loaded.  " + hunts[count].filename);

                        count++;
                    } catch ( ClassNotFoundException cnfe ) {
                        Util.logException(TAG + "something is not going", cnfe );
                    }
                    ois.close();
                }        		
                catch (IOException ioe) {
                    Util.logException(TAG, ioe);
                }
	    	}
	    	// a file that no longer reads leaves no empty slot behind
	    	if (count < hunts.length) hunts = Arrays.copyOf(hunts, count);
		}

	    drawtable();
	}

    

    /**
     * Copies every bundled asset in "hunts" except one excluded name to the external folder, then
     * loads the folder; if listing the assets fails nothing is copied but the load still runs.
     */
    private void copyFilesToMemory()
    {
        AssetManager assetManager = getAssets();

        String[] files = null;
        ArrayList<String> huntfiles = new ArrayList<>();
        try {
            files = assetManager.list("hunts");
            huntfiles = new ArrayList<>();
            for (int i = 0; i < files.length; i++)
                if (files[i].contains("ralmetro_data_v10_Shepherds_Bush_en.xml.raw") == false)
            huntfiles.add(files[i]);
        }
        catch(IOException ioe) {
            Util.logException(TAG, ioe);
        }
        for(String huntfile : huntfiles)
        {
            copyFile(huntfile);
        }

        checkNumberOfFiles();
    }



    /**
     * Deletes depth first: files are removed directly, subfolders recursively, and the folder
     * itself last, logging each file that fails to delete.
     */
    void DeleteRecursive(File fileOrDirectory )
    {
        Log.d("DeleteRecursive","DELETEPREVIOUS TOP"+fileOrDirectory.getPath());

        if (fileOrDirectory.isDirectory())
        {
            String [] dir1=fileOrDirectory.list();
            for (int i=0; i<dir1.length;i++){
                File from1 = new File(fileOrDirectory, dir1[i]);
                if(from1.isDirectory())
                {
                    Log.d("DeleteRecursive","Recursive Call"+from1.getPath());
                    DeleteRecursive(from1);
                }
                else
                {
                    Log.d("DeleteRecursive","Delete File"+from1.getPath());
                    if(!from1.delete())
                        Log.d("DeleteRecursive","DELETE FAIL");
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Runs a shell "rm -r" on the path when it exists; the returned process is not waited for and
     * an IOException from exec is ignored.
     */
    public static void deleteFiles(String path) {

        File file = new File(path);

        if (file.exists()) {
            String deleteCmd = "rm -r " + path;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) { }
        }
    }
    private void openBrowser(String url){

        System.out.println("222222" + url);

        if(url != null)
        {
            if(url.length() > 1)
            {
                if(!url.contains("www") && !url.contains("http"))
                    url = "www." + url;
                if(!url.contains("http"))
                    url = "http://" + url;
            }
            else
            {

                System.out.println("222222 nothing to do");
            }
        }

        System.out.println("222222"+ url );

        Intent i= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        startActivity(i);

    }

    /**
     * Uri.encode escapes the address for the query, e.g. "1 High St" becomes "1%20High%20St", and
     * the maps page opens through ACTION_VIEW.
     */
    private void openMap(String address){
        String map= "http://maps.google.co.in/maps?q="+Uri.encode(address);

        Intent i= new Intent(Intent.ACTION_VIEW,Uri.parse(map));
        startActivity(i);

    }




    /**
     * Set in initData from the Preferences first-run check.
     */
    private boolean firsttime =true;
    private boolean secongTime =false;




    /**
     * Creates the external folder when missing, without copying or loading anything.
     */
    private static void makeEmptyDirectory1()
    {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Ralmetro");

        if (!dir.exists())
            dir.mkdir();
    }

    /**
     * Stamps the hunt with the current time in seconds, writes it to app-private storage and the
     * external folder, and commits the free, hidefromcreator and delete flags, the last of which
     * lets the detail screen offer deletion. It runs on the import worker for a new hunt and on
     * the UI thread for a confirmed replacement; exceptions are printed and both file streams are
     * closed in the finally block.
     */
    private void saveImportHuntToSdCard(Hunt hunt)
    {
        FileOutputStream fos = null, fos1 = null;
        try
        {


                hunt.lastupdate = (int)(System.currentTimeMillis() / 1000L);


                fos = openFileOutput(hunt.filename + ".raw", Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                fos1 = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Ralmetro/" +  hunt.filename + ".raw");
                ObjectOutputStream oos1 = new ObjectOutputStream(fos1);
                oos1.writeObject(hunt);
                oos1.close();
                fos1.close();

                oos.writeObject(hunt);
                oos.close();
                fos.close();


                editor.putBoolean(hunt.huntID + "free", true);
                editor.putBoolean(hunt.filename + ".rawhidefromcreator", true);
                editor.putBoolean(hunt.huntID + "delete", true);

                editor.commit();


        }
        catch(Exception e){


            System.out.println("exceptions boys "+e);
            e.printStackTrace();
        }
        finally
        {
            try {
                if (fos != null) fos.close();
                if (fos1 != null) fos1.close();
            } catch (IOException e) {
                Util.logException(TAG, e);
            }
        }
    }

    /**
     * Returns to screen 0, then deletes only the copy in the external folder; the app-private copy
     * and the hunt's flags stay. On success a toast is shown and the folder is reloaded so the
     * table no longer lists the hunt; if deletion fails nothing is reported.
     */
    private void deleteHunt(Hunt hunt ){

        vf.setInAnimation(inFromLeftAnimation());
        vf.setOutAnimation(outToRightAnimation());
        vf.setDisplayedChild(0);

        String rawFolder = Environment.getExternalStorageDirectory().toString() + "/Ralmetro/";
        String rawFile = hunt.filename + ".raw";
        rawFile = rawFolder +rawFile;

        File huntFile = new File(rawFile);
        boolean deleted = huntFile.delete();

        if(deleted) {

            Toast.makeText(getApplicationContext(), hunt.title + " deleted", Toast.LENGTH_LONG).show();

             checkNumberOfFiles();
        }
    }




    /**
     * Asks for the public profile read permission; the outcome arrives in the callback registered
     * by fbCallbackManager.
     */
    private void fbLogin(){
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PUBLIC_PROFILE));


    }
    /**
     * Registers the login callback on the shared callbackManager: a success with a token shows a
     * toast and any exception there is swallowed, a cancel does nothing, and an error shows its
     * message.
     */
    private void fbCallbackManager() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            String userid = null;
                            if (loginResult != null) {
                                userid = loginResult.getAccessToken().getUserId();
                            }
                            if (loginResult.getAccessToken().getToken() != null) {
                                Toast.makeText(Home.this, "got the token", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                       Toast.makeText(getApplicationContext(),exception.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
    }

  ////////////////////////////LOCATION CODE START HERE/////////////////////////////
    private void locationUpdate(){
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    paramDialogInterface.dismiss();
                }
            });
            dialog.show();
        }
        else{
            try {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
                } else {
                    if(gps_enabled){
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 500, mLocationListener);
                        Location lastKnownLocation = mLocationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastKnownLocation != null) {
                            editor.putFloat("currentlat", (float)lastKnownLocation.getLatitude());
                            editor.putFloat("currentlng", (float)lastKnownLocation.getLongitude());

                            editor.commit();
                        }
                    }else if(network_enabled){
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 500, mLocationListener);
                        Location lastKnownLocation = mLocationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastKnownLocation != null) {
                            editor.putFloat("currentlat", (float)lastKnownLocation.getLatitude());
                            editor.putFloat("currentlng", (float)lastKnownLocation.getLongitude());

                            editor.commit();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                Util.logException(TAG, e);
            }

        }

    }

    /**
     * Stores each fix and redraws the table so the sort and distances follow the user. On the
     * first fix ever, tracked by "firstlocation", any partner hunt within 500 m, e.g. one 320 m
     * away but not one 600 m away, is recorded as "partnershipinstall", the last match in array
     * order winning.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            if (hunts != null && settings.getBoolean("firstlocation", true)) {
                for(int i = 0; i < hunts.length; i++) {
                    if(settings.getBoolean(hunts[i].huntID + "ispartner", false)) {
                        Location temp= new Location("");
                        temp.setLatitude(hunts[i].lat);
                        temp.setLongitude(hunts[i].lng);
                        if(loc.distanceTo(temp) < 500f)
                            editor.putString("partnershipinstall", hunts[i].huntID);
                    }
                }

                editor.putBoolean("firstlocation", false);
            }
            editor.putFloat("currentlat", (float) loc.getLatitude());
            editor.putFloat("currentlng", (float) loc.getLongitude());

            editor.commit();

            // This may be better placed into its own asynch task with a progress icon and iterrupt user request option to prevent locking up when used while walking?
            if (hunts != null) {
                drawtable();
            }
        }

        public void onProviderDisabled(String provider) { }
        public void onProviderEnabled(String provider) { }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    }

    /**
     * Deletes the hunt still in selectedHuntID when the delete dialog is confirmed; cancelling
     * leaves it.
     */
    private DeleteDialogListener dialogListener = new  DeleteDialogListener() {
        public void onPostiveClick() {

            Hunt hunt=getHuntWithID(selectedHuntID);
            deleteHunt(hunt);

        }
        public void onNegativeClick() {
            // Do nothing
        }
    };
    /**
     * Created during construction on the UI thread, so messages posted by the worker threads are
     * handled there. arg1 codes: 0 import succeeded, 1 import failed, 2 redraw, 3 update list
     * ready, 4 downloads finished; any exception is logged.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try {
                if (msg.arg1 == 0) // SUCCESS
                {
                    // The success branch acts only when pd exists, which importHunt ensures by
                    // assigning it before starting the worker.
                    if (pd != null) {
                        try {
                            pd.dismiss();
                        }
                        catch(Exception e)
                        {
                            //do nothing
                        }

                        // An existing id leads to a replace prompt; Replace saves the new hunt to
                        // both locations, swaps it into hunts and redraws, while Cancel leaves the
                        // array as it was, though the app-private copy was already written during
                        // parsing.
                        if (replacementHunt != null)
                        {
                            DialogUtil.showMessage(Home.this,
                                    "Replace Hunt?",
                                    "The hunt you are importing has the same ID as an existing hunt and will replace it.  Are you sure you want to replace it?",
                                    true,
                                    "Replace", new OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveImportHuntToSdCard(replacementHunt);
                                            replaceExistingHuntWithNewHunt(replacementHunt);
                                            drawtable();
                                        }
                                    }, "Cancel", null);
                        }
                        else {
                            // A new hunt is already in hunts, so it is drawn at once, and OK opens
                            // the start options for the huntToPlayID set by the worker.
                            drawtable();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                            builder.setMessage("Hunt imported successfully.");
                            builder.setTitle("Play Hunt");
                            builder.setCancelable(true);
                            builder.setNeutralButton("OK", new OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    userStartingNewHunt();
                                }
                            });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                            // Centre the message text
                            TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
                            msgTxt.setGravity(Gravity.CENTER);

                        }
                    }
                } else if (msg.arg1 == 1) // FAILED TO IMPORT HUNT
                {

                    if (pd != null) {
                        try {
                            pd.dismiss();
                        }
                        catch(Exception e)
                        {
                            //do nothing
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setMessage("Sorry there has been an error while processing the text.\n\n" + importHuntErrorMessage);
                    builder.setTitle("Error");
                    builder.setCancelable(true);
                    builder.setNeutralButton("OK", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    // Centre the message text
                    TextView msgTxt = (TextView) alert11.findViewById(android.R.id.message);
                    msgTxt.setGravity(Gravity.CENTER);

                } else if (msg.arg1 == 2) {
                    drawtable();
                } else if (msg.arg1 == 3) {
                    // The download prompt appears only when files are queued and
                    // Preferences.getLastUpdate differs from the length of filesToDownload; with
                    // nothing queued the table is redrawn.
                    if (filesToDownload.length() > 0) {
                        final Preferences prefs = Preferences.getInstance(Home.this);
                        if (prefs.getLastUpdate() != filesToDownload.length()) {
                            askUserToDownloadUpdates(availableUpdatesMessage);
                        }
                    } else {
                        drawtable();
                    }
                } else if (msg.arg1 == 4) {
                    //Call hunt checker now.
                    {
                        // Reloads hunts from the folder, which also redraws, marks the first run
                        // done by giving Preferences a non-null message and dismisses the progress
                        // dialog, dismissing it too if any step throws; a final draw follows
                        // either way.
                        try {
                            checkNumberOfFiles();
                            final Preferences prefs = Preferences.getInstance(Home.this);
                            prefs.setMessage("something not null");
                            pd.dismiss();
                        } catch (Exception e) {
                            pd.dismiss();
                        }
                            drawtable();

                    }
                }

            }
            catch(Exception e)
            {
                Util.logException(TAG, e);
            }
        }
    };
}
