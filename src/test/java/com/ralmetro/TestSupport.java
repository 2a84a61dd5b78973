package com.ralmetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, done as a phone and its user would: permissions granted, a location fix given,
 * sounds playable, and the hunt-server stand-in started, with the JVM's HTTP proxy setting pointing the app at it.
 */
public class TestSupport {
	/** Near the bundled and served sample hunts. */
	public static final double LATITUDE = 51.5080, LONGITUDE = -0.1281;

	private static Process server;

	public static void phoneReady() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(LATITUDE);
			fix.setLongitude(LONGITUDE);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(fix);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts stubs/server/HuntServer.java on a free loopback port, once per JVM, and sets http.proxyHost/Port. */
	public static synchronized void startHuntServer() throws Exception {
		if (server != null) {
			return;
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/HuntServer.java", "stubs/server/live", String.valueOf(port))
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = out.readLine(); // "Hunt server serving ... on 127.0.0.1:port" once it listens
		if (line == null || !line.contains("serving")) {
			throw new IllegalStateException("hunt server did not start: " + line);
		}
		new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}
}
