/*
 * Shows a splash layout for about two seconds on launch, then rewrites a fixed set of boolean
 * flags in a shared preferences file and opens either the home screen or the first intro screen.
 * onCreate runs on the main thread: it starts crash reporting, prepares sounds, sets the layout
 * and hands the application context and files directory to Util, then starts a background thread.
 * That thread sleeps, reads whether the intro has been seen, writes every unlock, partner and hide
 * flag through one editor, and commits. It then launches the next activity only if this one is
 * still alive. PREFS_NAME names the preferences file that is both read and written.
 */
package com.ralmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.dorberen.util.Util;
import com.dorberen.util.ViewUtil;

import io.fabric.sdk.android.Fabric;

/**
 * Holds no instance fields, so all work happens in onCreate and the thread it starts; a new
 * instance, for example after rotation, repeats the whole sequence including the wait and the
 * writes.
 */
public class Splash extends Activity {      

	/**
	 * Tag passed to every Util logging call in this class, so log lines from the splash can be
	 * picked out by it.
	 */
	private static final String TAG = "com.ralmetro.Splash";
	
	/**
	 * Runs on the main thread for each new instance. The setup steps come before the thread
	 * starts, so Util already has the context and files directory when the background work logs
	 * anything.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {    
    	super.onCreate(savedInstanceState);

		// Crash reporting is started first so that failures in the rest of onCreate and in the
		// splash thread are reported.
		Fabric.with(this, new Crashlytics());

		// The result of getInstance is discarded; initSounds is then given this activity before
		// loadSounds is called, and all three run before the layout is set.
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
    	setContentView(R.layout.splash);
    	
    	// Records 320 by 480 as the design screen size in ViewUtil before any later screen is
    	// shown.
    	ViewUtil.setDesignedForScreenSize(320,480);
		
		// The application context is stored rather than this activity, and it stays valid after
		// the splash calls finish.
		Util.setApplicationContext(getApplicationContext());
    	Util.setApplicationFilesDir(getFilesDir());
    	
    	// Writes a blank separator, then the date, then a launch message, so each launch starts a
    	// new block in the log.
    	Util.log(TAG,"\n\n"); Util.logDate(TAG); Util.log(TAG,"Launching Ralmetro");
    	
    	
		// The wait runs off the main thread so the splash layout stays drawn; sleeping on the main
		// thread would block drawing for the full two seconds.
		Thread splashTread = new Thread() {           
	        @Override
	        public void run() {
	            try {
	                // Sleeps in 100 ms steps until waited reaches 2000, which is twenty steps, so
	                // about two seconds plus scheduling delay.
	                int waited = 0;
	                // Splash screen pause time
	                while (waited < 2000) {
	                    // sleep here is Thread.sleep because the anonymous class extends Thread;
	                    // an interrupt throws InterruptedException and cuts the wait short.
	                    sleep(100);
	                    waited += 100;
	                }
					}
					catch (Exception e) {
						// Any exception, including an interrupt, is only logged; the finally block
						// still runs, so an interrupted wait just ends the splash early.
						Util.logException(TAG,e);
					}
               	finally {
               		// The intro flag is read before the editor writes anything, and none of the
               		// writes touch seenhowto. A missing key reads as false, so a fresh install
               		// goes to the intro.
               		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

               		//get has been shown intro
               	    boolean introShown = prefs.getBoolean("seenhowto", false);
               	    
               	    /*
               	     * Unlock, partner and hide-from-creator flags for each hunt;
               	     * for repeated keys the last value written wins
               	     */
               		
               		//get sharedpreferences details
               		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

               		// settings opens the same file as prefs. All puts go into this one editor and
               		// take effect together at commit, and for a key put more than once the last
               		// put wins.
               		SharedPreferences.Editor editor = settings.edit();
               		
               		//set unlock
               		editor.putBoolean("covent_gardenfree", false);
               		editor.putBoolean("wallace_collectionfree", false);
                   	// champs_elyseesfree, trafalgar_squarefree and shepherds_bushfree are put true
                   	// again further down, so those later puts leave the stored value unchanged.
                   	editor.putBoolean("champs_elyseesfree", true);
                   	editor.putBoolean("trafalgar_squarefree", true);
                   	editor.putBoolean("shepherds_bushfree", true);
                   	
                   	editor.putBoolean("westminster_archives_covent_gardenfree", true);
                   	editor.putBoolean("admc_libraryfree", true);
                   	// This true is overwritten by the false put for science_museumfree further
                   	// down, so the stored value is false. It is the only key in this first group
                   	// whose two puts disagree.
                   	editor.putBoolean("science_museumfree", true);
                   	editor.putBoolean("rigafree", true);
                   	editor.putBoolean("athens_national_gardenfree", true);
                   	editor.putBoolean("hatfield_house_west_gardenfree", true);
                   	editor.putBoolean("hatfield_house_stable_yardfree", true);
                   	editor.putBoolean("fitzwilliam_museumfree", true);
                   	editor.putBoolean("bolton_abbey_priory_trailfree", true);
               		
