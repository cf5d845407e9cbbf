/*
 * Checked PSFTException subtype whose two constructors delegate unchanged, so it differs from its
 * parent only by type.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTConnectionManagerException extends PSFTException
{

	public PSFTConnectionManagerException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTConnectionManagerException()
	{
		super();

	}

}
