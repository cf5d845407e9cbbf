package com.valredor.connectors.MetaSolv.Log;

import AppSide_Connector.AppEndConfig;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.CxObjectAttr;

import java.util.Vector;

/**
 * This class provides methods for error/trace logging.
 * Message types passed to the connector utilities: 6 error, 4 warning,
 * 2 information, 1 trace.
 */
public class Log {

    /**
     * Every method here is static. The strings str0 to str3 go into the Vector in argument order,
     * so their positions must match the numbered inserts of the message text for that id in the
     * connector message file.
     */
    public final static String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";
    
    /**
     * Private constructor blocks object instantiation by Java classes.
     */
    private Log() {
    }
    
    /**
     * Log an error with specified message id.
     * @param messageId
     */
    public final static void logError(int messageId){
        // Messages without inserts still get an empty Vector, with 0 as the insert count.
        Vector v = new Vector();
        // The message type (6 for error) is passed both to generateMsg and to logMsg, so keep the
        // two equal if the severity changes. The fourth argument is the number of inserts held in
        // the Vector.
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, v), 6);
    }
    
    /**
     * Log an error with specified message id.
     * @param messageId
     * @param str0
     */
    public final static void logError(int messageId, String str0){
        // Vector accepts null elements, so a null argument is passed on as it is.
        Vector v = new Vector();
        v.addElement(str0);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, v), 6);
    }
    
    /**
     * Log an error with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     */
    public final static void logError(int messageId, String str0, String str1){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, v), 6);
    }
   
    /**
     * Log an error with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     */    
    public final static void logError(int messageId, String str0, String str1, String str2){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 3, v), 6);
    }    
    
    /**
     * Log an error with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     * @param str3
     */    
    public final static void logError(int messageId, String str0, String str1, String str2, String str3){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        v.addElement(str3);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 4, v), 6);
    }    
    
    /**
     * Log a warning with specified message id.
     * @param messageId
     */
    public final static void logWarning(int messageId){
        Vector v = new Vector();
        // Warnings use type 4 in both places.
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, v), 4);
    }

    /**
     * Log a warning with specified message id.
     * @param messageId
     * @param str0
     */
    public final static void logWarning(int messageId, String str0){
        Vector v = new Vector();
        v.addElement(str0);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, v), 4);
    }

    /**
     * Log a warning with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     */
    public final static void logWarning(int messageId, String str0, String str1){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, v), 4);
    }

    /**
     * Log a warning with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     */
    public final static void logWarning(int messageId, String str0, String str1, String str2){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 3, v), 4);
    }

    /**
     * Log a warning with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     * @param str3
     */
    public final static void logWarning(int messageId, String str0, String str1, String str2, String str3){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        v.addElement(str3);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 4, v), 4);
    }

    /**
     * Log a information with specified message id.
     * @param messageId
     */
    public final static void logInformation(int messageId){
        Vector v = new Vector();
        // Information messages use type 2 in both places.
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, v), 2);
    }
    
    /**
     * Log a information with specified message id.
     * @param messageId
     * @param str0
     */
    public final static void logInformation(int messageId, String str0){
        Vector v = new Vector();
        v.addElement(str0);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, v), 2);
    }

    /**
     * Log a information with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     */
    public final static void logInformation(int messageId, String str0, String str1){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, v), 2);
    }

    /**
     * Log a information with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     */
    public final static void logInformation(int messageId, String str0, String str1, String str2){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 3, v), 2);
    }

    /**
     * Log a information with specified message id.
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     * @param str3
     */
    public final static void logInformation(int messageId, String str0, String str1, String str2, String str3){
        Vector v = new Vector();
        v.addElement(str0);
        v.addElement(str1);
        v.addElement(str2);
        v.addElement(str3);
        JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(messageId, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 4, v), 2);
    }

    /**
     * Log a trace with specified message id at specified trace level.
     * @param trcLevel
     * @param messageId
     */
    public final static void trace(int trcLevel, int messageId){
        // The level check runs before the Vector is built, so a disabled level costs only a
        // comparison. A message is written only when the configured level is at least trcLevel.
        // With traceLevel 3, a call at MINOR_INFO (4) writes nothing.
        if ( AppEndConfig.traceLevel>= trcLevel) {
            Vector v = new Vector();
            // Trace messages are generated with type 1 and go through traceWrite with their level,
            // not through logMsg.
            JavaConnectorUtil.traceWrite(trcLevel, JavaConnectorUtil.generateMsg(messageId, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, v));
        }
    }



    /**
     * Log a trace with specified message id at specified trace level.
     * @param trcLevel
     * @param messageId
     * @param str0
     */
    public final static void trace(int trcLevel, int messageId, String str0){
        if ( AppEndConfig.traceLevel>= trcLevel) {
            Vector v = new Vector();
            v.addElement(str0);
            JavaConnectorUtil.traceWrite(trcLevel, JavaConnectorUtil.generateMsg(messageId, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, v));
        }
    }

    /**
     * Log a trace with specified message id at specified trace level.
     * @param trcLevel
     * @param messageId
     * @param str0
     * @param str1
     */
    public final static void trace(int trcLevel, int messageId, String str0, String str1){
        if ( AppEndConfig.traceLevel>=  trcLevel) {
            Vector v = new Vector();
            v.addElement(str0);
            v.addElement(str1);
            JavaConnectorUtil.traceWrite(trcLevel, JavaConnectorUtil.generateMsg(messageId, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, v));
        }
    }

    /**
     * Log a trace with specified message id at specified trace level.
     * @param trcLevel
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     */
    public final static void trace(int trcLevel, int messageId, String str0, String str1, String str2){
        if ( AppEndConfig.traceLevel>= trcLevel) {
            Vector v = new Vector();
            v.addElement(str0);
            v.addElement(str1);
            v.addElement(str2);
            JavaConnectorUtil.traceWrite(trcLevel, JavaConnectorUtil.generateMsg(messageId, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 3, v));
        }
    }
    
    /**
     * Log a trace with specified message id at specified trace level.
     * @param trcLevel
     * @param messageId
     * @param str0
     * @param str1
     * @param str2
     * @param str3
     */
    public final static void trace(int trcLevel, int messageId, String str0, String str1, String str2, String str3){
        if ( AppEndConfig.traceLevel>=  trcLevel) {
            Vector v = new Vector();
            v.addElement(str0);
            v.addElement(str1);
            v.addElement(str2);
            v.addElement(str3);
            JavaConnectorUtil.traceWrite(trcLevel, JavaConnectorUtil.generateMsg(messageId, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 4, v));
        }
    }
    
    /** 
     * Log a method entry trace.
     * @param methodName
     */
    public final static void traceEntry(String methodName){
        // Writes the method name itself as the trace text, not a catalogue message, at
        // METHOD_ENTRY. No check against AppEndConfig.traceLevel is made in this method.
        JavaConnectorUtil.traceWrite(TraceLevelConst.METHOD_ENTRY, methodName);
    }
    
    /** 
     * Log a method exit trace.
     * @param methodName
     */
    public final static void traceExit(String methodName){
        // Goes through trace(), so the exit line appears only when traceLevel is at least
        // METHOD_EXIT (3).
        trace(TraceLevelConst.METHOD_EXIT, MessageNameConst.TRC_EXIT_METHOD, methodName);
    }
        
    /** 
     * Log an exception trace and a method exit trace.
     * @param methodName
     * @param t
     */
    public final static void traceExcpetionExit(String methodName, Throwable t){
        // A null Throwable still logs the exit, with an empty string in place of the exception
        // class name.
        if (t != null) trace(TraceLevelConst.METHOD_EXCEPTION_EXIT, MessageNameConst.TRC_EXCEPTION_EXIT_METHOD, methodName, t.getClass().getName());
        else trace(TraceLevelConst.METHOD_EXCEPTION_EXIT, MessageNameConst.TRC_EXCEPTION_EXIT_METHOD, methodName, "");        
    }
    
    /**
     * Log a simple attribute to trace
     *  
     */
    public final static void traceAttribute( CxObjectAttr attr, String value){
        // attr must not be null, since its name is read. The MINOR_INFO check comes before the
        // Vector is built.
        if ( AppEndConfig.traceLevel>=  TraceLevelConst.MINOR_INFO) {
            Vector v = new Vector();
            v.addElement(attr.getName());
            v.addElement(value);
            JavaConnectorUtil.traceWrite(TraceLevelConst.MINOR_INFO, JavaConnectorUtil.generateMsg(MessageNameConst.TRC_SIMPLE_ATTRIBUTE, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 2, v));
        }
    }

}
// end of class
