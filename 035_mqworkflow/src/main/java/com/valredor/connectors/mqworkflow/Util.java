package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;

import com.ibm.mq.MQManagedObject;
import com.ibm.mq.MQMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Various utility functions.
 */
public class Util {

  /** Pass this to traceMethodExit() when the method's return value is not to be shown. */
  public static final Object NO_VALUE = new Object();

  /**
   * Write a trace message out - if 'level' is enabled.
   * 
   * @param receiver the object the trace was generated from
   * @param msg message to trace
   * @param level trace level for the message
   */
  public static final void traceInfo(Object receiver, String msg, int level) {

    // A Class receiver is traced under its own name and any other object under its runtime class.
    // A null receiver produces just ": msg".
    if (JavaConnectorUtil.isTraceEnabled(level)) {
      StringBuffer tmp = new StringBuffer();
      if (receiver instanceof Class) tmp.append(stripPath(((Class)receiver).getName()));
      else if (receiver instanceof Object)
        tmp.append(stripPath(receiver.getClass().getName()));
      tmp.append(": ").append(msg);
      JavaConnectorUtil.traceWrite(level, tmp.toString());
    }
  }

  /**
   * Write trace message that method has been entered.
   * 
   * @param receiver the object or class the function belongs to
   * @param name name of the method that has been called
   * @param args arguments that have been supplied to the method
   */
  public static final void traceMethodEnter(Object receiver, String name, Object[] args) {
    // Entry and exit tracing need level 4. Argument details are added only at level 5.
    if (!JavaConnectorUtil.isTraceEnabled(4))
      return;
    StringBuffer msg = new StringBuffer();
    msg.append("Enter method ").append(describeMethod(receiver, name, args));
    if (JavaConnectorUtil.isTraceEnabled(5) && args != null) {
      for (int i = 0; i < args.length; i++) {
        msg.append("\n\t").append("Arg #").append(i).append(": ");
        msg.append(describe(args[i]));
      }
    }
    JavaConnectorUtil.traceWrite(4, msg.toString());
  }

  /**
   * Write trace message that method has been exited.
   * 
   * @param receiver the object or class the function belongs to
   * @param name name of the method that has been called
   * @param result result value of the method
   */
  public static final void traceMethodExit(Object receiver, String name, Object[] args, Object result) {
    if (!JavaConnectorUtil.isTraceEnabled(4))
      return;
    StringBuffer msg = new StringBuffer();
    msg.append("Exit method ").append(describeMethod(receiver, name, args));
    // NO_VALUE is compared by identity, so only that exact object suppresses the result. A null
    // result is printed as "(null)".
    if (result == null)
      msg.append(" = (null)");
    else if (result != NO_VALUE)
    	// super-special value: indicates that the
        // method has no retval or it is not
        // to be shown.
    	msg.append(" = (").append(result.getClass().getName()).append(") ").append(describe(result));
    JavaConnectorUtil.traceWrite(4, msg.toString());
  }

  /**
   * Returns a description of the method called, e.g. to be used with traceMethod*().
   * 
   * @param receiver the object or class the function belongs to
   * @param name name of the method that has been called
   * @param args arguments that have been supplied to the method
   * @return description of the method
   */
  private static final String describeMethod(Object receiver, String name, Object[] args) {
    StringBuffer msg = new StringBuffer();
    if (receiver instanceof Class)
      msg.append(stripPath(((Class)receiver).getName()));
    else
      msg.append(stripPath(receiver.getClass().getName()));
    msg.append('.').append(name);
    msg.append('(');
    if (args != null && args.length > 0) {
      // Only the argument class names appear here; traceMethodEnter lists the argument values
      // separately.
      for (int i = 0; i < args.length; i++)
        msg.append(i > 0 ? ", " : "").append(args[i] != null ? args[i].getClass().getName() : "(null)");
    }
    msg.append(')');
    return msg.toString();
  }

