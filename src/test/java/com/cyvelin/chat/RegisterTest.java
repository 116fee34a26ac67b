/*
 * Drives the registration screen field by field; each register press must report the first missing
 * or wrong field, in the order username, email, matching emails, full name, gender, date of birth,
 * password, terms and last matching passwords. With everything valid, the photo step opens without
 * a back option, and the new user is read back from the host.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.Calendar;

/** Registration with its checks, the gender dialog and the date picker, up to the photo step. */
public class RegisterTest extends AppTestBase {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/** Picks a date in the date of birth picker the way a user does. */
	static void pickDate(FragmentActivity screen, int year, int month, int day) {
		// The picker is opened by tapping the field and found under the "datePicker" tag; month is
		// zero-based as in Calendar, so 2 means March.
		click(screen, R.id.editText_register_dob);
		DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		dialog.updateDate(year, month, day);
		// Pressing the positive button runs the callback a user's tap would; idling the main
		// looper lets the result and any alert appear before the caller checks.
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses register and expects the given alert, so each call checks where validation stopped.
	 */
	static void register(Activity screen, String expectedAlert) {
		click(screen, R.id.button_register);
		assertEquals(expectedAlert, dialogMessage());
	}

	@Test
	public void checksEachFieldThenSignsUpAndOpensThePhotoStep() throws Exception {
		ActivityLoginRegister screen = start(ActivityLoginRegister.class);
		String name = unique("reg");

		register(screen, "Enter a username");
		type(screen, R.id.editText_register_username, name);
		register(screen, "Enter a email");
		type(screen, R.id.editText_register_email, name + "@example.org");
		type(screen, R.id.editText_register_email_confirm, "other@example.org");
		register(screen, "Email Addresses do not match");
		type(screen, R.id.editText_register_email_confirm, name + "@example.org");
		register(screen, "Enter your full name");
		type(screen, R.id.editText_register_fullname, "Reg Full");
		register(screen, "Enter a gender");

		click(screen, R.id.editText_register_gender);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Female", text(screen, R.id.editText_register_gender));
		register(screen, "Enter your date of birth");

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// A date in the next year is refused; a date 25 years back then shows as " 2nd March" with
		// its year, leading space included.
		pickDate(screen, thisYear + 1, 0, 5);
		assertEquals("Your birth date cannot be in the future", dialogMessage());
		pickDate(screen, thisYear - 25, 2, 2);
		assertEquals(" 2nd March " + (thisYear - 25), text(screen, R.id.editText_register_dob));
		// A date 17 years back is refused as under 18, and the field keeps the earlier valid date.
		pickDate(screen, thisYear - 17, 0, 5);
		assertEquals("Age cannot be less than 18 Years", dialogMessage());
		assertEquals(" 2nd March " + (thisYear - 25), text(screen, R.id.editText_register_dob));

		register(screen, "Enter a password");
		type(screen, R.id.editText_register_password, "secret");
		type(screen, R.id.editText_register_confirm_password, "secret");
		register(screen, "You must accept the terms and conditions");

		click(screen, R.id.textView_terms_and_conditions);
		assertEquals(ActivityLoginRegisterTerms.class.getName(), nextScreen(screen));
		// Accept toggles: two presses leave the terms unaccepted, so register still complains, and
		// a third press accepts them.
		click(screen, R.id.button_accept_terms);
		click(screen, R.id.button_accept_terms);
		register(screen, "You must accept the terms and conditions");
		click(screen, R.id.button_accept_terms);
		// Passwords are compared case-sensitively, and only after the terms check.
		type(screen, R.id.editText_register_confirm_password, "secreT");
		register(screen, "Passwords do not match");
		type(screen, R.id.editText_register_confirm_password, "secret");

		click(screen, R.id.button_register);
		Intent next = waitForNext(screen);
		assertEquals(ActivityLoginRegisterImage.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("shouldShowBack", true));

		// The user is found by a URL-encoded JSON where query on its username; the first result is
		// taken.
		JSONObject found = rest("GET", "/users?where=" + URLEncoder.encode("{\"username\":\"" + name + "\"}", "UTF-8"), null, null)
				.getJSONArray("results").getJSONObject(0);
		assertEquals("Female", found.getString("user_gender"));
		assertEquals("Reg Full", found.getString("user_fullname"));
		// New users start with 18 as the lower search age.
		assertEquals(18, found.getInt("user_lower_age_range"));
		// the date shown is the one stored, not the refused one
		assertTrue(found.getJSONObject("dob").getString("iso").startsWith(thisYear - 25 + "-03-0"));
	}
}
