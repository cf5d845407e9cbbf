/*
 * Thin PSFTException subtype; passing a PSFTExceptionObject is what makes getMessage return text
 * instead of null.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTConnectionPoolException extends PSFTException
{

	public PSFTConnectionPoolException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTConnectionPoolException()
	{
		super();

	}

}
