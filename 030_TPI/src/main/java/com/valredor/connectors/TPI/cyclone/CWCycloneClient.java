/*
 * Receives callbacks from the interchange server as both a document listener and an event
 * listener. It turns arriving documents, and events whose code the connector agent lists, into
 * persisted entries that are deposited in the doc mailbox and then scheduled. `eventArriving` also
 * sorts each event by its detail or description text and sends it to a handler. Depending on the
 * event, a handler wakes the thread waiting on the server's ready semaphore, raises the server's
 * connector shutdown flag, sends a result node to a consume thread through the MDN mailbox, or
 * attaches an error text to the error mailbox. All state shared with other threads lives in the
 * server object and the three mailboxes passed to the constructor.
 */
package com.valredor.connectors.TPI.cyclone;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCyclonePersistEventFatalErrorException;
import com.valredor.connectors.TPI.exceptions.ConsumeThreadNotFoundException;
import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;
import com.valredor.connectors.TPI.exceptions.ErrorMailBoxDocumentNotFoundException;
import com.valredor.connectors.TPI.utility.CWCycloneFSEvent;
import com.valredor.connectors.TPI.utility.CWCycloneFSEventBin;
import com.valredor.connectors.TPI.utility.CWCycloneServerEvent;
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

public class CWCycloneClient implements RemoteDocumentListener, InterchangeEventListener {
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

    /**
     * @brief A reference to the Doc MailBox
     */
    private CWDocMailBox mDocMailBox;
    /**
     * Carries result nodes keyed by unique id, so that a consume thread waiting for an
     * acknowledgement of a sent document can be released with success or failure.
     */
    private CWMDNMailBox mMDNMailBox;
    /**
     * Holds error texts keyed by a document's original file name, filled in by
     * `handleErrorMailBoxEvent`.
     */
    private CWErrorMailBox mErrorMailBox;
    /**
     * Source of the event codes that `eventArriving` persists as server events; null when the
     * four-argument constructor is used.
     */
    private ConnectorAgent mConnectorAgent;
    /**
     * Shared with the rest of the connector: supplies the ready semaphore and the connector
     * shutdown flag that this listener sets.
     */
    private CWCycloneServer mCWCycloneServer;

    /**
     * Codes returned by `getEventType` and switched on in `eventArriving`; -1 falls to the default
     * branch and nothing is done for that event.
     */
    private final int CYCLONEEVENTNOTHANDLED = -1;
    private final int CYCLONESERVERSTARTUPCOMPLETE = 1;
    private final int CYCLONEDOCUMENTMDNRECIEVED = 2;
    private final int CYCLONERESENDLIMITREACHED = 3;
    private final int CYCLONENOACTIVEPARTNER = 4;
    private final int CYCLONESHUTDOWNSTARTED = 5;
    private final int CYCLONEUNABLETOPACKAGE = 6;
    private final int CYCLONEINVALIDCERTIFICATE = 7;
    private final int CYCLONEUNABLETOPROCESS = 8;

    /**
     * mConnectorAgent stays null with this constructor, so tpiEventFound reports no event as a
     * configured server event.
     */
    public CWCycloneClient(CWCycloneServer cycloneServer, CWDocMailBox aDocMailBox, CWMDNMailBox aMDNMailBox,
            CWErrorMailBox aErrorMailBox) {
        mCWCycloneServer = cycloneServer;
        mDocMailBox = aDocMailBox;
        mMDNMailBox = aMDNMailBox;
        mErrorMailBox = aErrorMailBox;
    }

    /**
     * Same wiring as the other constructor, plus the agent, so that `tpiEventFound` can match
     * event codes against the agent's list.
     */
    public CWCycloneClient(CWCycloneServer cycloneServer, ConnectorAgent connectorAgent, CWDocMailBox aDocMailBox,
            CWMDNMailBox aMDNMailBox, CWErrorMailBox aErrorMailBox) {
        mCWCycloneServer = cycloneServer;
        mConnectorAgent = connectorAgent;
        mDocMailBox = aDocMailBox;
        mMDNMailBox = aMDNMailBox;
        mErrorMailBox = aErrorMailBox;
    }

