/*
 * A plain string ArrayAdapter shown with the platform's simple spinner row; it adds no behaviour
 * of its own.
 */
package com.pelmenix.sipphone.meeting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The meetings filter (current meetings or history) in the title bar. */
public class MeetingFiltertArrayAdapter extends ArrayAdapter<String> {

	public MeetingFiltertArrayAdapter(Context context, ArrayList<String> items) {
		super(context, android.R.layout.simple_spinner_item, items);
	}
}
