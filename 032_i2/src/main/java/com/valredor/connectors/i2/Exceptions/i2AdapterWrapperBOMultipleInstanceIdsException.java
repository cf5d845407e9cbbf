package com.valredor.connectors.i2.Exceptions;

/**
 * The wrapper business object has more than one MO_Instance attribute.
 */
public class i2AdapterWrapperBOMultipleInstanceIdsException extends Exception {

	public i2AdapterWrapperBOMultipleInstanceIdsException() {
		super();
	}
}
