/*
 * Checked subtype of PSFTException; constructors just delegate, so catch blocks can tell it apart.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTUpdateException extends PSFTException
{

	public PSFTUpdateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTUpdateException()
	{
		super();

	}

}
