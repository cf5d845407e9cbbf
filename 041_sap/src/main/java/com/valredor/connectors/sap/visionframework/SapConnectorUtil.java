package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.CxProperty;

import java.util.Vector;

/**
 * This class provides static functions to perform
 * 1. Message Formatting
 * 2. Tracing and Logging of messages
 * 3. Retrieve Connector Config Properties
 * 4. Parse exception messages
 */

public final class SapConnectorUtil {

	public static final String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved.";
	private static boolean mKillConnector = false;
	private static int msgIndex = 0;                     
	private static boolean mIsParsing = true;

	/**
	 * msgIndex and mIsParsing are accessed through these synchronized methods, which all lock on
	 * the class.
	 */
	public static synchronized int getMsgIndex(){    
	    return msgIndex; 
	}
	public static synchronized void setMsgIndex(int msgCode){
		msgIndex = msgCode;
	}	
	public static synchronized void resetMsgIndex(){
		msgIndex = 0;
	}
	public static synchronized boolean isParsing(){
		return mIsParsing;
	}
	public static synchronized void setIsParsing(boolean bState){ 
		mIsParsing = bState;
	}

	public static boolean getKillConnector() {
		return mKillConnector;
	}

	public static void setKillConnector(boolean killConnector) {
		mKillConnector = killConnector;
	}

	/**
	 * Sets the kill flag, tracing the place that asked for it.
	 */
	public static void setKillConnector(boolean killConnector, String caller) {
		traceMessage(1, 29055, 1, caller, "setKillConnector", null, null);
		setKillConnector(killConnector);
	}

