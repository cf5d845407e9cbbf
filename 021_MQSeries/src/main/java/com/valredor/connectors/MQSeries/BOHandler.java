package com.valredor.connectors.MQSeries;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.BaseBOHandler;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.ConversionProperties;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.MessageUtil;
import com.valredor.connectors.JMS.WrapperUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Builds JMS request messages from business objects and turns response feedback codes and bodies
 * into return statuses and business object updates.
 */
public class BOHandler extends BaseBOHandler {
	public static final String ENV_FEEDBACK_MAP = "FeedbackMap";

	private static QueueSession session;
	private static final Object sessionLock = new Object();

	/**
	 * Construct the business object handler.
	 * 
	 * @throws ConfigurationException
	 */
	public BOHandler() throws ConfigurationException {
		synchronized (sessionLock) {
		if (session == null) {
			try {
				// The session is transacted, so JMS ignores the AUTO_ACKNOWLEDGE argument. One
				// session is shared by every handler instance, so only the first constructor that
				// sees it null creates it.
				session = getQueueConnection().createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
				JavaConnectorUtil.traceWrite(5, "BOHandler: Created new shared session.");
			}
			catch (JMSException e) {
				
				String errorMessage = WrapperUtil.generateAndLogMsg(21014, 6, 
																		JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																		new String[] { MessageUtil.describeConnection(getQueueConnection()), e.getMessage()});
	
				throw new ConfigurationException(errorMessage);
			}
		}		
		}
	}
	/**
	 * Create a JMS representation of a business object.
	 *
	 * @param boi      The business object that the JMS message will model.
	 * @param config   The configuration specifying the JMS options to be used in generating the message.
	 *
	 * @return The JMS message modeling the specified business object
	 *
	 * @throws MessageProcessingException             If an exception occurs processing the message to be delivered to the
	 *                                                destination.  Processing the message includes serializing the business object,
	 *                                                generating the message body, and setting message and delivery options.
	 * @throws UnrecoverableProcessingException       Unrecoverable configuration error that will also impact
	 *                                                the ability to process the next message.
	 */
	protected Message createRequestMessage(BusinessObjectInterface boi, ConversionProperties config)
			throws MessageProcessingException, UnrecoverableProcessingException {

		final String METHOD_NAME = "createRequestMessage";

		WrapperUtil.traceEnter("BOHandler", 
				METHOD_NAME + " for busObj " + WrapperUtil.descr(boi));

		Message message = null;
		
		try {
			// Text with a dataEncoding is sent as a BytesMessage, because the string is encoded to
			// bytes below. Only text without an encoding uses a TextMessage.
			if (config.messageType.equalsIgnoreCase("binary") ||
					(config.messageType.equalsIgnoreCase("text") && config.dataEncoding != null)) {
				// A JMS session is not meant for concurrent use, so every factory call on the
				// shared session takes sessionLock.
				synchronized(sessionLock) {
					message = session.createBytesMessage();
				}				
			} else {
				synchronized(sessionLock) {
					message = session.createTextMessage();
				}
			}

			Object body = null;
			DataHandler dataHandler = null;

			try {
				dataHandler = BaseConnectorAgent.createDataHandler(config);
				if (config.messageType.equalsIgnoreCase("binary")) {
					body = dataHandler.getStreamFromBO(boi, null);
				} else if(config.messageType.equalsIgnoreCase("text") || config.messageType == null) {
					body = dataHandler.getStringFromBO(boi, null);
					if(config.dataEncoding != null)
					{
						body = new ByteArrayInputStream(((String)body).getBytes(config.dataEncoding));
					}
				} else {
					String errorMessage = WrapperUtil.generateAndLogMsg(25005, 6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {config.messageType});
					throw new MessageProcessingException(errorMessage);
				}
				MessageUtil.setMessageBody(message, body);
			} catch (ConfigurationException ex){
				throw new UnrecoverableProcessingException(ex.getMessage());
			} catch (UnsupportedEncodingException ex){
				String errorMessage =
					WrapperUtil.generateAndLogMsg(25005, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					                              new String[] { config.dataEncoding });
				throw new MessageProcessingException(errorMessage);
			} catch (Exception ex) {
				String errorMessage = 
					WrapperUtil.generateAndLogMsg(25000, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] { dataHandler.getClass().getName(), 
										   (WrapperUtil.descr(message)),
										   boi.getName(),
										   (ex.getClass().getName() + " " + ex.getMessage()) });

				throw new MessageProcessingException(errorMessage);
			}
			
			// Setup all the message headers specified in corsspone properties
			BaseBOHandler.setMessageFormat(message, config.outputFormat);

			// With no reply queue in the environment, no reply-to or report options are set,
			// whatever replyTimeout is.
			Queue replyQueue = (Queue)getEnvironment().get("ReplyToQueue");
			
			message.setIntProperty("JMS_IBM_MsgType", 8);
		
			// If we expect synchronous response
			if (config.replyTimeout >= 0 && replyQueue != null) {
				// Setup reply to queue
				message.setJMSReplyTo(replyQueue);

				// Request feedback code in response message (Positive Action Notification)
				message.setIntProperty("JMS_IBM_Report_PAN", 1);
				// Request feedback code in response message (Negative Action Notification)
				message.setIntProperty("JMS_IBM_Report_NAN", 2);

				// Generate new MsgID for response
				message.setIntProperty("JMS_IBM_Report_Pass_Correl_ID", 0);
			}
		} catch (JMSException e) {
			// Any JMS failure while building the message is treated as unrecoverable, since it
			// points at the session or connection rather than this object.
			String errorMessage = WrapperUtil.generateAndLogMsg(27008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
				new String[] {MessageUtil.describeConnection(getQueueConnection()), e.getMessage()});
			throw new UnrecoverableProcessingException(errorMessage);
		}
		WrapperUtil.traceExit("BOHandler", 
				METHOD_NAME + " for busObj " + WrapperUtil.descr(boi), message);

