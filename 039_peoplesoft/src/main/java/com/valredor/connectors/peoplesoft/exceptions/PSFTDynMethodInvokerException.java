/*
 * Checked subtype of PSFTException whose two constructors delegate directly, differing from the
 * parent only in type.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTDynMethodInvokerException extends PSFTException
{

	public PSFTDynMethodInvokerException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTDynMethodInvokerException()
	{
		super();

	}

}
