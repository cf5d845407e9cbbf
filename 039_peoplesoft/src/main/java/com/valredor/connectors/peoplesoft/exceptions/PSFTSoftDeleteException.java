/*
 * Checked PSFTException subtype with two delegating constructors and no state of its own.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTSoftDeleteException extends PSFTException
{

	public PSFTSoftDeleteException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTSoftDeleteException()
	{
		super();

	}

}
