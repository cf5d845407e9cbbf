/*
 * PSFTException subtype without fields; any PSFTExceptionObject passed in becomes the source of
 * getMessage.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTRecursiveRetrieveException extends PSFTException
{

	public PSFTRecursiveRetrieveException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTRecursiveRetrieveException()
	{
		super();

	}

}
