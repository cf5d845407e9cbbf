/*
 * PSFTException subtype that forwards an optional PSFTExceptionObject; without one, getMessage
 * returns null through the parent.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTTopParentRetrieveException extends PSFTException
{

	public PSFTTopParentRetrieveException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTTopParentRetrieveException()
	{
		super();

	}

}
