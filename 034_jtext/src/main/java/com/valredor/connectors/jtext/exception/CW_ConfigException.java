package com.valredor.connectors.jtext.exception;

/**
 * This exception is thrown when there is an error
 * with the configuration 
 * usually when something goes wrong in
 * readMOProperty()
 */
public class CW_ConfigException extends Exception {
	
	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2002.";

	/**
	 * readMOProperty throws this when setting the config MO name fails or creating the data
	 * handler fails.
	 */
	public CW_ConfigException() {
		super();
	}

	public CW_ConfigException(String s) {
		super(s);
	}
}
