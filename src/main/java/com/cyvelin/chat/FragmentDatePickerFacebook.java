package com.cyvelin.chat;

import android.widget.DatePicker;

/**
 * Date of birth picker for the Facebook registration screen.
 */
public class FragmentDatePickerFacebook extends FragmentDatePicker {

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((ActivityLoginRegisterFacebook) getActivity()).setDateValue(year, month, day);
	}
}
