/*
 * Checked exception that CWCycloneServer.startup throws, without a message, when the server thread
 * sets the ready state to 2.
 */
package com.valredor.connectors.TPI.exceptions;

public class CycloneServerStartupFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public CycloneServerStartupFailException() {
		super();
	}
	public CycloneServerStartupFailException(String errorMessage) {
		super(errorMessage);
	}
}
