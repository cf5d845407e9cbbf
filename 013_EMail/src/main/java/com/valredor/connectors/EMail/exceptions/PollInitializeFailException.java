package com.valredor.connectors.EMail.exceptions;

///////////////////////////////////////////////////////////////////
//
//This Exception is thrown to indicate that poller thread initialization failed
//
/////////////////////////////////////////////////////////////////
public class PollInitializeFailException extends Exception {
	/**
	 * Without a message, getMessage() returns null and the initialization step is not identified.
	 */
	public PollInitializeFailException()
	{
	}
	
	/**
	 * The msg text is passed to Exception unchanged and returned by getMessage().
	 */
	public PollInitializeFailException(String msg)
	{
		super(msg);
	}
}
