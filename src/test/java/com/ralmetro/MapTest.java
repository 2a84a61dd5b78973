/*
 * Drives the Map play screen under Robolectric through the bundled sample hunt, checking coins,
 * clue progress, tabs, markers, dialogs and the finish text. Each test loads the sample XML from
 * the assets, sometimes edited by string replacement. It writes the new-hunt options into the
 * shared preferences, then launches Map with the Hunt as a Serializable extra, as Home does. Input
 * goes through view clicks and typed text, and the main looper is idled after actions that post
 * work, before asserting. Results are read back from the same preferences file Map writes, keyed
 * by the hunt ID, and from Map's fields, some of them static, such as the tab host and the clue
 * flipper.
 */
package com.ralmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberen.util.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The play screen (Map), started as Home starts it, with the bundled sample hunt. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Names the asset under hunts/ and is also the name passed to Hunt's constructor.
	 */
	static final String FILE = "ralmetro_data_v10_Trafalgar_Square_en.xml";
	/**
	 * Prefix of every per-hunt preference key the tests read or seed, such as ID + "clue0done" or
	 * ID + "numofcoins".
	 */
	static final String ID = "trafalgar_square";
	/**
	 * One typed answer per chest, in clue order; solveAll walks them in turn, so there must be as
	 * many as the sample has chests (three).
	 */
	static final String[] ANSWERS = { "four", "gallery", "martin" };
	Context app;
	SharedPreferences prefs;
	/**
	 * Kept so tests can pause and resume the launched activity; each call to resume replaces it
	 * with a new launch.
	 */
	ActivityController<Map> screen;

	@Before
	public void setUp() {
		TestSupport.phoneReady();
		app = RuntimeEnvironment.getApplication();
		// The preferences file Map reads and writes, opened in mode 0 (private), so tests can seed
		// options before launch and read progress back afterwards.
		prefs = app.getSharedPreferences(Map.PREFS_NAME, 0);
		// What Splash sets up before any screen: sounds, Util's context, the sample hunt's free flag
		SoundManager.getInstance();
		SoundManager.initSounds(app);
		SoundManager.loadSounds();
		Util.setApplicationContext(app);
		Util.setApplicationFilesDir(app.getFilesDir());
		// The free flag lets the sample be played without the ownership dialog
		// (lockedHuntOffersMembership clears it again), and the three tutorial-done flags are set
		// to true before any launch.
		prefs.edit().putBoolean(ID + "free", true).putBoolean("maptutorialdone", true)
				.putBoolean("chesttutorialdone", true).putBoolean("scrolltutorialdone", true).commit();
	}

	static void idle() {
		// Runs every task queued on the main looper, so posted work has run before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String sampleXml() {
		// Reads the whole asset as one string: the \A delimiter matches only at the start of
		// input, so next() returns everything up to the end.
		try (Scanner s = new Scanner(app.getAssets().open("hunts/" + FILE), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		} catch (Exception e) {
			// Any failure, including a missing asset or an empty one (next() then finds no token),
			// becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Parses XML text into a Hunt; asserting that loadFromXML returns true makes a string
	 * replacement that breaks the XML fail here rather than in a later assertion.
	 */
	Hunt load(String xml) {
		Hunt hunt = new Hunt(FILE);
		assertTrue(hunt.loadFromXML(new ByteArrayInputStream(xml.getBytes()), null));
		return hunt;
	}

	/** Home's new-hunt options (clue type, multiple choice, starting point), then its Start. */
	Map startNew(Hunt hunt, boolean cryptic, boolean multi, int startPoint) {
		// currentClueID is reset to 0 so each start begins at the first chest whatever was saved,
		// and multiStartingPointPosition picks which clue comes first
		// (startingPointRotatesTheClues passes 2). commit() writes synchronously, so the options
		// are in place before the activity is built and reads them.
		prefs.edit().putBoolean("cryptic", cryptic).putBoolean("multiplechoicequestion", multi)
				.putInt(ID + "currentClueID", 0).putInt(ID + "multiStartingPointPosition", startPoint).commit();
		return resume(hunt);
	}

	/** Home's resumeHunt: the hunt as a Serializable extra. */
	Map resume(Hunt hunt) {
		// Stored as Home stores it before the activity starts;
		// typedAnswerKeyWorksWhenMultipleChoiceWasNeverSet relies on this being the only key
		// written.
		prefs.edit().putString("currentHunt", hunt.huntID).commit();
		Intent map = new Intent();
		Bundle b = new Bundle();
		// Hunt has to be Serializable for this put; tests that edit the hunt, such as clearing a
		// guide, do it before this call.
		b.putSerializable("hunt", hunt);
		map.putExtras(b);
		map.setClass(app, Map.class);
		// setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
		// before idle flushes what it posted.
		screen = Robolectric.buildActivity(Map.class, map).setup();
		idle();
		return screen.get();
	}

	/**
	 * Fills the answer field and presses the attempt button; the idle that follows lets any dialog
	 * or animation posted by the check run before the caller asserts.
	 */
	static void type(Map m, String answer) {
		m.ETans.setText(answer);
		m.IVattempt.performClick();
		idle();
	}

	/**
	 * Returns the latest AlertDialog shown in this test, or null if none has been shown, so
	 * callers use it only after an action that shows one.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * Samples the view's running animation one second ahead of now and returns the alpha it
	 * applies, so a fade shorter than a second reports its final value: 0.45 for a dimmed choice,
	 * 1 for an untouched one. The view needs an animation set, or getAnimation() returns null and
	 * this throws.
	 */
	static float shownAlpha(View v) {
		Transformation t = new Transformation();
		v.getAnimation().getTransformation(SystemClock.uptimeMillis() + 1000, t);
		return t.getAlpha();
	}

	/**
	 * Identifies a marker's icon by the drawable resource it was built from, so it can be compared
	 * with R.drawable ids.
	 */
	static int icon(Marker marker) {
		return marker.getIcon().getResourceId();
	}

	/** Answers every chest by typing, each followed by the scroll and "Show Next Location"/"Finish". */
	static void solveAll(Map m) {
		// For each chest: type the answer, press the correct-answer button to move to the scroll,
		// then press next. After the third pass the finish text is in TVguide and BNnext has
		// turned into the share button.
		for (String answer : ANSWERS) {
			type(m, answer);
			m.CorrectAnsButton.performClick();
			m.BNnext.performClick();
			idle();
		}
	}

	/**
	 * Coins still on offer for a clue, keyed by its zero-based index; 5 is the default when the
	 * key is absent, as for a clue not yet tried. Example: one wrong typed answer leaves 4.
	 */
	int coins(int clue) {
		return prefs.getInt(ID + "clue" + clue + "numofcoins", 5);
	}

	@Test
	public void typedAnswerWrongThenRight() throws Exception {
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, false, false, 0);
		assertEquals(hunt.clues[0].simpleClue, m.TVclue.getText().toString());
		assertEquals("Chest: 1 of 3", m.TVchest1.getText().toString());

		// A wrong answer costs one coin, 5 to 4; the coin line and the dialog both show it, and
		// the guide entry stays locked.
		type(m, "six");
		assertEquals(4, coins(0));
		assertEquals("Enter your answer and try for 4 coins.", m.TVcoins.getText().toString());
		assertTrue(message(dialog()).contains("only 4 coins are left"));
		assertEquals("Solve the clue or reveal the answer to unlock this guide book entry.", m.TVguide.getText().toString());

		// Matching ignores case, so "Four" solves it: clue0done becomes 1, and the 4 coins left
		// are added to both the hunt's total and the overall total, which both started at 0.
		type(m, "Four");
		assertEquals(1, prefs.getInt(ID + "clue0done", 0));
		assertEquals(4, prefs.getInt(ID + "numofcoins", 0));
		assertEquals(4, prefs.getInt("numofcoins", 0));
		assertEquals(hunt.clues[0].guide, m.TVguide.getText().toString());
		assertFalse(m.ETans.isEnabled());
		assertEquals(0, Map.clueVf.getDisplayedChild());
		assertTrue(((TextView) m.findViewById(R.id.CorrectAnsText)).getText().toString().contains("4 gold coins"));
		// SoundManager keeps its SoundPool in a private static field, so reflection reaches it and
		// the shadow confirms that the congratulations sound was played.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.congratulations));
		assertEquals("4 Coins", m.TVcoin1.getText().toString());

		// The correct-answer button moves the screen to the Scrolls tab.
		m.CorrectAnsButton.performClick();
		assertEquals("Scrolls", Map.tabHost.getCurrentTabTag());
		assertEquals(1, Map.clueVf.getDisplayedChild());
	}

	@Test
	public void multipleChoiceDimsWrongChoicesAndKeepsTypingWithoutWrongAnswers() {
		// the second clue lacks wrong answers
		Map m = startNew(load(sampleXml().replace("<key>WrongAnswers</key>\n<string>museum,library,theatre</string>\n", "")), true, true, 0);
		assertEquals(View.VISIBLE, m.RLmulti.getVisibility());
		assertEquals(View.GONE, m.RLsingle.getVisibility());
		Button[] choices = { m.BNchoice_1, m.BNchoice_2, m.BNchoice_3, m.BNchoice_4 };
		List<String> texts = new ArrayList<>();
		Button right = null, wrong = null;
		for (Button b : choices) {
			texts.add(b.getText().toString());
			// The correct choice is "four"; every other button is taken as wrong, so after the
			// loop wrong holds the last button that did not match.
			if (b.getText().toString().equals("four")) right = b; else wrong = b;
		}
		// The four buttons show the answer and the three wrong answers, in an order the test does
		// not rely on.
		assertTrue(texts.containsAll(List.of("four", "two", "six", "eight")));

		wrong.performClick();
		idle();
		// The wrong choice fades to 0.45 alpha and costs one coin, 5 to 4, while the right choice
		// stays at full alpha.
		assertEquals(0.45f, shownAlpha(wrong), 0.001);
		assertEquals(1f, shownAlpha(right), 0.001);
		assertEquals(4, coins(0));
		wrong.performClick(); // a dimmed choice costs nothing more
		assertEquals(4, coins(0));
		right.performClick();
		idle();
		assertEquals(1, prefs.getInt(ID + "clue0done", 0));
		assertEquals(4, prefs.getInt(ID + "numofcoins", 0));

		// The next clue has no wrong answers, so the screen falls back to the typed-answer layout
		// even though multiple choice is on.
		m.IVnext1.performClick();
		idle();
		assertEquals(View.VISIBLE, m.RLsingle.getVisibility());
		assertEquals(View.GONE, m.RLmulti.getVisibility());
		assertTrue(m.IVattempt.isEnabled());
		type(m, "gallery");
		assertEquals(1, prefs.getInt(ID + "clue1done", 0));
	}

	@Test
	public void hintRevealAndAchievement() {
		// 60 coins already banked; a revealed answer earns nothing, so the total is still 60 at
		// the end, which is level 2 (levelsTitlesRewardsAndOrdinals puts level 2 at 50 coins).
		prefs.edit().putInt("numofcoins", 60).commit();
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, true, false, 0);
		assertEquals(hunt.clues[0].crypticClue, m.TVclue.getText().toString());
		assertTrue(m.IVhint.isEnabled());
		// A hint on a cryptic clue cuts the offer from 5 to 3; asking again costs nothing more.
		m.IVhint.performClick();
		assertEquals("An extra clue for you", shadowOf(dialog()).getTitle().toString());
		assertEquals("Look at the foot of the column.", message(dialog()));
		assertEquals(3, coins(0));
		m.IVhint.performClick();
		assertEquals(3, coins(0));

		// Reveal marks the clue done by reveal (clue0done 2 rather than 1), empties its coins and
		// quotes the answer in the dialog.
		m.IVreveal.performClick();
		assertEquals(2, prefs.getInt(ID + "clue0done", 0));
		assertEquals(0, coins(0));
		assertTrue(message(dialog()).contains("\"four\""));
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Read Scroll
		idle();
		// first time at level 2: the achievement, offered for sharing; the share fails, the scroll follows
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShowDialog);
		assertTrue(((TextView) share.findViewById(R.id.tv_message)).getText().toString()
				.startsWith("Congratulations! You have reached level 2 and achieved the rank of \"Adventurer\".\n\nIn recognition, the Guild of Adventurers have awarded you your \"Trousers\"."));
		share.findViewById(R.id.btn_yes).performClick();
		idle();
		assertEquals("Scrolls", Map.tabHost.getCurrentTabTag());
		assertEquals(hunt.clues[0].guide, m.TVguide.getText().toString());
		assertEquals(60, prefs.getInt("numofcoins", 0));

		// simple clues offer no hint
		m.IVnext1.performClick();
		// The clue type is read again when draw() runs, so changing the preference and redrawing
		// is enough to disable the hint.
		prefs.edit().putBoolean("cryptic", false).commit();
		m.draw();
		assertFalse(m.IVhint.isEnabled());
	}

	@Test
	public void movingBetweenChests() {
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, false, false, 0);
		assertFalse(m.IVprev1.isEnabled());
		m.IVnext3.performClick();
		idle();
		// IVnext3 and TVchest3 move and show the same current clue as the buttons and labels with
		// other suffixes: after it, chest 2 is shown and IVprev1 is enabled.
		assertEquals("Chest: 2 of 3", m.TVchest3.getText().toString());
		assertEquals(hunt.clues[1].simpleClue, m.TVclue.getText().toString());
		assertTrue(m.IVprev1.isEnabled());
		// BNnext also moves forward and switches to the Map tab; on the last chest its text
		// becomes Finish.
		m.BNnext.performClick();
		idle();
		assertEquals("Chest: 3 of 3", m.TVchest1.getText().toString());
		assertEquals("Map", Map.tabHost.getCurrentTabTag());
		assertEquals("Finish", m.BNnext.getText().toString());
		m.IVprev2.performClick();
		idle();
		// currentClueID is zero-based, so going back to chest 2 stores 1.
		assertEquals(1, prefs.getInt(ID + "currentClueID", -1));
		assertEquals(hunt.clues[1].locationTitle, m.TVlocation.getText().toString());
	}

	@Test
	public void markersInfoWindowAndMapButtons() {
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, false, false, 0);
		GoogleMap map = m.googleMap;
		// Solving the first chest before reading the markers: there is one marker per chest, in
		// clue order.
		type(m, "four");
		List<Marker> markers = map.getMarkers();
		assertEquals(3, markers.size());
		// The current chest shows a go-here icon and the chests after it a closed chest.
		assertEquals(R.drawable.go_here_map, icon(markers.get(0)));
		assertEquals(R.drawable.chest_closed, icon(markers.get(1)));
		m.IVnext1.performClick();
		idle();
		markers = map.getMarkers();
		assertEquals(3, markers.size());
		// After moving on, the solved chest shows an open full chest and the new current one a
		// go-here icon with a closed chest, and the camera centres on it.
		assertEquals(R.drawable.chest_open_full, icon(markers.get(0)));
		Marker current = markers.get(1);
		assertEquals(R.drawable.go_here_close_chest, icon(current));
		assertEquals(hunt.getLatLng(1), map.getCameraPosition().target);

		// the current chest's info window, its close button (through MapWrapperLayout) and a tap on it
		map.performMarkerClick(markers.get(2));
		// Tapping a chest other than the current one opens no info window.
		assertNull(map.getInfoWindowView());
		map.performMarkerClick(current);
		assertTrue(current.isInfoWindowShown());
		TextView title = map.getInfoWindowView().findViewById(R.id.balloon_item_title);
		assertEquals(hunt.clues[1].locationTitle, title.getText().toString());
		View close = Map.infoWindow.findViewById(R.id.balloon_close);
		Map.mapWrapperLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)); // lays the window out
		// The close button's screen point is worked out from the marker's: the window is centred
		// on it horizontally and sits above it by its own height plus 110 dp. Example: marker at x
		// 500, window 300 wide, close button left 260 and 30 wide gives x = 500 - 150 + 260 + 15 =
		// 625.
		android.graphics.Point p = map.getProjection().toScreenLocation(current.getPosition());
		float x = p.x - Map.infoWindow.getWidth() / 2f + close.getLeft() + close.getWidth() / 2f;
		float y = p.y - Map.infoWindow.getHeight() - Map.getPixelsFromDp(m, 110) + close.getTop() + close.getHeight() / 2f;
		// A down then an up at that point closes the window through MapWrapperLayout's touch
		// handling.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
			Map.mapWrapperLayout.dispatchTouchEvent(e);
		}
		assertFalse(current.isInfoWindowShown());
		// Clicking the info window opens the Chest tab.
		map.performInfoWindowClick(current);
		assertEquals("Chest", Map.tabHost.getCurrentTabTag());

		// The map-type button toggles between satellite and normal.
		m.BNmtype.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		m.BNmtype.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.52);
		fix.setLongitude(-0.10);
		fix.setTime(System.currentTimeMillis());
		// A simulated GPS fix; BNuloc then centres on it at zoom 18, and BNcloc returns to the
		// current chest.
		shadowOf(lm).simulateLocation(fix);
		idle();
		m.BNuloc.performClick();
		assertEquals(51.52, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(18f, map.getCameraPosition().zoom, 0);
		m.BNcloc.performClick();
		assertEquals(hunt.getLatLng(1), map.getCameraPosition().target);
	}

	@Test
	public void finishShowsMessageRewardsAndShare() {
		// Starting at 40 coins, the hunt's 15 (three chests of 5, no wrong answers) makes 55:
		// level 2, and 45 short of the 100 that reach Explorer.
		prefs.edit().putInt("numofcoins", 40).commit();
		Map m = startNew(load(sampleXml()), false, false, 0);
		solveAll(m);
		assertEquals("Scrolls", Map.tabHost.getCurrentTabTag());
		assertEquals("Congratulations, You've finished the hunt and found 15 coins!\n\nYou're now \"Adventurer\" level (level 2)"
				+ " with a total of 55 coins and need 45 more coins to reach \"Explorer\" level.", m.TVguide.getText().toString());
		assertEquals("Chest: 3 of 3", m.TVchest2.getText().toString());
		assertEquals("Post to Facebook", m.BNnext.getText().toString());

		// BNnext now opens a share dialog; the share fails here, so the dialog closes and a toast
		// reports it.
		m.BNnext.performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShowDialog);
		assertEquals("I completed the Trafalgar Square treasure hunt and found 15 gold coins! How many can you find?",
				((TextView) share.findViewById(R.id.tv_message)).getText().toString());
		share.findViewById(R.id.btn_yes).performClick();
		idle();
		assertFalse(share.isShowing());
		assertEquals("unable to share", ShadowToast.getTextOfLatestToast());

		// Tab 3 shows the level, title, coin total, coins needed for the next level and the reward
		// images.
		Map.tabHost.setCurrentTab(3);
		assertEquals("2", m.TVlevel.getText().toString());
		assertEquals("Adventurer", m.TVtitle.getText().toString());
		assertEquals("55", m.TVtotalcoins.getText().toString());
		assertEquals("45", m.TVnextlevel.getText().toString());
		// Earned rewards are drawn at alpha 255 and the rest at 95; at level 2 the first two are
		// earned.
		assertEquals(255, m.rewards[1].getImageAlpha());
		assertEquals(95, m.rewards[2].getImageAlpha());
	}

	@Test
	public void restartFromHomePlaysAgainAsSecondAttempt() {
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, false, false, 0);
		solveAll(m);
		// With no starting coins, the overall total is only this hunt's 15.
		assertEquals(15, prefs.getInt("numofcoins", 0));
		// Home: Resume or Restart? -> Restart, then the new-hunt options and Start
		SharedPreferences.Editor editor = prefs.edit();
		// As Home's Restart does: the overall total goes from 15 to 0 and the restart is counted.
		hunt.restart(editor, prefs);
		assertEquals(0, prefs.getInt("numofcoins", -1));
		assertEquals(1, prefs.getInt(ID + "restarted", 0));
		m = startNew(hunt, false, false, 0);
		assertEquals("Chest: 1 of 3", m.TVchest1.getText().toString());
		assertEquals(0, prefs.getInt(ID + "clue0done", -1));
		// The first chest's marker is back to the go-here icon with a closed chest.
		assertEquals(R.drawable.go_here_close_chest, icon(m.googleMap.getMarkers().get(0)));
		solveAll(m);
		// One restart makes the replay the 2nd attempt.
		assertTrue(m.TVguide.getText().toString().startsWith("Congratulations, You've finished the hunt and found 15 coins on the 2nd attempt!"));
	}

	@Test
	public void bespokeFloorMapWithChestMarks() throws Exception {
		// Turns the bespoke map on by inserting HasBespokeMap true before the MultipleChoice key;
		// the loop then puts pixel X and Y keys after the integers 1 to 3.
		String xml = sampleXml().replace("<key>MultipleChoice</key>", "<key>HasBespokeMap</key>\n<true/>\n<key>MultipleChoice</key>");
		int[][] at = { { 100, 200 }, { 300, 150 }, { 250, 400 } };
		for (int i = 0; i < 3; i++) {
			xml = xml.replace("<integer>" + (i + 1) + "</integer>", "<integer>" + (i + 1) + "</integer>\n<key>BespokeMapX</key>\n<integer>"
					+ at[i][0] + "</integer>\n<key>BespokeMapY</key>\n<integer>" + at[i][1] + "</integer>");
		}
		Hunt hunt = load(xml);
		assertTrue(hunt.usesbespokemap);
		// The floor image is written to the files dir as bespokemap_ plus the hunt ID, a blank 600
		// by 500 PNG, before the launch.
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/bespokemap_" + ID + ".png")) {
			Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Map m = startNew(hunt, false, false, 0);
		assertEquals(View.GONE, m.findViewById(R.id.RLmapview).getVisibility());
		assertEquals(View.VISIBLE, m.RLfloorview.getVisibility());
		assertEquals(View.GONE, m.BNmtype.getVisibility());
		// The floor image view takes the bitmap's width, 600.
		assertEquals(600, m.IVfloormap.getLayoutParams().width);

		type(m, "four");
		List<Integer> chests = new ArrayList<>();
		ViewGroup floor = m.RLfloorholder;
		// Walks the floor holder's children from the end, skipping go-here marks, until three
		// chest images are found; inserting each at the front puts them back in child order.
		for (int i = floor.getChildCount() - 1; i >= 0 && chests.size() < 3; i--) {
			ImageView v = (ImageView) floor.getChildAt(i);
			int res = shadowOf(v.getDrawable()).getCreatedFromResId();
			if (res != R.drawable.gohere_mark_2) {
				chests.add(0, res);
			}
		}
		// The first chest is solved and open, the other two still closed.
		assertEquals(List.of(R.drawable.chest_open_full, R.drawable.chest_closed, R.drawable.chest_closed), chests);
		// The current chest's go-here mark is shown at full alpha; the second one is hidden at
		// alpha 0.
		assertEquals(255, m.gohereMarkCustomMap[0].getImageAlpha());
		assertEquals(0, m.gohereMarkCustomMap[1].getImageAlpha());
		// The mark's left margin is its chest's X minus 48: 300 - 48 = 252.
		assertEquals(at[1][0] - 48, ((android.widget.RelativeLayout.LayoutParams) m.gohereMarkCustomMap[1].getLayoutParams()).leftMargin);
	}

	@Test
	public void menuAndProgressSurvivingLeaveAndResume() {
		Hunt hunt = load(sampleXml());
		Map m = startNew(hunt, false, false, 0);
		// Settings opens as a new activity.
		shadowOf(m).clickMenuItem(R.id.settings);
		assertEquals(Settings.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		type(m, "four");
		m.IVnext1.performClick();
		// Home from the menu finishes Map; the progress saved in the preferences lets the next
		// launch land on chest 2.
		shadowOf(m).clickMenuItem(R.id.home);
		assertTrue(m.isFinishing());

		m = resume(hunt);
		assertEquals("Chest: 2 of 3", m.TVchest1.getText().toString());
		// Chest 2 has not been tried, so it still offers 5 coins; going back shows chest 1's
		// unlocked guide entry.
		assertEquals("5 Coins", m.TVcoin1.getText().toString());
		m.IVprev1.performClick();
		assertEquals(hunt.clues[0].guide, m.TVguide.getText().toString());
	}

	@Test
	public void lockedHuntOffersMembership() {
		prefs.edit().putBoolean(ID + "free", false).commit();
		Map m = startNew(load(sampleXml()), true, false, 0);
		// Hint, reveal and attempt each meet the same ownership dialog and change nothing: no clue
		// is counted done and the offer stays at 5.
		for (View v : new View[] { m.IVhint, m.IVreveal, m.IVattempt }) {
			m.ETans.setText("four");
			v.performClick();
			assertEquals("Hunt not owned", shadowOf(dialog()).getTitle().toString());
		}
		assertEquals(0, prefs.getInt(ID + "cluesdone", 0));
		assertEquals(5, coins(0));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Buy
		idle();
		Intent buy = shadowOf(m).getNextStartedActivity();
		assertEquals(Membership.class.getName(), buy.getComponent().getClassName());
		// The membership screen is told which hunt is meant through the huntID extra.
		assertEquals(ID, buy.getStringExtra("huntID"));
	}

	@Test
	public void answersMatchIgnoringCaseAndSurroundingSpaces() {
		Hunt hunt = load(sampleXml());
		// Matching trims surrounding spaces and ignores case; the sample also accepts "4" for the
		// first clue and "Saint Martin" for the third, but not with the inner space removed or as
		// a longer word.
		assertTrue(hunt.isCorrectAnswer(0, " FOUR "));
		assertTrue(hunt.isCorrectAnswer(0, "4"));
		assertTrue(hunt.isCorrectAnswer(2, "Saint Martin"));
		assertFalse(hunt.isCorrectAnswer(2, "saintmartin"));
		assertFalse(hunt.isCorrectAnswer(0, "fourteen"));
	}

	@Test
	public void coinsPerClue() {
		Map m = startNew(load(sampleXml()), true, false, 0);
		// On a cryptic clue a wrong try costs 1 (5 to 4), the hint then sets the offer to 3, and
		// each of the three wrong tries after it costs 1, reaching 0.
		type(m, "two");
		m.IVhint.performClick(); // 4 -> never below 3
		assertEquals(3, coins(0));
		type(m, "two");
		type(m, "two");
		type(m, "two");
		assertEquals(0, coins(0));
		// At 0 coins the chest closes as a failure, stored as clue0done 2 like a reveal, and a
		// later right answer adds nothing to the hunt's total.
		assertEquals(2, prefs.getInt(ID + "clue0done", 0));
		assertEquals("You tested the lock", shadowOf(dialog()).getTitle().toString());
		assertTrue(message(dialog()).contains("the last coin disappeared"));
		type(m, "four"); // closed: nothing more to win
		assertEquals(0, prefs.getInt(ID + "numofcoins", 0));

		// multiple choice: 5 -> 4 -> 2 -> 0
		m.IVnext1.performClick();
		prefs.edit().putBoolean("multiplechoicequestion", true).commit(); // in Settings, then back
		// Pausing and resuming makes the screen read the changed option again.
		screen.pause().resume();
		// Each pass clicks the first undimmed wrong choice; left tracks the expected offer, with
		// the first wrong choice costing 1 and each later one 2, so the third closes the chest as
		// clue1done 2.
		for (int tried = 0, left = 5; tried < 3; tried++) {
			for (Button b : new Button[] { m.BNchoice_1, m.BNchoice_2, m.BNchoice_3, m.BNchoice_4 }) {
				if (!b.getText().toString().equals("gallery") && shownAlpha(b) == 1f) {
					b.performClick();
					break;
				}
			}
			left = left == 5 ? 4 : left - 2;
			assertEquals(left, coins(1));
		}
		assertEquals(2, prefs.getInt(ID + "clue1done", 0));

		// a hunt the player made or imported adds to its own score only
		Hunt.setUserCreatedHunt(true, ID, prefs.edit());
		// The flag is set before the third chest, whose 5 coins raise the hunt's total from 0 to 5
		// while the overall total stays at 0, since both earlier chests ended with no coins.
		m.IVnext1.performClick();
		for (Button b : new Button[] { m.BNchoice_1, m.BNchoice_2, m.BNchoice_3, m.BNchoice_4 }) {
			if (b.getText().toString().equals("martin")) b.performClick();
		}
		assertEquals(5, prefs.getInt(ID + "numofcoins", 0));
		assertEquals(0, prefs.getInt("numofcoins", 0));
	}

	@Test
	public void levelsTitlesRewardsAndOrdinals() {
		Map m = startNew(load(sampleXml()), false, false, 0);
		// Pairs of overall coin totals and the finish text each should give: 49 is one short of
		// level 2, 9999 one short of the top level, and 10000 reaches it with no next level named.
		Object[][] levels = {
				{ 0, "You're now \"Searcher\" level (level 1) with a total of 0 coins and need 50 more coins to reach \"Adventurer\" level." },
				{ 49, "level 1) with a total of 49 coins and need 1 more" },
				{ 100, "You're now \"Explorer\" level (level 3) with a total of 100 coins and need 100 more coins to reach \"Pioneer\" level." },
				{ 9999, "\"Grand Master Treasure Hunter II\" level (level 9) with a total of 9999 coins and need 1 more coins to reach \"Grand Master Treasure Hunter III\"" },
				{ 10000, "You've achieved the highest level of \"Grand Master Treasure Hunter III\" (level 10) with a total of 10000 coins." } };
		for (Object[] level : levels) {
			prefs.edit().putInt("numofcoins", (Integer) level[0]).commit();
			// drawfinished rebuilds the finish text from the current preferences, so each total is
			// checked without replaying the hunt.
			m.drawfinished();
			assertTrue(m.TVguide.getText().toString(), m.TVguide.getText().toString().contains((String) level[1]));
		}
		String[] rewards = { "boots", "trousers", "shirt", "bag", "belt", "knife", "pistol", "whip", "hat" };
		// 450 coins gives level 5, Treasure Seeker, 350 short of the next level, so rewards 0 to 4
		// are earned and drawn at 255.
		prefs.edit().putInt("numofcoins", 450).commit();
		Map.tabHost.setCurrentTab(3);
		assertEquals("Treasure Seeker", m.TVtitle.getText().toString());
		assertEquals("5", m.TVlevel.getText().toString());
		assertEquals("350", m.TVnextlevel.getText().toString());
		for (int i = 0; i < 9; i++) {
			assertEquals(i <= 4 ? 255 : 95, m.rewards[i].getImageAlpha());
			// Each reward image must come from the drawable named reward_ plus its item, in level
			// order.
			assertEquals(app.getResources().getIdentifier("reward_" + rewards[i], "drawable", app.getPackageName()),
					shadowOf(((android.graphics.drawable.BitmapDrawable) m.rewards[i].getDrawable()).getBitmap()).getCreatedFromResId());
		}

		// Restart counts and the ordinal each should give (restarts + 1): 11th, 12th, 13th, 111th
		// and 112th take th, while 21st, 22nd, 23rd and 101st take the usual suffix.
		int[] restarts = { 1, 2, 3, 10, 11, 12, 20, 21, 22, 100, 110, 111 };
		String[] attempts = { "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "101st", "111th", "112th" };
		// A hunt total of 1 is written as "one coin".
		prefs.edit().putInt(ID + "numofcoins", 1).commit();
		m.drawfinished();
		assertTrue(m.TVguide.getText().toString().startsWith("Congratulations, You've finished the hunt and found one coin!"));
		for (int i = 0; i < restarts.length; i++) {
			prefs.edit().putInt(ID + "restarted", restarts[i]).commit();
			m.drawfinished();
			assertTrue(m.TVguide.getText().toString(), m.TVguide.getText().toString().contains("one coin on the " + attempts[i] + " attempt!"));
		}
	}

	@Test
	public void startingPointRotatesTheClues() {
		Hunt hunt = load(sampleXml());
		// Starting point 2 shows clue 2 first, then wraps around to clues 0 and 1.
		String[] clues = { hunt.clues[2].simpleClue, hunt.clues[0].simpleClue, hunt.clues[1].simpleClue };
		LatLng column = hunt.getLatLng(0);
		Map m = startNew(hunt, false, false, 2);
		for (int i = 0; i < 3; i++) {
			assertEquals("Chest: " + (i + 1) + " of 3", m.TVchest1.getText().toString());
			assertEquals(clues[i], m.TVclue.getText().toString());
			m.IVnext1.performClick();
		}
		// Markers follow the play order, so clue 0, played second, has the second marker.
		assertEquals(column, m.googleMap.getMarkers().get(1).getPosition());
	}

	@Test
	public void nextChestFromTheLastChestFinishesTheHunt() {
		Hunt hunt = load(sampleXml());
		hunt.clues[2].guide = ""; // no scroll, so the chest's dialog offers the next chest
		Map m = startNew(hunt, false, false, 0);
		m.IVnext1.performClick();
		m.IVnext1.performClick();
		// After moving to the last chest, reveal it; with no guide the dialog's neutral button
		// moves on, which from the last chest finishes the hunt.
		m.IVreveal.performClick();
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Next Chest
		idle();
		assertEquals("Scrolls", Map.tabHost.getCurrentTabTag());
		// Two skipped chests and a revealed one leave no coins, so the finish text is the
		// consolation one, and the share button still appears.
		assertTrue(m.TVguide.getText().toString().startsWith("Oh dear, you have completed this hunt"));
		assertEquals("Post to Facebook", m.BNnext.getText().toString());
	}

	@Test
	public void typedAnswerKeyWorksWhenMultipleChoiceWasNeverSet() {
		Map m = resume(load(sampleXml())); // Settings never opened
		// With no multiplechoicequestion key written, the typed-answer layout is shown and its
		// attempt button is enabled.
		assertEquals(View.VISIBLE, m.RLsingle.getVisibility());
		assertTrue(m.IVattempt.isEnabled());
	}

	@Test
	public void playsWithoutLocationPermission() {
		// Both location permissions are denied before launch: Map registers no location listener
		// and leaves the my-location layer off, yet the markers and the chest still work.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Map m = startNew(load(sampleXml()), false, false, 0);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertFalse(m.googleMap.isMyLocationEnabled());
		assertEquals(3, m.googleMap.getMarkers().size());
		android.widget.ViewFlipper chest = m.findViewById(R.id.ClueViewFlipper);
		assertEquals(1, chest.getDisplayedChild()); // the clue
		type(m, "four");
		assertEquals(1, prefs.getInt(ID + "clue0done", 0));
		assertEquals(0, chest.getDisplayedChild()); // the coins fall
		// After pause and resume the coin line is rebuilt from the saved state and reports the 5
		// coins found at this chest.
		screen.pause().resume();
		assertEquals("You opened the chest here and found 5 coins.", m.TVcoins.getText().toString());
	}
}
