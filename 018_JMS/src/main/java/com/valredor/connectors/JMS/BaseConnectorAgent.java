package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Base JMS connector agent. A polled message moves from an input queue to the in-progress queue,
 * and from there to the archive, unsubscribed or error queue. Each move is committed on the
 * transacted pollSession, so after a crash only the in-progress copy remains, and the
 * InDoubtEvents setting decides its fate on the next start. Subclasses supply the connection, the
 * BO handler, the synchronous-request test and the report message.
 */
public abstract class BaseConnectorAgent extends CWConnectorAgent {
	// trace ID that is used when generating trace messages from this class
	protected static String traceID = "ConnectorAgent";

	// values of the InDoubtEvents property
	public static final String RECOVERY_IGNORE = "Ignore";
	public static final String RECOVERY_REPROCESS = "Reprocess";
	public static final String RECOVERY_FAIL_ON_STARTUP = "FailOnStartup";
	public static final String RECOVERY_LOG_ERROR = "LogError";
	
	// connector agent configuration properties
	public static final String PROP_INPUT_QUEUE = "InputQueue";
	public static final String PROP_IN_PROGRESS_QUEUE = "InProgressQueue";
	public static final String PROP_UNSUBSCRIBED_QUEUE = "UnsubscribedQueue";
	public static final String PROP_ERROR_QUEUE = "ErrorQueue";
	public static final String PROP_ARCHIVE_QUEUE = "ArchiveQueue";
	public static final String PROP_REPLYTO_QUEUE = "ReplyToQueue";

	public static final String PROP_CONFIG_META_OBJECT = "ConfigurationMetaObject";
	/**
	 * Must parse to a positive integer.
	 */
	public static final String PROP_POLL_QUANTITY = "PollQuantity";
	public static final String PROP_IN_PROGRESS_EVENT_RECOVERY = "InDoubtEvents";
	public static final String PROP_MESSAGE_FORMAT_PROPERTY = "MessageFormatProperty";
	public static final String PROP_MESSAGE_RESPONSE_RESULT_PROPERTY = "MessageResponseResultProperty";
	
	// Queue Connection
	private QueueConnection conn = null;

	// This is used in polling the JMS Provider for messages 
	// that are to be delivered as business objects
	protected QueueSession pollSession = null;

	// QueueSender used internally for putting messages in "in-progress" (recovery) queue.
	private QueueSender inProgressSender = null;

	// outbound QueueSender for copying messages that result in errors or Fault events
	private QueueSender errorSender = null;

	// outbound QueueSender for copying messages that are not configured for delivery
	private QueueSender unsubscribedSender = null;

	// outbound QueueSender for archiving messages that are successfully processed.
	private QueueSender archiveSender = null;
	
	// inbound QueueReceiver for retrieving messages that are to be delivered as events
	private QueueReceiver inputReceiver = null;
	
	// repository for message format information retrieved from configuration meta object
	private MessageFormatRepos formatRepos = null;
	
	// vector of messages known to be in-progress prior to connector initialization.
	// These messages are presumed to have resulted from a connector failure, 
	// were likely only partially processed (if at all), and are reprocessed
	// before new messages are polled.
	private Vector recoveryList = new Vector();

	/**
	 * Input receivers in InputQueue order, polled in that order each round. The list is created in
	 * initializeAgent, and stays empty for agents that do not poll.
	 */
	private Vector queueReceiverList =null;
	
