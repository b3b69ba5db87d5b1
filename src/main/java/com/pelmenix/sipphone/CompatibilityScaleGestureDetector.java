/*
 * Wraps the platform ScaleGestureDetector so the listener is handed this wrapper rather than the
 * platform detector. Touch events are fed in through onTouchEvent, and each scale step calls the
 * listener's onScale. The listener then reads the scale factor and the focus point back through
 * the getters.
 */
package com.pelmenix.sipphone;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Pinch detection that reports each step to a CompatibilityScaleGestureListener. */
public class CompatibilityScaleGestureDetector {
	private final ScaleGestureDetector mDetector;

	public CompatibilityScaleGestureDetector(Context context, final CompatibilityScaleGestureListener listener) {
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The listener's result goes back to the platform detector, which starts the next
				// factor from this event only when true is returned.
				return listener.onScale(CompatibilityScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public float getFocusX() {
		return mDetector.getFocusX();
	}

	public float getFocusY() {
		return mDetector.getFocusY();
	}
}
