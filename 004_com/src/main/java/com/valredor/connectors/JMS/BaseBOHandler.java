/*
 * Sends business objects out as JMS request messages and, when a reply is expected, maps the reply
 * back onto the same object. doVerbFor resolves the conversion properties, applying a dynamic meta
 * object if one is present, and borrows a session from JMSSessionCache. It resolves the output
 * destination, then hands off to doRequest, which builds the message, sends it, commits, and
 * blocks on ResponseHandler when replyTimeout is positive. onResponse reads the reply body
 * according to messageType and lets the subclass fill the status through getReturnStatus. On a
 * non-error status it converts the body into the object with a cached data handler. The session
 * borrowed in doVerbFor is returned only in its finally block, after the whole exchange, including
 * the reply wait.
 */
package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.SetDefaultFailedException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.datahandlercache.DataHandlerCache;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Subclasses supply the two abstract hooks: connector-specific message properties and the mapping
 * from a response message to a return status. The three collaborators passed to the constructor
 * are shared by every request path.
 */
public abstract class BaseBOHandler extends BOHandlerBase {
    public static final String COPYRIGHT =
        "(C) Copyright Acme Corp. 1997, 2003.";

    /**
     * Prefix written on every trace line and on every traceEnter and traceExit call made by this
     * class.
     */
    private static final String traceID = "BaseBOHandler";
    protected BaseConnectionManager connMgr = null;
    protected MessageFormatRepos repos = null;
    protected BasePropertyManager propMgr = null;

    /**
     * This field is public and is assigned outside the shown code. When it is non-null, it becomes
     * JMSReplyTo for requests that await a reply and carry no dynamic reply destination.
     */
    public Destination connLevelReplyDestination = null;
    private static HashSet verbs = null;

    /**
     * Stores the references without checking them. repos is dereferenced in doVerbFor, propMgr in
     * doRequest, and connMgr on both the send path and the error paths.
     */
    public BaseBOHandler(BaseConnectionManager connMgr,
        MessageFormatRepos repos,
        BasePropertyManager propMgr) {
        this.connMgr = connMgr;
        this.repos = repos;
        this.propMgr = propMgr;
    }

    /**
     * Sends the business object as a request message and fills the status.
     */
    public int doVerbFor(
        BusinessObjectInterface busObj,
        ReturnStatusDescriptor status) {
        // The returned int is whatever status holds after all paths have run. It is -1 for a
        // missing spec, a failed default, or a configuration error, and -2 for unrecoverable
        // errors or a failed session return. Otherwise it is the value doRequest or
        // getReturnStatus placed there.
        WrapperUtil.traceEnter(
            traceID,
            "doVerbFor " + "for business object " + 
                WrapperUtil.describe(busObj));
        // One buffer is reused for every trace and error text in this method, so each use clears
        // it with setLength(0) first.
        StringBuffer msg = new StringBuffer();

        if (JavaConnectorUtil.isTraceEnabled(1)) {
            msg.setLength(0);
            msg.append(traceID).
            append(
                ": Received business object ").append(WrapperUtil.describe(busObj));
            JavaConnectorUtil.traceWrite(1, msg.toString());
        }
        // busObj.dump() is only called when trace level 5 is on, so the full dump costs nothing at
        // lower levels.
        if (JavaConnectorUtil.isTraceEnabled(5)) {
            msg.setLength(0);
            msg.append(traceID).
            append(
                ": Received business object:\n").append(busObj.dump());
            JavaConnectorUtil.traceWrite(5, msg.toString());
        }

        // Declared outside the try so doRequest can use it. The finally block gives the session
        // back through returnSession, which takes no session argument.
        Session session = null;
        // Read before the try so the error log at the end of the method can report the verb.
        String verb = busObj.getVerb();

        try {

            if (verb.equalsIgnoreCase("Create")) {
                // Create requires the attributes to be initialized and validated first
                JavaConnectorUtil.initAndValidateAttributes(busObj);
            }

            // A dynamic meta object, if present, overrides the configured conversion properties
            BusinessObjectInterface dynMO = MessageUtil.getChildMetaObject(busObj);

            // The dynamic meta object update and the outputDestination assignment below are made
            // on the object returned by getClonedConversionProperties, not on the one held by
            // repos.
            ConversionProperties convprops = repos.getConversionProperties(busObj).
                    getClonedConversionProperties();

            if (dynMO != null) {
                // Must update conversion properties with dynamic meta info
                repos.updateConversionProperties(convprops, dynMO);
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    msg.setLength(0);
                    msg.append(traceID).
                    append(
                        ": Updated Configuration properties " + "from the Dynamic Meta Object ").append(
                        dynMO.getName());
                    JavaConnectorUtil.traceWrite(5, msg.toString());
                }
            }
           else if (convprops == null) {
                // no conversion properties for this business object and verb
                String errorMsg = WrapperUtil.generateAndLogMsg(
                        27001, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
                                busObj.getName(), busObj.getVerb() });
                throw new ConfigurationException(errorMsg);
            }

