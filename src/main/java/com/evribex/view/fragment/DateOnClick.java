/*
 * Click handler for a date button on the submission-history filter screen. It opens a date picker
 * preset to the shared Calendar. When a date is picked, it writes that date into the Calendar, the
 * button label and the configuration entry under configKey, then marks the activity's filter as
 * changed. The caller holds the same Calendar object, so it sees the new date too.
 */
package com.evribex.view.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.view.activity.SubmissionHistoryFilterActivity;

import java.util.Calendar;

class DateOnClick implements View.OnClickListener {
	Calendar calendar;
	Button dateDisplay;
	String configKey;
	SubmissionHistoryFilterActivity activity;

	public DateOnClick(SubmissionHistoryFilterActivity act, Calendar cal, Button display, String key) {
		calendar = cal;
		dateDisplay = display;
		configKey = key;
		activity = act;
	}

	@Override
	public void onClick(View arg0) {
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int mon, int day) {
				// set(year, mon, day) changes only the date fields, so any time of day already in
				// the calendar is kept. mon is 0-based, like Calendar.MONTH.
				calendar.set(year, mon, day);
				dateDisplay.setText(SubmissionHistoryFilterFragment.getFormattedDateFromCal(dateDisplay.getContext(), calendar));
				// Stored as epoch milliseconds written as a decimal string.
				AppConfiguration.setValue(configKey, calendar.getTimeInMillis() + "");
				//This is what happens when a date is changed.
				activity.showOrHideClearFilterButton(null);
				activity.filterHasChanged = true;
			}
		};
		new DatePickerDialog(arg0.getContext(), R.style.AppCompatAlertDialogStyle, date, calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
