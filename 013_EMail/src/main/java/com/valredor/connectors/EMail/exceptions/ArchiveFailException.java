/*
 * Checked exception with an optional detail message, so callers must catch or declare it.
 */
package com.valredor.connectors.EMail.exceptions;

/////////////////////////////////////////////////////////////////
//
//This Exception handles generic mail archive failures.
//
/////////////////////////////////////////////////////////////////
public class ArchiveFailException extends Exception {
	public ArchiveFailException()
	{
	}
	
	public ArchiveFailException(String msg)
	{
		// Stores msg as the detail message that getMessage later returns.
		super(msg);
	}	
}
