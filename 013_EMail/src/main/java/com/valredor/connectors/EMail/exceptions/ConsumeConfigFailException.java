package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
// This Exception handles any errors that occur when the connector tries to 
//retrieve its configuration information for ConsumeThread.
//
/////////////////////////////////////////////////////////////////
public class ConsumeConfigFailException extends Exception {
	/**
	 * This no-arg form carries no detail text; getMessage() returns null, so a log shows only the
	 * class name.
	 */
	public ConsumeConfigFailException()
	{
	}
	
	/**
	 * The message becomes the detail returned by getMessage() for the consume configuration
	 * failure.
	 */
	public ConsumeConfigFailException(String msg)
	{
		super(msg);
	}
}
