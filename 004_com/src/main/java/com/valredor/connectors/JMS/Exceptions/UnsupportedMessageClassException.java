package com.valredor.connectors.JMS.Exceptions;

/**
 * An exception indicating that a JMS Message object was of an unsupported
 * concrete class type.
 * 
 */
public class UnsupportedMessageClassException extends Exception {
	/**
	 * Constant string only; this class never reads it.
	 */
	public static final String COPYRIGHT = "Licensed Material - Property of Example Vendor Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Constructs a <code>UnsupportedMessageClassException</code> with no detail message.
	 */
	public UnsupportedMessageClassException() {
		super();
	}

	/**
	 * Constructs a <code>UnsupportedMessageClassException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message.
	 */
	public UnsupportedMessageClassException(String s) {
		// In BOHandler.onResponse this is caught and rethrown as a MessageProcessingException
		// carrying the same message text.
		super(s);
	}
}
