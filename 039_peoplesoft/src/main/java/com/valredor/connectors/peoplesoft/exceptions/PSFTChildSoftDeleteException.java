/*
 * Checked subtype of PSFTException that only forwards an optional PSFTExceptionObject, letting
 * handlers catch it by type.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTChildSoftDeleteException extends PSFTException
{

	public PSFTChildSoftDeleteException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTChildSoftDeleteException()
	{
		super();

	}

}