	// number of messages to process in a single polling "loop" of this connector agent
	private int pollQuantity = 1;
/**
 * Looks up a queue by name using the specified session.
 * 
 * @param session A reference to an existing QueueSession.
 * @param queueName The name of the queue to look up.
 * @return A Queue instance corresponding to the specified name, or null if no session is given.
 * @exception JMSException Thrown if a Queue cannot be retrieved from the underlying JMS provider.
 */
protected Queue lookupQueue(QueueSession session, String queueName) throws JMSException {
	WrapperUtil.traceEnter(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session);
	
	Queue result = null;
	// createQueue resolves a provider queue name within the session. A null session yields null.
	if (session != null) {
		result = session.createQueue(queueName);
	}

	WrapperUtil.traceExit(traceID, "lookupQueue for queue named \"" + queueName + "\" using session " + session, result);
	return result;
}
/**
 * Creates a QueueReceiver for the specified queue name.    
 *
 * @param  session A reference to a QueueSession.
 * @param  queueName The name of the queue.
 * @return A QueueReceiver.
 * @exception ConfigurationException Thrown if the queue information provided is missing or invalid.             
 */
protected QueueReceiver createReceiver(QueueSession session, String queueName, boolean required) 
			throws ConfigurationException {
	WrapperUtil.traceEnter(traceID, "createReceiver for queue specified by name \"" + queueName + "\"");
	
	QueueReceiver receiver = null;
	// An absent optional name returns a null receiver. A lookup failure is reported as a
	// ConfigurationException.
	if ((queueName == null) && (required)) {
		String message = WrapperUtil.generateAndLogMsg(21004, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {queueName});
		throw new ConfigurationException(message);
	} else if (queueName != null) {
		try {
			receiver = session.createReceiver(lookupQueue(session, queueName));
		} catch (JMSException jmsEx) {
			String message = WrapperUtil.generateAndLogMsg(22012, 6, 
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {queueName, MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
			throw new ConfigurationException(message);
		}
	}
	
	WrapperUtil.traceExit(traceID, "createReceiver for queue specified by connector property 'InputQueue'\"" + queueName + "\"", receiver);
	return receiver;
}
/**
 * Creates a QueueSender for the specified configuration property.
 *
 * @param  session A reference to a QueueSession.
 * @param  propName The name of the configuration property that identifies the queue.
 * @return A QueueSender.
 * @exception ConfigurationException Thrown if the queue information provided is missing or invalid.             
 */
protected QueueSender createSender(QueueSession session, String propName, boolean required) 
			throws ConfigurationException {
	WrapperUtil.traceEnter(traceID, "createSender for queue specified by connector property \"" + propName + "\"");
	
	QueueSender sender = null;
	// The queue name comes from the connector property named by propName. If it is unset and
	// optional, the sender is null.
	String queueName = WrapperUtil.getConfigPropOrDefault(propName, null);
	if ((queueName == null) && (required)) {
		String message = WrapperUtil.generateAndLogMsg(21004, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {PROP_IN_PROGRESS_QUEUE});
		throw new ConfigurationException(message);
	} else if (queueName != null) {
		try {
			sender = session.createSender(lookupQueue(session, queueName));
		} catch (JMSException jmsEx) {
			String message = WrapperUtil.generateAndLogMsg(22013, 6, 
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {queueName, propName, MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
			throw new ConfigurationException(message);
		}
	}
	
	WrapperUtil.traceExit(traceID, "createSender for queue specified by connector property \"" + propName + "\"", sender);
	return sender;
}
/**
 * Browses the inProgressQueue and, depending on the value of the recovery
 * property, returns a Vector of the messages found there.
 *
 * @return A non-null Vector of messages that should be re-processed by the connector.
 * @exception ConfigurationException Thrown if the value of the recovery property
 *            is invalid, or is set to FAIL_ON_STARTUP and there are messsages to be recovered
 *            in the inProgressQueue.
 */
protected Vector getInDoubtMessageList() throws ConfigurationException {
	WrapperUtil.traceEnter(traceID, "getInDoubtMessageList");
	
	Vector result = new Vector();
	
	String recoveryAction = WrapperUtil.getConfigPropOrDefault(PROP_IN_PROGRESS_EVENT_RECOVERY, RECOVERY_REPROCESS);
	
	// verify that recovery property value is valid
	Vector validValues = new Vector();
	validValues.addElement(RECOVERY_FAIL_ON_STARTUP);
	validValues.addElement(RECOVERY_IGNORE);
	validValues.addElement(RECOVERY_REPROCESS);
	validValues.addElement(RECOVERY_LOG_ERROR);
	// Matching uses equals, so it is exact and case sensitive: "reprocess" is rejected. An unset
	// property defaults to Reprocess.
	if (!validValues.contains(recoveryAction)) {
		String message = WrapperUtil.generateAndLogMsg(21005, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {PROP_IN_PROGRESS_EVENT_RECOVERY, recoveryAction, validValues.toString()});
		throw new ConfigurationException(message);
	}
	
	// Browsing does not consume, so in-doubt messages stay in the in-progress queue whatever the
	// action. This needs inProgressSender, so it must run after that sender is created.
	try {
		// browse the in-progress queue and build list
		QueueBrowser browser = pollSession.createBrowser(inProgressSender.getQueue());
		Enumeration msgEnum = browser.getEnumeration();
		while (msgEnum.hasMoreElements()) {
			result.add(msgEnum.nextElement());
		}
		browser.close();
	} catch (JMSException jmsEx) {
		String message = WrapperUtil.generateAndLogMsg(24006, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {WrapperUtil.getQueueName(inProgressSender), MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
		throw new ConfigurationException(message);
	}

	// check number of messages and react depending on the recovery action specified
	int elemCount = result.size();
	// FailOnStartup fails only when at least one message is found. LogError and Ignore empty the
	// returned list, so nothing is reprocessed, though the messages remain in the queue.
	if (elemCount > 0) {
		if (recoveryAction.equals(RECOVERY_FAIL_ON_STARTUP)) {
			// connector startup failure
			String message = WrapperUtil.generateAndLogMsg(22007, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {Integer.toString(elemCount), WrapperUtil.getQueueName(inProgressSender)});
			throw new ConfigurationException(message);
		} else if (recoveryAction.equals(RECOVERY_LOG_ERROR)) {
				// log error and remove elements from list
				WrapperUtil.generateAndLogMsg(22010, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] {Integer.toString(elemCount), WrapperUtil.getQueueName(inProgressSender)});
				result.removeAllElements();						
		} else if (recoveryAction.equals(RECOVERY_REPROCESS)) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": The " + elemCount + " message(s) in queue \"" + 
						WrapperUtil.getQueueName(inProgressSender) + "\" will be reprocessed during the next call to pollForEvents.");
		} else {
			// otherwise the messages are to be ignored - the connector is configured
			// so that it starts up in all cases
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": The " + elemCount + " message(s) in queue \"" + 
					WrapperUtil.getQueueName(inProgressSender) + "\" will be ignored.");			
			result.removeAllElements();						
		}			
	}

	WrapperUtil.traceExit(traceID, "getInDoubtMessageList", result);
	return result;
}
	protected int initializeAgent() throws ConfigurationException {
		queueReceiverList = new Vector();
		
		conn = initQueueConnection();
		if (JavaConnectorUtil.isTraceEnabled(3)) {	
			// dump the connection
			JavaConnectorUtil.traceWrite(3, MessageUtil.dumpQueueConnection(conn));
		}

		// set the QueueConnection on the BaseBOHandler
		BaseBOHandler.setQueueConnection(conn);
		
		try {
			// create the transacted session used for polling
			pollSession = conn.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException jmsEx) {
			String message = WrapperUtil.generateAndLogMsg(21014, 6, 
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
			throw new ConfigurationException(message);
		}
		
		// Only polling agents get input receivers, the in-progress sender and a recovery list.
		// Otherwise these stay empty or null, and pollForEvents returns -1.
		if (isAgentCapableOfPolling()) {
			// connector is polling for messages to be represented as pub/sub events

			// create input receivers for the ';'-separated queue names
			String queueNames = WrapperUtil.getConfigPropOrDefault(PROP_INPUT_QUEUE, null);
			
			if (queueNames != null ) {
				// StringTokenizer skips empty tokens, so "A;;B" yields receivers for A and B only.
				StringTokenizer st = new StringTokenizer(queueNames, ";");
				while (st.hasMoreTokens()) {
					String currentQueueName = st.nextToken();
					if (currentQueueName != null) {	
						inputReceiver = createReceiver(pollSession, currentQueueName, false);
						if (inputReceiver == null) {
							WrapperUtil.generateAndLogMsg(22008, 1, 
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
									new String[] {currentQueueName});
						} else {
							queueReceiverList.addElement(inputReceiver);
						}
					}
				}
			} 
			else {
				WrapperUtil.generateAndLogMsg(22009, 1, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] {PROP_INPUT_QUEUE});			
			}
			// report the status of configured queues
			for (int ix = 0; ix < queueReceiverList.size(); ix++) {
				QueueReceiver queueReceiver = (QueueReceiver) queueReceiverList.elementAt(ix);
			
				if (queueReceiver != null) {
					// -1 in the trace means the pending count could not be read.
					int messageCount = -1;
					try {
						// retrieve the number of messages pending in the queue
						messageCount = MessageUtil.getMessageCount(pollSession, queueReceiver.getQueue());
					} catch (JMSException jmsEx) {
						// message count stays -1 (meaning unable to retrieve count)
					}
					JavaConnectorUtil.traceWrite(5, 
							traceID + ": Connector set to poll queue \"" + WrapperUtil.getQueueName(queueReceiver) + "\". " + messageCount + 
							" message(s) currently pending.");
				}
			}
			// create sender for in-progress recovery 
			inProgressSender = createSender(pollSession, PROP_IN_PROGRESS_QUEUE, true);
			// The in-progress queue is required; createSender has already thrown if it is not
			// configured. It must exist before getInDoubtMessageList browses it.
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": Connector \"in-progress\" queue set to queue \"" + WrapperUtil.getQueueName(inProgressSender) + "\"."); 

			// look for in-doubt messages
			recoveryList = getInDoubtMessageList();
	
			// create optional error sender
			errorSender = createSender(pollSession, PROP_ERROR_QUEUE, false);
			if (errorSender != null) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Connector will deliver messages that contain and/or cause errors to queue \"" 
						+ WrapperUtil.getQueueName(errorSender) + "\".");
			}

			// create optional unsubcribed sender
			unsubscribedSender = createSender(pollSession, PROP_UNSUBSCRIBED_QUEUE, false);
			if (unsubscribedSender != null) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Connector will deliver unsubscribed messages and messages producing unsubscribed business objects to queue \"" 
						+ WrapperUtil.getQueueName(unsubscribedSender) + "\".");
			}
			
			// create optional archive sender
			archiveSender = createSender(pollSession, PROP_ARCHIVE_QUEUE, false);
			if (archiveSender != null) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Connector will archive all successfully processed messages in queue \"" 
						+ WrapperUtil.getQueueName(archiveSender) + "\".");
			}

			String quantityString = WrapperUtil.getConfigPropOrDefault(PROP_POLL_QUANTITY, Integer.toString(pollQuantity));
			
			// retrieve POLL-QUANTITY
			int quantity = -1;
			// A non-numeric value makes parseInt throw NumberFormatException, a subclass of
			// IllegalArgumentException. That leaves quantity at -1, so it is rejected like 0 or a
			// negative value. An unset property keeps the default of 1.
			try {
				quantity = Integer.parseInt(quantityString);
			} catch (IllegalArgumentException ex) {
			}
			if (quantity <= 0) {
				// parameter must be 1 or more
				String message = WrapperUtil.generateAndLogMsg(22011, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] {quantityString});
				throw new ConfigurationException(message);
			} else {
				pollQuantity = quantity;
			}
		}


	// create the Message Format Repository
		 MessageFormatRepos messageFormatRepos = getMessageFormatRepos();

		// extract conversion property metadata from configuration meta object
		BusinessObjectInterface configMO = getFormatMetaObject();
		if (configMO != null) {
			// Conversion properties are read only when a configuration meta object is set, and are
			// validated right away. Validation looks up output queues through pollSession, so it
			// must follow session creation.
			messageFormatRepos.extractConversionProperties(configMO);
			validateConversionProperties(getMessageFormatRepos());

			JavaConnectorUtil.traceWrite(3, traceID + ": The following message format(s) are supported for subscription delivery: "
					+ getMessageFormatRepos().getSupportedFormatList());
			
			JavaConnectorUtil.traceWrite(3, traceID + ": The following business object(s) are supported for request/response events: "
					+ getMessageFormatRepos().getSupportedBusObjList());
		}

		// make the MessageFormatRepos available in the Environment of the BaseBOHandler
		BaseBOHandler.getEnvironment().put("MessageFormatRepos", getMessageFormatRepos());


		// if ReplyToQueue is specified, 
		// verify that the specified queue exists.
		String replyToQueueName = WrapperUtil.getConfigPropOrDefault(PROP_REPLYTO_QUEUE, null);
		// The receiver is created and closed only to prove the queue can be used. The Queue itself
		// is then shared through the BaseBOHandler environment.
		if (replyToQueueName != null) {
			try {
				// lookup the queue
				Queue tempQueue = lookupQueue(pollSession, replyToQueueName);
				
				// create a receiver for the specified ReplyToQueue
				QueueReceiver rcvr = (QueueReceiver)pollSession.createReceiver (tempQueue);

				// Close the receiver
				rcvr.close ();

				BaseBOHandler.getEnvironment().put(PROP_REPLYTO_QUEUE, tempQueue);
			} catch (JMSException jmsEx) {
				String message = WrapperUtil.generateAndLogMsg(22013, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] {replyToQueueName, PROP_REPLYTO_QUEUE, MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
				throw new ConfigurationException(message);
			}
		}
		
		return 0;
	}
