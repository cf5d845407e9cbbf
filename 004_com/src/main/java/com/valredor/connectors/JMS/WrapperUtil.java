/*
 * Static helpers for the JMS connector: reading connector properties with or without a fallback,
 * building message-repository text and optionally logging it, writing method entry and exit trace
 * lines, and rendering short descriptions of objects and queue names. getConfigProp builds on
 * getConfigPropOrDefault, and generateAndLogMsg builds on generateMsg. Every traceExit overload
 * funnels into the Object version, which uses descr to describe the return value. The only shared
 * state is the NO_VALUE sentinel, which the two-argument traceExit passes and the Object overload
 * recognises by identity.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

/**
* This class contains utility methods used by other helper classes. It also defines static variables and constants.
* <p>
* <b>WARNING</b>: THIS IS A HELPER CLASS. IT SHOULD NOT BE INVOKED BY ANY PART OF THE CONNECTOR'S APPLICATION-SPECIFIC CODE.
*/
public class WrapperUtil
{
        public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1997, 2003."; 

        private static final String traceID = "WrapperUtil";

        /**
         * Created with new String() so it is a distinct object. traceExit tests it with != rather
         * than equals, so a caller that really returns an empty string is still described as
         * "(empty string)" instead of being treated as "no return value".
         */
        public static final String NO_VALUE = new String();

        /**
         * The class has only static members and cannot be instantiated.
         */
        private WrapperUtil(){}


        /*
        * Retrieve a connector property and throw an exception if undefined.
        */
        public static String getConfigProp(String key)
                throws ConfigurationException
        {
                // Retrieve the property.
                String val = getConfigPropOrDefault (key, null);

                // Throw a ConfigurationException if the property is not defined.
                if (val == null)
                {
                        String msg = WrapperUtil.generateAndLogMsg(	21004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                                                                new String[] {key} );

			throw new ConfigurationException( msg );
                }

                return val;
        } // End getConfigProp


        /*
        * Retrieve a connector property and return a default value if undefined.
        */
        public static String getConfigPropOrDefault (String key, String defaultVal)
        {
                //  Retrieve the property specified by "key".
                String val = JavaConnectorUtil.getConfigProp( key );

                // An empty value counts the same as a missing one. A property set to "" with
                // default "10" yields "10", and with a null default it yields null.
                if ((val == null) || val.length() == 0)
                {
                        // The trace line is written only when a real default replaces the missing
                        // value. With a null default the method returns null silently, and
                        // getConfigProp reports the problem instead.
                        if (defaultVal != null)
                        {
                                JavaConnectorUtil.traceWrite( 5, traceID + ": Connector property \"" + key + "\" is either blank or undefined. Using default value \""
                                                                                                + defaultVal + "\" instead.");
                        }

                        val = defaultVal;
                }
                else
                {
                        JavaConnectorUtil.traceWrite( 5, traceID + ": Retrieved value \"" + val + "\" for connector property \"" + key + "\".");
                }

                return val;
        } // End getConfigPropOrDefault

        /*
        * Create a message string from a message repository.
        */
        public static String generateMsg( int msgCode, int logType, int msgSet, String[] params )
        {
                Vector vect = new Vector();

                if ( params != null )
                {
                        for ( int i=0; i < params.length; ++i )
                        {
                                // Appending "" turns a null parameter into the text "null", so the
                                // vector never holds null entries.
                                vect.addElement(params[i] + "");
                        }
                }
                
                // The vector's size is passed as the parameter count, so it always matches the
                // number of entries actually supplied, which is zero when params is null.
                return JavaConnectorUtil.generateMsg( msgCode, logType, msgSet, vect.size(), vect );
        }

        /*
        * Generate a message string from a message repository and write it to a log, if needed.
        */
        public static String generateAndLogMsg (int msgCode, int logType, int msgSet, String[] params)
        {
                String log = generateMsg( msgCode, logType, msgSet, params );

                // The log is written only when the repository produced text. A null result is
                // simply returned to the caller.
                if ( log != null )
                {
                        JavaConnectorUtil.logMsg( log, logType );
                }
                return log;
        } // End generateAndLogMsg


        /*
        * Utility method to trace a string denoting a method entry.
        */
        public static void traceEnter(String sourceCodeModule, String methodName)
        {
                // Returning early skips building the trace string when level-4 tracing is off.
                // traceExit uses the same guard.
                if (JavaConnectorUtil.isTraceEnabled( 4 ) == false)
                        return;

                String data = sourceCodeModule + ": Entering method " + methodName + ".";

                JavaConnectorUtil.traceWrite( 4, data );
        }

        /*
        * Utility method to trace a string denoting a method exit.
        */
        public static void traceExit(String sourceCodeModule, String methodName, int returnValue )
        {
                // The int is boxed so it goes through the Object overload and is described by
                // descr, for example "Integer 3".
                traceExit( sourceCodeModule, methodName, new Integer( returnValue ) );
        }

        /*
        * Utility method to trace a string denoting a method exit.
        */
        public static void traceExit(String sourceCodeModule, String methodName)
        {
                // Passing the NO_VALUE sentinel makes the Object overload write only the "Exiting
                // method" text, with no return-value part.
                traceExit( sourceCodeModule, methodName, NO_VALUE );
        }

