/*
 * Checked exception, optionally carrying a message, that generateDefs catches from i2BODefBuilder.
 */
package com.valredor.oda.i2oda.Exceptions;

public class i2BODefBuilderException extends Exception 
	{
	public i2BODefBuilderException()
		{
				super();
		}
	
	public i2BODefBuilderException(String m) 
		{
				super(m);
		}
		
	}
