/*
 * PSFTException subtype with no own state; constructors delegate so handlers can distinguish it by
 * type.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTCreateException extends PSFTException
{

	public PSFTCreateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTCreateException()
	{
		super();

	}

}
