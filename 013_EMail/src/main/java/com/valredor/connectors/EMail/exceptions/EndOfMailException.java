package com.valredor.connectors.EMail.exceptions;

//This Exception is thrown to indicate that there are no remaining attachments 
//in the mail.
//
/////////////////////////////////////////////////////////////////
public class EndOfMailException extends Exception {
	/**
	 * MailHandler throws this with no message; it only signals that every attachment is done.
	 */
	public EndOfMailException()
	{
	}
	
	/**
	 * The message is kept as detail text; it is not needed for the end-of-mail signal.
	 */
	public EndOfMailException(String msg)
	{
		super(msg);
	}
}
