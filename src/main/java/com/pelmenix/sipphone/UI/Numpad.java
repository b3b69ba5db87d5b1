/*
 * Builds four rows of three keys in code, giving each key its id and label from two parallel
 * arrays read in the same order, and makes this view the click listener of every key. A click
 * turns the key's label into a code and sends it through the SIP SDK for the application's current
 * session.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;

/**
 * The 12-key keypad: a TableLayout of rows of Buttons labelled 1-9, *, 0, #. In a call a key sends
 * its DTMF digit; the dialer sets its own listener on the keys.
 */
public class Numpad extends LinearLayout implements View.OnClickListener {
	private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
	private static final int[] IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
			R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.sharp};

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		TableLayout table = new TableLayout(context);
		table.setStretchAllColumns(true);
		for (int row = 0; row < 4; row++) {
			TableRow tableRow = new TableRow(context);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				// Index row*3+col walks both arrays together. For example, row 3, column 0 is
				// index 9: the "*" label with the star id.
				key.setId(IDS[row * 3 + col]);
				key.setText(LABELS[row * 3 + col]);
				key.setOnClickListener(this);
				tableRow.addView(key);
			}
			table.addView(tableRow);
		}
		addView(table, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sends the key's digit in the current call; * and # are DTMF events 10 and 11. */
	@Override
	public void onClick(View v) {
		String label = ((Button) v).getText().toString();
		// A digit label parses to its own value, e.g. "7" gives 7.
		int code = "*".equals(label) ? 10 : "#".equals(label) ? 11 : Integer.parseInt(label);
		MyApplication app = (MyApplication) getContext().getApplicationContext();
		app.getSipSDK().sendDtmf(app.getCurSessionId(), code);
	}
}
