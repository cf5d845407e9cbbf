/*
 * PSFTException subtype with no fields; getMessage yields null when built without a
 * PSFTExceptionObject.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTChildUpdateException extends PSFTException
{

	public PSFTChildUpdateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTChildUpdateException()
	{
		super();

	}

}
