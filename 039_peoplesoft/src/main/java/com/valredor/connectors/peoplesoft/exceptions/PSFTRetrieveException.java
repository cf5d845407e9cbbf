/*
 * PSFTException subtype adding only a type; its message comes from the optional
 * PSFTExceptionObject.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTRetrieveException extends PSFTException
{

	public PSFTRetrieveException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTRetrieveException()
	{
		super();

	}

}
