/*
 * Builds an AlertDialog with a date picker above a 24-hour time picker, both preset from the given
 * time in the default time zone. Only OK reads the pickers; Cancel just closes the dialog. The
 * listener may be set after construction, because the OK handler looks it up at click time.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/** A dialog with a date and a time picker; OK hands the chosen time to the listener. */
public class DateTimePickerDialogBuilder extends AlertDialog.Builder {
	public interface OnDateTimeSetListener {
		void onDateTimeSet(DateTimePickerDialogBuilder dialog, long date);
	}

	private OnDateTimeSetListener mListener;

	public DateTimePickerDialogBuilder(Context context, long timeMillis) {
		super(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar and DatePicker both count months from zero, so the month passes across
		// unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(datePicker);
		box.addView(timePicker);
		setView(box);
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					Calendar chosen = Calendar.getInstance();
					// Calendar.getInstance starts at the current time, so seconds are set to zero
					// here and milliseconds cleared below; otherwise the result would carry the
					// current milliseconds.
					chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
					chosen.set(Calendar.MILLISECOND, 0);
					mListener.onDateTimeSet(DateTimePickerDialogBuilder.this, chosen.getTimeInMillis());
				}
			}
		});
		setNegativeButton(android.R.string.cancel, null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}
}