                   	// Partner flags are all set true. warwickispartner is true while warwickfree
                   	// is put false below, since the two kinds of flag are separate keys and can
                   	// differ.
                   	editor.putBoolean("warwickispartner", true);
               		editor.putBoolean("wallace_collectionispartner", true);
                   	editor.putBoolean("westminster_archives_covent_gardenispartner", true);
                   	editor.putBoolean("admc_libraryispartner", true);
                   	editor.putBoolean("rigaispartner", true);
                   	editor.putBoolean("athens_national_gardenispartner", true);
                   	editor.putBoolean("hatfield_house_west_gardenispartner", true);
                   	editor.putBoolean("hatfield_house_stable_yardispartner", true);
                   	editor.putBoolean("fitzwilliam_museumispartner", true);
                   	editor.putBoolean("bolton_abbey_priory_trailispartner", true);
                   	
                   	// From here each hunt gets a pair of puts: its unlock flag, then its hide
                   	// flag. The hide flag is true for every hunt in the list.
                   	editor.putBoolean("hatfield_park_farmfree", true);
            				// Hide keys are the hunt's data resource name,
            				// ralmetro_data_v10_<Name>_en.xml.raw, followed by "hidefromcreator".
            				// Unlock keys are the lowercase underscored hunt name followed by
            				// "free", and partner keys end in "ispartner" instead. Renaming a hunt
            				// means changing all of its keys together.
            				editor.putBoolean("ralmetro_data_v10_Hatfield_Park_Farm_en.xml.rawhidefromcreator", true);
                   	
