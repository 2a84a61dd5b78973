/*
 * Robolectric tests that drive the Home activity through its panels, dialogs and started intents,
 * starting from the Intent that Splash produces. splashToHome prepares the phone, the hunt server
 * and the preferences, runs Splash and captures that Intent. startHome builds Home from the Intent
 * and answers the "Updates Available" dialog; after a positive answer it waits for the downloaded
 * hunts. Because dialogs and downloads arrive asynchronously, the helpers poll the main looper,
 * while row, text and shownPanel read view state back for assertions. HuntRulesTest reuses
 * splashToHome, startHome, waitForDialog, row and served.
 */
package com.ralmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import com.facebook.share.widget.ShareButton;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's jobs (PROJECT.md 4-11), from the Intent that Splash starts it with. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Built once per test in launch; some tests pass it to startHome a second time to start Home
	 * again on the same stored data.
	 */
	private Intent homeIntent;
	private Home home;
	private SharedPreferences prefs;

	@Before
	public void launch() throws Exception {
		// The preferences are fetched after Splash has run, so they hold what splashToHome wrote.
		homeIntent = splashToHome();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Home.PREFS_NAME, 0);
	}

	/** A phone ready, the hunt server up, the intro seen; runs Splash and returns the Intent it starts Home with. */
	static Intent splashToHome() throws Exception {
		TestSupport.phoneReady();
		TestSupport.startHuntServer();
		PromotionalCodes.receivedCodes = null; // a new process would load them from this run's preferences
		// Written before Splash is built, so Splash already sees this flag when it runs.
		RuntimeEnvironment.getApplication().getSharedPreferences(Home.PREFS_NAME, 0).edit().putBoolean("seenhowto", true).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Takes the Intent that Splash starts next; the assertion then requires it to target Home.
		Intent intent = StartTest.next(splash);
		assertEquals(Home.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Home startHome(int updatesButton) throws Exception {
		// Also stores the activity in the field, so table, row, text and shownPanel read this
		// instance.
		return home = startHome(homeIntent, updatesButton);
	}

	/** Starts Home and waits for the hunt server's "Updates Available"; answers it with the given button. */
	static Home startHome(Intent intent, int updatesButton) throws Exception {
		Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
		AlertDialog updates = waitForDialog("Updates Available");
		press(updates, updatesButton);
		if (updatesButton == AlertDialog.BUTTON_POSITIVE) {
			// Ten-second limit: the loop ends once at least three hunts are loaded (the bundled
			// one plus the two served ones) or time runs out, and the test's own assertions then
			// report any shortfall.
			long end = System.currentTimeMillis() + 10000;
			while (home.hunts.length < 3 && System.currentTimeMillis() < end) {
				// Sleeping gives background downloads time to progress, and idle runs whatever
				// they posted to the main looper.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return home;
	}

	/** A dialog button's click reaches its listener through the main looper. */
	static void press(AlertDialog dialog, int button) {
		// Without idling, the listener's posted work would not have run when the caller asserts.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 50 ms for up to ten seconds until the latest AlertDialog is showing and has the
	 * wanted title, so an older dialog with another title keeps the loop going.
	 */
	static AlertDialog waitForDialog(String title) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		AlertDialog d;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowAlertDialog.getLatestAlertDialog();
		} while ((d == null || !d.isShowing() || !title.equals(String.valueOf(shadowOf(d).getTitle())))
				&& System.currentTimeMillis() < end);
		// After a timeout this fails and reports the title that was actually seen.
		assertEquals(title, String.valueOf(shadowOf(d).getTitle()));
		return d;
	}

	private TableLayout table() {
		return home.findViewById(R.id.TableOfHunts);
	}

	private String row(int r) {
		return row(home, r);
	}

	/** The texts of a row: title, description, km, "By" creator, status. */
	static String row(Home home, int r) {
		TableLayout table = home.findViewById(R.id.TableOfHunts);
		// Only the second child of each row is read, as the group holding its texts.
		ViewGroup texts = (ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(1);
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < texts.getChildCount(); c++) {
			// Non-text children are skipped, and each text is followed by '|', so a result such as
			// "Trafalgar Square|…|0.0km|By Sample Hunts|FREE|" always ends in '|'.
			if (texts.getChildAt(c) instanceof TextView) sb.append(((TextView) texts.getChildAt(c)).getText()).append('|');
		}
		return sb.toString();
	}

	private View rowWithTag(String huntID) {
		// Rows are tagged with the hunt ID, so this returns null once a hunt's row is gone.
		return table().findViewWithTag(huntID);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private int shownPanel() {
		// The tests use panel 0 for the list, 1 for hunt details, 3 for free codes and 4 for start
		// options.
		return ((MyViewFlipper) home.findViewById(R.id.ViewFlipper01)).getDisplayedChild();
	}

	private void importText(String text) throws Exception {
		// The text has to be set between the two clicks: the first shows the entry field and the
		// second submits it.
		home.findViewById(R.id.BNimport).performClick();
		((EditText) home.findViewById(R.id.ETimport)).setText(text);
		home.findViewById(R.id.BNimport2).performClick();
	}

	/**
	 * Reads the serialized Hunt back from storage, so assertions check the file rather than the
	 * list held in memory.
	 */
	private static String storedTitle(File raw) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(raw))) {
			return ((Hunt) in.readObject()).title;
		}
	}

	static String served(String name) throws Exception {
		// Reads the files the test hunt server serves, from a path relative to the working
		// directory, as UTF-8.
		return new String(Files.readAllBytes(Paths.get("stubs/server/live", name)), "UTF-8");
	}

	@Test
	public void huntListFromTheBundledHunt() throws Exception {
		// With the negative answer nothing is downloaded, so only the bundled hunt is listed.
		startHome(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Ralmetro/ralmetro_data_v10_Trafalgar_Square_en.xml.raw").exists());
		assertEquals(1, table().getChildCount());
		assertEquals("trafalgar_square", table().getChildAt(0).getTag());
		String row = row(0);
		assertTrue(row, row.startsWith("Trafalgar Square|"));
		assertTrue(row, row.endsWith("|0.0km|By Sample Hunts|FREE|"));

		// a stored hunt that no longer reads (its class changed in an update) is left out on the next start
		Files.write(Paths.get(Environment.getExternalStorageDirectory().getPath(), "Ralmetro", "old_hunt.raw"), "old".getBytes());
		// The three bytes "old" cannot be deserialized as a Hunt; getting one hunt back shows the
		// bad file was skipped and the start still succeeded.
		home = startHome(homeIntent, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, home.hunts.length);
		assertEquals("trafalgar_square", table().getChildAt(0).getTag());
	}

	@Test
	public void huntDetailsOpenCreatorPageAndAddress() throws Exception {
		startHome(AlertDialog.BUTTON_NEGATIVE);
		rowWithTag("trafalgar_square").performClick();
		assertEquals(1, shownPanel());
		assertEquals("Trafalgar Square", text(R.id.TVTitle));
		assertEquals("3", text(R.id.TVClues));
		assertEquals("FREE", text(R.id.btn_readscroll));
		assertEquals("By Sample Hunts", text(R.id.By_Hunt_txt));
		// The delete button stays hidden for the bundled hunt, but is shown for an imported one in
		// deleteAnImportedHunt.
		assertEquals(View.GONE, home.findViewById(R.id.btn_delete_hunt).getVisibility());

		home.findViewById(R.id.By_Hunt_txt).performClick();
		// Each getNextStartedActivity call consumes one recorded Intent, so the next call returns
		// the map Intent.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.treasure-trail.example", web.getDataString());
		home.findViewById(R.id.open_map_txt).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The hunt's address is URL-encoded into the query, with spaces as %20 and the comma as
		// %2C.
		assertEquals("http://maps.google.co.in/maps?q=Trafalgar%20Square%2C%20London%20WC2N%205DN", map.getDataString());

		home.findViewById(R.id.BNback).performClick();
		assertEquals(0, shownPanel());
	}

	@Test
	public void playStartsTheHuntOnTheMapAndAStartedHuntAsksResumeOrRestart() throws Exception {
		startHome(AlertDialog.BUTTON_NEGATIVE);
		rowWithTag("trafalgar_square").performClick();
		// For a hunt that has not been started, Play goes straight to the options panel (4)
		// without asking anything.
		home.findViewById(R.id.btn_readscroll).performClick();
		assertEquals(4, shownPanel());
		assertEquals(View.VISIBLE, home.findViewById(R.id.multiChoiceButs).getVisibility());
		ListView starts = home.findViewById(R.id.startPointList);
		assertEquals(2, starts.getAdapter().getCount());
		assertEquals("2. The church on the north-east corner", starts.getAdapter().getItem(1));
		// Picks list position 1, the second start point; it is stored below as 2, one-based.
		starts.performItemClick(starts.getAdapter().getView(1, null, starts), 1, 1);
		home.findViewById(R.id.BNCrypticFromPrefs).performClick();
		home.findViewById(R.id.BNMultiOff).performClick();
		home.findViewById(R.id.BNStartFromPrefs).performClick();
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(Map.class.getName(), play.getComponent().getClassName());
		assertEquals("trafalgar_square", ((Hunt) play.getSerializableExtra("hunt")).huntID);
		assertTrue(prefs.getBoolean("cryptic", false));
		assertFalse(prefs.getBoolean("multiplechoicequestion", true));
		assertEquals(2, prefs.getInt("trafalgar_squaremultiStartingPointPosition", -1));
		assertEquals("trafalgar_square", prefs.getString("currentHunt", null));

		// one chest done: the row reads "1 of 3" and Play asks Resume or Restart
		prefs.edit().putInt("trafalgar_squarecluesdone", 1).commit();
		// drawtable re-reads the preferences, so the row picks up the clue count just written.
		home.drawtable();
		assertTrue(row(0), row(0).endsWith("|1 of 3|"));
		rowWithTag("trafalgar_square").performClick();
		home.findViewById(R.id.btn_readscroll).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to restart this hunt?", shadowOf(ask).getMessage());
		// The positive answer opens the map on the saved progress.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Map.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_readscroll).performClick();
		// The negative answer resets cluesdone to 0 and stays on the options panel.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, prefs.getInt("trafalgar_squarecluesdone", -1));
		assertEquals(4, shownPanel());
	}

	@Test
	public void aLockedHuntOpensMembershipOrUsesAFreeHuntCredit() throws Exception {
		// The positive answer downloads the served hunts, so the priced Market Square hunt is
		// listed.
		startHome(AlertDialog.BUTTON_POSITIVE);
		rowWithTag("market_square").performClick();
		assertEquals("\u00A31.79", text(R.id.btn_readscroll));
		home.findViewById(R.id.btn_readscroll).performClick();
		Intent membership = shadowOf(home).getNextStartedActivity();
		assertEquals(Membership.class.getName(), membership.getComponent().getClassName());
		assertEquals("market_square", membership.getStringExtra("huntID"));

		// one friend's code received earlier earns one free hunt
		prefs.edit().putInt("ReceivedCodesCount", 1).commit();
		// With one received code on record, Play spends a free-hunt credit instead of opening
		// Membership, so the button turns to PLAY and no activity is started.
		home.findViewById(R.id.btn_readscroll).performClick();
		assertEquals("Free Hunt", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(1, PromotionalCodes.totalFreeHuntsUsed());
		assertEquals("PLAY", text(R.id.btn_readscroll));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void importAShareBlockThenAReplacementAndBadText() throws Exception {
		startHome(AlertDialog.BUTTON_NEGATIVE);
		// The served XML is parsed so that it can be wrapped in a share block like the one Creator
		// writes.
		Hunt market = Hunt.importhunt(served("ralmetro_data_v10_Market_Square_en.xml"), null);
		// The block sits between other lines of prose, and import finds it there.
		importText("Title: Market Square\n\n" + HuntRulesTest.shareBlock(market) + "\nGood luck");
		AlertDialog done = waitForDialog("Play Hunt");
		assertEquals("Hunt imported successfully.", shadowOf(done).getMessage());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Ralmetro/market_square.raw").exists());
		assertNotNull(rowWithTag("market_square"));
		// The neutral button continues to the start options panel.
		press(done, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(4, shownPanel());

		// the same ID: Cancel keeps the stored hunt, Replace stores the new one
		File stored = new File(Environment.getExternalStorageDirectory(), "Ralmetro/market_square.raw");
		// Only the title changes, so the hunt ID stays market_square and importing it asks to
		// replace.
		String renamed = served("ralmetro_data_v10_Market_Square_en.xml").replace(">Market Square<", ">Market Square II<");
		importText(renamed);
		press(waitForDialog("Replace Hunt?"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Market Square", storedTitle(stored));
		importText(renamed);
		AlertDialog replace = waitForDialog("Replace Hunt?");
		press(replace, AlertDialog.BUTTON_POSITIVE);
		// Replacing keeps the row count at two, Trafalgar Square plus Market Square.
		assertEquals(2, table().getChildCount());
		assertEquals("Market Square II", storedTitle(stored));

		// A plist without a dict is refused, and the Error dialog ends with the parser's message.
		importText("<?xml version=\"1.0\"?><plist><array></array></plist>");
		AlertDialog error = waitForDialog("Error");
		assertTrue(String.valueOf(shadowOf(error).getMessage()).endsWith("Could not find opening \"<dict>\" tag in xml"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
	public void updatesFromTheHuntServerAreDownloadedAndListed() throws Exception {
		// The positive answer downloads the served hunt files and the image.
		startHome(AlertDialog.BUTTON_POSITIVE);
		File dir = new File(Environment.getExternalStorageDirectory(), "Ralmetro");
		assertTrue(new File(dir, "ralmetro_data_v10_Market_Square_en.xml.raw").exists());
		assertTrue(new File(dir, "riverside_walk_160x120.png").exists());
		assertEquals(3, table().getChildCount());
		assertTrue(row(0), row(0).startsWith("Trafalgar Square|"));
		assertTrue(row(1), row(1).startsWith("Riverside Walk|") && row(1).endsWith("|FREE|"));
		assertTrue(row(2), row(2).startsWith("Market Square|") && row(2).endsWith("|\u00A31.79|"));
		// The row shows the served image, not the default one
		Bitmap shown = ((BitmapDrawable) ((ImageView) table().getChildAt(1).findViewById(201)).getDrawable()).getBitmap();
		// Compares pixels with a fresh decode of the stored file, so the row must show that file's
		// image.
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(new File(dir, "riverside_walk_160x120.png").getPath())));
	}

	@Test
	public void freeCodesPanelRefusesCodesOpensConsoleAndSendsMyCode() throws Exception {
		// Set before Home starts, so the code shown on the free-codes panel is derived from this
		// fixed ID.
		prefs.edit().putString("UniqueDeviceID", HuntRulesTest.DEVICE_ID).commit();
		startHome(AlertDialog.BUTTON_NEGATIVE);
		home.findViewById(R.id.BNfree).performClick();
		assertEquals(3, shownPanel());
		String myCode = text(R.id.TVcode);
		// The code is "H" followed by at least nine digits.
		assertTrue(myCode, myCode.matches("H\\d{9,}"));
		assertEquals("0", text(R.id.TVfreeHuntsAvailable));
		assertEquals("0", text(R.id.TVfreeHuntsUsed));
		// One code to the next free hunt, which matches a single received code earning one credit
		// elsewhere in these tests.
		assertEquals("1", text(R.id.TVcodesToNextFree));

		EditText code = home.findViewById(R.id.ETenterCode);
		// Too short to pass validation, so it gets the "Invalid code" dialog.
		code.setText("H12345");
		home.findViewById(R.id.BNsubmitCode).performClick();
		assertEquals("Invalid code", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		code.setText(myCode);
		home.findViewById(R.id.BNsubmitCode).performClick();
		assertEquals("You can't use your own codes. Please ask your friends to send you codes instead.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Neither refused code was counted as received.
		assertEquals(0, PromotionalCodes.receivedCodesCount());

		// This phrase is not handled as a code; it starts the Console activity instead.
		code.setText("show console");
		home.findViewById(R.id.BNsubmitCode).performClick();
		assertEquals(Console.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.BNsendCode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // SMS
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The chooser carries the real SMS Intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:", send.getDataString());
		assertTrue(send.getStringExtra("sms_body").contains(myCode));
	}

	@Test
	public void deleteAnImportedHunt() throws Exception {
		startHome(AlertDialog.BUTTON_NEGATIVE);
		// An imported hunt, unlike the bundled one, can be deleted.
		importText(served("ralmetro_data_v10_Riverside_Walk_en.xml"));
		waitForDialog("Play Hunt").dismiss();
		rowWithTag("riverside_walk").performClick();
		View delete = home.findViewById(R.id.btn_delete_hunt);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to delete Riverside Walk ?", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
		// Answering No keeps both the row and the file.
		ask.findViewById(R.id.btn_no).performClick();
		assertNotNull(rowWithTag("riverside_walk"));
		delete.performClick();
		// Answering Yes removes the stored file and the row, shows a toast and returns to the list
		// panel.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals("Riverside Walk deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Ralmetro/riverside_walk.raw").exists());
		assertNull(rowWithTag("riverside_walk"));
		assertEquals(0, shownPanel());
	}

	@Test
	public void shareButtonEndsInTheStandInsErrorAndTheAppStaysOnTheOptions() throws Exception {
		startHome(AlertDialog.BUTTON_NEGATIVE);
		rowWithTag("trafalgar_square").performClick();
		home.findViewById(R.id.btn_readscroll).performClick();
		ShareButton share = home.findViewById(R.id.BNShareFromPrefs);
		// After the click, the share content holds the hunt's web URL, Home stays on the options
		// panel and no activity is started.
		share.performClick();
		assertEquals("http://www.treasure-trail.example/hunts/trafalgar-square-treasure-hunt",
				share.getShareContent().getContentUrl().toString());
		assertEquals(4, shownPanel());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
