/*
 * Declares a checked exception directly under Exception that callers must catch or declare; it
 * takes an optional detail message.
 */
package com.valredor.connectors.TPI.exceptions;

public class ConnectorShutdownStartedException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public ConnectorShutdownStartedException() {
		super();
	}
	public ConnectorShutdownStartedException(String errorMessage) {
		super(errorMessage);
	}
}
