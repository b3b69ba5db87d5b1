/*
 * Mutable holder pairing a success flag, default false, with a message string, default empty.
 */
package com.pelmenix.sipphone;

public class ResultClass {
	boolean result = false;
	String message = "";
}