        /*
        * Utility method to trace a string denoting a method exit.
        */
        public static void traceExit(String sourceCodeModule, String methodName, Object returnValue )
        {
                if (JavaConnectorUtil.isTraceEnabled( 4 ) == false)
                        return;

                String data = sourceCodeModule + ": Exiting method " + methodName;

                // There are three outcomes. A null value gives "(null)", the NO_VALUE sentinel
                // adds nothing, and any other value adds its class name and its descr text.
                if ( returnValue == null )
                {
                        data += ", return value = (null)";
                }
                else if ( returnValue != NO_VALUE )
                {
                        String returnValChanged = returnValue.getClass().getName();
                        // This keeps only the simple class name, so "java.lang.String" becomes
                        // "String". The test lastPeriod > 0 leaves names with no package
                        // unchanged.
                        int lastPeriod = returnValChanged.lastIndexOf('.');
                        if (lastPeriod > 0)
                                returnValChanged = returnValChanged.substring (lastPeriod + 1, returnValChanged.length());

                        data += ", return value = " + returnValChanged + " " + descr( returnValue );
                }

                data += ".";

                JavaConnectorUtil.traceWrite( 4, data );
        }

        /*
        * Utility method to generate a short description of an object.
        * This is used by traceExit.
        */
        public static String descr( Object obj )
        {
                // The instanceof branches are tested in order and the first match wins. An object
                // matching none of them falls back to toString().
                String str = new String();

                if ( obj == null )
                {
                        str = "(null value)";
                }
                else if ( obj instanceof BusinessObjectInterface )
                {
                        BusinessObjectInterface bo = (BusinessObjectInterface) obj;
                        str = bo.getName() + "." + bo.getVerb();
                }
                else if ( obj instanceof Message )
                {
                        Message msg = (Message) obj;
                        try
                        {
                                // The message ID is read twice, once to test it and once to print
                                // it. A message not yet sent may have no ID and prints "(no ID
                                // assigned)".
                                if ( msg.getJMSMessageID() != null )
                                {
                                        str = "(" + msg.getJMSMessageID() + ")";
                                }
                                else
                                {
                                        str = "(no ID assigned)";
                                }
                        }
                        catch (JMSException jmse)
                        {
                                // A failure while reading the ID is put into the description
                                // rather than thrown, so tracing never interrupts the caller.
                                str = "(error: " + jmse.getMessage() + ". LinkedException: " + jmse.getLinkedException() + ")";
                        }
                }
                else if ( obj instanceof String )
                {
                        String st = (String) obj;
                        if ( st.length() == 0 )
                        {
                                str = "(empty string)";
                        }
                        else if ( st.length() > 50 )
                        {
                                // Long strings are cut to 50 characters plus "...", so a
                                // 60-character value traces as 53 characters.
                                str = st.substring( 0, 50 ) + "...";
                        }
                        else
                        {
                                str = st;
                        }
                }
                else if ( obj instanceof Vector )
                {
                        str = "Vector with " + ((Vector)obj).size() + " element(s)";
                                }
                else if ( obj instanceof Queue )
                {
                        Queue queue = (Queue) obj;
                        try
                        {
                                str = queue.getQueueName();
                        }
                        catch ( JMSException jmse )
                        {
                                str = "(error: " + jmse.getMessage() + ". LinkedException: " + jmse.getLinkedException() + ")";
                        }
                }
                else if ( obj instanceof CxObjectAttr )
                {
                        // For attribute objects only the attribute's name is shown, not its value.
                        str = ((CxObjectAttr)obj).getName();
                }
                else
                {
                        str = obj.toString();
                }

                return str;
        }

        /*
        * Utility method to get the queue name out of a queue, queue sender, queue receiver or queue browser object.
        */
        public static String getQueueName( Object obj )
        {
                Queue queue = null;
                // This placeholder is returned for a null argument or for any type other than the
                // four queue-related ones.
                String queueName = "(name n/a)";

                try
                {
                        // Senders, receivers and browsers are resolved through getQueue() to their
                        // queue and then to its name.
                        if ( obj != null )
                        {
                                if ( obj instanceof Queue )
                                {
                                        queue = (Queue) obj;
                                        queueName = queue.getQueueName();
                                }
                                else if ( obj instanceof QueueSender )
                                {
                                        QueueSender sender = (QueueSender) obj;
                                        queueName = sender.getQueue().getQueueName();
                                }
                                else if ( obj instanceof QueueReceiver )
                                {
                                        QueueReceiver consumer = (QueueReceiver) obj;
                                        queueName = consumer.getQueue().getQueueName();
                                }
                                else if ( obj instanceof QueueBrowser )
                                {
                                        QueueBrowser browser = (QueueBrowser) obj;
                                        queueName = browser.getQueue().getQueueName();
                                }
                        }
                }
                catch (JMSException jmse)
                {
                        // As in descr, a JMS error becomes part of the returned text instead of
                        // being thrown. This lets callers building error messages, such as
                        // getResponse, use the method without nested exception handling.
                        queueName = "(error: " + jmse.getMessage() + ". LinkedException: " + jmse.getLinkedException() + ")";
                }

                return queueName;
        }
}
