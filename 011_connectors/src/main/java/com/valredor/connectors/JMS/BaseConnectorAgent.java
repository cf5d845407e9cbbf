package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Abstract JMS polling agent. Subclasses supply the property manager, connection manager and BO
 * handler, and decide what counts as a synchronous request and how a report is sent. A polled
 * message passes through the optional in-progress queue. It then ends with a check-in to the
 * archive, unsubscribed or error destination, or it is held for reposting.
 */
public abstract class BaseConnectorAgent extends CWConnectorAgent {

    public static final String COPYRIGHT =
        "\n\n" +
        "Licensed Materials - Property of Sample Vendor\n" +
        "5724-D17 5724-H02 5724-H33 5724-H08 5724-H25 5724-G94 5724-H06 5724-H37 5724-G88 5724-G89 5724-G90 5724-G86 5724-H38\n" +
        "(C) Copyright Sample Vendor 1997, 2003. All Rights Reserved.\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Sample Vendor.\n" +
        "\n";

    /**
     * The trace ID used in trace and log output. 
     */
    protected static String traceID = "BaseConnectorAgent";

    /**
     * Handle to an instance of BasePropertyManager. 
     */
    protected BasePropertyManager propMgr = null;
    
    /**
     * Handle to an instance of BaseConnectionManager. 
     */
    protected BaseConnectionManager connMgr = null;
    
    /**
     * Handle to an instance of BaseBOHandler. 
     */
    protected BaseBOHandler boHandler = null;
    
    /**
     * Polling is performed on the <em>pollSession</em> associated with this
     * agent, and archival/in-progress processing is performed on the
     * <em>archivalSession</em> associated with this agent.<p>
     * 
     * The archivalSession is a separate session only when the connection
     * manager has an archive connection; otherwise it is the pollSession.
     */
    protected Session pollSession = null,
                      archivalSession = null;
                      
    // Array of JMS poller endpoints.
    protected MessageConsumer[] receivers = null;
    
    // JMS producer for the In-Progress destination.
    protected MessageProducer inProgressSender = null;
    
    // JMS producer for the Error destination.
    protected MessageProducer errorSender = null;
    
    // JMS producer for the Unsubscribed destination.
    protected MessageProducer unsubscribedSender = null;
    
    // JMS producer for the Archive destination.
    protected MessageProducer archiveSender = null;

    // ArrayList of in-doubt messages from the InProgress Queue waiting to be reprocessed.
    protected ArrayList recoveryList = new ArrayList();
    
    // Maximum number of polling rounds per call to pollForEvents.
    protected int pollQuantity = 0;
    
    // Event and message held for reposting on the next poll.
    protected BusinessObjectInterface eventOnHold = null;
    /**
     * Set only together with eventOnHold on a -9 post. Both are cleared after a repost that does
     * not return -9.
     */
    protected Message messageOnHold = null;
    
    // Contains the message format meta data.
    protected MessageFormatRepos repos = null;

    /**
     * init()<p>
     * 
     * This method initializes the parameters required by the agent.<p>
     *
     * @return The status of the initialization operation.
     */
    public int init() {
        WrapperUtil.traceEnter(traceID, "init");
        int returnCode = 0;
        try {
            initializeAgent();
            // Uses propMgr and connMgr, so it runs after initializeAgent and is skipped when
            // initializeAgent throws.
            checkForDevMode();
        } catch (ConfigurationException ce) {
            ce.printStackTrace();
            // Any configuration failure is reported to the framework as -1. The return code is
            // logged either way.
            returnCode = -1;
        }
        WrapperUtil.generateAndLogMsg(22099, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { new Integer(returnCode).toString() });
        WrapperUtil.traceExit(traceID, "init", returnCode);
        return returnCode;
    }
    
