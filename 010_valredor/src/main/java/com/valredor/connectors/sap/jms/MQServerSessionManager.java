/*
 * Tracks the state of each TID as JMS messages held on five configured queues (WIP, event,
 * archive, error and unsubscribed). Messages are matched by correlation ID and carry TIDStatus and
 * IDocProcessStatus properties. createSession must run first: it opens the connection, one
 * transacted session and the queue handles that every other method relies on. A TID is registered
 * by mqOnCheckTID, marked EXECUTED by mqOnCommit, moved to the event queue by mqOnConfirm or
 * marked ROLLBACK by mqOnRollback, and later helpers move event messages to archive or error.
 * Because the session is transacted, sends and receives take effect only on commit, which some
 * methods do themselves and others leave to the caller's commit().
 */
package com.valredor.connectors.sap.jms;

import com.valredor.connectors.sap.jms.exceptions.CW_FatalJMSException;
import com.valredor.connectors.sap.sapalemodule.MQWorkunit;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQServerSessionManager {
	public static final String copyrights="Licensed Material - Property of IBM "+
		"IBM(R) WebSphere(R) Business Integration Adapters, 5724-D17. "+
		"(C) Copyright IBM Corp. 1997, 2003 - All Rights Reserved. "+
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Every connection and queue setting is read once from connector configuration when the class
	 * loads. Later configuration changes therefore reach only a newly loaded class, and
	 * checkConfigProperties and createSession decide which of these may be missing.
	 */
	private static final String queue_manager=SapConnectorUtil.getConfigProp("SAPtid_QueueManager");
	private static final String queue_manager_login=SapConnectorUtil.getConfigProp("SAPtid_QueueManagerLogin");
	private static final String queue_manager_password=SapConnectorUtil.getConfigProp("SAPtid_QueueManagerPassword");
	private static final String queue_manager_host=SapConnectorUtil.getConfigProp("SAPtid_QueueManagerHost");
	private static final String mq_port=SapConnectorUtil.getConfigProp("SAPtid_MQPort");
	private static final String mq_channel=SapConnectorUtil.getConfigProp("SAPtid_MQChannel");
	private static final String wip_queue_name=SapConnectorUtil.getConfigProp("SAPALE_Wip_Queue");
	private static final String event_queue_name=SapConnectorUtil.getConfigProp("SAPALE_Event_Queue");
	private static final String archive_queue_name=SapConnectorUtil.getConfigProp("SAPALE_Archive_Queue");
	private static final String error_queue_name=SapConnectorUtil.getConfigProp("SAPALE_Error_Queue");
	private static final String unsub_queue_name=SapConnectorUtil.getConfigProp("SAPALE_UnSubscribed_Queue");

	protected static final String BOStartSeparator="<EndBO>";
	protected static final String BOEndSeparator="</EndBO>";
	private QueueConnectionFactory queueConnectionFactory = null;
	private QueueConnection queueConnection = null;
	/**
	 * The one transacted session shared by every method except browsMessageUsingIndex. It is null
	 * until createSession succeeds, and as a JMS session it is meant for one thread at a time.
	 */
	private QueueSession session = null;
	/**
	 * Queue handles are set by createSession after validateQueue has opened each one, and stay
	 * null before that.
	 */
	private Queue wip_queue = null;
	private Queue event_queue = null;
	private Queue archive_queue = null;
	private Queue error_queue = null;
	private Queue unsub_queue = null;
	/**
	 * Set as the delivery mode header on each message this class builds from scratch rather than
	 * receives.
	 */
	int deliveryMode = DeliveryMode.PERSISTENT;
	/**
	 * Passed to both session creations. Under JMS rules the transacted session in createSession
	 * ignores it, so it only governs the non-transacted browsing session in
	 * browsMessageUsingIndex.
	 */
	int ackMode = Session.AUTO_ACKNOWLEDGE;


	public String mqOnCheckTID(String messageID) throws JMSException,Exception {
		String tidStatus = null;
		try {
			// The WIP queue is searched before the event queue, so a TID that still has a WIP
			// entry reports that entry's status. Browsing leaves both queues untouched.
			tidStatus = getTIDStatus(wip_queue,messageID);
			if (tidStatus==null){
				tidStatus = getTIDStatus(event_queue,messageID);
			}
			// A CREATED marker is written to WIP and committed at once only when neither queue
			// knows the correlation ID. A second call with the same ID then finds the marker and
			// returns its TIDStatus, CREATED, instead of writing a duplicate.
			if (tidStatus==null){
				createMessage(wip_queue,messageID,"CREATED", "unknown");
				session.commit();
				tidStatus = "CREATED";
			}
		} catch (JMSException excp) {
			// getTIDStatus and createMessage already turn their own JMS errors into plain
			// Exception, which passes through unchanged, so this handler mainly sees failures of
			// the commit.
			throw new Exception("MQServerSessionManager.mqOnCheckTID() : "+        
		    	",Error:"+excp.toString()+   							  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());

		}

		return tidStatus;
	}

	public void unSubscribeMessage(MQWorkunit pWorkunit)
	throws JMSException, CW_FatalJMSException, Exception{
		// The unsubscribed message becomes visible to other sessions only when the commit at the
		// end succeeds, because the shared session is transacted.
		try{

			//1 create message
			TextMessage message = getNewMessage();
			// A fresh message is built, so its correlation ID must come from the workunit's cid.
			// Later correlation-ID lookups will find it under that value.
			message.setJMSDeliveryMode(deliveryMode);
			message.setStringProperty("JMS_IBM_Format", "MQSTR   ");

			message.setJMSCorrelationID(pWorkunit.cid);
			//2 put all properties

			message.setStringProperty("TIDStatus", pWorkunit.tidStatus);
			message.setStringProperty("IDocProcessStatus", "un-subscribed");

			//3 add body text

			String text;
			// The body is boString followed by endBO. String concatenation turns a null part into
			// the text null rather than failing.
			text = pWorkunit.boString+pWorkunit.endBO;
			message.setText(text);
			//save message in the unsubscribed queue
			sendMessage(unsub_queue, message);


			//commit changes

			session.commit();

		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+unsub_queue.getQueueName()+
				",MessageID:"+pWorkunit.msgId+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}	catch( CW_FatalJMSException excp){
			// Fatal send failures from sendMessage are rethrown as a new CW_FatalJMSException that
			// carries only the message text.
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}

	public void errorMessage(MQWorkunit pWorkunit)
	throws JMSException, CW_FatalJMSException, Exception{
		//trace
		SapConnectorUtil.logMessage(26109,6,pWorkunit.boName,pWorkunit.cid,null,null);
		try{

			//1 create error message
			TextMessage message = getNewMessage();
			message.setJMSDeliveryMode(deliveryMode);
			message.setStringProperty("JMS_IBM_Format", "MQSTR   ");

			message.setJMSCorrelationID(pWorkunit.cid);
			//2 put all properties
			message.setStringProperty("TIDStatus", pWorkunit.tidStatus);
			// The error copy is tagged fail but keeps the workunit's TIDStatus, so the TID's state
			// stays visible on the error queue.
			message.setStringProperty("IDocProcessStatus", "fail");

			//3 log when the business object is missing
			String errMessage = new String();
			// A workunit without a business object is logged, but it is still written to the error
			// queue with whatever boString holds.
			if (pWorkunit.bo!=null){
				String boName = pWorkunit.boName;
			}
			else{
				SapConnectorUtil.logMessage(30030,6,null,null,null,null);
			}
			//add data
			String text;
			text = pWorkunit.boString+pWorkunit.endBO;
			message.setText(text);
			//save message in the error queue 
			sendMessage(error_queue, message);


			//commit changes

			session.commit();
		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+error_queue.getQueueName()+
				",MessageID:"+pWorkunit.msgId+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}




	public void mqOnCommit(String messageID) throws JMSException, CW_FatalJMSException,Exception {
		try {
			//read message
			TextMessage message = receiveMessage(wip_queue,messageID);
			// The receive happens inside the transacted session, so the WIP entry is removed only
			// when the later commit succeeds; the removal and the send below take effect together.
			// A null result means no WIP message matched within receiveMessage's wait.
			if (message==null){
				// This plain Exception is neither a JMSException nor a CW_FatalJMSException. It
				// therefore reaches the Throwable handler and leaves the method as a
				// CW_FatalJMSException with the same text.
				throw new Exception(SapConnectorUtil.generateMessage(30006,6,
					"MQServerSessionManager.mqOnCommit()",messageID,wip_queue_name,null));
			}
			// save BO 
			String boText = message.getText();
			//if the message contains data then put it back into the WIP queue
			if (boText!=null){
				//1 clear all properties
				message.clearProperties();
				//2 save TIDStatus 
				message.setStringProperty("TIDStatus", "EXECUTED");
				message.setStringProperty("IDocProcessStatus", "unknown");
				//3 leave the same Id,body
				message.clearBody();
				// A received JMS message has a read-only body and read-only properties, and
				// clearBody and clearProperties make them writable. The text is therefore saved
				// first and written back. The correlation ID header and body are kept, while all
				// properties, including the provider format property, are replaced by EXECUTED and
				// unknown.
				message.setText(boText);

				//save message in the WIP queue
				sendMessage(wip_queue,message);
			}
			else{
				//the message does not have the actual text
				//put it into the error queue
				SapConnectorUtil.logMessage(26099,6,null,null,null,null);
				// A WIP message without text is not put back. It goes to the error queue marked NO
				// DATA, so after the commit that TID has no WIP or event entry, and mqOnCheckTID
				// would write a new CREATED marker for it.
				message.clearProperties();
				message.setStringProperty("TIDStatus", "NO DATA");
				message.setStringProperty("IDocProcessStatus", "unknown");
				message.setStringProperty("ErrorMessage", "The message does not contain data.");

				sendMessage(error_queue,message);
			}

			//commit 					
			session.commit();
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.mqOnCommit() : "+        
		    	",Error:"+excp.toString()+   							  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());

		} catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		} catch(Throwable t) {
			// Every other failure, including the plain Exception from receiveMessage or from the
			// missing-message check, becomes CW_FatalJMSException. Apart from wrapped JMS errors,
			// callers therefore see only fatal errors.
			throw new CW_FatalJMSException("In MQServerSessionManager.mqonCommit(). Error: " + t.getMessage());
		}
	}

	public void mqOnConfirm(String messageID) throws JMSException,CW_FatalJMSException, Exception {
		try {
			//read message
			TextMessage message = receiveMessage(wip_queue,messageID);
			if (message==null){
				throw new Exception(SapConnectorUtil.generateMessage(30006,6,
					"MQServerSessionManager.mqOnConfirm()",messageID,wip_queue_name,null));
			}
			// check TIDStatus should be "EXECUTED" - if true commit , if false rollback
			String tidStatus = message.getStringProperty("TIDStatus");
			// Only a WIP entry whose TIDStatus equals EXECUTED, ignoring case, moves on.
			// mqOnCommit is the step that sets that value, so confirming before committing falls
			// to the rollback branch.
			if (tidStatus.equalsIgnoreCase("EXECUTED")){

				// if there is no data - save in the error queue 
				String text= message.getText();
				if (text!=null){
					//save message in the event queue
					try{
						// The received message is sent as is, properties and body unchanged, so
						// the event copy keeps its correlation ID, EXECUTED status and text. The
						// commit removes it from WIP in the same transaction.
						sendMessage(event_queue,message);
						//commit 					
						session.commit();
					}catch(JMSException excep){
						//move message to error queue

						//clean up
						message.clearProperties();
						// sendMessage turns its own failures into CW_FatalJMSException, so a
						// JMSException caught here comes from the commit. The message is then
						// written to the error queue with the JMS error text and committed before
						// the failure is reported.
						message.setStringProperty("TIDStatus", "NO DATA");
						message.setStringProperty("IDocProcessStatus", "unknown");
						message.setStringProperty("ErrorMessage", excep.getMessage());

						sendMessage(error_queue,message);
						//commit and thow Exception after that
						session.commit();
						throw new Exception("MQServerSessionManager.mqOnConfirm() : "+        
					    	",Error:"+excep.toString()+   							  
					    	",ErrorCode:"+excep.getErrorCode()+
					    	",LinkedException:"+excep.getLinkedException());
					}

				}else{
					//the message does not have the actual text
					//put it into the error queue
					SapConnectorUtil.logMessage(26099,6,null,null,null,null);
					// A message with no text never reaches the event queue. It is moved to the
					// error queue marked NO DATA, and the commit also removes it from WIP.
					message.clearProperties();
					message.setStringProperty("TIDStatus", "NO DATA");
					message.setStringProperty("IDocProcessStatus", "unknown");
					message.setStringProperty("ErrorMessage", "The message does not contain data.");

					sendMessage(error_queue,message);
					//commit 					
					session.commit();
				}
			}
			else{// if TIDStatus!=EXECUTED - rollback
				// Rolling back undoes the receive, so the WIP entry returns to the queue
				// unchanged. It can be confirmed again once its status is EXECUTED.
				session.rollback ();
			}

		} catch (JMSException excp) {
			// Handles JMS errors from message accessors and the outer commits. The plain Exception
			// thrown after the error-queue save passes through untouched.
			throw new Exception("MQServerSessionManager.mqOnConfirm() : "+        
		    	",Error:"+excp.toString()+   							  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());

		} catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}
	}

	public void mqOnRollback(String messageID) throws JMSException, Exception {
		// updateTIDStatus receives the WIP entry, rewrites its properties to ROLLBACK and unknown,
		// and sends it back, but nothing is committed here. The change and the removal of the old
		// entry take effect only when the caller calls commit, and a session rollback restores the
		// old entry.
		try {
			// update TID status 
			updateTIDStatus(messageID, "ROLLBACK");

		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.mqOnRollback() : "+        
		    	",Error:"+excp.toString()+   							  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());

		}
	}

	private String getTIDStatus(Queue queue, String messageID)
	throws JMSException, Exception {
		String tidStatus=new String();
		// The correlation ID is escaped before it is quoted into the selector. An ID such as a'b
		// therefore becomes JMSCorrelationID = 'a''b' instead of ending the literal early.
		try{

			//get selector 
			String selector="JMSCorrelationID = '"+escapeSelectorValue(messageID)+"'";
			//create browser
			QueueBrowser browser = session.createBrowser(queue, selector);
			//get messages enumeration
			java.util.Enumeration msgEnum = browser.getEnumeration( );
			Message aMessage = null;
			// Only the first matching message is read, so if several entries share a correlation
			// ID the status comes from whichever the provider enumerates first. No match, or a
			// match without a TIDStatus property, yields null.
			if (msgEnum.hasMoreElements()){
				aMessage = (Message)msgEnum.nextElement();
				tidStatus = aMessage.getStringProperty("TIDStatus");
			}
			else{
				tidStatus=null;
			}
			browser.close();
			return tidStatus;
		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+queue.getQueueName()+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}
	}

	/**
	 * Sends a new empty text message with the given correlation ID, TID status
	 * and processing status to the given queue.
	 */
	public void createMessage(Queue queue, String messageID, String status, String bpeStatus) 
	throws JMSException, Exception{
		QueueSender sender = null;
		try{
			//create messagesender
			sender = session.createSender(queue);
			//1 create message
			TextMessage message = ((Session)session).createTextMessage();
			// The marker has properties but no body, and mqOnCommit treats a null body as missing
			// data. updateWipMessage must therefore give this WIP entry a body before mqOnCommit
			// runs, or mqOnCommit moves it to the error queue as NO DATA.
			message.setJMSDeliveryMode(deliveryMode);
			message.setStringProperty("JMS_IBM_Format", "MQSTR   ");
			//2 leave Id
			message.setJMSCorrelationID(messageID);
			//3 save TIDStatus and processing status

			message.setStringProperty("TIDStatus", status);
			message.setStringProperty("IDocProcessStatus", bpeStatus);

			// The send joins the session transaction, so the caller must commit for the marker to
			// become visible, as mqOnCheckTID does.
			sender.send(message);

			sender.close();
		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+queue.getQueueName()+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}finally{
			// The finally block closes the sender even when the send fails.
			if (sender != null){
				try { sender.close(); } catch (JMSException ce) {}
			}
		}

	}

	public TextMessage getNewMessage() throws JMSException, Exception{

		TextMessage msg;
		try{

			// The message comes from the shared session, so createSession must have run first.
			msg = ((Session)session).createTextMessage();
		}catch(JMSException excp){
			throw new Exception("MQServerSessionManager.getNewMessage() : ERROR : "+        
		    	excp.toString()+  		    	  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());

		}
		return msg;
	}

	public void updateWipMessage(String messageID, String body) throws JMSException, Exception {
		try{
			// Receives the WIP entry by correlation ID and sends it back with the same properties.
			// Nothing is committed here, so the old copy disappears and the new one appears only
			// when the caller commits.
			TextMessage message = receiveMessage(wip_queue,messageID);
			if (message==null){
				throw new Exception(SapConnectorUtil.generateMessage(30006,6,
					"MQServerSessionManager.updateWipMessage()",messageID,wip_queue_name,null));
			}
			//save changes
			if(body!=null && !body.equalsIgnoreCase("")){
				// A null or empty body leaves the existing text in place, so the entry is resent
				// unchanged. Otherwise clearBody makes the received body writable before the new
				// text replaces it.
				message.clearBody();
				message.setText( body);
			}
			sendMessage(wip_queue,message);	

		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.updateWipMessage() : "+            
				" "+wip_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());
		}
	}

	/**
	 * If TIDStatus is ROLLBACK then update it to the CREATED an return CREATED
	 */
	private String checkTIDStatus(Message message)
	throws JMSException,Exception
	{
		String tidStatus = null, messageID= null;
		try{
			messageID = message.getJMSCorrelationID();
			tidStatus = message.getStringProperty("TIDStatus");
			// Only a ROLLBACK status changes. The properties are reset to CREATED and unknown on
			// the message in memory and nothing is sent, so the caller decides where the updated
			// message goes.
			if (tidStatus.equals("ROLLBACK")){
				updateTIDStatus( message, "CREATED");
				tidStatus = "CREATED";
			}
		}catch(JMSException excp){
			throw new Exception("MQServerSessionManager.checkTIDStatus() : "+        
		    	"MQMessage CorrelationID : "+messageID+
		    	",Error:"+excp.toString()+   							  
		    	",ErrorCode:"+excp.getErrorCode()+
		    	",LinkedException:"+excp.getLinkedException());
		}
		return tidStatus;
	}
	/**
	 * This method will save TIDStatus , clean out properties and set Processing Status to "unknown"
	 */
	void updateTIDStatus( Message message,String status) 
	throws JMSException,Exception{
		String messageID= null;
		try{
			// The correlation ID is read before clearing only to label an error. clearProperties
			// makes the properties writable but also drops the format property and any
			// ErrorMessage, leaving just the two status properties.
			messageID = message.getJMSCorrelationID();
			//1 clear all properties
			message.clearProperties();
			//2 save TIDStatus 
			message.setStringProperty("TIDStatus", status);
			message.setStringProperty("IDocProcessStatus", "unknown");
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.updateTIDStatus() : "+            
				" "+wip_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());
		}
	}
	/**
	 * This method will find message in WIP queue by correlation ID, update it's properties
	 * and put back.
	 */
	void updateTIDStatus( String messageID, String status) 
	throws JMSException,Exception{
		try{
			 //read message
			TextMessage message = receiveMessage(wip_queue,messageID);
			if (message==null){
				throw new Exception(SapConnectorUtil.generateMessage(30006,6,
					"MQServerSessionManager.updateTIDStatus()",messageID,wip_queue_name,null));
			}
			// Properties are rewritten on the received message and it is sent back to WIP. Because
			// nothing is committed here, the caller's commit or rollback decides whether the
			// status change sticks.
			updateTIDStatus(message,status);
			sendMessage(wip_queue,message);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.updateTIDStatus() : "+            
				" "+wip_queue_name
				+",CorrelationID:"+messageID
				+",Error:"+excp.toString()
				+",ErrorCode:"+excp.getErrorCode()
				+",LinkedException:"+excp.getLinkedException());
		}
	}

	public void sendMessage(Queue queue, TextMessage message) 
	throws JMSException, Exception, CW_FatalJMSException{
		SapConnectorUtil.traceMessage(4,29055,1,"MQServerSessionManager","sendMessage",null,null);
		String messageID= null, qName= null;
		QueueSender sender = null;
		try{
			qName = queue.getQueueName();
			messageID = message.getJMSCorrelationID();
			// A new sender is opened for every call and closed afterwards. The send joins the
			// shared session's transaction, so nothing is delivered until the caller commits.
			sender = session.createSender(queue);
			sender.send(message);
			sender.close();
			SapConnectorUtil.traceMessage(4,30033,2,qName,null,null,null);
		}catch (JMSException excp) {
			// Every failure, JMS or not, is logged and rethrown as CW_FatalJMSException. For a JMS
			// failure the caller gets only a generic text, while the queue, correlation ID and
			// linked provider error go to the log.
			SapConnectorUtil.logMessage(30011,8,
				"MQServerSessionManager.sendMessage()",
				qName+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException(),null,null);
			String tMess = SapConnectorUtil.generateMessage(30012,8,
				"MQServerSessionManager.sendMessage()",null,null,null);
			SapConnectorUtil.logMessage(30014,8,SapConnectorUtil.getMQMessage(String.valueOf(excp.getLinkedException())),null,null,null);
			throw new CW_FatalJMSException(tMess);
		}catch(Exception e) {
			SapConnectorUtil.logMessage(26020,8,"sendMessage",e.getMessage(),null,null);
			throw new CW_FatalJMSException(e.getMessage());
		} catch(Throwable t) {
			SapConnectorUtil.logMessage(30014,8,t.getMessage(),null,null,null);
			throw new CW_FatalJMSException(t.getMessage());
		}finally{
			if (sender != null){
				try { sender.close(); } catch (JMSException ce) {}
			}
		}
		// The exit trace is reached only after a successful send, since each failure path throws.
		SapConnectorUtil.traceMessage(4,29056,1,"MQServerSessionManager","sendMessage",null,null);
	}

	public TextMessage receiveMessage(Queue queue,String messageID) 
	throws JMSException, Exception
	{
		String qName= null;
		MessageConsumer consumer = null;
		try {
			qName = queue.getQueueName();
			//receive message from queue using JMSCorrelationID as a selector
			String selector = "JMSCorrelationID = '"+escapeSelectorValue(messageID)+"'";
			// The receiver uses the shared transacted session, so the matched message leaves the
			// queue only when the caller commits, and a rollback returns it.
			consumer = session.createReceiver( queue, selector);
			TextMessage message=null;
			// Waits at most 5000 milliseconds for a matching message and returns null if none
			// arrives, so callers treat null as not found.
			Message aMessage = consumer.receive(5000);

			if (aMessage==null){
				consumer.close();
				return message;
			}
			SapConnectorUtil.traceMessage(4,30032,2,queue.getQueueName(),aMessage.toString(),null,null);
			// A match that is not a TextMessage is reported as an error. That Exception is caught
			// by the generic handler below and leaves as CW_FatalJMSException.
			if ( aMessage instanceof TextMessage){
				message = (TextMessage)aMessage;
			}
			else {
				consumer.close();
				throw new Exception(SapConnectorUtil.generateMessage(30007,6,
					"MQServerSessionManager.receiveMessage()",messageID,queue.getQueueName(),null));
			}
			consumer.close();
			return message;


		}catch(JMSException excp){
			SapConnectorUtil.logMessage(30011,8,
				"MQServerSessionManager.receiveMessage()",
				qName+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException(),null,null);
			SapConnectorUtil.logMessage(30014,8,
				SapConnectorUtil.getMQMessage(String.valueOf(excp.getLinkedException())),null,null,null);
			String tMess = SapConnectorUtil.generateMessage(30012,8,
				"MQServerSessionManager.receiveMessage()",null,null,null);
			// JMS failures leave as a plain Exception with a generic text after the details are
			// logged. receiveMessageUsingIndex throws CW_FatalJMSException for the same case.
			Exception ex = new Exception(tMess);
			throw ex;
		}catch(Exception e){
			// An exception thrown inside the JMS handler above is not caught again by this sibling
			// handler, so only exceptions from the try block land here.
			SapConnectorUtil.logMessage(26020,8,"receiveMessage",e.getMessage(),null,null);
			throw new CW_FatalJMSException(e.getMessage());
		} catch(Throwable t){
			SapConnectorUtil.logMessage(30014,8,t.getMessage(),null,null,null);
			throw new CW_FatalJMSException(t.getMessage());
		}finally{
			if (consumer != null){
				try { consumer.close(); } catch (JMSException ce) {}
			}
		}
	}

	public TextMessage receiveMessageUsingIndex(Queue queue) throws JMSException, Exception
	{
		SapConnectorUtil.traceMessage(4,29055,1,"MQServerSessionManager","receiveMessageUsingIndex",null,null);
		String qName= null;
		MessageConsumer consumer = null;
		try {
			qName = queue.getQueueName();
			//receive the next message from the queue without a selector
			consumer = session.createReceiver( queue);
			Message aMessage = consumer.receive(5000);
			TextMessage message = null;

			if (aMessage==null){
				consumer.close();
				return message;
			}
			SapConnectorUtil.traceMessage(4,30032,2,queue.getQueueName(),aMessage.toString(),null,null);
			if ( aMessage instanceof TextMessage){
				message = (TextMessage)aMessage;
			}
			else {
				consumer.close();
				throw new Exception(SapConnectorUtil.generateMessage(30007,6,
					"MQServerSessionManager.receiveMessage()",queue.getQueueName(),null,null));
			}
			consumer.close();
			SapConnectorUtil.traceMessage(4,29056,1,"MQServerSessionManager","receiveMessageUsingIndex",null,null);
			return message;


		}catch(JMSException excp){
			SapConnectorUtil.logMessage(30011,8,
				"MQServerSessionManager.receiveMessage()",
				qName+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException(),null,null);
			SapConnectorUtil.logMessage(30014,8,
				SapConnectorUtil.getMQMessage(String.valueOf(excp.getLinkedException())),null,null,null);
			String tMess = SapConnectorUtil.generateMessage(30012,8,
				"MQServerSessionManager.receiveMessage()",null,null,null);
			// Here JMS failures become CW_FatalJMSException, so every failure of this method is
			// fatal to the caller.
			CW_FatalJMSException ex = new CW_FatalJMSException(tMess);
			throw ex;
		}catch(Exception e){
			SapConnectorUtil.logMessage(26020,8,"receiveMessageUsingIndex(Queue)",e.getMessage(),null,null);
			throw new CW_FatalJMSException(e.getMessage());
		} catch(Throwable t){
			SapConnectorUtil.logMessage(30014,8,t.getMessage(),null,null,null);
			throw new CW_FatalJMSException(t.getMessage());
		}finally{
			if (consumer != null){
				try { consumer.close(); } catch (JMSException ce) {}
			}
		}
	}

	public boolean checkProcessingStatus(String messageID, String status) throws JMSException, Exception {
		try {
			//get selector 
			String selector="JMSCorrelationID = '"+escapeSelectorValue(messageID)+"'";
			//create browser
			QueueBrowser browser = session.createBrowser(event_queue, selector);
			//get messages enumeration
			java.util.Enumeration msgEnum = browser.getEnumeration( );
			TextMessage aMessage = null;
			while (msgEnum.hasMoreElements()) {
				aMessage = (TextMessage)msgEnum.nextElement();
				String tmStatus = aMessage.getStringProperty("IDocProcessStatus");
				// The reference test lets a null status match a message that has no such property,
				// and equals handles the rest. For example, status fail matches a property value
				// fail but not FAIL.
				if (tmStatus == status || (tmStatus != null && tmStatus.equals(status))){
					// The browser is closed before each return so no browse handle is left open on
					// the shared session.
					browser.close();
					return true;
				}				
			}
			browser.close();
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.checkProcessingStatus() : "+            
				" "+wip_queue_name
				+",CorrelationID:"+messageID
				+",Error:"+excp.toString()
				+",ErrorCode:"+excp.getErrorCode()
				+",LinkedException:"+excp.getLinkedException());
		}	
		// Returns false when no event message with this correlation ID carries the status,
		// including when the queue has none at all.
		return false;			
	}


	public TextMessage getMessageForProcessingStatus(String messageID, String status) throws JMSException, Exception {
		TextMessage aMessage = null;
		try {
			String tmStatus = new String();
			//get selector 
			String selector="JMSCorrelationID = '"+escapeSelectorValue(messageID)+"'";
			//create browser
			QueueBrowser browser = session.createBrowser(event_queue, selector);
			//get messages enumeration
			java.util.Enumeration msgEnum = browser.getEnumeration( );
			while (msgEnum.hasMoreElements()) {
				aMessage = (TextMessage)msgEnum.nextElement();
				tmStatus = aMessage.getStringProperty("IDocProcessStatus");
				// Uses the same matching rule as checkProcessingStatus but returns the first
				// match. That is a browsed copy, so the event queue keeps the original.
				if (tmStatus == status || (tmStatus != null && tmStatus.equals(status))){
					browser.close();
					return aMessage;
				}				
			}
			browser.close();
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.getMessageForProcessingStatus() : "+            
				" "+wip_queue_name
				+",CorrelationID:"+messageID
				+",Error:"+excp.toString()
				+",ErrorCode:"+excp.getErrorCode()
				+",LinkedException:"+excp.getLinkedException());
		}	
		// Returns null when no message with this correlation ID has the requested status.
		return null;
	}

	public TextMessage browsMessageUsingIndex(Queue queue, int index) 
	throws JMSException, CW_FatalJMSException, Exception {
		TextMessage message = null;
		// This local session hides the shared field. Browsing runs in its own non-transacted
		// session, so it neither joins nor disturbs the shared transaction, and the queue is
		// looked up again by name in that session.
		QueueSession session = null;

		try {
			String qName = queue.getQueueName();
			int i = 0;
	        session = queueConnection.createQueueSession(false,ackMode);
	        QueueBrowser browser = session.createBrowser(session.createQueue(qName));
			java.util.Enumeration msgEnum = browser.getEnumeration( );
			// Counts from zero: for index 2 it skips two messages and returns the third. If the
			// queue holds fewer than index+1 messages, or index is negative, message stays null.
			while (msgEnum.hasMoreElements() && i <= index) {
				if (i == index) {
					message = (TextMessage)msgEnum.nextElement();
					break;
				}
				msgEnum.nextElement();
				i++;
			}
			browser.close();
	        session.close();
			return message;
		}	
		catch(JMSException excp){
			String tMess = SapConnectorUtil.generateMessage(30012,8,
				"MQServerSessionManager.sendMessage()",null,null,null);
			SapConnectorUtil.logMessage(30014,8,SapConnectorUtil.getMQMessage(String.valueOf(excp.getLinkedException())),null,null,null);
			throw new CW_FatalJMSException(tMess);
		}catch(Exception e) {
			SapConnectorUtil.logMessage(26020,8,"browsMessageUsingIndex",e.getMessage(),null,null);
			throw new CW_FatalJMSException(e.getMessage());
		} catch(Throwable t) {
			SapConnectorUtil.logMessage(30014,8,t.getMessage(),null,null,null);
			throw new CW_FatalJMSException(t.getMessage());
		} finally {
			// The finally block closes the browsing session on every path, logging rather than
			// throwing if the close fails.
			if (session != null) {
				try {
					session.close();
				} catch (JMSException closeExcp) {
					SapConnectorUtil.logMessage(30003,6,
						"MQServerSessionManager",closeExcp.toString(),null,null);
				}
			}
		}	

	}
	
	public TextMessage browsMessageUsingMessageID(Queue queue,String messageID) 
	throws JMSException, Exception
	{
		traceMethodEntry("browsMessageUsingMessageID");
		String qName= null;
		TextMessage message=null;
		try {
			qName = queue.getQueueName();
			//browse the queue using JMSMessageID as a selector
			String selector = "JMSMessageID = '"+escapeSelectorValue(messageID)+"'";
			// The selector matches JMSMessageID, the provider-assigned ID, rather than the
			// correlation ID used elsewhere. Browsing leaves the message on the queue.
			QueueBrowser browser = session.createBrowser( queue, selector);
			java.util.Enumeration msgEnum = browser.getEnumeration( );
			// The loop keeps the last match, and message stays null when nothing matches.
			while (msgEnum.hasMoreElements()) {
				message = (TextMessage)msgEnum.nextElement();
			}
			browser.close();
		}catch(JMSException excp){
			throw new Exception("MQServerSessionManager.browsMessage() : "+            
				" "+qName+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch(Exception e){
			SapConnectorUtil.logMessage(26020,8,"browsMessageUsingMessageID",e.getMessage(),null,null);
			throw new CW_FatalJMSException(e.getMessage());
		} catch(Throwable t){
			SapConnectorUtil.logMessage(30014,8,t.getMessage(),null,null,null);
			throw new CW_FatalJMSException(t.getMessage());
		}
		// The exit trace is written only when no exception was thrown.
		traceMethodExit("browsMessageUsingMessageID");
		return message;
	}	
	
	public void moveMessageToError(String messageID, String genError, Queue queue) 
	throws JMSException, CW_FatalJMSException, Exception{
		try{
				// Receives by correlation ID from the given queue, which need not be WIP, and
				// sends the message with its body unchanged to the error queue. No commit happens
				// here, so the caller's commit completes the move and a rollback cancels both
				// steps.
				TextMessage message = receiveMessage(queue, messageID);
				if (message==null){
					throw new Exception(SapConnectorUtil.generateMessage(30006,6,
						"MQServerSessionManager.moveMessageToError()",messageID,queue.toString(),null));
				}
				// TIDStatus is read before clearProperties and written back, so only that value
				// survives. IDocProcessStatus becomes NO DATA and ErrorMessage holds genError.
				String tidStatus = message.getStringProperty("TIDStatus");
				//1 clear all properties
				message.clearProperties();			
				//3 add errormessage 
				message.setStringProperty("ErrorMessage", genError);			
				message.setStringProperty("TIDStatus", tidStatus);
				message.setStringProperty("IDocProcessStatus", "NO DATA");
				//save message in error queue
				sendMessage(error_queue, message);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.moveMessageToError() : "+            
				" "+wip_queue_name+"/"+archive_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}
	
	public void moveMessageToErrorUsingMessageID(String messageID, String genError, Queue queue) 
	throws JMSException, CW_FatalJMSException, Exception{
		try{
				// Takes the next message from the queue whatever its correlation ID. messageID
				// appears only in error texts.
				TextMessage message = receiveMessageUsingIndex( queue);
				if (message==null){
					throw new Exception(SapConnectorUtil.generateMessage(30028,6,
						"MQServerSessionManager.moveMessageToError()",messageID,queue.toString(),null));
				}
				String tidStatus = message.getStringProperty("TIDStatus");
				//1 clear all properties
				message.clearProperties();			
				//3 add errormessage 
				message.setStringProperty("ErrorMessage", genError);			
				message.setStringProperty("TIDStatus", tidStatus);
				message.setStringProperty("IDocProcessStatus", "NO DATA");
				//save message in error queue
				sendMessage(error_queue, message);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.moveMessageToError() : "+            
				" "+wip_queue_name+"/"+archive_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}
	
	public void moveMessageToArchiveUsingMessageID(String messageID, String status) 
	throws JMSException, CW_FatalJMSException, Exception{
		try{
				//receive the next message from the event queue
				TextMessage message = receiveMessageUsingIndex( event_queue);
				if (message==null){
					throw new Exception(SapConnectorUtil.generateMessage(30028,6,
						"MQServerSessionManager.moveMessageToArchive()",messageID,archive_queue.toString(),null));
				}
				// save BO 
				String boText = message.getText();
				// TIDStatus and the text are saved before clearing, so the archived copy keeps
				// both plus its correlation ID. BOProcessingStatus becomes unknown and
				// IDocProcessStatus becomes status.
				String tidStatus = message.getStringProperty("TIDStatus");
				//1 clear all properties
				message.clearProperties();			
				//3 set new status
				message.setStringProperty("BOProcessingStatus", "unknown");			
				message.setStringProperty("IDocProcessStatus", status);
				message.setStringProperty("TIDStatus", tidStatus);

				//4 leave the same Id,body
				message.clearBody();
				message.setText(boText);				
				//save message in archive queue
				sendMessage(archive_queue, message);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.moveMessageToArchive() : "+            
				" "+archive_queue_name+"/"+archive_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}

	public void updateRecoveryMessage(String messageID, String status ) throws JMSException, Exception{
		try{
				//browse the event queue using JMSMessageID as a selector
				TextMessage message = browsMessageUsingMessageID( event_queue, messageID);
				if (message==null){
					throw new Exception(SapConnectorUtil.generateMessage(30028,6,
						"MQServerSessionManager.updateRecoveryMessage()",messageID,event_queue_name,null));
				}
				// save BO 
				String tidStatus = message.getStringProperty("TIDStatus");
				// Properties of a browsed message are read-only too, so TIDStatus and the text are
				// saved before clearProperties and clearBody make the message writable.
				String boText = message.getText( );
				//1 clear all properties
				message.clearProperties();
				//2 clear body
				message.clearBody();
				//3 set tid status			
				message.setStringProperty("TIDStatus", tidStatus);
				//4 set processing status			
				message.setStringProperty("IDocProcessStatus", status);
				message.setText(boText);
				//save message in archive queue
				sendMessage(archive_queue, message);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.moveOriginalMessageToArchive() : "+            
				" "+wip_queue_name+"/"+archive_queue_name+
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}		
	}
	
	
	public void updateFailRecoveryMessage(MQWorkunit pWorkunit, String pError)
	throws JMSException, Exception{
		try{

			//1 create error message
			TextMessage message = getNewMessage();
			// Builds a new message rather than moving an original, so the error queue gets the
			// workunit's text plus an ErrorMessage property carrying pError, committed at once.
			message.setJMSDeliveryMode(deliveryMode);
			message.setStringProperty("JMS_IBM_Format", "MQSTR   ");

			message.setJMSCorrelationID(pWorkunit.cid);
			//2 put all properties
			message.setStringProperty("TIDStatus", pWorkunit.tidStatus);
			message.setStringProperty("IDocProcessStatus", "fail");

			//3 add errormessage 
			message.setStringProperty("ErrorMessage", pError);

			//add data
			String text;
			text = pWorkunit.boString+pWorkunit.endBO;
			message.setText(text);
			//save message in the error queue 
			sendMessage(error_queue, message);


			//commit changes

			session.commit();
		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+error_queue.getQueueName()+
				",MessageID:"+pWorkunit.msgId+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}	

	}

	public void updateUnsubscribedRecoveryMessage(MQWorkunit pWorkunit, String pError)
	throws JMSException, Exception{
		try{

			//1 create message
			TextMessage message = getNewMessage();
			message.setJMSDeliveryMode(deliveryMode);
			message.setStringProperty("JMS_IBM_Format", "MQSTR   ");

			message.setJMSCorrelationID(pWorkunit.cid);
			//2 put all properties
			message.setStringProperty("TIDStatus", pWorkunit.tidStatus);
			// Otherwise matches updateFailRecoveryMessage but targets the unsubscribed queue. This
			// path writes unsubscribed while unSubscribeMessage writes un-subscribed, and status
			// checks in this class compare exactly.
			message.setStringProperty("IDocProcessStatus", "unsubscribed");

			//3 add errormessage 
			message.setStringProperty("ErrorMessage", pError);

			//add data
			String text;
			text = pWorkunit.boString+pWorkunit.endBO;
			message.setText(text);
			//save message in the unsubscribed queue 
			sendMessage(unsub_queue, message);


			//commit changes

			session.commit();
		}catch(JMSException excp){
			//generate exception with information about queue name, message id
			//and jms error
			throw new Exception("MQServerSessionManager.getTIDStatus() : "+            
				" "+error_queue.getQueueName()+
				",MessageID:"+pWorkunit.msgId+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}catch( CW_FatalJMSException excp){
			throw new CW_FatalJMSException(excp.getMessage());
		}
	}

	public QueueBrowser getEventMessageEnum() throws JMSException, Exception{
		QueueBrowser browser = null;
		try {
			//create browser
			browser = session.createBrowser(event_queue);
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.getEventMessageEnum() : "+            
				event_queue_name+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());
		}
		// The browser is returned open on the shared session, so the caller must close it.
		// Enumerating it leaves the event queue unchanged.
		return browser;
	}



	public void createSession() throws Exception{
		// Required settings are checked before any connection attempt, so a missing queue manager,
		// WIP or event queue name fails without contacting the queue manager.
		checkConfigProperties() ;
		Integer iPort=null;
		// An unset or empty port leaves iPort null for the factory. A value such as 1414 becomes
		// Integer 1414, while a non-numeric value fails with message 23049 naming SAPtid_MQPort.
		if (mq_port!=null && mq_port.equals("")==false)
		{
			try{
				iPort =  new Integer(mq_port);				
			}catch(NumberFormatException numEx){
				throw new Exception(SapConnectorUtil.generateMessage(23049,6,
									"MQServerSessionManager.createSession","SAPtid_MQPort", numEx.toString(),null ));
			}

		}
		try {
			queueConnectionFactory = getQueueConnectionFactory(queue_manager, queue_manager_host, mq_channel, iPort);
			//create connection to the Queue Manger, make session , attach to queues

			if (queue_manager_host != null
				&& queue_manager_host.trim().equals("") == false) {
				// A configured host requires a login: with a host but no login the method fails
				// before connecting. With no host, the factory's default connection is opened
				// without credentials.
				if (queue_manager_login != null
					&& queue_manager_login.trim().equals("") == false) {
					SapConnectorUtil.traceMessage(2,30004,2,"MQServerSessionManager",queue_manager,null,null);
					queueConnection =
						queueConnectionFactory.createQueueConnection(
							queue_manager_login,
							queue_manager_password);
				} else {
					throw new Exception(
						SapConnectorUtil.generateMessage(
							30008,
							6,
							"MQServerSessionManager.createSession",
							queue_manager_host,
							null,
							null));
				}
			} else {
				SapConnectorUtil.traceMessage(2,30005,2,"MQServerSessionManager",null,null,null);
				queueConnection = queueConnectionFactory.createQueueConnection();
			}

			// The connection is started before any receive, because a stopped JMS connection
			// delivers no messages. The session is transacted, so every later send and receive
			// waits for commit or rollback.
			queueConnection.start(); 
			session = queueConnection.createQueueSession(true, ackMode);
			//Validate each queue specified by properties 
			wip_queue = validateQueue("SAPALE_Wip_Queue", wip_queue_name);
			event_queue = validateQueue("SAPALE_Event_Queue", event_queue_name);
			archive_queue = validateQueue("SAPALE_Archive_Queue", archive_queue_name);
			error_queue = validateQueue("SAPALE_Error_Queue", error_queue_name);
			unsub_queue = validateQueue("SAPALE_UnSubscribed_Queue", unsub_queue_name);
		} catch (JMSException excp) {
			SapConnectorUtil.logMessage(30001,6,
				"MQServerSessionManager",excp.toString(),null,null);
			Throwable lEx = excp.getLinkedException();
			String st = excp.getErrorCode();
			if (lEx != null)
				SapConnectorUtil.logMessage(30002,6,
					"MQServerSessionManager",st, lEx.toString(),null);
				
			//close the session
			if (queueConnection != null) {
				// On a JMS failure the partly built connection is stopped and closed, and the
				// field is cleared so no connection is left open.
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				}
				catch (JMSException qe) {
					SapConnectorUtil.logMessage(30003,6,
						"MQServerSessionManager",qe.toString(),null,null);
				}
			}
			throw new Exception("MQServerSessionManager.createSession() : "+excp);

		}catch(Exception ex){
			SapConnectorUtil.logMessage(30001,6,
				"MQServerSessionManager",ex.toString(),null,null);
			//close the session
			if (queueConnection != null) {
				try {
					queueConnection.stop();
					queueConnection.close();
					queueConnection = null;
				}
				catch (JMSException qe) {
					SapConnectorUtil.logMessage(30003,6,
						"MQServerSessionManager",qe.toString(),null,null);
				}
			}
			throw new Exception("MQServerSessionManager.createSession() : "+ex.toString());

		}
	}

	public Queue validateQueue(String pKey, String pQueueName) throws JMSException{

		Queue aQueue = null;
		QueueSender aQSender = null;
		try {
			// Opening a sender on the new handle is the check that the queue can be used. A
			// failure is logged with the property key and rethrown as is, and the sender is closed
			// in finally.
			aQueue = session.createQueue(pQueueName);
			//try to open it
			aQSender = session.createSender(aQueue);
		}
		catch (JMSException excp) {
			//trace the exception
			SapConnectorUtil.logMessage(30029,6,pKey,pQueueName,null,null);
			//Rethrow exception to the caller.
			throw excp;
		}
		finally{
			if (aQSender != null){
				aQSender.close();
				aQSender = null;
			}
		}
		return aQueue;
	}

	/**
	 * This method will validate configuration properties. 
	 * If any required property is not set - exception will be thrown.
	 */
	private void checkConfigProperties() throws Exception {
		//check queue manager name
		if (queue_manager==null ||queue_manager.equals("")){
			// Queue manager, WIP and event queue names are mandatory and stop createSession.
			// Missing archive, error and unsubscribed names are only logged, so the check passes
			// and validateQueue alone decides whether those names work.
			throw new Exception(SapConnectorUtil.generateMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPtid_QueueManager",queue_manager,null));
		}

		//check wip queue name
		if (wip_queue_name==null ||wip_queue_name.equals("")){
			throw new Exception(SapConnectorUtil.generateMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPALE_Wip_Queue",wip_queue_name,null));
		}

		//check event queue
		if (event_queue_name==null ||event_queue_name.equals("")){
			throw new Exception(SapConnectorUtil.generateMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPALE_Event_Queue",event_queue_name,null));
		}
		
		//check archive queue
		if (archive_queue_name==null ||archive_queue_name.equals("")){
			SapConnectorUtil.logMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPALE_Archive_Queue",archive_queue_name,null);
		}
		
		//check error queue
		if (error_queue_name==null ||error_queue_name.equals("")){
			SapConnectorUtil.logMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPALE_Error_Queue",error_queue_name,null);
		}
		
		//check unsubscribed queue
		if (unsub_queue_name==null ||unsub_queue_name.equals("")){
			SapConnectorUtil.logMessage(23049,6,
								"MQServerSessionManager.checkConfigProperties()","SAPALE_UnSubscribed_Queue",unsub_queue_name,null);
		}

	}

	public Queue getWipQueue(){
		return wip_queue;
	}

	public Queue getEventQueue(){
		return event_queue;
	}

	public Queue getArchiveQueue(){
		return archive_queue;
	}

	public Queue getErrorQueue(){
		return error_queue;
	}

	public void commit() throws JMSException,Exception{
		// Callers use this to complete methods that send or receive without committing, such as
		// mqOnRollback, updateWipMessage and the move and recovery helpers.
		try {	
			//commit 					
			session.commit();
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.commit() : "+        
		    ",Error:"+excp.toString()+   							  
		    ",ErrorCode:"+excp.getErrorCode()+
		    ",LinkedException:"+excp.getLinkedException());

		} 
	}

	boolean checkRedelivered(Message message)
	throws JMSException, Exception
	{
		String messageID= null;
		try{
			// The correlation ID is read only to label an error. The result is the provider's
			// redelivered flag, which is set, for example, on a message returned to its queue by a
			// rollback and received again.
			messageID = message.getJMSCorrelationID();
			return message.getJMSRedelivered( );
		} catch (JMSException excp) {
			throw new Exception("MQServerSessionManager.checkRedelivered() :"+            
				",CorrelationID:"+messageID+
				",Error:"+excp.toString()+
				",ErrorCode:"+excp.getErrorCode()+
				",LinkedException:"+excp.getLinkedException());

		}
	}


	public void stopSession() throws Exception{
		
		try {
			// Closing the connection also closes the shared session under JMS rules, and the null
			// check makes a second call do nothing. The session and queue fields keep their old
			// references, so createSession must run again before further use.
			if (queueConnection != null){
				((Connection)queueConnection).stop();
				((Connection)queueConnection).close();
				queueConnection = null;
			}
		}
		catch (Exception ex){
			throw new Exception("MQServerSessionManager.stopSession() : "+ex.toString());
		}
	}

	/**
	 *  Using the class from mq client jar, get the QueueConnectionFactoty
	 */
	 public static QueueConnectionFactory getQueueConnectionFactory(String pQueueManager, 
	 	String pHost, String pChannel, Integer pPort) throws Exception
	 {
	    // Host, channel and port may be null or empty, since createSession passes them straight
	    // from configuration.
	    MQConnectionFactory fc=new MQConnectionFactory();
	    return fc.getQueueConnectionFactory(pQueueManager, pHost, pChannel, pPort);
	 }


	public static QueueConnectionFactory getQueueConnectionFactory(String pClass, String pQueueManager, String pHost, String pChannel, Integer pPort) throws Exception
	{
		// Loads the class named by pClass and looks up a public getQueueConnectionFactory taking
		// String, String, String and Integer. The Class object is passed as the receiver, which
		// Method.invoke ignores only for a static method, so the named class must declare that
		// method static.
		Class c  = Class.forName(pClass);
		Class qm = Class.forName("java.lang.String");
		Class ho = Class.forName("java.lang.String");
		Class ch = Class.forName("java.lang.String");
		Class po = Class.forName("java.lang.Integer");
    
		Class[] parameters = new Class[4];
		parameters[0] = qm;
		parameters[1] = ho;
		parameters[2] = ch;
		parameters[3] = po;

		java.lang.reflect.Method m = c.getMethod("getQueueConnectionFactory", parameters);
    
		Object[] args = new Object[4];
		args[0] = pQueueManager;
		args[1] = pHost;
		args[2] = pChannel;
		args[3] = pPort;
		// Any lookup or invocation failure propagates to the caller as an exception, as does a
		// result that is not a QueueConnectionFactory.
		return (QueueConnectionFactory)m.invoke(c, args);
	}
	 
	public void terminate(){
		try{
			// Unlike stopSession, failures are only logged, so shutdown code can call this without
			// handling exceptions.
			stopSession();
		} catch(Exception e){
			SapConnectorUtil.logMessage(23060,6,
				"MQServerSessionManager.terminate()",e.toString(),null,null);
		}
		
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted selector literal.
	 */
	private static String escapeSelectorValue(String value) {
		// For example, a'b becomes a''b. A null input stays null, and the selectors built from it
		// then compare against the literal text null.
		return value == null ? null : value.replace("'", "''");
	}

	private static void traceMethodEntry(String methodName) {
		// Writes the same entry and exit trace codes that sendMessage writes inline.
		SapConnectorUtil.traceMessage(4,29055,1,"MQServerSessionManager",methodName,null,null);
	}

	private static void traceMethodExit(String methodName) {
		SapConnectorUtil.traceMessage(4,29056,1,"MQServerSessionManager",methodName,null,null);
	}
}