/**
 * Performs connector initialization.   This method
 * is called by the ICS as the first step when the connector starts.
 *
 */
public int init() {
	WrapperUtil.traceEnter(traceID, "init");
	int result = 0;
    String connector_name = WrapperUtil.getConfigPropOrDefault("ConnectorName", "");

    //Write the start message to the logs
    WrapperUtil.generateAndLogMsg(22000, 5, 
    								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                                    new String[] {connector_name, getVersion()});
        
	try {
		// Dev mode is checked only after initialization succeeds. Any ConfigurationException makes
		// the result -1; its cause was already logged where it was thrown.
		result = initializeAgent();
		checkForDevMode();
	} catch (ConfigurationException cfgEx) {
		result = -1;
	}
	
    //Write the result message to the logs
    WrapperUtil.generateAndLogMsg(22099, 5, 
                                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
                                    new String[] {result + ""});

	WrapperUtil.traceExit(traceID, "init", result);
	return result;

}

/**
 * Initializes the DevMode 
 */

	private void checkForDevMode() throws ConfigurationException {
		String devTestToolClassName = "com.valredor.connectors.JMS.dev.TestTool.TestTool";
		String DevModeFlag = WrapperUtil.getConfigPropOrDefault("DevMode",null);
		// Any value of DevMode turns this on, even "false". Loading by name keeps the test tool
		// out of compile-time dependencies, and any failure is only traced.
		if (DevModeFlag != null) {
			// Invoke the testTool class but don't statically bind to the package 
			// (in case it doesn't exist).
			try {
				Class devTestToolClass = Class.forName(devTestToolClassName);
				Object devTestToolInstance = devTestToolClass.newInstance();
				// pass the queue connection to the test tool
				Class[] parmTypes = {queueConnectionClass == null ? queueConnectionClass = loadClass("javax.jms.QueueConnection") : queueConnectionClass };
				Object[] arglist = {getQueueConnection()};
				Method method = devTestToolClass.getMethod("setQueueConnection",parmTypes);
				method.invoke(devTestToolInstance, arglist );
			} catch (Exception ex) {
				JavaConnectorUtil.traceWrite(1, 
						traceID + ": Failed to start test tool due to " + ex.getClass().getName() + ": " + ex.getMessage());
			}
		}
	}

/**
 * Creates a QueueConnection to be used for messaging.
 *
 * @return A connection used for receiving messages.
 */
protected abstract QueueConnection initQueueConnection() throws ConfigurationException;

/**
 * Returns the QueueConnection associated with this connector agent.
 *
 * @return The connection that this connector is using to send/receive messages.
 */
public final QueueConnection getQueueConnection() {
	return conn;
}

/**
 * Closes the QueueConnection associated with this connector agent.
 *
 * @exception JMSException Thrown if the Queue connection cannot be closed.
 */
private void closeQueueConnection() throws JMSException {
	Connection queueConnection = getQueueConnection();
	if (queueConnection != null) {
		JavaConnectorUtil.traceWrite(5, 
				traceID + ": Closing connection to " + MessageUtil.describeConnection(getQueueConnection()));
		queueConnection.close();
	}
}

/**
 * Verifies that the conversion properties are valid.  In particular, the actual
 * JMS resources are instantiated to verify that all information has been
 * provided correctly.
 *
 * @param formatRepos A reference to a MessageFormatRepos holding conversion property information.
 * @exception ConfigurationException Thrown if any of the conversion property information appears invalid.
 */