    /**
     * Callback for a delivered document. It is persisted and wrapped in a bin that is deposited
     * into the doc mailbox, and the mailbox is then scheduled. Null events or documents are only
     * traced, and each persist failure ends the call without an exception reaching the caller.
     */
    public void documentArriving(DocumentArrivalEvent event) throws RemoteException {
        String traceString = CWCycloneUtil.getThreadName("CycloneDocumentArriving");
        IntegrationDocument document = null;

        // Do a sanity check on the event
        if (event == null) {
            JavaConnectorUtil.traceWrite(1, traceString + "Connector encountered null event from Cyclone.");
            return;
        }
        document = event.getDocument();
        if (document == null) {
            JavaConnectorUtil.traceWrite(1, traceString + "Connector encountered event with null document.");
            return;
        }

        // Persist the event, and enqueue it for processing
        CWCycloneFSEvent persistedEvent = new CWCycloneFSEvent();
        // Persist must succeed before deposit and schedule run; an exception from any of the three
        // steps skips the steps after it, so a failed persist never reaches the mailbox.
        try {
            persistedEvent.persist(document, traceString);
            CWCycloneFSEventBin docBin = new CWCycloneFSEventBin(persistedEvent);
            mDocMailBox.depositDocument(docBin);
            mDocMailBox.scheduleDocument();
        } catch (DuplicateDocumentArrivalException e) {
            // A duplicate is logged with message 34001 and the document's unique id, and the call
            // then ends normally with nothing deposited after the throwing step.
            ConnectorMessageUtil.logMsg(34001, 1, traceString, document.getUniqueId());
        } catch (CWCyclonePersistEventFailException e) {
            // Return without scheduling the connector
            return;
        } catch (CWCyclonePersistEventFatalErrorException e) {
            // A fatal persist error raises the shared shutdown flag; the flag is also read later
            // in `handleCycloneShutdown` to tell a connector-initiated shutdown from an unexpected
            // one.
            mCWCycloneServer.setConnectorShutdownFlag();
            // Return without scheduling the connector
            return;
        }
    }

    /**
     * Returns false to the listener API, reporting this listener as local rather than remote.
     */
    public boolean isRemote() {
        return false;
    }

    /**
     * Callback for server events. Persisting a listed event and classifying it are independent
     * steps: an event in the agent's code list is still passed through `getEventType` and may also
     * reach a handler below.
     */
    public void eventArriving(InterchangeEvent event) throws RemoteException {

        String traceString = CWCycloneUtil.getThreadName("CycloneEventArriving");
        JavaConnectorUtil.traceWrite(5, traceString + "Entering CWCycloneClient.eventArriving.");

        // Do a sanity check to see if the event has description
        InterchangeEventDescription eventDesc = event.getDescription();
        if (eventDesc == null) {
            JavaConnectorUtil.traceWrite(1,
                    traceString + "CWCycloneClient.eventArriving got event with null description. Ignoring event.");
            return;
        }

        // Only events whose numeric code is in the connector agent's server-event list are
        // persisted as `CWCycloneServerEvent` bins and scheduled like documents.
        if (tpiEventFound(traceString, eventDesc))
        // if this is a TPI Event, process and schedule
        {
            // Persist the event, and enqueue it for processing
            CWCycloneServerEvent persistedEvent = new CWCycloneServerEvent();
            try {
                // Failures and duplicates are dropped without tracing; only a fatal error changes
                // state, by raising the shutdown flag.
                persistedEvent.persistEvent(eventDesc, traceString);
                CWCycloneFSEventBin docBin = new CWCycloneFSEventBin(persistedEvent);
                mDocMailBox.depositDocument(docBin);
                mDocMailBox.scheduleDocument();
            } catch (CWCyclonePersistEventFailException e) {
            } catch (CWCyclonePersistEventFatalErrorException e) {
                mCWCycloneServer.setConnectorShutdownFlag();
            } catch (DuplicateDocumentArrivalException e) {
            }
        }

        // switch on the event type
        switch (getEventType(traceString, eventDesc)) {
        case CYCLONESERVERSTARTUPCOMPLETE: {
            handleCycloneStartup(traceString, event);
            break;
        }
        case CYCLONESHUTDOWNSTARTED: {
            handleCycloneShutdown(traceString);
            break;
        }
        case CYCLONEDOCUMENTMDNRECIEVED: {
            handleDocumentMDN(traceString, event);
            break;
        }
        case CYCLONERESENDLIMITREACHED: {
            handleResendLimitReached(traceString, event);
            break;
        }
        case CYCLONENOACTIVEPARTNER: {
            handleErrorMailBoxEvent(traceString, event, CYCLONENOACTIVEPARTNER);
            break;
        }
        case CYCLONEUNABLETOPACKAGE: {
            handleErrorMailBoxEvent(traceString, event, CYCLONEUNABLETOPACKAGE);
            break;
        }
        case CYCLONEUNABLETOPROCESS: {
            handleErrorMailBoxEvent(traceString, event, CYCLONEUNABLETOPROCESS);
            break;
        }
        case CYCLONEINVALIDCERTIFICATE: {
            handleMDNMailBoxEvent(traceString, event, CYCLONEINVALIDCERTIFICATE);
            break;
        }
        // Reached for `CYCLONEEVENTNOTHANDLED` and any other value; the event is dropped after any
        // persisting above.
        default:
            // do nothing until we need to
        }
    }

