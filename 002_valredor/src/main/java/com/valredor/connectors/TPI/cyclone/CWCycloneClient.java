package com.valredor.connectors.TPI.cyclone;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.ConsumeThreadNotFoundException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.TPI.exceptions.ErrorMailBoxDocumentNotFoundException;
import com.valredor.connectors.TPI.utility.CWCycloneFSEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneUtil;
import com.valredor.connectors.TPI.utility.CWDocMailBox;
import com.valredor.connectors.TPI.utility.CWErrorMailBox;
import com.valredor.connectors.TPI.utility.CWMDNMailBox;
import com.valredor.connectors.utils.ConnectorMessageUtil;
import com.cyclonecommerce.cybervan.api.CompanyId;
import com.cyclonecommerce.cybervan.api.DocumentArrivalEvent;
import com.cyclonecommerce.cybervan.api.EventConstants;
import com.cyclonecommerce.cybervan.api.IntegrationDocument;
import com.cyclonecommerce.cybervan.api.InterchangeEvent;
import com.cyclonecommerce.cybervan.api.InterchangeEventDescription;
import com.cyclonecommerce.cybervan.api.InterchangeEventListener;
import com.cyclonecommerce.cybervan.api.RemoteDocumentListener;

import java.rmi.RemoteException;

/**
 * CWCycloneClient is responsible for listening to the Cyclone server.
 * The connector registers with the client for receiving two types of notifications
 * The Document from the Cyclone server, which need to be passed on through the connector
 * The Event notification from Cyclone, for communicating about the transport, processing or startup status of a document (for example:
 * successful transmission of a doc to the partner, Cyclone server startup, Cyclone server-exit.
 */
public class CWCycloneClient implements RemoteDocumentListener, InterchangeEventListener {

 /**
  * Mailbox to which a demultiplexed incoming document is forwarded
  */
 private CWDocMailBox mDocMailBox;
 
 /**
  * Mailbox to which an MDN notification is forwarded
  */
 private CWMDNMailBox mMDNMailBox;
 
 /**
  * Mailbox to which an error notification is forwarded (NOPARTNER, UNABLETOPACKAGE, UNABLETOPROCESS)
  */
 private CWErrorMailBox mErrorMailBox;
 
 /**
  * Backpointer to the mother server, for setting shutdown flag, in case of a fatal error
  */
 private CWCycloneServer mCWCycloneServer;
 
 /**
  * Constants for different events that Cyclone notifies the connector
  */
 
 /**
  * This is a global value corresponding to any event that Cyclone notifies a connector with, but still unknown to the connector
  */
 private final int CYCLONEEVENTNOTHANDLED 		= -1;
 
 /**
  * Cyclone notifies the connector with this value, when the Cyclone server has completed the startup processing 
  */
 private final int CYCLONESERVERSTARTUPCOMPLETE = 1;
 
 /**
  * Cyclone notifies the connector with this value for delivering MDN, provided by the trading partner
  */
 private final int CYCLONEDOCUMENTMDNRECIEVED	= 2;
 
 /**
  * Cyclone notifies the connector with this value, when the maximum resend limit is reached for a document
  */
 private final int CYCLONERESENDLIMITREACHED	= 3;

 /**
  * Cyclone notifies the connector with this value, when a document arrived, which is yet to be processed. 
  * This is a notification from Cyclone stating that the document that was sent by the connector could not be sent to the target partner,
  * as there was no active partner defined for this trading partner-document combination
  */
 private final int CYCLONENOACTIVEPARTNER		= 4;
 
 /**
  * Cyclone notifies the connector with this value, when it has started shutting down.
  */
 private final int CYCLONESHUTDOWNSTARTED		= 5;
 
 /**
  * Cyclone notifies the connector with this value, when it is unable to package a document, which it was supposed to send to a Trading Partner.
  */
 private final int CYCLONEUNABLETOPACKAGE		= 6;
 