    // Initialize and use the test tool if it is available.
    private void checkForDevMode() throws ConfigurationException {
        String testToolClassName = "com.valredor.connectors.JMS.dev.TestTool.TestTool";
        // Any value of DevMode enables the test tool. The tool is optional: failures to load or
        // wire it are only traced and never stop initialization.
        if (propMgr.getProperty("DevMode") != null) {
            try {
                Class testToolClass = Class.forName(testToolClassName);
                Object testTool = testToolClass.newInstance();
                // The parameter type comes from a lazily filled static cache. classForName turns a
                // missing class into NoClassDefFoundError, which the catch below does not take
                // because it is an Error.
                Method setConnectionMethod = testToolClass.getMethod("setQueueConnection", new Class[] { queueConnectionClass == null ? (queueConnectionClass = classForName("javax.jms.QueueConnection")) : queueConnectionClass });
                setConnectionMethod.invoke(testTool, new Object[] { (QueueConnection)(connMgr.getConnection()) });
            } catch (Exception e) {
                JavaConnectorUtil.traceWrite(1, traceID + ": Failed to start test tool due to " + e.getClass().getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * initializeAgent()<p>
     * 
     * This method performs several actions required to load an agent for
     * polling: populating the property manager, loading a connection manager,
     * creating the poll and archival sessions, the receivers and producers,
     * extracting the message format properties, and initializing the BO
     * handler.<p>
     * 
     * @throws ConfigurationException
     *             if the configuration is invalid or a JMS resource could not
     *             be created.
     */
    protected void initializeAgent() throws ConfigurationException {
        StringBuffer buffer = new StringBuffer();
        initializeBasePropertyManager();    // initializes propMgr
        propMgr.validateProperties();
        
        String propertyOrDefault = propMgr.getPropertyOrDefault("ConnectorName", "");
        
        WrapperUtil.generateAndLogMsg(
            22000, 
            2, 
            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            new String[] { propertyOrDefault, getVersion() }
        );
        // The sessions and consumers below are created through connMgr, so it has to be
        // initialized first.
        initializeBaseConnectionManager();  // initializes connMgr
        
        if (JavaConnectorUtil.isTraceEnabled(3))
            JavaConnectorUtil.traceWrite(3, BaseConnectionManager.dumpConnection(connMgr.getConnection()));
        try {
			// archivalSession is a separate session only when an archive connection exists.
			// Otherwise every in-progress send, recovery browse and commit uses pollSession, and
			// each check-in or check-out commits that one session twice.
			pollSession = connMgr.createSession(false);
			if (connMgr.archiveConn != null) {
                archivalSession = connMgr.createSession(true);
			} else {
			    archivalSession = pollSession;
			}
        } catch (JMSException e) {
            String errorText = WrapperUtil.generateAndLogMsg(
                21014,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] { BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() }
            );
            throw new ConfigurationException(errorText);
        }

        if (this.isAgentCapableOfPolling()) {
            boolean useDurable = new Boolean(propMgr.getProperty("UseDurableSubscriptions")).booleanValue();
            String inputDestination = propMgr.getProperty("InputDestination");
            // Without InputDestination no receivers or producers are created and pollQuantity
            // stays 0. Initialization still succeeds, but every poll returns -1.
            if (inputDestination != null) {
    	        createReceiverList(inputDestination, useDurable);
    	        if (JavaConnectorUtil.isTraceEnabled(5)) {
	                // Tracing pending counts is best effort; its errors are dropped.
	                try { traceReceivers(); } catch (JMSException ignore) { }
    	        }
    	        // The in-progress queue is only set up on a queue session, because check-in
    	        // removes entries with a queue receiver and recovery browses the queue. On other
    	        // sessions InProgressDestination is ignored.
    	        if (archivalSession instanceof QueueSession) { // recovery mechanism requires queues for the original and copy
    	            inProgressSender = createProducer(archivalSession, "InProgressDestination");
    	            if (inProgressSender != null) {
	    	            buffer.setLength(0);
	    	            buffer.append(traceID).append(": Connector \"InProgressQueue\" set to Queue \"").append(WrapperUtil.getDestinationName(inProgressSender)).append("\".");
	    	            JavaConnectorUtil.traceWrite(5, buffer.toString());
		                // Recovery, and with it the InDoubtEvents check, runs only when an
		                // in-progress producer exists.
		                loadRecoveryList(archivalSession);
	                }
    	        }
    	        errorSender = createProducer(archivalSession, "ErrorDestination");
                if (errorSender != null) {
	                buffer.setLength(0);
    	            buffer.append(traceID).append(": Connector will devlier messages that contain and/or cause errors to the destination: \"").append(WrapperUtil.getDestinationName(errorSender)).append("\".");
    	            JavaConnectorUtil.traceWrite(5, buffer.toString());
    	        }
                unsubscribedSender = createProducer(archivalSession, "UnsubscribedDestination");
                if (unsubscribedSender != null) {
	                buffer.setLength(0);
    	            buffer.append(traceID).append(": Connector will devlier unsubscribed messages and messages producing unsubscribed business objects to the destination: \"").append(WrapperUtil.getDestinationName(unsubscribedSender)).append("\".");
    	            JavaConnectorUtil.traceWrite(5, buffer.toString());
    	        }
    	        archiveSender = createProducer(archivalSession, "ArchiveDestination");
                if (archiveSender != null) {
	                buffer.setLength(0);
    	            buffer.append(traceID).append(": Connector will archive all successfully processed messages in the destination: \"").append(WrapperUtil.getDestinationName(archiveSender)).append("\".");
    	            JavaConnectorUtil.traceWrite(5, buffer.toString());
    	        }
                String pollQuantityProperty = propMgr.getProperty("PollQuantity");
                try {
                    // Integer.parseInt also throws NumberFormatException for null, so an unset
                    // PollQuantity fails initialization as well.
                    pollQuantity = Integer.parseInt(pollQuantityProperty);
                } catch (NumberFormatException nfe) {
                    String errorText = WrapperUtil.generateAndLogMsg(22011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { pollQuantityProperty });
                    throw new ConfigurationException(errorText);
                }
            } else {
                WrapperUtil.generateAndLogMsg(22009, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { "InputQueue" });
            }
            
            BusinessObjectInterface formatMetaObject = getFormatMetaObject();
            // The repository is created even without a meta object. Conversion properties are only
            // extracted, and their output destinations checked, when one exists.
            repos = new MessageFormatRepos(propMgr);
            if (formatMetaObject != null) {
                repos.extractConversionProperties(formatMetaObject);
                validateConversionProperties();
                if (JavaConnectorUtil.isTraceEnabled(3)) {
                    buffer.setLength(0);
                    buffer.append(traceID).append(": The following message format(s) are supported for subscription delivery: ").append(repos.getSupportedFormatList());
                    JavaConnectorUtil.traceWrite(3, buffer.toString());
                    buffer.setLength(0);
                    buffer.append(traceID).append(": The following business object(s) are supported for request/response events: ").append(repos.getSupportedBusObjList());
                    JavaConnectorUtil.traceWrite(3, buffer.toString());
                }
            }
            
            // Must run before the reply destination lookup below, which stores its result in
            // boHandler.
            initializeBaseBOHandler();   // initializes boHandler
            
            String replyToDestination = propMgr.getProperty("ReplyToDestination");
            if (replyToDestination != null) {
                try {
                    // A connection-level reply destination that cannot be looked up fails
                    // initialization rather than the first request.
                    boHandler.connLevelReplyDestination = connMgr.lookupDestination(replyToDestination, pollSession);
                } catch (JMSException e) {
                    String errorText = WrapperUtil.generateAndLogMsg(22013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { replyToDestination, "ReplyToDestination", BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage() } );
                    throw new ConfigurationException(errorText);
                }
            }
        } else {
            WrapperUtil.generateAndLogMsg(22009, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { "InputDestination" });
        }
    }          
        
    /**
     * pollForEvents()<p>
     *
     * This method polls the input destinations for new messages, converts
     * each message to a business object and posts it to the InterChange
     * server. An event held back during a previous poll is reposted first.
     * Polling stops after PollQuantity rounds, when a round finds no new
     * messages, or when a post returns -9.<p>
     *
     * @return Success(0) if polling completed successfully.<p>
     *         Failure(-1) on a configuration or unsupported message error.<p>
     *         Failure(-2) on an unrecoverable processing error.<p>
     */
    public int pollForEvents() {
        WrapperUtil.traceEnter(traceID, "pollForEvents");
        int returnCode = 0;
        int i, i1;
        StringBuffer buffer = new StringBuffer();
        BusinessObjectInterface boi = null;
        // Empty when InputDestination was unset or held only blank names; every poll then fails
        // with -1.
        if (receivers == null || receivers.length == 0) {
            WrapperUtil.generateAndLogMsg(22109, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { "InputDestination" });
            returnCode = -1;
        } else {
            try {
                // Each round reads at most one message per receiver. For example, PollQuantity 3
                // with two input destinations gives at most six new messages per call. A
                // PollQuantity of 0 or less runs no round, so nothing is polled and a held event
                // is not reposted either.
                pollLoop:
                for (i = 0; i < pollQuantity; i++) {
                    if (JavaConnectorUtil.isTraceEnabled(5)) {
                        buffer.setLength(0);
                        buffer.append(traceID).append(": Beginning poll loop ").append(i + 1).append(" of ").append(pollQuantity).append(".");
                        JavaConnectorUtil.traceWrite(5, buffer.toString());
                    }
                    Message message = null;
                    boolean newMessage = false;
                    // An event held after a -9 result is reposted before anything new is read. It
                    // is reposted only when both held fields are set.
                    if (eventOnHold != null && messageOnHold != null) {
                        // This break is outside the receiver loop, so another -9 ends polling for
                        // this call and the event stays held.
                        if (postBusObj(eventOnHold, messageOnHold) == -9) break;
                        eventOnHold = null;
                        messageOnHold = null;
                    }
                    
                    // Loop through all receivers looking for new messages.
                    for (i1 = 0; i1 < receivers.length; i1++) {
                        MessageConsumer receiver = receivers[i1];
                        if (receiver != null) {
                            message = this.checkOutNextMessage(receiver);
                            if (message == null)
                                continue;
                            else
                                newMessage = true;
                            if (JavaConnectorUtil.isTraceEnabled(1)) {
                                buffer.setLength(0);
                                buffer.append(traceID).append(": Retrieved message ").append(WrapperUtil.describe(message)).append(".");
                                JavaConnectorUtil.traceWrite(1, buffer.toString());
                            }
                            if (JavaConnectorUtil.isTraceEnabled(5)) {
                                buffer.setLength(0);
                                buffer.append(traceID).append(": Checked out message:\n").append(MessageUtil.dumpMessage(message));
                                JavaConnectorUtil.traceWrite(5, buffer.toString());
                            }
                            try {
                            	// If we have a message, process it.
                                boi = convertMessageToBusObj(message, MessageUtil.getMessageFormat(message, propMgr.getProperty("MessageFormatProperty")), WrapperUtil.getDestinationName(receiver));
                                // A null business object is routed like an unsubscribed one.
                                if (boi == null) {
                                    checkInMessage(message, unsubscribedSender);
                                } else {
                                    // -9 stops the whole poll. The message was not checked in, so
                                    // while it is held it stays in the in-progress queue, if one
                                    // is used.
                                    if (postBusObj(boi, message) == -9) break pollLoop;
                                }
                            } catch (MessageProcessingException e) {
                                // A conversion failure sends only this message to the error
                                // destination, and polling carries on. A synchronous requester
                                // gets a -1 report with the reason.
                                checkInMessage(message, errorSender);
                                if (isSyncProcess(message))
                                	sendReportMessage(message, null, -1, e.getMessage(), "true");
                            }
                        }
                    } //for (i1
                    // A round in which no receiver returned a message ends polling early, even
                    // before PollQuantity rounds.
                    if (!newMessage) break;  // No new messages waiting for checkout - end polling.
                } // for (i
            } catch (ConfigurationException ce) {
                WrapperUtil.generateAndLogMsg( 21011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { ce.getMessage() } );
                returnCode = -1;
            } catch (UnrecoverableProcessingException e) {
                WrapperUtil.generateAndLogMsg( 21010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null );
                returnCode = -2;
            } catch (UnsupportedMessageClassException e) {
                WrapperUtil.generateAndLogMsg(21021, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
                returnCode = -1;
            }
        }
        WrapperUtil.traceExit(traceID, "pollForEvents", returnCode);
        return returnCode;
    }
    
    /**
     * postBusObj()<p>
     *
     * This method posts the supplied business object to the InterChange
     * server, synchronously through its collaboration if the message requests
     * a synchronous process, otherwise asynchronously. A report message is
     * sent for synchronous processes. The message is then checked into the
     * archive, unsubscribed or error destination depending on the result; on
     * -9 the event and message are held for the next poll.<p>
     * 
     * @param boi
     *            The populated business object.
     * @param message
     *            A handle to the incoming JMS message.
     * @return The result code of the post.<p>
     */
    protected int postBusObj(BusinessObjectInterface boi, Message message)
      throws ConfigurationException, 
             UnrecoverableProcessingException,
             UnsupportedMessageClassException
    {
        int returnCode = 0;
        StringBuffer buffer = new StringBuffer();
        if (!isSubscribed(boi.getName(), boi.getVerb())) {
            String errorText = WrapperUtil.generateAndLogMsg(22100, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { boi.getName(), boi.getVerb() });
            // -7 is routed to the unsubscribed destination below. A synchronous requester receives
            // the reason in its report.
            returnCode = -7;
            if (isSyncProcess(message))
            	sendReportMessage(message, boi, returnCode, errorText, "true");
        } else if (isSyncProcess(message)) {
            ReturnStatusDescriptor retval = null;
            BusinessObjectInterface formatMetaObject = this.getFormatMetaObject();
            String collabName = null;
            // The meta object attribute naming the collaboration for a sync request is built from
            // BO name and verb. For example, BO Customer with verb Create looks up attribute
            // Customer_Create.
            String objectKey = boi.getName()+"_"+boi.getVerb();
            if (formatMetaObject != null) {
                collabName = getCollabName(formatMetaObject, objectKey);
            }
            // Without a meta object or a CollaborationName entry, a synchronous request cannot be
            // served. The requester gets a -1 report, and the ConfigurationException ends the
            // whole poll with -1 before the message is checked in.
            if (collabName == null) {
                String errorText = WrapperUtil.generateAndLogMsg(21009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
                sendReportMessage(message, boi, -1, errorText, "true");
                throw new ConfigurationException(errorText);
            }
            retval = new ReturnStatusDescriptor();
            // Check for DoNotReportBusObj property
            String doNotReport;
            if (JavaConnectorUtil.isTraceEnabled(2)) {
                buffer.setLength(0);
                buffer.append(traceID).append(": Business object ")
                    .append(WrapperUtil.describe(boi))
                    .append(" being posted to the InterChange server synchronously.");
                JavaConnectorUtil.traceWrite(2, buffer.toString());
            }
            executeCollaboration(collabName, boi, retval);
            returnCode = retval.getStatus();
            if (JavaConnectorUtil.isTraceEnabled(2)) {
                buffer.setLength(0);
                buffer.append(traceID).append(": Business object ")
                    .append(WrapperUtil.describe(boi))
                    .append(" posted to the InterChange server synchronously, result = ")
                    .append(returnCode);
                JavaConnectorUtil.traceWrite(2, buffer.toString());
            }
            // formatMetaObject is non-null here, because a null one leaves collabName null and
            // throws above.
            try {
                doNotReport = formatMetaObject.getDefaultAttrValue(
                    "DoNotReportBusObj");
            } catch (CxObjectNoSuchAttributeException e) {
                // The property was not found in the meta object. 
                doNotReport = "false";
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    buffer.setLength(0);
                    buffer.append(traceID).append(": Attribute \"")
                        .append("DoNotReportBusObj")
                        .append("\" not found in the static meta object ")
                        .append(formatMetaObject.getName())
                        .append(". The default behaviour is to populate the serialized BO in the report message body.");
                        JavaConnectorUtil.traceWrite(5, buffer.toString());
                }
            }
            // The report carries the collaboration's own status and error text. returnCode holds
            // the same status, so the routing below agrees with what the requester is told.
            sendReportMessage(message, boi, retval.getStatus(), retval.getErrorString(), doNotReport);
        } else {
            // Asynchronous path: the status returned by gotApplEvent alone decides where the
            // message goes.
            returnCode = gotApplEvent(boi);
            if (JavaConnectorUtil.isTraceEnabled(2)) {
                buffer.setLength(0);
                buffer.append(traceID).append(": Business object ")
                    .append(WrapperUtil.describe(boi))
                    .append(" posted to the InterChange server asynchronously, result = ")
                    .append(returnCode);
                JavaConnectorUtil.traceWrite(2, buffer.toString());
            }
        }
        // Result routing: 0 or more archives the message. -7 (not subscribed) and -10 go to the
        // unsubscribed destination. -9 holds event and message for the next poll without a
        // check-in. Any other negative value goes to the error destination. If the chosen
        // destination is not configured, check-in discards the message.
        if (returnCode >= 0)
            checkInMessage(message, archiveSender);
        else if (returnCode == -7 || returnCode == -10)
            checkInMessage(message, unsubscribedSender);
        else if (returnCode == -9) {
            // hold event and message for the next poll
            eventOnHold = boi;
            // Event and message are held as a pair. pollForEvents reposts only when both are set.
            messageOnHold = message;
        } else
            checkInMessage(message, errorSender);
        return returnCode;
    } // postBusObj
    
    /**
     * convertMessageToBusObj()<p>
     * 
     * This method converts a message and its headers to a business object,
     * using the conversion properties found for the message format and the
     * destination the message came from. If the resulting business object
     * has no verb, the configured verb or else the connector default verb is
     * set.<p>
     * 
     * @param message
     *            The JMS message to convert.
     * @param messageFormat
     *            The message format of the JMS message.
     * @param destinationName
     *            The name of the destination whence the message originated.
     * @return A business object populated with the data and properties of the
     *         JMS message supplied.
     * @throws MessageProcessingException
     *             if the business object could not be created or populated,
     *             or its verb could not be set.
     * @throws ConfigurationException
     * @throws UnrecoverableProcessingException
     * @throws UnsupportedMessageClassException
     *             if the message is an unsupported JMS interface.
     */
    private BusinessObjectInterface convertMessageToBusObj(
        Message message, 
        String messageFormat,
        String destinationName 
    )
        throws MessageProcessingException,
        ConfigurationException,
        UnrecoverableProcessingException,
        UnsupportedMessageClassException
    {
    	BusinessObjectInterface boi = null;
        WrapperUtil.traceEnter(traceID, "convertMessageToBusObj for message " + WrapperUtil.describe(message));
        // Settings are chosen by both message format and source destination, so one format can map
        // to different business objects on different inputs.
        ConversionProperties conversionProperties = repos.getConversionProperties(messageFormat, destinationName);
        DataHandler pollDataHandler = conversionProperties.pollDataHandler;
        // Without a configured BO name, no BO is created here and fillInBO receives null.
        if (conversionProperties.busObjName != null) {                
            try {
                boi = JavaConnectorUtil.createBusinessObject(conversionProperties.busObjName);
            } catch (BusObjSpecNameNotFoundException e) {
                String errorText = WrapperUtil.generateAndLogMsg(21007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { conversionProperties.busObjName });
                throw new MessageProcessingException(errorText);
            }
        }        
        
        // Fill-in the BO.
    	boi = MessageUtil.fillInBO(boi, pollDataHandler, message, conversionProperties);

        // ObjectEventId = WBIAM hdr, or else the JMS message ID
        try {
            String eventId = null;
            // A WBIAM string property takes precedence over the JMS message ID as ObjectEventId,
            // and a blank value is not written. A failure to set it is logged but does not stop
            // conversion.
            eventId = message.getStringProperty("WBIAM");
            if (eventId == null) eventId = message.getJMSMessageID();
            if (eventId != null && eventId.trim().length() != 0) boi.setAttrValue("ObjectEventId", eventId);
        } catch (CxObjectNoSuchAttributeException e) {
            WrapperUtil.generateAndLogMsg(22115, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.describe(message) });
        } catch (CxObjectInvalidAttrException e) {
            WrapperUtil.generateAndLogMsg(22115, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.describe(message) });
        } catch (JMSException jmse) {
            WrapperUtil.generateAndLogMsg(22115, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.describe(message) });
        }
        
        // If the BO's verb is unset, set to a default value. The order of retrieval
        // is BO-specific verb (set during fill-in), configured verb, then the default verb set by the user.
        if (boi.getVerb() == null || boi.getVerb().equals("")) {
            // Verb precedence: a verb set during fill-in is kept; otherwise the verb configured
            // for this format and destination is used; otherwise the connector DefaultVerb. An
            // invalid verb fails only this message.
            if (conversionProperties.busObjVerb != null) { // use configured verb
                try {
                    boi.setVerb(conversionProperties.busObjVerb);
                    JavaConnectorUtil.traceWrite(3, traceID + ": Changed verb of business object \"" +
                        boi.getName() + "\" to \"" + boi.getVerb() + "\".");
                } catch (BusObjInvalidVerbException e) {
                    String errorText = WrapperUtil.generateAndLogMsg(25007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { boi.getName(), conversionProperties.busObjVerb, e.getMessage() });
                    throw new MessageProcessingException(errorText);
                }
            } else { // use connector default verb
                String defaultVerb = null;
                try {
                    // DefaultVerb may be unset, in which case null is passed to setVerb.
                    defaultVerb = propMgr.getPropertyOrDefault("DefaultVerb", null);
                    boi.setVerb(defaultVerb);
                    JavaConnectorUtil.traceWrite(3, traceID + ": Verb of the business object \"" +
                        boi.getName() + "\" set to the default \"" + boi.getVerb() + "\".");
                } catch (BusObjInvalidVerbException e) {
                    String errorText = WrapperUtil.generateAndLogMsg(25007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { boi.getName(), defaultVerb, e.getMessage() });
                    throw new MessageProcessingException(errorText);
                }
            }
        }

        // Populate child objects from additional headers        
        MessageUtil.populateChildMO(boi, message, destinationName, propMgr.getProperty("MessageFormatProperty"));
        
        WrapperUtil.traceExit(traceID, "convertMessageToBusObj for message " + WrapperUtil.describe(message), boi);
        return boi;
    } // convertMessageToBusObj
    
    /**
     * checkOutNextMessage()<p>
     * 
     * This method returns the next in-doubt message waiting for reprocessing,
     * or else the next message available on the supplied receiver. If an
     * 'in progress' destination is used, a copy of a newly received message
     * is put there, both sessions are committed, and the copy is returned.<p>
     *  
     * @param receiver
     *            The JMS receiver.
     * @return message The JMS message object, or null if none is available.
     * @throws UnrecoverableProcessingException
     *             if the message could not be received or copied.
     * @throws UnsupportedMessageClassException
     *             if the message is an unsupported JMS interface
     */
    private Message checkOutNextMessage(MessageConsumer receiver)
        throws UnrecoverableProcessingException,
        UnsupportedMessageClassException
    {
        WrapperUtil.traceEnter(traceID, "checkOutNextMessage");
        Message message = null;
        StringBuffer buffer = new StringBuffer();
        // In-doubt messages loaded at startup come before new input, one per call, whichever
        // receiver is being asked. They already sit in the in-progress queue, so no copy is made
        // for them.
        if (recoveryMessagesWaiting()) {
            // Recovered in-doubt message waiting for processing.
            message = (Message) recoveryList.remove(0);
            if (JavaConnectorUtil.isTraceEnabled(5)) {
                buffer.setLength(0);
                buffer.append(traceID).append(": Re-processing message ").append(WrapperUtil.describe(message)).append(" as it is considered to be \"in-doubt\".");
                JavaConnectorUtil.traceWrite(5, buffer.toString());
            }
        } else {
            // No recovered polls waiting for reprocessing. Get the next
            // message if it exists.
            try {
                // receiveNoWait never blocks, so a poll only picks up messages already waiting.
                // Null means this destination has none.
                message = receiver.receiveNoWait();
				if (message != null) {
					if (JavaConnectorUtil.isTraceEnabled(5)) {
						buffer.setLength(0);
						buffer.append(traceID).append(": Retrieved message ").append(WrapperUtil.describe(message)).append(" from destination \"").append(WrapperUtil.getDestinationName(receiver)).append("\".");
						JavaConnectorUtil.traceWrite(5, buffer.toString());
						buffer.setLength(0);
						buffer.append(traceID).append(": Retrieved message dump \n").append(MessageUtil.dumpMessage(message));
						JavaConnectorUtil.traceWrite(5, buffer.toString());
					}
					// Move polled message to 'in progress' queue (if used), and
					// commit polling session.
					if (inProgressSender != null) {
						// The copy is sent and archivalSession committed before pollSession
						// commits the receive. If the agent stops between the two commits, the
						// original is still on the input destination and the copy is in the
						// in-progress queue. The message may then be processed twice but is not
						// lost. Reversing the order opens a window in which it exists nowhere.
						Message copyMessage = createBlankMessage(message, archivalSession);
						MessageUtil.copyMessage(message, copyMessage, true, propMgr.getProperty("MessageFormatProperty"));
						connMgr.send(inProgressSender, copyMessage, DeliveryMode.PERSISTENT, copyMessage.getJMSPriority(), 0);
						archivalSession.commit();
						pollSession.commit();
						//Return the new message to the caller.
						buffer.setLength(0);
						buffer.append(traceID).append(": Put copy of message ").append(WrapperUtil.describe(message)).append(" in destination \"").append(WrapperUtil.getDestinationName(receiver)).append("\" and discarded original.");
						JavaConnectorUtil.traceWrite(5, buffer.toString());
						// The copy is handed back instead of the original because checkInMessage
						// finds the in-progress entry by JMSMessageID. That is the ID the copy was
						// given when it was sent to the in-progress queue.
						message = copyMessage;
					}
				} else {
				    buffer.setLength(0);
				    buffer.append(traceID).append(": No messages available for retrieval in destination ").append(WrapperUtil.getDestinationName(receiver));
				    JavaConnectorUtil.traceWrite(1, buffer.toString());
				}
			} catch (JMSException e) {
				String errorText = WrapperUtil.generateAndLogMsg( 24004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.getDestinationName(receiver), BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
				throw new UnrecoverableProcessingException(errorText);
			} catch (MessageProcessingException e) {
			    throw new UnrecoverableProcessingException(e.getMessage());
			}
		}
		WrapperUtil.traceExit(traceID, "checkOutNextMessage", message);
		return message;
	}
    
    /**
     * checkInMessage()<p>
     * 
     * This method checks the supplied message into the supplied sender. If an
     * 'in progress' destination is used, the message is first removed from
     * it. If a sender is supplied, a copy of the message is put in its
     * destination. Both sessions are then committed.<p>
     * 
     * @param message
     *            The message to archive.
     * @param sender
     *            The JMS producer for the archive destination, or null.
     * @throws UnrecoverableProcessingException
     *             if the message could not be removed, copied or committed.
     * @throws UnsupportedMessageClassException
     *             if the message is an unsupported JMS interface.
     */
    private void checkInMessage(Message message, MessageProducer sender)
        throws UnrecoverableProcessingException,
        UnsupportedMessageClassException
    {
        WrapperUtil.traceEnter(traceID, "checkInMessage for message " + WrapperUtil.describe(message));
        StringBuffer buffer = new StringBuffer();
        if (inProgressSender != null) {
            try {
                // Construct a filter to select the in-doubt message (selection is the MessageID in doubt).
                String selector = "JMSMessageID = '" + message.getJMSMessageID() + "'";
                // The selector matches a single message by the ID of its in-progress entry. This
                // is why checkOutNextMessage returns the copy, and why recovered messages come
                // straight from a browse of that queue. The casts hold because inProgressSender is
                // only created when archivalSession is a QueueSession.
                MessageConsumer consumer = ((QueueSession)archivalSession).createReceiver(((QueueSender)inProgressSender).getQueue(), selector);
                try {
                // Get the next message in this "selection". If not found, raise exception due to unexpected result.
                if (consumer.receiveNoWait() == null) {
					// No match means the in-progress entry is gone or the ID does not belong to
					// it. Check-in cannot proceed consistently, so this is unrecoverable and ends
					// pollForEvents with -2.
					WrapperUtil.generateAndLogMsg( 26029, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.describe(message), WrapperUtil.getDestinationName(inProgressSender) } );
					throw new UnrecoverableProcessingException();
                }
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    buffer.setLength(0);
                    buffer.append(traceID).append(": Removed message ").append(WrapperUtil.describe(message)).append(" from queue \"").append(WrapperUtil.getDestinationName(consumer)).append("\".");
                    JavaConnectorUtil.traceWrite(5, buffer.toString());
                }
                } finally {
                // The receive above belongs to the archivalSession transaction, so the removal is
                // committed in the same step as the copy to sender below.
                consumer.close();
                }
            } catch (JMSException e) {
				String errorText = WrapperUtil.generateAndLogMsg( 26028, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.describe(message), WrapperUtil.getDestinationName(inProgressSender), BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
				throw new UnrecoverableProcessingException(errorText);
            }
        }
    	// If the sender is provided, put a copy of the message in its destination.
        // Both sessions are committed either way.
        try {
            if (sender != null) {
                Message archiveMessage = createBlankMessage(message, archivalSession);
                MessageUtil.copyMessage(message, archiveMessage, false, propMgr.getProperty("MessageFormatProperty"));
                connMgr.send(sender, archiveMessage, DeliveryMode.PERSISTENT, archiveMessage.getJMSPriority(), 0);
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    buffer.setLength(0);
                    buffer.append(traceID).append(": Put copy of message in destination \"").append(WrapperUtil.getDestinationName(sender)).append("\".");
                    JavaConnectorUtil.traceWrite(5, buffer.toString());
                }         
            }
            // Committed in the same order as at check-out: archival first, then poll. Both
            // sessions commit even when sender is null. In that case the message is simply
            // discarded once it has left the in-progress queue.
            archivalSession.commit();
            pollSession.commit();
        } catch (JMSException e) {
			String errorText = WrapperUtil.generateAndLogMsg(
			    26028,
			    6,
			    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			    new String[] {
			        WrapperUtil.describe(message),
			        WrapperUtil.getDestinationName(inProgressSender),
			        BaseConnectionManager.describeConnection(connMgr.getConnection()),
			        e.getMessage(),
			        "" + e.getLinkedException()
                }
			);
			throw new UnrecoverableProcessingException(errorText);
        } catch (MessageProcessingException e) {
            throw new UnrecoverableProcessingException(e.getMessage());
        }
        WrapperUtil.traceExit(traceID, "checkInMessage for message " + WrapperUtil.describe(message));
    }
    
