package com.pelmenix.sipphone.exceptions;

/**
*
* An exception reflect empty value data.
*
*/
public class EmptyException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 3095786425706974131L;
	
	public EmptyException(String message) {
		super(message);
	}


}