    /**
     * Returns true only when an agent is set and its server-event code collection contains this
     * event's code. With the four-argument constructor it always returns false.
     */
    private boolean tpiEventFound(String traceString, InterchangeEventDescription eventDesc) {
        JavaConnectorUtil.traceWrite(5, traceString
                + "Entering CWCycloneClient.tpiEventFound: to determine the event type.");
        boolean rc = false;
        // The code is boxed because `contains` compares it by equals against the stored objects.
        Integer intMOCode = new Integer(eventDesc.getEventCode());
        if (mConnectorAgent != null && (mConnectorAgent.getServerEventMOCode()).contains(intMOCode)) {
            rc = true;
        }
        return rc;
    }

    /**
     * Classifies an event by testing its detail text against server constants, then its
     * description against "MDN RECEIVED". The first match wins, so the order of the checks decides
     * the result. For example, detail null and description "mdn received" skips every detail test
     * and yields `CYCLONEDOCUMENTMDNRECIEVED`.
     */
    private int getEventType(String traceString, InterchangeEventDescription eventDesc) {
        JavaConnectorUtil.traceWrite(5, traceString
                + "Entering CWCycloneClient.getEventType: to determine the event type.");

        IntegrationDocument document = eventDesc.getDocument();
        String detail = eventDesc.getDetails();
        String description = eventDesc.getDescription();

        if (detail != null)
            JavaConnectorUtil.traceWrite(5, traceString + "Event detail: " + detail);
        if (description != null)
            JavaConnectorUtil.traceWrite(5, traceString + "Event description: " + description);

        // Check if the detail is Server Startup event
        if (EventConstants.EVENT_COMPANIES_STARTED.equals(detail)) {
            return CYCLONESERVERSTARTUPCOMPLETE;
        }

        // Check if the detail is Resend Limit Reached event
        if (EventConstants.EVENT_RESEND_LIMIT_REACHED.equals(detail)) {
            return CYCLONERESENDLIMITREACHED;
        }

        // check if the detail is No Active Partners event
        if (EventConstants.EVENT_NO_PARTNER.equals(detail)) {
            return CYCLONENOACTIVEPARTNER;
        }

        // check if the detail is Unable to process incoming document
        if (EventConstants.EVENT_UNABLE_TO_PROCESS.equals(detail)) {
            return CYCLONEUNABLETOPROCESS;
        }

        // check if any errors occurred during shutdown
        if (detail != null && detail.compareToIgnoreCase(EventConstants.EVENT_SERVER_SHUTDOWN_STARTED) == 0) {
            return CYCLONESHUTDOWNSTARTED;
        }

        // check if an MDN was receipted
        if (description != null) {
            // Checked only after the detail tests above, so an event whose detail matches one of
            // those is never treated as an MDN.
            if (description.compareToIgnoreCase("MDN RECEIVED") == 0) {
                return CYCLONEDOCUMENTMDNRECIEVED;
            }
        }

        // check if unable to package something
        if (detail != null && detail.compareToIgnoreCase(EventConstants.EVENT_UNABLE_TO_PACKAGE) == 0) {
            return CYCLONEUNABLETOPACKAGE;
        }

        // check if invalid certificate used to verify
        if (detail != null && detail.compareToIgnoreCase(EventConstants.EVENT_INVALID_CERTIFICATE_VERIFICATION) == 0) {
            return CYCLONEINVALIDCERTIFICATE;
        }

        // return event not handled
        return CYCLONEEVENTNOTHANDLED;
    }

