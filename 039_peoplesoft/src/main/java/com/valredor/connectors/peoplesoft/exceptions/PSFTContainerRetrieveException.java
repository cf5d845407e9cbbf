/*
 * Distinct checked subtype of PSFTException; it stores nothing itself and relies on the parent for
 * message handling.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTContainerRetrieveException extends PSFTException
{

	public PSFTContainerRetrieveException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTContainerRetrieveException()
	{
		super();

	}

}
