/*
 * Checked PSFTException subtype; both constructors delegate, so only its type separates it from
 * the parent.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTNoOwnershipCreateException extends PSFTException
{

	public PSFTNoOwnershipCreateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTNoOwnershipCreateException()
	{
		super();

	}

}
