package com.valredor.connectors.JMS.Exceptions;

/**
 * An exception indicating a problem occurred while processing a particular
 * JMS Message object or the Business Object that it carries.
 * 
 * @see UnrecoverableProcessingException
 * 
 */
public class MessageProcessingException extends Exception {
	/**
	 * Constant string only; this class never reads it.
	 */
	public static final String COPYRIGHT = "Licensed Material - Property of Example Vendor Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Constructs a <code>MessageProcessingException</code> with no detail message.
	 */
	public MessageProcessingException() {
		super();
	}

	/**
	 * Constructs a <code>MessageProcessingException</code> with the specified
	 * detail message.
	 *
	 * @param s the detail message.
	 */
	public MessageProcessingException(String s) {
		// BOHandler throws this for failures limited to one message, such as an unsupported
		// message type, an unknown data encoding or a conversion error.
		super(s);
	}
}
