/*
 * Launches the activity on a wide and a narrow screen and parses the configuration map out of the
 * first "libmain" report, which reads "create: {key=value, ...}". The wide run checks platform,
 * files directory, version, a leaderboard-sized banner and the lifecycle reports; the narrow run
 * checks the banner size.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Job 1: the start. Also the README's start command, which prints the stand-ins' reports.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// -----------------------------------------------------------------------------------------------
	private static Map<String, String> createdConfig() {

		// Report 0 must be the create report, and the assertion message shows the actual text if
		// it is not.
		List<String> reports = GameHost.reports("libmain");
		String   create  = reports.get(0);
		assertTrue(create, create.startsWith("create: "));
		Map<String, String> config = new HashMap<>();
		// Entries are split on ", " and each one at its first '=', so a value may contain '=' but
		// not ", ". For example, "create: {a=1, b=x=y}" gives a→1 and b→x=y.
		String   entries = create.substring(create.indexOf('{') + 1, create.lastIndexOf('}'));
		for(String entry : entries.split(", ")) {
			config.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		}
		return config;
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xhdpi")
	public void wideScreenStartsWithLeaderboardConfigThenLifecycle() {

		// Sending ShadowLog to standard output prints every report while the test runs.
		ShadowLog.stream = System.out;
		ActivityController<Tankrecon2Activity> controller = GameHost.launch();
		Tankrecon2Activity activity = controller.get();
		int handle = activity.getNativeApp();
		controller.pause().stop().destroy();

		Map<String, String> config = createdConfig();
		assertEquals("Android", config.get("platform.name"));
		assertEquals(activity.getFilesDir().toString(), config.get("app.internal_files.dir"));
		assertEquals("1", config.get("app.version.number"));
		assertEquals("1.0.2", config.get("app.version.string"));
		// 1456x180 is LEADERBOARD's 728x90 dp at xhdpi's density of 2.
		assertEquals("1456", config.get("tanks.ad.banner.width"));
		assertEquals("180", config.get("tanks.ad.banner.height"));
		// Reports 1 to 4 are the lifecycle steps, each with the same native handle that was read
		// before destroy.
		assertEquals(List.of("resume: " + handle, "pause: " + handle, "stop: " + handle, "destroy: " + handle),
				GameHost.reports("libmain").subList(1, 5));
		// The manifest's verbose meta-data was read.
		assertTrue(GameHost.reports("DwarfActivity").contains("onCreate"));
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	@Config(qualifiers = "w600dp-h360dp-xhdpi")
	public void narrowScreenGetsBanner() {

		GameHost.launch();

		Map<String, String> config = createdConfig();
		// On this narrower screen the size is BANNER's 320x50 dp times the density of 2.
		assertEquals("640", config.get("tanks.ad.banner.width"));
		assertEquals("100", config.get("tanks.ad.banner.height"));
	}
}
