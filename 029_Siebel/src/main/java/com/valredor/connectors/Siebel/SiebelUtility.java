package com.valredor.connectors.Siebel;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A collection of routines used throughout the Siebel connection. These routines
 * include log-to file and generate standard messages functions for trace, warning 
 * and error messages.
 */
public class SiebelUtility {
	public static final String copyright = "(C) Copyright IBM Corporation 2004.";
	
	private SiebelUtility() {
		super();
	}

	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param String msg
	  */   	
	public static void logMsg(String msg) {
		// The message is recorded for the current thread before it is logged. populateRSDhashtable
		// keeps only the first one per thread.
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg);
	}
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param String msg
	 * @param int level
	  */   	
	public static void logMsg(String msg, int level) {
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg,level);
	}
	
	
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum
	 * @param int level
	  */   	
	public static void logMsg(int msgNum, int level) {
		String msg = null;
		int optFlags = 0;
		int argc = 0;
		Vector argv = null;
		msg = CWConnectorUtil.generateMsg(msgNum, level, optFlags, argc, argv);
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg);
	}
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum
	 * @param int level
	 * @param int traceLevel
	  */   	
	public static void logMsg(int msgNum, int level, int traceLevel) {
		String msg = null;
		int optFlags = 0;
		int argc = 0;
		Vector argv = null;
		msg = CWConnectorUtil.generateMsg(msgNum, level, optFlags, argc, argv);
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg, traceLevel);
	}
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum 
	 * @param int level
	 * @param String arg1
	  */   	
	public static void logMsg(int msgNum, int level, String arg1) {
		String msg = null;
		int optFlags = 0;
		int argc = 1;
		Vector argv = new Vector(1);
		argv.add(arg1);
		msg = CWConnectorUtil.generateMsg(msgNum, level, optFlags, argc, argv);
		// Unlike the other overloads, this one records the raw argument rather than the generated
		// message.
		populateRSDhashtable(arg1);
		CWConnectorUtil.logMsg(msg);
	}
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum
	 * @param int level
	 * @param arg1
	 * @param traceLevel
	  */   	
	public static void logMsg(int msgNum, int level, String arg1, int traceLevel) {
		String msg = null;
		int optFlags = 0;
		int argc = 1;
		Vector argv = new Vector(1);
		argv.add(arg1);
		msg = CWConnectorUtil.generateMsg(msgNum, level, optFlags, argc, argv);
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg, traceLevel);
	}
	
	/**
	 * Log a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum
	 * @param int level
	 * @param String arg1
	 * @param String arg2
	  */   	
	public static void logMsg(int msgNum, int level, String arg1, String arg2) {
		String msg = null;
		int optFlags = 0;
		int argc = 2;
		Vector argv = new Vector(2);
		argv.add(arg1);
		argv.add(arg2);
		msg = CWConnectorUtil.generateMsg(msgNum, level, optFlags, argc, argv);
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg);
	}
	
	/**
	 * Log the message of a connector exception object using the generic CWConnectorUtil msg utility.
	 * @param exception
	  */   	
	public static void logMsg(CWConnectorExceptionObject exception) {
		String msg = null;
		msg = exception.getMsg();
		populateRSDhashtable(msg);
		CWConnectorUtil.logMsg(msg);
		
	}

	/**
	 * Generate a message using the generic CWConnectorUtil msg utility.
	 * @param msgNum
	 * @param msgLevel
	 * @return String msg
	  */   	
	public static String generateMsg(int msgNum, int msgLevel) {
		String msg = null;
		msg = CWConnectorUtil.generateMsg(msgNum, msgLevel, 0, 0, null);
		return msg;
	}
	
	/**
	 * Generate a message using the generic CWConnectorUtil msg utility.
	 * @param msgNum
	 * @param level
	 * @param String arg1
	 * @return String msg
	 */   	
	public static String generateMsg(int msgNum, int level, String arg1) {
		String msg = null;
		int option = 0;
		int argc = 1;
		Vector argv = new Vector(1);
		argv.add(arg1);
		msg = CWConnectorUtil.generateMsg(msgNum, level, option, argc, argv);
		return msg;
	}
	
	/**
	 * Generate a message using the generic CWConnectorUtil msg utility.
	 * @param int msgNum
	 * @param int level
	 * @param String arg1
	 * @param String arg2
	 * @return String msg
	  */   	
	public static String generateMsg(int msgNum, int level, String arg1, String arg2) {
		String msg = null;
		int option = 0;
		int argc = 2;
		Vector argv = new Vector(2);
		argv.add(arg1);
		argv.add(arg2);
		msg = CWConnectorUtil.generateMsg(msgNum, level, option, argc, argv);
		return msg;
	}
	
	/**
	 * PopulateRSDhashtable stores the first message for the current thread in the hashtable.
	 * @param msg
	  */	
	public final static void populateRSDhashtable (String msg) {
		if (msg != null) {
			// Entries are keyed by thread name. Once a thread has an entry, later messages are
			// ignored until the entry is removed, and threads sharing a name share one entry. Null
			// messages are never stored.
			if (SiebelConnectorAgent.RSDHashtable.get(Thread.currentThread().getName()) == null) {
				SiebelConnectorAgent.RSDHashtable.put(Thread.currentThread().getName(), msg);
			}
		}
	}
	
	/**
	 * Used to generate the trace infromation for entrance into the method
	 *
	 */
	public static void traceMethodEntrance()  {
		// The level-4 check comes first, so the stack trace in getCallingMethod is built only when
		// that trace is on.
		if (CWConnectorUtil.isTraceEnabled(4) == true){
			CWConnectorUtil.generateAndTraceMsg(4, 31004, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, SiebelUtility.getCallingMethod());
		}
	}

	/**
	 * Used to generate the trace infromation for exit from the method
	 * 
	 * 
	 */
	public static void traceMethodExit()  {
		if (CWConnectorUtil.isTraceEnabled(4)== true) {
			CWConnectorUtil.generateAndTraceMsg(4, 31005, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, SiebelUtility.getCallingMethod() );	
		}
	}

	/**
	 * Used to get the method name calling the traceMethodEntrance/exit() functions
	 */
	public static String getCallingMethod() {
		Writer writer = new CharArrayWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		new Throwable().printStackTrace(printWriter);
		// Depth 4 counts the "java.lang.Throwable" header line, then getCallingMethod, then
		// traceMethodEntrance or traceMethodExit, then their caller. This method gives the right
		// name only when called through those two.
		String className = SiebelUtility.parseStackTrace(writer.toString(), 4);
		className = packageNotationToClassPlusMethod(className);
		try {
			printWriter.flush();
			printWriter.close();
			writer.flush();
			writer.close();
		}
		catch (IOException e) {}
		return className;
	}

	/**
	 * Used to parse the classname and method name together to create the single string. 
	 * @param p_className
	 * @return
	 */
	private static String packageNotationToClassPlusMethod(String p_className) {
		StringTokenizer tokenizer = new StringTokenizer(p_className, ".");
		String classNameTmp = null;
		String previous = null;
		while (tokenizer.hasMoreTokens()) {
			previous = classNameTmp;
			classNameTmp = tokenizer.nextToken();
		}
		// Only the last two dot-separated parts are kept. A name with no dot yields "null."
		// followed by that name.
		return previous + "." + classNameTmp;
	}

	/**
	 * Used to parse the stack trace information to get the method going into and out of
	 * @param p_stack
	 * @param p_level
	 * @return
	 */
	private static String parseStackTrace(String p_stack, int p_level) {
		StringTokenizer token = new StringTokenizer(p_stack, SiebelASIConstants.NEWLINE);
		String callingMethod = null;
		String className = null;
		// Lines are split on SiebelASIConstants.NEWLINE. A trace with fewer than p_level lines
		// throws NoSuchElementException.
		for (int i = 0; i < p_level; i++) {
			className = token.nextToken();
		}
		className = className.trim();
		// For example, "at
		// com.valredor.connectors.Siebel.SiebelEventStore.fetchEvents(SiebelEventStore.java)"
		// yields the qualified method name. packageNotationToClassPlusMethod then cuts it to
		// "SiebelEventStore.fetchEvents".
		StringTokenizer tok = new StringTokenizer(className, " <(");
		// skip the leading "at" token
		tok.nextToken();
		callingMethod = tok.nextToken();
		return callingMethod;
	}
}