 /**
  * Cyclone notifies the connector with this value, when it is unable to verify the certificate.
  */
 private final int CYCLONEINVALIDCERTIFICATE 	= 7;
 
 /**
  * Cyclone notifies the connector with this value, when it is unable to process a document
  * This document was successfully packaged and would have been sent to the partner, but could not be sent
  */
 private final int CYCLONEUNABLETOPROCESS 		= 8;
 
 /**
  * Constructor
  * @param mCWCycloneServer
  * @param mDocMailBox
  * @param mMDNMailBox
  * @param mErrorMailBox
  */
 public CWCycloneClient(CWCycloneServer mCWCycloneServer, CWDocMailBox mDocMailBox, CWMDNMailBox mMDNMailBox, CWErrorMailBox mErrorMailBox)
 {
	 this.mCWCycloneServer		= mCWCycloneServer;
	 this.mDocMailBox			= mDocMailBox;
	 this.mMDNMailBox 			= mMDNMailBox;
	 this.mErrorMailBox 		= mErrorMailBox;
 }
 
 
/**
 * Cyclone calls this method on receiving a document from the trading-partner
 * This method persists the document arrival event in the persistent store
 * and moves the document arrival event to a temporary bin for the PollingThread for delivering the document to the respective eis
 * @param event
 * @throws RemoteException
 */
 public void documentArriving(DocumentArrivalEvent event) throws RemoteException
 {
 	// The prefix is built before the null checks so that even a rejected event is traced under
 	// this thread's name.
 	String threadName = CWCycloneUtil.getThreadName("CycloneDocumentArriving");
 	if (event == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "Connector encountered null event from Cyclone.");
 		return;
 	}
 	IntegrationDocument Doc = event.getDocument();
 	if (Doc == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "Connector encountered event with null document.");
 		return;
 	}
 	
 	// The event is persisted before it is wrapped and deposited. A duplicate or a failed persist
 	// throws before depositDocument, so the polling thread only ever sees documents already in the
 	// persistent store.
 	CWCycloneFSEvent cwCycloneFSEvent = new CWCycloneFSEvent();
 	try
 	{
 		cwCycloneFSEvent.persist(Doc, threadName);
 		CWCycloneFSEventBin cwCycloneFSEventBin = new CWCycloneFSEventBin(cwCycloneFSEvent);
 		mDocMailBox.depositDocument(cwCycloneFSEventBin);	 		
 	}
 	catch(DuplicateDocumentArrivalException dde)
 	{
 		//Connector get document arrival notification for a document for which it is already handling
 		//Connector does not to do anything in such situation
 		//Do not throw any error on the monitor
 		ConnectorMessageUtil.logMsg(34001, 1, threadName, Doc.getUniqueId());
 	}
 	catch(CWCyclonePersistEventFailException cpefe)
 	{
 		//Cyclone connector will receive the resend notifications from Cyclone for this document
 		//This will result into deletion of the document from inbound directory
 		//Having an error consume destination for the connector can solve this issue to some extent.
 	}
 	catch(CWCyclonePersistEventFatalErrorException cpefee)
 	{
 		//Persistent store can get corrupted. Connector cannot recover from this error.
 		mCWCycloneServer.setConnectorShutdownFlag();
 	}
 }
 
 /**
  * Reports this listener as local. It is registered with a controller that CWCycloneServer creates
  * and starts in this same process.
  */
 public boolean isRemote()
 {
	 return false;
 }
 
 
 /**
  * Cyclone notifies the connector of lots of event using this method.
  * The connector registers to receive following notification:
  * 	Cyclone MDN (export notification)
  *   Connector API exception (SEND request failed)
  *   Cyclone startup completed
  *   Server shutting down  
  * @param event
  * @throws RemoteException
  */
 public void eventArriving(InterchangeEvent event) throws RemoteException
 {
	String threadName = CWCycloneUtil.getThreadName("CycloneEventArriving");
 	JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.eventArriving.");
	
 	InterchangeEventDescription description =  event.getDescription();
 	
 	if (description == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName +  "CWCycloneClient.eventArriving got event with null description. Ignoring event.");
 		return;
 	}
 	
 	// Yields one of the constants above, or CYCLONEEVENTNOTHANDLED (-1), which falls through to
 	// default and is dropped without a trace.
 	int eventType = getEventType(threadName, description);
 	
 	switch(eventType)
 	{
 	// This is the only path that releases the thread blocked in CWCycloneServer.startup. Without
 	// this case, startup never returns.
 	case CYCLONESERVERSTARTUPCOMPLETE:
 		handleCycloneStartup(threadName, event);
 		break;
 	case CYCLONEDOCUMENTMDNRECIEVED:
 		handleDocumentMDN(threadName, event);
 		break;
 	case CYCLONERESENDLIMITREACHED:
 		handleResendLimitReached(threadName, event);
 		break;
 	// NOPARTNER, UNABLETOPACKAGE and UNABLETOPROCESS share one handler. The eventType only picks
 	// the message prefix there.
 	case CYCLONENOACTIVEPARTNER:
 		handleErrorMailBoxEvent(threadName, event, eventType);
 		break;
 	case CYCLONESHUTDOWNSTARTED:
 		handleCycloneShutdown(threadName);
 		break;
 	case CYCLONEUNABLETOPACKAGE:
 		handleErrorMailBoxEvent(threadName, event, eventType);
 		break;
 	// Certificate failures go to the MDN mailbox rather than the error mailbox. They are matched
 	// by uniqueId to a consume thread waiting for an MDN, not by file name.
 	case CYCLONEINVALIDCERTIFICATE:
 		handleMDNMailBoxEvent(threadName, event, eventType);
 		break;
 	case CYCLONEUNABLETOPROCESS:
 		handleErrorMailBoxEvent(threadName, event, eventType);
 		break; 	
 	default:
 		//Do nothing as of now. 
 		//We can enhance the connector to capture some more notification from Cyclone.
 		//We just needs to add these values to the list of known event types given above
 	}
 	
 }//end-of-eventArriving
 
 /**
  * Maps an event to one of the constants. The details string carries the event kind. The
  * description is only consulted for the MDN case, where details holds a path.
  */
 private int getEventType(String threadName, InterchangeEventDescription description){
	 JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.getEventType: to determine the event type.");
 	//Get event type as a string
 	String eventTypeStr 		= null;
 	String eventTypeDetailStr 	= null;
 	description.getDocument();
 	eventTypeDetailStr = description.getDetails();
 	eventTypeStr = description.getDescription();
 	
 	if (eventTypeDetailStr != null) {
 		JavaConnectorUtil.traceWrite(5, threadName + "Event detail: " + eventTypeDetailStr);
 	}
 		if (eventTypeStr != null)
 			JavaConnectorUtil.traceWrite(5, threadName + "Event description: " + eventTypeStr);
 	
 	int eventType = CYCLONEEVENTNOTHANDLED;
 	
 	// The checks run in this order and the first match wins. An event whose details match an
 	// earlier constant is classified by its details, even if its description reads MDN RECEIVED.
 	if (EventConstants.EVENT_COMPANIES_STARTED.equals(eventTypeDetailStr))
 	{
 		eventType = CYCLONESERVERSTARTUPCOMPLETE;
 	}
 	else if (EventConstants.EVENT_RESEND_LIMIT_REACHED.equals(eventTypeDetailStr))
 	{
 		//This is a notification that the connector should not re-send the same document.
 		//Connector does not need to remember this state.
 		eventType = CYCLONERESENDLIMITREACHED;
 	}
 	else if (EventConstants.EVENT_NO_PARTNER.equals(eventTypeDetailStr))
 	{
 		eventType = CYCLONENOACTIVEPARTNER;	
 	}
 	else if (EventConstants.EVENT_UNABLE_TO_PROCESS.equals(eventTypeDetailStr))
 	{
 		eventType = CYCLONEUNABLETOPROCESS;
 	}
 	else if (EventConstants.EVENT_SERVER_SHUTDOWN_STARTED.equalsIgnoreCase(eventTypeDetailStr))
 	{
 		// From here on the details comparisons ignore case, so the same text in any letter case
 		// maps to the same type.
 		eventType = CYCLONESHUTDOWNSTARTED;
 	}
 	else if ((eventTypeStr != null) && (eventTypeStr.compareToIgnoreCase("MDN RECEIVED") == 0))
 	{
 		//here the field details is some path of MDN and event-type is null
 		eventType = CYCLONEDOCUMENTMDNRECIEVED;
 	}
 	else if (EventConstants.EVENT_UNABLE_TO_PACKAGE.equalsIgnoreCase(eventTypeDetailStr))
 	{
 		eventType = CYCLONEUNABLETOPACKAGE;
 	}
 	else if (EventConstants.EVENT_INVALID_CERTIFICATE_VERIFICATION.equalsIgnoreCase(eventTypeDetailStr))
 	{
 		eventType = CYCLONEINVALIDCERTIFICATE;	
 	}
 	return eventType;
 }
 
 /**
  * Runs on a Cyclone callback thread, not on the thread that called startup.
  */
 private void handleCycloneStartup(String threadName, InterchangeEvent event){
 	//Print in the log file. Wake up the server thread, which will be waiting on the semaphore
 	JavaConnectorUtil.traceWrite(1, threadName + "Cyclone Server startup completed. Waking up the connector.");
 	Object cycloneReadySemaphore = mCWCycloneServer.getCycloneReadySemaphore();
 					
 	// The flag is set inside the same lock and before notify. The waiting loop in startup rechecks
 	// mCycloneReady after waking, so it must already read 1. If startup completes before startup()
 	// reaches wait, the flag alone keeps it from blocking.
 	synchronized(cycloneReadySemaphore)
 	{	
 		//change the cyclone-startup-state inside the semaphore object						
 		mCWCycloneServer.setCycloneReady();
 		//notify thread waiting on this semaphore
 		cycloneReadySemaphore.notify();								
 	}
 }//end-of-handlingCycloneStartup
 
 /**
  * A success MDN is keyed by the document's uniqueId, the value the consume thread waits on. With
  * no document or no id there is nothing to match, so the MDN is dropped.
  */
 private void handleDocumentMDN(String threadName, InterchangeEvent event){
 	JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.handleDocumentMDN");
 	
 	InterchangeEventDescription description = event.getDescription();
 	IntegrationDocument Doc = description.getDocument();
 	if (Doc == null)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "Connector got an MDN with null document. Ignoring the document.");
 		return;
 	}
 	String uniqueId = Doc.getUniqueId();
 	if (uniqueId == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "Connector got MDN with null uniqueId. Ignoring MDN.");
 		return;
 	}
 	
 	
 	JavaConnectorUtil.traceWrite(1, threadName + "Got MDN for document with uniqueId: " + uniqueId);
 	CWMDNMailBox.CWMDNMailBoxNode mailBoxNode = new CWMDNMailBox.CWMDNMailBoxNode();
 	mailBoxNode.mUniqueId = uniqueId;
 	// Success is signalled by mProcessed and mResult both true, with no error message.
 	mailBoxNode.mProcessed = true;
 	mailBoxNode.mResult = true;
 	JavaConnectorUtil.traceWrite(5, threadName + "Notifying connector consume thread for arrival of MDN for UniqueId:"+ uniqueId);
 	
 	try	{
 		// If no consume thread is waiting for this uniqueId, the MDN is only traced and then
 		// discarded.
 		mMDNMailBox.notifyConsumeThread(mailBoxNode);
 	}catch(ConsumeThreadNotFoundException ctnfe)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "No consume thread found waiting for MDN for uniqueId: " + uniqueId);
 	}			
 }//handling of MDN Recieved ends
 
 /**
  * Fails the waiting consume thread for this uniqueId with mResult false, so it stops waiting for
  * an MDN that will not come.
  */
 private void handleResendLimitReached(String threadName, InterchangeEvent event)
 {
 	//This event is the result of the cyclone repeatedly resending the message. 
 	//The connector should give up at this stage. (what will happen to the document in the error folder?)
 	String uniqueId = null;
 	JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.handleResendLimitReached");
 	InterchangeEventDescription description = event.getDescription();
 	IntegrationDocument Doc = description.getDocument();
 	if (Doc == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "Connector got an event with null document. Ignoring the event.");
 		return;
 	}
 	uniqueId = Doc.getUniqueId();
 	if (uniqueId == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "While handling RESENLIMITREACHED, connector got document with null uniqueId.");
 		return;
 	}
 	JavaConnectorUtil.traceWrite(1, threadName + "Got RESENDLIMITREACHED for document with uniqueId: " + uniqueId);
 	CWMDNMailBox.CWMDNMailBoxNode mailBoxNode = new CWMDNMailBox.CWMDNMailBoxNode();
 	mailBoxNode.mUniqueId = uniqueId;
 	mailBoxNode.mErrorMessage = "Cylone retry limit reached. Document cannot be sent.";
 	mailBoxNode.mResult = false;
 	JavaConnectorUtil.traceWrite(5, threadName + "Notifying connector consume thread for RESENDLIMITREACHED for UniqueId:"+ uniqueId);
 	
 	try
 	{
 		mMDNMailBox.notifyConsumeThread(mailBoxNode);
 	}catch(ConsumeThreadNotFoundException ctnfe)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "No consume thread waiting for acknowledgement for uniqueId: " + uniqueId);
 	}
 }//end of handleResendLimitReached
 
 /**
  * The error mailbox is keyed by the document's original file name, not by uniqueId, so an event
  * without a file name cannot be matched and is dropped. Missing sender or receiver ids stay as
  * empty strings in the message.
  */
 private void handleErrorMailBoxEvent(String threadName, InterchangeEvent event, int eventType)
 {
 	JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.handleErrorMailBoxEvent");
 	String errorMessage 	= "";
 	String docFileName 		= "";
 	String senderName 		= "";
 	String receiverName 	= "";
 	
 	InterchangeEventDescription description = event.getDescription();
 	IntegrationDocument Doc = description.getDocument();
 	
 	if (Doc == null)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "Connector got an event with null document. Ignoring the event.");
 		return;
 	}
 	
 	docFileName = Doc.getOriginalName();
 	
 	if (docFileName == null)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "Connector got an event with null file-name. Ignoring the event.");
 		return;
 	}
 	
 	CompanyId id = Doc.getSenderId();
 	if (id != null)
 		senderName = id.getId();
 	id = Doc.getReceiverId();
 	
 	if (id != null)
 		receiverName = id.getId();
 	
 	//get the Error Tracking Id from the event
 	String eventDetail = description.getDetails();
 	
 	if (eventDetail == null)
 	{
 		eventDetail = "";
 	}
 	
 	//get the event description
 	String eventDescription = description.getDescription();
 	
 	// Normalised to "" so the reason text never reads "null".
 	if (eventDescription == null)
 	{
 		eventDescription = "";
 	}
 	
 	// Only these three types get a prefix. Any other eventType leaves errorMessage empty, so the
 	// text starts with " DocFileName:".
 	if (eventType == CYCLONENOACTIVEPARTNER)
 		errorMessage = "No active partner found for the document." ;
 	else if (eventType == CYCLONEUNABLETOPACKAGE)
 		errorMessage =	"Unable to package the document. Reason: " + eventDescription;
 	else if (eventType == CYCLONEUNABLETOPROCESS)	
 		errorMessage =	"Unable to process the document. Reason: " + eventDescription;
 
 	// Example: UNABLETOPACKAGE with reason "bad map", file "po.xml", sender "S1", receiver "R1"
 	// gives "Unable to package the document. Reason: bad map DocFileName: po.xml SenderId: S1
 	// RecieverId: R1".
 	errorMessage = errorMessage + " DocFileName: " + docFileName + " SenderId: " + senderName + " RecieverId: " + receiverName;
 					
 	try
 	{
 		mErrorMailBox.setErrorMessage(docFileName, errorMessage);
 	}
 	catch(ErrorMailBoxDocumentNotFoundException emdnfe)
 	{
 		// No document with this file name is held in the error mailbox, so the message has no
 		// owner and is only traced.
 		JavaConnectorUtil.traceWrite(5, "No active trading partner was found for the document: " + docFileName + " SenderId: " + senderName + " RecieverId: " + receiverName + " Connector did not send this document, but got the notification." );
 		//Kind of orphan error message is coming in from Cyclone. 
 		//Connector do not need to handle this
 	}
 }//end of handleErrorMailBoxEvent
 
 
 /**
  * Fails the consume thread waiting on this uniqueId with an error text chosen by eventType. Types
  * other than CYCLONEINVALIDCERTIFICATE keep the generic text.
  */
 private void handleMDNMailBoxEvent(String threadName, InterchangeEvent event, int eventType)
 {
 	String errorMsg = "Unknown Error for consume thread waiting for MDN.";
 	String uniqueId = null;
 	JavaConnectorUtil.traceWrite(5, threadName + "Entering CWCycloneClient.handleMDNMailBoxEvent()");
 	if (eventType == CYCLONEINVALIDCERTIFICATE )
 		errorMsg = "Invalid Certificate used to verify";
 
 	InterchangeEventDescription description = event.getDescription();
 	IntegrationDocument Doc = description.getDocument();
 	if (Doc == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "Connector got an event with null document. Ignoring the event.");
 		return;
 	}
 	uniqueId = Doc.getUniqueId();
 	if (uniqueId == null)
 	{
 		JavaConnectorUtil.traceWrite(1, threadName + "While handling " + errorMsg +"connector got document with null uniqueId.");
 		return;
 	}
 	JavaConnectorUtil.traceWrite(1, threadName + "Handling " + errorMsg + " for document with uniqueId: " + uniqueId);
 	CWMDNMailBox.CWMDNMailBoxNode mailBoxNode = new CWMDNMailBox.CWMDNMailBoxNode();
 	mailBoxNode.mUniqueId = uniqueId;
 	mailBoxNode.mErrorMessage = errorMsg;
 	mailBoxNode.mResult = false;
 	JavaConnectorUtil.traceWrite(5, threadName + "Notifying connector consume thread for " + errorMsg + " UniqueId: "+ uniqueId);
 	
 	try
 	{
 		mMDNMailBox.notifyConsumeThread(mailBoxNode);
 	}catch(ConsumeThreadNotFoundException ctnfe)
 	{
 		JavaConnectorUtil.traceWrite(5, threadName + "No consume thread waiting for acknowledgement for uniqueId: " + uniqueId);
 	}			
 }
 
 /**
  * A shutdown started through CWCycloneServer.shutdown removes this listener first. Reaching here
  * therefore means Cyclone went down on its own while the connector was running.
  */
 private void handleCycloneShutdown(String threadName){
 
 	//Treat a Cyclone shutdown as a fatal error. 
 	
 	//if connector is already shutting down, then return
 	if (mCWCycloneServer.getConnectorShutdownFlag())
 	{
 		return;
 	}
 	
     
 	JavaConnectorUtil.traceWrite(1, threadName +  "Connector will be shutdown. Reason: Cyclone server was shutdown, unexpectedly.");
 	
 	mCWCycloneServer.setConnectorShutdownFlag();
 	
 }//end of handling CycloneShutdown
}//end of CWCycloneClient
