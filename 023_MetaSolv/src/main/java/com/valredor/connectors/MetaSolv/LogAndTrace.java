package com.valredor.connectors.MetaSolv;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.JavaConnectorUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>LogAndTrace</code> Class defines methods for
 * writing of tracing and error / warning messages to the
 * connector log.
 */

public class LogAndTrace
{
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor Inc. 2003.";

	/**
	 * Returns NEWLINE followed by the first iLineNum lines, joined with no separator.
	 * StringTokenizer treats each character of NEWLINE as a delimiter and drops empty lines.
	 * Asking for more lines than exist throws NoSuchElementException.
	 */
	public static String getSimplifiedCallStack(
		String szStack,
		int iLineNum)
	{
		StringTokenizer oStr = new StringTokenizer(szStack, ConfigurationConst.NEWLINE);
		String szLine = ConfigurationConst.NEWLINE;
		for (int i = 0; i < iLineNum; i++)
		{
			szLine = szLine + oStr.nextToken();
		}
		return szLine;
	}

	/**
	 * Traces entry at level 3 with message 600024 and the caller's name as insert. The stack trace
	 * is captured on every call, whatever the trace level.
	 */
	public static void traceMethodEntrance()
	{
		Vector oVec = new Vector();
		oVec.addElement(LogAndTrace.getCallingMethod());
		JavaConnectorUtil.traceWrite(
			3,
			JavaConnectorUtil.generateMsg(
				600024,
				1,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				1,
				oVec));
	}

	/**
	 * Traces exit at level 3 with message 600025. It costs the same stack walk as the entrance
	 * trace.
	 */
	public static void traceMethodExit()
	{
		Vector oVec = new Vector();
		oVec.addElement(LogAndTrace.getCallingMethod());
		JavaConnectorUtil.traceWrite(
			3,
			JavaConnectorUtil.generateMsg(
				600025,
				1,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				1,
				oVec));
	}
	
	/**
	  * Returns the Method from which this was invoked.
	  * */
	public static String getCallingMethod()
	{
		Writer writer = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(writer);
		// Line 1 of the printed trace is the Throwable itself, line 2 this method, line 3 its
		// direct caller, and line 4 that caller's caller. Through traceMethodEntrance or
		// traceMethodExit this names the traced method. Called directly, it names the caller's
		// caller.
		new Throwable().printStackTrace(pw);
			
		String callingMethod =
			packageNotationToClassPlusMethod(parseStackTrace(writer.toString(), 4));
			
		try 
		{
			writer.flush();
			writer.close();
		} 
		catch (IOException e) {}
		
		return callingMethod;
	}

	/**
	 * Keeps the last two dot-separated parts. Example:
	 * "com.valredor.connectors.MetaSolv.FunctInvoker.getParameters" gives
	 * "FunctInvoker.getParameters". With a single part, the result starts with "null.".
	 */
	private static String packageNotationToClassPlusMethod(String szStr)
	{
		StringTokenizer oSt = new StringTokenizer(szStr,".");
		String szLastToken = null;
		String szPrever = null;
		while(oSt.hasMoreTokens())
		{
			szPrever = szLastToken;
			szLastToken = oSt.nextToken();
		}
		return szPrever + "." + szLastToken;
	}
	
	/**
	 * iLine is 1-based. A frame such as "at pkg.Cls.m(Cls.java:10)" splits on space, "<" and "("
	 * into "at", "pkg.Cls.m" and the rest. For a constructor frame "pkg.Cls.<init>(...)", the "<"
	 * cuts the name to "pkg.Cls.", so it ends at the class.
	 */
	private static String parseStackTrace(String szTrace, int iLine)
	{
		String szLine = null;
		StringTokenizer oSt = new StringTokenizer(szTrace,ConfigurationConst.NEWLINE);
		for(int i=0;i<iLine;i++)
		{
			szLine = oSt.nextToken();
		}
		szLine = szLine.trim();
		oSt = new StringTokenizer(szLine," <(");

		// Discards the leading "at".
		oSt.nextToken();
		return oSt.nextToken();
	}