protected void validateConversionProperties(MessageFormatRepos formatRepos) throws ConfigurationException {
	WrapperUtil.traceEnter(traceID, "validateConversionProperties");
	
	// cache of the queues already looked up, keyed by queue name
	Hashtable queueHash = new Hashtable();
	Enumeration conversionPropEnum = getMessageFormatRepos().getConversionProperties().elements();
	while (conversionPropEnum.hasMoreElements()) {
		ConversionProperties currentProps = (ConversionProperties) conversionPropEnum.nextElement();
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": Validating " + currentProps);
		if (currentProps.outputQueueName != null) {
			if (currentProps.outputQueue == null) {
				// queueHash makes each distinct output queue name be looked up and validated once,
				// even when several formats share it. Properties that already hold a Queue are
				// skipped.
				currentProps.outputQueue = (Queue) queueHash.get(currentProps.outputQueueName);
				// do we need to instantiate a new queue?
				if (currentProps.outputQueue == null) {
					try {
						// lookup the queue
						currentProps.outputQueue = lookupQueue(pollSession, currentProps.outputQueueName);
						queueHash.put(currentProps.outputQueueName, currentProps.outputQueue);
						
						// create a sender and close it only to validate the queue
						QueueSender sender = pollSession.createSender(currentProps.outputQueue);
						sender.close();
					} catch (JMSException jmsEx) {
						String message = WrapperUtil.generateAndLogMsg(27005, 
								6, 
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
								new String[] {currentProps.outputQueueName, currentProps.busObjName, MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
						throw new ConfigurationException(message);
					}
				}
			}
		}
		if (currentProps.pollDataHandler == null) {
		}
	}
	
	WrapperUtil.traceExit(traceID, "validateConversionProperties");
}

	/**
	* Converts a message to a business object for subscription delivery.
	*
	* @param  message A reference to a message.
	* @param  inputFormat The format of the message being retrieved
	* @param  queueName The name of the queue on which the message is being retrieved
	* @return A business object that contains all or a part of the data contained
	*         in the specified message.
 	 * @exception MessageProcessingException Thrown if an error occurs deserializing the message body.
 	 * @exception UnrecoverableProcessingException Thrown if a failure occurs when creating a business object
 	 *            that may affect processing integrity without additional recovery operations.
		* @exception ConfigurationException	Thrown if a failure occurs when creating a business object
		*			that may affect processing integrity with additional recovery operations.
	*/
	protected BusinessObjectInterface convertMessageToBusObj(Message message, String inputFormat, String queueName)
		throws MessageProcessingException, UnrecoverableProcessingException, ConfigurationException {

		WrapperUtil.traceEnter(traceID, "convertMessageToBusObj for message " + WrapperUtil.descr(message));
		
		BusinessObjectInterface busObj = null;
		

		// Use the inputFormat to lookup the conversionProps
		ConversionProperties convProps = getConversionPropertiesByFormat(inputFormat);
		// When busObjName is set, the business object is created before parsing. Only the plain
		// text path fills it in place; the byte stream paths replace it with what the data handler
		// returns.
		DataHandler 	dataHdlr = convProps.pollDataHandler;
		
		// create the business object configured for this format, if any
		if (convProps.busObjName != null) {
			try {
				busObj = JavaConnectorUtil.createBusinessObject(convProps.busObjName);
			} catch (BusObjSpecNameNotFoundException ex) {
				String errMsg = WrapperUtil.generateAndLogMsg(21007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						 new String[] {convProps.busObjName});
				throw new MessageProcessingException(errMsg);
			}
		}
		String rawMessageContent = MessageUtil.getMessageBody(message, convProps.dataEncoding);
		if ( JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": Retrieved content of polled message " + WrapperUtil.descr(message) + ":\n" + rawMessageContent);
		}	

		try {
			
			// Binary messages, and text messages with a data encoding,
			// are passed to the data handler as a byte stream.
			if (	(convProps.messageType.equalsIgnoreCase("binary")) ||
					((convProps.messageType.equalsIgnoreCase("text")) &&
					 (convProps.dataEncoding != null))
			){
				if (convProps.dataEncoding != null) {
					byte[] strBuffer = null;
					// The body was decoded with dataEncoding and is encoded again with the same
					// charset, so the handler receives bytes in that encoding.
					strBuffer = rawMessageContent.getBytes(convProps.dataEncoding);
					java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(strBuffer);
					busObj = dataHdlr.getBO(bais, null);
				} else {
					// Without a data encoding, getBytes uses the platform default charset.
					java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(rawMessageContent.getBytes());
					busObj = dataHdlr.getBO(bais,null);
				}
			}
			// Text messages we handle as a string and no special encoding.
			else {
				if (busObj != null) {
					dataHdlr.getBO(rawMessageContent, busObj, null);
				} else {
					busObj = dataHdlr.getBO(rawMessageContent, null);
				}

			}
			JavaConnectorUtil.traceWrite(3, 
					traceID + ": Converted content of message " + WrapperUtil.descr(message) + " to business object " + WrapperUtil.descr(busObj) 
					+ " using data handler " + dataHdlr.getClass().getName() + ".");
			if ((busObj != null) && JavaConnectorUtil.isTraceEnabled(5)) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Converted content of message " + WrapperUtil.descr(message) + " to business object:\n " + busObj.dump());
			}
		} catch (Exception e) {
			// this should seldom occur other than due to an internal error in the data handler, but it should be accounted for
			String errMsg = WrapperUtil.generateAndLogMsg(25000, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] {
							dataHdlr.getClass().getName(),
							WrapperUtil.descr(message),
							(busObj != null ? busObj.getName() : "(any)"),
							e.getClass().getName() + " " + e.getMessage()});
			throw new MessageProcessingException(errMsg);
	}

		if (busObj == null) {
			// the data handler does not want delivery of this message
			WrapperUtil.traceExit(traceID, "convertMessageToBusObj for message " + WrapperUtil.descr(message), busObj);
			return null;
		}

		// verify that the busObj verb was specified somehow
		if ((busObj.getVerb() == null) || (busObj.getVerb().equals(""))) {
			// try to figure out the verb from the message type as found in the format properties
			ConversionProperties props = getMessageFormatRepos().getConversionProperties(busObj, inputFormat);
			// The verb is set only when exactly one conversion entry matches this business object
			// and format and that entry names a verb. Otherwise it is left empty.
			if (props == MessageFormatRepos.MULTIPLE_PROPS) {
				// we have determined that more than one ConversionProperties instance matches
				// based on business object/format, so print a warning indicating that we are not
				// going to set a verb
				WrapperUtil.generateAndLogMsg(26022, 1, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {busObj.getName(), props.inputFormat});
			} else if ((props != null) && (props.busObjVerb != null)) {
				try {
					busObj.setVerb(props.busObjVerb);
					JavaConnectorUtil.traceWrite(3, 
							traceID + ": Changed verb of business object \"" + busObj.getName() + "\" to \"" + busObj.getVerb() + "\".");
				} catch (BusObjInvalidVerbException e) {
					String errMsg = WrapperUtil.generateAndLogMsg(25007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
								new String[] {
									busObj.getName(),
									props.busObjVerb,
									e.getMessage()});
					throw new MessageProcessingException(errMsg);
				}
			}
			// if props is null, then we haven't found any business object/format combinations,
			// so the verb is left unchanged.
		}
		String appText = busObj.getAppText();
		// the app specific text has the form key=attribute, where attribute holds the child meta object
		if (appText != null && appText.length()> 0)
		{
			int separatorIndex =-1;
			// The app text must contain "=": "key = Child" gives strKey "key" and strData "Child".
			// Without "=", indexOf returns -1 and substring(0, -1) throws, which is reported as a
			// ConfigurationException.
			separatorIndex = appText.indexOf("=");
			String strKey ="";
			String strData ="";
			
			try
			{
				strKey = appText.substring( 0, separatorIndex).trim();
				strData = appText.substring( separatorIndex+1).trim();
			}
			catch(Exception e)
			{	
				String errMsg = WrapperUtil.generateAndLogMsg( 23010,6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {
								appText,
								busObj.getName(), "="
								});
				throw new ConfigurationException(errMsg);
			}
	
			if (strData != null ){
	
				BusinessObjectInterface metaObj = null;
			
				//Create Object for the child Meta Object
				try {
					// The child meta object's type is the type of the attribute named by strData.
					// An unknown attribute is a ConfigurationException; an unknown type is a
					// MessageProcessingException.
					metaObj = JavaConnectorUtil.createBusinessObject(busObj.getAttrDesc(strData).getTypeName());
				} catch (CxObjectNoSuchAttributeException e) {
						String errMsg = WrapperUtil.generateAndLogMsg( 23014,6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {
								strData,
								busObj.getName()
								});
						throw new ConfigurationException(errMsg);
	
				} catch (BusObjSpecNameNotFoundException e) {
						String errMsg = WrapperUtil.generateAndLogMsg( 21007,6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {
								strData
								});
						throw new MessageProcessingException(errMsg);
				}
	
				if (metaObj != null) {
	
					// If the child lacks InputFormat or InputQueue, this is only traced, and the
					// child is still attached.
					try
					{
						metaObj.setAttrValue("InputFormat",  BaseBOHandler.getMessageFormat(message));
						metaObj.setAttrValue("InputQueue",  queueName);
					}
				   catch (Exception e) {
						JavaConnectorUtil.traceWrite(5, 
							"Child Meta Object" + metaObj.getName() 
								+ "of Business Object" + busObj.getName()
								+ "does not contain attribute being set." + e.getMessage());
				   }
					try {
						busObj.setAttrValue(strData, metaObj);
	
					} catch (Exception e) {
						String errMsg = WrapperUtil.generateAndLogMsg( 23014,6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {
								strKey,
								busObj.getName()
								});
						throw new ConfigurationException(errMsg);
					}
	
		
				}
			}

		} // if
		else
		{
			JavaConnectorUtil.traceWrite(5, 
				traceID + ": No value provided in the app specific text of the BO"+ busObj.getName() + " to create the child MO ");
		}
		WrapperUtil.traceExit(traceID, "convertMessageToBusObj for message " + WrapperUtil.descr(message), busObj);
		return busObj;
	} // convertMessageToBusObj

