package com.valredor.connectors.Ssa;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Trace, message text and logging for the connector. A message is logged with the connector's log
 * and, when a transaction log is open, written to it as well. Message types are 1 information,
 * 2 warning, 3 error and 4 fatal.
 */
final class SsaUtility
{
	private SsaUtility()
	{
	}

	/**
	 * Writes the text to the connector's trace at the given level.
	 */
	static void trace(int level, String text)
	{
		CWConnectorUtil.traceWrite(level, text);
	}

	/**
	 * The text of a message of the connector's message file, with its arguments.
	 */
	static String generateMessage(int msgNum, int msgType, Object... args)
	{
		String[] texts = new String[args.length];
		for (int i = 0; i < args.length; i++)
		{
			texts[i] = String.valueOf(args[i]);
		}
		return CWConnectorUtil.generateMsg(msgNum, msgType, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, texts);
	}

	/**
	 * Generates the message, logs it and writes it to the transaction log when one is given.
	 * 
	 * @return	The message text.
	 */
	static String generateAndLogMessage(PrintWriter transactionLog, int msgNum, int msgType, Object... args)
	{
		String text = generateMessage(msgNum, msgType, args);
		CWConnectorUtil.logMsg(text, (msgType >= 3) ? JavaConnectorUtil.XRD_ERROR : JavaConnectorUtil.XRD_INFO);
		if (null != transactionLog)
		{
			transactionLog.println(text);
		}
		return text;
	}

	/**
	 * Generates and logs the message, and returns it with the status as an exception object.
	 */
	static CWConnectorExceptionObject generateAndLogException(PrintWriter transactionLog, int status, int msgNum, int msgType, Object... args)
	{
		CWConnectorExceptionObject exceptionObject = new CWConnectorExceptionObject();
		exceptionObject.setMsg(generateAndLogMessage(transactionLog, msgNum, msgType, args));
		exceptionObject.setStatus(status);
		return exceptionObject;
	}

	/**
	 * The throwable's stack trace as text.
	 */
	static String stackTraceToString(Throwable throwable)
	{
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
