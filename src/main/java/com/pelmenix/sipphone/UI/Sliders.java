package com.pelmenix.sipphone.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The slide-to-answer bar; its two handles answer (left) and decline (right). */
public class Sliders extends View {
	public interface SliderTriggered {
		void onLeftHandleTriggered();

		void onRightHandleTriggered();
	}

	public Sliders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
