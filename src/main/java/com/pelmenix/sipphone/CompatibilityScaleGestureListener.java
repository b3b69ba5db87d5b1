/*
 * Callback with one method, onScale, that receives the detector and returns a boolean.
 */
package com.pelmenix.sipphone;

public interface CompatibilityScaleGestureListener {
	
    public boolean onScale(CompatibilityScaleGestureDetector detector);

}
