package com.valredor.connectors.JMS.Exceptions;

/**
 * An exception indicating the JMS connector configuration passed to it is not
 * valid.
 * 
 * @see MessageProcessingException
 * @see UnrecoverableProcessingException
 * 
 */
public class ConfigurationException extends Exception {
	/**
	 * Constant string only; nothing in this class reads it, and it has no effect on how the
	 * exception behaves.
	 */
	public static final String COPYRIGHT = "Licensed Material - Property of Example Vendor Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Constructs a <code>ConfigurationException</code> with no detail message.
	 */
	public ConfigurationException() {
		super();
	}

	/**
	 * Constructs a <code>ConfigurationException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message.
	 */
	public ConfigurationException(String s) {
		// BOHandler catches this and rethrows its message text, unchanged, inside an
		// UnrecoverableProcessingException, so a bad configuration stops processing rather than
		// failing one message.
		super(s);
	}
}
