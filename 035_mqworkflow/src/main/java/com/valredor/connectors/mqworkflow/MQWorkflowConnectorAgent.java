package com.valredor.connectors.mqworkflow;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.exceptions.WfMessageException;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeDocument;
import com.valredor.connectors.mqworkflow.xml.ActivityImplInvokeResponseDocument;
import com.valredor.connectors.mqworkflow.xml.GeneralErrorDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocumentFactory;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.ibm.mq.MQMessage;
import com.ibm.workflow.api.FmcException;

import java.util.StringTokenizer;

/***********************************************************************************************
 * This class is the Connector agent. Connector Controller calls this agent when it has to send
 * an event to agent or get business object from the agent.
 ***********************************************************************************************/
public class MQWorkflowConnectorAgent extends CWConnectorAgent {
    
    private static final String packageStr = "com.valredor.connectors.mqworkflow";
    
    public static String VERSION = "";

    private boolean m_pollingEnabled;
    
    private MQSeriesMessageDriver m_messageDriver;
    
    private int m_pollQuantity;
    
    private static final int DEFAULT_POLL_QUANTITY = 1;

    private DataHandler m_pfeDataHandler;
    
    private String m_processedMessageQueue;
    
    private String m_errorQueueName;
    
    private String m_unsubscribedQueueName;
    
    private final Object TERMINATE_METHOD_LOCK = new Object();

    /**
     * The init method is called when the Connector is started.
     */
    public int init() {

        Util.traceMethodEnter(this, "init", null);
        
        // 0 means initialized. -1 reports a configuration error, which is returned to the caller
        // rather than thrown.
        int status = 0;
        
        Util.traceInfo(this, "Intializing connector, version = " + getVersion(), 0);
        
        // Set the instance variable indicating whether the agent is capable of polling for
        // business objects.
        m_pollingEnabled = isAgentCapableOfPolling();
        
        try {
            
            // Initialize the message driver responsible for reading menssages to and from
            // the required MQSeries queues.
            m_messageDriver = MQSeriesMessageDriver.getInstance();
            m_messageDriver.init();
            
            if (m_pollingEnabled) {
                
                // Get the value of the "PollQuantity" connector configuration property.
                String configProp = JavaConnectorUtil.getConfigProp("PollQuantity");
                if (configProp != null && configProp.length() > 0) {
                    try {
                        m_pollQuantity = Integer.parseInt(configProp);
                        // Out-of-range values are clamped rather than rejected, so "0" or "-5"
                        // becomes 1 and "70000" becomes 65535. Text that overflows int, such as
                        // "99999999999", fails parseInt and is reported as a configuration error
                        // instead.
                        m_pollQuantity = Math.min(m_pollQuantity, 65535);
                        m_pollQuantity = Math.max(m_pollQuantity, 1);
                    } catch (NumberFormatException e) {
                        // If the PollQuantity configuration property value is non-numeric,
                        // throw a ConfigurationException.
                        String message = Util.generateMsg(22001, 6,
                            new Object[] {"PollQuantity", configProp, "1-65535"});
                        throw new ConfigurationException(message);
                    }
                }
                else {
                    m_pollQuantity = DEFAULT_POLL_QUANTITY;
                }
                
                // Get the names of a few configuration properties associated with queues.
                m_processedMessageQueue = JavaConnectorUtil.getConfigProp("ArchiveQueue");
                m_errorQueueName = JavaConnectorUtil.getConfigProp("ErrorQueue");
                m_unsubscribedQueueName = JavaConnectorUtil.getConfigProp("UnsubscribedQueue");
                
                // Create the data handler used for the message content.
                m_pfeDataHandler = new DataHandlerFactory().createDataHandler();
            }
        } 
        catch (ConfigurationException e) {
            
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            status = -1;
        }
        
        Util.traceMethodExit(this, "init", null, new Integer(status));
        
        return status;
    }

    /**
     * The terminate method is called when the Connector is shut down.
     */
    public int terminate() {
        
        Util.traceMethodEnter(this, "terminate", null);
        
        int status = 0;
        
        // Shutdown is serialized on the terminate lock.
        synchronized (TERMINATE_METHOD_LOCK) {
            
            // Concurrent terminate calls run one after another, and each later call repeats the
            // close steps.
            Util.traceInfo(this, Thread.currentThread() + " acquired terminate lock.", 5);
            
            try {
                
                // Close all business object handlers and the message driver.
                ProcessInstanceBOHandler.closeAllInstances(5000L);
                // If an earlier close throws, the later closes do not run and terminate returns
                // -1.
                XmlBaseBOHandler.closeAllInstances(5000L);
                m_messageDriver.close();
            } 
            catch (Exception e) {
                
                Util.generateAndLogMsg(39000, 6, new Object[] {e.getMessage()});
                
                status = -1;
            }
        }
        
        Util.traceMethodExit(this, "terminate", null, new Integer(status));
        
        return status;
    }

