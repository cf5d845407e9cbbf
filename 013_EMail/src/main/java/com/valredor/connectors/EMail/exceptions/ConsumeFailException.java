package com.valredor.connectors.EMail.exceptions;

//This Exception handles any generic failures in consuming events from a mail server
public class ConsumeFailException extends Exception {
	/**
	 * Without a message, the caught exception's getMessage() returns null.
	 */
	public ConsumeFailException()
	{
	}
	
	/**
	 * The msg text is the only detail kept; no cause is attached.
	 */
	public ConsumeFailException(String msg)
	{
		super(msg);
	}
}
