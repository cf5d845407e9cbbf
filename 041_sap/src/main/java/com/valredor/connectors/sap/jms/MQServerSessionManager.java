/*
 * Tracks the status of transactions as messages keyed by JMS correlation ID, spread over a
 * work-in-progress (wip) queue, an event queue and archive, error and unsubscribed queues.
 * createSession must run first: it opens one connection with one transacted QueueSession from
 * settings read at class load and validates all five queues, and every other instance method
 * relies on those fields. mqOnCheckTID writes CREATED, mqOnCommit rewrites it to EXECUTED,
 * mqOnRollback to ROLLBACK, and mqOnConfirm moves an EXECUTED message on to the event queue, while
 * failures go to the error or unsubscribed queue. Because the session is transacted, sends and
 * receives take effect only at commit and are undone by rollback. Some methods commit themselves;
 * others leave that to the caller through commit().
 */
package com.valredor.connectors.sap.jms;

import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.sapalemodule.MQWorkunit;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * One instance owns one connection and one transacted session. A JMS session is meant for one
 * thread at a time, so concurrent calls on the same instance all share that single open
 * transaction.
 */
public class MQServerSessionManager {

    public static final String copyrights = "Licensed Material - Property of Example Vendor " +
    "Example Vendor(R) WebSphere(R) Business Integration Adapters, 5724-D17. " +
    "(C) Copyright Example Vendor Corp. 1997, 2003 " +
    "- All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Vendor Corp.";
    
	/**
	 * All connection settings are static finals, read once through SapConnectorUtil.getConfigProp
	 * when the class is initialised. Later changes to the configuration are not seen by this
	 * class.
	 */
	private static final String queue_manager = SapConnectorUtil.getConfigProp("SAPtid_QueueManager");
	private static final String queue_manager_login = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerLogin");
	private static final String queue_manager_password = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerPassword");
	private static final String queue_manager_host = SapConnectorUtil.getConfigProp("SAPtid_QueueManagerHost");
	/**
	 * Kept as text; createSession turns it into an Integer, and leaves the port null when this
	 * value is null or empty.
	 */
	private static final String mq_port = SapConnectorUtil.getConfigProp("SAPtid_MQPort");
	private static final String mq_channel = SapConnectorUtil.getConfigProp("SAPtid_MQChannel");
	/**
	 * checkConfigProperties rejects a missing wip or event queue name, but only logs a missing
	 * archive, error or unsubscribed queue name.
	 */
	private static final String wip_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
	private static final String event_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
	private static final String archive_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
	private static final String error_queue_name = SapConnectorUtil.getConfigProp("SAPALE_Error_Queue");
    private static final String unsub_queue_name = SapConnectorUtil.getConfigProp("SAPALE_UnSubscribed_Queue");
    
    /**
     * Appended after the business object text as boString + BOStartSeparator + name +
     * BOEndSeparator. For boString "X" and name "Order" the body becomes X<EndBO>Order</EndBO>.
     */
    protected final static String BOStartSeparator   = "<EndBO>";
    protected final static String BOEndSeparator     = "</EndBO>";
    
    /**
     * The connection, session and queue fields stay null until createSession succeeds. Every queue
     * method dereferences session, so none of them may be called before it.
     */
    private QueueConnectionFactory queueConnectionFactory = null;
    private QueueConnection queueConnection = null;
    private QueueSession session = null;
    private Queue wip_queue = null;
    private Queue event_queue = null;
    private Queue archive_queue = null;
    private Queue error_queue = null;
    private Queue unsub_queue = null;
    
    /**
     * Set on each message built here. ackMode is passed to both kinds of session, but JMS ignores
     * it for the transacted session made in createSession. Only the non-transacted browse session
     * in browsMessageUsingIndex uses it.
     */
    int deliveryMode = DeliveryMode.PERSISTENT;
    int ackMode = Session.AUTO_ACKNOWLEDGE;
    

    // mqOnCheckTID - this function checks if a message with this CID is stored on the wip or
    // event queue. If it is not, it creates one on the wip queue with status "CREATED".
    // It returns the status of the message.
    public String mqOnCheckTID(String messageId)
    throws JMSException, Exception {
        String tidStatus = null;

        try {
            // The wip queue is searched before the event queue. When the same correlation ID is on
            // both, the wip message's status is the one returned.
            tidStatus = getTIDStatus(wip_queue, messageId);

            if (tidStatus == null)
                tidStatus = getTIDStatus(event_queue, messageId);

            // Only an ID found on neither queue gets a new marker message. It has status CREATED,
            // IDocProcessStatus unknown and no body, so a later mqOnCommit finds no data in it
            // unless updateWipMessage has supplied a body first.
            if (tidStatus == null) {
                createMessage (wip_queue, messageId, "CREATED", "unknown");
                // The commit is needed for the new marker to reach the queue. It also makes
                // permanent any other sends or receives left open on the shared session by earlier
                // calls.
                session.commit();
                tidStatus = "CREATED";
            }
            return tidStatus;
        }
        catch (JMSException e) {
            // Only JMSExceptions thrown directly in this block, such as from commit, arrive here.
            // getTIDStatus and createMessage already convert theirs into plain Exceptions with
            // their own text.
            throw (new Exception(
                    "MQServerSessionManager.mqOnCheckTID() : "
                    + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException().toString()));
        }
    }

