/*
 * A vertical index strip. onDraw splits the height into 27 equal cells with one letter each, and
 * onTouchEvent maps the touch height to the same cell. While the finger is down or moving, the
 * listener hears the letter and the optional dialog shows it; lifting or cancelling hides the
 * dialog. The listener and the dialog are set after construction and may stay null.
 */
package com.pelmenix.sipphone.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The A-Z (and #) index bar: touching a letter shows it large and tells the listener. */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private OnTouchingLetterChangedListener mListener;
	private TextView mDialog;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView dialog) {
		mDialog = dialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 540 px bar gives 20 px cells. The text size is 80% of the smaller of cell and
		// width, so the letter fits either way.
		float cell = getHeight() / (float) LETTERS.length;
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// Each letter is centred across the width, with its baseline at the bottom of cell i.
			canvas.drawText(LETTERS[i], (getWidth() - mPaint.measureText(LETTERS[i])) / 2, cell * (i + 1), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same cell mapping as onDraw: y 250 on a 540 px bar gives index 12, which is
		// "M". Indexes outside 0..26 are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mDialog != null) {
				mDialog.setVisibility(View.INVISIBLE);
			}
		} else if (index >= 0 && index < LETTERS.length) {
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mDialog != null) {
				mDialog.setText(LETTERS[index]);
				mDialog.setVisibility(View.VISIBLE);
			}
		}
		// Always consumes the event, so the strip keeps getting the move and up events of the same
		// gesture.
		return true;
	}
}
