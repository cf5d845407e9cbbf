package com.valredor.connectors.JMS.Exceptions;

/**
 * An exception indicating a serious problem occurred while processing the
 * JMS Message or Business-Object it carries, from which processing cannot
 * recover.
 * 
 * @see MessageProcessingException
 * 
 */
public class UnrecoverableProcessingException extends Exception {
	/**
	 * Constant string only; this class never reads it.
	 */
	public static final String COPYRIGHT = "Licensed Material - Property of Example Vendor Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Constructs a <code>UnrecoverableProcessingException</code> with no detail message.
	 */
	public UnrecoverableProcessingException() {
		super();
	}

	/**
	 * Constructs a <code>UnrecoverableProcessingException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message.
	 */
	public UnrecoverableProcessingException(String s) {
		// BOHandler throws this for JMS errors and for failures creating the data handler. Those
		// conditions affect every message, unlike those signalled by MessageProcessingException.
		super(s);
	}
}
