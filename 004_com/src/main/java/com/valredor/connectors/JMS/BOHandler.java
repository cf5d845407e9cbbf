package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Maps business objects to JMS request messages and applies the result of
 * JMS response messages back onto the business object and its
 * {@code ReturnStatusDescriptor}.
 */
public class BOHandler
    extends BaseBOHandler
    {
	public final static String RESULT_SUCCESS = "SUCCESS";
	public final static String RESULT_FAIL = "FAIL";
	public final static String RESULT_VALCHANGE = "VALCHANGE";
	public final static String RESULT_MULTIPLE_HITS = "MULTIPLE_HITS";
	public final static String RESULT_FAIL_RETRIEVE_BY_CONTENT = "FAIL_RETRIEVE_BY_CONTENT";
	public final static String RESULT_VALDUPES = "VALDUPES";
	public final static String RESULT_BO_DOES_NOT_EXIST = "BO_DOES_NOT_EXIST";
	public final static String RESULT_APP_RESPONSE_TIMEOUT = "APP_RESPONSE_TIMEOUT";
	public final static String RESULT_UNABLE_TO_LOGIN = "UNABLE_TO_LOGIN";

	/**
	 * One QueueSession is shared by every BOHandler instance and is created by the first
	 * constructor that finds it null. Calls that use it from a request are guarded by sessionLock,
	 * because a JMS session must not be used by several threads at once.
	 */
	private static QueueSession session = null;
	private static final Object sessionLock = new Object();
	/**
	 * 
	 * Default constructor -- shared {@code QueueSession}
	 * is created if it has not yet been created.
	 * 
	 * @throws ConfigurationException if the shared
	 * 		session cannot be created on the queue connection.
	 *
	 */
    public BOHandler() throws ConfigurationException
    {
        super();
        synchronized (sessionLock)
        {
        if (session == null)
        {
        	try
        	{
        		// The session is transacted, so JMS ignores the acknowledge-mode argument. Work
        		// done on it is settled by commit or rollback of the session.
        		session = getQueueConnection().createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
        		JavaConnectorUtil.traceWrite(5, "BOHandler: Created new shared session.");
        	}
        	catch (JMSException jmse)
        	{
        	    String except = WrapperUtil.generateAndLogMsg(21014, 6,
        	            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        	            new String[] { MessageUtil.describeConnection(getQueueConnection()), jmse.getMessage() });
        	    
        	    throw new ConfigurationException(except);
        	}
        }
        }
    }

    
	/**
	 * Creates a text request message from the business object, tags it
	 * with the output format and sets the JMSReplyTo destination when a
	 * response is expected or a dynamic reply queue name is given.
	 *
	 * @param busObj the business object to serialize into the message body.
	 * @param cprops the conversion properties for this request.
	 * 
	 * @return the assembled request message.
	 *
	 * @exception MessageProcessingException if the business object cannot
	 * 		be serialized into the message body.
	 * @exception UnrecoverableProcessingException on configuration or
	 * 		JMS provider failure.
	 *
	 */
    protected Message createRequestMessage(BusinessObjectInterface busObj, ConversionProperties cprops)
    	throws MessageProcessingException, UnrecoverableProcessingException
    {
        WrapperUtil.traceEnter("BOHandler", "createRequestMessage for busObj " + WrapperUtil.descr(busObj));
        DataHandler dh = null; 
        Message msg = null;
        Queue dynReplyToQueue = null;
        
        // Request message assembly
        try
        {
        	// Creating a message uses the shared session, so it is serialized with other users of
        	// that session.
        	synchronized (sessionLock)
        	{
        	    msg = session.createTextMessage();
        	}
        	
        	// The ConfigurationException catch must stay ahead of the general Exception catch.
        	// Otherwise configuration failures would be reported as per-message serialization
        	// errors instead of unrecoverable ones.
        	try
            {
                dh = BaseConnectorAgent.createDataHandler(cprops);
                MessageUtil.setMessageBody(msg, dh.getStringFromBO(busObj, null));
            }
            catch (ConfigurationException ce)
            {
            	// Wrap and pass along
            	throw new UnrecoverableProcessingException(ce.getMessage());
            }
            catch (Exception bce)
            {
                String except = WrapperUtil.generateAndLogMsg(25000, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] { (dh == null ? "null" : dh.getClass().getName()), WrapperUtil.descr(msg), busObj.getName(),
                        		bce.getClass().getName() + " " + bce.getMessage() });
                
                throw new MessageProcessingException(except);
            }
            
            // Tag the message with the configured output format
            setMessageFormat(msg, cprops.outputFormat);
            
            // Set JMSReplyTo for message if specified and we're waiting for response
            if ( (responseHandler.getReplyToQueue() != null &&
            		cprops.replyTimeout > 0L) ||
            		cprops.dynReplyToQueueName != null)
            {
            	// A dynamic reply queue name takes precedence over the configured reply queue
                if (cprops.dynReplyToQueueName != null)
                {
                	// createQueue only builds a destination identity from the name. It does not
                	// create the physical queue.
                	synchronized (sessionLock)
                	{
                	    dynReplyToQueue = session.createQueue(cprops.dynReplyToQueueName);
                	}
                }
                else
                {
                	dynReplyToQueue = responseHandler.getReplyToQueue();
                }
                msg.setJMSReplyTo( dynReplyToQueue );
            }
        }
        catch (JMSException jmse)
        {
            // Any JMS failure while assembling the request is unrecoverable. A body serialization
            // failure, by contrast, only fails this message.
            String except = WrapperUtil.generateAndLogMsg(27008, 6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[] {MessageUtil.describeConnection(getQueueConnection()), jmse.getMessage() });
            	
            throw new UnrecoverableProcessingException(except);
        }
        
        WrapperUtil.traceExit("BOHandler", "createRequestMessage for busObj " + WrapperUtil.descr(busObj), msg);
        return msg;
    }


    /**
	 * Processes a response message: reads its result property, maps the
	 * result code to a status on the {@code ReturnStatusDescriptor} and,
	 * for successful results, populates the business object from the
	 * response message body.
	 * 
	 * @param message the response message.
	 * @param busObj the business object to populate from the response body.
	 * @param status receives the status and error string for the response.
	 * @param cprops the conversion properties for this request.
	 * 
	 * @exception MessageProcessingException if the result property is
	 * 		missing or the response body cannot be converted.
	 * @exception UnrecoverableProcessingException on configuration or
	 * 		JMS provider failure.
	 *
	 */
    public void onResponse(Message message, BusinessObjectInterface busObj, ReturnStatusDescriptor status, ConversionProperties cprops)
    	throws MessageProcessingException, UnrecoverableProcessingException
    {
        WrapperUtil.traceEnter("BOHandler", "onResponse for response message " + WrapperUtil.descr(message));
        // serSrc stays empty unless a result code that carries business object data is matched.
        // The population step below depends on that.
        String mqResponse = "";
        String serSrc = "";
        String resultCode = "";
        String resultPropertyName = "";

        // The body is read before the result property is checked. It then serves either as
        // serialized business object data or as the error string.
        mqResponse = MessageUtil.getMessageBody(message, null);
        
        if (JavaConnectorUtil.isTraceEnabled(5))
        {
	        JavaConnectorUtil.traceWrite(5, 
	        		"BOHandler: Retrieved response message content:\n" + 
	        		mqResponse);
        }
        
        // Look up the configured name of the response result property
        resultPropertyName = resultPropertyName + 
        	(String)getEnvironment().get("MessageResponseResultProperty");
        
        try
        {
	        // If the result property is missing, the method throws before any status is set on the
	        // descriptor.
	        if (message.propertyExists(resultPropertyName) == false) 
	        {
	        	// The response message must carry the configured result property
                String except = WrapperUtil.generateAndLogMsg(26021, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] {WrapperUtil.descr(message), "response-result", resultPropertyName});
                	
                throw new MessageProcessingException(except);
                
	        }
	        else 
	        {
	            resultCode = message.getStringProperty(resultPropertyName);
		        JavaConnectorUtil.traceWrite(5, "BOHandler: Retrieved response message result: " + resultCode);

	        }
        } 
        catch(JMSException jmse)
        {
            String except = WrapperUtil.generateAndLogMsg(26025, 6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[] { MessageUtil.describeConnection(getQueueConnection()), jmse.getMessage()});
        	
        	throw new UnrecoverableProcessingException(except);
        }

        // Result codes are matched ignoring case, so "success" and "SUCCESS" are treated the same.
        // SUCCESS, VALCHANGE and MULTIPLE_HITS keep the body as business object data. Every other
        // recognized code uses the body as the error string.
        if (resultCode.equalsIgnoreCase(RESULT_SUCCESS))
        {
            status.setStatus(0);
            serSrc = mqResponse;
        }
        else if (resultCode.equalsIgnoreCase(RESULT_FAIL))
        {
            status.setStatus(-1);
            status.setErrorString(mqResponse);
        }
        else if (resultCode.equalsIgnoreCase(RESULT_VALDUPES))
        {
            status.setStatus(2);
            status.setErrorString(mqResponse);
        }
        else if (resultCode.equalsIgnoreCase(RESULT_VALCHANGE))
        {
            status.setStatus(1);
            serSrc = mqResponse;
        }
        else if (resultCode.equalsIgnoreCase(RESULT_MULTIPLE_HITS))
        {
            status.setStatus(-5);
            serSrc = mqResponse;
        }
        else if (resultCode.equalsIgnoreCase(RESULT_FAIL_RETRIEVE_BY_CONTENT))
        {
            status.setStatus(-4);
            status.setErrorString(mqResponse);
        }
        else if (resultCode.equalsIgnoreCase(RESULT_BO_DOES_NOT_EXIST))
        {
            status.setStatus(-7);
            status.setErrorString(mqResponse);
        }
        else if (resultCode.equalsIgnoreCase(RESULT_APP_RESPONSE_TIMEOUT))
        {
            status.setStatus(-2);
            status.setErrorString(mqResponse);
        }
        else if (resultCode.equalsIgnoreCase(RESULT_UNABLE_TO_LOGIN))
        {
            status.setStatus(-3);
            status.setErrorString(mqResponse);
        }
        else
        {
            // An unrecognized result code is logged and mapped to -1. In that case the body is
            // used neither as data nor as an error string.
            status.setErrorString(WrapperUtil.generateAndLogMsg(26024, 6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[] { WrapperUtil.descr(message), resultPropertyName, resultCode }));
            status.setStatus(-1);
        }

        JavaConnectorUtil.traceWrite(5,
                "BOHandler: Converted result code \"" + resultCode + "\" to CrossWorld status " +
                status.getStatus() + ".");

        // Provide stub error string if none was provided by the partner application
        // in the body of the response message
        if (status.getStatus() < 0 && "".equals(status.getErrorString()))
        	{
            status.setErrorString("Application that issued response provided no explanation.");
        	}

        // The business object is populated only when the data-carrying codes delivered a non-empty
        // body. For example, SUCCESS with an empty body yields status 0 and leaves busObj
        // unchanged.
        if (serSrc.length() > 0)
        {
            JavaConnectorUtil.traceWrite(3,
                    "BOHandler: Populating busObj with serialized data returned in response message.");

            DataHandler dh = null;
            try
            {
                dh = BaseConnectorAgent.createDataHandler(cprops);
            	
            	dh.getBO(serSrc, busObj, null);
            	
            	// This runs after the data handler has filled busObj from the body, so it works on
            	// the populated object.
            	BaseConnectorAgent.populateChildMO(message, busObj, null);
            	
                if (JavaConnectorUtil.isTraceEnabled(5))
                {
                    JavaConnectorUtil.traceWrite(5,
                            "BOHandler: Populated busObj with serialized data:\n" +
                            busObj.dump());
                }
            }
            catch (ConfigurationException ce)
            {
            	// Wrap and pass along
            	throw new UnrecoverableProcessingException(ce.getMessage());
            }
            catch (Exception bce)
            {
                String except = WrapperUtil.generateAndLogMsg(25000, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] { (dh == null ? "null" : dh.getClass().getName()),
                        			   WrapperUtil.descr(message),
                        			   busObj.getName(),
                        			   bce.getClass().getName() + " " + bce.getMessage() });
                
                throw new MessageProcessingException(except);
            }
        }
        WrapperUtil.traceExit("BOHandler", "onResponse for response message " + WrapperUtil.descr(message));
    }
	

}
