/*
 * PSFTException subtype with two delegating constructors; the optional PSFTExceptionObject
 * supplies getMessage and getExceptionObject.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTContainerCreateException extends PSFTException
{

	public PSFTContainerCreateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTContainerCreateException()
	{
		super();

	}

}
