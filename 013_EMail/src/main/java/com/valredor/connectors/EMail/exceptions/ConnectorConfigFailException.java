package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
//This exception handles any errors that occur when the connector tries to 
//retrieve its configuration information.
//
/////////////////////////////////////////////////////////////////
public class ConnectorConfigFailException extends Exception {
	/**
	 * This no-arg form carries no detail; use the msg form to say which configuration value
	 * failed.
	 */
	public ConnectorConfigFailException()
	{
	}
	
	/**
	 * The text given here is what getMessage() returns to whoever catches the failure.
	 */
	public ConnectorConfigFailException(String msg)
	{
		super(msg);
	}
}
