/*
 * PSFTException subtype whose constructors only forward to the parent, keeping any given
 * PSFTExceptionObject for callers.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTContainerSoftDeleteException extends PSFTException
{

	public PSFTContainerSoftDeleteException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTContainerSoftDeleteException()
	{
		super();

	}

}
