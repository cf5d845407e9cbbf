/*
 * Checked exception that CWCycloneServer.init throws, without a message, when creating the
 * controller or client raises RemoteException.
 */
package com.valredor.connectors.TPI.exceptions;

public class CycloneConfigFailException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public CycloneConfigFailException() {
		super();
	}
	public CycloneConfigFailException(String errorMessage) {
		super(errorMessage);
	}
}
