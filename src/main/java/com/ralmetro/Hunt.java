/*
 * Holds one treasure hunt: its summary fields and its array of clues, filled either by loadFromXML
 * (reached directly or through importhunt) or by the two-argument constructor for a new hunt, and
 * written back out as a plist by toXML. The per-clue accessors all index into clues by position,
 * so clues must be filled before any of them is called. Player progress is not kept in the object
 * but in SharedPreferences under keys built from huntID plus "clue", the index and a suffix;
 * drawMap reads those keys to pick marker icons and restart resets them. The three feature flags
 * each pair with a Set flag, so their getters return a fallback until loadFromXML or a setter has
 * run.
 */
package com.ralmetro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.dorberen.util.Base64;
import com.dorberen.util.Base64DecoderException;
import com.dorberen.util.NumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Each instance is one hunt; the public fields mirror the Summary dictionary of its plist, and
 * clues mirrors the Clues array, indexed by position in the file rather than by clueID.
 */
public class Hunt implements Serializable {

	private static final long serialVersionUID = 7526426323622776147L;
	private static final String TAG = "com.ralmetro.Home";
	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences.Editor editor = null;

	public boolean muteSound;		// false by default

	public String huntID;			// eg tfl-tube-lines-broken
	public String filename; 		// filename if user made, or same as huntID if not
	public String description;
	public String creatorName;
	public String title;
	public String language;
	public String tags;
	public String url;
	public String address;
	/**
	 * Start point of the hunt in degrees; getProx measures distances from here, and both stay 0
	 * when the XML omits them.
	 */
	public float lat;
	public float lng;
	public float distance;
	/**
	 * Falls back to 60 when the XML value is missing or is not a whole number.
	 */
	public int duration;
	/**
	 * Only stored on load; appendAsXMLTo ignores it and writes the largest clueID found in clues
	 * instead.
	 */
	public int lastClueID;
	public int lastupdate; // epoch time in seconds
	public boolean usesbespokemap;
	/**
	 * Order matches the XML array; a null array entry leaves a null slot here.
	 */
	public SingleClue[] clues;
	/**
	 * One row per clue with 5 slots each; allocated by setQuestionsToZero, and a slot is set to 1
	 * by tryMultiChoiceQuestionAndWrong.
	 */
	public int[][] choicemade;
	/**
	 * Each flag below pairs with a Set flag; while the Set flag is false the getter returns its
	 * fallback (false for multiple choice, true for restart and reveal) instead of the stored
	 * value.
	 */
	private boolean multiplechoiceenable;
	private boolean multiplechoiceenableset;
    private boolean restartallowed;
	private boolean restartallowedSet;
    private boolean revealenabled;
	private boolean revealenabledSet;

	/**
	 * Marker of the current clue from the last drawMap call; the click listener opens its info
	 * window.
	 */
	Marker mYmarker = null;
	
	Activity mContext;
	
	/**
	 * Leaves clues and most string fields null, so loadFromXML must succeed before accessors or
	 * toXML are used; importhunt calls this with an empty name.
	 */
	public Hunt(String filename) {
		this.filename = filename;
		this.lastupdate = (int)(System.currentTimeMillis()/1000);
		muteSound = false;
	}
	
	public boolean triedMultiChoiceQuestion(int chestIndex, int questionIndex) {
		return false;
	}

