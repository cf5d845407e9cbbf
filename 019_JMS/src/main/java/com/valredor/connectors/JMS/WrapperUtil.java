package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;

import java.util.Arrays;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;

public class WrapperUtil {
   public static final String COPYRIGHT =
      "(C) Copyright Acme Inc. 1997, 2003.";
   /** ClassName for log and trace messages */
   private static final String traceID = "WrapperUtil";

   /** Private constructor to prevent instantiation */
   private WrapperUtil() {
   }

   /**
    * Return a string which repeats the given message file and message ID
    * information with formatting directives filled in from the string array
    * parameters.  If there are no directives like %1!s! %2!s! etc in the
    * identified message, this will return the message ID, severity and the
    * message text with no substitutions.
    * @param   messageId        The ID of the message from the message file
    * @param   severity         The severity attached to the message
    * @param   messageFileNum   Identifier of the MessageFile (as compiled
    * into the class)
    * @param   messageSubs      Array of strings to be substituted into the
    * identified message
    * @return The message as a fully formatted message.
    */
   public static String generateMsg(int messageId,
                                    int severity,
                                    int messageFileNum,
                                    String[] messageSubs)
   {
      // A null array gives an empty substitution list, so the message text comes back
      // unsubstituted.
      Vector messageSubsVector = null;
      if (messageSubs == null)
      {
         messageSubsVector = new Vector();
      }
      else
      {
      // JavaConnectorUtil.generateMsg takes a Vector plus a count, hence the copy. The count
      // passed always equals its size.
      messageSubsVector = new Vector(Arrays.asList(messageSubs));
      }

      return JavaConnectorUtil.generateMsg(messageId,
                                           severity,
                                           messageFileNum,
                                           messageSubsVector.size(),
                                           messageSubsVector);
   }

   /**
    * Return a string which repeats the given message file and message ID
    * information with formatting directives filled in from the string array
    * parameters, and log it with the subsystem at the same time.
    * If there are no directives like %1!s! %2!s! etc in the identified message,
    * this will return the message ID, severity and the message text with no
    * substitutions.
    * @param   messageId        The ID of the message from the message file
    * @param   severity         The severity attached to the message
    * @param   messageFileNum   Identifier of the MessageFile (as compiled
    * into the class)
    * @param   messageSubs      Array of strings to be substituted into the
    * identified message
    * @return The message as a fully formatted message.
    */
   public static String generateAndLogMsg(int messageId,
                                          int severity,
                                          int messageFileNum,
                                          String[] messageSubs)
   {
      String msg = WrapperUtil.generateMsg(messageId, severity, messageFileNum,
                                           messageSubs);

      // The message is logged at the severity it was generated with. A null message is returned
      // without logging.
      if (msg != null)
      {
         JavaConnectorUtil.logMsg(msg, severity);
      }

      return msg;
   }

   /**
    * Wrapper for JavaConnectorUtil.traceWrite() that writes a
    * method entry tracing message given class and method name.
    * It only writes if tracing has been enabled.
    * @param source    Source component; should be the classname.
    * @param method    Method name.
    */
   public static void traceEnter(String source, String method)
   {
      // The level is checked first, so the string is only built when level-4 tracing is on.
      if (JavaConnectorUtil.isTraceEnabled(4))
      {
         StringBuffer sb = new StringBuffer();
         sb.append(source).append(": Entering method ").append(method)
           .append('.');
         JavaConnectorUtil.traceWrite(4,
                                      sb.toString());
      }
   }

   /**
    * Wrapper for JavaConnectorUtil.traceWrite() that writes a method exit
    * tracing message given class name, method name, and return value.
    * It only writes if tracing has been enabled.
    * @param source         Source component; should be the classname.
    * @param method         Method name.
    * @param returnValue    Value returned by the method.
    */
   public static void traceExit(String source, String method, int returnValue)
   {
      // The int is boxed so it is described like any other return value.
      traceExit(source, method, new Integer(returnValue), true);
   }

   /**
    * Wrapper for JavaConnectorUtil.traceWrite() that writes a method exit
    * tracing message given class name and method name.  The method is assumed
    * to have a return type of <code>void</code>.
    * It only writes if tracing has been enabled.
    * @param source    Source component; should be the classname.
    * @param method    Method name.
    */
   public static void traceExit(String source, String method)
   {
      // Passing false omits the return-value part. The Object overload given null prints "(null)"
      // instead.
      traceExit(source, method, null, false);
   }

   /**
    * Wrapper for JavaConnectorUtil.traceWrite() that writes a method exit
    * tracing message given class name, method name, and return value.
    * It only writes if tracing has been enabled.
    * @param source        Source component; should be the classname.
    * @param method        Method name.
    * @param returnValue   Value returned by the method.
    */
   public static void traceExit(String source, String method,
                                Object returnValue)
   {
      traceExit(source, method, returnValue, true);
   }

