/*
 * Gives connector code one place to log and build catalogued messages and to trace method entry
 * and exit. Every logMsg variant first calls populateRSDhashtable, so the first message logged on
 * a thread is remembered in SiebelConnectorAgent.RSDHashtable before JavaConnectorUtil writes it.
 * The generateMsg variants only build text and record nothing. The trace methods find their
 * caller's name by printing a fresh Throwable's stack and parsing a fixed frame from it.
 */
package com.valredor.connectors.Siebel;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static helpers; the private constructor stops instances from being made.
 */
public class SiebelUtility {

	public static final String copyright = "(C) Copyright Sample Vendor 2003.";

	private SiebelUtility() {
	}

	/**
	 * Records the text for this thread, if it is the first, before handing it to the connector
	 * log.
	 */
	public static void logMsg(String toLog) {
		populateRSDhashtable(toLog);
		JavaConnectorUtil.logMsg(toLog);
	}

	public static void logMsg(String toLog, int logLevel) {
		populateRSDhashtable(toLog);
		JavaConnectorUtil.logMsg(toLog, logLevel);
	}

	/**
	 * Builds a catalogued message with zero inserts, a null parameter list and stack trace level
	 * 0, then records and logs it.
	 */
	public static void logMsg(int setNumber, int msgNumber) {

		String msg = "";
		int inserts = 0;
		Vector parms = null;
		int stackTraceLevel = 0;

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int setNumber, int msgNumber, int logLevel) {
		String msg = "";
		int inserts = 0;
		Vector parms = null;
		int stackTraceLevel = 0;
		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);

		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg, logLevel);
	}

	/**
	 * The insert count must match the parameter list size, here one value.
	 */
	public static void logMsg(int setNumber, int msgNumber, String parm) {
		String msg = "";
		int inserts = 1;
		Vector parms = new Vector(1);
		parms.add(parm);
		int stackTraceLevel = 0;

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);

		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	public static void logMsg(int setNumber, int msgNumber, String parm,
			int logLevel) {
		String msg = "";
		int inserts = 1;
		Vector parms = new Vector(1);
		parms.add(parm);
		int stackTraceLevel = 0;

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg, logLevel);
	}

	/**
	 * Two inserts, passed in the order parm1, then parm2.
	 */
	public static void logMsg(int setNumber, int msgNumber, String parm1,
			String parm2) {
		String msg = "";
		int inserts = 2;
		int stackTraceLevel = 0;
		Vector parms = new Vector(2);
		parms.add(parm1);
		parms.add(parm2);

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);

		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	/**
	 * Logs the text already held by the exception object instead of building a new message.
	 */
	public static void logMsg(CWConnectorExceptionObject e) {
		String msg = e.getMsg();
		populateRSDhashtable(msg);
		JavaConnectorUtil.logMsg(msg);
	}

	/**
	 * Builds the same text as the matching logMsg overload, but neither records nor logs it.
	 */
	public static String generateMsg(int setNumber, int msgNumber) {
		String msg = "";
		int inserts = 0;
		int stackTraceLevel = 0;
		Vector parms = null;

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);
		return msg;
	}

	/**
	 * This method generates Msg based on setNumber and msgNumber with one
	 * parameter
	 */
	public static String generateMsg(int setNumber, int msgNumber, String parm) {
		String msg = "";
		int inserts = 1;
		int stackTraceLevel = 0;
		Vector parms = new Vector(1);
		parms.add(parm);

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);
		return msg;
	}

	/**
	 * This method generates Msg based on setNumber and msgNumber with two
	 * parameters
	 */
	public static String generateMsg(int setNumber, int msgNumber,
			String parm1, String parm2) {
		String msg = "";
		int inserts = 2;
		int stackTraceLevel = 0;

		Vector parms = new Vector(2);
		parms.add(parm1);
		parms.add(parm2);

		msg = JavaConnectorUtil.generateMsg(setNumber, msgNumber,
				stackTraceLevel, inserts, parms);
		return msg;
	}

	/**
	 * This method saves the first message of the current thread in the RSD
	 * table to be used later during the thread execution.
	 */
	public static final void populateRSDhashtable(String msg) {

		// Only the first non-null message per thread name is kept, and later ones are ignored.
		// Entries are keyed by name, so threads that share a name share one entry, and nothing
		// here removes an entry.
		if ((SiebelConnectorAgent.RSDHashtable.get(Thread.currentThread()
				.getName()) == null) && (msg != null)) {

			SiebelConnectorAgent.RSDHashtable.put(Thread.currentThread()
					.getName(), msg);
		}
	}

/**
  * This method logs the entrance into a method if tracing
  * at level 4 is enabled
  */
	public static void traceMethodEntrance() {
		// Logs message 31004 with the caller's name only when level 4 tracing is on, so the stack
		// walk is skipped otherwise.
		if (JavaConnectorUtil.isTraceEnabled(4)) {
			CWConnectorUtil
					.generateAndTraceMsg(
							4,
							31004,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							getCallingMethod());
		}
	}

	/**
	 * This method logs the exit from a method if tracing
	 * at level 4 is enabled
	 */
	public static void traceMethodExit() {
		// Same as entrance tracing, but with message 31005.
		if (JavaConnectorUtil.isTraceEnabled(4)) {
			CWConnectorUtil
					.generateAndTraceMsg(
							4,
							31005,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							getCallingMethod());
		}
	}

/**
  * This method gets the calling method name by dumping the stack trace
  * and parsing it to get the method name
  */	
	
	public static String getCallingMethod() {
		int level = 4;
		String callingMethodName, fullStackTrace;

		Writer buf = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(buf);
		(new Throwable()).printStackTrace(pw);
		fullStackTrace = buf.toString();
		callingMethodName = parseStackTrace(fullStackTrace, level);
		// For example, "com.valredor.connectors.Siebel.Foo.bar" becomes "Foo.bar".
		callingMethodName = packageNotationToClassPlusMethod(callingMethodName);

		// The trace text has already been taken, so a failure while closing the writer is ignored.
		try {
			buf.flush();
			buf.close();
		} catch (IOException ignored) {
		}

		return callingMethodName;
	}

	private static String packageNotationToClassPlusMethod(
			String packageNotationString) {
		StringTokenizer stackFrameString = new StringTokenizer(
				packageNotationString, ".");
		String currentToken = null, lastToken = null;

		// Keeps the last two dot-separated tokens, the class and the method. Input with a single
		// token leaves lastToken null, and the result is then "null.name".
		while (stackFrameString.hasMoreTokens()) {
			lastToken = currentToken;
			currentToken = stackFrameString.nextToken();
		}
		StringBuffer callingMethodBuf = new StringBuffer().append(lastToken)
				.append(".").append(currentToken);

		return callingMethodBuf.toString();
	}

	private static String parseStackTrace(String fullStackTrace, int nthLine) {
		StringTokenizer stackFrames = new StringTokenizer(fullStackTrace,
				SiebelASIConstants.NEWLINE);
		String pertinentToken = null, nthToken = null;

		// Empty lines are skipped, because StringTokenizer merges adjacent delimiters. A trace
		// shorter than nthLine lines makes nextToken throw NoSuchElementException.
		for (int i = 0; i < nthLine; i++) {
			nthToken = stackFrames.nextToken();
		}
		pertinentToken = nthToken.trim();
		// For "at com.x.Foo.bar(Foo.java:10)" the tokens are "at", "com.x.Foo.bar" and so on. The
		// first token is dropped and the qualified method name is returned.
		StringTokenizer endPortion = new StringTokenizer(pertinentToken, " <(");
		endPortion.nextToken();
		return endPortion.nextToken();
	}
}
