package com.valredor.connectors.i2.Exceptions;

/**
 * The receiver of a polling record could not be unregistered.
 */
public class i2AdapterPSRecordUnregistrationException extends Exception {

	public i2AdapterPSRecordUnregistrationException() {
		super();
	}
}
