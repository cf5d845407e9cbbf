/*
 * Distinct checked subtype of PSFTException whose constructors only delegate, letting handlers
 * catch this case separately.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTRecursiveSoftDeleteException extends PSFTException
{

	public PSFTRecursiveSoftDeleteException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTRecursiveSoftDeleteException()
	{
		super();

	}

}
