/*
 * Tests that drive the hunt creator screen under Robolectric the way a user would: starting it
 * with an Intent, clicking its views, typing into its fields and pressing back. They then check
 * the flipper's shown panel, the rows of its lists, dialogs, toasts, the Intents it starts and the
 * Hunt read back from the app's private files. The helpers keep the activity under test in c,
 * which each start replaces, and most actions idle the main looper so that work posted by a click
 * is done before anything is asserted. Some tests also start Home, to check that a hunt handed
 * back or a shared block imported there matches what Creator stored.
 */
package com.ralmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creator (job 16), started as Home's create button starts it and driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class CreatorTest {
	/**
	 * The screen under test; each start call replaces it, so every helper acts on the most
	 * recently started Creator.
	 */
	private Creator c;

	@Before
	public void setUp() {
		TestSupport.phoneReady();
	}

	// ---- driving the screen ----

	private static void idle() {
		// Runs what is queued on the main looper, so map callbacks, dialogs and saves set off by
		// the last action are done before the next step looks at them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home's create button: an Intent for Creator. */
	private Creator start() {
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), Creator.class);
		return start(intent);
	}

	private Creator start(Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views and the map fragment exist before the first click.
		c = Robolectric.buildActivity(Creator.class, intent).setup().get();
		idle(); // the map arrives
		return c;
	}

	private void click(int id) {
		// performClick runs the view's click listener directly, and the idle lets whatever it
		// posted finish.
		c.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		EditText e = c.findViewById(id);
		// Focus is taken before the text is set, so the next type call moves focus off this field;
		// summaryFieldsAndBoxesSavedAsTheyAreLeft relies on that move to get a field saved.
		e.requestFocus();
		e.setText(text);
	}

	private String text(int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	private int panel() {
		// The flipper's child index: in these tests 0 is the hunt list, 1 the summary, 2 the clue
		// list, 3 the clue editor and 4 the raw data view.
		return ((ViewFlipper) c.findViewById(R.id.ViewFlipper01)).getDisplayedChild();
	}

	private void back(Activity a) {
		// A whole key press, down then up, as a device sends it, so the back handling runs
		// whichever of the two events it acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private List<String> rows(int list) {
		List<String> rows = new ArrayList<>();
		LinearLayout ll = c.findViewById(list);
		// Only TextView children are taken as rows, so any other views between them are skipped,
		// and each row's text is trimmed.
		for (int i = 0; i < ll.getChildCount(); i++)
			if (ll.getChildAt(i) instanceof TextView) rows.add(((TextView) ll.getChildAt(i)).getText().toString().trim());
		return rows;
	}

	private void tapRow(int list, int row) {
		((LinearLayout) c.findViewById(list)).getChildAt(row * 2).performClick();
		idle();
	}

	private void confirm(int button) {
		// Presses a button of the most recently shown alert dialog, e.g. BUTTON_POSITIVE to accept
		// a delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** New Hunt, then Edit Clues and New Clue: the clue editor is shown. */
	private void newHuntWithClue(String title) {
		click(R.id.BNcreatehunt);
		type(R.id.ETtitle, title);
		click(R.id.BNeditclues);
		click(R.id.BNcluecreate);
	}

	/** A new hunt whose clues have these cryptic texts, added in order; ends on the clue list. */
	private void newHuntWithClues(String title, String... cryptic) {
		newHuntWithClue(title);
		for (int i = 0; i < cryptic.length; i++) {
			// The first clue already exists after newHuntWithClue, so Add is pressed only before
			// the second and later texts: three texts give three clues.
			if (i > 0) click(R.id.BNadd);
			type(R.id.ETcryclue, cryptic[i]);
		}
		// Back from the clue editor shows the clue list, panel 2.
		back(c);
	}

	private void fillClue(String s) {
		type(R.id.ETclueloc, "Place " + s);
		type(R.id.ETsimclue, "Simple " + s);
		type(R.id.ETcryclue, "Cryptic " + s);
		type(R.id.ETcluehint, "Hint " + s);
		type(R.id.ETclueans, "answer" + s);
		type(R.id.ETclueguide, "Guide " + s);
	}

	/** The hunt as Creator last wrote it to the app's files. */
	private Hunt stored() throws Exception {
		// Reads the first private file named new_hunt_*.raw; null when Creator has not written one
		// yet.
		for (String f : c.fileList())
			if (f.startsWith("new_hunt_") && f.endsWith(".raw"))
				return read(c.openFileInput(f));
		return null;
	}

	private static Hunt read(InputStream in) throws Exception {
		// The file holds one serialized Hunt, and try-with-resources closes the stream once it has
		// been read.
		try (ObjectInputStream is = new ObjectInputStream(in)) {
			return (Hunt) is.readObject();
		}
	}

	private GoogleMap map() {
		// getMapAsync hands the map to a callback; the one-element array lets the lambda store it,
		// and the idle delivers the callback before m[0] is read.
		GoogleMap[] m = new GoogleMap[1];
		((MapFragment) c.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(g -> m[0] = g);
		idle();
		return m[0];
	}

	private static String sentText(Activity a) {
		// Share and the email buttons start a chooser around a plain-text ACTION_SEND;
		// getNextStartedActivity also takes that Intent off the queue.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Subject and body are joined with a newline, so a test can check both with one
		// startsWith.
		return send.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String shareBlock(String body) {
		// The share block runs from its first "----BEGIN" marker to the end; without a marker,
		// indexOf gives -1 and substring throws.
		return body.substring(body.indexOf("----BEGIN"));
	}

	// ---- one test per job ----

	@Test
	public void newHunt() {
		start();
		assertEquals(0, panel());
		click(R.id.BNcreatehunt);
		assertEquals(1, panel());
		assertTrue(text(R.id.ETtitle).startsWith("New Hunt "));
		assertEquals("", text(R.id.ETdist));
		assertTrue(((CheckBox) c.findViewById(R.id.CBallowrestarts)).isChecked());
		assertFalse(((CheckBox) c.findViewById(R.id.CBenablemultiplechoice)).isChecked());
		boolean userMade = false;
		// Making a new hunt must have stored a preference whose key starts with new_hunt_ and ends
		// with usermade.
		for (String key : c.getSharedPreferences(Creator.PREFS_NAME, 0).getAll().keySet())
			userMade |= key.startsWith("new_hunt_") && key.endsWith("usermade");
		assertTrue(userMade);
	}

	@Test
	public void summaryFieldsAndBoxesSavedAsTheyAreLeft() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		type(R.id.ETtitle, "Park walk");
		type(R.id.ETby, "Ann");
		type(R.id.ETdesc, "Round the lake");
		type(R.id.ETdist, "2.5");
		type(R.id.ETdur, "90");
		// Each click toggles a box; restarts starts checked (see newHunt), so one click leaves it
		// off.
		click(R.id.CBallowrestarts);
		click(R.id.CBenablereveal);
		click(R.id.CBenablemultiplechoice);
		type(R.id.ETtags, "park"); // leaving the duration field saved the hunt and the boxes
		// stored() reads the saved file, so these checks see what Creator wrote, not what the
		// views show.
		Hunt h = stored();
		assertEquals("Park walk", h.title);
		assertEquals("Ann", h.creatorName);
		assertEquals("Round the lake", h.description);
		assertEquals(2.5f, h.distance, 0f);
		assertEquals(90, h.duration);
		assertFalse(h.restartAllowed());
		assertFalse(h.revealEnabled());
		assertTrue(h.multipleChoiceEnabled());
		// The tags field is saved only when focus leaves it, so typing in another field comes
		// before the tags check.
		type(R.id.ETby, "Ann B");
		assertEquals("park", stored().tags);
	}

	@Test
	public void newClueAndClueList() throws Exception {
		start();
		newHuntWithClue("Clued");
		assertEquals(3, panel());
		assertEquals("Edit Clue 1", text(R.id.TVheader4));
		assertEquals("New 1", text(R.id.ETcryclue));
		type(R.id.ETcryclue, "Under the arch");
		back(c);
		assertEquals(2, panel());
		assertEquals(List.of("1. Under the arch"), rows(R.id.LLclues));
		click(R.id.BNcluecreate); // a second new clue opens blank, not with the first one's text
		assertEquals("Edit Clue 2", text(R.id.TVheader4));
		assertEquals("New 2", text(R.id.ETcryclue));
		back(c);
		assertEquals(List.of("1. Under the arch", "2. New 2"), rows(R.id.LLclues));
		// Tapping the first row opens clue 1 in the editor again, with its text.
		tapRow(R.id.LLclues, 0);
		assertEquals(3, panel());
		assertEquals("Under the arch", text(R.id.ETcryclue));
	}

	@Test
	public void editClue() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		click(R.id.CBenablemultiplechoice);
		click(R.id.BNeditclues);
		click(R.id.BNcluecreate);
		// With multiple choice on, the clue editor shows the wrong answers field.
		assertEquals(View.VISIBLE, c.findViewById(R.id.LLwrongansclue).getVisibility());
		fillClue("1");
		// The answers are split at the commas and trimmed, so " Big Ben ,clock tower" becomes "Big
		// Ben" and "clock tower"; on reopening they are joined with ", ".
		type(R.id.ETclueans, " Big Ben ,clock tower");
		type(R.id.ETcluewrongans, "river, pond,canal");
		// Back from the editor saves the clue being edited, so clue 0 of the stored hunt holds
		// these values.
		back(c);
		SingleClue clue = stored().clues[0];
		assertArrayEquals(new String[] { "Big Ben", "clock tower" }, clue.answers);
		assertEquals(3, clue.wrongAnswers.length);
		assertEquals("Place 1", clue.locationTitle);
		assertEquals("Simple 1", clue.simpleClue);
		assertEquals("Hint 1", clue.crypticClueHint);
		assertEquals("Guide 1", clue.guide);
		tapRow(R.id.LLclues, 0);
		assertEquals("Big Ben, clock tower", text(R.id.ETclueans));
		assertEquals("river, pond, canal", text(R.id.ETcluewrongans));
	}

	@Test
	public void nextPreviousAddDelete() throws Exception {
		start();
		newHuntWithClue("Steps");
		type(R.id.ETcryclue, "A");
		click(R.id.BNadd);
		assertEquals("Edit Clue 2", text(R.id.TVheader4));
		type(R.id.ETcryclue, "B");
		click(R.id.BNadd);
		type(R.id.ETcryclue, "C");
		// Three clues A, B and C: Next from C, the last, shows A; Prev from A shows C.
		click(R.id.BNnext); // wraps from the last to the first
		assertEquals("A", text(R.id.ETcryclue));
		click(R.id.BNprev); // and back
		assertEquals("C", text(R.id.ETcryclue));
		click(R.id.BNprev);
		assertEquals("Edit Clue 2", text(R.id.TVheader4));
		click(R.id.BNdelete);
		// Deleting clue 2, B, shows the clue that followed it, C, which is now clue 2.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals("C", text(R.id.ETcryclue));
		back(c);
		assertEquals(List.of("1. A", "2. C"), rows(R.id.LLclues));
		assertEquals(2, stored().clues.length);
	}

	@Test
	public void reorder() throws Exception {
		start();
		newHuntWithClues("Order", "A", "B", "C");
		click(R.id.BNreorder);
		assertEquals("Now click the clue you wish to move.", ShadowToast.getTextOfLatestToast());
		assertEquals("Done", text(R.id.BNreorder));
		tapRow(R.id.LLclues, 0);
		// Tapping A and then C moves A to just after C: A, B, C becomes B, C, A.
		tapRow(R.id.LLclues, 2);
		assertEquals(List.of("1. B", "2. C", "3. A"), rows(R.id.LLclues));
		click(R.id.BNreorder);
		tapRow(R.id.LLclues, 2); // reorder off: the row opens
		assertEquals("A", text(R.id.ETcryclue));
		assertEquals("Edit Clue 3", text(R.id.TVheader4));
	}

	@Test
	public void placeClueAtCurrentLocationOrMapCentreAndRemoveIt() throws Exception {
		start();
		newHuntWithClue("Placed");
		GoogleMap map = map();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		fix.setTime(System.currentTimeMillis());
		// The simulated GPS fix goes to the location listeners Creator registered.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// Current location moves the camera to the fix, and the next Set puts the clue where the
		// camera is centred.
		click(R.id.BNuloc);
		assertEquals(51.5, map.getCameraPosition().target.latitude, 1e-4);
		click(R.id.BNlocset);
		assertEquals(1, map.getMarkers().size());
		back(c);
		// The clue keeps its position as floats, hence the 1e-4 tolerance.
		assertEquals(51.5f, stored().clues[0].lat, 1e-4f);
		assertEquals(-0.12f, stored().clues[0].lng, 1e-4f);
		tapRow(R.id.LLclues, 0);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.51, -0.13), 16f)); // the user pans
		// Set takes the camera centre after the user's pan, 51.51, -0.13, not the earlier fix.
		click(R.id.BNlocset);
		assertEquals(new LatLng(51.51, -0.13).latitude, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 16f));
		// Clue location brings the camera back from 0, 0 to the clue's point.
		click(R.id.BNcloc);
		assertEquals(51.51, map.getCameraPosition().target.latitude, 1e-4);
		click(R.id.BNmtype);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		// Removing the location clears the marker, and the saved clue is left at 0, 0.
		click(R.id.BNlocremove);
		assertTrue(map.getMarkers().isEmpty());
		back(c);
		assertEquals(0f, stored().clues[0].lat, 0f);
		assertEquals(0f, stored().clues[0].lng, 0f);
	}

	@Test
	public void ownHuntListLeavesOutHiddenHunts() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		type(R.id.ETtitle, "Mine");
		back(c);
		assertEquals(0, panel());
		assertEquals(List.of("Mine"), rows(R.id.LLhunts));
		// A copy of the hunt file, with new_hunt in its name replaced by other, is made in the
		// external hunt folder and then flagged hidefromcreator in the preferences, so the
		// restarted screen must list only Mine.
		File hidden = new File(Environment.getExternalStorageDirectory(), "hunt/" + c.fileList()[0].replace("new_hunt", "other"));
		java.nio.file.Files.copy(new File(Environment.getExternalStorageDirectory(), "hunt/" + c.fileList()[0]).toPath(), hidden.toPath());
		c.getSharedPreferences(Creator.PREFS_NAME, 0).edit().putBoolean(hidden.getName() + "hidefromcreator", true).commit();
		start();
		assertEquals(List.of("Mine"), rows(R.id.LLhunts));
		tapRow(R.id.LLhunts, 0);
		assertEquals(1, panel());
		assertEquals("Mine", text(R.id.ETtitle));
	}

	@Test
	public void deleteHunt() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		new File(ext, "Ralmetro").mkdir(); // made by Home on its first run
		start();
		click(R.id.BNcreatehunt);
		type(R.id.ETtitle, "Gone");
		back(c);
		String file = c.fileList()[0];
		assertTrue(new File(ext, "Ralmetro/" + file).exists()); // handed to Home's folder
		tapRow(R.id.LLhunts, 0);
		click(R.id.BNdeletehunt);
		// The confirmation names the hunt and its clue count; a new hunt with no clue added has 0.
		assertEquals("Are you sure you want to delete this hunt?\n\nGone\nClues: 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, panel());
		assertTrue(rows(R.id.LLhunts).isEmpty());
		// Deleting removes the private file, the copy in the external hunt folder and the copy in
		// Home's folder.
		assertEquals(0, c.fileList().length);
		assertFalse(new File(ext, "hunt/" + file).exists());
		assertFalse(new File(ext, "Ralmetro/" + file).exists());
	}

	@Test
	public void shareSendsTheGzipBase64Block() throws Exception {
		start();
		newHuntWithClue("Shared");
		fillClue("1");
		back(c);
		back(c);
		type(R.id.ETdesc, "By the river"); // typed just before Share, still focused
		click(R.id.BNshare);
		String text = sentText(c);
		assertTrue(text.startsWith("My Ralmetro: Shared\n"));
		assertTrue(text.contains("Title: Shared\n\nDescription: By the river\n"));
		String block = shareBlock(text);
		assertTrue(block.trim().endsWith("-----END RALMETRO DATA-----"));
		// The block must not carry the clue text as plain text; importhunt must still read it back
		// in full.
		assertFalse(block.contains("Cryptic 1")); // not readable
		Hunt h = Hunt.importhunt(block, new StringBuilder());
		assertEquals("Shared", h.title);
		assertEquals("Cryptic 1", h.clues[0].crypticClue);
	}

	@Test
	public void emailRawXml() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		type(R.id.ETtitle, "Raw");
		click(R.id.BNrawdata);
		// Raw data shows panel 4, holding the stored hunt's XML exactly.
		assertEquals(4, panel());
		assertEquals(stored().toXML(), text(R.id.ETrawdata));
		click(R.id.BNemailraw);
		Intent send = (Intent) shadowOf(c).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The raw mail goes to one empty address, leaving the recipient to the user, and its body
		// must import back as the same hunt.
		assertArrayEquals(new String[] { "" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = sentText(c);
		assertTrue(text.startsWith("My Ralmetro: Raw\nHere is your Ralmetro data in XML format:"));
		assertEquals("Raw", Hunt.importhunt(text, new StringBuilder()).title);
	}

	@Test
	public void showAndImportEditedRawXml() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		click(R.id.BNrawdata);
		String id = stored().huntID;
		// Only the title changes, so the XML keeps this hunt's ID and imports at once, with a
		// toast.
		type(R.id.ETrawdata, text(R.id.ETrawdata).replace("<string>New Hunt", "<string>Edited"));
		click(R.id.BNimportraw); // same ID: replaced at once
		assertEquals("Raw data imported successfully.", ShadowToast.getTextOfLatestToast());
		back(c);
		assertEquals(1, panel());
		assertTrue(text(R.id.ETtitle).startsWith("Edited "));
		click(R.id.BNrawdata);
		// Importing the text "Test" fills the field with an XML hunt that starts with the RALMETRO
		// XML marker.
		type(R.id.ETrawdata, "Test");
		click(R.id.BNimportraw);
		assertTrue(text(R.id.ETrawdata).startsWith("<!-- BEGIN RALMETRO XML -->"));
		// That XML holds another hunt's ID, so importing it asks for a Confirm Replace first.
		click(R.id.BNimportraw); // another ID: asks first
		assertEquals("Confirm Replace", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		back(c);
		assertEquals("Hyde Park Sample", text(R.id.ETtitle));
		assertEquals(2, stored().clues.length);
		// After the replace the content is the sample's, two clues titled Hyde Park Sample, but
		// the hunt keeps its own ID.
		assertEquals(id, stored().huntID);
	}

	@Test
	public void rawImportRefusesEncryptedAndBadText() throws Exception {
		start();
		click(R.id.BNcreatehunt);
		click(R.id.BNshare);
		String block = shareBlock(sentText(c));
		click(R.id.BNrawdata);
		// The text in a share block stays unreadable even after this replace, so the import is
		// refused as encrypted, with a toast.
		type(R.id.ETrawdata, block.replace("New Hunt", "x"));
		click(R.id.BNimportraw);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can't import and edit encrypted hunts here."));
		type(R.id.ETrawdata, "<?xml version=\"1.0\"?><plist></plist>");
		click(R.id.BNimportraw);
		// A plist with no values gets an Import Error dialog, and the hunt being edited stays as
		// it was.
		assertEquals("Import Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		back(c);
		assertTrue(text(R.id.ETtitle).startsWith("New Hunt "));
	}

	/** From the clue editor of a new hunt: ten complete clues, then back to the summary. */
	private void tenCompleteClues() {
		// Ten clues, the least Submit takes, each filled in full; the two backs go from the editor
		// to the list and then to the summary.
		for (int i = 1; i <= 10; i++) {
			if (i > 1) click(R.id.BNadd);
			fillClue(String.valueOf(i));
		}
		back(c);
		back(c);
	}

	@Test
	public void submitSendsACompleteHunt() throws Exception {
		start();
		newHuntWithClue("Ten");
		tenCompleteClues();
		click(R.id.BNsubmit);
		Intent send = (Intent) shadowOf(c).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Submit addresses the mail to one fixed submission address, not to an empty one as raw
		// email does.
		assertArrayEquals(new String[] { "submissions@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = sentText(c);
		assertTrue(text.startsWith("Ralmetro Submission: Ten\n"));
		assertEquals(10, Hunt.importhunt(text, new StringBuilder()).clues.length);
	}

	@Test
	public void tutorialsShownOnce() {
		start();
		newHuntWithClue("T");
		List<String> shown = new ArrayList<>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			shown.add(shadowOf((AlertDialog) d).getMessage().toString().substring(0, 12));
		assertEquals(List.of("Create your ", "Enter a summ", "Click the \"N", "Create your "), shown);
		back(c);
		back(c);
		back(c);
		start();
		newHuntWithClue("U");
		// After a restart the same steps show no new tutorial, so the count of dialogs shown stays
		// at four.
		assertEquals(4, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backStepsThroughThePanelsAndHandsTheNewHuntToHome() throws Exception {
		TestSupport.startHuntServer();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		home.findViewById(R.id.BNcreate).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// Home starts Creator for a result with request code 90; the test then starts Creator with
		// that very Intent.
		assertEquals(90, asked.requestCode);
		start(asked.intent);
		newHuntWithClue("Homeward");
		back(c);
		assertEquals(2, panel());
		back(c);
		assertEquals(1, panel());
		// Back steps from the clue list to the summary and then to the hunt list before the next
		// one finishes the screen.
		back(c);
		assertEquals(0, panel());
		assertEquals(List.of("Homeward"), rows(R.id.LLhunts));
		back(c);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Creator's result code and Intent are passed to Home by hand, with the Intent Home
		// started it with.
		shadowOf(home).receiveResult(asked.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		idle();
		boolean listed = false;
		for (Hunt h : home.hunts)
			listed |= h.title.equals("Homeward");
		assertTrue(listed);
	}

	// ---- the rules ----

	@Test
	public void answersSplitOnCommasAndTrimmed() throws Exception {
		start();
		newHuntWithClue("Answers");
		// Worked cases: "  lake  " gives ["lake"]; an empty field gives [""]; "a, b ,,c" gives a,
		// b, "", c, so an empty piece between two commas is kept.
		type(R.id.ETclueans, "  lake  ");
		type(R.id.ETcluewrongans, "");
		click(R.id.BNadd);
		type(R.id.ETclueans, "a, b ,,c");
		type(R.id.ETcluewrongans, "x ,y");
		click(R.id.BNadd);
		back(c);
		SingleClue[] clues = stored().clues;
		assertArrayEquals(new String[] { "lake" }, clues[0].answers);
		assertArrayEquals(new String[] { "" }, clues[0].wrongAnswers);
		assertArrayEquals(new String[] { "a", "b", "", "c" }, clues[1].answers);
		// The third clue, made by the last Add, had nothing typed, so its answers are one empty
		// string.
		assertArrayEquals(new String[] { "" }, clues[2].answers);
		tapRow(R.id.LLclues, 1);
		// Reopening joins the pieces with ", ", so the empty piece shows as "a, b, , c".
		assertEquals("a, b, , c", text(R.id.ETclueans));
		assertEquals("x, y", text(R.id.ETcluewrongans));
	}

	private String refusal() {
		// A refused submit shows an Incomplete hunt dialog and starts nothing; the message is
		// returned for its list of issues.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Incomplete hunt", shadowOf(d).getTitle().toString());
		assertNull(shadowOf(c).getNextStartedActivity());
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void submitRefusesFewerThanTenOrIncompleteClues() throws Exception {
		start();
		newHuntWithClue("Short");
		fillClue("1");
		back(c);
		back(c);
		click(R.id.BNsubmit);
		// One complete clue: the only issue is the clue count.
		assertTrue(refusal().endsWith("Issues:\n\nClue count less than 10: 1"));
		click(R.id.BNeditclues);
		tapRow(R.id.LLclues, 0);
		tenCompleteClues(); // the first clue is filled again, nine are added
		click(R.id.BNeditclues);
		// Row 3 is clue 4; clearing its location title leaves one missing title.
		tapRow(R.id.LLclues, 3);
		type(R.id.ETclueloc, "");
		back(c);
		back(c);
		click(R.id.BNsubmit);
		assertTrue(refusal().endsWith("Issues:\n\nMissing location titles: 1"));
		click(R.id.BNeditclues);
		tapRow(R.id.LLclues, 4);
		// An answer of only a space counts as missing, since the answers are trimmed.
		type(R.id.ETclueans, " ");
		click(R.id.BNnext);
		type(R.id.ETcryclue, "Clue 6");
		back(c);
		back(c);
		click(R.id.BNsubmit);
		// The issues are listed in a set order: cryptic clues, answers, location titles.
		assertTrue(refusal().endsWith("Issues:\n\nMissing cryptic clues: 1\nMissing answers: 1\nMissing location titles: 1"));
	}

	@Test
	public void reorderAndDeleteKeepTheCluesInOrder() throws Exception {
		start();
		newHuntWithClues("Order", "A", "B", "C", "D");
		click(R.id.BNreorder);
		tapRow(R.id.LLclues, 3);
		// Tapping D and then A moves D to just after A: A, B, C, D becomes A, D, B, C.
		tapRow(R.id.LLclues, 0); // D after A
		assertEquals(List.of("1. A", "2. D", "3. B", "4. C"), rows(R.id.LLclues));
		tapRow(R.id.LLclues, 1);
		// Tapping the same row twice leaves the order as it was.
		tapRow(R.id.LLclues, 1); // the same clue twice: no move
		tapRow(R.id.LLclues, 0);
		// Then A goes after C, the last row, so D, B, C, A.
		tapRow(R.id.LLclues, 3); // A after C, the last
		assertEquals(List.of("1. D", "2. B", "3. C", "4. A"), rows(R.id.LLclues));
		click(R.id.BNreorder);
		tapRow(R.id.LLclues, 3);
		click(R.id.BNdelete);
		// Clue 4, A, is deleted; as it was the last, clue 1, D, is shown next.
		confirm(DialogInterface.BUTTON_POSITIVE); // the last: the first is shown
		assertEquals("D", text(R.id.ETcryclue));
		click(R.id.BNnext);
		click(R.id.BNdelete);
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals("C", text(R.id.ETcryclue));
		click(R.id.BNdelete);
		confirm(DialogInterface.BUTTON_POSITIVE);
		click(R.id.BNdelete);
		// With D left alone, the last delete keeps it, so one clue stays.
		confirm(DialogInterface.BUTTON_POSITIVE); // one clue is always kept
		back(c);
		assertEquals(List.of("1. D"), rows(R.id.LLclues));
		assertEquals(1, stored().clues.length);
	}

	@Test
	public void sharedBlockImportedInHomeGivesTheSameHunt() throws Exception {
		start();
		newHuntWithClue("Gift");
		fillClue("1");
		type(R.id.ETcluewrongans, "w1, w2");
		// The camera is moved before Set, so clue 1 is placed at the camera centre.
		map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.508, -0.128), 16f));
		click(R.id.BNlocset);
		click(R.id.BNadd);
		fillClue("2");
		back(c);
		back(c);
		click(R.id.CBenablereveal);
		click(R.id.CBenablemultiplechoice);
		type(R.id.ETdist, "1.5");
		click(R.id.BNshare);
		String block = shareBlock(sentText(c));
		Hunt mine = stored();

		TestSupport.startHuntServer();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		home.findViewById(R.id.BNimport).performClick();
		((EditText) home.findViewById(R.id.ETimport)).setText(block);
		home.findViewById(R.id.BNimport2).performClick();
		// The import finishes asynchronously, so the loop sleeps and idles up to 200 times 50 ms,
		// about ten seconds, until the latest dialog is titled Play Hunt.
		for (int i = 0; i < 200 && !"Play Hunt".equals(title(ShadowAlertDialog.getLatestAlertDialog())); i++) {
			Thread.sleep(50);
			idle();
		}
		Hunt theirs = null;
		for (Hunt h : home.hunts)
			if (h.huntID.equals(mine.huntID)) theirs = h;
		// Equal XML shows that every field, wrong answers and location included, came through the
		// share and import unchanged.
		assertEquals(mine.toXML(), theirs.toXML());
		confirm(DialogInterface.BUTTON_NEUTRAL);
		home.findViewById(R.id.BNStartFromPrefs).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		// Starting the imported hunt opens Map, with the hunt passed in the "hunt" extra.
		assertEquals(Map.class.getName(), play.getComponent().getClassName());
		assertEquals("Gift", ((Hunt) play.getSerializableExtra("hunt")).title);
	}

	private static String title(AlertDialog d) {
		// Null when no dialog has been shown yet, so the polling loop can call it from its first
		// pass.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void locationUpdatesFollowThePermissionAndEndWithTheScreen() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Creator.class);
		ActivityController<Creator> screen = Robolectric.buildActivity(Creator.class, intent).setup();
		c = screen.get();
		// With the permission granted, setup registers Creator's location listener, and destroying
		// the screen removes it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(c.myLocationListener));
		screen.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// location refused: no updates, and the screen still works
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		start();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertFalse(map().isMyLocationEnabled());
		newHuntWithClue("Without location");
		assertEquals(3, panel());
		assertEquals("Edit Clue 1", text(R.id.TVheader4));
		assertEquals("New 1", text(R.id.ETcryclue));
	}
}
