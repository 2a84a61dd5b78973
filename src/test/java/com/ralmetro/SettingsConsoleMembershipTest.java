/*
 * Robolectric tests that drive the Settings, Console and Membership activities, some reached by
 * clicks from a started Home and some built directly. Before each test, ready prepares the
 * simulated phone and the hunt server and fetches the preferences under Settings.PREFS_NAME. The
 * tests then read those preferences to check what each click saved, or write them first to set the
 * state a new activity starts from. open clicks a view, checks which activity the click asked for
 * and builds that activity from the recorded intent, so the new activity gets the same extras the
 * app passed.
 */
package com.ralmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorberen.util.Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-14: Membership, Settings, Console. */
@RunWith(RobolectricTestRunner.class)
public class SettingsConsoleMembershipTest {
	/**
	 * Fetched again for each test in ready; the activities' own saves show up here.
	 */
	private SharedPreferences prefs;

	@Before
	public void ready() throws Exception {
		TestSupport.phoneReady();
		// Returns at once after the first call in a JVM, because the server process is kept in a
		// static field.
		TestSupport.startHuntServer();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0);
	}

	/** Splash, then Home, as the app starts (how-to already seen). */
	private Home startHome() throws Exception {
		// StartTest shows Splash going on to Home only once seenhowto is true, so without this the
		// next activity would not be Home.
		prefs.edit().putBoolean("seenhowto", true).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// StartTest.next waits up to 10 s for Splash's background thread to start the next
		// activity, and fails the test if it starts none.
		Home home = Robolectric.buildActivity(Home.class, StartTest.next(splash)).setup().get();
		// Runs tasks that Home's setup posted to the main looper before the test touches its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Clicks the view and starts the activity that the click asked for. */
	private <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		// If the click started nothing, in is null and the next line throws instead of failing an
		// assertion.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		// Returns the controller and not the activity, so callers such as the Console test can
		// drive pause and resume later.
		return Robolectric.buildActivity(type, in).setup();
	}

	private Settings openSettings() {
		// Skips Home, for tests that only need the settings screen.
		return Robolectric.buildActivity(Settings.class, new Intent().setClass(RuntimeEnvironment.getApplication(), Settings.class)).setup().get();
	}

	private int backgroundRes(Activity a, int layoutId) {
		// Compares skins by the drawable resource that the layout's background was inflated from.
		return shadowOf(a.findViewById(layoutId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsFromHomeSavesEachChoiceAtOnceAndReadsItBack() throws Exception {
		Home home = startHome();
		Settings s = open(home, R.id.BNsettings, Settings.class).get();
		// These are the defaults with nothing saved: classic skin and the plain background.
		assertTrue(((RadioButton) s.findViewById(R.id.radioClassic)).isChecked());
		assertEquals(R.drawable.background, backgroundRes(s, R.id.settingsActivityLayout));
		// Done is not pressed before the asserts below, so each choice must be saved by its own
		// click. The simple clues box saves the inverse, cryptic false.
		for (int id : new int[] { R.id.cbsimpleclues, R.id.cbbigfonts, R.id.cbpopups, R.id.cbmulti, R.id.radioModern }) {
			s.findViewById(id).performClick();
		}
		// Each default is the opposite of the expected value, so a missing key also fails.
		assertFalse(prefs.getBoolean("cryptic", true));
		assertTrue(prefs.getBoolean("bigfont", false) && prefs.getBoolean("popups", false) && prefs.getBoolean("multiplechoicequestion", false));
		assertTrue(prefs.getBoolean("modernskin", false) && !prefs.getBoolean("classicskin", true));
		// Done only finishes the screen, because the choices were already saved.
		s.findViewById(R.id.bndone).performClick();
		assertTrue(s.isFinishing());

		// A second Settings from the same Home must read all five choices back as checked.
		Settings again = open(home, R.id.BNsettings, Settings.class).get();
		for (int id : new int[] { R.id.cbsimpleclues, R.id.cbbigfonts, R.id.cbpopups, R.id.cbmulti, R.id.radioModern }) {
			assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
		}
		assertFalse(((RadioButton) again.findViewById(R.id.radioClassic)).isChecked());
		assertEquals(R.drawable.modern_background, backgroundRes(again, R.id.settingsActivityLayout));
		// The saved modern skin also reaches the Membership screen's background.
		Membership m = open(home, R.id.btn_membership, Membership.class).get();
		assertEquals(R.drawable.modern_background, backgroundRes(m, R.id.membershipActivityLayout));
	}

	@Test
	public void consoleFromShowConsoleCodeShowsTheLogRereadOnResume() throws Exception {
		Home home = startHome();
		home.findViewById(R.id.BNfree).performClick();
		((TextView) home.findViewById(R.id.ETenterCode)).setText("show console");
		ActivityController<Console> c = open(home, R.id.BNsubmitCode, Console.class);
		TextView log = c.get().findViewById(R.id.consoleTextView);
		// The log text is passed as the failure message, so a failure shows the whole log.
		assertTrue(log.getText().toString(), log.getText().toString().contains("Launching Ralmetro"));

		// This entry is written after Console was built. It only appears after pause and resume,
		// so Console rereads the log on resume, with each entry shown as "message (tag)".
		Util.log("ConsoleTest", "written while away");
		c.pause().resume();
		assertTrue(log.getText().toString().contains("written while away (ConsoleTest)"));
		c.get().findViewById(R.id.consoleCloseButton).performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void membershipBuysThroughTheBillingLibraryAndStaysUnpaid() throws Exception {
		Home home = startHome();
		Membership m = open(home, R.id.btn_membership, Membership.class).get();
		// With no huntID extra, the buy-hunt button stays hidden.
		assertEquals(View.GONE, m.findViewById(R.id.btn_buyhunt).getVisibility());
		// The three membership purchases are attempted here. The loop at the end checks that none
		// of them set a flag.
		for (int id : new int[] { R.id.btn_gold, R.id.btn_silver, R.id.btn_bronze }) {
			m.findViewById(id).performClick();
		}
		// A locked hunt's Play opens it with the hunt's ID, as Home does.
		Intent locked = new Intent().setClass(home, Membership.class).putExtra("huntID", "sample_hunt");
		Membership mh = Robolectric.buildActivity(Membership.class, locked).setup().get();
		assertEquals(View.VISIBLE, mh.findViewById(R.id.btn_buyhunt).getVisibility());
		mh.findViewById(R.id.btn_buyhunt).performClick();
		// Lets the toast posted by the failed purchase be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		// The toast text and the hunt ID are joined with no space between them.
		assertEquals("unable to purchase the productsample_hunt", ShadowToast.getTextOfLatestToast());
		assertFalse(mh.isFinishing());
		// No attempt above set a membership flag, a hunt's paid flag or free mode.
		for (String flag : new String[] { "membership_gold", "membership_silver", "membership_bronze_all_new", "sample_huntpaid", "allfree" }) {
			assertFalse(flag, prefs.getBoolean(flag, false));
		}
	}

	private static TransactionDetails purchase(String productId, String orderId) {
		// Only the product and order IDs vary. The other purchase fields are fixed, with
		// purchaseState 0.
		String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.ralmetro\",\"productId\":\"" + productId
				+ "\",\"purchaseTime\":1500000000000,\"purchaseState\":0,\"developerPayload\":\"p\",\"purchaseToken\":\"t\"}";
		return new TransactionDetails(new PurchaseInfo(json, "sig"));
	}

	/** Only a test drives the granted path: each product's flag, and hunts recorded in PurchaseDatabase. */
	@Test
	public void eachGrantedProductSetsItsFlag() throws Exception {
		// Home is started only for its side effects. The Membership under test is built directly,
		// without a huntID.
		startHome();
		Membership m = Robolectric.buildActivity(Membership.class, new Intent().setClass(RuntimeEnvironment.getApplication(), Membership.class)).setup().get();
		// Each row pairs a product ID given to onProductPurchased with the preference it must set.
		// For example, sample_hunt sets sample_huntpaid, and android.test.purchased sets allfree.
		String[][] grants = { { "membership_gold", "membership_gold" }, { "membership_silver", "membership_silver" },
				{ "membership_bronze_all_new", "membership_bronze_all_new" }, { "sample_hunt", "sample_huntpaid" },
				{ "android.test.purchased", "allfree" } };
		for (String[] g : grants) {
			// Checked before each grant, so a grant that also set a later row's flag fails at that
			// row.
			assertFalse(g[1], prefs.getBoolean(g[1], false));
			m.onProductPurchased(g[0], purchase(g[0], "order-" + g[0]));
			assertTrue(g[1], prefs.getBoolean(g[1], false));
		}
		assertTrue(ShadowToast.showedToast("Installing hunt: sample_hunt"));
		PurchaseDatabase db = new PurchaseDatabase(m);
		// Exactly one history row records the hunt purchase as PurchasedSuccessfully, and none
		// records the gold membership (next line).
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "history", "productId = ? AND state = ?",
				new String[] { "sample_hunt", "PurchasedSuccessfully" }));
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "history", "productId = ?", new String[] { "membership_gold" }));
		db.close();
	}

	@Test
	public void simpleCluesBoxIsTheInverseOfCryptic() {
		// With no cryptic value saved, the box starts unchecked.
		CheckBox box = openSettings().findViewById(R.id.cbsimpleclues);
		assertFalse(box.isChecked());
		// Saved before a new Settings is built, so the box must start checked.
		prefs.edit().putBoolean("cryptic", false).commit();
		box = openSettings().findViewById(R.id.cbsimpleclues);
		assertTrue(box.isChecked());
		// Each click flips both the box and the saved cryptic value.
		box.performClick();
		assertTrue(prefs.getBoolean("cryptic", false));
		box.performClick();
		assertFalse(prefs.getBoolean("cryptic", true));
	}

	@Test
	public void freeModeTogglesBothWaysWithItsDialog() {
		Settings s = openSettings();
		// Each click on the free row flips allfree, and the dialog message names the new state.
		s.findViewById(R.id.LLfree).performClick();
		assertEquals("You have enabled free mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(prefs.getBoolean("allfree", false));
		s.findViewById(R.id.LLfree).performClick();
		assertEquals("You have disabled free mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(prefs.getBoolean("allfree", true));
	}
}