		return message;
	}

	private String getFeedbackPropertyName() {
		// A missing property yields the four-character name "null", because string concatenation
		// turns a null reference into that text; lookups then ask for a property literally called
		// "null".
		return "" + (String)getEnvironment().get("MessageResponseResultProperty");
	}
	
	/**
	 * This method returns the feedback code returned in a response message, if any.
	 * 
	 * @param message
	 * @return The feedback code digits.
	 * @throws UnrecoverableProcessingException  Triggered by JMSException.
	 */
	private int getFeedbackCode(Message message) throws UnrecoverableProcessingException, MessageProcessingException {
		int feedbackCode;
		try {
			// No feedback property counts as code 0. Code 0 is then looked up in the feedback map
			// like any other code.
			if (message.propertyExists(getFeedbackPropertyName())) {
				feedbackCode = message.getIntProperty(getFeedbackPropertyName());
				JavaConnectorUtil.traceWrite(5, "BOHandler: Retrieved response message feedback code: " + feedbackCode);
				
			} else {
				feedbackCode = 0;
				JavaConnectorUtil.traceWrite(5, "BOHandler: Response message does not specify a feedback code.");
			}
		}
		catch (JMSException e) {
			String errorMessage = WrapperUtil.generateAndLogMsg(26025, 6,
																JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
																new String[] {MessageUtil.describeConnection(getQueueConnection()), e.getMessage()});
			throw new UnrecoverableProcessingException(errorMessage);
		}
		return feedbackCode;
	}

	/**
	 * This method returns the return status that most closely matches to the given feedback code.
	 * 
	 * @param feedbackCode   The provider-specific return code included in the response message.
	 * @return               The code which would best suit XIs.
	 */
	private Integer getEquivelantReturnStatus(int feedbackCode) {
		// The map is keyed by Integer. An unmapped code returns null, which the caller treats as
		// an unknown result.
		Object returnStatus = ((Map)getEnvironment().get(ENV_FEEDBACK_MAP)).get(new Integer(feedbackCode));

		return (Integer)returnStatus;
	}

    public void populateObjectWithChanges( BusinessObjectInterface requestBO,
            String body, byte[] bodyBytes, ConversionProperties properties)
    throws UnrecoverableProcessingException, MessageProcessingException {

		JavaConnectorUtil.traceWrite(3, "BOHandler: Populating busObj with serialized data returned in response message.");

		// Inject modified business object from response
		DataHandler dataHandler = null;
		try {
			// Instantiate the data handler
			dataHandler = BaseConnectorAgent.createDataHandler(properties);
			
			// Wipe out carry-over child objects
			stripBusObj(requestBO);

			// Populate the business object from the body of the message
			if (properties.messageType.equalsIgnoreCase("binary")) {
				dataHandler.getBO(new ByteArrayInputStream(bodyBytes), requestBO, null);
			} else {
				// The text path fills requestBO in place from the body string.
				dataHandler.getBO(body, requestBO, null);
			}
			if (JavaConnectorUtil.isTraceEnabled(5)) {
	    		JavaConnectorUtil.traceWrite(5,
							"BOHandler : Populated busObj with data : \n" + requestBO.dump());
			}
		} catch (ConfigurationException ex) {
			throw new UnrecoverableProcessingException(ex.getMessage());	
		} catch (Exception ex) {
			// The message description is left empty because no JMS message exists at this point.
			String errorMessage = WrapperUtil.generateAndLogMsg(25000, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
					new String[] { dataHandler.getClass().getName(), 
								   "",
								   requestBO.getName(),
									(ex.getClass().getName() + " " + ex.getMessage()) });

			throw new MessageProcessingException(errorMessage);
		}

    }

	/**
	 * Update the specified business object to modeled the specified response message
	 *
	 * @param response       The response received from the business application
	 * @param busObj         The business object to be populated
	 * @param returnStatus   The status value to be returned to the application by this response message
	 * @param config         The configuration specifying the JMS options used in generating the message.
	 *
	 * @throws MessageProcessingException             If an exception occurs processing the message received from the
	 *                                                destination.  Processing the message includes parsing the business
	 *                                                object from the message body and updating the application-specified
	 *                                                elements of the processed business object.
	 * @throws UnrecoverableProcessingException       Unrecoverable configuration error that will also impact
	 *                                                the ability to process the next message.
	 */
	public void onResponse(Message response, BusinessObjectInterface busObj, ReturnStatusDescriptor returnStatus, ConversionProperties config)
			throws MessageProcessingException, UnrecoverableProcessingException {

		final String METHOD_NAME = "onResponse";

		WrapperUtil.traceEnter("BOHandler", 
				METHOD_NAME + " for response message " + WrapperUtil.descr(response));

		byte[] bodyBytes = null;
		String body = "";
		
		if (config.messageType.equalsIgnoreCase("binary")) {
			bodyBytes = MessageUtil.getMessageBodyAsbyteArray(response, config.dataEncoding);
			// In binary mode the string body is filled here only when level 5 tracing is on. The
			// error-text branch further down converts the bytes itself when the string is empty.
			if(JavaConnectorUtil.isTraceEnabled(5))
			{
				//If tracing is enabled, set body to be a String representation of the byte array.
				if(bodyBytes != null)
				{
					body = MessageUtil.convertbytesToString(bodyBytes, config.dataEncoding);
				}
			}
		} else {
			body = MessageUtil.getMessageBodyAsString(response, config.dataEncoding);
		}
			
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			JavaConnectorUtil.traceWrite(5, "BOHandler: Retrieved response message content:\n" + body);
		}
		
		// Get the feedback code embeded in the response message
		int feedbackCode = getFeedbackCode(response);
		// Get the status of the response message
		Integer status = getEquivelantReturnStatus(feedbackCode);

		// If the code does not map to a result...
		if (status == null) {
			String errorMessage = WrapperUtil.generateAndLogMsg(26024, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						new String[] { WrapperUtil.descr(response), getFeedbackPropertyName(), Integer.toString(feedbackCode) } );
	
			// Construct and populate the return status
			returnStatus.setErrorString(errorMessage);
			returnStatus.setStatus( -1 );
			return;
		} else {
			returnStatus.setStatus(status.intValue());

			JavaConnectorUtil.traceWrite(5, "BOHandler: Converted feedback code " + feedbackCode +
						" to ValreDor result status " + returnStatus.getStatus() + ".");

			// Update the business object if a success feedback code was retrieved
			if(returnStatus.getStatus() >= 0) {
				JavaConnectorUtil.traceWrite(5, "Since feedback code " +
						"of response equates to a successful return status, updating business object with business content found in message body.");

				// Update the business object
				if ((body != null && body.length() > 0) || (bodyBytes != null && bodyBytes.length > 0)) {
					populateObjectWithChanges( busObj, body, bodyBytes, config);
				}
			} else {
				JavaConnectorUtil.traceWrite(5, "Since feedback code " +
						"equates to an error, passing message body as the error message to the ICS.");
				
				if((body == null || body.length() == 0) && bodyBytes != null)
				{
					body = MessageUtil.convertbytesToString(bodyBytes, config.dataEncoding);
				}
				if(body != null && body.length() > 0)
				{
					// Only Maximum of 1024 characters are allowed, if body is more than 1024 characters, strip it.
					if(body.length() >= 1024)
					{
						body = body.substring(0, 1024);
					}
					returnStatus.setErrorString(body);
				} else
				{
					// Used when the error reply carries no body text.
					returnStatus.setErrorString("Application that issued response provided no explanation.");
					
				}
			}
		}
		WrapperUtil.traceExit("BOHandler", 
				METHOD_NAME + " for response message " + WrapperUtil.descr(response));
	}
}
