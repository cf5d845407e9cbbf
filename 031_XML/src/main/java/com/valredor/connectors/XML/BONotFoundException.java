package com.valredor.connectors.XML;

/**
 * Thrown when the parent business object holds no request object, or no attribute takes the
 * object that the remote application returned.
 */
public class BONotFoundException extends Exception {

	public BONotFoundException(String s) {
		super(s);
	}
}