    /**************************************************************************************************
     * unSubscribeMessage
     * @param workunit
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     **************************************************************************************************/
    public void unSubscribeMessage(MQWorkunit workunit) throws JMSException, CW_FatalJMSException, Exception
    {
        try {
        	// A fresh message is built from the session rather than reusing a received one, so it
        	// carries only the headers and properties set below.
        	TextMessage deliveryMsg = getNewMessage();
        	deliveryMsg.setJMSDeliveryMode(deliveryMode);
        	// The format value is padded with spaces to eight characters. Every method here that
        	// builds a new message uses the same literal.
        	deliveryMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
        	// The work unit's cid becomes the correlation ID, the key that every selector in this
        	// class matches on.
        	deliveryMsg.setJMSCorrelationID(workunit.cid);
        	deliveryMsg.setStringProperty("TIDStatus", workunit.tidStatus);
        	deliveryMsg.setStringProperty("IDocProcessStatus", "un-subscribed");
    
            // workunit.bo is read with no null check, so callers must supply a business object.
            // errorMessage is the variant that accepts a missing one.
            String deliveryText = workunit.boString + BOStartSeparator + workunit.bo.getName() + BOEndSeparator;
            deliveryMsg.setText(deliveryText);
            
            // sendMessage reports a JMS failure as CW_FatalJMSException, which the last handler
            // rethrows with the same text. The commit only runs if the send succeeded.
            sendMessage(unsub_queue, deliveryMsg);
            session.commit();
        }
        catch (JMSException e) {
            // JMSExceptions that reach here come from building or committing the message, not from
            // the send itself.
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
                + " " + unsub_queue.getQueueName() + ",MessageID:" + workunit.msgId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
        catch(CW_FatalJMSException e) {
            throw  new CW_FatalJMSException(e.getMessage());
        }
    }

    /**************************************************************************************************
     * errorMessage - this function sends message to error queue on status detection
     * @param workunit
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     **************************************************************************************************/
    public void errorMessage(MQWorkunit workunit) throws JMSException, CW_FatalJMSException, Exception
    {
        try {
            TextMessage deliveryMsg = getNewMessage();

            deliveryMsg.setJMSDeliveryMode(deliveryMode);
            deliveryMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
            deliveryMsg.setJMSCorrelationID(workunit.cid);
            deliveryMsg.setStringProperty("TIDStatus", workunit.tidStatus);
            // Marks the work unit as failed. checkProcessingStatus and
            // getMessageForProcessingStatus compare this property with equals, so the exact
            // spelling matters.
            deliveryMsg.setStringProperty("IDocProcessStatus", "fail");

            // With no business object, the name part stays empty and a message is logged, but the
            // message is still sent. For boString "X" the body is then X<EndBO></EndBO>.
            String boName = new String();
            if(workunit.bo!=null) boName = workunit.bo.getName();
            else SapConnectorUtil.logMessage(30030, 6, null, null, null, null);
            String deliveryText = workunit.boString + BOStartSeparator + boName + BOEndSeparator;
            deliveryMsg.setText(deliveryText);
            
            // The send and commit run only after the body is complete, so a failure while building
            // the message leaves nothing on the error queue.
            sendMessage(error_queue, deliveryMsg);
            session.commit();
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
               + " " + error_queue.getQueueName() + ",MessageID:" + workunit.msgId + ",Error:" + e.toString()
               + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
        catch(CW_FatalJMSException e) {
        	throw  new CW_FatalJMSException(e.getMessage());
        }
    }
    
    
    /**********************************************************************************************************
     * mqOnCommit - this function takes the message with the CID out of the wip queue and sends it back to
     * the wip queue with status "EXECUTED". A message without data is sent to the error queue instead.
     * If no message with the CID is found in the wip queue an exception is thrown.
     * @param messageId
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     **********************************************************************************************************/
    public void mqOnCommit(String messageId)throws JMSException, CW_FatalJMSException, Exception {
       try {
            // The receive runs inside the session's transaction and waits at most five seconds.
            // The message leaves the wip queue only at the commit below, and a null result means
            // no message with this ID arrived in that time.
            TextMessage textMessage = receiveMessage(wip_queue, messageId);
            if(textMessage==null)
                throw (new Exception(SapConnectorUtil.generateMessage(30006, 6,
                	    "MQServerSessionManager.mqOnCommit()", messageId, wip_queue_name, null)));
                
            // getText returns null when no body was ever set, as for the marker created by
            // mqOnCheckTID. Such a message takes the error path instead.
            String data = textMessage.getText();
            if (data != null) {
                // The properties of a received message are read-only. clearProperties makes them
                // writable but drops every property, ErrorMessage and the format property
                // included, while header fields such as the correlation ID are kept.
                textMessage.clearProperties();
                textMessage.setStringProperty("TIDStatus", "EXECUTED");
                textMessage.setStringProperty("IDocProcessStatus", "unknown");
                // The body of a received message is read-only as well, so it is cleared and the
                // saved text is written back before the message is sent again.
                textMessage.clearBody();
                textMessage.setText(data);
                sendMessage(wip_queue, textMessage);
			} else {
                // In the no-data branch the body is left as it is. Only the properties are
                // rewritten, marking the message NO DATA with an explanatory ErrorMessage.
                SapConnectorUtil.logMessage(26099, 6, null, null, null, null);
                textMessage.clearProperties();
                textMessage.setStringProperty("TIDStatus", "NO DATA");
                textMessage.setStringProperty("IDocProcessStatus", "unknown");
                textMessage.setStringProperty("ErrorMessage", "The message does not contain data.");
                sendMessage(error_queue, textMessage);
			}
           // Committing here makes the removal from the wip queue and the new send permanent
           // together. If anything before it throws, neither has been committed.
           session.commit(); 
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.mqOnCommit() : "
                    + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException().toString()));
        }
       catch(CW_FatalJMSException e) {
           throw  new CW_FatalJMSException(e.getMessage());
       }
    }


