package com.valredor.connectors.EMail.exceptions;

//This Exception handles any errors that occur when the connector tries to 
//retrieve its user defined document types configuration.
//
/////////////////////////////////////////////////////////////////
public class DataHandlerConfigFailException extends Exception {
	/**
	 * This no-arg form leaves getMessage() null, giving no hint which document type setting
	 * failed.
	 */
	public DataHandlerConfigFailException()
	{
	}
	
	/**
	 * The msg text is passed to Exception unchanged.
	 */
	public DataHandlerConfigFailException(String msg)
	{
		super(msg);
	}
}
