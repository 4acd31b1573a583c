/*
 * Drives a launched Tankrecon2Activity through lifecycle steps, focus loss, surface callbacks,
 * multi-pointer touches and key presses, then compares what the native library logged under
 * "libmain" and what Controller logged under "controller". The helpers find the game's SurfaceView
 * and build surface callbacks and touch events, and GameHost launches the activity and gathers log
 * messages. Report 0 is always the create report, so the expected lists start after it. The input
 * tests also skip report 1, the start-up resume.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

// Jobs 2, 3 and 4: lifecycle, focus and surface events, touch and keys reach the native app.
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {

	// -----------------------------------------------------------------------------------------------
	private static SurfaceView surfaceView(Tankrecon2Activity activity) {

		// The content view's first child is the game layout, and that layout's first child is
		// taken to be the SurfaceView, so a change in child order breaks the cast.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (SurfaceView)((ViewGroup)content.getChildAt(0)).getChildAt(0);
	}

	// -----------------------------------------------------------------------------------------------
	private static void surfaceEvents(SurfaceView view) {

		// Android calls the callbacks registered on the view's holder.
		SurfaceHolder holder = view.getHolder();
		// Robolectric's fake holder keeps the callbacks the activity registered, and calling them
		// directly replays create, a change to 1280x720 RGB_565, and destroy in the order Android
		// uses.
		for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 1280, 720);
			callback.surfaceDestroyed(holder);
		}
	}

	// -----------------------------------------------------------------------------------------------
	private static MotionEvent touch(int action, int... xy) {

		// Coordinates come as x,y pairs, so the pointer count is half the argument count and an
		// odd last value is ignored. For example, (10, 20, 30, 40) gives two pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[]     coords     = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Each pointer id equals its index, so the slot numbers in the touch reports follow
			// the order of the arguments.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta state, button state, edge flags and flags are all zero, precision is 1, and
		// the source is the touchscreen.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void lifecycleFocusAndSurfaceReachNativeUntilDestroyed() {

		ActivityController<Tankrecon2Activity> controller = GameHost.launch();
		Tankrecon2Activity activity = controller.get();
		// The handle is read before destroy, because afterwards getNativeApp returns 0, as
		// asserted below.
		int handle = activity.getNativeApp();
		controller.windowFocusChanged(false);
		surfaceEvents(surfaceView(activity));
		controller.pause().stop().destroy();

		assertEquals(0, activity.getNativeApp());
		// Surface and focus events are sent again after destroy. The expected list ends at
		// "destroy", so none of these may reach native code once the handle is 0.
		surfaceEvents(surfaceView(activity));
		activity.onWindowFocusChanged(true);

		List<String> reports = GameHost.reports("libmain");
		// The "surface changed" report carries the format and size instead of the handle, for
		// example "surface changed: 4 1280 720" with RGB_565.
		assertEquals(List.of("resume: " + handle, "focus lost: " + handle, "surface created: " + handle,
				"surface changed: " + PixelFormat.RGB_565 + " 1280 720", "surface destroyed: " + handle,
				"pause: " + handle, "stop: " + handle, "destroy: " + handle), reports.subList(1, reports.size()));
		// Controller logs only resume and pause, so stop and destroy add nothing under this tag.
		assertEquals(List.of("resume", "pause"), GameHost.reports("controller"));
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void touchPointersMapToSlotsAndCancelReleasesHeldOnes() {

		SurfaceView view = surfaceView(GameHost.launch().get());
		// Shifting 1 into the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to the
		// second pointer.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | pointer1, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));

		List<String> reports = GameHost.reports("libmain");
		// Reports read "touch: action slot x y", with 0 for down, 1 for up and 2 for move,
		// matching MotionEvent's values. A move reports both slots, pointer-up releases slot 1 at
		// its last position, and cancel releases only slot 0, which is still held, at 0 0.
		assertEquals(List.of("touch: 0 0 10 20", "touch: 0 1 30 40", "touch: 2 0 11 21", "touch: 2 1 31 41",
				"touch: 1 1 31 41", "touch: 1 0 0 0"), reports.subList(2, reports.size()));
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void keyPressesAndSystemReleasesReachNativeOnceAndBackIsConsumed() {

		Tankrecon2Activity activity = GameHost.launch().get();
		int a = KeyEvent.KEYCODE_A;
		int back = KeyEvent.KEYCODE_BACK;
		activity.onKeyDown(a, new KeyEvent(KeyEvent.ACTION_DOWN, a));
		// The second down has repeat count 1, and the expected list holds a single "key: 0" for A,
		// so the repeat is not forwarded.
		activity.onKeyDown(a, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, a, 1));
		activity.onKeyUp(a, new KeyEvent(KeyEvent.ACTION_UP, a));
		// A system-flagged up that comes after the normal up adds no second "key: 1" report.
		activity.onKeyUp(a, new KeyEvent(0, 0, KeyEvent.ACTION_UP, a, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_FROM_SYSTEM));
		// Back is consumed on both down and up, yet only its down reaches native code.
		assertTrue(activity.onKeyDown(back, new KeyEvent(KeyEvent.ACTION_DOWN, back)));
		assertTrue(activity.onKeyUp(back, new KeyEvent(KeyEvent.ACTION_UP, back)));

		List<String> reports = GameHost.reports("libmain");
		assertEquals(List.of("key: 0 " + a, "key: 1 " + a, "key: 0 " + back), reports.subList(2, reports.size()));
	}
}
