package com.valredor.connectors.sap.sapalemodule;

import com.valredor.connectors.sap.jms.MQServerSessionManager;
import com.valredor.connectors.sap.visionframework.SapConnectorUtil;

import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.TextMessage;

public class EventQueueMonitor implements Runnable {
	public final static String copyrights = "Licensed Material - Property of " + 
	"Acme " + 
	"Acme(R) WebSphere(R) Business Integration Adapters, 5724-D17. " + 
	"(C) Copyright Acme Ltd. 1997, 2003 - All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + 
	"GSA ADP Schedule Contract with Acme Ltd."; 	
		
	private ALEPersistentStorage alePS = null;

	/**
	 * The worker thread starts inside the constructor, so alePS must be assigned before start,
	 * because run reads it at once.
	 */
	public EventQueueMonitor(ALEPersistentStorage alePS){

		this.traceMethodEntry("EventQueueMonitor");

		this.alePS = alePS;
		Thread workerThread = new Thread(this, "EventQueueMonitor");
		workerThread.start();

		traceMethodExit("EventQueueMonitor");
		
	}

	/** Monitor for events that need to wait for all the parts of the "message" to exist on the queue
	 *  before they can be assigned to an MQ worker.
	 */
	public void run() {
		traceMethodEntry("run");

		Queue eventQ = alePS.getEventQueue();
		// Kept across scans so that a skipped part is logged once, not on every pass.
		HashMap skippedMsgIds = new HashMap();

		// The kill flag is checked only here, so terminate takes effect after the current sleep
		// and scan.
		while (SapConnectorUtil.getKillConnector() != true) {
			QueueBrowser qBrowser = null;
			try {
				int qLen = 0;
				// The queue is browsed, not consumed, and the first scan comes ten seconds after
				// start.
				Thread.sleep(10000);

				qBrowser = alePS.createQueueBrowser(eventQ);
				Enumeration browseEnum = qBrowser.getEnumeration();
				// lastMessageId lets the parts after a taken first part be skipped. This works
				// only when those parts follow it directly in browse order.
				String lastMessageId = null;

				while (browseEnum.hasMoreElements()) {
					qLen += 1;

					TextMessage browsedEventMsg = (TextMessage) browseEnum.nextElement();
					String messageId = browsedEventMsg.getJMSCorrelationID(); // multi-part messages inherit their first part's msgid as the "correlation id"
					String jmsMessageId = browsedEventMsg.getJMSMessageID(); // used as reference variable and for logging purposes

					if (messageId == null) {
						messageId = jmsMessageId;	// if no jmscorrelationid, then this was a single-part message
					}

					// skip the parts of a message that was already handled or skipped
					if ((messageId.equals(lastMessageId)) ||
						 skippedMsgIds.get(jmsMessageId) != null) {
						continue;
					}

					boolean traverse = false;
					boolean bMessageISvalid = true;

					String mpProp = browsedEventMsg.getStringProperty(MQServerSessionManager.MULTIPART_PROPERTY_NAME);

					if ((mpProp != null) && (MQServerSessionManager.parsePartNumOfMultiPartProp(mpProp) != 1)) { // a later part of a multi-part message
						String eventMessageId = browsedEventMsg.getJMSCorrelationID(); // browse for first part of the multi-part msg
						TextMessage firstTM = alePS.browseMessageUsingMessageID(eventQ, eventMessageId);
						// A later part whose first part is present and known is left for the
						// handling of that first part.
						if (firstTM != null && alePS.isMessageIdValid(eventMessageId)) {
							continue;
						}
						// the first part is missing or its message id is not valid
						SapConnectorUtil.logMessage(26103, 6, "EventQueueMonitor.run()", eventQ.getQueueName(),
								jmsMessageId, messageId);
						skippedMsgIds.put(jmsMessageId, jmsMessageId);
						continue;
					} else if (!alePS.isMessageIdValid(messageId) && !alePS.isMessageIdValid(jmsMessageId)) { // not yet known to the persistent storage
						traverse = true;
					}

					// Messages whose id is already known to the storage are left alone.
					if (traverse) {
						TextMessage[] eventMsgArray = null;
						if (mpProp == null) { // not multi part
							eventMsgArray = new TextMessage[1];
							eventMsgArray[0] = browsedEventMsg;
						}else { // multi part
							// browse for all parts of the multi-part msg from the Queue
							eventMsgArray = alePS.browseMessagesUsingMessageID(eventQ, jmsMessageId);
							boolean bMessageNOTvalid = false;

							if ((eventMsgArray == null) || (eventMsgArray.length == 0)) // wrong, msg invalid
							{
								bMessageNOTvalid = true;
							} else
							{
								// One missing part or a part with null text rejects the whole
								// message.
								for (int i = 0; i < eventMsgArray.length; i++) {
									if (eventMsgArray[i] == null || // wrong, msg invalid
										eventMsgArray[i].getText() == null) {	// wrong, msg invalid
										bMessageNOTvalid = true;
									}
								}
							}

							if (bMessageNOTvalid) {
								SapConnectorUtil.logMessage(26110, 6, "EventQueueMonitor.run()", eventQ.getQueueName(), 
										jmsMessageId, messageId);
								skippedMsgIds.put(jmsMessageId, jmsMessageId); // add to list of skipped messages so that we can detect subsequent parts of that message
								bMessageISvalid = false;
								lastMessageId = jmsMessageId;
							}
						} // end of Multi-part msg
						
						if (bMessageISvalid)
						{
							alePS.onManuallyAdd(messageId, jmsMessageId, eventMsgArray);
	
							lastMessageId = jmsMessageId; // set only on successful "take of message" so we can keep track
						}
					}
				} // end of while (browseEnum.hasMoreElements())
				qBrowser.close();
			} catch (InterruptedException iex) {
				// ignored; the loop checks the kill flag again
			} catch (JMSException jex) {
				 		// JMS and other errors are logged, and the loop continues with the next
				 		// scan.
				 		SapConnectorUtil.logMessage(30009, 6, "EventQueueMonitor.run()", jex.toString(), String.valueOf(jex.getLinkedException()), null);
			} catch (Exception e) {
				SapConnectorUtil.logMessage(26020, 6, "EventQueueMonitor.run()", e.toString(), null, null);
			} finally {
				if (qBrowser != null) {
					try {
						qBrowser.close();
					} catch (JMSException cex) {
						// ignored; closing an already closed browser is harmless
					}
				}
			}
		}
		
		traceMethodExit("run");
	}

	/** Terminate the connector
	 */ 
	public static void terminate(){
		SapConnectorUtil.setKillConnector(true, "EventQueueMonitor.terminate");
	}

	private void traceMethodEntry(String methodName) {
		SapConnectorUtil.traceMessage(4,
                  29055, 1,
                  "EventQueueMonitor",
                  methodName,
                  null, null);
	}

	private void traceMethodExit(String methodName) {
		SapConnectorUtil.traceMessage(4,
                  29056, 1,
                  "EventQueueMonitor",
                  methodName,
                  null, null);
	}

}