    /**
     * The getBOHandlerForBO method is called when handling events sent from the Connector Controller.
     */
    public BOHandlerBase getBOHandlerForBO(String boName) {

        Object[] args = {boName};
        Util.traceMethodEnter(this, "getBOHandlerForBO", args);
        
        BOHandlerBase handler = null;
        try {
            
            BusinessObjectInterface boi = JavaConnectorUtil.createBusinessObject(boName);

            StringTokenizer tokenizer = new StringTokenizer(boi.getAppText(), ";");
            boolean isResponse = false;
            boolean javaCorbaProcessInst = false;
            boolean processInst = false;
            // Tokens are matched by prefix, and a response token wins over a ProcessInstance token
            // whatever their order. App text with neither, including empty text, falls through to
            // the process template handler.
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("cw_mo_wfactivityresponse")) {
                    isResponse = true;
                }
                if (token.startsWith("ProcessInstance")) {
                    processInst = true;
                    // Boolean(String) is true only for "true" in any letter case, so a missing or
                    // other value selects the XML handler. The property is read again for each
                    // ProcessInstance token.
                    if (new Boolean(JavaConnectorUtil.getConfigProp("JavaCorbaApi"))) {
                        javaCorbaProcessInst = true;
                    }
                }
            }

            if (isResponse) {
                handler = new XmlActivityImplInvokeResponseBOHandler();
            } 
            else if (javaCorbaProcessInst) {
                handler = new ProcessInstanceBOHandler();
            }
            else if (processInst && !javaCorbaProcessInst) {
                handler = new XmlProcessInstanceBOHandler();
            }
            else {
                handler = new XmlProcessTemplateBOHandler();
            }
        }
        catch (BusObjSpecNameNotFoundException e) {
            // On either failure the method returns null instead of a handler.
            Util.generateAndLogMsg(21007, 6, new Object[] {boName});
        }
        catch (ConfigurationException e) {
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
        }
        
        Util.traceMethodExit(this, "getBOHandlerForBO", args, handler);
        
        return handler;
    }

    /**
     * The pollForEvents method is called by the Connector Controller when this Connector is
     * enabled for polling.
     */
    public int pollForEvents() {

        Util.traceMethodEnter(this, "pollForEvents", null);
        
        // Queue names and the data handler are set in init only when polling is enabled, so
        // polling must stop here before it uses them.
        if (!m_pollingEnabled) {
            Util.traceInfo(this, "Agent is not capable of polling.", 1);
            return -1;
        }

        int status = 0;

        try {

            WfMessageDocumentFactory factory = new WfMessageDocumentFactory();
            
            // Attempt to retrieve and handle up to the specified maximum number of messages.
            for (int i = 1; i <= m_pollQuantity; i++) {
                
                Util.traceInfo(this, "Polling for messages: iteration " + i + "/" + m_pollQuantity + ".", 5);
                
                MQMessage message = m_messageDriver.getNextMessage();
                
                if (message == null) {
                    
                    Util.traceInfo(this, "No message(s) available.", 1);
                    break;
                }

                Util.traceInfo(this, "Retrieved message: " + Util.describe(message), 1);

                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    Util.traceInfo(this, "Message:\n" + MQSeriesMessageDriver.dumpMessage(message), 5);
                }
                
                // Each message has its own try, so a malformed message is moved to the error queue
                // and the loop goes on with the next one. Only FatalProcessingException ends the
                // whole batch.
                try {
                    
                    // Create a WfMessageDocument object from the message data.
                    WfMessageDocument document = factory.createDocument(MQSeriesMessageDriver.getMessageText(message));
                    
                    // Take appropriate action based on whether the message contains an
                    // ActivityImplInvoke or a General_Error.
                    if (document instanceof ActivityImplInvokeDocument) {
                        
                        ActivityImplRequestResult result = processActivityImplInvokeRequest(
                            (ActivityImplInvokeDocument) document, message);
                        m_messageDriver.acceptMessage(result.archiveQueue, result.response);
                    }
                    else if (document instanceof GeneralErrorDocument) {
                        
                        WfMessageDocument wfDocument = (GeneralErrorDocument) document;
                        
                        Util.generateAndLogMsg(31003, 6,
                            new Object[] {((GeneralErrorDocument) wfDocument).getException().messageText});
                        // A General_Error message is logged and moved to the error queue without a
                        // reply.
                        m_messageDriver.acceptMessage(m_errorQueueName);
                    }
                    else {
                        
                        // A document of any other type is answered with a GeneralError reply
                        // carrying FMC error 1102, and the request is moved to the unsubscribed
                        // queue.
                        String errorMsg = Util.generateAndLogMsg(21008, 6, new Object[] {document});
                        FmcException exception = new FmcException(1102, "pollForEvents", null, errorMsg);
                        m_messageDriver.acceptMessage(m_unsubscribedQueueName, createResponseMsg(message,
                            new GeneralErrorDocument(exception).toXml()));
                    }
                }
                catch (WfMessageException e) {
                    
                    // If an exception occurs reading the message, move the message to the error
                    // queue.
                    JavaConnectorUtil.logMsg(e.getMessage(), 6);
                    
                    // The reply to an unreadable message is a GeneralError built from the parse
                    // failure text, with FMC error 1107.
                    FmcException exception = new FmcException(1107, "pollForEvents", null, e.getMessage());
                    String fault = new GeneralErrorDocument(exception).toXml();
                    
                    m_messageDriver.acceptMessage(m_errorQueueName, createResponseMsg(message, fault));
                }
            }
        } 
        catch (FatalProcessingException e) {
            
            // This exception indicates an unrecoverable error. Shut down the Connector.
            JavaConnectorUtil.logMsg(e.getMessage(), 7);
            status = -2;
        }

        Util.traceMethodExit(this, "pollForEvents", null, new Integer(status));

        return status;
    }

    /**
     * Post the specified business object to the specified collaboration and synchronously
     * retrieve the response object. Return a response document based on the response object.
     */
    private ActivityImplInvokeResponseDocument postSynchronously(ActivityImplInvokeDocument request,
        BusinessObjectInterface containerBO, String collaborationName) throws FatalProcessingException, InvalidContentException {

        // The only caller reaches this with a non-null name, but a null here is treated as fatal
        // and ends polling with -2.
        if (collaborationName == null) {
            String errorMsg = Util.generateMsg(31002, 7, null);
            throw new FatalProcessingException(errorMsg);
        }

        ReturnStatusDescriptor retStatus = new ReturnStatusDescriptor();
        
        Util.traceInfo(this, "Posting object " + Util.describe(containerBO) + " synchronously to collaboration \""
            + request.getCollaborationName() + "\" via method consumeSync.", 2);
        
        this.executeCollaboration(collaborationName, containerBO, retStatus);
        
        // A negative status counts as failure. The response is still built either way and carries
        // the raw status as its return code.
        boolean success = retStatus.getStatus() >= 0;
        if (success) {
            
            Util.traceInfo(this, "Posted object " + Util.describe(containerBO) + " to collaboration \""
                + request.getCollaborationName() + "\". Result code = " + retStatus.getStatus(), 2);
            
            if (JavaConnectorUtil.isTraceEnabled(5)) {
                
                Util.traceInfo(this, "Object after post:\n" + containerBO.dump(), 5);
            }
        }
        else {
            
            Util.generateAndLogMsg(31000, 6, new Object[] {
                containerBO.getName(), containerBO.getVerb(), request.getCollaborationName(),
                String.valueOf(retStatus.getStatus()), retStatus.getErrorString()});
        }
        
        ActivityImplInvokeResponseDocument response = new ActivityImplInvokeResponseDocument(request.getCorrelId());
        
        response.setReturnCode(retStatus.getStatus());
        
        ContainerObjectHandler handler = new ContainerObjectHandler(containerBO);
        
        String responseAttrName = handler.getResponseAttrName();
        BusinessObjectInterface responseBO = handler.getResponseBO();

        // Without both a response attribute name and a response object, the reply carries only the
        // correlation id and the return code.
        if (responseAttrName != null && responseBO != null) {
            response.setResponseBO(containerBO, responseAttrName, m_pfeDataHandler);
        }

        return response;
    }
    
    /**
     * Asynchronously post the specified business object to the collaboration or controller.
     */
    private int postAsynchronously(BusinessObjectInterface containerBO) throws FatalProcessingException {
        
        Util.traceInfo(this, "Posting object " + Util.describe(containerBO)
            + " to InterChange Server via method gotApplEvents.", 2);

        // Result codes map as follows: 0 stays 0, -9 becomes -2, -10 is logged and kept, and
        // anything else is logged and becomes -1.
        int result = gotApplEvent(containerBO);

        if (result == 0) {
            
            Util.traceInfo(this, "Posted object " + Util.describe(containerBO)
                + " asynchronously to InterChange Server. Result code = " + result, 2);
            
            return 0;
        }
        else if (result == -9) {
            
            // The connection to the controller is dead; return the status that makes
            // the agent quit.
            return -2;
        }
        else if (result == -10) {
            
            // The server does not accept asynchronous events from this agent.
            Util.generateAndLogMsg(31005, 6, new Object[] {
                containerBO.getName(), containerBO.getVerb()});
            
            return -10;
        }
        else {
            
            // This indicates an error asynchronously posting the specified business object.
            
            Util.generateAndLogMsg(31001, 6, new Object[] {
                containerBO.getName(), containerBO.getVerb(), String.valueOf(result)});
        }
        
        return -1;
    }
    
    /**
     * Small private class used for returning the result of these operations:
     * 
     *    processActivityImplInvokeRequest()
     */
    private static class ActivityImplRequestResult {
        
        public String archiveQueue;
        
        /**
         * Null when no reply message is to be sent.
         */
        public MQMessage response;
    } 
    
    /**
     * Process an ActivityImplInvoke request (represented by the passed AIIRDocument object),
     * posting the appropriate business object to one or more collaborations or controllers.
     * Returns the queue the request message is to be moved to and the response message
     * to send, if any.
     */
    private ActivityImplRequestResult processActivityImplInvokeRequest(ActivityImplInvokeDocument aiirDoc,
        MQMessage message) throws FatalProcessingException {
        
        ActivityImplRequestResult result = new ActivityImplRequestResult();
        
        try {
        
            // Build a business object based on this request document.
            BusinessObjectInterface containerBO = aiirDoc.getContainerBO(m_pfeDataHandler);

            Util.traceInfo(this, "Converted data structure in ActivityImplInvoke message to object: "
                + Util.describe(containerBO), 1);
            if (JavaConnectorUtil.isTraceEnabled(5)) {
                
                Util.traceInfo(this, "Container object:\n" + containerBO.dump(), 5);
            }
            
            // Check if the workflow expects a response to this request.
            boolean responseRequired = aiirDoc.getResponseRequired();
            
            // The response-required flag and then the collaboration name select the path. With no
            // response required the object is posted asynchronously. With a response required and
            // a collaboration named, it is posted synchronously and a reply is built. With a
            // response required and no collaboration, it is posted asynchronously and no reply is
            // sent.
            if (responseRequired) {
                
                // The kind of posting (sync or async) depends on whether the request names
                // a collaboration.
                String collaborationName = aiirDoc.getCollaborationName();
                
                if (collaborationName == null) {
                    
                    Util.traceInfo(this, "MQWF sync - Connector async", 5);
                    
                    // We're not going to send the object to a collaboration, so we should be able
                    // to send an asynchronous event to the InterChange Server.
                    
                    if (!isSubscribed(containerBO.getName(), containerBO.getVerb())) {
                        
                        // No collaboration or controller subscribes to the business object.
                        Util.generateAndLogMsg(31005, 6,
                            new Object[] {containerBO.getName(), containerBO.getVerb()});
                        
                        // An unsubscribed object is never posted; the request just moves to the
                        // unsubscribed queue.
                        result.archiveQueue = m_unsubscribedQueueName;
                    }
                    else {
                       
                        int rc = postAsynchronously(containerBO);
                        // Only 0 archives the request. A return of -2 stops polling, and any
                        // other code sends the request to the error queue. This path never
                        // produces a reply message.
                        if (rc == 0) {
                            result.archiveQueue = m_processedMessageQueue;
                        }
                        else if (rc == -2) {
                            throw new FatalProcessingException(Util.generateMsg(31001, 7,
                                new Object[] {containerBO.getName(), containerBO.getVerb(), String.valueOf(rc)}));
                        }
                        else {
                            
                            // Unless the controller connection is dead, log a message and
                            // move the message to the error queue.
                            Util.generateAndLogMsg(31001, 6,
                                new Object[] {containerBO.getName(), containerBO.getVerb(), String.valueOf(rc)});
                            
                            result.archiveQueue = m_errorQueueName;
                        }
                    }
                    result.response = null;
                }
                else {
                    
                    Util.traceInfo(this, "MQWF sync - Connector sync", 5);
                    
                    ActivityImplInvokeResponseDocument dataHandlerResponse = postSynchronously(aiirDoc,
                        containerBO, collaborationName);
                    
                    // Only a return code of exactly 0 archives the request and sends a reply.
                    // postSynchronously logs any status of 0 or more as success, so a positive
                    // status is logged as posted there but routed to the error queue here, with no
                    // reply.
                    if (dataHandlerResponse.getReturnCode() == 0) {
                                    
                        result.archiveQueue = m_processedMessageQueue;
                        result.response = createResponseMsg(message, dataHandlerResponse.toXml());
                    }
                    else {
                        
                        result.archiveQueue = m_errorQueueName;
                        
                        Util.generateAndLogMsg(31001, 6,
                            new Object[] {containerBO.getName(), containerBO.getVerb()});
                        result.response = null;
                    }
                }
            }
            else {
                
                Util.traceInfo(this, "MQWF async - Connector async", 5);
                
                // The request did not indicate the WF process is waiting for a response.
                // Therefore, just post the object to the collaboration(s) or controller(s) waiting
                // for requests that have the object type and verb contained in the object
                // we just received.
                if (!isSubscribed(containerBO.getName(), containerBO.getVerb())) {

                    Util.generateAndLogMsg(31005, 6, new Object[] {
                        containerBO.getName(), containerBO.getVerb()});
                    result.archiveQueue = m_unsubscribedQueueName;
                }
                else {
                
                    int rc = postAsynchronously(containerBO);
                    
                    if (rc == 0) {
                        
                        result.archiveQueue = m_processedMessageQueue;
                    }
                    else if (rc == -2) {
                        throw new FatalProcessingException(Util.generateMsg(31001, 7,
                            new Object[] {containerBO.getName(), containerBO.getVerb(), String.valueOf(rc)}));
                    }
                    else {
                        
                        // Unless the controller connection is dead, log a message and
                        // move the message to the error queue.
                        Util.generateAndLogMsg(31001, 6,
                            new Object[] {containerBO.getName(), containerBO.getVerb(), String.valueOf(rc)});
                        result.archiveQueue = m_errorQueueName;
                    }
                }
                result.response = null;
            }
        }
        catch (InvalidContentException e) {
            
            // The received data is invalid or lacks required values: log a message and move
            // the message to the error queue.
            JavaConnectorUtil.logMsg(e.getMessage(), 6);
            
            FmcException exception = new FmcException(1110, "pollForEvents", null, e.getMessage());
            ActivityImplInvokeResponseDocument response = new ActivityImplInvokeResponseDocument(aiirDoc.getCorrelId());
            response.setException(exception);
            
            // Invalid content is answered with an error reply when the workflow awaits one. The
            // request goes to the error queue and polling continues.
            result.archiveQueue = m_errorQueueName;
            result.response = aiirDoc.getResponseRequired() ? createResponseMsg(message, response.toXml()) : null;
        }
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.valredor.cwconnectorapi.CWConnectorAgent#getVersion()
     */
    public String getVersion() {
        
        // getImplementationVersion reads the jar manifest and returns null when it has no
        // Implementation-Version entry. The static VERSION is overwritten on every call.
        VERSION = Package.getPackage(packageStr).getImplementationVersion();
        
        return VERSION;
    }
    
    /**
     * Create and return a reply message carrying the specified text, with the correlation id
     * and user id of the request message.
     * 
     * @param request The MQ request message. 
     * @param fault The text of the reply message.
     *  
     * @return An MQMessage containing the specified text.
     * @throws FatalProcessingException Thrown if an MQ error occurs writing to the message.
     */
    private MQMessage createResponseMsg(MQMessage request, String fault) throws FatalProcessingException {
        
        MQMessage response = new MQMessage();
        
        // MQ format names are 8 characters, so "MQSTR" is padded with three spaces.
        response.format = "MQSTR   ";
        // Reply message type.
        response.messageType = 2;
        // The workflow matches the reply to its request through this correlation id.
        response.correlationId = request.correlationId;
        response.userId = request.userId;
        
        // Despite the parameter name, this text is also the successful response document on the
        // synchronous path.
        MQSeriesMessageDriver.setMessageText(response, fault);
        
        return response;
    }
}