	/**
	 * Reads every Summary key, substituting a default for each missing one, and then builds one
	 * SingleClue per Clues entry. It returns false when the stream cannot be parsed or there is no
	 * Clues array, putting the message into errorText when that is not null. Summary fields
	 * already assigned stay changed even on that false return. Only a bad latitude or longitude
	 * escapes as a NumberFormatException; bad distance and duration values quietly take their
	 * defaults.
	 */
	public boolean loadFromXML(InputStream is, StringBuilder errorText) throws NumberFormatException {
		
		XMLPropertyList xml;
		try {
			
			xml = new XMLPropertyList(is);
			
		} catch (Exception e) {
			System.err.println("XMLPropertyList Error: " + e.getMessage());
			if (errorText != null) errorText.append(e.getMessage());
			return false;
		}
		
		if (xml.getConfiguration("Summary.HuntID")!=null) {
			// Locale.US keeps the lowering independent of the device locale, so an "I" always
			// becomes a plain "i" even under a Turkish locale.
			this.huntID = xml.getConfiguration("Summary.HuntID").toLowerCase(Locale.US);	// make hunt ID's all low case
		} else {
			this.huntID = "";
		}
		if (xml.getConfiguration("Summary.Description")!=null) {
			this.description = xml.getConfiguration("Summary.Description");
		} else {
			this.description = "";
		}
		if (xml.getConfiguration("Summary.CreatorName")!=null) {
			this.creatorName = xml.getConfiguration("Summary.CreatorName");
			System.out.println("url " + this.creatorName );
		} else {
			this.creatorName = "";
		}
		if (xml.getConfiguration("Summary.Title")!=null) {
			this.title = xml.getConfiguration("Summary.Title");
		} else {
			this.title = "";
		}
		if (xml.getConfiguration("Summary.Language")!=null) {
			this.language = xml.getConfiguration("Summary.Language");
		} else {
			this.language = "";
		}
		if (xml.getConfiguration("Summary.Tags")!=null) {
			this.tags = xml.getConfiguration("Summary.Tags");
		} else {
			this.tags = "";
		}
		if (xml.getConfiguration("Summary.CreatorURL")!=null) {
			this.url = xml.getConfiguration("Summary.CreatorURL");
			System.out.println("url " + this.url );
		} else {
			this.url = "";
		}
		if (xml.getConfiguration("Summary.CreatorAddress")!=null) {
			this.address = xml.getConfiguration("Summary.CreatorAddress");
			System.out.println("url " + this.address );
		} else {
			this.address = "";
		}
		// Unlike distance and duration, a coordinate that NumberUtil.parseFloat rejects is
		// rethrown with the key name and the offending text, so the whole load fails instead of
		// placing the hunt at a default spot.
		if (xml.getConfiguration("Summary.LocationLat")!=null) {
			String coord = xml.getConfiguration("Summary.LocationLat");
			try {
				this.lat = NumberUtil.parseFloat(coord);
			} catch (NumberFormatException e) {
				throw new NumberFormatException ( "Summary.LocationLat should be a decimal number, but is: " + coord);
			}
		} else {
			this.lat = 0f;
		}
		if (xml.getConfiguration("Summary.LocationLon")!=null) {
			String coord = xml.getConfiguration("Summary.LocationLon");
			try {
				this.lng = NumberUtil.parseFloat(coord);
			} catch (NumberFormatException e) {
				throw new NumberFormatException ( "Summary.LocationLon should be a decimal number, but is: " + coord);
			}
		} else {
			this.lng = 0f;
		}
		if (xml.getConfiguration("Summary.Distance")!=null) {
			String dist = xml.getConfiguration("Summary.Distance");
			try {
				this.distance = NumberUtil.parseFloat(dist);
			} catch (NumberFormatException e) {
				this.distance = 1f;
			}
		} else {
			this.distance = 1f;
		}
		// Integer.parseInt rejects decimals, so a duration of "90.5" falls back to 60.
		if (xml.getConfiguration("Summary.Duration")!=null) {
			String dur = xml.getConfiguration("Summary.Duration");
			try {
				this.duration = Integer.parseInt(dur);
			} catch (NumberFormatException e) {
				this.duration = 60;
			}
		} else {
			this.duration = 60;
		}
		// getConfigurationInteger returns null for an absent key, which selects 0 here.
		if (xml.getConfigurationInteger("Summary.LastClueID")!=null) {
			this.lastClueID = xml.getConfigurationInteger("Summary.LastClueID");
		} else {
			this.lastClueID = 0;
		}
		if (xml.getConfigurationBoolean("Summary.HasBespokeMap")!=null) {
			this.usesbespokemap = xml.getConfigurationBoolean("Summary.HasBespokeMap");
		} else {
			this.usesbespokemap = false;	// default
		}
		if (xml.getConfigurationBoolean("Summary.RestartAllowed")!=null) {
			this.restartallowed = xml.getConfigurationBoolean("Summary.RestartAllowed");
		} else {
			this.restartallowed = true;	// default
        }
		// The Set flags are marked true whether or not the key exists, so after a load the
		// defaults chosen here replace the getter fallbacks.
		this.restartallowedSet = true;
		if (xml.getConfigurationBoolean("Summary.RevealEnabled")!=null) {
			this.revealenabled = xml.getConfigurationBoolean("Summary.RevealEnabled");
		} else {
			this.revealenabled = true;	// default
        }
		this.multiplechoiceenableset = true;
		// allows individual hunts to override multipleChoiceEnabled:
		if (xml.getConfigurationBoolean("Summary.MultipleChoice")!=null) {
			this.multiplechoiceenable = xml.getConfigurationBoolean("Summary.MultipleChoice");
		} else {
			this.multiplechoiceenable = false;	// default
        }
		this.revealenabledSet = true;

		// A missing Clues array fails the load even though every Summary field above has already
		// been overwritten.
		ArrayList<HashMap<String, Object>> cluesarray = xml.getConfigurationArray("Clues");
		if (cluesarray==null)
		{
			System.err.println ( "Could not find clues array in xml" );
			if (errorText != null) errorText.append("Could not find clues array in xml");
			return false;
		}
		
		// A null entry leaves its slot null, and any accessor given that index would then throw.
		this.clues = new SingleClue[cluesarray.size()];
		for (int i=0; i<cluesarray.size(); i++)
		{
			if ( cluesarray.get( i )!=null ) {
				clues[i] = new SingleClue( cluesarray.get( i ) );
			}
		}
		
		// Marks the load time in epoch seconds, replacing the value set by the constructor.
		this.lastupdate = (int)(System.currentTimeMillis()/1000);

		return true;
	}

