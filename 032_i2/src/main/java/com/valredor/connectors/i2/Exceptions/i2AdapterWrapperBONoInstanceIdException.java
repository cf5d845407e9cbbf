package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has no MO_Instance attribute.
 */
public class i2AdapterWrapperBONoInstanceIdException extends Exception {

	public i2AdapterWrapperBONoInstanceIdException() {
		super();
	}
}
