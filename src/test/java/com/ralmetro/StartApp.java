package com.ralmetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start the app"; left out of the plain test run): launches the manifest's
 * launcher activity as a tap on the app's icon does, follows each activity the app starts, taps the
 * intro and how-to buttons as a user would, prints each screen's visible texts and saves the last
 * screen as target/start-app-last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.phoneReady();
		TestSupport.startHuntServer();

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralmetro");
		Activity screen = null;
		for (int step = 0; step < 10 && intent != null; step++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			settle(screen instanceof Home ? 4000 : 1000);
			show(screen, "");
			if (screen instanceof Home) {
				break;
			}
			if (screen instanceof intro_p1) {
				tap(screen, R.id.button_opening1);
			} else if (screen instanceof intro_p2) {
				tap(screen, R.id.button_opening2);
			} else if (screen instanceof Howto) {
				tap(screen, R.id.btnnext1);
				show(screen, " (page 2)");
				tap(screen, R.id.btnnext2);
				show(screen, " (page 3)");
				tap(screen, R.id.btnnext3);
			}
			intent = nextStarted(screen);
		}
		save(screen, new File("target/start-app-last-screen.png"));
	}

	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		System.out.println("  tap \"" + ((TextView) v).getText() + "\"");
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 15 s) for the activity, or its background thread, to start the next one. */
	private static Intent nextStarted(Activity a) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		System.out.println("  (no further activity started)");
		return null;
	}

	/** Lets background threads of the screen run, idling the main looper in between. */
	private static void settle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity a, String note) {
		System.out.println("== " + a.getClass().getSimpleName() + note);
		texts(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  [dialog]");
			texts(d.getWindow().getDecorView(), "    ");
		}
	}

	private static void texts(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void save(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen (" + a.getClass().getSimpleName() + ") saved to " + png.getAbsolutePath());
	}
}