/**
 * Performs basic poll processing.
 *
 * @return Status code indicating whether or not the poll was successful.
 */
public int pollForEvents() {
	WrapperUtil.traceEnter(traceID, "pollForEvents");
	
	int result = 0;
	Message message = null;
	// With no input receivers, including agents that cannot poll, every call fails with -1.
	if (queueReceiverList.isEmpty()) {
		// there is no input queue to poll
		WrapperUtil.generateAndLogMsg(22109, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {PROP_INPUT_QUEUE});
		WrapperUtil.traceExit(traceID, "pollForEvents", -1);
		return -1;
	}
	try {
		// Each round takes at most one message from each input queue, in list order. So up to
		// pollQuantity times the number of queues are handled per call: PollQuantity 3 with two
		// queues gives at most 6. A round that finds nothing in any queue ends the call early.
		for (int x = 1; x <= pollQuantity; x++) {
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": Beginning poll loop " + x + " of " + pollQuantity + ".");
			message = null;
			boolean foundMsg = false;
			for (int ix = 0; ix < queueReceiverList.size(); ix++) {
					QueueReceiver tempReceiverr = (QueueReceiver) queueReceiverList.elementAt(ix);
		
					if (tempReceiverr != null) {
						
						message = checkOutNextMessage(tempReceiverr);
						
						if (message != null) {	
							foundMsg = true;
							QueueReceiver inputReceiver = tempReceiverr;
							JavaConnectorUtil.traceWrite(1, 
								traceID + ": Retrieved message " + WrapperUtil.descr(message) + ".");
									if ( JavaConnectorUtil.isTraceEnabled(5)) {
										JavaConnectorUtil.traceWrite(5, 
											traceID + ": Retrieved message:\n" + MessageUtil.dumpMessage(message));
									}
							
							try {
							 String queueName = inputReceiver.getQueue().getQueueName(); 
								String messageFormat = BaseBOHandler.getMessageFormat(message);
				
								if (messageFormat == null) {
									// the message does not have a format property defined, so just unsubscribe it
									WrapperUtil.generateAndLogMsg(26023, 6, 
											JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
											new String[] {WrapperUtil.descr(message)});
									checkInMessage(message, unsubscribedSender);
								} else {
									BusinessObjectInterface busObj = convertMessageToBusObj(message, messageFormat, queueName);
									if (busObj == null) {
										// this is an odd, but acceptible scenario - it implies a situation where the 
										// developed data handler does not want delivery of the currently processing message
										checkInMessage(message, unsubscribedSender);
									} else {
										// Routing by result code: 0 or more goes to the archive
										// queue, -7 (not subscribed) to the unsubscribed queue,
										// and any other negative value to the error queue. When
										// the matching sender is not configured, the message is
										// only dropped from the in-progress queue.
										int resultCode = postBusObj(busObj, message);
										if (resultCode >= 0) {
											checkInMessage(message, archiveSender);
										} else if (resultCode == -7) {
											checkInMessage(message, unsubscribedSender);
										} else {
											checkInMessage(message, errorSender);
										}
									}
								}
					} catch (MessageProcessingException msgEx) {
								// A conversion failure sends the message to the error queue. A
								// synchronous requester also gets a report with status -1.
								checkInMessage(message, errorSender);
								if (isSyncProcess(message)) {
									sendReportMessage(message, null, -1, msgEx.getMessage(), "true");
								}
					} catch (JMSException e) {
						JavaConnectorUtil.traceWrite(5, 				
							traceID + ": Unable to retrieve queue name from the Queue receiver. ");
						checkInMessage(message, errorSender);

						if (isSyncProcess(message)) {
							sendReportMessage(message, null, -1, e.getMessage(), "true");
						}
					}

					} // if message != null
				}
			}
			if (foundMsg != true) {
				break;				
			}
		}
		// result remains equal to zero as initialized
	} catch (UnrecoverableProcessingException unrecEx) {
		// An unrecoverable failure returns -2. Remaining rounds of this call are skipped.
		WrapperUtil.generateAndLogMsg(21010, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
		result = -2;
	} catch (ConfigurationException ex) {
		// A ConfigurationException also ends this poll, but result stays 0. The message being
		// handled was not checked in, so it stays in the in-progress queue.
		WrapperUtil.generateAndLogMsg(21011, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
	}
	
	WrapperUtil.traceExit(traceID, "pollForEvents", result);
	return result;
}

/**
 * Posts the specified business object to the ICS and returns the
 * result code.
 *
 * @param busObj The business object to be posted.
 * @return Integer result of the post.
 * @exception ConfigurationException Thrown if a synchronous request has no
 *            collaboration configured for the business object.
 */
protected int postBusObj(BusinessObjectInterface busObj, Message message)
	throws UnrecoverableProcessingException, ConfigurationException {
	int result = 0;
	
	// Make sure we are subscribed before we try to do anything
	if (!isSubscribed(busObj.getName(), busObj.getVerb())) {
		// -7 marks an unsubscribed object; pollForEvents routes that code to the unsubscribed
		// queue.
		String msg = WrapperUtil.generateAndLogMsg(22100, 6,  
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {busObj.getName(), busObj.getVerb()});
		result = -7;
		if (isSyncProcess(message)) {
			sendReportMessage(message, busObj, result, msg, "true");
		}
	} else {
		if (isSyncProcess(message)) {
			String errorString = null;
			BusinessObjectInterface configMO = null;			
			MessageFormatRepos messageFormatRepos = getMessageFormatRepos();
			String defaultSend = null;
			String collabName = null;
			// The key is the name and verb joined by "_": business object Customer with verb
			// Create gives "Customer_Create".
			String collabKey = busObj.getName() + "_" + busObj.getVerb();
			configMO = this.getFormatMetaObject();	
			if (configMO != null) {
				collabName = messageFormatRepos.getCollabName(configMO , collabKey);
			}
				
			// With no configuration meta object, or no collaboration for the key, a -1 report is
			// sent. The ConfigurationException then ends the whole poll, and the message stays in
			// the in-progress queue.
			if (collabName != null)
			{
				// deliver the business object synchronously to the collaboration
				// associated with the requesting business object
				ReturnStatusDescriptor returnStatus = new ReturnStatusDescriptor();
				JavaConnectorUtil.traceWrite(2, traceID + ": Business object " +
					   WrapperUtil.descr(busObj) + " being posted to the InterChange server synchronously.");
				consumeSync(collabName, busObj, returnStatus);		
				JavaConnectorUtil.traceWrite(2, traceID + ": Business object " +
						WrapperUtil.descr(busObj) + " posted to the InterChange server synchronously, result = " + result);	

				try {
					// A missing DoNotReportBusObj attribute defaults to "false".
					defaultSend = configMO.getDefaultAttrValue("DoNotReportBusObj");
				} catch (CxObjectNoSuchAttributeException e) {
					defaultSend = "false";
					JavaConnectorUtil.traceWrite(5, traceID + 
						": Attribute \"" + "DoNotReportBusObj"  + "\" not found in the static meta object"
						+ configMO.getName() + ". The default behaviour is to populate the serialized BO in the report message body.");
				}
							
				
				sendReportMessage(message, busObj, returnStatus.getStatus(),returnStatus.getErrorString(), defaultSend);
				result = returnStatus.getStatus();
			
			}
			else
			{
				errorString = WrapperUtil.generateAndLogMsg(21009, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {});
				result = -1 ;
				sendReportMessage(message, busObj, result, errorString, "true");
				throw new ConfigurationException(errorString);				
			}

			
	}  else {
			result = gotApplEvent(busObj);
			JavaConnectorUtil.traceWrite(2, traceID + ": Business object " +
					WrapperUtil.descr(busObj) + " posted to the InterChange server asynchronously, result = " + result);	
		}
	}
	return result;
}
	
/**
 * Create a blank / empty Message of the type indicated by messageClass.
 *
 * @param  messageClass A class reference that must at least 
 *         implement the interface javax.jms.Message.  
 * @return A Message of the specified class.
 * @exception UnrecoverableProcessingException Thrown if a failure caused unrecoverable error. 
 * @exception UnsupportedMessageClassException Thrown if the message class passed is not supported.
 */
public Message createBlankMessage(Class messageClass)
	throws UnrecoverableProcessingException, UnsupportedMessageClassException {

	Message result = null;
	try {
		// BytesMessage is checked first. Other types such as MapMessage or StreamMessage get
		// UnsupportedMessageClassException, which makes checkOutNextMessage send the original to
		// the error queue. New messages come from pollSession so they join its transaction.
		if ((bytesMessageClass == null ? bytesMessageClass = loadClass("javax.jms.BytesMessage") : bytesMessageClass).isAssignableFrom(messageClass)) {
			// Use the poll session to create a compatible message.
			result = pollSession.createBytesMessage();
		} else if ((textMessageClass == null ? textMessageClass = loadClass("javax.jms.TextMessage") : textMessageClass).isAssignableFrom(messageClass)) {
			result = pollSession.createTextMessage ();
		} else {
			String exMsg = WrapperUtil.generateAndLogMsg(26006, 6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {messageClass.getName()});
			throw new UnsupportedMessageClassException(exMsg);
		}	
	} catch (JMSException ex) {
		String exMsg = WrapperUtil.generateAndLogMsg(26027, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {messageClass.getName(), MessageUtil.describeConnection(getQueueConnection()), ex.getMessage()});
		throw new UnrecoverableProcessingException();
	}

	return result;
}

/**
 * Copies all data from a source message to a target message.
 *
 * @param  sourceMessage The message from which to copy data.
 * @param  targetMessage The message to which data should be copied.
 * @exception MessageProcessingException Thrown if a failure occurred related to the message being copied.
 * @exception UnrecoverableProcessingException Thrown if an unexpected error occurred 
	* copying the content into the target message. 
 */
protected void copyMessage(Message sourceMessage, Message targetMessage)
	throws MessageProcessingException, UnrecoverableProcessingException {
		
	WrapperUtil.traceEnter(traceID, "copyMessage for source " + WrapperUtil.descr(sourceMessage) + " and target " + WrapperUtil.descr(targetMessage));
	
	try {
		if (sourceMessage.getJMSType() != null) {
			targetMessage.setJMSType(sourceMessage.getJMSType());
		}
		// Without a correlation ID, the source's message ID becomes the copy's correlation ID, so
		// a reply can still be tied to the original message.
		if (sourceMessage.getJMSCorrelationID() != null) {
			targetMessage.setJMSCorrelationID(sourceMessage.getJMSCorrelationID());
		} else {
			targetMessage.setJMSCorrelationID(sourceMessage.getJMSMessageID());
		}
		if (sourceMessage.getJMSReplyTo() != null) {
			targetMessage.setJMSReplyTo(sourceMessage.getJMSReplyTo());
		}
		
		// retrieve the message body from the source (unfortunately the message body is returned as a String
		// and we don't have easy equivalents of setObject() and getObject() for setting the body of a message)
		String msgContent = MessageUtil.getMessageBody(sourceMessage, null);
		
		// if the source message was a BytesMessage there may be a problem with encoding the String
		// rather than binary - but we don't know for sure that the source was bytes vs. text
		if ((bytesMessageClass == null ? bytesMessageClass = loadClass("javax.jms.BytesMessage") : bytesMessageClass).isAssignableFrom(sourceMessage.getClass())) {
			// getBytes() here uses the platform default charset.
			MessageUtil.setMessageBody(targetMessage, new ByteArrayInputStream(msgContent.getBytes()));
		} else {
			MessageUtil.setMessageBody(targetMessage, msgContent);
		}

		// only copy the message format property if one is found in the message
		String messageFormat = BaseBOHandler.getMessageFormat(sourceMessage);
		// The format property is copied only when present; a copy without it is unsubscribed when
		// polled.
		if (messageFormat != null) {
			BaseBOHandler.setMessageFormat(targetMessage, messageFormat);
		}
	} catch (JMSException jmsEx) {
		String exMsg = WrapperUtil.generateAndLogMsg(27009, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
		throw new MessageProcessingException(exMsg);
	}
	WrapperUtil.traceExit(traceID, "copyMessage for source " + WrapperUtil.descr(sourceMessage) + " and target " + WrapperUtil.descr(targetMessage));
}

/**
 * Attempts to remove the specified message from the in-progress queue within the
 * scope of the existing session/transaction.  In addition, the message may
 * optionally be added to another queue using the same transaction context.  
 * Thus, a message pulled off of a source queue will be checked back in 
 * by first deleting it from the in-progress queue and optionally 
 * copying it to a designated queue (archive or unsubscribed).
 *
 * @param  message The message that is being checked back in.
 * @param  sender A reference to a QueueSender.
 * @exception UnrecoverableProcessingException Thrown in case of any failure 
 *            that could compromise the connector's ability to continue processing.
 */
private void checkInMessage(Message message, QueueSender sender) 
	throws UnrecoverableProcessingException {
		
	WrapperUtil.traceEnter(traceID, "checkInMessage for message " + WrapperUtil.descr(message));

	MessageConsumer consumer = null;
	try {
		// attempt to remove the specified message from the in-progress queue.
		String selectorString = "JMSMessageID LIKE '" + message.getJMSMessageID() + "'";
		// The selector matches the JMSMessageID of the in-progress copy, so receiveNoWait removes
		// only that entry, and only within the still uncommitted transaction.
		consumer = pollSession.createReceiver(inProgressSender.getQueue(), selectorString);
		Message inProgressMsg = consumer.receiveNoWait();
		// No match means the in-progress copy is gone and a restart could not recover this
		// message, so processing stops with UnrecoverableProcessingException.
		if (inProgressMsg == null) {
			// we cannot find the message in the queue - unfortunate, because a recovery
			// of the in-progress queue won't help this
			String error = WrapperUtil.generateAndLogMsg(26029, 6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {WrapperUtil.descr(message), WrapperUtil.getQueueName(inProgressSender)});
			throw new UnrecoverableProcessingException();
		} else {
			JavaConnectorUtil.traceWrite(5, 
				traceID + ": Removed message " + WrapperUtil.descr(message) + " from queue \"" 
					+ WrapperUtil.getQueueName(consumer) + "\".");
		}
		
		// if applicable, copy the message over to the target queue
		if (sender != null) {
			// With a null sender the message is only removed from the in-progress queue and is
			// kept nowhere. The forwarded copy is a new message from the poll session, so it joins
			// the same transaction.
			Message targetMessage = createBlankMessage(message.getClass()); 
			copyMessage(message, targetMessage);
			sender.send(targetMessage, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
			JavaConnectorUtil.traceWrite(5, 
				traceID + ": Put copy of message in queue \"" 
					+ WrapperUtil.getQueueName(sender) + "\".");
		}

		// Commits the removal and the optional forward together. Either the message leaves the
		// in-progress queue and lands in the target queue, or neither happens.
		pollSession.commit();
		
		consumer.close();
	}  catch (JMSException jmsEx) {
		String exMsg = WrapperUtil.generateAndLogMsg(26028, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {WrapperUtil.descr(message), WrapperUtil.getQueueName(inProgressSender), 
									  MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
		throw new UnrecoverableProcessingException(exMsg);
	} catch (MessageProcessingException msgEx) {
		// this exception indicates that a new (blank) Message of the type represented by
		// the original Message could not be instantiated or filled.
		throw new UnrecoverableProcessingException(msgEx.getMessage());
	} finally {
		if (consumer != null) {
			try {
				consumer.close();
			} catch (JMSException closeEx) {
				// nothing more can be done with the receiver
			}
		}
	}
	WrapperUtil.traceExit(traceID, "checkInMessage for message " + WrapperUtil.descr(message));
}

/**
 * Returns the next in-doubt message from the recovery list or, if there is none,
 * retrieves a Message from the receiver and moves a copy of it to the in-progress
 * queue within the poll session's transaction.  If the message class is not
 * supported, the message is sent to the error queue.  Note that just because a 
 * message is retrieved does not imply that it will be processed as an
 * event or assigned to a business object (it could be passed directly
 * to the error or unsubscribed queues).
 *
 * @param  receiver A reference to a QueueReceiver.
 * @exception UnrecoverableProcessingException Thrown if the message cannot be
 *            retrieved or moved to the in-progress queue. 
 */
private Message checkOutNextMessage(QueueReceiver receiver) 
	throws UnrecoverableProcessingException {
		
	WrapperUtil.traceEnter(traceID, "checkOutNextMessage");
	
	// In-doubt messages found at startup are served before any receive, whatever receiver is
	// passed in. They already sit in the in-progress queue, so they are returned as they are, with
	// no copy and no commit.
	Message message = null;

	// check to see if we have an existing item on the recovery list that needs to be processed
	if (!recoveryList.isEmpty()) {
		// retrieve the next element for processing
		message = (Message) recoveryList.remove(0);
		JavaConnectorUtil.traceWrite(5, 
				traceID + ": Re-processing message " + WrapperUtil.descr(message) + " as it is considered to be \"in-doubt\".");
	} else {
		try {
			message = ((MessageConsumer) receiver).receiveNoWait();
			if (message != null) {
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Retrieved message " + WrapperUtil.descr(message) + " from queue \"" 
							+ WrapperUtil.getQueueName(receiver) + "\".");
					
				// copy the message to the in-progress queue and commit, discarding the original
				Message targetMessage = createBlankMessage(message.getClass()); 
				copyMessage(message, targetMessage);
				inProgressSender.send(targetMessage, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);

				// A single commit on the transacted poll session both consumes the original from
				// the input queue and makes the copy visible in the in-progress queue. A failure
				// before this line leaves the message on the input queue and nothing in the
				// in-progress queue.
				pollSession.commit();
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Put copy of message " + WrapperUtil.descr(message) + " in queue \"" 
							+ WrapperUtil.getQueueName(inProgressSender) + "\" and discarded original.");
				
				// Return the in-progress copy, not the received original. Sending assigned the
				// copy its own JMSMessageID, and checkInMessage finds the in-progress entry by
				// that ID.
				message = targetMessage;
			} else {
				JavaConnectorUtil.traceWrite(1, 
						traceID + ": No messages available for retrieval in Queue" 
							+ WrapperUtil.getQueueName(receiver));
			}
		} catch (UnsupportedMessageClassException msgEx){
			try{
				// send the message to the error queue. This message can be reprocessed
				// by re-queueing to the input queue if desired. 
				if (errorSender != null) {
					errorSender.send(message, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, Message.DEFAULT_TIME_TO_LIVE);
					JavaConnectorUtil.traceWrite(5, "Sent the unsupported message to error queue." );
				}
				return null;
			} catch (JMSException jmsEx) {
				String exMsg = WrapperUtil.generateAndLogMsg(24004, 6, 
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {WrapperUtil.getQueueName(receiver), MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
				throw new UnrecoverableProcessingException(exMsg);
			}
		} 
			catch (JMSException jmsEx) {
			String exMsg = WrapperUtil.generateAndLogMsg(24004, 6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {WrapperUtil.getQueueName(receiver), MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
			throw new UnrecoverableProcessingException(exMsg);
		} catch (MessageProcessingException msgEx){
			// this exception indicates that a new (blank) Message of the type represented by
			// the original Message could not be instantiated or filled.
			throw new UnrecoverableProcessingException(msgEx.getMessage());
		} 
	}

	WrapperUtil.traceExit(traceID, "checkOutNextMessage", message);

	return message;
}

/**
 * Performs cleanup / connector resource de-allocation in preparation for termination.
 * This method is called by the ICS just before the connector exits.
 *
 * @return Status code indicating whether or not the termination process was successful.
 */
public int terminate() {
	WrapperUtil.traceEnter(traceID, "terminate");
	
	int result = 0;
	
	try {
		// Only the connection is closed; a null connection is skipped. A close failure is logged
		// and returns -1.
		closeQueueConnection();
	} catch (JMSException jmsEx) {
		WrapperUtil.generateAndLogMsg(22901, 6, 
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {MessageUtil.describeConnection(getQueueConnection()), jmsEx.getMessage()});
		result = -1;
	}

	WrapperUtil.traceExit(traceID, "terminate", result);

	return result;
}

	/**
	* Determines if a configuration meta object was specified in the
	* connector properties.  If so, the meta object is created and returned.
	*
	* @returns The BusinessObjectInterface that represents the static
	*          Configuation Meta Object, or null if none is configured.
	*/
	private BusinessObjectInterface getFormatMetaObject()
		throws ConfigurationException {
    	
		// A new business object is created on every call. The result is null when
		// ConfigurationMetaObject is unset.
		String configMO = WrapperUtil.getConfigPropOrDefault(PROP_CONFIG_META_OBJECT, null);
		BusinessObjectInterface configBO = null;
		if (configMO != null) {
			try {
				configBO = JavaConnectorUtil.createBusinessObject(configMO);
				if ( JavaConnectorUtil.isTraceEnabled(5)) {
					JavaConnectorUtil.traceWrite(5, 
							traceID + ": Retrieved message format meta object:\n" + configBO.dump());
				}
			} catch (BusObjSpecNameNotFoundException ex) {
				String errMsg = WrapperUtil.generateAndLogMsg(21007, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						 new String[] {configMO});
				throw new ConfigurationException(errMsg);
			}
		}
		return configBO;
	}

/**
 * Creates and returns a BaseBOHandler instance or null if the agent
 * does not support the object.
 *
 * @param busObjName The name of the business object.
 */
public BOHandlerBase getBOHandlerForBO(String busObjName) {
	WrapperUtil.traceEnter(traceID, "getBOHandlerForBO for \"" + busObjName + "\"");
	
	BaseBOHandler handler = null;
	try {
		// Null is returned when the handler does not support the name or cannot be built.
		handler = getBOHandler();
		if (handler.isSupported(busObjName)) {
			JavaConnectorUtil.traceWrite(2, 
					traceID + ": Constructed BOHandler " + handler + " for business object " + busObjName + ".");
		} else {
			JavaConnectorUtil.traceWrite(5, 
					traceID + ": BOHandler does not support busObj " + busObjName + ".");
			handler = null;
		}
	} catch (ConfigurationException cfgEx) {
		// no action to take - we simply won't return a BOHandler;
	}

	WrapperUtil.traceExit(traceID, "getBOHandlerForBO for \"" + busObjName + "\"", handler);
	return (BOHandlerBase) handler;
}
/**
 * Create a dataHandler.
 *
 * @param props The conversion properties holding the data handler class name,
 *              mime type and config meta object name.
 * @return A DataHandler implementation.
 * @exception ConfigurationException Thrown if a data handler cannot be created
 *            based on the parameters specified.
 */
public static DataHandler createDataHandler(ConversionProperties props) throws ConfigurationException {
	DataHandler handler = null;
	try {
		// setConfigMOName is a static call. Holding the lock keeps another creation from changing
		// it between that call and createHandler.
		synchronized (dataHandlerClass == null ? dataHandlerClass = loadClass("com.valredor.DataHandlers.DataHandler") : dataHandlerClass) {
			// dataHandlerConfigMOName must not be null. A blank name is not set, so this call
			// leaves the static setting as it was.
			if (props.dataHandlerConfigMOName.trim().length() != 0) {
					DataHandler.setConfigMOName(props.dataHandlerConfigMOName);
			}
			// Create data handler instance for the application business object
			// The data handlers take the subscription mimetype, not the
			// ConversionProperties inputFormat.
			handler = DataHandler.createHandler(props.dataHandlerClassName, props.dataHandlerMimeType, null);
			JavaConnectorUtil.traceWrite(5, traceID + 
				": Initialized instance of Data Handler " + handler.getClass().getName() + ".");
		}
	} catch (Exception e) {
			String errMsg = WrapperUtil.generateAndLogMsg(23001, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] {
						props.dataHandlerClassName,
						props.dataHandlerMimeType,
						props.dataHandlerConfigMOName,
						e.getMessage()});
		throw new ConfigurationException(errMsg);
	}
	return handler;
}

/**
 * Returns an instance of BaseBOHandler.  This is given to this class so that it can be generic --it doesn't care
 * what it's BOHandler is derived from (E.g. DataHandler vs. no data handler) as long as it implements the 
 * BaseBOHandler interface.
 *
 * @return An instance of BaseBOHandler.
 */
protected abstract BaseBOHandler getBOHandler() throws ConfigurationException;

/**
 * Determines if the specified message represents a request that is to be processed synchronously.
 *
 * @param message A message instance retrieved from the input JMS destination.
 * @return True, if the message represents a request to be processed synchronously, or false otherwise.
 * @throws ConfigurationException Thrown for invalid queue topology.
 */
protected abstract boolean isSyncProcess(Message message) throws ConfigurationException;

/**
 * Sends a final report/response message to the "collaboration-identified" destination queue indicating the result
 * of a synchronous business object delivery.  The result message may indicate success 
 * or failure, and may or may not include the contents of the processed business object.
 *
 * @param message A message instance retrieved from the input JMS destination.
 * @param busObj A reference to a business object whose contents are to be optionally serialized
 *               and sent in the result message.
 * @param status The status of the business object delivery.
 * @param errorString The error that occurred on failure of a synchronous business object delivery.
 * @param doNotRepopulateResultBODefaultStr Controls the optional populating of the business object
 *        in the result message, as set up in static metadata.
 * @exception ConfigurationException Thrown if a problem occurs with the underlying JMS queues or connection.
 * @exception UnrecoverableProcessingException Thrown if the connector should be disabled/stopped.
 */
protected abstract void sendReportMessage
		(Message message, BusinessObjectInterface busObj, int status, String errorString, String doNotRepopulateResultBODefaultStr) 
		throws ConfigurationException, UnrecoverableProcessingException;

/**
 * Returns a reference to a MessageFormatRepos, creating it first if one doesn't already exist.
 *
 * @return A reference to a non-null instance of MessageFormatRepos.
 */
public MessageFormatRepos getMessageFormatRepos() {
	// Created on first use, so it is never null for callers.
	if (formatRepos == null) {
		formatRepos = new MessageFormatRepos();
	}
	
	return formatRepos;
}

/**
 * Returns a reference to a ConversionProperties instance for the specified format, or the default one if a 
 * single match could not be found for the format.
 *
 * @param format A reference to a String representing a format.
 * @return A reference to a fully instantiated/initialized ConversionProperties instance.
 * @exception ConfigurationException Thrown if a reference to a ConversionProperties instance could not be provided.
 */
protected ConversionProperties getConversionPropertiesByFormat(String format) throws ConfigurationException {
	ConversionProperties props = getMessageFormatRepos().getConversionProperties(null, format);
	// No match or several matches for the format both fall back to the defaults. Those are the
	// meta-object defaults when a configuration meta object is set, and the dynamic defaults
	// otherwise.
	if ((props == null) || (props == MessageFormatRepos.MULTIPLE_PROPS)) {
		// there is ambiguity about how to set the verb, but there is no ambiguity in what DH to use
		JavaConnectorUtil.traceWrite(3, 
				traceID + ": Message input format \"" + format + "\" is defined for multiple business objects.");
		// If a configuration meta object is present, the default conversion properties are used.
		// Otherwise, the dynamic default conversion properties are used.
		if (getFormatMetaObject() != null) {
					props = getMessageFormatRepos().getDefaultConversionProperties();
		} else {
					props = getMessageFormatRepos().getDynDefaultCP();
		}
	}
	
	// The data handler is created once per ConversionProperties and kept on it. Blank class name,
	// config MO name or mime type are first filled from the default properties. These three fields
	// must be non-null for trim().
	if (props.pollDataHandler == null) {
		ConversionProperties convProps = getMessageFormatRepos().getDefaultConversionProperties();
		// Due to the precedence of the various way to specify the name of the
		// data handler (class, mime type and config mo), it is necessary
		// to check the following props for incomplete data handler properties
		// and substitute in the values from the default meta object.
		if (props.dataHandlerClassName.trim().length() == 0) {
			props.dataHandlerClassName = convProps.dataHandlerClassName;
		}
		if (props.dataHandlerConfigMOName.trim().length() == 0) {
			props.dataHandlerConfigMOName = convProps.dataHandlerConfigMOName;
		}
		if (props.dataHandlerMimeType.trim().length() == 0) {
			props.dataHandlerMimeType = convProps.dataHandlerMimeType;
		}
		props.pollDataHandler = createDataHandler(props);
	}
	
	return props;
}

// Loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class loadClass(String className) {
		// A missing class becomes NoClassDefFoundError, so callers need not handle
		// ClassNotFoundException.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Class references filled on first use by loadClass and reused afterwards.
	 */
	private static Class queueConnectionClass;
	private static Class bytesMessageClass;
	private static Class textMessageClass;
	private static Class dataHandlerClass;

}