    /**
     * Returns true until loadFromXML or setRevealEnabled has set the flag.
     */
    public boolean revealEnabled() {
        if (!revealenabledSet) {
            return true;
        }
        return revealenabled;
    }

    public boolean restartAllowed() {
        if (!restartallowedSet) {
            return true;
        }
        return restartallowed;
    }

	/**
	 * Returns false until loadFromXML or setMultipleChoiceEnable has set the flag.
	 */
	public boolean multipleChoiceEnabled() {

		if (!multiplechoiceenableset) {
			return false;
		}

		return multiplechoiceenable;
    }

	/**
	 * Setting the Set flag as well makes the getter honour this value from now on.
	 */
	public void setMultipleChoiceEnable(boolean multiplechoiceenable) {
		this.multiplechoiceenable = multiplechoiceenable;
		this.multiplechoiceenableset = true;
	}

	/**
	 * The player's own preference, kept apart from the hunt's multiplechoiceenable; it is neither
	 * read from nor written to the XML.
	 */
	private boolean playermultiplechoice;
	public void setPlayerMultiPreference(boolean x) {
		this.playermultiplechoice = x;
	}
	public boolean getPlayerMultiPreference() {
		return this.playermultiplechoice;
	}


	public void setRestartAllowed(boolean restartallowed) {
		this.restartallowed = restartallowed;
		this.restartallowedSet = true;
	}

	public void setRevealEnabled(boolean revealenabled) {
		this.revealenabled = revealenabled;
		this.revealenabledSet = true;
	}

    /**
     * Creates an empty hunt: spaces in the ID become underscores, so "My Hunt" gives both huntID
     * and filename "My_Hunt", without the lowercasing that loadFromXML applies. Because clues is
     * an empty array, counts, toXML and drawMap work with zero clues. The feature flags are not
     * touched, so their getters return their fallbacks.
     */
    public Hunt(String title, String huntID) {
        
        this.huntID = huntID.replace( ' ', '_' );
        this.filename = huntID.replace( ' ', '_' );
        this.description = "";
        this.creatorName = "";
        this.title = title;
        this.language = "";
        this.tags = "";
        this.url  = "";
        this.address  = "";
        this.lat  = 0;
        this.lng   = 0;
        this.distance  = 1f;
        this.duration  = 60;
        this.usesbespokemap  = false;
        this.clues  = new SingleClue[0];
        this.lastupdate = (int)(System.currentTimeMillis()/1000);
        
        this.playermultiplechoice = false;
    }
	
	
	public String getCountString() {
		return String.valueOf(this.clues.length);
	}
	
	public int getCount() {
		return this.clues.length;
	}
	
	/**
	 * Returns the clueID stored in the clue at position i, which need not equal i.
	 */
	public String getChest(int i) {

		return String.valueOf(this.clues[i].clueID);
		
	}
	
	/**
	 * Falls back between the two texts: with cryptic true and an empty cryptic clue the simple one
	 * is returned, and with cryptic false and an empty simple clue the result is "Cryptic: "
	 * followed by the cryptic text. A fixed message is returned only when both are null or empty.
	 */
	public String getClue(int i, boolean cryptic)
	{
		String simpleClue = this.clues[i].simpleClue;
		String crypticClue = this.clues[i].crypticClue;
		
		if ( (simpleClue==null || simpleClue.length()==0)
		     && (crypticClue==null || crypticClue.length()==0) )
		{
			return "There is no clue for this chest.";
		}
		
		if (cryptic)
		{
			return (crypticClue!=null && crypticClue.length()>0) ? crypticClue : simpleClue;
		}
		else
		{
			return (simpleClue!=null && simpleClue.length()>0) ? simpleClue : "Cryptic: " + crypticClue;
		}
	}
	
     public String getLocation(int i)
     {
             String locationTitle = this.clues[i].locationTitle;
             
             if (locationTitle==null || locationTitle.length()==0)
             {
                     return "There is no location description for this clue.";
             }
             
             return locationTitle;
    }

    public String getGuide(int i)
    {
            String guide = this.clues[i].guide;
             
            if (guide==null || guide.length()==0) {
                return "Alas, there was no scroll in this chest.";
            }
             
            return guide;
    }

    /**
     * getHint returns the raw field, which may be null or empty, so callers check here first.
     */
    public boolean hasHint(int i) {
    	String hint = this.clues[i].crypticClueHint;

        if (hint==null || hint.length()==0)
        {
                return false;
        }

        return true;

    }

    public String getHint(int i)
    {
            return this.clues[i].crypticClueHint;
   	}
	
