package com.valredor.connectors.sap.bapimodule.exceptions;

/**
 * Checked exception of the dynamic retrieve, with or without a message.
 */
public class SAPDynamicRetrieveException extends Exception {

	public SAPDynamicRetrieveException() {
		super();
	}

	public SAPDynamicRetrieveException(String msg) {
		super(msg);
	}
}
