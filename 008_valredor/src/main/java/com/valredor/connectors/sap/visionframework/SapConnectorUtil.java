package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.JavaConnectorUtil;

import java.util.Vector;

/**
 * SapConnectorUtil provides message handling and accesses to
 * the {@link JavaConnectorUtil} class.
 */
public final class SapConnectorUtil {
	/**
	 * traceMessage provides the means to generate the text for a message
	 * and start tracing the messagetext.
	 * 
	 * @param traceLevel	- trace level
	 * @param msgNumber - Message Number
	 * @param severity  - message Severity (message level)
	 * @param parm1	- string that may be used in substitution for wildcards in the message
	 * @param parm2 - string that may be used in substitution for wildcards in the message
	 * @param parm3 - string that may be used in substitution for wildcards in the message
	 * @param parm4 - string that may be used in substitution for wildcards in the message
	 * 
	 * @return string of the formatted Message text
	 */
	public static String traceMessage(int traceLevel, int msgNumber, int severity, String parm1, String parm2, String parm3, String parm4 ) {
		// Returns an empty string when traceLevel is not enabled, and then no message is generated
		// at all.
		String message = new String( );
		if( JavaConnectorUtil.isTraceEnabled(traceLevel) ) {
			Vector msgParams = new Vector();
			msgParams.clear();
			
			// Each null parameter becomes a single space, so the list always carries exactly four
			// substitution values in order.
			if ( parm1 == null ) parm1 = " ";
			msgParams.add(parm1);
			if ( parm2 == null ) parm2 = " ";
			msgParams.add(parm2);
			if ( parm3 == null ) parm3 = " ";
			msgParams.add(parm3);
			if ( parm4 == null ) parm4 = " ";
			msgParams.add(parm4);
			
			if (msgParams.size() <= 0) {
				message = JavaConnectorUtil.generateMsg(msgNumber, severity,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
			} else {
				message = JavaConnectorUtil.generateMsg(msgNumber, severity,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams
								.size(), msgParams);	
			}
			JavaConnectorUtil.traceWrite( traceLevel ,message );
			msgParams = null;
		}
		return message;
	}
	
	/**
	 * Unlike traceMessage, this always builds and logs the message, whatever the trace level.
	 */
	public static String logMessage(int msgNumber, int severity, String parm1, String parm2, String parm3, String parm4) {
		String message = new String( );
			Vector msgParams = new Vector( );
			msgParams.clear();
			
			if ( parm1 == null ) parm1 = " ";
			msgParams.add(parm1);
			if ( parm2 == null ) parm2 = " ";
			msgParams.add(parm2);
			if ( parm3 == null ) parm3 = " ";
			msgParams.add(parm3);
			if ( parm4 == null ) parm4 = " ";
			msgParams.add(parm4);
			
			if (msgParams.size() <= 0) {
				message = JavaConnectorUtil.generateMsg(msgNumber, severity,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
			} else {
				message = JavaConnectorUtil.generateMsg(msgNumber, severity,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams
								.size(), msgParams);	
			}
			JavaConnectorUtil.logMsg( message , msgNumber);
			msgParams = null;
		return message;
	}

	/**
	 * Logs preformatted text; no message-file lookup or substitution happens here.
	 */
	public static void logMessage(String message) {
		JavaConnectorUtil.logMsg( message );
	}

	
	public static void logMessage(String message, int msgNumber) {
		JavaConnectorUtil.logMsg( message , msgNumber );
	}
	
	/**
	 * Builds the text like logMessage but neither logs nor traces it.
	 */
	public static String generateMessage( int msgNumber, int severity, String parm1, String parm2, String parm3, String parm4) {
		String message = new String( );
		Vector msgParams = new Vector( );
		msgParams.clear();

		// Same null handling as traceMessage: a single space, so four parameters are always
		// passed.
		if ( parm1 == null ) parm1 = " ";
		msgParams.add(parm1);
		if ( parm2 == null ) parm2 = " ";
		msgParams.add(parm2);
		if ( parm3 == null ) parm3 = " ";
		msgParams.add(parm3);
		if ( parm4 == null ) parm4 = " ";
		msgParams.add(parm4);

		if (msgParams.size() <= 0) {
			message = JavaConnectorUtil.generateMsg(msgNumber, severity,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
		} else {
			message = JavaConnectorUtil.generateMsg(msgNumber, severity,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams
					.size(), msgParams);	
		}
		msgParams = null;
		return message;
	}


	/**
	 * Returns txt unchanged so callers can trace and reuse the text in one expression.
	 */
	public static String traceWrite(int level, String txt) {
		JavaConnectorUtil.traceWrite( level , txt );
		return txt;
		
	}

	
	
	
} // SapConnectorUtil
