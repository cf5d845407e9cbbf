package com.valredor.connectors.i2;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorExceptionObject;

import java.util.Vector;

/**
 * <code>i2AdapterUtility</code> is a wrapper class for generating and logging the messages from within the i2 connector.
 */
public class i2AdapterUtility 
{
	
	/**
	 * <code>logMsg</code> is a wrapper method for logging a message string
	 * @param jMessage - message string.
	 */
	public static void logMsg (String jMessage)
    {
		// Every logMsg overload records the message in the per-thread table before logging it. The
		// table therefore holds the first non-null message each thread logs; later messages on
		// that thread still reach the log but leave the entry unchanged.
		populateRSDhashtable(jMessage);
		JavaConnectorUtil.logMsg(jMessage);
    }
    /**
     * <code>logMsg</code> is a wrapper method for logging a message string with Severity
     * @param jMessage - message string.
     * @param severity - severity of the message
	 */
    public static void logMsg(String jMessage, int severity) 
    {
    	populateRSDhashtable(jMessage);
    	// Severity goes only to the log call. The table entry is the bare message text, the same
    	// as the one-argument form stores.
    	JavaConnectorUtil.logMsg(jMessage, severity);
    }
    
    /**
     * <code>logMsg</code> is a wrapper method for generating and logging a message with no parameters
     * @param messageNumber - message number of Configuration properties
     * @param severity - severity of the message
	 */
	public static void logMsg(int messageNumber, int severity)
  	{
        String message = "";
    	int objectType = 0;
    	// numReplaceStrings must equal the number of elements in replaceStrings. With no
    	// substitutions the count is 0 and the vector is null rather than empty.
    	int numReplaceStrings = 0;                       
        Vector replaceStrings = null;
        String logMessage = "";
        int msgId = messageNumber;
        // Severity is used here only to build the text. The log call below uses the one-argument
        // form, so no separate level is passed on.
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings); 
        
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
   	}
    
    /**
     * <code>logMsg</code> is a wrapper method for generating and logging a message with no parameters with a log level
     * @param messageNumber - message number of Configuration properties
     * @param severity - severity of the message
     * @param logLevel - log level of the message
	 */
	public static void logMsg(int messageNumber, int severity, int logLevel)
     {          
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 0;                       
        Vector replaceStrings = null;
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings); 
        
        populateRSDhashtable(message);
		// Unlike the two-argument overload above, the generated text is logged at the caller's
		// logLevel. Severity still only shapes the generated message.
		JavaConnectorUtil.logMsg(message, logLevel);
    }
	
	/**
     * <code>logMsg</code> is a wrapper method for generating and logging a message with one parameter
     * @param messageNumber - message number of the message to be generated
     * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, String parameter1)
  	{
        String message = "";
    	int objectType = 0;
    	// The count of 1 matches the single element added below. A null parameter1 is still added,
    	// since Vector accepts null elements.
    	int numReplaceStrings = 1;                       
        Vector replaceStrings = new Vector(1);
        replaceStrings.add(parameter1);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
        
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
    }
    
	/**
     * <code>logMsg</code> is a wrapper method for generating and logging a message with one parameter and a log level
     * @param messageNumber - message number of the message to be generated
	 * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
	 * @param logLevel - log level of the message
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, String parameter1, int logLevel)
  	{
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 1;                       
        Vector replaceStrings = new Vector(1);
        replaceStrings.add(parameter1);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
 
        populateRSDhashtable(message);
		// This produces the same text as the three-argument String overload, but logs it at
		// logLevel instead of through the one-argument form.
		JavaConnectorUtil.logMsg(message, logLevel);
    }
	
	/**
     *  <code>logMsg</code> is a wrapper method for generating and logging a message with two parameters
     * @param messageNumber - message number of the message to be generated
     * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
     * @param parameter2 - second parameter of the message to be generated
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, 
                        String parameter1, String parameter2)
  	{
        String message = "";
    	int objectType = 0;
    	// Substitutions are added in parameter order, so parameter1 fills the first place in the
    	// message and parameter2 the second. The count must stay at 2 to match.
    	int numReplaceStrings = 2;                       
        Vector replaceStrings = new Vector(2);
        replaceStrings.add(parameter1);
        replaceStrings.add(parameter2);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
        
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
	}
	
	/**
     *  <code>logMsg</code> is a wrapper method for generating and logging a message with three parameters
     * @param messageNumber - message number of the message to be generated
     * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
     * @param parameter2 - second parameter of the message to be generated
     * @param parameter3 - third parameter of the message to be generated
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, 
                        String parameter1, String parameter2, String parameter3)
  	{
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 3;                       
        Vector replaceStrings = new Vector(3);
        replaceStrings.add(parameter1);
        replaceStrings.add(parameter2);
        replaceStrings.add(parameter3);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
        
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
	}
	
	/**
     *  <code>logMsg</code> is a wrapper method for generating and logging a message with four parameters
     * @param messageNumber - message number of the message to be generated
     * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
     * @param parameter2 - second parameter of the message to be generated
     * @param parameter3 - third parameter of the message to be generated
     * @param parameter4 - fourth parameter of the message to be generated
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, 
                        String parameter1, String parameter2, String parameter3, 
                        String parameter4)
  	{
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 4;                       
        Vector replaceStrings = new Vector(4);
        replaceStrings.add(parameter1);
        replaceStrings.add(parameter2);
        replaceStrings.add(parameter3);
        replaceStrings.add(parameter4);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
     
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
	}
	
	/**
     *  <code>logMsg</code> is a wrapper method for generating and logging a message with five parameters
     * @param messageNumber - message number of the message to be generated
     * @param severity - severity of the message to be generated
     * @param parameter1 - first parameter of the message to be generated
     * @param parameter2 - second parameter of the message to be generated
     * @param parameter3 - third parameter of the message to be generated
     * @param parameter4 - fourth parameter of the message to be generated
     * @param parameter5 - fifth parameter of the message to be generated
     * @see JavaConnectorUtil#logMsg(java.lang.String)
     */
  	public static void logMsg(int messageNumber, int severity, 
                        String parameter1, String parameter2, String parameter3, 
                        String parameter4, String parameter5)
  	{
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 5;                       
        Vector replaceStrings = new Vector(5);
        replaceStrings.add(parameter1);
        replaceStrings.add(parameter2);
        replaceStrings.add(parameter3);
        replaceStrings.add(parameter4);
        replaceStrings.add(parameter5);
        String logMessage = "";
        int msgId = messageNumber;
        message = JavaConnectorUtil.generateMsg(msgId, severity, objectType, numReplaceStrings, replaceStrings);
     
        populateRSDhashtable(message);
		JavaConnectorUtil.logMsg(message);
	}
    
    /**
     * <code>logMsg</code> is a wrapper method for logging the message of a thrown exception object
     * @param e - thrown exception object.
     */
    public static void logMsg(CWConnectorExceptionObject e)
    {
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 0;                       
        String logMessage = "";
        
        // The exception already carries its generated text, so no message number is looked up
        // here. If getMsg returns null, nothing is stored in the table, but the null is still
        // handed to the log call.
        message = e.getMsg();
        populateRSDhashtable(message);     
		JavaConnectorUtil.logMsg(message);
	}
    
	
	/**
     * <code>generateMsg</code> is a wrapper method for generating a message with no parameters
     * @param messageNumber - message number of Configuration properties
     * @param severity - severity of the message
     */
	public static String generateMsg(int messageNumber, int severity)
  	{
    	int objectType = 0;
    	int numReplaceStrings = 0;                       
        Vector replaceStrings = null;
        // The generateMsg overloads only build the text; they neither log it nor touch the
        // per-thread table. A caller that logs the result must go through logMsg(String) to have
        // it recorded.
        return JavaConnectorUtil.generateMsg(messageNumber, severity, objectType, numReplaceStrings, replaceStrings);
       
    }
    
    /**
     * <code>generateMsg</code> is a wrapper method for generating a message with one parameter
     * @param messageNumber - message number of Configuration properties
     * @param severity - severity of the message
     * @param parameter1 - first parameter of the message to be generated
     */
	public static String generateMsg (int messageNumber, int severity, String parameter1)
    {
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 1;                       
        Vector replaceStrings = new Vector(1);
        replaceStrings.add(parameter1);
        String logMessage = "";
        message = JavaConnectorUtil.generateMsg(messageNumber, severity, objectType, numReplaceStrings, replaceStrings);
        return message;
    }
	
	/**
     * <code>generateMsg</code> is a wrapper method for generating a message with two parameters
     * @param messageNumber - message number of Configuration properties
     * @param severity - severity of the message
     * @param parameter1 - first parameter of the message to be generated
     * @param parameter2 - second parameter of the message to be generated
     */
	public static String generateMsg (int messageNumber, int severity, 
                                String parameter1, String parameter2)
    {
        String message = "";
    	int objectType = 0;
    	int numReplaceStrings = 2;                       
        Vector replaceStrings = new Vector(2);
        replaceStrings.add(parameter1);
        replaceStrings.add(parameter2);
        String logMessage = "";
        message = JavaConnectorUtil.generateMsg(messageNumber, severity, objectType, numReplaceStrings, replaceStrings);
        return message;
    }

    /* Add an entry to the Client State table, if it is not already present.
	 * Only one entry per thread can be added to the table; it keeps the
	 * first non-null message logged by that thread.
	 */
	public static final void populateRSDhashtable(String jMessage) {
	
	   // Entries are keyed by thread name, not thread identity. Two threads with the same name
	   // share one entry, and only the first message stored under that name is kept.
	   if (i2AdapterAgent.RSDHashtable.get(Thread.currentThread().getName()) == null)
	   { // The entry is not in the hashtable
	   		// A null message is skipped rather than stored, which leaves the entry open for the
	   		// thread's next non-null message.
	   		if (jMessage != null) {
				// Nothing in this class removes or replaces an entry once it is stored.
				i2AdapterAgent.RSDHashtable.put(Thread.currentThread().getName(), jMessage);
	   		}
	   }
	}	
	
}
