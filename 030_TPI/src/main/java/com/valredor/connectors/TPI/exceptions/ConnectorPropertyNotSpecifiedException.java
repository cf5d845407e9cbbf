/*
 * Declares a checked exception that extends Exception directly, so callers must catch or declare
 * it; it is built with or without a message.
 */
package com.valredor.connectors.TPI.exceptions;

public class ConnectorPropertyNotSpecifiedException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public ConnectorPropertyNotSpecifiedException() {
		super();
	}
	public ConnectorPropertyNotSpecifiedException(String errorMessage) {
		super(errorMessage);
	}
}
