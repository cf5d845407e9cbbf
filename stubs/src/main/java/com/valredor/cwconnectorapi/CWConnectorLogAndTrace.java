// Stand-in for the broker host's connector API method trace and exception log.
package com.valredor.cwconnectorapi;

import AppSide_Connector.JavaConnectorUtil;

/**
 * Sends method entry and exit traces at level 5, and exception logs, through JavaConnectorUtil.
 */
public class CWConnectorLogAndTrace {

	private static String caller() {
		StackTraceElement e = new Throwable().getStackTrace()[2];
		return e.getClassName() + "." + e.getMethodName();
	}

	public static void traceMethodEntrance() {
		JavaConnectorUtil.traceWrite(5, "Entering " + caller());
	}

	public static void traceMethodExit() {
		JavaConnectorUtil.traceWrite(5, "Leaving " + caller());
	}

	public static void logException(Exception e) {
		JavaConnectorUtil.logMsg(e.toString(), JavaConnectorUtil.XRD_ERROR);
	}
}