                   	// admc_libraryfree was already put true above; putting it again with the same
                   	// value changes nothing.
                   	editor.putBoolean("admc_libraryfree", true);
            				editor.putBoolean("ralmetro_data_v10_ADMC_Library_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("athens_national_gardenfree", true);
            				editor.putBoolean("ralmetro_data_v10_Athens_National_Garden_en.xml.rawhidefromcreator", true);
                   	
                   	// A false unlock flag is written on every launch, so a true value stored under
                   	// birminghamfree by any earlier run is reset here. The same holds for each key
                   	// put false.
                   	editor.putBoolean("birminghamfree", false);
            				editor.putBoolean("ralmetro_data_v10_Birmingham_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("bolton_abbey_priory_trailfree", true);
            				editor.putBoolean("ralmetro_data_v10_Bolton_Abbey_Priory_Trail_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("british_museumfree", false);
            				editor.putBoolean("ralmetro_data_v10_British_Museum_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("cambridgefree", false);
            				editor.putBoolean("ralmetro_data_v10_Cambridge_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("champs_elyseesfree", true);
            				editor.putBoolean("ralmetro_data_v10_Champs_Elysees_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("knebworth_dinosaur_trailfree", true);
            				editor.putBoolean("ralmetro_data_v10_Knebworth_Dinosaur_Trail_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("covent_gardenfree", false);
            				editor.putBoolean("ralmetro_data_v10_Covent_Garden_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("dulwich_picture_galleryfree", false);
            				editor.putBoolean("ralmetro_data_v10_Dulwich_Picture_Gallery_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("eiffel_towerfree", false);
            				editor.putBoolean("ralmetro_data_v10_Eiffel_Tower_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("fitzwilliam_museumfree", true);
            				editor.putBoolean("ralmetro_data_v10_Fitzwilliam_Museum_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("guildfordfree", false);
            				editor.putBoolean("ralmetro_data_v10_Guildford_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("harpendenfree", false);
            				editor.putBoolean("ralmetro_data_v10_Harpenden_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("hatfield_house_stable_yardfree", true);
            				editor.putBoolean("ralmetro_data_v10_Hatfield_House_Stable_Yard_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("hatfield_house_west_gardenfree", true);
            				editor.putBoolean("ralmetro_data_v10_Hatfield_House_West_Garden_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("knebworth_gardenfree", true);
            				editor.putBoolean("ralmetro_data_v10_Knebworth_Garden_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("leedsfree", false);
            				editor.putBoolean("ralmetro_data_v10_Leeds_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("louvrefree", false);
            				editor.putBoolean("ralmetro_data_v10_Louvre_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("national_galleryfree", false);
            				editor.putBoolean("ralmetro_data_v10_National_Gallery_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("notre_damefree", false);
            				editor.putBoolean("ralmetro_data_v10_Notre_Dame_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("natural_history_museumfree", false);
            				editor.putBoolean("ralmetro_data_v10_Natural_History_Museum_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("ottowa_frenchfree", true);
            				editor.putBoolean("ralmetro_data_v10_Ottowa_French_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("oxfordfree", false);
            				editor.putBoolean("ralmetro_data_v10_Oxford_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("piazza_della_signoriafree", true);
            				editor.putBoolean("ralmetro_data_v10_Piazza_Della_Signoria_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("piazza_del_duomofree", true);
            				editor.putBoolean("ralmetro_data_v10_Piazza_Del_Duomo_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("redbournfree", true);
            				editor.putBoolean("ralmetro_data_v10_Redbourn_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("richard_iii_in_leicesterfree", false);
            				editor.putBoolean("ralmetro_data_v10_Richard_III_In_Leicester_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("rigafree", true);
            				editor.putBoolean("ralmetro_data_v10_Riga_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("royal_weddingfree", false);
            				editor.putBoolean("ralmetro_data_v10_Royal_Wedding_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("sacre_coeurfree", false);
            				editor.putBoolean("ralmetro_data_v10_Sacre_Coeur_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("salisbury_cathedralfree", false);
            				editor.putBoolean("ralmetro_data_v10_Salisbury_Cathedral_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("salisburyfree", false);
            				editor.putBoolean("ralmetro_data_v10_Salisbury_en.xml.rawhidefromcreator", true);
                   	
                   	// This false comes after the true put for the same key near the top, so
                   	// science_museumfree ends up stored as false.
                   	editor.putBoolean("science_museumfree", false);
            				editor.putBoolean("ralmetro_data_v10_Science_Museum_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("sheffieldfree", false);
            				editor.putBoolean("ralmetro_data_v10_Sheffield_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("shepherds_bushfree", true);
            				editor.putBoolean("ralmetro_data_v10_Shepherds_Bush_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("sohofree", false);
            				editor.putBoolean("ralmetro_data_v10_Soho_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("old_towne_orangefree", true);
            				editor.putBoolean("ralmetro_data_v10_Old_Towne_Orange_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("stokefree", false);
            				editor.putBoolean("ralmetro_data_v10_Stoke_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("st_albans_cathedralfree", false);
            				editor.putBoolean("ralmetro_data_v10_St_Albans_Cathedral_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("st_albansfree", false);
            				editor.putBoolean("ralmetro_data_v10_St_Albans_en.xml.rawhidefromcreator", true);
                   	
                   	// warwickfree is false even though warwickispartner was put true above.
                   	editor.putBoolean("warwickfree", false);
            				editor.putBoolean("ralmetro_data_v10_Warwick_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("tate_britainfree", false);
            				editor.putBoolean("ralmetro_data_v10_Tate_Britain_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("thessaloniki_1free", true);
            				editor.putBoolean("ralmetro_data_v10_Thessaloniki_1_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("tower_bridgefree", false);
            				editor.putBoolean("ralmetro_data_v10_Tower_Bridge_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("trafalgar_squarefree", true);
            				editor.putBoolean("ralmetro_data_v10_Trafalgar_Square_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("versaillesfree", false);
            				editor.putBoolean("ralmetro_data_v10_Versailles_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("victoria_and_albertfree", false);
            				editor.putBoolean("ralmetro_data_v10_Victoria_And_Albert_en.xml.rawhidefromcreator", true);
                   	
                   	// wallace_collectionfree was already put false in the first group, so both
                   	// puts agree and the key stays false.
                   	editor.putBoolean("wallace_collectionfree", false);
            				editor.putBoolean("ralmetro_data_v10_Wallace_Collection_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("westminster_archives_covent_gardenfree", true);
            				editor.putBoolean("ralmetro_data_v10_Westminster_Archives_Covent_Garden_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("yorkfree", false);
            				editor.putBoolean("ralmetro_data_v10_York_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("york_minsterfree", false);
            				editor.putBoolean("ralmetro_data_v10_York_Minster_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("national_portrait_galleryfree", false);
            				editor.putBoolean("ralmetro_data_v10_National_Portrait_Gallery_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("hatfield_housefree", true);
            				editor.putBoolean("ralmetro_data_v10_Hatfield_House_en.xml.rawhidefromcreator", true);
                   	
                   	editor.putBoolean("liverpoolfree", false);
            				editor.putBoolean("ralmetro_data_v10_Liverpool_en.xml.rawhidefromcreator", true);
                   	
                   	
               		//save details
               		editor.commit();
               		
                    // The commit above blocks this thread until the values are stored, so the new
                    // flags are in place before the next activity starts. The target is chosen
                    // from the flag read before the writes: introShown true goes to Home, and
                    // false, including a missing key, goes to intro_p1.
                    Intent intent = new Intent();
                    
                    //send user to the intro if they havent seen it before, otherwise to the home page
                    if(introShown) intent.setClass(Splash.this,Home.class);
               		else intent.setClass(Splash.this,intro_p1.class);
                
                    // A splash left with Back, or replaced on rotation, opens nothing.
                    if (!isFinishing() && !isDestroyed()) {
                    // finish removes the splash only when startActivity also runs, so Back from
                    // the next screen does not return to it.
                    startActivity(intent);
							finish();
                    }
                }
            }       
        };
        // onCreate returns right after starting the thread. The thread reaches this activity's
        // methods through the anonymous class, which is why the alive check guards the launch.
        splashTread.start();
    }
    
    /**
     * This static constant is referenced above its declaration, which Java allows for fields. It
     * names the preferences file used by both getSharedPreferences calls.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
}
