/*
 * Checked exception with an optional message; none of its constructors accept a cause.
 */
package com.valredor.oda.sapoda.exceptions;

public class SAPSystemAnalyzerException extends Exception
{
	public SAPSystemAnalyzerException()
	{
		super();
	}
	public SAPSystemAnalyzerException(String message)
	{
		super(message);
	}
}
