package com.cyvelin.chat;

import android.widget.DatePicker;

/**
 * Date of birth picker for the Twitter registration screen.
 */
public class FragmentDatePickerTwitter extends FragmentDatePicker {

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((ActivityLoginRegisterTwitter) getActivity()).setDateValue(year, month, day);
	}
}