            // The session is looked up by the output destination's name. A JMSException here
            // becomes a ConfigurationException, so the caller sees -1, not -2.
            try {
                // Get the session used to send the request
                session = JMSSessionCache.getInstance().getSession(convprops.outputDestinationName);
            } catch (JMSException jmsX) {
                String errorMsg =
                    WrapperUtil.generateAndLogMsg(
                        31002,
                        6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[]{
                            BaseConnectionManager.describeConnection(connMgr.getConnection()),
                            jmsX.getMessage(),
                            "" + jmsX.getLinkedException()});
                throw new ConfigurationException(errorMsg);

            }

            try {
              // The lookup only runs when the properties do not already carry a Destination. A
              // failed lookup leaves outputDestination null.
              if (convprops.outputDestination == null)
                convprops.outputDestination =
                    connMgr.lookupDestination(convprops.outputDestinationName, session);
            } catch (JMSException jmsX) {
              // Logged only; doRequest reports a missing output destination
              CWConnectorUtil.printStackTrace(jmsX);
              WrapperUtil.generateAndLogMsg(
                          22013,
                          6,
                          JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                          new String[]{
                            convprops.outputDestinationName,
                            "OutputDestination",
                            BaseConnectionManager.describeConnection(connMgr.getConnection()),
                            jmsX.getMessage(),
                            "" + jmsX.getLinkedException()});
             }
            // doRequest sets the status itself on most outcomes. Only its
            // UnrecoverableProcessingException reaches the catch below, which turns it into -2.
            doRequest(busObj, convprops.outputDestination, status, convprops, session);

        } catch (BusObjSpecNameNotFoundException e) {
            CWConnectorUtil.printStackTrace(e);
            // can't find the abstract Business object
            msg.setLength(0);
            msg.append(
                WrapperUtil.generateAndLogMsg(
                    21007,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]{busObj.getName()}));
            // A business object spec that cannot be found is reported as -1, with the logged
            // message as the error string.
            status.setStatus(-1);
            status.setErrorString(msg.toString());
        } catch (SetDefaultFailedException e) {
            CWConnectorUtil.printStackTrace(e);
            // can't set default
            msg.setLength(0);
            msg.append(
                WrapperUtil.generateAndLogMsg(
                    21018,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]{busObj.getName(), e.getMessage()}));
            status.setStatus(-1);
            status.setErrorString(msg.toString());
        } catch (ConfigurationException e) {
            CWConnectorUtil.printStackTrace(e);
            // The exception text is already a generated message. It is logged again under a
            // general message and also becomes the status error string.
            WrapperUtil.generateAndLogMsg(
                    21011,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]{e.getMessage()});
            status.setErrorString(e.getMessage());
            status.setStatus(-1);
        } catch (UnrecoverableProcessingException e) {
            CWConnectorUtil.printStackTrace(e);
            WrapperUtil.generateAndLogMsg(
                        21010,
                        6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        null);
            status.setErrorString(e.getMessage());
            // Unrecoverable failures use -2, which keeps them apart from the -1 failures above.
            // The caller receives this value as the return.
            status.setStatus(-2);
        } finally {
            // Runs on every path, including success and exceptions not caught above. A failure to
            // return the session overwrites any earlier status, even a successful one, with -2.
            try {
                JMSSessionCache.getInstance().returnSession();
            } catch (JMSException jmsX) {
                CWConnectorUtil.printStackTrace(jmsX);
                status.setErrorString(jmsX.toString());
                status.setStatus(-2);
            }
        }
        // Any non-negative status counts as success here, so the 0 and 1 values that onResponse
        // accepts both produce the level-1 success trace.
        if (status.getStatus() >= 0) {
            msg.setLength(0);
            msg.append(traceID).
            append(
                ": Successfully processed business object ").append(
                WrapperUtil.describe(busObj)).append(
                ".");
            JavaConnectorUtil.traceWrite(1, msg.toString());
        } else {
            // Only interested in the errors
            WrapperUtil.generateAndLogMsg(
                    21003,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[] {"doVerbFor",busObj.getName() , verb , status.getErrorString() });
        }
        WrapperUtil.traceExit(traceID, "doVerbFor " + "for business object " +
                WrapperUtil.describe(busObj), status.getStatus());
        // The value is read back from status, so a status that a subclass set in getReturnStatus
        // is passed straight to the caller.
        return status.getStatus();
    } // End of doVerbFor( )

    /**
     * Sends the business object as a request message to the output destination
     * and, when the reply timeout is positive, waits for the response.
     *
     * @param busObj
     * @param outputDestination
     * @param status
     * @param convprops
     * @param session
     * @throws UnrecoverableProcessingException
     */
    protected void doRequest(
        BusinessObjectInterface busObj,
        Destination outputDestination,
        ReturnStatusDescriptor status,
        ConversionProperties convprops,
        Session session)
        throws UnrecoverableProcessingException {
        // Leaves its result in status and returns normally on -1 outcomes. Only send failures,
        // failures of the subclass hook, and unrecoverable timeouts leave by exception.
        WrapperUtil.traceEnter(
            traceID,
            "doRequest"
                + " for business object "
                + WrapperUtil.describe(busObj));
        StringBuffer msg = new StringBuffer();

        // This happens when the destination lookup in doVerbFor failed or returned nothing. The
        // method returns before any message is built, so nothing is sent.
        if (outputDestination == null) {
            // Nothing to do, no output queue specified
            status.setErrorString(WrapperUtil.generateAndLogMsg(
                27003,
                6,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                new String[]{"output destination", convprops.busObjName, convprops.busObjVerb}));
            status.setStatus(-1);

            WrapperUtil.traceExit(traceID, "doRequest"
                + " for business object "
                + WrapperUtil.describe(busObj));

            return;
        }

        // The outgoing request message.
        Message requestMessage = null;

        try {
            // The message is built first, then the reply-to, correlation ID, and JMS properties
            // are added. setConnectorSpecificProperties runs last, so whatever the subclass sets
            // is applied after the generic headers.
            requestMessage = MessageUtil.createRequestMessage(busObj, convprops, session,  propMgr.getProperty("MessageFormatProperty"));
            // Set the JMSReplyTo destination if one is configured
            setReplyToDestinationOnMessage(requestMessage, convprops, session);

            // Set the correlationID if configured
            if (convprops.correlationId != null
              && convprops.correlationId.length() != 0)
              MessageUtil.setMessageHeader(
                requestMessage,
                "CorrelationID",
                convprops.correlationId);

            // Set JMS message properties
            if (convprops.jmsProperties != null)
                MessageUtil.parseAndSetJMSProperties(
                    requestMessage,
                    convprops.jmsProperties);

            // Set connector specific properties
            setConnectorSpecificProperties(requestMessage);
        } catch (MessageProcessingException mpe) {
            CWConnectorUtil.printStackTrace(mpe);
            status.setStatus(-1);
            status.setErrorString(mpe.getMessage());

            WrapperUtil.traceExit(traceID, "doRequest"
                + " for business object "
                + WrapperUtil.describe(busObj));

            return;
        } catch (ConfigurationException ce) {
            CWConnectorUtil.printStackTrace(ce);
            status.setStatus(-1);
            status.setErrorString(ce.getMessage());

            WrapperUtil.traceExit(traceID, "doRequest"
                + " for business object "
                + WrapperUtil.describe(busObj));

            return;
        }

        // The message producer to perform the actual send.
        MessageProducer sender = null;
        // Becomes true only after the send, the commit, and the traces. In the finally block it
        // decides whether a failure to return the producer is thrown. After a failed send it is
        // not thrown, so the send error that is already in flight is not replaced.
        boolean completed = false;

        try {
            try {
                JMSSessionCache sessionCache = JMSSessionCache.getInstance();
                // Guards against the cache being unavailable. The request then fails as
                // unrecoverable before a producer is taken.
                if (sessionCache == null) {
                    String errorMsg = WrapperUtil.generateAndLogMsg(
                        21010,
                        6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        null);
                    throw new UnrecoverableProcessingException(errorMsg);
                }
                // Create the sender and initialize with the output destination.
                sender = sessionCache.getMessageProducer(convprops.outputDestinationName, outputDestination);
            } catch (JMSException jmsX) {
                CWConnectorUtil.printStackTrace(jmsX);
                msg.setLength(0);
                msg.append(
                    WrapperUtil.generateAndLogMsg(
                        27004,
                        6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[]{
                            WrapperUtil.describe(requestMessage),
                            convprops.outputDestinationName,
                            BaseConnectionManager.describeConnection(
                                connMgr.getConnection()),
                            jmsX.getMessage(),
                            "" + jmsX.getLinkedException()}));
                throw new UnrecoverableProcessingException(msg.toString());

            }

            // Now, finally - send the message.
            if (convprops.deliveryMode != -1) {
                connMgr.send(
                    sender,
                    requestMessage,
                    convprops.deliveryMode,
                    convprops.priority,
                    0L);
            } else {
                connMgr.send(
                    sender,
                    requestMessage,
                    sender.getDeliveryMode(),
                    convprops.priority,
                    0L);
            }
            // This must come before the reply wait. In a transacted JMS session the request is not
            // delivered until commit, so no reply could arrive while ResponseHandler blocks.
            session.commit();

            if (JavaConnectorUtil.isTraceEnabled(3)) {
                msg.setLength(0);
                msg.append(traceID).
                append(
                    ": Delivered busObj ").append(
                    WrapperUtil.describe(busObj)).append(
                    " as request message ").append(
                    WrapperUtil.describe(requestMessage))
                        .append(" to queue ").append(
                    WrapperUtil.getDestinationName(outputDestination));

                JavaConnectorUtil.traceWrite(3, msg.toString());
            }

            if (JavaConnectorUtil.isTraceEnabled(5)) {
                msg.setLength(0);
                msg.append(traceID).
                append(
                    ": Delivered busObj ").append(
                    WrapperUtil.describe(busObj)).append(
                    " as request message ").append(
                    MessageUtil.dumpMessage(requestMessage));
                JavaConnectorUtil.traceWrite(5, msg.toString());
            }
            completed = true;
        } catch (JMSException jmsX) {
            msg.setLength(0);
            msg.append(
                WrapperUtil.generateAndLogMsg(
                    27004,
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]{
                        WrapperUtil.describe(requestMessage),
                        WrapperUtil.getDestinationName(outputDestination),
                        BaseConnectionManager.describeConnection(
                            connMgr.getConnection()),
                        jmsX.getMessage(),
                        "" + jmsX.getLinkedException()}));
            throw new UnrecoverableProcessingException(msg.toString());
        } finally {
            try {
                // The producer is handed back to the cache whether or not the send succeeded.
                JMSSessionCache.getInstance().returnMessageProducer(sender);
            } catch (JMSException jmsX) {              
              String linkedEx = "" + jmsX.getLinkedException();
              msg.setLength(0);
              msg.append(WrapperUtil.generateAndLogMsg(
              31003, 6,
              JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
              new String[] { jmsX.getMessage(), linkedEx }));
              if (completed)
                throw new UnrecoverableProcessingException(msg.toString());
            }
        }
        Message response = null;
        // A timeout of zero or less means no reply is awaited. The status is set to 0 once the
        // commit has succeeded, and the response is never read.
        if (convprops.replyTimeout <= 0) {
            // No response expected; report the request as delivered
            status.setStatus(0);
        } else {
            try {
                // Blocking here to synchronously wait for the response
                response =
                    ResponseHandler.getResponse(requestMessage, convprops.replyTimeout, busObj,
                        session, connMgr, propMgr);

                if (response != null) {
                    onResponse(response, busObj, status, convprops);
                } else {
                    // Timed out waiting for response
                    String errMsgTimeOut =
                        WrapperUtil.generateAndLogMsg(
                            27006,
                            6,
                            JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                            new String[]{busObj.getName(), busObj.getVerb()});
                    if (convprops.timeoutUnrecoverable) {
                        throw new UnrecoverableProcessingException(errMsgTimeOut);
                    } else {
                        status.setErrorString(errMsgTimeOut);
                        status.setStatus(-1);
                    }
                }
            } catch (MessageProcessingException mpe) {
                CWConnectorUtil.printStackTrace(mpe);
                status.setErrorString(mpe.getMessage());
                status.setStatus(-1);
            }

        }
        WrapperUtil.traceExit(
            traceID,
            "doRequest"
                + " for business object "
                + WrapperUtil.describe(busObj));
    } // End of doRequest( )

    /**
     * A dynamic reply destination is looked up by name on every call, through connMgr and the
     * current session. If neither condition holds, JMSReplyTo is left as createRequestMessage set
     * it. A lookup failure becomes a MessageProcessingException, which doRequest reports as -1.
     */
    public void setReplyToDestinationOnMessage(Message message,
                                               ConversionProperties convProp,
                                               Session session) throws
        MessageProcessingException,
        UnrecoverableProcessingException {

        String errorString = null;

        // A dynamic reply destination wins over the connector level one,
        // which is only used when a response is awaited
        try {
            if (convProp.dynReplyToDestinationName != null)
                message.setJMSReplyTo( connMgr.lookupDestination(convProp.dynReplyToDestinationName, session));
            else if (connLevelReplyDestination != null && convProp.replyTimeout > 0)
                message.setJMSReplyTo(connLevelReplyDestination);

        } catch (JMSException jmsX) {
            errorString =
                WrapperUtil.generateAndLogMsg(
                    27016, 
                    6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    new String[]{
                        jmsX.getMessage(),
                        "" + jmsX.getLinkedException()});
            throw new MessageProcessingException(errorString);
        }
    } // end of setReplyToDestinationOnMessage

    /**
     * Called after all generic headers and properties are set. An UnrecoverableProcessingException
     * thrown here is not caught in doRequest, so the request ends with -2 and nothing is sent.
     */
    protected abstract void setConnectorSpecificProperties(Message requestMessage)
        throws UnrecoverableProcessingException;

    /**
     * Called with the non-null response message. Fills the return status and,
     * if it is not an error, populates the business object with the response body.
     *
     * @throws UnrecoverableProcessingException
     * @throws MessageProcessingException if the response body can't be read or converted
     */
    protected void onResponse(Message responseMessage, BusinessObjectInterface busObj,
                              ReturnStatusDescriptor status, ConversionProperties convProp)
        throws MessageProcessingException, UnrecoverableProcessingException {

        // The reply body is read before getReturnStatus runs, so the body is available both as an
        // error text and as input for the data handler.
        WrapperUtil.traceEnter(traceID,
                         "onResponse for response " + "message "
                         + WrapperUtil.describe(responseMessage));

        byte[] replyBodyBytes = null;
        // Starts empty, not null, so the trace and the length checks below work when the body was
        // read only as bytes.
        String replyBodyString = "";
        try {
                // The message type is compared case-insensitively. An "object" body is read only
                // as bytes, and a "binary" body is also turned into a string only when level-5
                // tracing needs it. Any other type is read as text.
                if (convProp.messageType.equalsIgnoreCase("object")) {
                        replyBodyBytes =  MessageUtil.getMessageBodyBytes(responseMessage, convProp.dataEncoding);
                } else if (convProp.messageType.equalsIgnoreCase("binary")) {
                replyBodyBytes =  MessageUtil.getMessageBodyBytes(responseMessage, convProp.dataEncoding);

                        if (JavaConnectorUtil.isTraceEnabled(5) && replyBodyBytes!=null) {
                                replyBodyString = MessageUtil.convertbytesToString(replyBodyBytes, convProp.dataEncoding);
                        }
                } else {
                        replyBodyString = MessageUtil.getMessageBody(responseMessage, convProp.dataEncoding);
                }
        } catch (UnsupportedMessageClassException e) {
            throw new MessageProcessingException(e.getMessage());
        }

        if (JavaConnectorUtil.isTraceEnabled(5)) {
            StringBuffer msg = new StringBuffer();
            msg.append(traceID).
            append(
                ": Retrieved response message content:\n").append(
                replyBodyString);
            JavaConnectorUtil.traceWrite(5, msg.toString());
        }

        // Fills the return status from the response
        getReturnStatus(responseMessage, status);

        // The statuses 0, 1, and -5 are handled as non-error. Any other value is an error, and the
        // error string is filled only if getReturnStatus left it blank. For example, -1 with a
        // blank string and a text body "abc" produces the error string "abc".
        if (status.getStatus() != 0
                  && status.getStatus() != 1
                  && status.getStatus() != -5) {
              if (status.getErrorString() == null
                        || status.getErrorString().trim().length() == 0) {
                    // No error string set; use the response body instead
                    JavaConnectorUtil.traceWrite( 5, "Since feedback code equates to an error, passing message body as the error message to the WBI Broker.");

                    // Converts the binary body here only if the level-5 trace above has not
                    // already done it. An "object" body is never converted, so it always gets the
                    // fixed text.
                    if (convProp.messageType.equalsIgnoreCase("binary") && replyBodyBytes != null && replyBodyString.length() == 0)
                          replyBodyString = MessageUtil.convertbytesToString(replyBodyBytes, convProp.dataEncoding);
                    if (replyBodyString != null && replyBodyString.length() > 0) {
                          // Caps the error text at 1024 characters. For example, a 3000-character
                          // body keeps only its first 1024.
                          if (replyBodyString.length( ) >= 1024)
                                replyBodyString = replyBodyString.substring(0, 1024);

                          status.setErrorString(replyBodyString);
                    } else
                          status.setErrorString("Application that issued response provided no explanation.");
              }
        } else {
              // The object is populated only when there is a non-blank text body or a non-empty
              // byte body. Otherwise it is left as it was sent.
              if (replyBodyString != null && replyBodyString.trim().length() > 0 || ( replyBodyBytes != null && replyBodyBytes.length > 0 ))
                    populateObjectWithChanges(responseMessage, busObj,
                          replyBodyString, replyBodyBytes, convProp);
        }
        WrapperUtil.traceExit(traceID,
                        "onResponse for response " + "message "
                        + WrapperUtil.describe(responseMessage));
    }

    /**
     * Populates a business object with the contents of a response message
     * using a data handler.
     *
     * @param inputMessage the JMS response message
     * @param busObj the business object to populate
     * @param replyBodyString the message body as text
     * @param replyBodyBytes the message body as bytes, for object and binary messages
     * @param convProp the conversion properties
     * @throws UnrecoverableProcessingException if the data handler can't be configured
     * @throws MessageProcessingException if the body can't be converted
     */
    public void populateObjectWithChanges(
        Message inputMessage,
    BusinessObjectInterface busObj,
        String replyBodyString,
        byte[] replyBodyBytes,
        ConversionProperties convProp)
        throws UnrecoverableProcessingException, MessageProcessingException {

        // Converts the reply body into busObj using a data handler chosen by the conversion
        // properties, then fills the child meta object from the message.
        JavaConnectorUtil.traceWrite(3, traceID + ": " + "Populating busObj with serialized data" + " returned in response message.");

        // use the data handler to populate the bus object
        DataHandler dohForResponse = null;
        try {
          // A cached handler for these properties is reused if there is one, and a new one is
          // created otherwise. The handler goes back to the cache only after a successful
          // conversion. After an exception it is not put back, so a later call takes another from
          // the cache or creates a new one.
          dohForResponse = DataHandlerCache.get(convProp);
          if (dohForResponse == null)
           dohForResponse =  BaseConnectorAgent.createDataHandler(convProp);

          // An "object" or "binary" type whose byte body is null falls through to the string
          // branch and is converted from replyBodyString.
          if (convProp.messageType.equalsIgnoreCase("object") && replyBodyBytes != null) {
            ObjectInputStream replyStream = new ObjectInputStream(new ByteArrayInputStream( replyBodyBytes ) );
            // The filter is set before getBO reads anything, as ObjectInputStream requires, so
            // every object read from the reply is checked against MessageUtil.OBJECT_BODY_FILTER.
            replyStream.setObjectInputFilter(MessageUtil.OBJECT_BODY_FILTER);
            dohForResponse.getBO(replyStream, busObj, null);
          } else if (convProp.messageType.equalsIgnoreCase("binary") && replyBodyBytes != null)
              dohForResponse.getBO( new ByteArrayInputStream(replyBodyBytes), busObj, null );
          else
              dohForResponse.getBO(replyBodyString, busObj, null);

          // Runs after the body conversion and uses the same MessageFormatProperty value that
          // doRequest passed when building the request.
          MessageUtil.populateChildMO(busObj, inputMessage, null, propMgr.getProperty("MessageFormatProperty"));

          if (JavaConnectorUtil.isTraceEnabled(5)) {
            JavaConnectorUtil.traceWrite(5,traceID + " : Populated busObj with data : \n" + busObj.dump());
          }
          // return the data handler to the cache for reuse
          DataHandlerCache.put(convProp, dohForResponse);

        } catch (ConfigurationException ce) {
          // Handler configuration problems are escalated to unrecoverable. Every other exception,
          // including stream errors and runtime errors, falls to the next catch.
          throw new UnrecoverableProcessingException(ce.getMessage());
        } catch (Exception e) {
          // The handler class is reported as "null" when the failure happened before any handler
          // was obtained.
          String logString =
                    WrapperUtil.generateAndLogMsg(
                        25000, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] {   dohForResponse != null ? dohForResponse.getClass().getName() : "null",
                            WrapperUtil.describe(inputMessage),
                            busObj.getName(),
                            e.getClass( ).getName( ) + ":" + e.getMessage()});
          throw new MessageProcessingException(logString);
         }
    }

    public boolean isSupported(String busObjType, Session session)
        throws ConfigurationException {
        // The result is never set to false, so the method either returns true or throws.
        boolean result;
        WrapperUtil.traceEnter(traceID, "isSupported for busObj "+ busObjType);
        // Connector supports all business objects.
        result = true;

        // Check that a producer can be created for each configured output destination
        Iterator iter = repos.getConversionPropertiesAnyVerb(busObjType).iterator();
        ConversionProperties convProp = null;
        Destination destination = null;
        // Covers the conversion properties for every verb of the type. A producer is created for
        // each output destination, and the first JMSException stops the loop and is raised as a
        // ConfigurationException naming the destination and the name.verb pair.
        while (iter.hasNext()) {
            try {
                convProp = (ConversionProperties) iter.next();
                destination = convProp.outputDestination;
                connMgr.createProducer(session, destination);
            } catch (JMSException jmsX) {
                String errorString =
                    WrapperUtil.generateAndLogMsg(
                        27005, 6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[]{
                            WrapperUtil.getDestinationName(destination),
                            convProp.busObjName + "." + convProp.busObjVerb,
                                        BaseConnectionManager.describeConnection(connMgr.getConnection()),
                            jmsX.getMessage(),
                            "" + jmsX.getLinkedException()});
                throw new ConfigurationException(errorString);
            }
        }
        // Traces the result as a Boolean, which is always true on this path.
        WrapperUtil.traceExit(traceID, "isSupported for busObj " + busObjType, new Boolean(result));
        return result;
    }

    /**
    * Fills the return status from the response message.
    */
    protected abstract void getReturnStatus(Message msg, ReturnStatusDescriptor status) throws MessageProcessingException, UnrecoverableProcessingException;

}
