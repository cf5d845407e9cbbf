/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.valredor.connectors.sap.codegen.exception;

public class CwBoHandlerProcessingFailed
	extends Exception {

	public CwBoHandlerProcessingFailed(String msg) {
		super(msg);
	}

}
