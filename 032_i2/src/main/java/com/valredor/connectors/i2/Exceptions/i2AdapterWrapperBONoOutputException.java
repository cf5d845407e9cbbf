package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has no output attribute.
 */
public class i2AdapterWrapperBONoOutputException extends Exception {

	public i2AdapterWrapperBONoOutputException() {
		super();
	}
}
