/*
 * Checked PSFTException subtype whose constructors just delegate, carrying an optional
 * PSFTExceptionObject as the message source.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTChildCreateException extends PSFTException
{

	public PSFTChildCreateException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTChildCreateException()
	{
		super();

	}

}
