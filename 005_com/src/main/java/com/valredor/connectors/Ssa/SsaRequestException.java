package com.valredor.connectors.Ssa;

/**
 * A request to the backend that failed: the kind of failure (the name of the exception it is to be
 * reported as), its message, the response and error documents the backend returned, and the status.
 */
class SsaRequestException
	extends Exception
{
	private final String type;
	private final String errorMessage;
	private final String responseMessage;
	private final String errorDocument;
	private final int status;

	SsaRequestException(String type, String errorMessage, String responseMessage, String errorDocument, int status)
	{
		super(errorMessage);
		this.type = type;
		this.errorMessage = errorMessage;
		this.responseMessage = responseMessage;
		this.errorDocument = errorDocument;
		this.status = status;
	}

	String getType()
	{
		return type;
	}

	String getErrorMessage()
	{
		return errorMessage;
	}

	String getResponseMessage()
	{
		return responseMessage;
	}

	String getErrorDocument()
	{
		return errorDocument;
	}

	int getStatus()
	{
		return status;
	}
}
