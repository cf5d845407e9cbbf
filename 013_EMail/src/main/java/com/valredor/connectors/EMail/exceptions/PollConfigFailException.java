package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
// This Exception handles any errors that occur when the connector tries to 
//retrieve its configuration information for PollThread.
//
/////////////////////////////////////////////////////////////////
public class PollConfigFailException extends Exception {
	/**
	 * The no-arg form gives a null message, with no hint which poll setting failed.
	 */
	public PollConfigFailException()
	{
	}
	
	/**
	 * The message is what getMessage() returns to the code handling the poll configuration
	 * failure.
	 */
	public PollConfigFailException(String msg)
	{
		super(msg);
	}
}
