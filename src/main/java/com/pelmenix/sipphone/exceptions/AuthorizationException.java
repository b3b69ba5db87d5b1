/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package com.pelmenix.sipphone.exceptions;

public class AuthorizationException extends Exception {

	private static final long serialVersionUID = 5881494349389755294L;
	
	public AuthorizationException(String message) {
		super(message);
	}
}
