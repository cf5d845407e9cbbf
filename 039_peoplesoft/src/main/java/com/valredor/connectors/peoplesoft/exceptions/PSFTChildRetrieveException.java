/*
 * Distinct PSFTException subtype; it adds no state, so its message and exception object come from
 * the parent.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTChildRetrieveException extends PSFTException
{

	public PSFTChildRetrieveException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTChildRetrieveException()
	{
		super();

	}

}
