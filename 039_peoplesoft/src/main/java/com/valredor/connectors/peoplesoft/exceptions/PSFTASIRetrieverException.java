/*
 * Checked PSFTException subtype; both constructors only delegate upward, so callers can catch this
 * case separately.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTASIRetrieverException extends PSFTException
{

	public PSFTASIRetrieverException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTASIRetrieverException()
	{
		super();

	}

}
