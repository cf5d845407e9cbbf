/*
 * Checked exception, with or without a message, that i2Analyzer calls raise and i2ODA catches.
 */
package com.valredor.oda.i2oda.Exceptions;

public class i2AnalyzerException extends java.lang.Exception
{

	public i2AnalyzerException()
	{
		super();
	}

	public i2AnalyzerException(java.lang.String message) 
	{
		super(message);
	}
}
