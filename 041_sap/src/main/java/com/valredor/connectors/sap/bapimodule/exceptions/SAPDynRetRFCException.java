package com.valredor.connectors.sap.bapimodule.exceptions;

/**
 * Checked exception of the dynamic retrieve, with or without a message.
 */
public class SAPDynRetRFCException extends Exception {

	public SAPDynRetRFCException() {
		super();
	}

	public SAPDynRetRFCException(String msg) {
		super(msg);
	}
}
