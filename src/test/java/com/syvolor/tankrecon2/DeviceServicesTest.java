/*
 * Checks the device queries the native side makes of the activity. Name, OS and CPU strings are
 * built from Build fields. The device id prefers telephony's id and falls back to ANDROID_ID. Also
 * covered are vibration, clipboard copy, opening URLs with ACTION_VIEW intents, and finishing.
 * Values are set through Robolectric shadows around a normal launch.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

// Job 5: the device services the native side calls.
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

	// -----------------------------------------------------------------------------------------------
	@Test
	public void deviceDescriptionComesFromBuild() {

		ShadowBuild.setModel("Tank One");
		ShadowBuild.setDevice("tank1");
		ShadowBuild.setVersionRelease("15");
		// ShadowBuild has no setter for CPU_ABI or CPU_ABI2, so these static fields are written by
		// reflection.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI2", "armeabi");
		Tankrecon2Activity activity = GameHost.launch().get();

		// The name is the model followed by the device in parentheses, and the instruction set is
		// CPU_ABI followed by CPU_ABI2 in parentheses.
		assertEquals("Tank One (tank1)", activity.getDeviceName());
		assertEquals("15", activity.getOSName());
		assertEquals("arm64-v8a (armeabi)", activity.getCPUInstructionSet());
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void deviceIdFromTelephonyThenAndroidId() {

		Tankrecon2Activity activity = GameHost.launch().get();
		// ANDROID_ID is given a value so the fallback has something to return.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId("imei-1");
		shadowOf(telephony).setReadPhoneStatePermission(false);

		// Without the permission the telephony service refuses, and no id is given.
		assertNull(activity.getDeviceID());
		shadowOf(telephony).setReadPhoneStatePermission(true);
		// With the permission granted and an id set, telephony's id wins over ANDROID_ID.
		assertEquals("imei-1", activity.getDeviceID());
		shadowOf(telephony).setDeviceId(null);
		// A null telephony id falls through to ANDROID_ID.
		assertEquals("android-id", activity.getDeviceID());
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void vibrateClipboardPagesAndFinish() {

		Tankrecon2Activity activity = GameHost.launch().get();
		Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(activity.hasVibrator());
		activity.vibrate(250);
		// The shadow records the duration, in milliseconds, of the last vibration.
		assertEquals(250, shadowOf(vibrator).getMilliseconds());

		activity.copyToClipboard("score 42");
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("score 42", clipboard.getText().toString());

		ShadowActivity shadow = shadowOf(activity);
		activity.openWebpage("https://example.com/news");
		// Started intents are queued on the shadow, and getNextStartedActivity takes the oldest
		// one.
		Intent page = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.com/news", page.getDataString());
		activity.openPurchase("https://example.com/buy");
		// openPurchase also starts a view intent with the given URL as its data.
		assertEquals("https://example.com/buy", shadow.getNextStartedActivity().getDataString());

		// No activity handles the URL: the page is not opened and nothing is thrown.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checking on, Robolectric resolves each started intent against registered
		// activities, and none is registered for this URL.
		activity.openWebpage("https://example.com/none");
		assertNull(shadow.getNextStartedActivity());

		activity.postFinish();
		assertTrue(activity.isFinishing());
	}
}
