/*
 * Declares a checked exception directly under Exception, so every method throwing it must declare
 * it; a message may be attached or left out.
 */
package com.valredor.connectors.TPI.exceptions;

/**  Invalid Routing Information Exception class. 
 */
public class InvalidRoutingInfoException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public InvalidRoutingInfoException() {
		super();
	}
	public InvalidRoutingInfoException(String errorMessage) {
		super(errorMessage);
	}
}
