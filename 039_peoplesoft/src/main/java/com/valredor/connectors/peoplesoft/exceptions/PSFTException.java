/*
 * Checked exception base that stores a PSFTExceptionObject and takes its message from that object,
 * never from Throwable.
 */
package com.valredor.connectors.peoplesoft.exceptions;

import com.valredor.connectors.peoplesoft.PSFTExceptionObject;

public class PSFTException extends Exception
{

	private PSFTExceptionObject msg;
	public String errorMessage;

	public PSFTException(PSFTExceptionObject msg)
	{
		super();
		this.msg = msg;
		
	}

	public PSFTException()
	{
		super();

	}

	public PSFTException(String message)
	{
		super();
		// Wraps plain text in an object so getMessage answers as for the object constructor.
		msg = new PSFTExceptionObject("", 0, 0, message);
	}

	public String getMessage()
	{
		// the no-argument constructor leaves msg unset
		return msg == null ? null : msg.getMsg();
	}

	public PSFTExceptionObject getExceptionObject()
	{
		return msg;
	}
	
	

}
