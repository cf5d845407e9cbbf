package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
//This Exception handles any generic failures in polling messages from 
//a mail server
//
/////////////////////////////////////////////////////////////////
public class PollFailException extends Exception {
	/**
	 * This no-arg form leaves getMessage() null; prefer the msg form when the server error is
	 * known.
	 */
	public PollFailException()
	{
	}
	
	/**
	 * The msg text is the only detail kept; no underlying cause is chained.
	 */
	public PollFailException(String msg)
	{
		super(msg);
	}
}