    /**
     * terminate()<p>
     * 
     * This method is called by the framework to uninitialize the connector.<p>
     * 
     * @return Status of the termination operation. Success(0) or Failure(-1).
     */
    public int terminate() {
        WrapperUtil.traceEnter(traceID, "terminate");
        int returnCode = 0;
        try {
            // Any JMSException while closing yields -1. Resources after the failing one are left
            // open.
            closeConnection();
        } catch (JMSException e) {
            WrapperUtil.generateAndLogMsg(
                22901,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[] { BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() }
            );
            returnCode = -1;
        }
        WrapperUtil.traceExit(traceID, "terminate", returnCode);
        return returnCode;
    }

    /**
     * closeConnection()<p>
     * 
     * This method closes the receivers and producers, unsubscribes from the
     * topics listed in the 'UnsubscribeOnTerminate' property, and closes the
     * poll and archival sessions and the connections. Called during shutdown by terminate().<p>
     * 
     * @throws JMSException
     *             if a JMS resource encountered an error while closing.
     */
    private void closeConnection() throws JMSException {
        StringBuffer buffer = new StringBuffer();
        // Close order: consumers and producers first, then topic unsubscriptions, then
        // pollSession and a separate archivalSession, then the connections. A JMSException from
        // a close aborts the remaining steps.
        if (receivers != null) {
            for (int i = 0; i < receivers.length; i++)
                receivers[i].close();
        }
        if (archiveSender != null)
            archiveSender.close();
        if (errorSender != null)
            errorSender.close();
        if (inProgressSender != null)
            inProgressSender.close();
        if (unsubscribedSender != null)
            unsubscribedSender.close();
        String unsubscribeList = propMgr.getProperty("UnsubscribeOnTerminate");
        if (unsubscribeList != null) {
            // Semicolon separated, so "T1;;T2" unsubscribes T1 and T2. A failed unsubscribe is
            // logged as a warning and the remaining topics are still tried.
            StringTokenizer st = new StringTokenizer(unsubscribeList, ";");
            String topic = null;
            while (st.hasMoreTokens()) {
                topic = st.nextToken();
                if (topic != null && topic.trim().length() != 0) {
                    try {
                        connMgr.unsubscribe(topic, pollSession);
                        buffer.setLength(0);
                        buffer.append(traceID).append(": Unsubscribed from topic \"").append(topic).append("\".");
                        JavaConnectorUtil.traceWrite(5, buffer.toString());
                    } catch (JMSException jmse) {
                        WrapperUtil.generateAndLogMsg(22116, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { topic });
                    }
                }
            }
        }
        if (pollSession != null)
            pollSession.close();
        if (archivalSession != null && archivalSession != pollSession)
            archivalSession.close();
        // Uses connMgr.conn directly; a null connection is skipped.
        if (connMgr.conn != null) {
            buffer.setLength(0);
            buffer.append(traceID).append(": Closing connection to ").append(BaseConnectionManager.describeConnection(connMgr.conn));
            JavaConnectorUtil.traceWrite(5, buffer.toString());
            connMgr.conn.close();
        }
        if (connMgr.archiveConn != null && connMgr.archiveConn != connMgr.conn)
            connMgr.archiveConn.close();
    }
    
