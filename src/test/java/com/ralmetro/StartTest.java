/*
 * Robolectric tests of the start path: Splash as launched from the launcher intent, the two intro
 * pages, the how-to pages and the application's crash handler. The tests follow screens by taking
 * the intent each activity asked to start and building the next activity from it, and next also
 * catches intents started from background threads. The flags that the screens write under
 * Splash.PREFS_NAME are read back to check each step. Private static fields of SoundManager and
 * the Howto loader thread are reached by reflection to check sounds, the theme player and loading.
 */
package com.ralmetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;
import com.dorberen.util.MyApplication;
import io.fabric.sdk.android.Fabric;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 1-3: Splash, the intro pages and the how-to pages, as the launcher and the screens before start them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Bundled sample hunt file. It is also the prefix of a preference key and of the cached ".raw"
	 * file checked below.
	 */
	private static final String SAMPLE = "ralmetro_data_v10_Trafalgar_Square_en.xml";
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void phone() {
		TestSupport.phoneReady();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Splash.PREFS_NAME, 0);
	}

	/** Waits, bounded, for the activity (or its background thread) to start another one. */
	static Intent next(Activity a) throws Exception {
		// The 10 s bound keeps a screen that starts nothing from hanging the test.
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		// Checks before sleeping, so an intent that was already started returns at once. Each pass
		// idles the main looper so that tasks posted by a background thread run.
		while ((next = shadowOf(a).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no activity started", next);
		return next;
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	private Splash launch() {
		Intent icon = app.getPackageManager().getLaunchIntentForPackage("com.ralmetro");
		// The manifest's launcher activity must be Splash.
		assertEquals(Splash.class.getName(), target(icon));
		return Robolectric.buildActivity(Splash.class, icon).setup().get();
	}

	@Test
	public void launchShowsSplashThenIntroOrHome() throws Exception {
		Splash splash = launch();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// This assumes the layout's first child holds the app-name TextView as its own first
		// child.
		assertEquals(app.getString(R.string.app_name), ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText());
		assertNotNull(Fabric.getKit(Crashlytics.class));
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		// Sound index 6 must play key_in_lock, checked through the pool in SoundManager's private
		// static field.
		SoundManager.playSound(6);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.key_in_lock));

		// With fresh preferences, Splash goes on to the first intro page.
		assertEquals(intro_p1.class.getName(), target(next(splash)));
		// Splash's thread calls finish just after startActivity
		for (long end = System.currentTimeMillis() + 10000; !splash.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertTrue(splash.isFinishing());
		// Splash marks trafalgar_square free and leaves science_museum unset; the defaults are
		// opposite to the expected values.
		assertTrue(prefs.getBoolean("trafalgar_squarefree", false));
		assertFalse(prefs.getBoolean("science_museumfree", true));
		assertTrue(prefs.getBoolean(SAMPLE + ".rawhidefromcreator", false));

		prefs.edit().putBoolean("seenhowto", true).commit();
		// With seenhowto saved, a new launch goes straight to Home.
		assertEquals(Home.class.getName(), target(next(launch())));
	}

	@Test
	public void introPagesThenStraightToHome() throws Exception {
		intro_p1 p1 = Robolectric.buildActivity(intro_p1.class, new Intent(app, intro_p1.class)).setup().get();
		// The first intro page starts nothing until its button is clicked.
		assertNull(shadowOf(p1).getNextStartedActivity());
		p1.findViewById(R.id.button_opening1).performClick();
		Intent toP2 = shadowOf(p1).getNextStartedActivity();
		assertEquals(intro_p2.class.getName(), target(toP2));

		intro_p2 p2 = Robolectric.buildActivity(intro_p2.class, toP2).setup().get();
		// welcomeDone is set by the second page's button, not earlier.
		assertFalse(prefs.getBoolean("welcomeDone", false));
		p2.findViewById(R.id.button_opening2).performClick();
		assertEquals(Howto.class.getName(), target(shadowOf(p2).getNextStartedActivity()));
		assertTrue(prefs.getBoolean("welcomeDone", false));

		Field theme = SoundManager.class.getDeclaredField("mp");
		theme.setAccessible(true);
		// The theme player is taken before a second intro_p1 replaces it.
		MediaPlayer first = (MediaPlayer) theme.get(null);
		// With welcomeDone now saved, intro_p1 starts Home by itself.
		intro_p1 again = Robolectric.buildActivity(intro_p1.class).setup().get();
		assertEquals(Home.class.getName(), target(shadowOf(again).getNextStartedActivity()));
		// the theme started again: the first player is stopped and released, one plays
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(((MediaPlayer) theme.get(null)).isPlaying());
	}

	@Test
	public void howtoPagesCacheTheSampleThenHome() throws Exception {
		Howto howto = Robolectric.buildActivity(Howto.class, new Intent(app, Howto.class)).setup().get();
		MyViewFlipper pages = howto.findViewById(R.id.VFhowto);
		assertEquals(0, pages.getDisplayedChild());
		howto.findViewById(R.id.btnnext1).performClick();
		assertEquals(1, pages.getDisplayedChild());
		howto.findViewById(R.id.btnnext2).performClick();
		assertEquals(2, pages.getDisplayedChild());

		// The loader thread is joined for up to 10 s and the looper is then idled. Even with
		// loading done, no activity starts before the third button.
		Field loader = Howto.class.getDeclaredField("mthread");
		loader.setAccessible(true);
		((Thread) loader.get(howto)).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(howto).getNextStartedActivity());
		// The sample is cached as a serialized Hunt in the app's files directory, with 3 clues.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(howto.getFileStreamPath(SAMPLE + ".raw")))) {
			Hunt cached = (Hunt) in.readObject();
			assertEquals("trafalgar_square", cached.huntID);
			assertEquals(SAMPLE, cached.filename);
			assertEquals(3, cached.clues.length);
		}

		assertFalse(prefs.getBoolean("seenhowto", false));
		// The third button saves seenhowto, starts Home and finishes Howto.
		howto.findViewById(R.id.btnnext3).performClick();
		assertEquals(Home.class.getName(), target(shadowOf(howto).getNextStartedActivity()));
		assertTrue(prefs.getBoolean("seenhowto", false));
		assertTrue(howto.isFinishing());
	}

	@Test
	public void howtoWaitsWithSpinnerWhileStillLoading() throws Exception {
		Howto howto;
		// The loader lists the assets first; while the asset manager is held it cannot finish.
		synchronized (app.getAssets()) {
			// The activity is built and clicked inside the lock, so the third button is pressed
			// while loading cannot finish.
			howto = Robolectric.buildActivity(Howto.class, new Intent(app, Howto.class)).setup().get();
			howto.findViewById(R.id.btnnext3).performClick();
			Dialog spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
			assertNull(shadowOf(howto).getNextStartedActivity());
			assertFalse(prefs.getBoolean("seenhowto", false));
		}
		// Once the lock is released, the loader finishes and Howto goes on to Home by itself,
		// closing the spinner.
		assertEquals(Home.class.getName(), target(next(howto)));
		assertTrue(prefs.getBoolean("seenhowto", false));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(howto.isFinishing());
	}

	@Test
	public void uncaughtExceptionGoesOnToThePlatformHandler() throws Exception {
		// Robolectric built the application from the manifest as MyApplication.
		assertTrue(app instanceof MyApplication);
		Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] seen = new Throwable[1];
		// The recorder is set before new MyApplication(), so it stands for the handler the
		// application finds at construction, which the crash must reach.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
		try {
			new MyApplication();
			Thread crash = new Thread(() -> { throw new IllegalStateException("crash"); });
			crash.start();
			crash.join();
			assertEquals("crash", seen[0].getMessage());
		} finally {
			// Restores the real default handler for later tests.
			Thread.setDefaultUncaughtExceptionHandler(platform);
		}
	}
}
