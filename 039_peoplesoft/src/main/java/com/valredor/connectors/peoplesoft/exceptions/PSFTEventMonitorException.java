/*
 * PSFTException subtype that forwards an optional PSFTExceptionObject; message retrieval is
 * entirely inherited from the parent.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTEventMonitorException extends PSFTException
{

	public PSFTEventMonitorException(PSFTExceptionObject msg)
	{
		super(msg);

	}

	public PSFTEventMonitorException()
	{
		super();

	}

}