	/**
	 * Only the first answer is shown; isCorrectAnswer accepts any entry in answers.
	 */
	public String getAnswer(int i)
	{
		if ( this.clues[i].answers.length>0 )
		{
			return this.clues[i].answers[ 0 ];
		}
	    return "<no answer>";
	}

	/**
	 * With three wrong answers, x of 2 returns the third one and x of 5 returns "NaN"; a clue with
	 * no wrong answers always gives the placeholder text.
	 */
	public String getWrongAnswer(int i, int x)
	{
		if ( this.clues[i].wrongAnswers.length>0 && x < this.clues[i].wrongAnswers.length)
		{
			return this.clues[i].wrongAnswers[ x ];
		} else if (this.clues[i].wrongAnswers.length>0 && x > this.clues[i].wrongAnswers.length) {
            return "NaN";
        }
	    return "<no wrong answer>";
	}
	
	/**
	 * Java already zeroes a new int array, so the loop only restates that; this must run before
	 * tryMultiChoiceQuestionAndWrong and again whenever clues is replaced, because the row count
	 * is taken from clues.length.
	 */
	public void setQuestionsToZero() {
		choicemade = new int[this.clues.length][5];
		for (int i = 0; i < this.clues.length; i++) {
			for (int x = 0; x < 5; x++) {
				choicemade[i][x] = 0;
			}
		}
	}

	/**
	 * x must be within 0 to 4, the five slots allocated per clue.
	 */
	public void tryMultiChoiceQuestionAndWrong(int i, int x)
	{
		choicemade[i][x] = 1;
	}

	/**
	 * The float product is truncated toward zero by the cast, so 51.5 degrees becomes 51500000 and
	 * fractions of a microdegree are dropped.
	 */
	public GeoPoint getGeoPoint(int i)
	{
		// coordinates in microdegrees
		return new GeoPoint( (int)(this.clues[i].lat * 1E6f), (int)(this.clues[i].lng * 1E6f) );
	}

	public LatLng getLatLng(int i)
	{
		return new LatLng( this.clues[i].lat, this.clues[i].lng );
	}

	/**
	 * Both sides are trimmed and lowercased before comparing, so " Big Ben " matches a stored "big
	 * ben".
	 */
	public boolean isCorrectAnswer(int i, String answer)
	{
		String given = answer.toLowerCase(Locale.US).trim();
		for (int x = 0; x < this.clues[i].answers.length; x++)
		{
			if (given.equalsIgnoreCase(this.clues[i].answers[x].toLowerCase(Locale.US).trim()))
			{
				return true;
			}
		}
		return false;
	}
	
