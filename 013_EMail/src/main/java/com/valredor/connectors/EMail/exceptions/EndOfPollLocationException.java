package com.valredor.connectors.EMail.exceptions;

///////////////////////////////////////////////////////////////////
//
//This Exception is thrown to indicate that there are no more polling locations
//to be processed by this connector, so that the connector can terminate.
//
/////////////////////////////////////////////////////////////////
public class EndOfPollLocationException extends Exception {		
	/**
	 * Works as a termination signal rather than an error, so a message is optional here.
	 */
	public EndOfPollLocationException()
	{
	}
	
	/**
	 * The msg text becomes the detail returned by getMessage() when the signal is caught.
	 */
	public EndOfPollLocationException(String msg)
	{
		super(msg);
	}
}
