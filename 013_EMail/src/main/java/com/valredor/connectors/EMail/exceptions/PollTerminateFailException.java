package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
//This Exception is thrown to indicate that poller thread termination failed
//
/////////////////////////////////////////////////////////////////
public class PollTerminateFailException extends Exception {
	/**
	 * This no-arg form leaves getMessage() null, so logs cannot show which termination step
	 * failed.
	 */
	public PollTerminateFailException()
	{
	}
	
	/**
	 * The msg text is kept as the exception detail returned by getMessage().
	 */
	public PollTerminateFailException(String msg)
	{
		super(msg);
	}
}
