package com.valredor.connectors.MQSeries;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.BaseBOHandler;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.ConversionProperties;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.MessageUtil;
import com.valredor.connectors.JMS.WrapperUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;

/**
 * Connector agent for MQSeries, built on the JMS base connector agent.
 */
public class ConnectorAgent extends com.valredor.connectors.JMS.BaseConnectorAgent {
	
	public static final String copyrights = "Licensed Material - Property of IBM " +
			"IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright IBM Corp. " +
			"1997, 2002 - All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
			"by GSA ADP Schedule Contract with IBM Corp.";
	
	/** 
	 * Guards creating and sending messages on the shared poll session.
	 */
	private static final Object sessionLock = new Object();
	 
    // IMPLEMENTATION SPECIFIC
	/**
	 * Configuration property to set the hostname for the MQSeries connection.
	 */
	public static final String PROP_MQ_HOSTNAME		= "HostName";
	
	/**
	 * Configuration property to set the channel ID for the MQSeries connection.
     */
	public static final String PROP_MQ_CHANNEL		= "Channel";
	
	
	/**
	 * Configuration property to set the port number for the MQSeries connection.
	 */
	public static final String PROP_MQ_PORT			= "Port";
	
    /**
     * Configuration property to set the CCSID for the MQSeries connection.
     */
    public static final String PROP_MQ_CCSID        = "CCSID";
    
	/**
	 * Configuration property to set the username for the MQSeries Queue Manager.
	 */
	public static final String PROP_APP_USERID		= "ApplicationUserName";
	
	/**
	 * Configuration property to set the password for the MQSeries Queue Manager.
     */
	public static final String PROP_APP_PASSWORD	= "ApplicationPassword";
	
	/**
	 * Configuration property to set the business object definition name used
	 * to define custom mappings between feedback codes and return status values.
     */
	public static final String PROP_FEEDBACK_MO = "FeedbackCodeMappingMO";

    /**
	 * Configuration property to set the polling interval of the connection
	 * factory used for the reply queue.
     */
	public static final String PROP_REPLYQUEUE_POLL_FREQUENCY = "ReplyToQueuePollFrequency";

    /**
     * Retrieves the version number of this adapter from the implementation
     * version of its package.
     * 
     * @return java.lang.String   adapter version number
     */
    public String getVersion() {
    	// This returns null when the package manifest declares no implementation version.
    	return Package.getPackage("com.valredor.connectors.MQSeries").getImplementationVersion();
    }
    /**
     * @see com.valredor.connectors.JMS.BaseConnectorAgent#getBOHandler()
     */
    protected BaseBOHandler getBOHandler() throws ConfigurationException {
        return new BOHandler();
    }
    
    /**
     * Initializes the agent
     * @throws ConfigurationException
     */
    protected int initializeAgent() throws ConfigurationException {
        // The base agent is initialised first. The MQSeries entries below are then added to the
        // same shared environment map.
        int result = super.initializeAgent();
        
        // Retrieve the MQSeries-specific properties and save them in 
        // the environment Map.
        String suppliedProp = WrapperUtil.getConfigPropOrDefault(
            "MessageFormatProperty", "JMS_IBM_Format");
        BaseBOHandler.getEnvironment().put("MessageFormatProperty", suppliedProp);
        
        suppliedProp = WrapperUtil.getConfigPropOrDefault(
            "MessageResponseResultProperty", "JMS_IBM_Feedback");
        BaseBOHandler.getEnvironment().put("MessageResponseResultProperty", suppliedProp);

        // Retrieve the mappings between feedback codes and return status values.
        Map mapping = getDefaultFeedbackMap();
        // The defaults are loaded first and the custom mappings then overwrite them by feedback
        // code. For example, an attribute MQFB_APPL_FIRST_OFFSET_3 with default value FAIL maps
        // 65539 to -1, replacing the default 2.
        addCustomFeedbackMappings(mapping);
        JavaConnectorUtil.traceWrite(5, "Mappings between feedback codes and return status values: " + mapping);
        
        // Consumers look up the FeedbackMap by Integer feedback code and receive an Integer
        // status.
        BaseBOHandler.getEnvironment().put("FeedbackMap", mapping);
        
        return result;        
    }
    /**
     * Returns a HashMap where each mapping is a MQSeries feedback value mapped to
     * an appropriate CWSTATUS indicator.
     */
    private Map getDefaultFeedbackMap() {
        // Each row pairs a feedback code with a status, using the same numbers that
        // parseFeedbackCode and parseReturnStatus produce. For example, MQFB_APPL_FIRST + 4 =
        // 65540 maps to -5 (MULTIPLE_HITS), and MQFB_PAN 275 maps to 0 (SUCCESS).
        final int[][] mappings = new int[][] {
            // Feedback value, CWSTATUS
            // MQFB_APPL_FIRST and the following offsets
            {65536, 0},
            {65537, -1},
            {65538, 1},
            {65539, 2},
            {65540, -5},
            {65541, -4},
            {65542, -2},
            {65543, -7},
            {65544, -3},
            // MQFB_PAN and MQFB_NAN
            {275, 0},
            {276, -1}            
        };
        
        // Keys and values are boxed Integers, so lookups must use an Integer rather than a Long or
        // a String.
        HashMap hashMap = new HashMap();
        for (int i=0; i < mappings.length; i++) {
            hashMap.put(new Integer(mappings[i][0]), new Integer(mappings[i][1]));
        }
        return hashMap;        
    }
  
