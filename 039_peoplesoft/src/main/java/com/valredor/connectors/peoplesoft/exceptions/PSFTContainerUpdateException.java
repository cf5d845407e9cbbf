/*
 * Checked PSFTException subtype; without a PSFTExceptionObject argument its getMessage and
 * getExceptionObject both return null.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTContainerUpdateException extends PSFTException
{

	public PSFTContainerUpdateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTContainerUpdateException()
	{
		super();

	}

}
