package com.valredor.connectors.i2.Exceptions;

/**
 * The CIS agent refused to register the receiver of a polling record.
 */
public class i2AdapterPSRecordRegistrationException extends Exception {

	public i2AdapterPSRecordRegistrationException(String message) {
		super(message);
	}
}