    /**
     * Marks the server ready and wakes one waiter. Both steps run while holding the semaphore's
     * monitor: `notify` requires it, and a thread that checks the ready flag under the same
     * monitor before waiting cannot miss the signal.
     */
    private void handleCycloneStartup(String traceString, InterchangeEvent event) {
        JavaConnectorUtil.traceWrite(1, traceString + "Cyclone Server startup completed. Waking up the connector.");
        Object cycloneReady = mCWCycloneServer.getCycloneReadySemaphore();
        synchronized (cycloneReady) {
            mCWCycloneServer.setCycloneReady();
            cycloneReady.notify();
        }
    }

    /**
     * Success path for an acknowledgement. The unique id is taken from the document's
     * reference-to-message id, and a node marked processed with a true result is handed to the MDN
     * mailbox.
     */
    private void handleDocumentMDN(String traceString, InterchangeEvent event) {
        JavaConnectorUtil.traceWrite(5, traceString + "Entering CWCycloneClient.handleDocumentMDN");
        IntegrationDocument document = event.getDescription().getDocument();
        if (document == null) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "Connector got an MDN with null document. Ignoring the document.");
            return;
        }
        String uniqueIDFromRefId = getUniqueIDFromRefId(document.getRefToMessageId(), traceString);

        // Covers both a null reference and one that cannot be parsed; either way no consume thread
        // is notified.
        if (uniqueIDFromRefId == null) {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "Connector got MDN with null uniqueId. Ignoring MDN.");
            return;
        } else {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "Got MDN for document with uniqueId: " + uniqueIDFromRefId);
        }
        CWMDNMailBox.CWMDNMailBoxNode theEntry = new CWMDNMailBox.CWMDNMailBoxNode();
        theEntry.mUniqueId = uniqueIDFromRefId;
        theEntry.mProcessed = true;
        theEntry.mResult = true;
        JavaConnectorUtil.traceWrite(5, traceString
                + "Notifying connector consume thread for arrival of MDN for UniqueId:" + uniqueIDFromRefId);
        try {
            mMDNMailBox.notifyConsumeThread(theEntry);
        } catch (ConsumeThreadNotFoundException e) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "No consume thread found waiting for MDN for uniqueId: " + uniqueIDFromRefId);
        }
    }

    /**
     * Failure path for a document whose resend limit was reached. The unique id is parsed the same
     * way as for an MDN, and the node carries a false result and an error text.
     */
    private void handleResendLimitReached(String traceString, InterchangeEvent event) {
        IntegrationDocument document = null;
        String uniqueID = null;
        JavaConnectorUtil.traceWrite(5, traceString + "Entering CWCycloneClient.handleResendLimitReached");
        document = event.getDescription().getDocument();
        if (document == null) {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "Connector got an event with null document. Ignoring the event.");
            return;
        }
        String uniqueIDFromRefId = getUniqueIDFromRefId(document.getRefToMessageId(), traceString);
        if (uniqueIDFromRefId == null) {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "While handling RESENLIMITREACHED, connector got document with null uniqueId.");
            return;
        } else {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "Got RESENDLIMITREACHED for document with uniqueId: " + uniqueIDFromRefId);
        }
        // Unlike the MDN node, `mProcessed` is left at whatever value the node class gives it.
        CWMDNMailBox.CWMDNMailBoxNode theEntry = new CWMDNMailBox.CWMDNMailBoxNode();
        theEntry.mUniqueId = uniqueIDFromRefId;
        theEntry.mErrorMessage = "Cylone retry limit reached. Document cannot be sent.";
        theEntry.mResult = false;
        JavaConnectorUtil.traceWrite(5, traceString
                + "Notifying connector consume thread for RESENDLIMITREACHED for UniqueId:" + uniqueIDFromRefId);
        try {
            mMDNMailBox.notifyConsumeThread(theEntry);
        } catch (ConsumeThreadNotFoundException e) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "No consume thread waiting for acknowledgement for uniqueId: " + uniqueIDFromRefId);
        }
    }

    /**
     * Builds a one-line error text for the no-active-partner, unable-to-package and
     * unable-to-process events. It stores that text in the error mailbox under the document's
     * original file name. Missing sender or receiver ids become empty strings, but a missing
     * document or file name drops the event.
     */
    private void handleErrorMailBoxEvent(String traceString, InterchangeEvent event, int eventId) {
        CompanyId sender = null;
        CompanyId reciever = null;
        String senderId = "";
        String recieverId = "";
        String fileName = null;
        IntegrationDocument document = null;

        JavaConnectorUtil.traceWrite(5, traceString + "Entering CWCycloneClient.handleErrorMailBoxEvent");

        InterchangeEventDescription eventDesc = event.getDescription();

        document = eventDesc.getDocument();
        if (document == null) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "Connector got an event with null document. Ignoring the event.");
            return;
        }

        String errorDesc = "";
        fileName = document.getOriginalName();
        if (fileName == null) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "Connector got an event with null file-name. Ignoring the event.");
            return;
        }
        sender = document.getSenderId();
        if (sender != null) {
            senderId = sender.getId();
        }

        reciever = document.getReceiverId();
        if (reciever != null) {
            recieverId = reciever.getId();
        }

        String detail = eventDesc.getDetails();
        if (detail == null) {
            detail = "";
        }

        String description = eventDesc.getDescription();
        if (description == null) {
            description = "";
        }

        // `errorDesc` stays empty for any other id; only these three codes are passed in by
        // `eventArriving`.
        if (eventId == CYCLONENOACTIVEPARTNER) {
            errorDesc = "No active partner found for the document.";
        } else if (eventId == CYCLONEUNABLETOPACKAGE) {
            errorDesc = "Unable to package the document. Reason: " + description;
        } else if (eventId == CYCLONEUNABLETOPROCESS) {
            errorDesc = "Unable to process the document. Reason: " + description;
        }

        String error = "";
        // For example, a no-partner event for file a.xml from S1 to R1 gives "No active partner
        // found for the document. DocFileName: a.xml SenderId: S1 RecieverId: R1".
        error = errorDesc + " DocFileName: " + fileName + " SenderId: " + senderId + " RecieverId: " + recieverId;

        try {
            // The lookup is by file name, so only an entry the connector registered under that
            // name can receive the text; otherwise the exception is traced.
            mErrorMailBox.setErrorMessage(fileName, error);
        } catch (ErrorMailBoxDocumentNotFoundException e) {
            JavaConnectorUtil.traceWrite(5, "No active trading partner was found for the document: " + fileName
                    + " SenderId: " + senderId + " RecieverId: " + recieverId
                    + " Connector did not send this document, but got the notification.");
        }
    }

    /**
     * Failure path for events that a waiting consume thread must learn about, currently only
     * invalid-certificate verification. Unlike the MDN and resend handlers, it takes the
     * document's own unique id directly, without parsing the reference-to-message id.
     */
    private void handleMDNMailBoxEvent(String traceString, InterchangeEvent event, int eventId) {
        // Stays at this default unless the id is `CYCLONEINVALIDCERTIFICATE`, the only value
        // passed in today.
        String error = "Unknown Error for consume thread waiting for MDN.";
        IntegrationDocument document = null;

        JavaConnectorUtil.traceWrite(5, traceString + "Entering CWCycloneClient.handleMDNMailBoxEvent()");

        if (eventId == CYCLONEINVALIDCERTIFICATE) {
            error = "Invalid Certificate used to verify";
        }

        InterchangeEventDescription eventDesc = event.getDescription();

        document = eventDesc.getDocument();
        if (document == null) {
            JavaConnectorUtil.traceWrite(1, traceString
                    + "Connector got an event with null document. Ignoring the event.");
            return;
        }
        String uniqueId = document.getUniqueId();
        if (uniqueId == null) {
            JavaConnectorUtil.traceWrite(1, traceString + "While handling " + error
                    + "connector got document with null uniqueId.");
            return;
        }

        JavaConnectorUtil
                .traceWrite(1, traceString + "Handling " + error + " for document with uniqueId: " + uniqueId);

        CWMDNMailBox.CWMDNMailBoxNode theEntry = new CWMDNMailBox.CWMDNMailBoxNode();
        theEntry.mUniqueId = uniqueId;
        theEntry.mErrorMessage = error;
        // A false result with the error text lets the consume thread report the send as failed.
        theEntry.mResult = false;
        JavaConnectorUtil.traceWrite(5, traceString + "Notifying connector consume thread for " + error + " UniqueId: "
                + uniqueId);
        try {
            mMDNMailBox.notifyConsumeThread(theEntry);
        } catch (ConsumeThreadNotFoundException e) {
            JavaConnectorUtil.traceWrite(5, traceString
                    + "No consume thread waiting for acknowledgement for uniqueId: " + uniqueId);
        }

    }

    /**
     * A set flag means the connector itself started the shutdown, so nothing more is done.
     * Otherwise the server stopped on its own, and raising the flag makes the connector shut down
     * too.
     */
    private void handleCycloneShutdown(String traceString) {
        boolean tmpConnectorShutdownFlag = mCWCycloneServer.getConnectorShutdownFlag();
        if (tmpConnectorShutdownFlag == true) {
            // CycloneServer was shutdown by the Connector
            return;
        }
        JavaConnectorUtil.traceWrite(1, traceString
                + "Connector will be shutdown. Reason: " + "Cyclone server was shutdown, unexpectedly.");
        mCWCycloneServer.setConnectorShutdownFlag();
    }

    /**
     * Returns null for a null reference. For "<#a#b#ID#rest", idx1 is 1 and idx2 is 3, startIdx is
     * 6 after the third '#' at 5, and endidx is 8, giving "ID".
     */
    private String getUniqueIDFromRefId(String referenceToMessageId, String traceString) {
        String uniqueId = null;
        int startIdx = 0, endidx = 0;
        // A reference starting with "<#" carries the unique id between
        // its third and fourth '#'; any other reference is the id itself.
        if (null != referenceToMessageId) {
            String pattern = "<#";
            if (referenceToMessageId.startsWith(pattern)) {
                try {
                    int idx1 = 0;
                    idx1 = referenceToMessageId.indexOf('#');
                    int idx2 = 0;
                    idx2 = referenceToMessageId.indexOf('#', idx1 + 1);
                    startIdx = referenceToMessageId.indexOf('#', idx2 + 1) + 1;
                    // If a third '#' exists but no fourth, endidx is -1 and `substring` throws;
                    // the catch turns that into a null result.
                    endidx = referenceToMessageId.indexOf('#', startIdx);
                    uniqueId = referenceToMessageId.substring(startIdx, endidx);
                } catch (Exception e) {
                    JavaConnectorUtil.traceWrite(1, traceString + "Reference to Message id is found null");
                    uniqueId = null;
                }
            } else {
                uniqueId = referenceToMessageId;
            }

        }
        // Traced at level 1 on every call, so a null result appears in the trace as the text null.
        JavaConnectorUtil.traceWrite(1, traceString + "Unique id found by parsing Reference to Message id is"
                + uniqueId);
        return uniqueId;
    }
}
