package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//This Exception is thrown to indicate that the mail message expanded by the 
//connector cannot be iterated.
//
/////////////////////////////////////////////////////////////////
public class MessageFormatException extends Exception {
	/**
	 * MailHandler logs the underlying error first, then throws this form, so the cause is not
	 * attached.
	 */
	public MessageFormatException()
	{
	}
	
	/**
	 * The msg text is the only detail kept; no underlying exception is chained.
	 */
	public MessageFormatException(String msg)
	{
		super(msg);
	}	
}
