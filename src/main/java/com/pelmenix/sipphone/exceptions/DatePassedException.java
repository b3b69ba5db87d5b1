/*
 * Checked exception whose only state is the message handed to Exception.
 */
package com.pelmenix.sipphone.exceptions;

public class DatePassedException extends Exception {

	private static final long serialVersionUID = 1028148679057801916L;
	
	public DatePassedException(String message) {
		super(message);
	}

}