	/**
	 * The current time to the millisecond, yyyyMMddHHmmssSSS, e.g. to make a unique pool name.
	 */
	public static String getTime() {
		return new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date());
	}

	/** 
	 * Writes a trace message to the trace file
	 * @param trcLvl Trace level
	 * @param traceMsgID The messageID of the trace message
	 * @param msgSet   Message Set ID
	 * @param param1 Parameter inserted into the generic message
	 * @param param2 Parameter inserted into the generic message
	 * @param param3 Parameter inserted into the generic message
	 * @param param4 Parameter inserted into the generic message
	 * @return The generated trace message, or an empty string if tracing is not enabled at this level.
	 */
	public static String traceMessage( int trcLvl, int traceMsgID, int msgSet, String param1, String param2, String param3, String param4) {
		// Stays empty when tracing at trcLvl is off; nothing is generated or written in that case.
		String traceMsg           = new String();
		if(JavaConnectorUtil.isTraceEnabled(trcLvl)) {
			// Null parameters become a single space, so the list always holds four entries and
			// generateMsg receives a count of 4.
			Vector msgParams = new Vector();
			msgParams.clear();
			//rebuild msg params
			if (param1 == null) 
				param1 = " ";
			msgParams.add(param1);
			if (param2 == null) 
				param2 = " ";
			msgParams.add(param2);
			if (param3 == null) 
				param3 = " ";
			msgParams.add(param3);
			if (param4 == null) 
				param4 = " ";
			msgParams.add(param4);
			if ( msgParams.size() <= 0 ) {
				traceMsg = (JavaConnectorUtil.generateMsg(traceMsgID, msgSet, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
			} else {
				traceMsg = (JavaConnectorUtil.generateMsg(traceMsgID, msgSet, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams.size(), msgParams));
			}
			JavaConnectorUtil.traceWrite(trcLvl, traceMsg);
			msgParams = null;
		}
		return traceMsg;
	}

	/** 
	 * Generates a message and writes it to the log.
	 * @param msgId Message ID
	 * @param lvl Message type
	 * @param param1 Parameter inserted into the generic message
	 * @param param2 Parameter inserted into the generic message
	 * @param param3 Parameter inserted into the generic message
	 * @param param4 Parameter inserted into the generic message
	 * @return The generated message
	 */
	
	public static String logMessage( int msgId, int lvl, String param1, String param2, String param3, String param4) { 
		String logMsg           = new String();

		// Same null-to-space rule as traceMessage; four parameters are always passed.
		Vector msgParams = new Vector();
		msgParams.clear();
		//rebuild msg params
		if (param1 == null) 
			param1 = " ";
		msgParams.add(param1);
		if (param2 == null) 
			param2 = " ";
		msgParams.add(param2);
		if (param3 == null) 
			param3 = " ";
		msgParams.add(param3);
		if (param4 == null) 
			param4 = " ";
		msgParams.add(param4);
		if ( msgParams.size() <= 0 ) {
			logMsg = (JavaConnectorUtil.generateMsg(msgId, lvl, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
		} else {
			logMsg = (JavaConnectorUtil.generateMsg(msgId, lvl, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams.size(), msgParams));
		}
		// Unlike traceMessage, this builds and logs the message whatever the trace level; msgId is
		// also passed to logMsg.
		JavaConnectorUtil.logMsg(logMsg, msgId);
		
		msgParams = null;
		return logMsg;
	}

	/** 
	 * Default log message function
	 * @param msg The message.
	 */
	public static void logMessage(String msg) {
		JavaConnectorUtil.logMsg(msg);
	}

	/**
	 * Logs a message with the given string and the given level.
	 * @param msg  The string value to log as a message.
	 * @param lvl  The message level.
	 */
	public static void logMessage(String msg, int lvl) {
		JavaConnectorUtil.logMsg(msg, lvl);
	}

	/**
	 * Creates a formatted String using the message ID, message type, and specified arguments.
	 * @param msgSetId Message ID
	 * @param index Message type
	 * @param param1 Parameter inserted into the generic message
	 * @param param2 Parameter inserted into the generic message
	 * @param param3 Parameter inserted into the generic message
	 * @param param4 Parameter inserted into the generic message
	 * @return The generated message
	 */
	public static String generateMessage(int msgSetId, int index, String param1, String param2, String param3, String param4) {
		String msg           = new String();

		// Same null-to-space rule as traceMessage; the message is only built and returned, never
		// written.
		Vector msgParams = new Vector();
		msgParams.clear();
		//rebuild msg params
		if (param1 == null) 
			param1 = " ";
		msgParams.add(param1);
		if (param2 == null) 
			param2 = " ";
		msgParams.add(param2);
		if (param3 == null) 
			param3 = " ";
		msgParams.add(param3);
		if (param4 == null) 
			param4 = " ";
		msgParams.add(param4);
		if ( msgParams.size() <= 0 ) {
			msg = (JavaConnectorUtil.generateMsg(msgSetId, index, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
		} else {
			msg = (JavaConnectorUtil.generateMsg(msgSetId, index, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, msgParams.size(), msgParams));
		}
		msgParams = null;
		return msg;
	} 

	/**
	 * Purpose: Writes a Trace message to trace file
	 * @param traceLevel  Trace level
	 * @param msg Message to be written in the trace file
	 * @return The message
	 */
	public static String traceWrite(int traceLevel, String msg) {
		JavaConnectorUtil.traceWrite(traceLevel, msg);
		return msg;
	}

	/**
	 * Parses the reason code at the end of the exception message and returns the appropriate message.
	 * @param exMsg The exception message
	 * @return The error message
	 */
	public static String getMQMessage(String exMsg) {
		int statCode            = 0;
		String errMsg           = new String();
		String errorDetails     = new String();
		String CCSIDCode        = "";
		String statCodeStr      = "";
		// exMsg must not be null: the trim runs outside the try, so a null argument throws
		// NullPointerException to the caller.
		exMsg = exMsg.trim();
		try
		{
			// The reason code is the last space-separated token, e.g. "Completion Code 2, Reason
			// 2033" gives 2033 and so message 30024. A message with no space or a non-numeric tail
			// lands in the catch and yields the generic message 30027.
			statCodeStr = exMsg.substring( exMsg.lastIndexOf(" ")).trim();
			statCode = (new Integer(statCodeStr)).intValue();
		} catch( Exception e){
			errMsg = generateMessage(30027,8, "Code is reasonCode", null, null, null);
			return errMsg;
		} 
		// Each known code maps to its own message ID at type 8; 2017 shares ID 30027 with the
		// unparsable and unknown cases but carries no details.
		switch(statCode) {
		case 2030:
			errMsg = generateMessage(30017,8, null, null, null, null);
			break;
		case 2031:
			errMsg = generateMessage(30018,8, null, null, null, null);
			break;
		case 2053:
			errMsg = generateMessage(30019,8, null, null, null, null);
			break;
		case 2162:
			errMsg = generateMessage(30020,8, null, null, null, null); 
			break;
		case 2009:
			errMsg = generateMessage(30022,8, null, null, null, null);
			break;
		case 2203:
			errMsg = generateMessage(30023,8, null, null, null, null);
			break;
		case 2003:
			errMsg = generateMessage(30026,8, null, null, null, null);
			break;
		case 2102: 
			errMsg = generateMessage(30016,8, null, null, null, null);
			break;
		case 2085: 
			errMsg = generateMessage(30021,8, null, null, null, null);
			break;
		case 2033:
			errMsg = generateMessage(30024,8, null, null, null, null);
			break;
		case 2017:
			errMsg = generateMessage(30027,8, null, null, null, null);
			break;
		case 2150:
			errMsg = generateMessage(30025,8, null, null, null, null);
			break;
		default :
			// Unmapped codes pass the full exception text as the message parameter, so the detail
			// still reaches the message.
			errorDetails = "LinkedException: " + exMsg;
			errMsg = generateMessage(30027,8, errorDetails, null, null, null);
		}
		return errMsg;
	}

	/////////////////////////////////////////////////////////////////////////////
	// FUNCTION: getConfigProp()
	/**
	 *  Retrieves the corresponding value of the configuration property specified.
	 *
	 *  Returns null if the property is not found.
	 *
	 *  @param propName  The given property name.
	 */
	/////////////////////////////////////////////////////////////////////////////
	public static String getConfigProp(String propName) {
		try {
			// Names are matched ignoring case, and only the first value of the first matching
			// property is returned.
			CxProperty[] vProp = JavaConnectorUtil.getAllConfigProp();
			for (int i=0; i < vProp.length; i++ ) {
				if (vProp[i].getName().equalsIgnoreCase(propName))
					return vProp[i].getFirstValue();
			}
		} catch (NoSuchMethodError e) {
			// NoSuchMethodError is an Error, not an Exception, so it needs its own catch. Both
			// catches fall back to the single-property lookup when listing all properties fails.
			return JavaConnectorUtil.getConfigProp(propName);
		} catch (Exception e) {
			return JavaConnectorUtil.getConfigProp(propName);
		}
		// Reached when no name matches, including when propName is null or the list is empty.
		return null;
	}


}