    /**
     * Parses the business object specified by PROP_FEEDBACK_MO and
     * adds its mappings to the passed in feedbackMap, overriding any
     * existing value for the same feedback code.
     * @exception ConfigurationException if the business object cannot be created
     * or defines an invalid mapping.
     */
    private void addCustomFeedbackMappings(Map feedbackMap) throws ConfigurationException {
        String feedbackMOName = WrapperUtil.getConfigPropOrDefault(
            PROP_FEEDBACK_MO, null);
        // If no custom mapping defined, use default feedbackMap
        if (feedbackMOName == null) {
            // With no mapping object configured, the defaults stay untouched.
            return;
        }
        
        try {
            BusinessObjectInterface feedbackMO = JavaConnectorUtil.createBusinessObject(feedbackMOName);
            // The mapping is taken from each attribute's default value, so defaults must be
            // applied before the values are read.
            feedbackMO.setDefaultAttrValues();
            
            JavaConnectorUtil.traceWrite(5, "Parsing feedback MO:\n " + feedbackMO.dump());
            
            // Every attribute other than the object event id and child objects
            // maps a feedback code (its name) to a return status (its default value).
            for (int i = 0; i < feedbackMO.getAttrCount(); i++) {
                // The event id and child-object attributes carry no mapping and are skipped. All
                // other attributes must parse, or initialisation fails.
                if (feedbackMO.getAttrDesc(i).isObjectEventIdAttr() ||
                    feedbackMO.getAttrDesc(i).isObjectType()) {
                    continue;
                }
                
                int feedbackCode = parseFeedbackCode(feedbackMO.getAttrName(i));                
                // An attribute with no default value becomes the string "null", which matches no
                // status and is rejected.
                int status = parseReturnStatus(feedbackMO.getAttrValue(i) + "");
                
                // Override previous mappings for this feedback value (if any)
                feedbackMap.put(new Integer(feedbackCode), new Integer(status));
            }            
        } catch (BusObjSpecNameNotFoundException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg(
                23023,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] {feedbackMOName, PROP_FEEDBACK_MO, e.toString()});
            throw new ConfigurationException(formattedMsg);
        } catch (CxObjectNoSuchAttributeException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg(
                23023,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] {feedbackMOName, PROP_FEEDBACK_MO, e.toString()});
            throw new ConfigurationException(formattedMsg);
        }     
    }
    
    /**
     * Converts the MQSeries feedback attribute name into an integer.
     */
    private int parseFeedbackCode(String attrName) throws ConfigurationException {
        if (attrName.equals("MQFB_APPL_FIRST")) {
            return 65536;
        }
        else if (attrName.startsWith("MQFB_APPL_FIRST_OFFSET_")) {
            // For example, MQFB_APPL_FIRST_OFFSET_7 gives 65536 + 7 = 65543.
            return 65536 + parseOffsetValue(attrName);
        }
        else if (attrName.equals("MQFB_NONE")) {
            // MQFB_NONE (0) is not in the default table, so it can only be mapped through the
            // mapping object.
            return 0;
        }
        else if (attrName.equals("MQFB_PAN")) {
            return 275;
        }
        else if (attrName.equals("MQFB_NAN")) {
            return 276;
        }
        else {
            String formattedMsg = WrapperUtil.generateAndLogMsg(
                23020,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {attrName});
            throw new ConfigurationException(formattedMsg);
        }
    }
    
    /**
     * Returns the number after the last underscore
     */
    private int parseOffsetValue(String attrName) throws ConfigurationException {
        try {
            // Only the text after the last underscore is parsed. An empty or non-numeric suffix is
            // reported as a ConfigurationException, while a leading minus sign is accepted.
            return Integer.parseInt(attrName.substring(attrName.lastIndexOf("_") + 1));
        }
        catch (Exception e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg(
                23022,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                new String[] {attrName, e.toString()});
            throw new ConfigurationException(formattedMsg);
        }
        
    }
    
    /**
     * Returns an Integer representing the CWSTATUS value of the passed in string
     */
    private int parseReturnStatus(String returnStatus) throws ConfigurationException {
        // Matching is exact and case-sensitive. Any other value, including "null", fails
        // initialisation.
        if ("SUCCESS".equals(returnStatus)) {
            return 0;
        }
        else if ("VALDUPES".equals(returnStatus)) {
            return 2;
        }
        else if ("APPRESPONSETIMEOUT".equals(returnStatus)) {
            return -2;
        }
        else if ("BO_DOES_NOT_EXIST".equals(returnStatus)) {
            return -7;
        }
        else if ("FAIL".equals(returnStatus)) {
            return -1;
        }
        else if ("MULTIPLE_HITS".equals(returnStatus)) {
            return -5;
        }
        else if ("RETRIEVEBYCONTENT_FAILED".equals(returnStatus)) {
            return -4;
        }
        else if ("UNABLETOLOGIN".equals(returnStatus)) {
            return -3;
        }
        else if ("VALCHANGE".equals(returnStatus)) {
            return 1;
        }
        else {
            String formattedMsg = WrapperUtil.generateAndLogMsg(
                23021,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {returnStatus});
            throw new ConfigurationException(formattedMsg);
        }   
    }

    /**
	 * Creates and starts a new QueueConnection.
	 * 
     * Supported configuration element names are:
     * <ul>
     *  <li><i>HostName</i> IP address or hostname that the MQSeries QueueManager is listening to</li>
     *  <li><i>Channel</i> MQSeries channel ID</li>
     *  <li><i>Port</i> MQSeries port number that the Queue Manager is listening on</li>
     *  <li><i>CCSID</i> Character set of the QueueConnection. If unspecified, the default CCSID is used.</li> 
     * </ul>
     * @throws ConfigurationException
     */
    protected QueueConnection initQueueConnection() throws ConfigurationException {
    	final String METHOD_NAME = "initQueueConnection";
    	WrapperUtil.traceEnter(BaseConnectorAgent.traceID, METHOD_NAME);
    	
    	QueueConnection conn 	= null;
        MQQueueConnectionFactory queueConnFactory = null;
    	
    	try {
            // Use the MQSeries transport and the configured application credentials.
            MQEnvironment.properties.put("transport", "MQSeries");
            // When a property is not configured, the current MQEnvironment value is kept.
            MQEnvironment.password = WrapperUtil.getConfigPropOrDefault(PROP_APP_PASSWORD, MQEnvironment.password);
            MQEnvironment.userID = WrapperUtil.getConfigPropOrDefault(PROP_APP_USERID, MQEnvironment.userID);
            
    		// Create a connection factory
    		JavaConnectorUtil.traceWrite(5, traceID+ ": Requesting connection factory.");
    	    // The port and polling interval must parse as integers. A bad value raises
    	    // NumberFormatException, which is reported as a configuration error below.
    	    queueConnFactory = new MQQueueConnectionFactory();
    	    
            ((MQConnectionFactory) queueConnFactory).setHostName(WrapperUtil.getConfigPropOrDefault( 
    				PROP_MQ_HOSTNAME, MQEnvironment.hostname));
            ((MQConnectionFactory) queueConnFactory).setChannel(WrapperUtil.getConfigPropOrDefault(
    				PROP_MQ_CHANNEL, MQEnvironment.channel));
            ((MQConnectionFactory) queueConnFactory).setPort(Integer.parseInt(WrapperUtil.getConfigPropOrDefault(
    				PROP_MQ_PORT, Integer.toString(MQEnvironment.port))));
            
            // Use the client transport.
            ((MQConnectionFactory) queueConnFactory).setTransportType(1);

            ((MQConnectionFactory) queueConnFactory).setPollingInterval(
                Integer.parseInt(
                    WrapperUtil.getConfigPropOrDefault(PROP_REPLYQUEUE_POLL_FREQUENCY, 
                    Integer.toString(((MQConnectionFactory) queueConnFactory).getPollingInterval())
                    )
                )
            );
            
            String ccsidStrVal = WrapperUtil.getConfigPropOrDefault( 
    				PROP_MQ_CCSID, null);
            
            // The CCSID is only set when configured. Otherwise the factory keeps its own default.
            if (ccsidStrVal != null) {
                JavaConnectorUtil.traceWrite(5, traceID + ": Setting CCSID=" + ccsidStrVal + " for QueueConnection.");
                int ccsidIntVal = Integer.parseInt(ccsidStrVal);
                ((MQConnectionFactory) queueConnFactory).setCCSID(ccsidIntVal);
            }
            else {
                JavaConnectorUtil.traceWrite(5, traceID + ": Using default CCSID for QueueConnection.");
            }
            
    		JavaConnectorUtil.traceWrite(5, traceID+ ": Requesting QueueConnection from MQSeries factory.");
    		conn = queueConnFactory.createQueueConnection();
    		// A JMS connection delivers no messages until it is started.
    		conn.start();
            JavaConnectorUtil.traceWrite(5, traceID+ ": Established connection to MQSeries.");
    	} catch (JMSException e) {
    		if (conn != null) {
    			try {
    				conn.close();
    			} catch (JMSException closeEx) {
    				// the start failure below is the one reported
    			}
    		}
    		String formattedMsg = WrapperUtil.generateAndLogMsg( 22003, 
                    6, 
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                    new String[] {"MQSeries", e.getMessage(), e.getLinkedException() +""});             
          throw new ConfigurationException(formattedMsg);
       } catch (NumberFormatException e) {
            // A NumberFormatException has no linked exception, so the third message argument is
            // left empty.
            String formattedMsg = WrapperUtil.generateAndLogMsg( 22003, 
                    6, 
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                    new String[] {"MQSeries", e.getMessage(), ""
            });             
          throw new ConfigurationException(formattedMsg);
       }
    	
    	WrapperUtil.traceExit(BaseConnectorAgent.traceID, METHOD_NAME, conn);
    	return conn;
    }


    /**
	 * Returns true if the incoming message indicates that this is a synchronous process,
	 * i.e., the receiver of the message is expected to place a reply message on a different queue
	 * which has some correlation to the incoming message.  
	 * 
	 * Synchronous behavior in MQSeries is defined as the message containing the a value in the
	 * "JMSReplyTo" property, and one or more of the following properties exist:
     * <ul>
     * 	   <li><i>JMS_IBM_Report_NAN</i></li>
     *     <li><i>JMS_IBM_Report_PAN</i></li>
     * </ul>
     * @param msg The message received.
     */
    protected boolean isSyncProcess(Message msg) throws ConfigurationException {
    	try {
            // Both parts are required: a report request alone, or a reply-to alone, does not make
            // the process synchronous.
            return ((msg.propertyExists("JMS_IBM_Report_PAN") || msg.propertyExists("JMS_IBM_Report_NAN")) &&
                        msg.getJMSReplyTo() != null);
    	}
    	catch (JMSException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                    21013,
                    6, 
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                    new String[] {e.getMessage(), e.getLinkedException() + ""});
                throw new ConfigurationException(formattedMsg);
    	}
    }
    
    /**
     * Create and send a report message to the reply queue.
     * If the returnStatus is negative and a negative action notification was
     * requested, send a TextMessage containing errorMsg.  Otherwise, if a
     * positive action notification was requested, send a BytesMessage or
     * TextMessage (depending on the conversion properties) populated with the
     * data contained in busObj.
     */
    protected void sendReportMessage(Message message, BusinessObjectInterface busObj, 
        int returnStatus, String errorMsg, String messageDeletedStatus) throws ConfigurationException, 
            UnrecoverableProcessingException {
        final String METHOD_NAME = "sendReportMessage";
        WrapperUtil.traceEnter(BaseConnectorAgent.traceID, METHOD_NAME);
        Message replyMessage = null;
        ConversionProperties props = null;
        BusinessObjectInterface childMessageOptions = null;
        try {
            String messageFormat = BaseBOHandler.getMessageFormat(message);
            // replyMessage stays null when a failure arrives without a NAN request or a success
            // arrives without a PAN request. Nothing is then built or sent, and the method returns
            // quietly.
            if (returnStatus < 0) {
                // if the message was synchronous and a Negative Action Notification was requested
                if (message.propertyExists("JMS_IBM_Report_NAN")) {
                    //report the negative action                     
                    synchronized (sessionLock) {				
                        // JMS sessions are single-threaded, so every use of the shared poll
                        // session for creating a message is serialised on the static sessionLock,
                        // across all instances of this class.
                        replyMessage = super.pollSession.createTextMessage();
                    }
                }
            } else if (message.propertyExists("JMS_IBM_Report_PAN")) {
                // if the message was synchronous and a Positive Action Notification was requested

                // get conversion properies by message format, and set the message type correctly
                props = getConversionPropertiesByFormatAndInputQueue(messageFormat, null);
                if (props != null) {
                    // Binary content, and text that has a data encoding configured, go into a
                    // BytesMessage so the encoded bytes reach the queue unchanged. Plain text goes
                    // into a TextMessage. When no conversion properties match the message format,
                    // a TextMessage is used.
                    if (props.messageType.equalsIgnoreCase("binary")
                        || (props.messageType.equalsIgnoreCase("text") && props.dataEncoding != null)) {
                        
                        // report the positive action        
                        synchronized (sessionLock) {				
                            replyMessage = super.pollSession.createBytesMessage();
                        }
                    }
                    else {
                        //report the positive action        
                        synchronized (sessionLock) {				
                            replyMessage = super.pollSession.createTextMessage();
                        }
                    }
                }
                else {
                    //report the positive action          
                    synchronized (sessionLock) {				
                        replyMessage = super.pollSession.createTextMessage();
                    }
                }
            }

            // get the queue in which the reply message will be sent
            Queue replyQueue = null;
            if (replyMessage != null) {
                // if we are managing message descriptor data in a child BO, retrieve
                // the MessgeOptions BO and pull out appropriate header data
                childMessageOptions = getMessageFormatRepos().getChildMetaObject(busObj);
                if (childMessageOptions != null) {
                    // JMS message properties the developer specified in the
                    // message options, if any.
                    BusinessObjectInterface hoFormatMsgProperties = null;
                    try {
                        hoFormatMsgProperties = (BusinessObjectInterface) 
                            childMessageOptions.getAttrValue("JMSProperties");
                    } catch (CxObjectNoSuchAttributeException e) {
                        // do nothing, this attribute is optional.
                    }
                    if (hoFormatMsgProperties != null) {
                        BaseBOHandler.parseAndSetJMSProperties(replyMessage, hoFormatMsgProperties);
                    }

                    // set the correlation id, using either the value specified
                    // by the developer or the ID of the received message.
                    handleCorrelID(message, replyMessage, childMessageOptions);
                }

                // get the queue in which the reply message will be sent
                replyQueue = getReplyQueue(message, childMessageOptions);

                // These properties are set after the developer's JMSProperties were applied, so a
                // same-named property from the message options is overwritten here.
                replyMessage.setIntProperty("JMS_IBM_MsgType", 4);

                // Set the message format of the report if the original message had one specified
                if (messageFormat != null) {
                    BaseBOHandler.setMessageFormat(replyMessage, messageFormat);
                }
            }

            // These conditions match the ones that created replyMessage above, so replyMessage is
            // never null in either send branch.
            if (returnStatus >= 0 && message.propertyExists("JMS_IBM_Report_PAN")) {
                // if the message was synchronous and a Positive Action Notification was requested

                // set the response result
                replyMessage.setIntProperty("JMS_IBM_Feedback", 275); //set the response result
                
                // move the data for this business object into the body of the message
                // unless the message was reported as deleted.
                if (props != null && (messageDeletedStatus.equalsIgnoreCase("false") 
                    || messageDeletedStatus.equals(""))) {
                    
                    // The body is only filled when conversion properties match the message format
                    // and messageDeletedStatus is "false" (any case) or empty. Otherwise the
                    // report carries only its headers and feedback code.
                    DataHandler dh = null;
                    String messageTextData;

                    try {
                        dh = BaseConnectorAgent.createDataHandler(props);
                    } catch (Exception e) {
                        String formattedMsg = WrapperUtil.generateAndLogMsg( 
                                23001,
                                6, 
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                                new String[] {props.dataHandlerClassName,
                                props.dataHandlerMimeType, 
                                props.dataHandlerConfigMOName, 
                                e.getMessage()});
                        throw new ConfigurationException(formattedMsg);
                    }

                    if (props.messageType.equalsIgnoreCase("binary")) {
                        MessageUtil.setMessageBody(replyMessage, dh.getStreamFromBO(busObj, null));
                    }
                    else if (props.messageType.equalsIgnoreCase("text")
                        && props.dataEncoding != null){
                        
                        messageTextData = dh.getStringFromBO(busObj, null);
                        // The text is encoded with the configured encoding before being written as
                        // bytes. An unknown encoding name falls through to the generic catch and
                        // becomes an UnrecoverableProcessingException.
                        MessageUtil.setMessageBody(replyMessage, new ByteArrayInputStream(messageTextData.getBytes(props.dataEncoding)));    
                    }
                    else {
                        MessageUtil.setMessageBody(replyMessage, dh.getStringFromBO(busObj, null));
                    }
                }
                
                // Per the JMS send signature this is persistent delivery (2), priority 4 and a
                // time-to-live of 0, so the report never expires. Sending goes through the
                // same lock as message creation.
                sendReport(replyQueue, replyMessage);
            }
            else if (returnStatus < 0 && message.propertyExists("JMS_IBM_Report_NAN")) {
                // if the request failed and a negative action was requested

                // set the response result
                replyMessage.setIntProperty("JMS_IBM_Feedback", 276);//set the response result

                // Set the errorMsg in the reply Message.
                MessageUtil.setMessageBody(replyMessage, errorMsg);

                // The negative report is sent with the same delivery mode, priority and
                // time-to-live as the positive one.
                sendReport(replyQueue, replyMessage);
            }
        }
        catch (ConfigurationException e) {
            // This is rethrown as it is, so the broader catches below do not wrap a configuration
            // error a second time.
            throw e;
        }
        catch (MessageProcessingException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                27014,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                new String[] {e.getMessage()});
            // Failures while processing the message are unrecoverable. JMS and message-class
            // failures are reported as configuration errors instead.
            throw new UnrecoverableProcessingException(formattedMsg);
        }
        catch (UnsupportedMessageClassException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                27014,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                new String[] {e.getMessage()});
            throw new ConfigurationException(formattedMsg);
        }
        catch (JMSException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                27014,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                new String[] {e.getMessage(), e.getLinkedException() +""});
            throw new ConfigurationException(formattedMsg);
        }
        catch (Exception e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                27014,
                6, 
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                new String[] {e.getMessage()});
            throw new UnrecoverableProcessingException(formattedMsg);
        }
        WrapperUtil.traceExit(BaseConnectorAgent.traceID, METHOD_NAME);        
    }

    /**
     * Sends a report message under the session lock and closes its sender.
     */
    private void sendReport(Queue replyQueue, Message report) throws JMSException {
        synchronized (sessionLock) {
            QueueSender sender = super.pollSession.createSender(replyQueue);
            try {
                sender.send(report, 2, 4, 0L);
            } finally {
                sender.close();
            }
        }
    }

    /**
     * Returns the destination represented by the ReplyToQueue in the element
     * passed in, or else the JMSReplyTo queue of the message.
     */
    private Queue getReplyQueue(Message message, BusinessObjectInterface childMessageOptions) 
        throws JMSException {
        
        Queue replyQueue = null;
        String replyQueueName = null;
        // Attempt to get the ReplyQueue from the message options
        if (childMessageOptions != null) {
            try {
                replyQueueName = (String) childMessageOptions.getAttrValue("ReplyToQueue");
            } catch (CxObjectNoSuchAttributeException e) {
                // do nothing, javax.jms.Message will give us the contents of the ReplyToQueue
            }
        }
        
        // A missing ReplyToQueue attribute, a null value and an empty name all fall back to the
        // JMSReplyTo of the received message.
        if (replyQueueName != null && ! replyQueueName.equalsIgnoreCase("")) {
            // Create and set the reply queue
            replyQueue = super.pollSession.createQueue(replyQueueName);    		
        }
        else {
            replyQueue = (Queue) message.getJMSReplyTo();
            // The queue is looked up again by name with this suffix rather than the received
            // destination being used as it is.
            replyQueueName = replyQueue.getQueueName() + "?targetClient=1";
            replyQueue = super.pollSession.createQueue(replyQueueName);
        }
        
        return replyQueue;
    }
    
    /**
     * Sets the correlation id of the report message based on the "CorrelationID"
     * attr in the MessageOptions.
     * If the attr is not defined, the correlation id of the received message is used.
     * If the value is a CxIgnore, the messageID of the received message is used.
     * If the value is a CxBlank, the correlation id is left unset.
     * Otherwise the value itself is used.
     */
    private void handleCorrelID(Message message, Message reportMessage, 
        BusinessObjectInterface childMessageOptions) throws ConfigurationException {
        
        String correlID = null;
        try {
            try {
                // Attempt to get the value of the correlation id.
                correlID = (String) childMessageOptions.getAttrValue("CorrelationID");
            }
            catch (CxObjectNoSuchAttributeException e){ 
                // no correlation id attr defined, so use the correlation
                // id of the received message.
                reportMessage.setJMSCorrelationID(message.getJMSCorrelationID());
                return;
            }
            
            // The CxIgnore check comes before CxBlank. The fetched value is only used when it is
            // neither.
            if (childMessageOptions.isIgnore("CorrelationID")) {
                reportMessage.setJMSCorrelationID(message.getJMSMessageID());
            } else if (childMessageOptions.isBlank("CorrelationID")) { 
                JavaConnectorUtil.traceWrite(5, "Not setting the Correlation IDon the report message " +
                    "since the value for 'CorrelationID' is a CxBlank in the response message.");
            } else { 
                reportMessage.setJMSCorrelationID(correlID);
            }
        } catch (JMSException e) {
            String formattedMsg = WrapperUtil.generateAndLogMsg( 
                    21019,
                    6, 
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                    new String[] {e.getMessage()});
                throw new ConfigurationException(formattedMsg);   
        }
    }
    
    /**
     *  
     * Generic implementation of copyMessage, augmented to handle MQSeries' synchronous send messages case.
     * Does the following:
     * <p>
     * Copies the header properties from the sourceMessage to the targetMessage using the
     * base implementation, then copies the MQSeries report options and sets the correlation id.
     * </p>
     * @see BaseConnectorAgent#copyMessage(Message,Message)
     */
    protected void copyMessage(Message sourceMessage, Message targetMessage) 
        throws MessageProcessingException, UnsupportedMessageClassException, 
        UnrecoverableProcessingException {
        try {
            super.copyMessage(sourceMessage, targetMessage);
            
            // The MQ report options are copied explicitly so the copy still asks for PAN and NAN
            // reports.
            if (sourceMessage.propertyExists("JMS_IBM_Report_PAN")) {
                targetMessage.setIntProperty("JMS_IBM_Report_PAN",
                    sourceMessage.getIntProperty("JMS_IBM_Report_PAN"));
            }
            
            if (sourceMessage.propertyExists("JMS_IBM_Report_NAN")) {
                targetMessage.setIntProperty("JMS_IBM_Report_NAN",
                    sourceMessage.getIntProperty("JMS_IBM_Report_NAN"));
            }
            
            // When Pass_Correl_ID is present the source correlation id is kept. Otherwise the
            // source message id becomes the correlation id.
            if (sourceMessage.propertyExists("JMS_IBM_Report_Pass_Correl_ID")) {
                targetMessage.setIntProperty("JMS_IBM_Report_Pass_Correl_ID",
                    sourceMessage.getIntProperty("JMS_IBM_Report_Pass_Correl_ID"));
                targetMessage.setJMSCorrelationID(sourceMessage.getJMSCorrelationID());
            }
            else {
                targetMessage.setJMSCorrelationID(sourceMessage.getJMSMessageID()); 		
            }
        }
        catch (javax.jms.JMSException e) { 
            WrapperUtil.generateAndLogMsg( 
                    27009,
                    6, 
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                    new String[] {MessageUtil.describeConnection(this.getQueueConnection()), e.getMessage()});

            // The failure is logged with the connection description before being rethrown with
            // only the JMS message text.
            throw new MessageProcessingException(e.getMessage());
        }
        
        WrapperUtil.traceExit(BaseConnectorAgent.traceID, 
            "copyMessage (overridden method) for source " + WrapperUtil.descr(sourceMessage) + " and target " + WrapperUtil.descr(targetMessage));
    }
}
