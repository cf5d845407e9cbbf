package com.valredor.connectors.sap.jms;

import CxCommon.CxListBuffer;

import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQServerSessionManager {

    public static final String copyrights = "Licensed Material - Property of Example Corp. " + 
        "Example(R) WebSphere(R) Business Integration Adapters, 5724-D17. " + 
        "(C) Copyright Example Corp. 1997, 2003 - All Rights Reserved. US " + 
        "Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * These are read once when the class is initialised. Later configuration changes are not seen
     * until the class is reloaded.
     */
    private static final String queue_manager =
        SapConnectorUtil.getConfigProp("SAPtid_QueueManager");
    private static final String queue_manager_login =
        SapConnectorUtil.getConfigProp("SAPtid_QueueManagerLogin");
    private static final String queue_manager_password =
        SapConnectorUtil.getConfigProp("SAPtid_QueueManagerPassword");
    private static final String queue_manager_host =
        SapConnectorUtil.getConfigProp("SAPtid_QueueManagerHost");
    private static final String mq_port =
        SapConnectorUtil.getConfigProp("SAPtid_MQPort");
    private static final String mq_channel =
        SapConnectorUtil.getConfigProp("SAPtid_MQChannel");
    private static final String wip_queue_name =
        SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
    private static final String event_queue_name =
        SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
    private static final String archive_queue_name =
        SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
    private static final String error_queue_name =
        SapConnectorUtil.getConfigProp("SAPALE_Error_Queue");
    private static final String unsub_queue_name =
        SapConnectorUtil.getConfigProp("SAPALE_UnSubscribed_Queue");

    // Used to signal the start of a BO in an XML string
    protected static final String BOStartSeparator = "<EndBO>";
    // This is used to signal the end of a BO in an XML string
    protected static final String BOEndSeparator = "</EndBO>";

	/**
	 * The value has the form "<part> of <total>", one-based, for example "2 of 3". It is written
	 * by createMessageMP and parsed by the receive and browse methods, so renaming it stops
	 * messages already on a queue from being reassembled.
	 */
	public static String MULTIPART_PROPERTY_NAME = "MultiPartMessage";

	/**
	 * Extract "part-number" from the multi-part message property string
	 * @param multipartProp multi-part message property in the format "<part number> of <total parts>"
	 * @return part-number
	 */
	public static int parsePartNumOfMultiPartProp(String multipartProp) {
		// The input must contain " of ". For "3 of 5", index is 1 and substring(0,1) is "3".
		// Without " of ", substring(0,-1) throws StringIndexOutOfBoundsException, and a
		// non-numeric part throws NumberFormatException.
		int index = multipartProp.indexOf(" of ");
		return Integer.parseInt(multipartProp.substring(0,index));
		
	}
	
	/**
	 * Extract "total-number" from the multi-part message property string
	 * @param multipartProp multi-part message property in the format "<part number> of <total parts>"
	 * @return total-number
	 */
	public static int parseTotalNumOfMultiPartProp(String multipartProp) {
		int index = multipartProp.indexOf(" of ");
		// The +4 skips the four characters of " of ". For "3 of 5", index is 1 and substring(5) is
		// "5".
		return Integer.parseInt(multipartProp.substring(index+4));
		
	}		

    private QueueConnectionFactory queueConnectionFactory = null;
    private QueueConnection queueConnection = null;
    private QueueSession session = null;
    private Queue wip_queue = null;
    private Queue event_queue = null;
    private Queue archive_queue = null;
    private Queue error_queue = null;
    private Queue unsub_queue = null;

    /**
     * Every message created here is sent as persistent.
     */
    int deliveryMode = DeliveryMode.PERSISTENT;
    int ackMode = Session.AUTO_ACKNOWLEDGE;
    
    /**
     * Update wip message with a specified correlationId
     * @param correlationId the wip message correlation id to locate the message
     * @param status adapter processing status
     * @throws Exception
     */
    
    public void updateWipMessage(String correlationId, String status) throws Exception {
        // This always throws. A subclass must override it.
        throw new Exception("This method shouldn't be called.  Its subclass' method should be invoked.");
    }

    /**
     * Create a wip message with specified correlationId and message contents
     * @param queue destination wip queue
     * @param correlationId the wip message correlation id to identify the message
     * @param tidStatus TID status
     * @param idocStatus IDOC status
     * @param boStatus BO processing status
     * @param errorMessage adapter error message
     * @param messageBody message body
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return jmsMessageID
     */
    public String createMessage(
        Queue queue,
        String correlationId,
        String tidStatus,
        String idocStatus,
        String boStatus,
        String errorMessage,
        String messageBody)
        throws JMSException, Exception {

        String jmsMessageID = null;
        QueueSender sender = null;
        try {
			sender = session.createSender(queue);
            TextMessage message = session.createTextMessage();
            message.setJMSDeliveryMode(deliveryMode);
            // The format value must keep its trailing spaces so that it is exactly eight
            // characters long.
            message.setStringProperty(
                "JMS_IBM_Format",
                "MQSTR   ");
            message.setJMSCorrelationID(correlationId);
            
 			message.setStringProperty("TIDStatus", tidStatus);
            
            message.setStringProperty("IDocProcessStatus", idocStatus);
			// A null BO status or error message leaves the property unset. TIDStatus and
			// IDocProcessStatus are always set.
			if(boStatus != null)
				message.setStringProperty("BOProcessingStatus", boStatus);
			if(errorMessage != null)
				message.setStringProperty("ErrorMessage", errorMessage);
			if (messageBody != null)
                message.setText(messageBody);
            sender.send(message);
            // The message ID exists only after send, so it is read afterwards and returned to the
            // caller for later lookup.
            jmsMessageID = message.getJMSMessageID();
            sender.close();
            return jmsMessageID;
        } catch (JMSException e) { 
            String fatalInfo = queue.getQueueName() + ",CorrelationID:" + correlationId
                        + ",Error:"
                        + e.toString() 
                        + ",ErrorCode:"
                        + e.getErrorCode()
                        + ",LinkedException:"
                        + e.getLinkedException();
            throw new Exception("MQServerSessionManager.createMessage() :  " + fatalInfo); 
        } finally {
        	closeQuietly(sender);
        	sender = null;
        }
    }

    /**
     * Create a wip message with multipart message contents                
     * @param queue                  destination wip queue
     * @param correlationId          the wip message correlation id to identify the message
     * @param tidStatus              TID status
     * @param idocStatus             IDOC status
     * @param boStatus               BO processing status
     * @param errorMessage           adapter error message
     * @param messageBody            list of strings
     * @param messageBodyPartLength  maximum length of one message part
     * @exception JMSException used enclosed by the Exception
     * @exception Exception with messages
     * @return jmsMessageID   String Id of message 
     */    
    public String createMessageMP(
        Queue queue,
        String correlationId,
        String tidStatus,
        String idocStatus,
        String boStatus,
        String errorMessage,
        CxListBuffer messageBody,
        int messageBodyPartLength)
        throws JMSException, Exception {
        
        // Nothing is sent for a null or empty body, and null is returned instead of a message ID.
        if ((null == messageBody) || (0 == messageBody.length())) 
            return null;

        TextMessage message = null;
        
        // A non-positive part length falls back to 1,048,576 characters per part.
        if (messageBodyPartLength <= 0) messageBodyPartLength = 1024 * 1024;
        int entireLength = messageBody.length();
        // Compute the number of parts required to transmit the message
        int numOfParts =
            (entireLength + messageBodyPartLength - 1) / messageBodyPartLength;
        QueueSender sender = null;
        String jmsMessageID = null;

        try {
            sender = session.createSender(queue);         
			int start;
			int end;
            
            // Send each part of the XML message on the queue.
			for (int i = 0; i < numOfParts; i++) {
				message = session.createTextMessage();
                message.setJMSDeliveryMode(deliveryMode);
                message.setStringProperty("JMS_IBM_Format", "MQSTR   ");
                // This is overwritten below for parts after the first.
                message.setJMSCorrelationID(correlationId);
               
			    message.setStringProperty("TIDStatus", tidStatus);
                
				message.setStringProperty("IDocProcessStatus", idocStatus);
				if(boStatus != null)
					message.setStringProperty("BOProcessingStatus", boStatus);
				if(errorMessage != null)
					message.setStringProperty("ErrorMessage", errorMessage);
                   
                // Part 1 keeps the caller's correlation ID. Every later part carries the first
                // part's JMS message ID as its correlation ID, which is how
                // receiveMessagesUsingMessageID and browseMessagesUsingMessageID find the rest
                // after locating part 1 by message ID.
                if(i == 0)
                    message.setJMSCorrelationID(correlationId);
                else
                    // The subsequent parts get the Message-ID as CorrelationID
                    message.setJMSCorrelationID(jmsMessageID);
                    
                // A message sent in a single part gets no MultiPartMessage property. The receive
                // and browse methods treat a missing property as a complete single message.
                if (numOfParts > 1) { // Multipart message
					// For example "1 of 3", numbered from one.
					String multiPartString= new StringBuffer().append("").append(i + 1).append(" of ").append(numOfParts).toString();
                    message.setStringProperty(MULTIPART_PROPERTY_NAME, multiPartString);
					// Slice bounds for part i (zero-based). For part 3 of the example above, start
					// is 2,097,152 and end is min(3,145,728, 2,500,000) = 2,500,000, so the last
					// part is shorter.
					start = i * messageBodyPartLength;
					end = Math.min((i+1) * messageBodyPartLength, entireLength);

					message.setText(messageBody.substring(start, end));
                } else {
                	message.setText(messageBody.toString());
                }
                
                sender.send(message);			  
                // The provider assigns the message ID on send, so it is read after sending part 0.
                // It must be set before part 1 is built, because part 1 uses it as its correlation
                // ID.
                if(i == 0)
                    // Save the Message-ID of the first part of the message
                    jmsMessageID = message.getJMSMessageID();
            }

            sender.close();
            return jmsMessageID;

        } catch(JMSException e) { 
            String fatalInfo = queue.getQueueName() + ",CorrelationID:" + correlationId
                        + ",Error:"
                        + e.toString() 
                        + ",ErrorCode:"
                        + e.getErrorCode()
                        + ",LinkedException:"
                        + e.getLinkedException();
            throw new Exception("MQServerSessionManager.createMessage() :  " + fatalInfo);
        } finally {
        	closeQuietly(sender);
        	message = null;
        }

    }

    private static void closeQuietly(QueueSender sender) {
        if (sender != null) {
            try {
                sender.close();
            } catch (JMSException ignore) {
            }
        }
    }

    /**
     * Creates a new JMS text message.
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return new JMS text message
     */
    public TextMessage getNewMessage() throws JMSException, Exception {
        try {
            TextMessage message = session.createTextMessage();
            return message;
        } catch (JMSException e) {  
            String errorMessage = "MQServerSessionManager.getNewMessage() : ERROR : "
                                  + e.toString() 
                                  + ",ErrorCode:"
                                  + e.getErrorCode()
                                  + ",LinkedException:"
                                  + e.getLinkedException();
            throw new Exception(errorMessage); 
        }
    }
    
    /**
     * Send a JMS text message to the queue.
     * @param queue the destination queue
     * @param message JMS text message
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @exception CW_FatalJMSException if sending fails
     */
    public void sendMessage(Queue queue, TextMessage message)
        throws JMSException, Exception, CW_FatalJMSException {

        String correlationId = null;
        String queueName = null;
        QueueSender sender = null;

        try {
            // These are filled in before the send so the failure log can name them. They stay null
            // if the call that reads them fails.
            queueName = queue.getQueueName();
            correlationId = message.getJMSCorrelationID();
			sender = session.createSender(queue);
            sender.send(message);
            sender.close();
        } catch (JMSException e) {
            SapConnectorUtil.logMessage(
                30011, 8, 
                "MQServerSessionManager.sendMessage()", 
                queueName + ",CorrelationID:" + correlationId
                    + ",Error:"
                    + e.toString()
                    + ",ErrorCode:"
                    + e.getErrorCode() 
                    + ",LinkedException:"
                    + e.getLinkedException(), null, null);
            closeQuietly(sender);
            String lienMessage = SapConnectorUtil.generateMessage(
                30012, 8,
                "MQServerSessionManager.sendMessage()", null, null, null);   
            if (e.getLinkedException() != null)
            SapConnectorUtil.logMessage(
                30014, 8,
                SapConnectorUtil.getMQMessage(
                    e.getLinkedException().toString()), null, null, null);    
            // Only sendMessage reports failure as CW_FatalJMSException. The other methods wrap
            // failures in a plain Exception.
            throw new CW_FatalJMSException(lienMessage);
        }
    }

    /**
     * Receive a JMS text message from the queue.
     * @param queue the source queue
     * @param correlationId the wip message correlation id to identify the message
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return JMS text message, or null if none arrived within the timeout
     */
    public TextMessage receiveMessage(Queue queue, String correlationId)
        throws JMSException, Exception {
        Message message = null;
        TextMessage returnedMessage = null;
        String queueName = null;
        QueueReceiver receiver = null;
        
        // Used for receive timeout control.  If 0 is specified,
        // then JMS will wait on the receive method until a message 
        // is received.
        long receiveTimeOut = 5000;  

        try {
            queueName = queue.getQueueName();
            // The ID is placed between single quotes as it stands, so it must not contain a quote
            // character.
            String messageSelector =
                "JMSCorrelationID = '" + correlationId + "'";
			receiver = session.createReceiver(queue, messageSelector);

            message = receiver.receive(receiveTimeOut);
            if (null == message)
               receiver.close();
            if (null == message) 	
               return null;
				   
            // A non-text message has already been received by this point. Because the session is
            // transacted, the removal only becomes final on commit.
            if (!(message instanceof TextMessage)) {
                String errorMessage =
                    SapConnectorUtil.generateMessage(
                        30007,
                        6,
                        "MQServerSessionManager.receiveMessage()",
                        correlationId,
                        queue.getQueueName(),
                        null);
                throw new Exception(errorMessage);
            }
            returnedMessage = (TextMessage) message;
            receiver.close();
        } catch (JMSException e) {
            SapConnectorUtil.logMessage(
                30011,
                8,
                "MQServerSessionManager.receiveMessage()",
                queueName + ",CorrelationID:" + correlationId
                    + ",Error:"
                    + e.toString()
                    + ",ErrorCode:"
                    + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException(),
                null,
                null);   
            
            if (e.getLinkedException() != null)
            SapConnectorUtil.logMessage(
                30014,
                8,
                SapConnectorUtil.getMQMessage(
                    e.getLinkedException().toString()), null, null, null);
			
            String errorMessage = SapConnectorUtil.generateMessage(
                30012, 8, "MQServerSessionManager.receiveMessage()",
                null, null, null);

            throw new Exception(errorMessage);
        } finally {
        	message = null;
        	if (receiver != null) receiver.close();
        }
        return returnedMessage;
    }

	/**
	 * Receive a text message or multiple text messages from the specified queue whith specified JMSMessageID.
	 *
	 * @param queue queue to receive from
	 * @param jmsMessageID JMSMessageID of the first text message
	 * @return If the message with jmsMessageID is a single part message, an array with one element, the message, is returned.
	 *				 
	 * @exception JMSException is caught and Exception is thrown
	 * @exception Exception
	 */
    public TextMessage[] receiveMessagesUsingMessageID(Queue queue, String jmsMessageID)
        throws JMSException, Exception {
        // This method is null if nothing matches within the first 5 seconds. For a multi-part
        // message it is sized from the total in the first part, and part N goes to index N-1.
        TextMessage[] messages = null;
		String errorMessage = null;

        try {
        	int totalParts = -1;
        	String messageSelector = "JMSMessageID = '" + jmsMessageID + "'";
        	QueueReceiver receiver = session.createReceiver(queue, messageSelector);
        	int receivedCount  = 0;
        	Message message = receiver.receive(5000);
        	while (null != message) {
				
				receivedCount++;
			
				TextMessage textMessage = (TextMessage) message;
				String multipartProp = textMessage.getStringProperty(MULTIPART_PROPERTY_NAME);
				if (null != multipartProp) { // multi-part message

					if (totalParts < 0) {
						totalParts = parseTotalNumOfMultiPartProp(multipartProp);
						messages = new TextMessage[totalParts];
					}

					int partNum = parsePartNumOfMultiPartProp(multipartProp);
				
					messages[partNum - 1] = textMessage;
				
					if ( receivedCount < totalParts ) {
						// The message ID selector can only match part 1. Any other part number at
						// this point is reported as a format error.
						if ( receivedCount == 1 ) { // jmsMessageID is wrong?							
							if ( partNum != 1 ) {
								errorMessage = SapConnectorUtil.generateMessage(30014, 8, "MQServerSessionManager.receiveMessagesUsingMessageID(): multi-part message format error", null, null, null);
								break;
							}
							
							// Change messageID-based receiver to correlationId-based (on the same queue)
							receiver.close();
							String messageSelector2 = "JMSCorrelationID = '" + jmsMessageID + "'";
							receiver = session.createReceiver(queue, messageSelector2);
						}
						// Each later part gets up to 60 seconds. On timeout the loop ends with no
						// error, and the array is returned with null slots for the parts that did
						// not arrive.
						message = receiver.receive(60000);
					} else {
						// All parts have arrived, so there is no further wait.
						message = null;					
					}
				// End of multi-part message handling
				} else {						
					// A single-part message is only valid as the first message received.
					if (receivedCount == 1) {
						messages = new TextMessage[1];
						messages[0] = (TextMessage) message;
					} else
						errorMessage = SapConnectorUtil.generateMessage(30014, 8, "MQServerSessionManager.receiveMessagesUsingMessageID(): multi-part message format error", null, null, null);
					break;						
				}
			} // end of while loop			
			receiver.close();
			// This path only returns when there is no error. Every error falls through to the log
			// and throw below.
			if (errorMessage == null) return messages;
        } catch (JMSException e) {
            errorMessage = SapConnectorUtil.generateMessage(
                30014, 8, 
                SapConnectorUtil.getMQMessage(e.getLinkedException().toString()),
                null, null, null);   
        } 
		
        SapConnectorUtil.logMessage(
            30014, 8, errorMessage, null, null, null);    
        // Reached only when errorMessage was set, either by a format error or by a JMSException.
        throw new Exception(errorMessage);         
    }
    
    /**
     * Browse JMS text messages on the specified queue whith specified correlationId.
     * @param queue the source queue   
     * @param correlationId JMSCorrelationID on the first text message   
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return the first matching TextMessage, or null if there is none
     */
    public TextMessage browseMessage( Queue queue, String correlationId)
        throws JMSException, Exception {

        try {
            TextMessage message = null;
                   
            String messageSelector = "JMSCorrelationID = '" + correlationId + "'";
            // Browsing leaves the message on the queue. Only the first match is returned, or null
            // if there is none.
            QueueBrowser browser = session.createBrowser(queue, messageSelector);

            Enumeration enu = browser.getEnumeration();

            if (enu.hasMoreElements()) {
                message = (TextMessage) enu.nextElement();
            }
            browser.close();
            return message;
        } catch (JMSException e) {
            String fatalInfo = queue.getQueueName() + ",CorrelationID:" + correlationId
                        + ",Error:" + e 
                        + ",ErrorCode:"
                        + e.getErrorCode()
                        + ",LinkedException:"
                        + e.getLinkedException();
            throw new Exception("MQServerSessionManager.browseMessage() :  " + fatalInfo);
        }
    }

    /**
     * Browse JMS text messages on the specified queue whith specified jmsMessageID.
     * @param queue the source queue   
     * @param jmsMessageID JMSMessageID on the first text message   
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return a TextMessage object 
     */
    public TextMessage browseMessageUsingMessageID( Queue queue,
										  				      String jmsMessageID)
        throws JMSException, Exception {

        try {
            TextMessage message = null;
            
            // Only first part of a multi-part message has MessageID as selector
            String messageSelector = "JMSMessageID = '" + jmsMessageID + "'";
            QueueBrowser browser = session.createBrowser(queue, messageSelector);

            Enumeration enu = browser.getEnumeration();

            if (enu.hasMoreElements()) {
                message = (TextMessage) enu.nextElement();
            }
            browser.close();
            return message;
        } catch (JMSException e) {
            String fatalInfo = queue.getQueueName() + ",JMSMessageID:" + jmsMessageID
                        + ",Error:" + e 
                        + ",ErrorCode:"
                        + e.getErrorCode()
                        + ",LinkedException:"
                        + e.getLinkedException();
            throw new Exception("MQServerSessionManager.browseMessageUsingMessageID() :  " + fatalInfo);
        }
    }

    /**
     * Browse JMS text messages on the specified queue whith specified jmsMessageID.
     * @param queue the source queue   
     * @param jmsMessageID JMSMessageID of the first multipart text message
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return Array of TextMessage object 
     */
    public TextMessage[] browseMessagesUsingMessageID( Queue queue,
										  				 							         String jmsMessageID)
    throws JMSException, Exception {

		TextMessage message = null;
		TextMessage[] messages = null;
		QueueBrowser browser = null;


		try {
			int numOfMpSegments = -1;
			int count = 0;   
			// Only first part of a multi-part message has MessageID as selector
			String messageSelector = "JMSMessageID = '" + jmsMessageID + "'";
			browser = session.createBrowser(queue, messageSelector);

			Enumeration enu = browser.getEnumeration();

			// A browser does not remove messages. The loop ends when the enumeration is exhausted
			// or a single-part message is found.
			do {
				if (!enu.hasMoreElements()) {
					message = null;
				} else {
					count++;
					message = (TextMessage) enu.nextElement();
					String multipartProp = message.getStringProperty(MULTIPART_PROPERTY_NAME);
					if (multipartProp != null) { // multi-part message
						int index = multipartProp.indexOf(" of ");
						
						if (numOfMpSegments < 0) {
							numOfMpSegments = Integer.parseInt(multipartProp.substring(index+4));
							messages = new TextMessage[numOfMpSegments];
						}
						
						// Extract "part-number"
						int partNum = Integer.parseInt(multipartProp.substring(0,index));
						messages[partNum - 1] = message;

						if (count < messages.length) {
							if (count == 1) {
								if (partNum != 1) {
									SapConnectorUtil.generateMessage(30014, 8,
																					 							  			 "MQServerSessionManager.browseMessagesUsingMessageID(): multi-part message format error",
																														  null, null, null);
									// In a do-while, continue goes straight to the condition, so a
									// null message ends the loop and the array holds only that
									// part.
									message = null;
									continue;
								}
								// The message-ID browser is closed before it is replaced by one
								// that selects the later parts by correlation ID.
								browser.close();
								
								
								// Change messageID-based session to correlationId-based (on the same queue)
								String messageSelector2 = "JMSCorrelationID = '" + jmsMessageID + "'";
								browser = session.createBrowser(queue, messageSelector2);
								enu = browser.getEnumeration();
							}
						}
					 // End of multi-part message handling
					} else { 
						if (count == 1) {
							messages = new TextMessage[1];
							messages[0] = (TextMessage) message;						  
							message = null;
						} else
							SapConnectorUtil.generateMessage(30014, 8,
																								  "MQServerSessionManager.browseMessagesUsingMessageID(): multi-part message format error",
																								  null, null, null);
						message = null;
					}
				}
			} while (null != message);

			browser.close();

			return messages;
		} catch (JMSException e) {
			String errorMessage = SapConnectorUtil.generateMessage(
                30014, 8, 
                SapConnectorUtil.getMQMessage(e.getLinkedException().toString()),
                null, null, null);   
			SapConnectorUtil.logMessage(
				30014, 8, errorMessage, null, null, null);    
			throw new Exception(errorMessage);         
		} 

    }

    /**
     * Browse JMS text messages with given sample JMS text message.
     * @param queue the source queue   
     * @param message A sample TextMessage from a queue to browse
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @return Array of TextMessage object 
     */
    protected TextMessage[] browseMessagesUsingTextMessage(Queue queue, TextMessage message) 
    throws JMSException, Exception {
    	
        String multipartProp = message.getStringProperty(MULTIPART_PROPERTY_NAME);
        // A message without the multi-part property is returned alone, with no queue access.
        if (multipartProp == null) {
        	TextMessage[] messages = new TextMessage[1];
        	messages[0] = message;
        	return messages;
        }
		
		// At this point we know it is a multi-part message
		int index = multipartProp.indexOf(" of ");
		
		// Extract "part-number"
		int partNum = Integer.parseInt(multipartProp.substring(0,index));
		// Only part 1 has the message ID that the other parts use as their correlation ID. For any
		// other part, null is returned.
		if (partNum == 1) {
			return browseMessagesUsingMessageID(queue, message.getJMSMessageID());
		}
		
		return null;
    }
    
    /**
     * Create a MQ JMS queue session.
     * @exception Exception
     * @see MQServerSessionManager#stopSession()
     */
    public void createSession() throws Exception {
    	// if session is already created, then simply return 
    	if (sessionCreatedFlag == true)
    		return;

		checkConfigProperties();
		
		Integer mqPort = null;
		
		// An empty or missing port leaves mqPort null, and the null is passed to the factory as
		// is.
		if (mq_port != null && !mq_port.equals("")) {
			try {
				mqPort = new Integer(mq_port);
			} catch (NumberFormatException e) {
				throw new Exception(SapConnectorUtil.generateMessage(
				                       23049,6,
				                       "MQServerSessionManager.createSession",
				                       "SAPtid_MQPort",
				                       e.toString(), 
				                       null));
			}
		}
		
		try {
            queueConnectionFactory = getQueueConnectionFactory(queue_manager, queue_manager_host, mq_channel, mqPort);
            
            // if no queue manager host is provided
            if (null == queue_manager_host || queue_manager_host.trim().equals("")) { 

                SapConnectorUtil.traceMessage(2,
                    30005, 2,
                    "MQServerSessionManager", null, null, null);
                queueConnection = queueConnectionFactory.createQueueConnection();              
            } else { 

                if (null == queue_manager_login || queue_manager_login.trim().equals("")) {
                    throw new Exception(
                        SapConnectorUtil.generateMessage(			
                            30008,
                            6,
                            "MQServerSessionManager.createSession",
                            queue_manager_host,
                            null,
                            null));
                }
                
                SapConnectorUtil.traceMessage(2,
                 30004, 2,
                 "MQServerSessionManager",
                 queue_manager, null, null);
                queueConnection =
                queueConnectionFactory.createQueueConnection(
                 queue_manager_login,
                 queue_manager_password);            
            }
            
            // The connection must be started before receivers on its sessions get any messages.
            queueConnection.start();

            // The session is transacted, so JMS ignores ackMode here. Sends and receives on this
            // session only become final on commit() or commitSession(), and rollbackSession()
            // undoes them.
            session = queueConnection.createQueueSession(true, ackMode);

			// wip queue
			wip_queue = validateQueue("SAPALE_Wip_Queue", wip_queue_name);
			
			// event queue
			event_queue = validateQueue("SAPALE_Event_Queue", event_queue_name);
			
			// archive queue
			archive_queue = validateQueue("SAPALE_Archive_Queue", archive_queue_name);
			
			// error queue
			error_queue = validateQueue("SAPALE_Error_Queue", error_queue_name);

			// unsubscribed queue
			unsub_queue = validateQueue("SAPALE_UnSubscribed_Queue", unsub_queue_name);
        } catch (JMSException e) { 
            SapConnectorUtil.logMessage(
                30001, 6,
                "MQServerSessionManager", e.toString(), null, null);

            Exception exception = e.getLinkedException();
			String errorCode = e.getErrorCode();
            if (exception != null) {
                SapConnectorUtil.logMessage(
                   30002, 6,
                    "MQServerSessionManager",
                    errorCode, exception.toString(), null);
            }
            
            // The connection is closed so a later createSession() call starts fresh. The flag
            // stays false because the flag line below is never reached.
            if (queueConnection != null) {
                try {
                    queueConnection.stop();
                    queueConnection.close();
                    queueConnection = null;
                } catch (JMSException ee) {
                    SapConnectorUtil.logMessage(
                     30003, 6,
                     "MQServerSessionManager", ee.toString(), null, null);
                }
            }
        
            throw new Exception("MQServerSessionManager.createSession() : " + e);
        
        } catch (Exception ex) { 
            SapConnectorUtil.logMessage(
                30001, 6,
                "MQServerSessionManager", ex.toString(), null, null);
			
			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				} catch (JMSException ee) {
					SapConnectorUtil.logMessage(
						30003, 6,
						"MQServerSessionManager", ee.toString(), null, null);
				}
			}	
            throw new Exception(
                "MQServerSessionManager.createSession() : " + ex.toString());
        }
                
        // session successfully created
        sessionCreatedFlag = true;
    }

    /**
     * Creates the named queue object and proves it can be opened for sending. The sender is closed
     * in finally on both success and failure.
     */
    public Queue validateQueue(String logName, String queueName) throws JMSException {
		Queue queue = null;	
		QueueSender sender = null;
		try {
			queue = session.createQueue(queueName);
			sender = session.createSender(queue);
		} catch (JMSException e) { 
            SapConnectorUtil.logMessage(
                30029, 6,
                logName, queueName, null, null);
            throw e;
        } finally {
        	if (null != sender) {
				sender.close();
        		sender = null;
        	}
        }
      	return queue;
    }    

	/**
	 * The queue manager, WIP queue and event queue are required and throw if missing. Missing
	 * archive, error and unsubscribed queue names are only logged.
	 */
	private void checkConfigProperties() throws Exception {
		if (queue_manager == null || queue_manager.equals("")){
			throw new Exception(
				  SapConnectorUtil.generateMessage(
				   23049,6,
				   "MQServerSessionManager.checkConfigProperties()",
				   "SAPtid_QueueManager",
				   queue_manager, 
				   null));
		}
		if (wip_queue_name == null || wip_queue_name.equals("")){
			throw new Exception(
				  SapConnectorUtil.generateMessage(
				   23049,6,
				   "MQServerSessionManager.checkConfigProperties()",
				   "SAPALE_Wip_Queue",
				   wip_queue_name, 
				   null));
		}
		if (event_queue_name == null || event_queue_name.equals("")){
			throw new Exception(
				  SapConnectorUtil.generateMessage(
				   23049,6,
				   "MQServerSessionManager.checkConfigProperties()",
				   "SAPALE_Event_Queue",
				   event_queue_name, 
				   null));
		}
		if (archive_queue_name == null || archive_queue_name.equals("")){
			SapConnectorUtil.logMessage(
				    23049,6,
				  "MQServerSessionManager.checkConfigProperties()",
				  "SAPALE_Archive_Queue", 
				   archive_queue_name, 
				   null);
		}
		if (error_queue_name == null || error_queue_name.equals("")){
			SapConnectorUtil.logMessage(
					23049,6,
				  "MQServerSessionManager.checkConfigProperties()",
				  "SAPALE_Error_Queue", 
				   error_queue_name, 
				   null);
		}
		if (unsub_queue_name == null || unsub_queue_name.equals("")){
			SapConnectorUtil.logMessage(
					23049,6,
				  "MQServerSessionManager.checkConfigProperties()",
				  "SAPALE_UnSubscribed_Queue", 
				   unsub_queue_name, 
				   null);
		}
		
	}

    /**
     * Returns wip queue.
     * @return wip queue
     */
    public Queue getWipQueue() {
        return wip_queue;
    }

    /**
     * Returns event queue.
     * @return event queue
     */    
    public Queue getEventQueue() {
        return event_queue;
    }

    /**
     * Returns Archive queue.
     * @return archive queue
     */    
    public Queue getArchiveQueue() {
        return archive_queue;
    }

    /**
     * Returns error queue.
     * @return error queue
     */
    public Queue getErrorQueue() {
        return error_queue;
    }
    
    /**
     * Returns unsubscribed queue.
     * @return unsubscribed queue
     */
    public Queue getUnsubQueue() {
        return unsub_queue;
    }

    /**
     * Commit the JMS session.
     * @exception JMSException is caught and Exception is thrown
     * @exception Exception
     * @see MQServerSessionManager#stopSession()
     */
     public void commit() throws JMSException, Exception {
        try {
            // Failures are wrapped in a plain Exception. commitSession() does the same commit but
            // throws the raw JMSException.
            session.commit();
        } catch (JMSException e) {  
            String type = ",Error:";   	
            String infor = type + 
                           e.toString() 
                           + ",ErrorCode:"
                           + e.getErrorCode()
                           + ",LinkedException:"
                           + e.getLinkedException();
            throw new Exception("MQServerSessionManager.commit() : " + infor);
        }
    }//end commit
    
    /**
     * Rollback the current session.
     * @exception JMSException
     * @see MQServerSessionManager#commitSession()
     */
    public void rollbackSession() throws JMSException {
        session.rollback();
    }

    /**
     * Commit the current session.
     * @exception JMSException
     * @see MQServerSessionManager#rollbackSession()
     */
    public void commitSession() throws JMSException {
        session.commit();
    }

    /**
     * The browser has no selector and sees every message on the queue without removing any.
     */
    public QueueBrowser createQueueBrowser(Queue queue) throws JMSException {
        return session.createBrowser(queue);
    }

    /**
     * Set true only at the end of a successful createSession(), and reset only by stopSession().
     */
    private boolean sessionCreatedFlag = false;

    boolean checkRedelivered(Message message) throws JMSException, Exception {

        String correlationId = null;
        try {
            correlationId = message.getJMSCorrelationID();
            // True when the provider is delivering this message again, for example after a
            // rollback of the transacted session.
            return message.getJMSRedelivered();		
        } catch (JMSException e) {  
            String infor = ",CorrelationID:" + correlationId  
                           + ",Error:"               
                           + e.toString() 
                           + ",ErrorCode:"
                           + e.getErrorCode()
                           + ",LinkedException:"
                           + e.getLinkedException();
            throw new Exception("MQServerSessionManager.checkRedelivered() :" + infor);
        }

    }

    /**
     * Stop the current session.
     * @exception Exception is caught from try block
     * @see MQServerSessionManager#createSession()
     */
    public void stopSession() throws Exception {
        try {
            // Closing the connection also closes the session created from it. Clearing the flag
            // lets createSession() build a new one.
            queueConnection.stop();
            queueConnection.close(); 
            queueConnection = null;
            sessionCreatedFlag = false;
        } catch (Exception e) {
            // Any failure is wrapped, including a call made when no connection exists. terminate()
            // logs the failure instead of throwing.
            throw new Exception("MQServerSessionManager.stopSession() : " + e.toString());
        }
    }
    
    public static QueueConnectionFactory getQueueConnectionFactory (
    		String queue_manager,
    		String queue_manager_host,
    		String mq_channel,
    		Integer mq_port) 
    	throws Exception {
		new MQConnectionFactory();
		return MQConnectionFactory.getQueueConnectionFactory(queue_manager, queue_manager_host, mq_channel, mq_port);
    }
    
    // Looks up the factory reflectively through the named class
    public static QueueConnectionFactory getQueueConnectionFactory (
    		String className,
    		String queue_manager,
    		String queue_manager_host,
    		String mq_channel,
    		Integer mq_port) 
    	throws Exception 
	{
		QueueConnectionFactory qcf =null;

		// The named class must have a public static getQueueConnectionFactory(String, String,
		// String, Integer). Reflection failures and exceptions from that method propagate to the
		// caller.
		Class qlayer = Class.forName(className);
		Class strType = Class.forName("java.lang.String");
		Class intType = Class.forName("java.lang.Integer");
		Class [] types = new Class[] {strType, strType, strType, intType};		

		Method getQCFMethod =  qlayer.getMethod("getQueueConnectionFactory", types);
		// The target is static, so the first argument to invoke is ignored. A null port is passed
		// through as null.
		qcf = (QueueConnectionFactory) getQCFMethod.invoke(qlayer, new Object[] {queue_manager, queue_manager_host, mq_channel, mq_port});	

		return qcf;
    }

	public void terminate() {
		try {
			stopSession();
		} catch(Exception e){
			SapConnectorUtil.logMessage(
				23060, 6,
				"MQServerSessionManager.terminate()", 
				e.toString(), null, null); 			 
		}
	}
		
	
}//end MQServerSessionManager
