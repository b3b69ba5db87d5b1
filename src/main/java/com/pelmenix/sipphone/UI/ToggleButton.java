/*
 * Keeps an on flag and draws it as a rounded track with a white knob at the left or right end.
 * Taps flip the flag and notify the listener, while setToggleOn and setToggleOff change it without
 * calling the listener.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: a tap flips it and tells the listener. */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private boolean mOn;
	private OnToggleChanged mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOn = !mOn;
				invalidate();
				if (mListener != null) {
					mListener.onToggle(mOn);
				}
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	public void setToggleOn() {
		mOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mOn = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		mPaint.setColor(mOn ? 0xFF4CAF50 : 0xFFBDBDBD);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The knob's centre sits half a height in from the chosen end. For example, width 100 and
		// height 40 put it at x 80 when on and x 20 when off, with radius 18.
		canvas.drawCircle(mOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
	}
}
