package com.pelmenix.sipphone.exceptions;

/**
 * An exception reflect number out of range.
 * 
 */
public class NumberRangeException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -653353718194270325L;

	public NumberRangeException(String message) {
		super(message);
	}

}