	/**
	 * Writes to the Error Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Error Log
	 * @see #trace(int, int)
	 * @see #logMsg(int, String, String)
	 */

	public final static void logError(int lMsgId)
	{
		// Error log overloads use severity 6 both to build and to write the message. The count
		// passed to generateMsg equals the number of inserts added to the vector, here 0.
		Vector oVec = new Vector();
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				0,
				oVec), 6);
	}

	/**
	 * Writes to the Error Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Error Log
	 * @param szInsert Additional string to be inserted in the Error
	 * Log message
	 * @see #trace(int, int)
	 * @see #logMsg(int, String, String)
	 */

	public final static void logError(int lMsgId, String szInsert)
	{
		// One insert, so the count is 1. Inserts fill the message in the order they are added.
		Vector oVec = new Vector();
		oVec.addElement(szInsert);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				1,
				oVec), 6);
	}

	/**
	 * Writes to the Error Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Error Log
	 * @param szInsert1 First string to be inserted in the Error
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Error
	 * Log message
	 * @see #trace(int, int)
	 * @see #logMsg(int, String, String)
	 */

	public final static void logError
		(int lMsgId,String szInsert1,String szInsert2)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				2,
				oVec), 6);
	}

	/**
	 * Writes to the Error Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Error Log
	 * @param szInsert1 First string to be inserted in the Error
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Error
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Error
	 * Log message
	 * @see #trace(int, int)
	 * @see #logMsg(int, String, String)
	 */

	public final static void logError
		(int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		oVec.addElement(szInsert3);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				3,
				oVec), 6);
	}

	/**
	 * Writes to the Error Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Error Log
	 * @param szInsert1 First string to be inserted in the Error
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Error
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Error
	 * Log message
	 * @param szInsert4 Fourth string to be inserted in the Error
	 * Log message
	 * @see #trace(int, int)
	 * @see #logMsg(int, String, String)
	 */

	public final static void logError
		(int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3,
		String szInsert4)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		oVec.addElement(szInsert3);
		oVec.addElement(szInsert4);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				4,
				oVec), 6);
	}

	/**
	 * Writes to the Event Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Event Log
	 * @see #logError(int, String, String)
	 * @see #trace(int, int)
	 */

	public final static void logMsg(int lMsgId)
	{
		// Event log overloads use severity 2 both to build and to write the message. The count
		// again equals the number of inserts.
		Vector oVec = new Vector();
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				0,
				oVec), 2);
	}

	/**
	 * Writes to the Event Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Event Log
	 * @param szInsert Additional string to be inserted in the Event
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #trace(int, int)
	 */

	public final static void logMsg(int lMsgId, String szInsert)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				1,
				oVec), 2);
	}

	/**
	 * Writes to the Event Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Event Log
	 * @param szInsert1 First string to be inserted in the Event
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Event
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #trace(int, int)
	 */

	public final static void logMsg(
		int lMsgId,
		String szInsert1,
		String szInsert2)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				2,
				oVec), 2);
	}

	/**
	 * Writes to the Event Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Event Log
	 * @param szInsert1 First string to be inserted in the Event
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Event
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Event
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #trace(int, int)
	 */

	public final static void logMsg(
		int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		oVec.addElement(szInsert3);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				3,
				oVec), 2);
	}

	/**
	 * Writes to the Event Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Event Log
	 * @param szInsert1 First string to be inserted in the Event
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Event
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Event
	 * Log message
	 * @param szInsert4 Fourth string to be inserted in the Event
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #trace(int, int)
	 */

	public final static void logMsg(
		int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3,
		String szInsert4)
	{
		Vector oVec = new Vector();
		oVec.addElement(szInsert1);
		oVec.addElement(szInsert2);
		oVec.addElement(szInsert3);
		oVec.addElement(szInsert4);
		JavaConnectorUtil.logMsg(
			JavaConnectorUtil.generateMsg(
				lMsgId,
				2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				4,
				oVec), 2);
	}

	/**
	 * Writes to the Debug Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Debug Log
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace(int lKey, int lMsgId)
	{
		// Message-id trace overloads build the message only when the configured
		// AppEndConfig.traceLevel is at least lKey. A higher lKey therefore appears only at more
		// detailed settings.
		if (AppEndConfig.traceLevel >= lKey)
		{
			Vector oVec = new Vector();
			JavaConnectorUtil.traceWrite(
				lKey,
				JavaConnectorUtil.generateMsg(
					lMsgId,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					0,
					oVec));
		}
	}

	/**
	 * Writes to the Debug Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Debug Log
	 * @param szInsert Additional string to be inserted in
	 * the Debug Log message
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace(int lKey, int lMsgId, String szInsert)
	{
		if (AppEndConfig.traceLevel >= lKey)
		{
			Vector oVec = new Vector();
			oVec.addElement(szInsert);
			JavaConnectorUtil.traceWrite(
				lKey,
				JavaConnectorUtil.generateMsg(
					lMsgId,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					1,
					oVec));
		}
	}

	/**
	 * Writes to the Debug Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Debug Log
	 * @param szInsert1 First string to be inserted in the Debug
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Debug
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace(
		int lKey,
		int lMsgId,
		String szInsert1,
		String szInsert2)
	{
		if (AppEndConfig.traceLevel >= lKey)
		{
			Vector oVec = new Vector();
			oVec.addElement(szInsert1);
			oVec.addElement(szInsert2);
			JavaConnectorUtil.traceWrite(
				lKey,
				JavaConnectorUtil.generateMsg(
					lMsgId,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					2,
					oVec));
		}
	}

	/**
	 * Writes to the Debug Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Debug Log
	 * @param szInsert1 First string to be inserted in the Debug
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Debug
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Debug
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace(
		int lKey,
		int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3)
	{
		if (AppEndConfig.traceLevel >= lKey)
		{
			Vector oVec = new Vector();
			oVec.addElement(szInsert1);
			oVec.addElement(szInsert2);
			oVec.addElement(szInsert3);
			JavaConnectorUtil.traceWrite(
				lKey,
				JavaConnectorUtil.generateMsg(
					lMsgId,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					3,
					oVec));
		}
	}

	/**
	 * Writes to the Debug Log
	 * a message corresponding to the message id.
	 * 
	 * @param lMsgId the message id which is used as a key
	 * to retrieve the corresponding message to be written
	 * to the Debug Log
	 * @param szInsert1 First string to be inserted in the Debug
	 * Log message
	 * @param szInsert2 Second string to be inserted in the Debug
	 * Log message
	 * @param szInsert3 Third string to be inserted in the Debug
	 * Log message
	 * @param szInsert4 Fourth string to be inserted in the Debug
	 * Log message
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace
		(int lKey,
		int lMsgId,
		String szInsert1,
		String szInsert2,
		String szInsert3,
		String szInsert4)
	{
		if (AppEndConfig.traceLevel >= lKey)
		{
			Vector oVec = new Vector();
			oVec.addElement(szInsert1);
			oVec.addElement(szInsert2);
			oVec.addElement(szInsert3);
			oVec.addElement(szInsert4);
			JavaConnectorUtil.traceWrite(
				lKey,
				JavaConnectorUtil.generateMsg(
					lMsgId,
					1,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					4,
					oVec));
		}
	}

	/**
	 * Writes to the Debug Log
	 * the given message
	 * 
	 * @param szMsg the message to be written to the Debug Log
	 * @see #logError(int, String, String)
	 * @see #logMsg(int, String, String)
	 */

	public final static void trace(int lKey, String szMsg)
	{
		// No level check here. The caller's string is always built and passed to traceWrite, and
		// any filtering is left to it.
		JavaConnectorUtil.traceWrite(lKey, szMsg);
	}
	/**
	 * The text comes first and the level second, the reverse of the message-id overloads. The text
	 * is also written to the trace at level 5.
	 */
	public final static void logMsg(String szMsg, int lKey) 
	{
		JavaConnectorUtil.logMsg(szMsg,lKey);
		JavaConnectorUtil.traceWrite(5 ,szMsg);
	}

} // class LogAndTrace
