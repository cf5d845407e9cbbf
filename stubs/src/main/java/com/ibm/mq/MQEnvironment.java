// Stand-in for the MQ client's environment: the process-wide connection defaults.
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment {

	public static String hostname = "";
	public static int port = 1414;
	public static String channel = "";
	public static String userID = "";
	public static String password = "";
	public static Hashtable properties = new Hashtable();

	/** Where the calls on queue managers and queues are traced; null traces nothing. */
	private static java.io.PrintStream trace;

	public static void enableTracing(int level) {
		trace = System.out;
	}

	public static void enableTracing(int level, java.io.OutputStream out) {
		trace = new java.io.PrintStream(out, true);
	}

	public static void disableTracing() {
		trace = null;
	}

	static void trace(Object source, String call) {
		java.io.PrintStream out = trace;
		if (out != null) {
			out.println("MQ " + source + ": " + call);
		}
	}
}
