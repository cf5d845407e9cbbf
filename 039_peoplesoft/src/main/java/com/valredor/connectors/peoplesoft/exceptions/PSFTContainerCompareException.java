/*
 * Checked PSFTException subtype adding nothing but its type, so catch blocks can single out this
 * failure.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTContainerCompareException extends PSFTException
{

	public PSFTContainerCompareException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTContainerCompareException()
	{
		super();

	}

}
