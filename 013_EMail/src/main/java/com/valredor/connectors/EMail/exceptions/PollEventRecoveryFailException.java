package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
// This Exception handles any errors that occur when the connector tries to 
//recover a mail in error into a file or error folder.
//
/////////////////////////////////////////////////////////////////
public class PollEventRecoveryFailException extends Exception {
	/**
	 * Without a message, nothing tells whether the file or the error folder recovery failed.
	 */
	public PollEventRecoveryFailException()
	{
	}
	
	/**
	 * The msg text is passed to Exception and kept as the detail for getMessage().
	 */
	public PollEventRecoveryFailException(String msg)
	{
		super(msg);
	}
}
