/*
 * Holds no state or code; it only names the two callbacks a listener implements.
 */
package com.pelmenix.sipphone.UI;

/** The slide-to-answer bar's callbacks; its two handles answer (left) and decline (right). */
public class Sliders {
	public interface SliderTriggered {
		void onLeftHandleTriggered();

		void onRightHandleTriggered();
	}
}
