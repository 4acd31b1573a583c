package com.syvolor.tankrecon2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Launches the game as Android does and reads what the stand-ins reported.
final class GameHost {

	// -----------------------------------------------------------------------------------------------
	static ActivityController<Tankrecon2Activity> launch() {

		// Robolectric installs no native library: do the installer's part with the one the build made.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("dwarf.native.dir");
		return Robolectric.buildActivity(Tankrecon2Activity.class).setup();
	}

	// -----------------------------------------------------------------------------------------------
	static List<String> reports(String tag) {

		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