    /******************************************************************************************************
     * mqOnConfirm - the function takes the message with the CID out of the wip queue. If its status is
     * "EXECUTED" and it contains data, the message is moved to the event queue and the transaction is
     * committed; without data it is moved to the error queue. Any other status rolls the transaction back.
     * Receiving the message inside the transaction keeps other sessions from handling the same CID
     * until the current transaction is finished.
     * @param messageId
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     ******************************************************************************************************/
    public void mqOnConfirm(String messageId)throws JMSException, CW_FatalJMSException, Exception {
       try {
            String messageText = null;

            // A null result means nothing with this ID arrived within receiveMessage's five-second
            // wait. The call then ends with an exception before any commit or rollback.
            TextMessage textMessage = receiveMessage(wip_queue, messageId);
            if(textMessage==null)
                throw (new Exception(SapConnectorUtil.generateMessage( 30006, 6,
                	    "MQServerSessionManager.mqOnConfirm()", messageId, wip_queue_name, null)));
                
            // getStringProperty returns null when the property is absent, so the message must
            // carry a TIDStatus for the comparison below.
            String tidStatus =  textMessage.getStringProperty("TIDStatus");

            // The comparison ignores case, so a status stored as executed in any letter case takes
            // this branch.
            if (tidStatus.equalsIgnoreCase("EXECUTED")) {
                messageText = textMessage.getText();
                if (messageText != null) {
                    try {
                        // The received message goes on unchanged. The event queue copy keeps the
                        // correlation ID, the body, and the EXECUTED and unknown values set by
                        // mqOnCommit.
                        sendMessage(event_queue, textMessage);
                        //commit the transaction.
                        session.commit();
                    }
                    catch (JMSException e) {
                    	// move the message to the error queue with the error text as a string property
                        textMessage.clearProperties();
                        // sendMessage converts its own failures into CW_FatalJMSException, so this
                        // handler is reached by a JMSException from the commit. The properties are
                        // cleared first because they are read-only after receive.
                        textMessage.setStringProperty("TIDStatus", "NO DATA");
                        textMessage.setStringProperty("IDocProcessStatus", "unknown");
                        textMessage.setStringProperty("ErrorMessage", e.getMessage());
                        sendMessage(error_queue, textMessage);
                        session.commit();
                        // The exception is still raised after the error queue commit. The caller
                        // learns that the confirm failed even though the message was moved.
                        throw (new Exception(
                                "MQServerSessionManager.mqOnConfirm() : "
                                + ",Error:" + e.toString()
                                + ",ErrorCode:" + e.getErrorCode()
                                + ",LinkedException:"
                                + e.getLinkedException().toString()));
                    }
                }
                else {
	                // the message has no data, move it to the error queue
	                SapConnectorUtil.logMessage(26099, 6, null, null, null, null);
	                // Same handling as the no-data branch of mqOnCommit. The commit removes the
	                // message from the wip queue and puts it on the error queue.
	                textMessage.clearProperties();
	                textMessage.setStringProperty("TIDStatus", "NO DATA");
	                textMessage.setStringProperty("IDocProcessStatus", "unknown");
	                textMessage.setStringProperty("ErrorMessage", "The message does not contain data.");
	                sendMessage(error_queue, textMessage);
	                session.commit();                	
                }
            }
            // any other status is an error, so the transaction is rolled back
            else  {
	        	// Rolling back returns the received message to the wip queue unchanged and undoes
	        	// any other uncommitted work on the session. For a CREATED or ROLLBACK message the
	        	// call then ends normally, with no exception.
	        	session.rollback();
            }
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.mqOnConfirm() : "
                    + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException().toString()));
        }
       catch(CW_FatalJMSException e) {
           throw  new CW_FatalJMSException(e.getMessage());
       }
    }


    /******************************************************************************************************
     * mqOnRollback - the function takes the message with the CID out of the wip queue, sets its
     * status to "ROLLBACK" and sends it back to the wip queue.
     * @param messageId
     * @throws JMSException
     * @throws Exception
     ******************************************************************************************************/
    public void mqOnRollback(String messageId)throws JMSException, Exception {
    	try {
    		// updateTIDStatus removes the message and sends it back with ROLLBACK but does not
    		// commit. The change becomes visible only when the caller commits, through commit() or
    		// a later committing method.
    		updateTIDStatus(messageId, "ROLLBACK");
    	}
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.mqOnRollback() : "
                    + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException().toString()));
        }
    }
    
    
    // getTIDStatus - this function manages messages like this:
    // checks if the message with CID exist on this queue, if it is -
    // return it's status else return null.
    private String getTIDStatus(Queue q, String messageId)
    throws JMSException, Exception {
        String tidStatus = new String();

        try {
        	// The selector matches the exact correlation ID, with messageId placed between single
        	// quotes as JMS selector syntax requires.
        	String selector = "JMSCorrelationID = '" + messageId + "'";
        	// A browser reads without removing. Messages sent but not yet committed on the
        	// transacted session are not on the queue yet, so they are not seen here.
        	QueueBrowser browser = session.createBrowser(q, selector);
            Enumeration enumeration = browser.getEnumeration();

            // Only the first match in browse order is read. With several messages for the same ID,
            // the later ones do not affect the result.
            if (enumeration.hasMoreElements()) {
                tidStatus = ((Message) enumeration.nextElement()).getStringProperty("TIDStatus");
            }
			else {
				// null is the not-found signal that mqOnCheckTID tests for. The initial empty
				// string is replaced in both branches.
				tidStatus = null;
            }
            browser.close();
            return tidStatus;
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
                + " " + q.getQueueName() + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }


    // createMessage - this function creates a message on target queue
    public void createMessage(Queue q, String messageId, String tidStatus, String iDocSatus)
    throws JMSException, Exception {
        try {
            // A new sender is created and closed for this one message. Nothing is committed here,
            // so the caller decides when the message reaches the queue.
            QueueSender sender = session.createSender(q);
            // No text is set, so getText on this message later returns null. mqOnCommit and
            // mqOnConfirm treat that case as missing data.
            Message message = ((Session) session).createTextMessage();

            message.setJMSDeliveryMode(deliveryMode);
            message.setStringProperty("JMS_IBM_Format", "MQSTR   ");
            message.setJMSCorrelationID(messageId);
            message.setStringProperty("TIDStatus", tidStatus);
            message.setStringProperty("IDocProcessStatus", iDocSatus);
			
            sender.send(message);
            sender.close();
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
                + " " + q.getQueueName() + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }

    
    /**************************************************************************************************
     * getNewMessage - this function creates a new empty text message in the session
     * @return
     * @throws JMSException
     * @throws Exception
     **************************************************************************************************/
    public TextMessage getNewMessage()
    throws JMSException, Exception {
        TextMessage message = null;

        try {
        	// The message belongs to the shared session and is not sent here. Callers fill in
        	// headers, properties and text before passing it to sendMessage.
        	message = ((Session) session).createTextMessage();
            return message;
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.getNewMessage() : ERROR : " + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:"
                    + e.getLinkedException().toString()));
        }
    }

    /********************************************************************************************************
     * updateWipMessage - this function retreive msg from WIP , add busness objects and move message
     * back into WIP.
     * the calls to receive and send are independet though they are inside the same trasaction
     * @param messageId
     * @param msgBO
     * @throws JMSException
     * @throws Exception
     ********************************************************************************************************/
    public void updateWipMessage(String messageId, String msgBO)
    throws JMSException, Exception {
    	 try {
    		// Like the other receive-based updates, this takes the message out within the open
    		// transaction and leaves the commit to the caller.
    		TextMessage textMessage = receiveMessage(wip_queue, messageId);
   	        if(textMessage==null) 
   	        	throw (new Exception(SapConnectorUtil.generateMessage(30006, 6,
            		"MQServerSessionManager.updateWipMessage()", messageId, wip_queue_name, null)));
    	                
            // A null or empty msgBO leaves the existing body as it is. equalsIgnoreCase against an
            // empty string matches only the empty string.
            if (msgBO != null && !msgBO.equalsIgnoreCase("")) { 
            	// clearBody is needed because the received body is read-only. The properties,
            	// TIDStatus included, are not touched and travel with the resent message.
            	textMessage.clearBody(); 
            	textMessage.setText(msgBO);
            } 
            
            // The message is sent back to the wip queue in both cases, so after the caller commits
            // it is still there, with its new body if one was given.
            sendMessage(wip_queue, textMessage); 
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.updateWipMessage() : "
                + " " + wip_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }

    //  checkTIDStatus - will take TIDStatus out of the message and will return this status. In this case do not commit,
    //  because we do not know if the message was put, on this phase - only check
    private String checkTIDStatus(Message message)
    		throws JMSException, Exception {
       String tidStatus = null;
       String id = null;

       try {
       	// The correlation ID is read first only so that the error text can name it.
       	id = message.getJMSCorrelationID();

       	tidStatus = message.getStringProperty("TIDStatus");

       	// A ROLLBACK status is turned back into CREATED on this message object: all properties are
       	// cleared, TIDStatus becomes CREATED and IDocProcessStatus unknown, and CREATED is
       	// returned. Nothing is sent, so the queue keeps its own copy. Any other status is returned
       	// unchanged.
       	if (tidStatus.equals("ROLLBACK")) {
       	    updateTIDStatus(message, "CREATED");
       	    tidStatus = "CREATED";
       	}
       	return tidStatus;
       }
       catch (JMSException e) {
           throw (new Exception(
                   "MQServerSessionManager.checkTIDStatus() : "
                   + "MQMessage CorrelationID : "
                   + id
                   + ",Error:" + e.toString()
                   + ",ErrorCode:" + e.getErrorCode()
                   + ",LinkedException:"
                   + e.getLinkedException().toString()));
       }
    }

    // updateTIDStatus for message and delete all CW properties
    void updateTIDStatus(Message message, String tidStatus)
    		throws JMSException, Exception {
       String id  = null;

       try {
       	// The correlation ID is a header field, so clearProperties below leaves it in place. It is
       	// read here only for the error text.
       	id = message.getJMSCorrelationID();
       	// Clearing is required to make a received message's properties writable. It drops every
       	// property, so only TIDStatus and IDocProcessStatus remain afterwards.
       	message.clearProperties();
       	message.setStringProperty("TIDStatus", tidStatus);
       	message.setStringProperty("IDocProcessStatus", "unknown");
       }
       catch (JMSException e) {
       	throw (new Exception("MQServerSessionManager.updateTIDStatus() : "
       	    + " " + wip_queue_name + ",CorrelationID:" + id + ",Error:" + e.toString()
       	    + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
       }
    }

    //  updateTIDStatus - will take the message out of the wip queue, set tidStatus and send it back.
    void updateTIDStatus(String messageId, String tidStatus)
    		throws JMSException, Exception {
       try {
       	// The receive waits up to five seconds. A null result means no message with this ID
       	// arrived, and it is reported as an Exception.
       	TextMessage textMessage = receiveMessage(wip_queue, messageId);
        if(textMessage==null)
        	throw (new Exception(
               		SapConnectorUtil.generateMessage(30006, 6,
                	    "MQServerSessionManager.updateTIDStatus()", messageId, wip_queue_name, null)));
        // The overload above rewrites the properties in place, then the message is sent back to
        // the wip queue. Neither the receive nor the send is committed here.
        updateTIDStatus(textMessage, tidStatus);
        sendMessage(wip_queue, textMessage);
       }
       catch (JMSException e) {
           throw (new Exception(
                   "MQServerSessionManager.updateTIDStatus() : "
		       + " " + wip_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                   + ",ErrorCode:" + e.getErrorCode()
                   + ",LinkedException:"
                   + e.getLinkedException().toString()));
       }
    }


    //  sendMessage - send message to correct queue.
    public void sendMessage(Queue q, TextMessage message)
    throws JMSException, Exception, CW_FatalJMSException {
    	String id = null;
    	String dest = null;
        try {
        	// The queue name and correlation ID are fetched before sending so that the log entry
        	// can name them if the send fails.
        	dest = q.getQueueName();
        	id = message.getJMSCorrelationID();
            // A sender is created and closed for each message. The send joins the session's open
            // transaction and is delivered only on commit.
            QueueSender sender = session.createSender(q);
            sender.send(message);
            sender.close();
        }
        catch (JMSException e) {
        	// String.valueOf is used so that a JMSException without a linked exception logs the
        	// text null instead of failing.
        	SapConnectorUtil.logMessage(30011, 8, "MQServerSessionManager.sendMessage()",
        		dest + ",CorrelationID:" + id + ",Error:" + e.toString() + ",ErrorCode:" + e.getErrorCode() 
        		+ ",LinkedException:" + String.valueOf(e.getLinkedException()), null, null);
        	String errorTxt = SapConnectorUtil.generateMessage(30012, 8, 
        			"MQServerSessionManager.sendMessage()", null, null,null);
        	
        	SapConnectorUtil.logMessage(30014, 8, 
        			SapConnectorUtil.getMQMessage(String.valueOf(e.getLinkedException())), null, null,null);
        	
            // Every JMS failure in this block, whether getting the names or sending, becomes
            // CW_FatalJMSException with a generated text. The original exception's details go only
            // to the log.
            throw  (new CW_FatalJMSException(errorTxt));
        }
    }


    //  receiveMessage - receive and return message from correct queue.
    public TextMessage receiveMessage(Queue q, String messageId)
    		throws JMSException, Exception {
       String dst = null;
       String selector = null;
       MessageConsumer receiver = null;
       TextMessage textMessage = null;

       try {
    	   dst = q.getQueueName();
    	   // Matches on correlation ID, the same key used by mqOnCheckTID and the browse methods.
    	   selector = "JMSCorrelationID = '" + messageId + "'";
    	   receiver = session.createReceiver(q, selector);
           // Waits at most 5000 milliseconds. In the transacted session, a received message is
           // removed from the queue only on commit, and a rollback makes it available again.
           Message message = receiver.receive(5000);

           // no message with this CID arrived within the timeout
           if(message==null) return null;
			
           // A non-text message is reported as a plain Exception, which the JMS handler below does
           // not catch. The finally block still closes the receiver.
           if (!(message instanceof TextMessage))
           	throw (new Exception(
           				SapConnectorUtil.generateMessage(30007, 6,
                        "MQServerSessionManager.receiveMessage()", messageId, q.getQueueName(), null)));           		           	
           
           textMessage = (TextMessage) message;
           receiver.close();
           return textMessage;
       }
       catch (JMSException e) {
       	SapConnectorUtil.logMessage(30011, 8, "MQServerSessionManager.receiveMessage()",
       		dst + ",CorrelationID:" + messageId + ",Error:" + e.toString() + ",ErrorCode:" + e.getErrorCode() 
       		+ ",LinkedException:" + String.valueOf(e.getLinkedException()), null, null);
       	SapConnectorUtil.logMessage(30014, 8, 
       			SapConnectorUtil.getMQMessage(String.valueOf(e.getLinkedException())), null, null,null);
           
       	String errorTxt = SapConnectorUtil.generateMessage(30012, 8, 
       			"MQServerSessionManager.receiveMessage()", null, null,null);
       	
           // Unlike receiveMessageUsingIndex, JMS failures here become a plain Exception rather
           // than CW_FatalJMSException, so callers' CW_FatalJMSException handlers do not see them.
           throw  (new Exception(errorTxt));
       }
       finally {
           // The finally block closes the receiver on every path, including the early null return,
           // so no consumer is left open on the session.
           if (receiver != null) receiver.close();
       }
    }


    //  receiveMessageUsingIndex - receive and return the next message from correct queue.
    public TextMessage receiveMessageUsingIndex(Queue q)
    		throws JMSException, Exception {
       String dst = null;
       TextMessage textMessage = null;
       MessageConsumer receiver = null;

       try {
    	   	dst = q.getQueueName();
    	   	// No selector is given, so the receiver takes whichever message the queue delivers
    	   	// next, whatever its correlation ID.
    	   	receiver = session.createReceiver(q);
           // Same five-second limit as receiveMessage. A null result means the queue had nothing
           // to deliver in that time.
           Message message = receiver.receive(5000);

           // no message arrived within the timeout
           if(message==null) return null;
			
           if (!(message instanceof TextMessage))
           	throw (new Exception(
           				SapConnectorUtil.generateMessage(30007, 6,
                        "MQServerSessionManager.receiveMessage()", q.getQueueName(), null, null)));           		           	
           
           textMessage = (TextMessage) message;
           receiver.close();
           return textMessage;
       }
       catch (JMSException e) {
          	SapConnectorUtil.logMessage(30011, 8, "MQServerSessionManager.receiveMessage()",
          		dst + ",Error:" + e.toString() + ",ErrorCode:" + e.getErrorCode() 
          		+ ",LinkedException:" + e.getLinkedException().toString(), null, null);        		
          	SapConnectorUtil.logMessage(30014, 8, 
          			SapConnectorUtil.getMQMessage(e.getLinkedException().toString()), null, null,null);
       	
          	String errorTxt = SapConnectorUtil.generateMessage(30012, 8, 
          			"MQServerSessionManager.receiveMessage()", null, null,null);
       	
           // JMS failures are logged and then reported as CW_FatalJMSException, so callers handle
           // them like send failures.
           throw  (new CW_FatalJMSException(errorTxt));
       }
       finally {
           if (receiver != null) receiver.close();
       }
    }


    // checkProcessingStatus return if processing status of particular messsage exist in event queue.
    public boolean checkProcessingStatus(String messageId, String iDocSatus)throws JMSException, Exception {
        try {
            // Only the event queue is browsed. Messages on the wip or error queues are not
            // considered.
            String selector = "JMSCorrelationID = '" + messageId + "'";
            QueueBrowser browser = session.createBrowser(event_queue, selector);	
            Enumeration enumeration = browser.getEnumeration();
            // Every message with this correlation ID is checked in browse order, and the loop
            // stops at the first match.
            while (enumeration.hasMoreElements()) {
                TextMessage textMessage = (TextMessage) enumeration.nextElement();
                String status = textMessage.getStringProperty("IDocProcessStatus");
                // The == test covers a null iDocSatus, which matches a message without the
                // property. Otherwise equals compares exactly, so fail differs from FAIL, and
                // un-subscribed differs from unsubscribed.
                if (status == iDocSatus || (status != null && status.equals(iDocSatus))) {
                    browser.close();
                    return true;
                }
            }
            // Reached when no message matched, including when no message with the ID exists at
            // all.
            browser.close();
			return false;
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.checkProcessingStatus() : " 
                    + " " + wip_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }

    // getMessageForProcessingStatus return message for particular messsage in status & exist in event queue.
    // If no message has the status, the last browsed message is returned.
    public TextMessage getMessageForProcessingStatus(String messageId, String iDocSatus)
    throws JMSException, Exception {
        TextMessage textMessage = null;

        try {
            Message message = null;

            String selector = "JMSCorrelationID = '" + messageId + "'";
            QueueBrowser browser = session.createBrowser(event_queue, selector);				
            Enumeration enumeration = browser.getEnumeration();

            while (enumeration.hasMoreElements()) {
                message = (Message) enumeration.nextElement();
                // textMessage is overwritten on each pass, which is what makes the last browsed
                // message the fallback result.
                textMessage = (TextMessage)message;	

                String status = message.getStringProperty("IDocProcessStatus");
                // Same null-aware exact comparison as checkProcessingStatus. For messages with
                // statuses unknown then fail and a request for success, nothing matches and the
                // fail message is returned.
                if (status == iDocSatus || (status != null && status.equals(iDocSatus))) {
                    browser.close();
                    return textMessage;
                }
            }		

            browser.close();
            // Returns null only when no message with this correlation ID is on the event queue.
            // The message is browsed, so it stays on the queue.
            return textMessage;
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.getMessageForProcessingStatus() : " 
                    + " " + wip_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }
    
    /**************************************************************************************************
     * browsMessageUsingIndex - returns the message at the given position of the queue without
     * removing it, or null if the queue holds fewer messages
     * @param q
     * @param msgIndex
     * @return
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     **************************************************************************************************/
    public TextMessage browsMessageUsingIndex(Queue q, int msgIndex)
    throws JMSException, CW_FatalJMSException, Exception {
       TextMessage textMessage = null;
       QueueSession browseSession = null;
       try {
           String qName = q.getQueueName();
           // A separate non-transacted session on the same connection is used, so browsing neither
           // joins nor disturbs the shared session's open transaction.
           browseSession = queueConnection.createQueueSession(false, ackMode);
           // The queue is looked up again by name so that the browser belongs to the new session.
           Queue browseQueue = browseSession.createQueue(qName);
           QueueBrowser browser = browseSession.createBrowser(browseQueue);				
           Enumeration enumeration = browser.getEnumeration();

           // The index is zero-based. For msgIndex 2, the loop skips elements 0 and 1 and returns
           // element 2. With only two messages the enumeration runs out and null is returned, and
           // a negative index returns null at once.
           for (int i = 0; enumeration.hasMoreElements() && i <= msgIndex; i++) {
               if (i == msgIndex) {
                   textMessage = (TextMessage) enumeration.nextElement();
                   break;
               }
               enumeration.nextElement();
           }
           // The message is only browsed, so it stays on the queue for a later receive.
           browser.close();
           browseSession.close();
           return textMessage;
       }
       catch (JMSException e) {
       	String errorTxt = SapConnectorUtil.generateMessage(30012, 8, 
       			"MQServerSessionManager.sendMessage()", null, null,null);
       	SapConnectorUtil.logMessage(30014, 8, 
       			SapConnectorUtil.getMQMessage(e.getLinkedException().toString()), null, null,null);
       	
           // Any JMS failure is logged and reported as CW_FatalJMSException. The finally block
           // closes the browse session on that path too.
           throw  (new CW_FatalJMSException(errorTxt));
       }
       finally {
           if (browseSession != null) browseSession.close();
       }
    }
    
    /*******************************************************************************************************
     * browsMessageUsingMessageID - this function tries to find specific message in specific target queue 
     * using message id
     * @param q
     * @param messageId
     * @return
     * @throws JMSException
     * @throws Exception
     *******************************************************************************************************/
    public TextMessage browsMessageUsingMessageID(Queue q, String messageId)
    		throws JMSException, Exception {
       String dstq = null;
       String selector = null;
       TextMessage textMessage = null;

       try {
           dstq = q.getQueueName();
           // Unlike the correlation-ID methods, this selects on JMSMessageID, the identifier the
           // provider assigns when a message is sent.
           selector = "JMSMessageID = '" + messageId + "'";

           QueueBrowser browser = session.createBrowser(q, selector);
           Enumeration enumeration = browser.getEnumeration();
           
           // If several messages match, the last one browsed is kept. null is returned when none
           // matches.
           while (enumeration.hasMoreElements()) {
               textMessage = (TextMessage) enumeration.nextElement(); 
           }
           
           browser.close();
           return textMessage;
       }
       catch (JMSException e) {
           throw (new Exception(
                   "MQServerSessionManager.browsMessage() : " 
                   + " " + dstq + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                   + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
       }
    }

    /********************************************************************************************************
     * moveMessageToError - this function takes the message with the CID out of the given queue and
     * moves it to the error queue. 
     * @param messageId
     * @param errorMessage
     * @param q
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     ********************************************************************************************************/
    public void moveMessageToError(String messageId, String errorMessage, Queue q)
    throws JMSException, CW_FatalJMSException, Exception {
       try {
       	String tidStatus = null;

       	// Removes the message with this correlation ID from the given queue, which need not be the
       	// wip queue, waiting at most five seconds for it.
       	TextMessage textMessage = receiveMessage(q, messageId);
   	    if(textMessage==null)
   	    	throw (new Exception(
           		SapConnectorUtil.generateMessage(30006, 6,
                    	"MQServerSessionManager.moveMessageToError()", messageId, q.toString(), null)));
   	                    
       	// TIDStatus is saved before clearProperties wipes it, then written back so the error copy
       	// keeps the transaction status.
       	tidStatus = textMessage.getStringProperty("TIDStatus");

       	textMessage.clearProperties();
       	textMessage.setStringProperty("ErrorMessage", errorMessage);
       	textMessage.setStringProperty("TIDStatus", tidStatus);
       	// IDocProcessStatus is set to NO DATA whatever the actual body holds. The body itself is
       	// left unchanged.
       	textMessage.setStringProperty("IDocProcessStatus", "NO DATA");
       	// Nothing is committed here. The removal and the send to the error queue take effect
       	// together at the caller's commit.
       	sendMessage(error_queue, textMessage);
       }
       catch (JMSException e) {
       	throw (new Exception
       	   ("MQServerSessionManager.moveMessageToError() : " + " " + wip_queue_name + "/" 
       		+ archive_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
       	    + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
       }
       catch(CW_FatalJMSException e) {
       	throw  new CW_FatalJMSException(e.getMessage());
       }
    }


    /*********************************************************************************************************
     * moveMessageToErrorUsingMessageID - this function takes the next message out of the given queue and
     * moves it to the error queue. 
     * @param messageId
     * @param errorMessage
     * @param q
     * @throws JMSException
     * @throws CW_FatalJMSException
     * @throws Exception
     *********************************************************************************************************/
    public void moveMessageToErrorUsingMessageID(String messageId, String errorMessage, Queue q)
    throws JMSException, CW_FatalJMSException, Exception {
       try {
       	String tidStatus = null;
       	// The message taken is the next one on q, chosen without a selector. messageId appears
       	// only in the error texts.
       	TextMessage textMessage = receiveMessageUsingIndex(q);
   	    if(textMessage==null)
   	    	throw (new Exception(
           		SapConnectorUtil.generateMessage(30028, 6,
                    	"MQServerSessionManager.moveMessageToError()", messageId, q.toString(), null)));
   	                    
       	// From here on the handling matches moveMessageToError: TIDStatus is kept, the other
       	// properties are replaced, and the commit is left to the caller.
       	tidStatus = textMessage.getStringProperty("TIDStatus");

       	textMessage.clearProperties();
       	textMessage.setStringProperty("ErrorMessage", errorMessage);
       	textMessage.setStringProperty("TIDStatus", tidStatus);
       	textMessage.setStringProperty("IDocProcessStatus", "NO DATA");
       	sendMessage(error_queue, textMessage);
       }
       catch (JMSException e) {
       	throw (new Exception
       	   ("MQServerSessionManager.moveMessageToError() : " + " " + wip_queue_name + "/" 
       		+ archive_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
       	    + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
       }
       catch(CW_FatalJMSException e) {
       	throw  new CW_FatalJMSException(e.getMessage());
       }
    }

 

    
    /**************************************************************************************************
     * updateRecoveryMessage - copies the event queue message with this message id to the archive
     * queue with the given processing status
     * @param messageId
     * @param iDocSatus
     * @throws JMSException
     * @throws Exception
     **************************************************************************************************/
    public void updateRecoveryMessage(String messageId, String iDocSatus)throws JMSException, Exception {
        try {
            // The event queue message is browsed, not received, so it stays on the event queue and
            // the archive gets a copy.
            TextMessage textMessage = browsMessageUsingMessageID(event_queue, messageId);

            if(textMessage==null)
            	throw (new Exception(
                   		SapConnectorUtil.generateMessage(30028, 6,
                            "MQServerSessionManager.updateRecoveryMessage()", messageId, event_queue_name, null)));
                       	
            // Status and text are saved first, because clearProperties and clearBody, needed to
            // make the browsed message writable, erase both.
            String tidStatus = textMessage.getStringProperty("TIDStatus");
            String data = textMessage.getText();

            textMessage.clearProperties();
            textMessage.clearBody();

            textMessage.setStringProperty("TIDStatus", tidStatus);
            textMessage.setStringProperty("IDocProcessStatus", iDocSatus);
            // Restoring the saved text keeps the body identical. Only IDocProcessStatus changes,
            // to the given value.
            textMessage.setText(data);

            // Not committed here. The archive copy appears once the caller commits.
            sendMessage(archive_queue, textMessage);
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.moveOriginalMessageToArchive() : " 
            	+ " " + wip_queue_name + "/" + archive_queue_name + ",CorrelationID:" + messageId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }
    
    /*****************************************************************************************************
     * updateFailRecoveryMessage - this function sends the work unit with the error text to the error queue
     * @param workunit
     * @param errorMessage
     * @throws JMSException
     * @throws Exception
     *****************************************************************************************************/
    public void updateFailRecoveryMessage(MQWorkunit workunit, String errorMessage)
    throws JMSException, Exception {
        try {
        	// Builds the same message as errorMessage but also records errorMessage as the
        	// ErrorMessage property. Here workunit.bo must not be null.
        	TextMessage deliveryMsg = getNewMessage();
        	deliveryMsg.setJMSDeliveryMode(deliveryMode);
        	deliveryMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
        	deliveryMsg.setJMSCorrelationID(workunit.cid);
        	deliveryMsg.setStringProperty("TIDStatus", workunit.tidStatus);
        	deliveryMsg.setStringProperty("IDocProcessStatus", "fail");
        	deliveryMsg.setStringProperty("ErrorMessage", errorMessage);

        	String deliveryText = workunit.boString + BOStartSeparator + workunit.bo.getName() + BOEndSeparator;
        	deliveryMsg.setText(deliveryText);
            
        	sendMessage(error_queue, deliveryMsg);
            // Commits on its own, so the error message is delivered before this method returns.
            session.commit();
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
                + " " + error_queue.getQueueName() + ",MessageID:" + workunit.msgId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
        catch(CW_FatalJMSException e) {
            throw  new CW_FatalJMSException(e.getMessage());
        }
    }

    /*****************************************************************************************************
     * updateUnsubscribedRecoveryMessage - this function sends the work unit with the error text to the
     * un-subscribed queue
     * @param workunit
     * @param errorMessage
     * @throws JMSException
     * @throws Exception
     *****************************************************************************************************/
    public void updateUnsubscribedRecoveryMessage(MQWorkunit workunit, String errorMessage)
    throws JMSException, Exception {
        try {
        	TextMessage deliveryMsg = getNewMessage();
        	deliveryMsg.setJMSDeliveryMode(deliveryMode);
        	deliveryMsg.setStringProperty("JMS_IBM_Format", "MQSTR   ");
        	deliveryMsg.setJMSCorrelationID(workunit.cid);
        	deliveryMsg.setStringProperty("TIDStatus", workunit.tidStatus);
        	// The value here is unsubscribed without a hyphen, while unSubscribeMessage writes
        	// un-subscribed. The exact comparisons in checkProcessingStatus tell the two apart.
        	deliveryMsg.setStringProperty("IDocProcessStatus", "unsubscribed");
        	deliveryMsg.setStringProperty("ErrorMessage", errorMessage);
            
        	String deliveryText = workunit.boString + BOStartSeparator + workunit.bo.getName() + BOEndSeparator;
        	deliveryMsg.setText(deliveryText);
            
        	// Sent to the unsubscribed queue and committed at once, like unSubscribeMessage.
        	sendMessage(unsub_queue, deliveryMsg);
            session.commit();
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getTIDStatus() : "
                + " " + error_queue.getQueueName() + ",MessageID:" + workunit.msgId + ",Error:" + e.toString()
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
        catch(CW_FatalJMSException e) {
            throw  new CW_FatalJMSException(e.getMessage());
        }
    }

    
    /***************************************************************************************************
     * getEventMessageEnum - this function creates a browser on the event queue, closes it and returns it. 
     * @return
     * @throws JMSException
     * @throws Exception
     ***************************************************************************************************/
    public QueueBrowser getEventMessageEnum()throws JMSException, Exception {
        QueueBrowser browser = null;

        try {
            browser = session.createBrowser(event_queue);
            browser.close();
            return browser;
        }
        catch (JMSException e) {
            throw (new Exception("MQServerSessionManager.getEventMessageEnum() : "
                + event_queue_name + ",Error:" + e.toString() 
                + ",ErrorCode:" + e.getErrorCode() + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }


    // =========================================================================
    // createSession - this function creates MQ session.
    // If failed to create connection, this connection will be null ..
    // =========================================================================
    public void createSession() throws Exception	{
        // Missing mandatory settings throw before any connection is attempted. This call is
        // outside the try, so nothing needs closing on that path.
        checkConfigProperties();
        Integer portNumber = null;

        // An empty or missing port leaves portNumber null, and the null is passed on to the
        // factory.
        if (mq_port != null && !mq_port.equals("")) {
            try {
                // A value such as 2000 becomes Integer 2000. A non-numeric value such as 20a0
                // raises NumberFormatException, which is reported as a configuration error for
                // SAPtid_MQPort.
                portNumber = new Integer(mq_port);
            }
            catch (NumberFormatException e) {
                throw new Exception(SapConnectorUtil.generateMessage(23049, 6, "MQServerSessionManager.createSession", "SAPtid_MQPort", e.toString(), null));
            }    		
        }
        try {
            // The factory comes from the static helper at the end of this class, which delegates
            // to MQConnectionFactory.
            queueConnectionFactory = getQueueConnectionFactory(queue_manager, queue_manager_host, mq_channel, portNumber);

            // queue_manager_host is not defined config prop
            if((queue_manager_host==null)||(queue_manager_host.trim().equals(""))) {
                SapConnectorUtil.traceMessage(2, 30005, 2, "MQServerSessionManager", null, null, null);
                queueConnection = (QueueConnection)queueConnectionFactory.createQueueConnection();
            }
            // queue_manager_host is defined config prop so expect to have user/password properties  
            else {
                // queue_manager_login is not defined 
                if(queue_manager_login==null || queue_manager_login.trim().equals("")) {
                    throw new Exception(SapConnectorUtil.generateMessage(30008, 6, "MQServerSessionManager.createSession", queue_manager_host, null,null));        	           	   
                }    		
                SapConnectorUtil.traceMessage(2, 30004, 2, "MQServerSessionManager", queue_manager, null, null);
                queueConnection = (QueueConnection) queueConnectionFactory.createQueueConnection(queue_manager_login, queue_manager_password);
            }

            // The connection must be started before consumers created on it can receive messages.
            queueConnection.start();
            // The session is transacted. That is why methods here end with commit or rollback, and
            // why uncommitted work from one call carries into the next.
            session = queueConnection.createQueueSession(true, ackMode );


            // Each queue is resolved and checked by opening a sender on it. The first one that
            // fails throws a JMSException, which the handler below logs before closing the
            // connection.
            wip_queue   = validateQueue("SAPALE_Wip_Queue", wip_queue_name);
            event_queue = validateQueue("SAPALE_Event_Queue", event_queue_name);
            archive_queue = validateQueue("SAPALE_Archive_Queue", archive_queue_name);
            error_queue = validateQueue("SAPALE_Error_Queue", error_queue_name);
            unsub_queue = validateQueue("SAPALE_UnSubscribed_Queue", unsub_queue_name);
        }
        catch (JMSException e) { 
            // The JMS error is logged, and its linked exception too when one is present, before
            // cleanup.
            SapConnectorUtil.logMessage(30001, 6, "MQServerSessionManager", e.toString(), null, null);
            Throwable throwable = e.getLinkedException();
            String errorCode = e.getErrorCode();
            if (throwable != null) {
                SapConnectorUtil.logMessage(30002, 6, "MQServerSessionManager", errorCode, throwable.toString(), null);
            }
            // The connection is stopped, closed and set to null so that a failed setup leaves no
            // open connection. A failure while closing is only logged, and the original error is
            // still thrown.
            if (queueConnection != null) {
                try {
                    queueConnection.stop(); 
                    queueConnection.close(); 
                    queueConnection = null;
                }
                catch (JMSException e1) { 
                    SapConnectorUtil.logMessage(30003, 6, "MQServerSessionManager", e1.toString(), null, null);
                }
            } 
            throw (new Exception("MQServerSessionManager.createSession() : "
                    + e));
        }
        catch (Exception e) {
            // Other failures, such as the missing login, take the same logging and cleanup path.
            SapConnectorUtil.logMessage(30001, 6, "MQServerSessionManager", e.toString(), null, null);
            if (queueConnection != null) {
                try {
                    queueConnection.stop(); 
                    queueConnection.close(); 
                    queueConnection = null;
                }
                catch (JMSException e1) { 
                    SapConnectorUtil.logMessage(30003, 6, "MQServerSessionManager", e1.toString(), null, null);
                }
            } 
            throw (new Exception("MQServerSessionManager.createSession() : "
                    + e.toString()));
        }
    }

    /**
     * Needs session to be set, as createSession does before calling it. The Queue returned is
     * created by that session.
     */
    public Queue validateQueue(String resourceId, String queueName)
    throws JMSException {
        Queue queue = null;            // Queue we are validating
        MessageProducer producer = null;        // MessageProducer we will use to do the validation
        try {
                // Create the Queue object so that a wrong queue name is reported here.
            queue = session.createQueue(queueName);
                // If we can create a sender then the name is OK. If the name is not OK, the
                // creation throws a JMSException.
            producer = session.createSender(queue);
        }
		catch (JMSException e) {
            // The log entry names the configuration key passed as resourceId, showing which
            // setting holds the bad queue name. The original exception is then rethrown.
            SapConnectorUtil.logMessage(30029, 6, resourceId, queueName, null, null);
            throw e;		
        }
        finally {
                // Now close the Producer object.
                if (producer != null) {
                    producer.close();
                    producer = null;
                }
        }
        return queue;    // Return our validated Queue object.
    }


    ////=====================================================================
    /// checkConfigProperties - this function checks if config properties exist ...
    /// ===================================================================
    private void checkConfigProperties() throws Exception  {
       // The checks run in order: queue manager, then wip queue, then event queue. The first
       // missing mandatory value stops with an Exception.
       if (queue_manager == null || queue_manager.equals(""))
           throw new Exception(SapConnectorUtil.generateMessage(
               23049, 6,
               "MQServerSessionManager.checkConfigProperties()", "SAPtid_QueueManager", queue_manager, null));
       if (wip_queue_name == null || wip_queue_name.equals(""))
           throw new Exception(SapConnectorUtil.generateMessage(
               23049, 6,
               "MQServerSessionManager.checkConfigProperties()", "SAPALE_Wip_Queue", wip_queue_name, null));
       if (event_queue_name == null || event_queue_name.equals(""))
           throw new Exception(SapConnectorUtil.generateMessage(
               23049, 6,
               "MQServerSessionManager.checkConfigProperties()", "SAPALE_Event_Queue", event_queue_name, null));
       // The archive, error and unsubscribed queue names are only logged when missing, and
       // createSession still goes on to validate them.
       if (archive_queue_name == null || archive_queue_name.equals(""))
           SapConnectorUtil.logMessage(23049, 6,
               "MQServerSessionManager.checkConfigProperties()", "SAPALE_Archive_Queue", archive_queue_name, null);
	    if (error_queue_name == null || error_queue_name.equals(""))
	        SapConnectorUtil.logMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()", "SAPALE_Error_Queue", error_queue_name, null);        
	    if (unsub_queue_name == null || unsub_queue_name.equals(""))
	        SapConnectorUtil.logMessage(23049, 6,
					"MQServerSessionManager.checkConfigProperties()", "SAPALE_UnSubscribed_Queue", unsub_queue_name, null);        
    }


    // getWipQueue ...
    public Queue getWipQueue() {
       // The queue accessors return null until createSession has succeeded.
       return wip_queue;
    }


    // getEventQueue ...
    public Queue getEventQueue() {
       return event_queue;
    }


    // getArchiveQueue ...
    public Queue getArchiveQueue() {
       return archive_queue;
    }


    // getErrorQueue ...
    public Queue getErrorQueue() {
       return error_queue;
    }


    // commit the operation
    public void commit()
    		throws JMSException, Exception {
       try {
           // Commits every send and receive on the shared session since the last commit or
           // rollback. This includes the work left open by updateWipMessage, mqOnRollback,
           // moveMessageToError, moveMessageToErrorUsingMessageID and updateRecoveryMessage.
           session.commit();
       }
       catch (JMSException e) {
           throw (new Exception(
                   "MQServerSessionManager.commit() : " 
                   + ",Error:" + e.toString()
                   + ",ErrorCode:" + e.getErrorCode()
                   + ",LinkedException:" + e.getLinkedException().toString()));
       }
    }


    //  checkRedelivered - will take getJMSRedelivered out of the message and will return it. 
    //  The caller should reset it.
    boolean checkRedelivered(Message message)
    				throws JMSException, Exception {
        String id  = null;

        try {
        	id = message.getJMSCorrelationID();
        	// The provider sets this flag when it delivers a message again, as after mqOnConfirm
        	// rolls back a received message. It is only read here.
        	return message.getJMSRedelivered();
        }
        catch (JMSException e) {
            throw (new Exception(
                    "MQServerSessionManager.checkRedelivered() : "
                    + ",CorrelationID:" + id 
                    + ",Error:" + e.toString()
                    + ",ErrorCode:" + e.getErrorCode()
                    + ",LinkedException:" + e.getLinkedException().toString()));
        }
    }


    // stopSession - this function stops MQ session.
    public void stopSession() throws Exception {
        try {
            // Stopping and closing the connection also closes the session, senders and browsers
            // made from it, so createSession must run again before further use. When no connection
            // exists, the resulting exception is wrapped like any other.
            queueConnection.stop();
            queueConnection.close();
            queueConnection = null;
        }
        catch (Exception e) {
            throw (new Exception("MQServerSessionManager.stopSession() : "
                + e.toString()));
        }
    }


    /***********************************************************************************************************************************
     * getQueueConnectionFactory - this function creates Queue Connection Factory
     * @param queue_manager: MQServer name
     * @param queue_manager_host MQServer host
     * @param mq_channel MQ channel name
     * @param mq_port MQ Port that MQServer listens
     * @return the queue connection factory
     ***********************************************************************************************************************************/
    public static QueueConnectionFactory getQueueConnectionFactory(String queue_manager,String queue_manager_host, String mq_channel, Integer mq_port)
                 throws Exception {
        MQConnectionFactory mqQueueConnectionFactory = new MQConnectionFactory();
        // Delegates to a new MQConnectionFactory. This is the overload that createSession uses.
        return mqQueueConnectionFactory.getQueueConnectionFactory(queue_manager, queue_manager_host, mq_channel, mq_port);
        }
    

    /**********************************************************************************************
     * getQueueConnectionFactory - this function creates MQConnection Factory using reflections
     * @param connectionFactory_Class_Name
     * @param queue_manager
     * @param queue_manager_host
     * @param mq_channel
     * @param mq_port
     * @return (QueueConnectionFactory) connectionFactory
     * @throws Exception
     **********************************************************************************************/
    public static QueueConnectionFactory getQueueConnectionFactory(String connectionFactory_Class_Name, String queue_manager,
    		String queue_manager_host, String mq_channel, Integer mq_port) throws Exception {

        // Calls the static getQueueConnectionFactory(String, String, String, Integer) of the named class.
        Class qcf_Class = Class.forName(connectionFactory_Class_Name);
        // getMethod finds the target only if it is public and declares exactly these types, three
        // Strings followed by an Integer.
        Class paramTypes[] = new Class[4];
        paramTypes[0] = Class.forName("java.lang.String");
        paramTypes[1] = Class.forName("java.lang.String");
        paramTypes[2] = Class.forName("java.lang.String");
        paramTypes[3] = Class.forName("java.lang.Integer");
        // NoSuchMethodException is thrown when the named class has no such public method.
        Method method = qcf_Class.getMethod("getQueueConnectionFactory", paramTypes);

        Object[] params = new Object[4];
        params[0] = queue_manager;
        params[1] = queue_manager_host;
        params[2] = mq_channel;
        // A null port is passed through as it is.
        params[3] = mq_port;
                		
        // The class object is passed as the target, which invoke ignores for a static method. An
        // exception thrown inside the method arrives wrapped in InvocationTargetException, and a
        // result that is not a QueueConnectionFactory fails the cast.
        return (QueueConnectionFactory)method.invoke(qcf_Class, params);

	}
    
   
}