	/* draws the map for hunt Map.java */
	public void drawMap(String huntid, int currentclue, SharedPreferences huntStats, Map.MyItemizedOverlay markerClosed, Map.MyItemizedOverlay markerGoHere, Map.MyItemizedOverlay markerOpenEmpty, Map.MyItemizedOverlay markerOpenFull, List<Overlay> mapOverlays, MapController mapController, GoogleMap gMap, Activity mContext)
	{

		// Clears the map and adds one marker per clue, choosing its icon from huntStats keys built
		// on this.huntID: a zero done flag gives a closed chest; a done clue with coins left gives
		// an open full chest; otherwise an open empty chest. The current clue gets the matching
		// go-here icon, is stored in mYmarker tagged with its index, and the camera zooms to it at
		// level 18.
		this.mContext = mContext;

		gMap.clear();

		for (int i=0; i < this.clues.length; i++)
		{
			LatLng point = new LatLng(this.clues[i].lat, this.clues[i].lng );

			Log.d("tag-------------------", huntStats.getInt(huntID+"clue"+i+"done", 0 )+"");

			if (huntStats.getInt(huntID+"clue"+i+"done", 0 ) == 0)
			{
				if (i == currentclue) {
					MarkerOptions a = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.go_here_close_chest))
							.position(point);
					mYmarker = gMap.addMarker(a);
					mYmarker.setTag(i);
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,18));


				} else {
					MarkerOptions b = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.chest_closed))
							.position(point);
					gMap.addMarker(b);
				}
			} else if (huntStats.getInt(huntID+"clue"+i+"numofcoins", Map.MAX_COINS ) > 0) {
				MarkerOptions c;
				if ( i != currentclue ) {
					c = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.chest_open_full))
							.position(point);
					gMap.addMarker(c);
				} else {
					c = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.go_here_map))
							.position(point);
					mYmarker = gMap.addMarker(c);
					mYmarker.setTag(i);
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,18));
				}
			} else {
				if ( i != currentclue ) {
					MarkerOptions f = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.chest_open_empty))
							.position(point);
					gMap.addMarker(f);
				} else {
					MarkerOptions e = new MarkerOptions().icon(BitmapDescriptorFactory.
							fromResource(R.drawable.gohere_empty))
							.position(point);
					mYmarker = gMap.addMarker(e);
					mYmarker.setTag(i);
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,18));
				}
			}
			// Registered again on every pass; each registration replaces the previous one, and
			// they all behave the same because they only capture currentclue and this hunt.
			gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {

					// Only the current clue's marker carries a tag, so returning true here
					// consumes clicks on the others and the map shows no default info window for
					// them.
					if(marker.getTag() == null)
					{
						return true;
					} else {
						// The tag holds the Integer index, so its string form parses back to i;
						// for the current clue the adapter is swapped in before the info window is
						// shown, and returning false also lets the map run its default click
						// behaviour.
						if (Integer.parseInt(marker.getTag().toString())==(currentclue)) {
							gMap.setInfoWindowAdapter(new MyInfoWindowAdapter(getLocation(Integer.parseInt(marker.getTag()+"")),"touch to read clue"));
							mYmarker.showInfoWindow();

							return false;

						} else {
							return true;
						}

					}


				}
			});
		}

	}

	/**
	 * Returning null from getInfoWindow makes the map keep its default frame and ask
	 * getInfoContents for the inner view, which here is the shared Map.infoWindow filled with this
	 * adapter's title and text.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

		String title;
		String locationText;

		MyInfoWindowAdapter(String title, String locationText) {

			this.title = title;
			this.locationText = locationText;

		}

		@Override
		public View getInfoWindow(Marker marker) {

			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			TextView tvTitle = ((TextView)Map.infoWindow.findViewById(R.id.balloon_item_title));
			TextView tvSnippet = ((TextView)Map.infoWindow.findViewById(R.id.balloon_item_snippet));

			// Any exception while filling the view or registering the marker is swallowed, and the
			// shared view is still returned.
			try {

				tvTitle.setText(this.title);
				tvSnippet.setText(this.locationText);

				Map.infoButtonListener.setMarker(marker);
				Map.mapWrapperLayout.setMarkerWithInfoWindow(marker, Map.infoWindow);
			} catch (Exception e) {

			}

			return Map.infoWindow;

		}
	}

	
	/**
	 * Haversine distance in km from the given point to the hunt's own lat/lng, with an earth
	 * radius of 6367 km. One degree of latitude apart gives dLat of about 0.01745 rad, c of about
	 * 0.01745, and a result of about 111.1 km. Any exception gives 9999.
	 */
	public float getProx(float lat, float lng) {
		
		float distance = 0;
		
		try {
			float lat1 = lat;
			float lon1 = lng;
			float lat2 = this.lat;
			float lon2 = this.lng;
			
			double R = 6367;	// earth radius in km
			double dLat = (lat2-lat1) * (Math.PI / 180);
			double dLon = (lon2-lon1) * (Math.PI / 180);

			double a = 	Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos((lat2) * (Math.PI / 180)) *
         						Math.cos((lat1) * (Math.PI / 180)) *
								Math.sin(dLon/2) * Math.sin(dLon/2);
			
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
			
		    distance = (float)(R * c);
		} catch (Exception e) {
			distance = 9999;
		}
		
		return distance;
		
	}

	/**
	 * One decimal in the default locale, so 111.13 becomes "111.1" and some locales use a comma;
	 * an exception leaves the empty string.
	 */
	public String getProxString(float lat, float lng) {
		
		String distanceString = "";
		
		try {
			distanceString = String.format("%.1f", getProx(lat, lng));
		} catch (Exception e) {
		}
		
		return distanceString;
		
	}
	
	/**
	 * Zeroes each clue's done flag, refills its coins to Map.MAX_COINS and clears its four
	 * wrong-try flags. Unless the hunt is user-made, it then takes this hunt's coins off the
	 * global total, zeroes the hunt's counters, bumps its restart count and commits everything at
	 * once.
	 */
	protected void restart (SharedPreferences.Editor huntStatsEdit, SharedPreferences huntStats)
	{

		for (int a=0; a < this.clues.length; a++)
		{
			huntStatsEdit.putInt(huntID + "clue" + a + "done",0);
			huntStatsEdit.putInt(huntID+"clue"+a+"numofcoins",Map.MAX_COINS);
            huntStatsEdit.putBoolean(huntID+"clue"+a+"wrongTried1", false);
            huntStatsEdit.putBoolean(huntID+"clue"+a+"wrongTried2", false);
            huntStatsEdit.putBoolean(huntID+"clue"+a+"wrongTried3", false);
            huntStatsEdit.putBoolean(huntID+"clue"+a+"wrongTried4", false);
        }

		if (!this.isUserCreatedHunt(huntStats)) {
            // This reads through huntStats, which still shows the pre-restart coin count because
            // the editor's zero below only lands at commit.
            huntStatsEdit.putInt("numofcoins",huntStats.getInt("numofcoins",0)-huntStats.getInt(huntID+"numofcoins",0));
        }

        huntStatsEdit.putInt(huntID+"cluesdone",0);
		huntStatsEdit.putInt(huntID+"numofcoins",0);
		huntStatsEdit.putInt(huntID+"currentClueID",0);

        huntStatsEdit.putInt(huntID+"restarted",huntStats.getInt(huntID+"restarted",0)+1);

        huntStatsEdit.commit();

	}
	

    public String toXML()
    {
            StringBuffer xml = new StringBuffer();
            this.appendAsXMLTo(xml);
            return xml.toString();
    }

	
    /**
     * Key order is fixed: the Clues array comes first, then the Summary dict. The three flags are
     * written only when they differ from loadFromXML's defaults, so a reload gets the same values.
     */
    public void appendAsXMLTo(StringBuffer xml)
    {
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            xml.append("<plist version=\"1.0\">\n");
            xml.append("<dict>\n");
            
            // Clues arrays
            xml.append("<key>Clues</key>\n");
            xml.append("<array>");
            for (int i=0;i<this.clues.length;i++)
            {
                    // Each clue appends its own dictionary inside the array.
                    clues[i].appendAsXMLTo(xml);
            }
            xml.append("</array>\n");

            // Summary information
            xml.append("<key>Summary</key>\n");
            xml.append("<dict>\n");

            xml.append("<key>CreatorName</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.creatorName));
            xml.append("</string>\n");
                    
            xml.append("<key>Description</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.description));
            xml.append("</string>\n");
            
            xml.append("<key>Distance</key>\n");
            xml.append("<string>");
            xml.append(NumberUtil.toString(this.distance));
            xml.append("</string>\n");
            
            xml.append("<key>CreatorAddress</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.address));
            xml.append("</string>\n");
            
            xml.append("<key>CreatorURL</key>");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.url));
            xml.append("</string>\n");
            
            xml.append("<key>Duration</key>\n");
            xml.append("<string>");
            xml.append(this.duration);
            xml.append("</string>\n");
            
            xml.append("<key>HuntID</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.huntID));
            xml.append("</string>\n");
            
            xml.append("<key>Language</key>\n");
            // The language field is not used; "en" is always written.
            xml.append("<string>en</string>\n");
                    
            xml.append("<key>LastClueID</key>\n");
            xml.append("<integer>");
            // Recomputed from the clues rather than taken from lastClueID.
            xml.append(this.getLastClueId());
            xml.append("</integer>\n");

            xml.append("<key>LocationLat</key>\n");
            xml.append("<real>");
            // Taken from the first clue with both coordinates nonzero, not from this.lat and
            // this.lng.
            xml.append(this.getFirstLat());
            xml.append("</real>\n");
            
            xml.append("<key>LocationLon</key>\n");
            xml.append("<real>");
            xml.append(this.getFirstLng());
            xml.append("</real>\n");
            
            if (!this.restartAllowed()) {
                xml.append("<key>RestartAllowed</key>\n<false/>\n");
            }

            if (!this.revealEnabled()) {
               xml.append("<key>RevealEnabled</key>\n<false/>\n");
            }

            if (this.multipleChoiceEnabled()) {
                xml.append("<key>MultipleChoice</key>\n<true/>\n");
            }
             
            if (this.muteSound) {
				xml.append("<key>MuteSounds</key>\n<true/>\n");
			}
            
            xml.append("<key>Title</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.title));
            xml.append("</string>\n");
            
            xml.append("<key>Tags</key>\n");
            xml.append("<string>");
            xml.append(makeXmlSafe(this.tags));
            xml.append("</string>\n");
            
            xml.append("</dict>\n");	// end Summary section
            xml.append("</dict>\n");	// end total dict
        
            xml.append("</plist>");
    }
	
	/**
	 * Escapes the five XML special characters, so Fish & "Chips" becomes Fish &amp;
	 * &quot;Chips&quot;.
	 */
	private String makeXmlSafe(String txt)
	{
			// The ampersand must be replaced first. Otherwise the "&" in the "&lt;" produced below
			// would be escaped again into "&amp;lt;".
			txt = txt.replace( "&", "&amp;" );
			txt = txt.replace( "\"", "&quot;" );
			txt = txt.replace( "'", "&apos;" );
			txt = txt.replace( "<", "&lt;" );
			txt = txt.replace( ">", "&gt;" );
			return txt;
	}
	
	/**
	 * Largest clueID, so IDs 3, 7 and 5 give "7"; it gives "0" for no clues or when no ID is above
	 * 0.
	 */
	private String getLastClueId()
	{
		int max = 0;
		for (int a=0;a<this.clues.length;a++)
		{
			if (clues[a].clueID>max) max=clues[a].clueID;
		}
		return String.valueOf(max);
	}
	
	/**
	 * A clue lying exactly on the equator or the prime meridian is skipped; "0" is returned when
	 * no clue qualifies.
	 */
	private String getFirstLat()
	{
		for (int a=0;a<this.clues.length;a++)
		{
			if ( (clues[a].lat!=0) && (clues[a].lng!=0) )
			{
				return NumberUtil.toString(clues[a].lat);
			}
	    }
		return "0";
	}
	
	private String getFirstLng()
	{
		for (int a=0;a<this.clues.length;a++)
		{
			if ( (clues[a].lat!=0) && (clues[a].lng!=0) )
			{
				return NumberUtil.toString(clues[a].lng);
			}
	    }
		return "0";
	}
	
	/**
	 * True when the begin marker appears anywhere in the text, whatever surrounds it.
	 */
	public static boolean isEncryptedHuntData(String data)
	{
		return data.indexOf("----BEGIN RALMETRO DATA----")>=0;
	}
	
	/**
	 * Only checks that key appears somewhere in txt; on failure the message goes to stderr and,
	 * when given, to errorText.
	 */
	private static boolean checkFor(String key, String txt, StringBuilder errorText)
	{
		int keyLoc = txt.indexOf( key );
		
		if (keyLoc==-1) {
			System.err.println ( "Could not find opening \"" + key + "\" tag in xml" );
			if (errorText!=null) errorText.append("Could not find opening \"" + key + "\" tag in xml");
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * 
	 * @param txt - the XML file contents read into a string
	 * @param errorText - the Java error text if it fails (for showing a message)
	 * @return the created hunt if it was read OK
	 */
	public static Hunt importhunt(String txt, StringBuilder errorText)
	{
		String hunt = txt.trim();	// don't really need to, but might as well...
		
		String xmlData;		// to be populated with the extracted XML (or its base64 form)
		
		boolean isEncrypted = false;
		
		// Anything under 10 characters after trimming is rejected before any marker search.
		if (hunt.length()<10) {
			if (errorText!=null) errorText.append("Your data is too short to be a hunt data file");
			return null;
		}
		
		// Three formats are tried in order: the encoded block, XML between comment markers, then
		// bare XML from "<?xml". Text matching none of them returns null without touching
		// errorText.
		if (hunt.indexOf("----BEGIN RALMETRO DATA----")>=0) {		// "encrypted", i.e. gzipped and base 64 encoded
			xmlData = hunt.substring(hunt.indexOf("----BEGIN RALMETRO DATA----")+"----BEGIN RALMETRO DATA----".length());
			
			// If the end marker is missing, everything after the begin marker is kept.
			if (xmlData.indexOf("-----END RALMETRO DATA-----")>=0) {
				xmlData = xmlData.substring(0,xmlData.indexOf("-----END RALMETRO DATA-----"));
			}
			
			xmlData = xmlData.trim();
			
			isEncrypted = true;
		} else if (hunt.indexOf("<!-- BEGIN RALMETRO XML -->")>=0) {	// plain XML between markers
			
			xmlData = hunt.substring(hunt.indexOf("<!-- BEGIN RALMETRO XML -->")+"<!-- BEGIN RALMETRO XML -->".length());
			
			// The search omits the comment opener, so end lands after "<!-- "; stepping back at
			// most 10 characters then finds the "<" that starts the comment. When no end marker
			// and no ">" exist, the else branch sets limit to 1 and its loop never runs, leaving
			// the text uncut.
			int end = xmlData.indexOf("END RALMETRO XML");
			
			if (end==-1 && xmlData.lastIndexOf(">")>=0) {
				xmlData = xmlData.substring(0,xmlData.lastIndexOf(">")+1);
			} else {
				// cut at the last '<' found within the few characters before the end marker
				int limit = end-10;
				if (limit<1) limit = 1;
				while (end>limit) {
					end--;
					if (xmlData.charAt(end)=='<') {
						xmlData = xmlData.substring(0,end);
						break;
					}
				}
			}
			
			xmlData = xmlData.trim();
			
		} else if (hunt.indexOf("<?xml")>=0) {
			xmlData = hunt.substring(hunt.indexOf("<?xml"));
			if (xmlData.lastIndexOf(">")>=0) {
				xmlData = xmlData.substring(0,xmlData.lastIndexOf(">")+1);
			}
		} else {
			return null;
		}
		
		System.out.println(xmlData);
		
		try {
			if (isEncrypted) {
				
				// Base64 text is decoded, gunzipped in 1024-byte blocks until read returns -1, and
				// converted to a string with the platform default charset.
				byte[] b = Base64.decode( xmlData );
				
		   		ByteArrayInputStream bytestream = new ByteArrayInputStream( b );
				GZIPInputStream gzipstream = new GZIPInputStream( bytestream );
				
				ByteArrayOutputStream byteoutstream = new ByteArrayOutputStream();
				
				final int blockLength = 1024;
			    byte[] block = new byte[ blockLength ];
			    int bRead;
			    
			    try {
			    while( true )
			    {
			    	bRead = gzipstream.read( block );
			    	if (bRead<0) break;
			    	byteoutstream.write( block, 0, bRead );
			    }
			    } finally {
			    	gzipstream.close();
			    }
			    byteoutstream.close();
			    
			    xmlData = byteoutstream.toString();
			}
			
			if ( !checkFor("<dict>", xmlData,errorText) ) return null;
			
			// The header before the first "<dict>", such as the XML declaration and DOCTYPE, is
			// left untouched because its quoted attribute values must keep their quotes.
			int i = xmlData.indexOf("<dict>");
			
			// Escapes stray &, ' and " from <dict> on, keeping entities that are already there
			String header = xmlData.substring(0,i);
			// Existing entities are first swapped for placeholders so the bare-ampersand escape
			// below does not turn them into "&amp;amp;" and the like. "Tom & Jerry's" becomes "Tom
			// &amp; Jerry&apos;s", while an "&lt;" already present comes back unchanged. Angle
			// brackets are left alone because they are the plist markup itself.
			txt = xmlData.substring(i,xmlData.length()).replace("&amp;", "wjsy1").replace("&quot;", "wjsy2").replace("&apos;", "wjsy3").replace("&lt;", "wjsy4").replace("&gt;", "wjsy5");
			txt = txt.replace( "&", "&amp;" );
			txt = txt.replace( "'", "&apos;" );
			txt = txt.replace( "\"", "&quot;" );
			txt = txt.replace("wjsy1", "&amp;");
			txt = txt.replace("wjsy2", "&quot;");
			txt = txt.replace("wjsy3", "&apos;");
			txt = txt.replace("wjsy4", "&lt;");
			txt = txt.replace("wjsy5", "&gt;");
			txt = header + txt;

			// The bytes use the platform default charset, which the XML parser then reads.
			byte[] testBytes = txt.getBytes();
			
			// Parsing into a temporary hunt means a failed load returns null, and loadFromXML has
			// already put its message into errorText.
			Hunt tmpHunt = new Hunt("");
			if (!tmpHunt.loadFromXML(new ByteArrayInputStream(testBytes),errorText)) return null;

			tmpHunt.filename = tmpHunt.huntID;	// don't set real filename, but set a dup file in case needed
			return tmpHunt;
			
		} catch (FileNotFoundException e) {
			System.err.println ( "FileNotFoundException: " + e.getMessage());
			if (errorText!=null) errorText.append( "FileNotFoundException: " + e.getMessage());
		    return null;
		} catch (IOException e) {
			System.err.println ( "IOException: " + e.getMessage());
			if (errorText!=null) errorText.append( "IOException: " + e.getMessage());
		    return null;
		} catch (Base64DecoderException e) {
			System.err.println ( "Base64DecoderException: " + e.getMessage());
			if (errorText!=null) errorText.append( "Base64DecoderException: " + e.getMessage());
		    return null;
		} catch (Exception e) {
			System.err.println ( "Exception: " + e.getMessage());
			e.printStackTrace();
			if (errorText!=null) errorText.append("Exception: " + e.getMessage());
			return null;
		}
		
	}

	/**
	 * Commits at once, so the flag persists even when no other edit follows.
	 */
	public static void setUserCreatedHunt(boolean status, String huntid, SharedPreferences.Editor huntStatsEdit)
	{
		huntStatsEdit.putBoolean(huntid+"usermade",status);
		huntStatsEdit.commit();
	}

    public void setUserCreatedHunt(boolean status, SharedPreferences.Editor huntStatsEdit)
	{
		this.setUserCreatedHunt(status, this.huntID, huntStatsEdit);
	}
	
	public static boolean isUserCreatedHunt(String huntid, SharedPreferences huntStats)
	{	
		return huntStats.getBoolean(huntid+"usermade",false);
	}		
			
	public boolean isUserCreatedHunt(SharedPreferences huntStats)
	{
		return isUserCreatedHunt(huntID, huntStats);
	}

    public static void setUserImportedHunt(boolean status, String huntid, SharedPreferences.Editor huntStatsEdit)
    {
        huntStatsEdit.putBoolean(huntid+"userimported",status);
        huntStatsEdit.commit();
    }

    public void setUserImportedHunt(boolean status, SharedPreferences.Editor huntStatsEdit)
    {
        this.setUserImportedHunt(status, this.huntID, huntStatsEdit);
    }

    public static boolean isUserImportedHunt(String huntid, SharedPreferences huntStats)
    {
        return huntStats.getBoolean(huntid+"userimported",false);
    }

    public boolean isUserImportedHunt(SharedPreferences huntStats)
    {
        return isUserImportedHunt(huntID, huntStats);
    }

    /**
     * Keys that were never stored read as false, so an unknown hunt ID counts as a scoring hunt.
     */
    public static boolean isScoringHunt(String huntid, SharedPreferences huntStats)
    {
        return (!isUserCreatedHunt(huntid, huntStats) && !isUserImportedHunt(huntid, huntStats));
    }

    public boolean isScoringHunt(SharedPreferences huntStats)
    {
        return isScoringHunt(huntID, huntStats);
    }

}