  /**
   * Returns the class name without its package. E.g. com.package.ClassName becomes ClassName.
   * 
   * @return clean name, without path
   */
  private static final String stripPath(String name) {
    // A name without a dot is returned whole, because lastIndexOf gives -1 and the substring then
    // starts at 0.
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * Generate a message from the connector message file.
   * 
   * @param msgID integer id of the message in the file
   * @param msgNum severity of the message
   * @param msgInserts objects to be embedded into the message text. Use toString() to format them.
   * @return formatted message
   */
  public static final String generateMsg(int msgID, int msgNum, Object msgInserts[]) { 
    Vector v = new Vector();
    // Null inserts become "(null)", so the count passed along always equals the vector size.
    if (msgInserts != null && msgInserts.length > 0)
      for (int i = 0; i < msgInserts.length; i++)
        v.add(msgInserts[i] != null ? msgInserts[i].toString() : "(null)");
    return JavaConnectorUtil.generateMsg(msgID, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, v.size(), v);
  }

  /**
   * Generate a message from the connector message file and write it to the connector log file.
   */
  public static final String generateAndLogMsg(int msgID, int msgNum, Object msgInserts[]) {
    String msg = generateMsg(msgID, msgNum, msgInserts);
    JavaConnectorUtil.logMsg(msg, msgNum);
    return msg;
  }

  /**
   * Returns a description of the object. Objects of types known to this connector are expanded. Others are simply formatted using toString().
   * 
   * @param obj to describe
   * @return object description
   */
  public static final String describe(Object obj) {
    StringBuffer msg = new StringBuffer();

    if (obj == null)
      msg.append("(null)");
    else if (obj instanceof BusinessObjectInterface) {
      BusinessObjectInterface bobj = (BusinessObjectInterface)obj;
      msg.append(bobj.getName()).append('.');
      msg.append((bobj.getVerb() != null && bobj.getVerb().length() != 0) ? bobj.getVerb() : "(no verb)");
    }
    else if (obj instanceof String) {
      String input = (String)obj;
      // Strings longer than 50 characters are cut to their first 50 characters followed by
      // "(...)".
      if (input.length() == 0)
        msg.append("(blank string)");
      else if (input.length() > 50)
        msg.append(input.substring(0, 50)).append("(...)");
      else
        msg.append(input);
    }
    else if (obj instanceof MQMessage)
      msg.append(((MQMessage)obj).messageId);
    else if (obj instanceof MQManagedObject)
      msg.append(((MQManagedObject)obj).name);
    else
      msg.append(obj);
    return msg.toString();
  }
    
  /**
   * Splits the input on ';'. The key is the text before the first '=', trimmed and lowercased, and
   * the value is the text after it, trimmed. A token without '=' throws in substring and is
   * skipped. A later duplicate key replaces the earlier one. For example, "Queue = A; x=1" gives
   * {queue=A, x=1}.
   */
  public static Map mapNameValuePairs(String querystr) {
	  Map pairs = new HashMap();
	  for (StringTokenizer st = new StringTokenizer(querystr, ";"); st.hasMoreTokens();) {
	    String str = st.nextToken();
	    try {
	      int i = str.indexOf('=');
	     pairs.put(str.substring(0, i).trim().toLowerCase(), str.substring(i + 1).trim());
	    } catch (Exception e) {
	    }
	  }
	    return pairs;
	  }
  
  /**
   * Returns the trimmed value of the first ';'-separated pair containing "deep", followed by
   * optional blanks, '=' and a non-blank value. Returns null if no such pair exists or the input
   * is null. The match is case-sensitive and may occur anywhere in the pair. For example,
   * "a=1;deep = yes " gives "yes".
   */
  public static String getASIValue(String agentSpecInfo) {
	  
	  String result = null;
	  String deep = "deep";
	  
	  if (agentSpecInfo == null) return result;
	  
	  StringTokenizer st = new StringTokenizer(agentSpecInfo, ";", false);
	  
	  for( ;; ){
		  if (!st.hasMoreTokens()) return null;
		  String keyValue = st.nextToken();
		  if (keyValue == null) return null;
		  
		  int pos;
		  pos = keyValue.indexOf(deep);
		  
		  // if "deep" is not found, get next pair
		  if (pos < 0) continue;
		  
		  // Skips past the four characters of "deep".
		  pos += 4;
		  
		  // skip till non-blank met
		  while(pos < keyValue.length() && keyValue.charAt(pos) == ' ')
			  pos++;
		  
		  // if not found "=", get next pair
		  if ((pos < keyValue.length()) && (keyValue.charAt(pos) == '='))
			  pos++;
		  else
			  continue;
		  
		  // skip till non-blank met
		  while(pos < keyValue.length() && keyValue.charAt(pos) == ' ')
			  pos++;
		  
		  // if reached end of string , get next pair
		  if (pos >= keyValue.length()) continue;	  
		  else {
			  int semicolon = keyValue.indexOf(";", pos);
			  String tmpResult = null;
			  if (semicolon < 0) {
				  tmpResult = keyValue.substring(pos);
			  } else {
				  tmpResult = keyValue.substring(pos, semicolon);
			  }

			  if (tmpResult == null) continue;
			  else {
				  result = tmpResult.trim();
				  break;
			  }
		  }
	  }	  
	  return result;
  }
    
}
