/*
 * Robolectric tests for the rules Home depends on: the status text of each row and the distance
 * sort, round trips of a Hunt's XML, parsing and refusals on import, the counts in the updates
 * dialog, and the checks on promotional codes. Home is started through HomeTest's helpers, and
 * rows are read with HomeTest.row. Each case is set up by writing preferences or serialized hunts
 * directly, then redrawing the table or starting Home again so the effect can be observed.
 */
package com.ralmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import com.dorberen.util.Base64;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules Home's jobs rest on: hunt status, distance order, import, the updates listing, free-hunt codes. */
@RunWith(RobolectricTestRunner.class)
public class HuntRulesTest {
	/** This phone's ID as PromotionalCodes makes it (two random numbers); fixed, so that its codes are all digits. */
	static final String DEVICE_ID = "523917.0412831907274.25613";

	/** The share block as Creator's share button writes it: the hunt's XML gzipped, Base64-encoded, between the markers. */
	static String shareBlock(Hunt hunt) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(hunt.toXML().getBytes());
		// finish writes the gzip trailer; without it the bytes read next would be an incomplete
		// stream.
		gos.finish();
		// The markers are written exactly as here, with four dashes on the begin line and five on
		// the end line.
		return "----BEGIN RALMETRO DATA----\n" + Base64.encode(os.toByteArray()) + "\n-----END RALMETRO DATA-----\n";
	}

	private static Hunt served(String name) throws Exception {
		// The name is spliced into the served file name, for example Market_Square.
		return Hunt.importhunt(HomeTest.served("ralmetro_data_v10_" + name + "_en.xml"), null);
	}

	private static String[] statuses(Home home) {
		String[] s = new String[home.hunts.length];
		for (int r = 0; r < s.length; r++) {
			String row = HomeTest.row(home, r);
			// Keeps the title and the last text of the row; "Market Square|…|£1.79|" gives "Market
			// Square:£1.79", because the search starts before the trailing '|'.
			s[r] = row.substring(0, row.indexOf('|')) + ":" + row.substring(row.lastIndexOf('|', row.length() - 2) + 1, row.length() - 1);
		}
		return s;
	}

	@Test
	public void statusStringAndDistanceOrder() throws Exception {
		Home home = HomeTest.startHome(HomeTest.splashToHome(), AlertDialog.BUTTON_NEGATIVE);
		// Replaces the list with the bundled hunt plus two parsed served hunts, with no download.
		home.hunts = new Hunt[] { home.hunts[0], served("Market_Square"), served("Riverside_Walk") };
		SharedPreferences prefs = home.getSharedPreferences(Home.PREFS_NAME, 0);
		// The free flag makes Riverside Walk show FREE where Market Square keeps its price.
		prefs.edit().putBoolean("riverside_walkfree", true).commit();
		home.drawtable();
		assertEquals("[Trafalgar Square:FREE, Riverside Walk:FREE, Market Square:\u00A31.79]", java.util.Arrays.toString(statuses(home)));

		// from Market Square: nearest first
		prefs.edit().putFloat("currentlat", 51.8184f).putFloat("currentlng", -0.3510f)
				.putBoolean("market_squarepaid", true).putInt("riverside_walkcluesdone", 2).commit();
		home.drawtable();
		assertEquals("[Market Square:PLAY, Riverside Walk:2 of 3, Trafalgar Square:FREE]", java.util.Arrays.toString(statuses(home)));

		// equal and repeated distances still come out in order
		Hunt[] many = new Hunt[7];
		// The values include duplicates of 1 and 2 and range from 0 to 5; longitude stays at 0, so
		// distance from (0,0) rises with latitude.
		float[] lats = { 3, 1, 2, 1, 5, 0, 2 };
		for (int i = 0; i < many.length; i++) {
			many[i] = new Hunt("h" + i, "h" + i);
			many[i].lat = lats[i];
		}
		// Sorts in place by distance from (0,0); the loop then checks that latitudes never
		// decrease.
		home.quickSort(many, 0f, 0f);
		for (int i = 1; i < many.length; i++) {
			assertTrue(many[i - 1].lat <= many[i].lat);
		}
	}

	@Test
	public void toXMLReadsBackAsPlainMarkedAndSharedText() throws Exception {
		Hunt hunt = new Hunt("sample");
		assertTrue(hunt.loadFromXML(RuntimeEnvironment.getApplication().getAssets().open("hunts/ralmetro_data_v10_Trafalgar_Square_en.xml"), null));
		String xml = hunt.toXML();
		// Three forms are tried: bare XML, XML between comment markers inside a message, and a
		// share block inside prose.
		String[] texts = { xml, "Please consider my hunt\n\n<!-- BEGIN RALMETRO XML -->\n" + xml + "\n<!-- END RALMETRO XML -->\n",
				"Here it is:\n\n" + shareBlock(hunt) + "Good luck" };
		for (String text : texts) {
			StringBuilder error = new StringBuilder();
			Hunt back = Hunt.importhunt(text, error);
			// The collected error text is used as the failure message.
			assertEquals(error.toString(), xml, back.toXML());
			assertEquals("trafalgar_square", back.filename);
			assertTrue(back.multipleChoiceEnabled());
		}
	}

	@Test
	public void toXMLKeepsBespokeMapPositionsAndCreatorAddressAndURL() throws Exception {
		Hunt hunt = new Hunt("sample");
		assertTrue(hunt.loadFromXML(RuntimeEnvironment.getApplication().getAssets().open("hunts/ralmetro_data_v10_Trafalgar_Square_en.xml"), null));
		// The ampersand and angle brackets check that the address and URL are escaped and read
		// back intact.
		hunt.address = "Smith & Sons <Unit 4>, 1 High St";
		hunt.url = "http://hunts.example/?id=4&lang=en";
		hunt.clues[1].bespokeMapX = 300;
		hunt.clues[1].bespokeMapY = 150;
		String xml = hunt.toXML();
		Hunt read = new Hunt("read");
		assertTrue(read.loadFromXML(new ByteArrayInputStream(xml.getBytes("UTF-8")), null));
		// Both readers, loadFromXML and importhunt, must keep the same fields.
		for (Hunt back : new Hunt[] { read, Hunt.importhunt(xml, null) }) {
			assertEquals(hunt.address, back.address);
			assertEquals(hunt.url, back.url);
			assertEquals(300, back.clues[1].bespokeMapX);
			assertEquals(150, back.clues[1].bespokeMapY);
		}
	}

	@Test
	public void importRefusals() {
		// Each case pairs input with the expected start of the error; an empty expectation means
		// plain prose is refused with no error text.
		String[][] cases = {
				{ "<dict>", "Your data is too short to be a hunt data file" },
				{ "just some words of a letter", "" },
				{ "<?xml version=\"1.0\"?><plist><array></array></plist>", "Could not find opening \"<dict>\" tag in xml" },
				{ "----BEGIN RALMETRO DATA----\nnot*base64!\n-----END RALMETRO DATA-----", "Base64DecoderException: " },
		};
		for (String[] c : cases) {
			StringBuilder error = new StringBuilder();
			assertNull(c[0], Hunt.importhunt(c[0], error));
			// Requires the prefix to match and the error to be non-empty exactly when a message is
			// expected.
			assertTrue(c[0] + " -> " + error, error.toString().startsWith(c[1]) && (c[1].length() > 0) == (error.length() > 0));
		}
	}

	@Test
	public void updatesListingCountsNewAndUpdatedHuntsAndImages() throws Exception {
		Intent intent = HomeTest.splashToHome();
		Home first = HomeTest.startHome(intent, AlertDialog.BUTTON_NEGATIVE);
		// Three files are counted although only two new hunts are named; later the count drops
		// once images no longer count.
		assertEquals("There are 3 files available for update including ...\n\nNew hunts:\n\nMarket Square\nRiverside Walk\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Finished before Home is started again on the same Intent.
		first.finish();

		// an older Market Square and the current Riverside Walk already on the phone
		File dir = new File(Environment.getExternalStorageDirectory(), "Ralmetro");
		for (String name : new String[] { "Market_Square", "Riverside_Walk" }) {
			Hunt hunt = served(name);
			hunt.filename = "ralmetro_data_v10_" + name + "_en.xml";
			// lastupdate 1 makes the stored Market Square older than the served one, while
			// Integer.MAX_VALUE keeps Riverside Walk current, so only Market Square is listed as
			// updated.
			hunt.lastupdate = name.startsWith("M") ? 1 : Integer.MAX_VALUE;
			// Written under the .raw name that Home reads from the Ralmetro folder.
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, hunt.filename + ".raw")))) {
				out.writeObject(hunt);
			}
		}
		HomeTest.startHome(intent, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("There are 2 files available for update including ...\n\nUpdated hunts:\n\nMarket Square\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SharedPreferences prefs = first.getSharedPreferences(Home.PREFS_NAME, 0);
		assertTrue(prefs.getBoolean("riverside_walkfree", false));
		assertFalse(prefs.getBoolean("market_squarefree", true));

		// images count only when newer than the last update
		prefs.edit().putInt("lastupdate", Integer.MAX_VALUE).commit();
		HomeTest.startHome(intent, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("There is one file available for update including ...\n\nUpdated hunts:\n\nMarket Square\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void codeRefusals() {
		// Clears the cached codes, so they are read again from the preferences written next.
		PromotionalCodes.receivedCodes = null;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Home.PREFS_NAME, 0);
		prefs.edit().putString("UniqueDeviceID", DEVICE_ID).commit();
		PromotionalCodes.setSharedPreferences(prefs);
		String mine = PromotionalCodes.getMyValidCode();

		// invalid: a wrong check digit, too short, not digits
		String changed = mine.substring(0, mine.length() - 1) + (char) ('0' + (mine.charAt(mine.length() - 1) - '0' + 1) % 10);
		for (String bad : new String[] { changed, "H1", "hello there" }) {
			assertFalse(bad, PromotionalCodes.isValidCode(bad));
		}
		// own code
		assertTrue(PromotionalCodes.isValidCode(mine));
		assertFalse(PromotionalCodes.haveReceivedCodeFromSameUserBefore(mine));
		assertFalse(PromotionalCodes.isOutsideWindow(mine, 7));
		assertTrue(PromotionalCodes.isCodeFromThisUser(mine));
		// repeat: a code from the same phone as one received before
		prefs.edit().putInt("ReceivedCodesCount", 1).putString("ReceivedCodes0", mine).commit();
		assertTrue(PromotionalCodes.haveReceivedCodeFromSameUserBefore(mine));
		// expired, or dated beyond the week's window
		assertTrue(PromotionalCodes.isOutsideWindow(PromotionalCodes.generateCodeValidForDays(-1), 7));
		assertTrue(PromotionalCodes.isOutsideWindow(PromotionalCodes.generateCodeValidForDays(8), 7));
		// None of these checks spent a free hunt.
		assertEquals(0, PromotionalCodes.totalFreeHuntsUsed());
	}
}
