/*
 * Image view that paints a filled circle behind its image, centred and sized to the shorter side,
 * and dims the circle while disabled.
 */
package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A round button: its colour is android:color (accent) and its picture android:src. */
public class CircleButton extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no attributes, or no color attribute among them, the built-in default colour is
		// used.
		mPaint.setColor(attrs == null ? 0xFF2E7D32 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "color", 0xFF2E7D32));
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A disabled button draws its circle at 96 of 255 alpha.
		mPaint.setAlpha(isEnabled() ? 255 : 96);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
		super.onDraw(canvas);
	}
}
