/*
 * Builds the text input dialog through the activity's DwarfInputDialogBuilder and checks its
 * title, message, default text, button label and auto-correct flag. It then presses buttons and
 * reads what reached the native library under "libmain". Each report reads "dialog: pointer [text]
 * label", using the pointer given to show.
 */
package com.syvolor.tankrecon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.syvolor.dwarf.ui.DwarfInputDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

// Job 6: the text input dialog the native side builds.
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

	// -----------------------------------------------------------------------------------------------
	private static EditText show(Tankrecon2Activity activity, boolean autoText, int nativePtr) {

		// Every option is set before show, and show takes the native pointer that the dismissal
		// report later carries.
		DwarfInputDialogBuilder builder = activity.createInputDialogBuilder();
		builder.setTitle("Name");
		builder.setMessage("Enter your name");
		builder.setDefaultInput("Player");
		builder.setSubmitButtonText("OK");
		builder.setCancelButtonText("Cancel");
		builder.enableAutoText(autoText);
		builder.show(nativePtr);
		// The dialog's custom view is cast straight to EditText, so wrapping the field in another
		// view would break this helper.
		return (EditText)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	// -----------------------------------------------------------------------------------------------
	private static void press(int button) {

		// The dialog posts the click to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the posted click, so the native report exists before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// -----------------------------------------------------------------------------------------------
	@Test
	public void dialogShowsSettingsAndHandsTypedTextAndButtonToNative() {

		Tankrecon2Activity activity = GameHost.launch().get();
		// The pointer 7 is what the reports below must echo back.
		EditText field = show(activity, true, 7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Enter your name", shadowOf(dialog).getMessage().toString());
		assertEquals("Player", field.getText().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// With auto text on, the field's input type carries the auto-correct flag; with it off,
		// the flag is cleared.
		assertNotEquals(0, field.getInputType() & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		field.setText("Ace");
		// The typed text, not the default, is reported with the submit label: "[Ace] OK".
		press(DialogInterface.BUTTON_POSITIVE);

		field = show(activity, false, 7);
		assertEquals(0, field.getInputType() & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		// Cancel reports the untouched default text together with the cancel label.
		press(DialogInterface.BUTTON_NEGATIVE);

		// Without a native pointer the dismissal is dropped.
		show(activity, true, 0);
		press(DialogInterface.BUTTON_POSITIVE);

		List<String> reports = GameHost.reports("libmain");
		// Reports 0 and 1 are create and resume. Only two dialog reports follow, which shows the
		// press with pointer 0 produced none.
		assertEquals(List.of("dialog: 7 [Ace] OK", "dialog: 7 [Player] Cancel"), reports.subList(2, reports.size()));
	}
}
