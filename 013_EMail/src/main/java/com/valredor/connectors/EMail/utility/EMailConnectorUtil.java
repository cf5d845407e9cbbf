package com.valredor.connectors.EMail.utility;

import AppSide_Connector.JavaConnectorUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Class with only static methods that is used to consolidate all  the functionality which is needed throughout the Java Code
 * The methods are (and really should stay) self contained
 * Do not include Adapter or Message Specific OBjects since then the intent of this class will be broken
 */

public class EMailConnectorUtil {
  /**
   * Platform line separator, so text built with it differs between hosts, for example "\r\n" on
   * Windows and "\n" on Unix.
   */
  public static final String NEWLINE = System.getProperty("line.separator");

  /**
  * logMsg - will cause an entry to be made into the adapter log file
  */
  public static void logMsg(String message) {
    JavaConnectorUtil.logMsg(message);
  }

  /**
  * logMsg - will cause an entry to be made into the adapter log file
  * with the given level.
  */
  public static void logMsg(String message,int traceLevel) {
    JavaConnectorUtil.logMsg(message,traceLevel);
  }

  /**
  * isTraceEnabled - test to see if trace is enabled within the connector
  */
  public static boolean isTraceEnabled(int level) {
    return JavaConnectorUtil.isTraceEnabled(level);
  }

  /**
  * Traces a message to the event log if tracing is turned
   * on
  */
  public static void traceWrite(int level, String msg) {
    // Returning early skips the call into the connector trace facility when this level is not
    // enabled.
    if(!JavaConnectorUtil.isTraceEnabled(level))
      return;
    JavaConnectorUtil.traceWrite(level, msg); // use standard facility
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level) {
      // The count passed as num must always equal the number of elements in args, here zero.
      int num = 0;
      Vector args = new Vector(num);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0) {
      // Arguments go into args in the order given, and num must match args.size(). The overloads
      // below follow the same rule for two to six arguments.
      int num = 1;
      Vector args = new Vector(num);
      args.add(arg0);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0, String arg1) {
      int num = 2;
      Vector args = new Vector(num);
      args.add(arg0);
      args.add(arg1);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0, String arg1, String arg2) {
      int num = 3;
      Vector args = new Vector(num);
      args.add(arg0);
      args.add(arg1);
      args.add(arg2);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0, String arg1, String arg2, String arg3) {
      int num = 4;
      Vector args = new Vector(num);
      args.add(arg0);
      args.add(arg1);
      args.add(arg2);
      args.add(arg3);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0, String arg1, String arg2, String arg3, String arg4) {
      int num = 5;
      Vector args = new Vector(num);
      args.add(arg0);
      args.add(arg1);
      args.add(arg2);
      args.add(arg3);
      args.add(arg4);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
    * Generates the message corresponding to the msgNum, from message file.
  */
  public static String generateMsg(int msgNumber, int level,String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
      int num = 6;
      Vector args = new Vector(num);
      args.add(arg0);
      args.add(arg1);
      args.add(arg2);
      args.add(arg3);
      args.add(arg4);
      args.add(arg5);
      return JavaConnectorUtil.generateMsg(msgNumber,level,JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,num,args);
  }

  /**
   * Gets the stack trace for the given throwable and returns it as a string.
   *
   *@param t The throwable to get the stack trace for.
   *@return String The stack trace as a string.
   */
  public static String getStackTrace(Throwable t) {
    String traceString = "";

    // A null throwable gives an empty string rather than an exception, so a caught value can be
    // passed in unchecked.
    if (t == null)
      return traceString;

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    // Writes the full trace, including any cause chain, into the in-memory buffer.
    t.printStackTrace(pw);
    traceString = sw.toString();

    return traceString;
  }
}