    /**
     * createReceiverList()<p>
     * 
     * This method populates the connector's receivers field with a
     * MessageConsumer created against each supplied destination.<p>
     * 
     * @param destinationList
     *            A string of destinations names delimited by the ';'
     *            character.
     * @param durable
     *            Indicates whether to create durable subscribers against each
     *            destination, or not.
     * @throws ConfigurationException
     *             If a receiver object could not be created against one or more
     *             of the supplied destinations.
     */
    private void createReceiverList(String destinationList, boolean durable) throws ConfigurationException {
        ArrayList receiverList = new ArrayList();
        // Blank entries are skipped, so "Q1; ;Q2" gives two receivers. A single failing
        // destination fails initialization, and a list of only blanks yields an empty array.
        StringTokenizer st = new StringTokenizer(destinationList, ";");
        String destinationName = null;
        while (st.hasMoreTokens()) {
            destinationName = st.nextToken();
            if (destinationName != null && destinationName.trim().length() != 0) {
                try {
                    receiverList.add(connMgr.createConsumer(pollSession, destinationName, null, durable));
                } catch (JMSException e) {
                    String errorText = WrapperUtil.generateAndLogMsg(22012, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { destinationName, BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
                    throw new ConfigurationException(errorText);
                }
            }
        }
        this.receivers = new MessageConsumer[receiverList.size()];
        receiverList.toArray(receivers);
    }

    /**
     * traceReceivers()<p>
     * 
     * Displays the destinations from which this connector will be polling events.
     * 
     * @throws JMSException
     *             If a JMS resource encountered an error during a JMS
     *             operation.
     */
    private void traceReceivers() throws JMSException {
        for (int i = 0, length = receivers.length; i < length; i++) {
            MessageConsumer receiver = receivers[i];
            StringBuffer buffer = new StringBuffer();
            buffer.append(traceID).append(": Connector set to poll destination \"").append(WrapperUtil.getDestinationName(receiver)).append("\". ");
            buffer.append(connMgr.getMessageCount(pollSession, receiver)).append(" message(s) currently pending.");
            JavaConnectorUtil.traceWrite(5, buffer.toString());
        }
    }
    
    /**
     * createProducer()<p>
     * 
     * Creates a producer for the destination named by the supplied connector
     * property.<p>
     * 
     * @param session
     *            The session on which to create the producer.
     * @param propertyName
     *            The name of the connector property holding the destination name.
     * @return The producer, or null if the property is not set.
     * @throws ConfigurationException
     *             If the producer could not be created.
     */
    private MessageProducer createProducer(Session session, String propertyName) throws ConfigurationException {
        String destinationName = propMgr.getProperty(propertyName);
        // An unset property disables that destination. The field stays null, and the matching step
        // is skipped at check-out or check-in.
        if (destinationName == null)
            return null;
        try {
            return connMgr.createProducer(session, destinationName);
        } catch (JMSException e) {
            String errorText = WrapperUtil.generateAndLogMsg(22013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { destinationName, propertyName, BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
            throw new ConfigurationException(errorText);
        }
    }
    
    /**
     * loadRecoveryList()<p>
     * 
     * This method handles the recovered messages currently pending within the
     * 'in progress' queue. Message processing is determined using the 'in doubt'
     * behavior set by the connector property 'InDoubtEvents'. The available
     * options are:<p>
     * 
     * <ul>
     * <li>FailOnStartup - prevents startup if messages are present in the 'In
     * Progress' destination.<p>
     * <li>Ignore - simply ignores any messages found in the 'In Progress'
     * destination and continues with normal operation.<p>
     * <li>Reprocess - adds any messages currently in the 'In Progress
     * destinaton' to the reprocessing list, to be processed before any other
     * messages are polled.<p>
     * <li>LogError - logs an error message that contains the number of
     * messages in the 'In Progress' destination.
     * </ul><p>
     * @param session A handle to a QueueSession.
     * 
     * @throws ConfigurationException
     *             If in-doubt message processing encountered an error, such as
     *             an unsupported configuration property value, or command.
     */
    private void loadRecoveryList(Session session)
        throws ConfigurationException
    {
        // List which holds messages being recovered post failure.
        recoveryList = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        WrapperUtil.traceEnter(traceID, "getInDoubtMessageList");
        String inDoubtProperty = propMgr.getProperty("InDoubtEvents");
        List validActions = new ArrayList();
        validActions.add("FailOnStartup");
        validActions.add("Ignore");
        validActions.add("Reprocess");
        validActions.add("LogError");
        // The value must match one of the four names exactly and case-sensitively; an unset
        // property is rejected too.
        if (!validActions.contains(inDoubtProperty)) {
            String errorText = WrapperUtil.generateAndLogMsg(21005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { "InDoubtEvents", inDoubtProperty, validActions.toString() } );
            throw new ConfigurationException(errorText);
        }
        // Retrieve any messages currently pending in the In Progress destination.
        try {
            // Browsing leaves the messages in the queue, and only a later check-in removes them.
            // Reprocess keeps them in recoveryList, so checkOutNextMessage hands them out before
            // any new input.
            QueueBrowser browser = ((QueueSession)session).createBrowser(((QueueSender)inProgressSender).getQueue());
            for (Enumeration e = browser.getEnumeration(); e.hasMoreElements();) {
                recoveryList.add(e.nextElement());
            }
            browser.close();
        } catch (JMSException e) {
            String errorText = WrapperUtil.generateAndLogMsg(24006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { WrapperUtil.getDestinationName(inProgressSender), BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
            throw new ConfigurationException(errorText);
        }
        // Process the list depending on size and the value of InDoubtEvents
        // property.
        int size = recoveryList.size();
        // Ignore and LogError clear the list but leave the messages in the in-progress queue, so
        // they are found again at the next startup.
        if (size > 0) {
            // FailOnStartup fails only when the queue actually holds messages; an empty queue
            // starts normally under any setting.
            if (inDoubtProperty.equals("FailOnStartup")) {
                String errorText = WrapperUtil.generateAndLogMsg(22007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { Integer.toString(size), WrapperUtil.getDestinationName(inProgressSender) });
                throw new ConfigurationException(errorText);
            } else if (inDoubtProperty.equals("LogError")) {
                WrapperUtil.generateAndLogMsg(22010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { Integer.toString(size), WrapperUtil.getDestinationName(inProgressSender) });
                // Clear list, leave end state of messages as is in 'In Progress'.
                recoveryList.clear();
            } else if (inDoubtProperty.equals("Reprocess")) {
                // Populate tracing info.
                buffer.setLength(0);
                buffer.append(traceID).append(": The ").append(size).append(" message(s) in destination \"").append(WrapperUtil.getDestinationName(inProgressSender)).append("\" will be reprocessed during the next call to pollForEvents.");
                JavaConnectorUtil.traceWrite(5, buffer.toString());
            } else {
                // Populate tracing info.
                buffer.setLength(0);
                buffer.append(traceID).append(": The ").append(size).append(" message(s) in destination \"").append(WrapperUtil.getDestinationName(inProgressSender)).append("\" will be ignored");
                JavaConnectorUtil.traceWrite(5, buffer.toString());
                recoveryList.clear();
            }
        }
        WrapperUtil.traceExit(traceID, "getInDoubtMessageList", recoveryList);
    }
    
    /**
     * recoveryMessagesWaiting()<p>
     * 
     * Indicates whether any previously in doubt messages loaded by
     * loadRecoveryList are waiting to be reprocessed.<p>
     * 
     * @return Indicates whether there are any pending recovered poll messages
     *         waiting for reprocessing.<p>
     */
    private boolean recoveryMessagesWaiting() {
        return !recoveryList.isEmpty();
    }
                
    /**
     * getFormatMetaObject()<p>
     * 
     * This method returns the business object named by the
     * 'ConfigurationMetaObject' property, the "static meta object", or null
     * if the property is not set.<p>
     * 
     * @return A populated business object, or null.
     * @throws ConfigurationException
     *             If the meta object could not be created.
     */
    private BusinessObjectInterface getFormatMetaObject()
        throws ConfigurationException
    {
        String metaObjectName = propMgr.getPropertyOrDefault("ConfigurationMetaObject", null);
        BusinessObjectInterface boi = null;           
        StringBuffer buffer = new StringBuffer();
        if (metaObjectName != null) {
            try {                       
                boi = JavaConnectorUtil.createBusinessObject(metaObjectName);
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    buffer.setLength(0);
                    buffer.append(traceID).append(": Retrieved message format meta object:\n").append(boi.dump());
                    JavaConnectorUtil.traceWrite(5, buffer.toString());
                }
            } catch (BusObjSpecNameNotFoundException e) {
                String errorText = WrapperUtil.generateAndLogMsg(21007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { metaObjectName });
                throw new ConfigurationException(errorText);
            }
        }
        return boi;
    }
    
    /**
     * getCollabName()<p>
     * 
     * This method returns the collaboration name associated with the
     * supplied attribute of the meta object.<p>
     * 
     * The application specific text of the attribute is a list of
     * name=value pairs delimited by ';'. The value of the pair named
     * 'CollaborationName' is returned.<p>
     * 
     * @param boi
     *            A populated business object.
     * @param attributeName
     *            The name of the attribute whose content is being parsed.
     * @return The collaboration name parsed from the attribute, or null.
     * @throws ConfigurationException
     *             If the attribute does not exist or its text is malformed.
     */
    protected String getCollabName(BusinessObjectInterface boi, String attributeName)
        throws ConfigurationException
    {
        WrapperUtil.traceEnter(traceID, "getCollabName for static Meta object " + WrapperUtil.describe(boi));
        String collabName = null;
        String appArgs = null;
        String attrName = attributeName;
        // Collection of attribute names and values separated by the ';' character.
        CxObjectAttr attrDesc = null;
        try {
            // A missing attribute, such as no entry for this BO and verb, is a configuration error
            // rather than a null result.
            attrDesc = boi.getAttrDesc(attrName);
        } catch (CxObjectNoSuchAttributeException e) {
            String errorText = WrapperUtil.generateAndLogMsg ( 23004, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { attrName, boi.getName(), e.getMessage() } );
            throw new ConfigurationException(errorText);
        }
        appArgs = attrDesc.getAppText();
        // Parse attribute name and value pairs.
        if (appArgs != null && appArgs.length() > 0) {
            // appText is a list of name=value pairs separated by ';'. For example,
            // "CollaborationName = OrderCollab ; X=1" gives OrderCollab. The name matches
            // case-insensitively, both sides are trimmed, and the first match wins. No match
            // yields null.
            StringTokenizer st = new StringTokenizer(appArgs, ";");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                int mark = token.indexOf("=");
                String fieldName = null;
                String fieldValue = null;
                try {
                    // A token without '=' makes indexOf return -1, so substring throws and the
                    // text is reported as malformed.
                    fieldName = token.substring(0, mark).trim();
                    fieldValue = token.substring(mark + 1).trim();
                } catch (Exception e) {
                    String errorText = WrapperUtil.generateAndLogMsg(23007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { token, attrDesc.getName(),  "=", ";"} );
                    throw new ConfigurationException(errorText);
                }
                if (fieldName.equalsIgnoreCase("CollaborationName")) {
                    collabName = fieldValue;
                    break;
                }
            }
        }

        WrapperUtil.traceExit(traceID, "getCollabName for static Meta object " + WrapperUtil.describe(boi));
        return collabName;
    }
    
    /**
     * Lazily filled by classForName; one serves as a lock object, the other as a reflection
     * parameter type.
     */
    static Class dataHandlerClass;
    static Class queueConnectionClass;

    /**
     * createDataHandler(ConversionProperties conversionProperties)<p>
     * 
     * Creates a DataHandler configured by the supplied conversion properties.
     * Creation is synchronized on the DataHandler class, since the config
     * meta object name is set on it statically.<p>
     * 
     * @param conversionProperties
     *            Contains the DataHandler configuration properties.
     * @throws ConfigurationException
     *             If the DataHandler could not be created.
     */
    public static DataHandler createDataHandler(ConversionProperties conversionProperties)
        throws ConfigurationException
    {
        DataHandler dataHandler = null;
        // Locked on the DataHandler class object, so setting the static config meta object name
        // and creating the handler happen as one step. Otherwise concurrent creations could pick
        // up each other's name. A blank name is not set, so the handler gets whatever name was set
        // before.
        synchronized (dataHandlerClass == null ? (dataHandlerClass = classForName("com.valredor.DataHandlers.DataHandler")) : dataHandlerClass) {
            try {
                if (conversionProperties.dataHandlerConfigMOName != null
                    && conversionProperties.dataHandlerConfigMOName.trim().length() != 0)
                {
                    DataHandler.setConfigMOName(conversionProperties.dataHandlerConfigMOName);
                }  
                // Any failure, such as an unknown class or MIME type, becomes a
                // ConfigurationException that names all three settings.
                dataHandler = DataHandler.createHandler(conversionProperties.dataHandlerClassName, conversionProperties.dataHandlerMimeType, null);
                JavaConnectorUtil.traceWrite(5, traceID + ": Initialized instance of Data Handler " + dataHandler.getClass().getName() + ".");
            } catch (Exception e) {
            	String errorText = WrapperUtil.generateAndLogMsg(23001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { conversionProperties.dataHandlerClassName, conversionProperties.dataHandlerMimeType, conversionProperties.dataHandlerConfigMOName, e.getMessage() } );
                throw new ConfigurationException(errorText);
            }
        }
        return dataHandler;
    } // createDataHandler
    
    /**
     * validateConversionProperties()<p>
     * 
     * Validates the conversion properties of the message format repository:
     * each output destination is looked up and a producer is test-created
     * against it. The BO indexed properties are then loaded.<p>
     * 
     * @throws ConfigurationException Thrown whenever an output destination cannot be looked up or used
     */
    public void validateConversionProperties()
        throws ConfigurationException
    {
        WrapperUtil.traceEnter(traceID, "validateConversionProperties");
        // Validate message destinations
        Hashtable destinationTable = new Hashtable();
        Enumeration e = repos.getConversionProperties().elements();
        while (e.hasMoreElements()) {
            ConversionProperties conversionProperties = (ConversionProperties)e.nextElement();
            JavaConnectorUtil.traceWrite(5, traceID + ": Validating " + conversionProperties);
            // Validate output destination name
            if (conversionProperties.outputDestinationName != null &&
                conversionProperties.outputDestination == null)
            {
                // First check list to see if we're already looked this one up?
                conversionProperties.outputDestination = (Destination)destinationTable.get(conversionProperties.outputDestinationName);
                // Lookups are cached by name for this call, so properties sharing an output
                // destination are looked up only once. Entries already resolved are skipped.
                if (conversionProperties.outputDestination == null) {
	                // Next try looking up the Destination.
	                try {
	                    conversionProperties.outputDestination = connMgr.lookupDestination(conversionProperties.outputDestinationName, pollSession);
	                    destinationTable.put(conversionProperties.outputDestinationName, conversionProperties.outputDestination);
	                    // A throwaway producer proves at startup that the destination is usable,
	                    // rather than at the first send. It is closed at once.
	                    connMgr.createProducer(pollSession, conversionProperties.outputDestination).close();
	                } catch (JMSException jmse) {
	                    String errorText = WrapperUtil.generateAndLogMsg(27005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { conversionProperties.outputDestinationName, conversionProperties.busObjName, BaseConnectionManager.describeConnection(connMgr.getConnection()), jmse.getMessage(), "" + jmse.getLinkedException() } );
	                    throw new ConfigurationException(errorText);
	                }
                }
            }
            if (conversionProperties.pollDataHandler == null) {
                continue;
            }                
        }
        // Reached only after every output destination has passed.
        repos.loadBOIndexedProperties();
        WrapperUtil.traceExit(traceID, "validateConversionProperties");
    } // validateConversionProperties

    /**
     * getBOHandlerForBO()<p>
     * 
     * Returns the BO handler if it supports the named business object.<p>
     * 
     * @param boName The name of the business object.
     * @return The BO handler, or null if it does not support the business
     *         object or could not be obtained.<p>
     */
    public BOHandlerBase getBOHandlerForBO(String boName) {
        WrapperUtil.traceEnter(traceID, "getBOHandlerForBO for \"" + boName + "\"");
        // This local shadows the boHandler field; the field is not touched here.
        BaseBOHandler boHandler = null;
        try {
            // A ConfigurationException from getBOHandler is swallowed, so the caller sees null,
            // the same as for an unsupported BO.
            boHandler = getBOHandler();
            if (boHandler.isSupported(boName, pollSession))
                JavaConnectorUtil.traceWrite(2, traceID + ": Constructed BOHandler " + boHandler + " for business object " + boName + ".");
            else {
                JavaConnectorUtil.traceWrite(5, traceID + ": BOHandler does not support busObj " + boName + ".");
                boHandler = null;
            }
        } catch (ConfigurationException e) {}
        WrapperUtil.traceExit(traceID, "getBOHandlerForBO for \"" + boName + "\"", boHandler);
        return boHandler;
    }
    /**
     * Creates a blank message matching the type of the parameter <i>message</i>.
     * 
     * @param message The message whose type is matched.
     * @param session The session on which to create the message.
     * @return A blank BytesMessage or TextMessage.
     * @throws UnrecoverableProcessingException
     *             if the message could not be created.
     * @throws UnsupportedMessageClassException
     *             if the message is neither a BytesMessage nor a TextMessage.
     */
    public Message createBlankMessage(Message message, Session session)
        throws UnrecoverableProcessingException,
        UnsupportedMessageClassException
    {
        Message returnMessage = null;
        try {
            // Only bytes and text messages can be copied. Anything else throws
            // UnsupportedMessageClassException, which ends pollForEvents with -1.
            if (message instanceof BytesMessage) {
                returnMessage = (BytesMessage)session.createBytesMessage();
            } else if (message instanceof TextMessage) {
                returnMessage = (TextMessage)session.createTextMessage();
            } else {
				String errorText = WrapperUtil.generateAndLogMsg( 26006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { message.getClass().getName() } );
				throw new UnsupportedMessageClassException(errorText);
            }
        } catch (JMSException e) {
	        WrapperUtil.generateAndLogMsg( 26027, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] { message.getClass().getName(), BaseConnectionManager.describeConnection(connMgr.getConnection()), e.getMessage(), "" + e.getLinkedException() } );
            throw new UnrecoverableProcessingException();
        }
        return returnMessage;
    }
    
    /**
     * initializeAgent calls these in the order property manager, connection manager, BO handler.
     * The BO handler is only initialized when the agent can poll.
     */
    protected abstract void initializeBasePropertyManager();
    protected abstract void initializeBaseBOHandler() throws ConfigurationException;
    protected abstract void initializeBaseConnectionManager() throws ConfigurationException;
    /**
     * isSyncProcess()
     * 
     * An abstraction for determining whether a message instance is requesting a synchronous process.
     * 
     * @param message The message instance to test.
     * @return whether the message triggers a sync process.
     * @throws ConfigurationException
     */
    protected abstract boolean isSyncProcess(Message message) throws ConfigurationException;
    /**
     * sendReportMessage()
     * 
     * An abstraction for the operations required to deliver a report message.
     * 
     * @param message A handle to the request message.
     * @param obj The business object being used to populate the body of the report message.
     * @param retVal The result code of the post.
     * @param statusText The status text of the post.
     * @param doNotReportBO Whether the BO serialization should be left out of the report message body.
     * @throws ConfigurationException
     * @throws UnrecoverableProcessingException
     */
    protected abstract void sendReportMessage(Message message, BusinessObjectInterface obj, int retVal, String statusText, String doNotReportBO)
        throws ConfigurationException, UnrecoverableProcessingException;
    protected abstract BaseBOHandler getBOHandler() throws ConfigurationException;
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside
     * expressions without a try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