   /**
    * Wrapper for JavaConnectorUtil.traceWrite() that writes a method exit
    * tracing message given class and method name.  If
    * <code>hasReturnValue</code> is signaled, this writes the type and
    * describe() output of the object; otherwise, it assumes the method has a
    * return type of <code>void</code>.  It only writes if
    * tracing has been enabled.
    * @param source          Source component; should be the classname.
    * @param method          Method name.
    * @param returnValue     Value returned by the method.
    * @param hasReturnValue  True, if the return value is to be described,
    * else false.
    */
   private static void traceExit(String source, String method,
                                 Object returnValue, boolean hasReturnValue)
   {
      if (!JavaConnectorUtil.isTraceEnabled(4))
      {
         return;
      }

      StringBuffer sb = new StringBuffer();
      sb.append(source).append(": Exiting method ").append(method);

      if (hasReturnValue)
      {
         if (returnValue == null)
         {
            sb.append(", return value = (null)");
         }
         else
         {
            // Write return type without package information.
            String includingPackage = returnValue.getClass().getName();
            String excludingPackage = includingPackage;
            int indexOfDot = includingPackage.lastIndexOf('.');
            // Strips the package, e.g. "java.lang.Integer" becomes "Integer". A name without a dot
            // is kept whole.
            if (indexOfDot > 0)
            {
               excludingPackage = includingPackage.substring(indexOfDot+1,
                                      includingPackage.length());
            }

            sb.append(", return value = ").append(excludingPackage)
              .append(" ").append(describe(returnValue));
         }
      }

      sb.append('.');
      JavaConnectorUtil.traceWrite(4,
                                   sb.toString());
   }

   /**
    * Returns a shortened descriptive string for the given object
    * @param   o   Object to describe
    * @return  Descriptive string.
    */
   public static String describe(Object o)
   {
      StringBuffer sb = new StringBuffer();

      // The first matching branch wins, so an object of several listed types is described by the
      // earliest one.
      if (o == null)
      {
         sb.append("(null value)");
      }
      else if (o instanceof BusinessObjectInterface)
      {
         BusinessObjectInterface bo = (BusinessObjectInterface)o;
         sb.append(bo.getName()).append('.').append(bo.getVerb());
      }
      else if (o instanceof Message)
      {
         // Write Message ID in parentheses, if available.
         Message m = (Message)o;
         try
      {
            // JMS assigns the message ID on send, so an unsent message shows "(no ID assigned)".
            if (m.getJMSMessageID() != null)
            {
               sb.append('(').append(m.getJMSMessageID()).append(')');
            }
            else
            {
               sb.append("(no ID assigned)");
            }
      } catch (JMSException e) {
            // JMS errors go into the description instead of being thrown, so describing a message
            // or queue does not abort the trace call.
            sb.append("(error: ").append(e.getMessage())
              .append(". LinkedException: ").append(e.getLinkedException())
              .append(')');
         }
      }
      else if (o instanceof String)
      {
         String stringObject = (String)o;
         if (stringObject.length() == 0)
         {
            sb.append("(empty string)");
         }
         else if (stringObject.length() > 50)
      {
            // Strings over 50 chars are cut to 50 plus "...", so a 60-char string yields 53 chars.
            sb.append(stringObject.substring(0, 50)).append("...");
         }
         else
         {
            sb.append(stringObject);
         }
      }
      else if (o instanceof Vector)
      {
         Vector vector = (Vector)o;
         // Only the size is shown, never the elements.
         sb.append("Vector with ").append(vector.size()).append(" element(s)");
      }
      else if (o instanceof Queue)
      {
         Queue queue = (Queue)o;
         try {
            sb.append(queue.getQueueName());
         } catch (JMSException e) {
            sb.append("(error: ").append(e.getMessage())
              .append(". LinkedException: ").append(e.getLinkedException())
              .append(')');
         }
      }
      else if (o instanceof CxObjectAttr)
      {
         CxObjectAttr attr = (CxObjectAttr)o;
         sb.append(attr.getName());
      }
      else
      {
         // Topics and all unlisted types fall back to toString().
         sb.append(o.toString());
      }

      return sb.toString();
   }

   /**
    * Given a JMS destination object, returns the name of the
    * associated Queue or Topic for use in messages and exceptions.
    * @param  destination The destination to check for name info.
    * @return String name
    */
   public static String getDestinationName (Object destination)
   {
      // Kept for null and for types not listed below.
      String destName = new String("(name n/a)");
      try
      {
         if (destination != null)
         {
            // Accepts destinations as well as producers/consumers:
            //    Queue
            //    QueueSender, QueueReceiver, QueueBrowser
            //    Topic
            //    TopicSubscriber, TopicPublisher

            if (destination instanceof Queue)   // Just a name
            {
               destName = ((Queue)destination).getQueueName();
            }
            else if (destination instanceof QueueSender) // A handle
            {
               destName = (((QueueSender)destination).getQueue()
                          ).getQueueName();
            }
            else if (destination instanceof QueueReceiver) // A handle
            {
               destName = (((QueueReceiver)destination).getQueue()
                          ).getQueueName();
            }
            else if (destination instanceof QueueBrowser) // A handle
            {
               destName = (((QueueBrowser)destination).getQueue()
                          ).getQueueName();
            }
            else if (destination instanceof Topic)   // Just a name
            {
               destName = ((Topic)destination).getTopicName();
            }
            else if (destination instanceof TopicSubscriber) // A handle
            {
               destName = (((TopicSubscriber)destination).getTopic()
                          ).getTopicName();
            }
            else if (destination instanceof TopicPublisher) // A handle
            {
               destName = (((TopicPublisher)destination).getTopic()
                          ).getTopicName();
            }
         }
      } catch (JMSException e) {
         // Error text replaces the name, so callers always get a string to put into their message.
         StringBuffer sb = new StringBuffer();
         sb.append("(error: ").append(e.getMessage()).
            append(". LinkedException: ").append(e.getLinkedException()).append(')');
         destName = sb.toString();
      }
      return destName;
   }
}
