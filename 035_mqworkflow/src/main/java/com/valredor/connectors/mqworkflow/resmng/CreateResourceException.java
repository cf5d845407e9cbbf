package com.valredor.connectors.mqworkflow.resmng;

/**
 * Root level exception reported by resource pool if it fails to create a new
 * resource.
 */
public class CreateResourceException extends Exception {

	/**
	 * ResourcePool wraps unchecked factory failures in this type, so callers need catch only one
	 * kind.
	 */
	public CreateResourceException() {
		super();
	}

	/**
	 * @param message
	 */
	public CreateResourceException(String message) {
		super(message);
	}
}
