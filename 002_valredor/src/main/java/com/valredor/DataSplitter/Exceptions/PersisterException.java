package com.valredor.DataSplitter.Exceptions;

/**
 * Checked, and separate from SplitterException, so catching SplitterException misses it.
 */
public class PersisterException extends Exception 
{

	/**
	 * Constructor for PersisterException.
	 */
	public PersisterException() 
	{
		super("Persister Error Found!!");
	}

	/**
	 * Constructor for PersisterException.
	 * @param message
	 */
	public PersisterException(String message) 
	{
		super("Persister Error! " + message);
	}

}
