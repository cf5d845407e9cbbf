package com.valredor.connectors.i2.Exceptions;

/**
 * An application-specific info property that cannot be parsed: an empty name or value.
 */
public class i2AdapterASIProcessingException extends Exception {

	public i2AdapterASIProcessingException() {
		super();
	}
}
