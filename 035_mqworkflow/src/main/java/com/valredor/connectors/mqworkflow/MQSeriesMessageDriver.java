package com.valredor.connectors.mqworkflow;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.resmng.CreateResourceException;
import com.valredor.connectors.mqworkflow.resmng.MQQueueManagerResourceFactory;
import com.valredor.connectors.mqworkflow.resmng.MQQueueResourceFactory;
import com.valredor.connectors.mqworkflow.resmng.ResourcePool;
import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/*
 * <code>MQSeriesMessageDriver</code> is a singleton object that provides support for 
 * message-based command and event processing via MQSeries.
 *
 * <p>A <code>MQSeriesMessageDriver</code> maintains an Input Queue from which command
 * or event requests are received.  There is also an In-Progress Queue: for forward
 * recovery purposes, received messages are moved to this in-progress queue before being
 * processed, and are removed from it once accepted.  Queue manager and queue connections
 * are obtained from resource pools.
 *
 * <p>As part of the <code>MQSeriesMessageDriver</code>'s <code>init</code> method, the
 * current depth of the In-Progress Queue is checked; if there are messages in the queue,
 * the action to take is specified using the <code>InDoubtEvents</code> configuration property.
 * <ul><li><code>Ignore</code> - proceed with service, only tracing the number of messages</li>
 *     <li><code>LogError</code> - proceed with service but log a message</li>
 *     <li><code>Fail</code> - initialization fails</li>
 *     <li><code>Reprocess</code> - messages from the in-progress queue are resubmitted for processing</li></ul>
 *
 */

public class MQSeriesMessageDriver {
    /**
     * These three option objects are static and shared by every call on the driver, so changing
     * one of their fields changes the behaviour of every put or get that uses it. This one is used
     * only for datagram and request puts.
     */
    private static final MQPutMessageOptions defaultPMO = new MQPutMessageOptions();
    static {
        defaultPMO.options = 64;
    }
	
    /**
     * Used for every get from the input and in-progress queues, including the removal in
     * acceptMessage. Whether those gets join the commit or backout on inputQMgr depends on these
     * options.
     */
    private static final MQGetMessageOptions requestGMO = new MQGetMessageOptions();
    static {
        requestGMO.options = 16386;
    }

    /**
     * Used for the put to the in-progress queue in getNextMessage, and for the archive copy and
     * replies in acceptMessage; each comes before the single commit there.
     */
    private static final MQPutMessageOptions responsePMO = new MQPutMessageOptions();
    static {
        responsePMO.options = 2;
    }
	
    /**
     * getInstance creates the object but does not initialise it. init must run before any other
     * method, because the pools and the input queue manager are null until then.
     */
    private static MQSeriesMessageDriver instance = null;
	
    private String qMgrName;                   // shared queue manager name

    private MQQueueManager inputQMgr = null;    // queue manager associated with the input and in-progress queues.

    private MQQueue inputQueue = null;          // input ("current") queue
    private MQQueue inProgressQueue = null;     // in-progress queue where messages are put between receipt and processing
    private MQMessage inProgressMessage = null; // the message currently in progress; null if none
    private String replyToQueueName = null;     // name of queue receiving replies to all issued service requests
    private boolean recoverFlag = false;        // if true, an in-progress message needs to be reprocessed

    private ResourcePool qMgrPool, queuePool;

    private Hashtable envProps;

    private FileOutputStream traceStream = null; // file receiving MQSeries API trace output; null if none
	
    /**
	 * Construct an <code>MQSeriesMessageDriver</code> instance.
	 *
	 */
    private MQSeriesMessageDriver() {
    }
	
    /**
	 * Initialize this <code>MQSeriesMessageDriver</code> by immediately checking for any
     * messages in the in-progress queue.  If any are found, error recovery processing will
     * be performed based on the value of the <code>InDoubtEvents</code> configuration
     * property.
     * 
     * @throws <code>ConfigurationException</code> if an invalid configuration is detected
	 */
    public void init() throws ConfigurationException {
        // Read the queue manager and reply queue names.
        qMgrName = JavaConnectorUtil.getConfigProp("MQSeriesQueueManager");
        // Read even when no input queue is configured, because putRequest uses it as the reply
        // queue for every request.
        replyToQueueName = JavaConnectorUtil.getConfigProp("ReplyToQueue");
		
        try {
            // Build the environment and turn tracing on or off before the pools exist, so the
            // first queue manager connection already uses these settings.
            envProps = configureMQEnvironment();
            configureAPITracing();
            qMgrPool = new ResourcePool("QueueManagerPool",
                                        new MQQueueManagerResourceFactory(),
                                        1L, 0L, 150000L);
            queuePool = new ResourcePool("QueuePool", 
                                         new MQQueueResourceFactory(), 0L, 0L, 150000L);
            // Acquire a queue manager connection for the shared input queue processing.
            inputQMgr = acquireQMgr(qMgrPool, qMgrName, null, envProps);
			
            // If an input queue has been named, perform additional configuration.
            String inputQueueName = JavaConnectorUtil.getConfigProp("InputQueue");
            // Without an input queue, the in-progress queue is never opened, and getNextMessage
            // always returns null. A non-null inProgressQueue therefore implies a non-null
            // inputQueue, which acceptMessage relies on when it builds a response.
            if (inputQueueName != null && inputQueueName.length() > 0) {
                // Acquire a queue connection for the input queue.
                inputQueue = acquireQueue(queuePool, inputQMgr, null, inputQueueName, 2);
			    
                String inProgressQueueName = JavaConnectorUtil.getConfigProp("InProgressQueue");
                // Only a missing property fails here.
                if (inProgressQueueName == null) {
                    // When there is an input queue configured, ensure there is also an in-progress queue name.				
                    String msg = Util.generateMsg(22000, 6,
                                                  new Object[] {"InProgressQueue"});
                    throw new ConfigurationException(msg);
                }					

                // Acquire a shared queue connection for the in-progress queue.
                inProgressQueue = acquireQueue(queuePool, inputQMgr, null, inProgressQueueName, 50);

                // Check for any "in-doubt" messages in the in-progress queue from a previous execution.
                int currentDepth = -1;
                try {
                    currentDepth = inProgressQueue.getCurrentDepth();
                } catch (MQException ex) {
                    String msg = Util.generateMsg(40002, 6,
                                                  new Object[] {Util.describe(inProgressQueue), MQSeriesMessageDriver.describeException(ex)});
                    throw new ConfigurationException(msg);
                }
			    
                // At depth 0, InDoubtEvents is never read, so a bad or absent value goes unnoticed
                // until a later start finds messages left behind.
                if (currentDepth > 0) {
                    // In-doubt messages are in the queue; do error recovery.
                    String action = JavaConnectorUtil.getConfigProp("InDoubtEvents");
                    if ("Ignore".equals(action)) {
                        Util.traceInfo(this, new StringBuffer().
                                       append("Ignoring ").append(currentDepth).
                                       append(" message(s) in queue \"").append(Util.describe(inProgressQueue)).
                                       append("\".").toString(), 3);
                    } else if ("LogError".equals(action)) {
                        Util.generateAndLogMsg(32000, 6,
                                               new Object[] {String.valueOf(currentDepth), Util.describe(inProgressQueue)});
                    } else if ("Fail".equals(action)) {
                        String msg = Util.generateMsg(32000, 6, 
                                                      new Object[] {String.valueOf(currentDepth), Util.describe(inProgressQueue)});
                        throw new ConfigurationException(msg);
                    } else if (!"Reprocess".equals(action)) {
                        // An unset InDoubtEvents also ends up here, because a null action matches
                        // none of the four names. Init then fails, but only when the in-progress
                        // queue is non-empty.
                        List validValues = Arrays.asList(new String[] {
                            "Fail", "Ignore", 
                            "LogError", "Reprocess"
                        });
			            
                        String msg = Util.generateMsg(22001, 6,
                                                      new Object[] {"InDoubtEvents", action, validValues});
                        throw new ConfigurationException(msg);
                    } else {
                        Util.traceInfo(this, new StringBuffer().
                                       append("Connector to reprocess ").append(currentDepth).
                                       append(" message(s) from queue \"").append(Util.describe(inProgressQueue)).
                                       append("\" during next poll for events.").toString(), 3);
                        // Nothing is resubmitted yet. The flag makes getNextMessage drain the
                        // in-progress queue before it reads the input queue.
                        recoverFlag = true;
                    }
                }	
            } else {            
                // No input queue configured; log it.
                Util.generateAndLogMsg(33000, 1, 
                                       new Object[] {"InputQueue"});
            }
        } catch (FatalProcessingException ex) {
            // Resource acquisition failures during init reach the caller as configuration errors.
            // Only the text of the original message is kept.
            throw new ConfigurationException(ex.getMessage());
        }
    }
	
    private Hashtable configureMQEnvironment() throws ConfigurationException {
        Hashtable props = new Hashtable();
		
        // Always connect to the MQ server as a client.
        props.put("transport", "MQSeries Client");
			
        String channel = JavaConnectorUtil.getConfigProp("MQSeriesChannel");
        // Blank properties are left out of the map, so the connection falls back to whatever
        // MQEnvironment supplies for that key.
        if (channel != null && channel.length() > 0) {
            props.put("channel", channel);
        }
			
        String port = JavaConnectorUtil.getConfigProp("MQSeriesPort");
        if (port != null && port.length() > 0) {
            try {
                // A non-numeric value stops init with a configuration error and is never silently
                // dropped.
                props.put("port", new Integer(port));
            } catch (NumberFormatException ex) {
                String msg = Util.generateMsg(22001, 6,
                                              new Object[] {"MQSeriesPort", port, "a positive integer"});
                throw new ConfigurationException(msg);
            }
        }
			
        String hostName = JavaConnectorUtil.getConfigProp("MQSeriesHostName");
        if (hostName != null && hostName.length() > 0) {
            props.put("hostname", hostName);
        }
			
        String ccsid = JavaConnectorUtil.getConfigProp("MQSeriesCCSID");
        if (ccsid != null && ccsid.length() > 0) {
            try {
                props.put("CCSID", new Integer(ccsid));
            } catch (NumberFormatException ex) {
                String msg = Util.generateMsg(22001, 6,
                                              new Object[] {"MQSeriesCCSID", ccsid, "a positive integer"});
                throw new ConfigurationException(msg);
            }
        }
        Util.traceInfo(this, 
                       new StringBuffer().append("Set MQSeries connection environment as follows: ").
                       append(props).toString(), 5);
        return props;
    }
	
    private void configureAPITracing() throws ConfigurationException {
        String traceLevelProp = JavaConnectorUtil.getConfigProp("MQSeriesAPITraceLevel");
        int traceLevel = 0;
        if (traceLevelProp != null && traceLevelProp.length() > 0) {
            try {
                // Values above 5 are capped rather than rejected, and zero or negative values turn
                // tracing off. For example, "9" gives level 5 and "-1" disables tracing.
                traceLevel = Math.min(Integer.parseInt(traceLevelProp), 5);
            } catch (NumberFormatException ex) {
                String msg = Util.generateMsg(22001, 6,
                                              new Object[] {"MQSeriesAPITraceLevel", traceLevelProp, "0-5"});
                throw new ConfigurationException(msg);
            }
        } 
        if (traceLevel > 0) {
            String traceFileName = JavaConnectorUtil.getConfigProp("MQSeriesAPITraceFileName");
            if (traceFileName == null || traceFileName.length() == 0 || traceFileName.equalsIgnoreCase("STDOUT")) {
                MQEnvironment.enableTracing(traceLevel);
                closeTraceStream();
            } else {
                // FileOutputStream replaces an existing file's content, so each init starts a
                // fresh trace file.
                File file = new File(traceFileName);
                try {
                    FileOutputStream stream = new FileOutputStream(file);
                    MQEnvironment.enableTracing(traceLevel, stream);
                    closeTraceStream();
                    traceStream = stream;
                } catch (IOException ex) {
                    String msg = Util.generateMsg(22003, 6,
                                                  new Object[] {file, "MQSeriesAPITraceFileName", ex.getMessage()});
                    throw new ConfigurationException(msg);
                }
            }
            Util.traceInfo(this, "MQSeries API tracing enabled.", 4);
        } else {
            // Tracing is explicitly disabled when the level is 0, so a setting from an earlier
            // init does not carry over.
            MQEnvironment.disableTracing();
            closeTraceStream();
        }
        // This static library field is set on every init, whatever the trace level.
        MQException.log = null;
    }

    private void closeTraceStream() {
        if (traceStream != null) {
            try {
                traceStream.close();
            } catch (IOException ignore) { }
            traceStream = null;
        }
    }

    private void backoutQuietly() {
        try {
            inputQMgr.backout();
        } catch (MQException ignore) { }
    }
	
    /**
     * Retrieve the single <code>MQSeriesMessageDriver</code> object.  If one doesn't exist yet,
     * then one is created.
     * @return MQSeriesMessageDriver
     */
    public static MQSeriesMessageDriver getInstance() {
        if (instance == null) {
            instance = new MQSeriesMessageDriver();
        }
        return instance;
    }
	
    /**
     * If the <code>MQSeriesMessageDriver</code> was initialized with an attribute requesting message
     * recovery, then this method retrieves a message from the in-progress queue.  The retrieval is
     * backed out so that the message stays on the in-progress queue until <code>acceptMessage</code>
     * is called.  Otherwise, when an input queue has been named, then messages are retrieved in a
     * single syncpoint transaction from the input queue and added to the in-progress queue.  The
     * retrieved message will be returned, but not removed from the in-progress queue.
     *   
     * @return MQMessage  the next message to be processed or <code>null</code> if there are
     *           no additional messages waiting on the input and in-progress queues 
     * @throws  FatalProcessingException if one of the MQSeries API has an error
     * @throws  IllegalStateException if there is an in-progress message as yet unprocessed
     */ 
    public MQMessage getNextMessage() throws FatalProcessingException {
        Util.traceMethodEnter(this, "getNextMessage", null);

        // Only one message may be in progress at a time. acceptMessage must succeed, which clears
        // the field, before the next one can be fetched.
        if (inProgressMessage != null) {
            throw new IllegalStateException("Cannot retrieve next message without accepting last");
        } else if (recoverFlag && inProgressQueue != null) {
            // In recovery mode, check for in-doubt messages.
            MQMessage message = new MQMessage();
            // Clearing the id so the get is not restricted to one particular message id.
            message.messageId = MQC.MQMI_NONE;
            try {
                // Read from the in-progress queue, then back out so the message stays there.
                inProgressQueue.get(message, requestGMO);
                // The backout returns the message to the in-progress queue. The connector works on
                // the copy read here, and acceptMessage removes the queued one later.
                inputQMgr.backout();
                inProgressMessage = message;
                Util.traceInfo(this, "Reprocessing message \"" +
                               Util.describe(message) + ".", 5);
            } catch (MQException ex) {
                // Reason code 2033 is the one outcome treated as an empty queue rather than a
                // failure. Here it ends recovery mode, and the same call goes on to the input
                // queue.
                if (ex.reasonCode != 2033) {
                    String msg = Util.generateMsg(40009, 7,
                                                  new Object[] {inProgressQueue.name, 
                                                                MQSeriesMessageDriver.describeException(ex)});
                    throw new FatalProcessingException(msg);
                } 
                recoverFlag = false;
                Util.traceInfo(this, "No more messages available for reprocessing.", 
                               5);
            }
        }
		
        // Runs both in normal mode and in the call that finds the in-progress queue empty, so
        // recovery hands over to normal input without returning null in between.
        if (inProgressMessage == null && inputQueue != null) {
            // Check the input queue.
            MQMessage message = new MQMessage();
            message.messageId = MQC.MQMI_NONE;
            try {
                // Get a message off the input queue, put it on the in-progress queue.
                inputQueue.get(message, requestGMO);
                // The put on the in-progress queue comes before the commit. Committing both
                // together moves the message from input to in-progress as one step.
                inProgressQueue.put(message, responsePMO);
                inputQMgr.commit();
                inProgressMessage = message;

                Util.traceInfo(this, new StringBuffer().
                               append("Moved message ").append(Util.describe(inProgressMessage)).
                               append(" from queue \"").append(inputQueue.name).
                               append("\" to queue \"").append(inProgressQueue.name).
                               append("\".").toString(), 5);
            } catch (MQException ex) {
                // An empty input queue is not an error; the method then returns null.
                if (ex.reasonCode != 2033) {
                    backoutQuietly();
                    String msg = Util.generateMsg(40009, 7,
                                                  new Object[] {inputQueue.name, 
                                                                MQSeriesMessageDriver.describeException(ex)});
                    throw new FatalProcessingException(msg);
                } else {
                    inProgressMessage = null;
                }
            }
        }
		
        Util.traceMethodExit(this, "getNextMessage", null, inProgressMessage);
        return inProgressMessage;
    }   

    /**
     * After a currently retrieved message has been successfully processed, a
     * connector calls this method to remove the message from the in-progress queue and
     * allow another <code>getNextMessage</code> call to be issued.  If a non-empty 
     * <code>archiveQueueName</code> is provided, then this message is then copied into the
     * specified queue.
     * 
     * @param archiveQueueName  the name of a queue in which the current
     *            message is to be copied or <code>null</code> if no
     *            archiving is requested
     * @throws  FatalProcessingException if one of the MQSeries API has an error
     */
    public void acceptMessage(String archiveQueueName) throws FatalProcessingException {
        // With no response, only the removal and the optional archive copy are done before the
        // commit.
        acceptMessage(archiveQueueName, null);
    }
	
    /**
     * Same as <code>acceptMessage(String)</code>; in addition, if an <code>MQMessage</code>
     * response is provided, it is put on the reply-to queue of the message currently being
     * processed.
     */
    public void acceptMessage(String archiveQueueName, MQMessage response) throws FatalProcessingException {
        // If no message is in progress, the whole call does nothing. A response passed in is then
        // neither sent nor logged.
        Object[] traceArgs = new Object[] {archiveQueueName, response};
        Util.traceMethodEnter(this, "acceptMessage", traceArgs);

        // Remove the current message from the in-progress queue.
        if (inProgressMessage != null) {
            try {
                // Reading into the same object that getNextMessage returned, so this get runs with
                // the ids that the earlier get filled in.
                inProgressQueue.get(inProgressMessage, requestGMO);
                Util.traceInfo(this, new StringBuffer().
                               append("Removed message ").append(Util.describe(inProgressMessage)).
                               append(" from queue \"").append(inProgressQueue.name).
                               append("\".").toString(), 5);
            } catch (MQException ex) {
                String errMsg = Util.generateMsg(31004, 7,
                                                 new Object[] {Util.describe(inProgressMessage), Util.describe(inProgressQueue)});
                throw new FatalProcessingException(errMsg);
            }	    
			
            // Copy the message into the archive queue, if requested.
            if (archiveQueueName != null && archiveQueueName.trim().length() > 0) {
                // The archive and reply queues are opened through inputQMgr, so their puts run on
                // the same connection that the commit below applies to.
                MQQueue queue = null;
                try {
                    Util.traceInfo(this, new StringBuffer().
                                   append("Archiving message ").append(Util.describe(inProgressMessage)).
                                   append(" in queue \"").append(archiveQueueName).
                                   append("\".").toString(), 5);
                    queue = acquireQueue(queuePool, inputQMgr, null, archiveQueueName, 16);
                    queue.put(inProgressMessage, responsePMO);
                    Util.traceInfo(this, new StringBuffer().
                                   append("Archived message ").append(Util.describe(inProgressMessage)).
                                   append(" in queue \"").append(queue.name).
                                   append("\".").toString(), 5);
                } catch (MQException ex) {
                    backoutQuietly();
                    String msg = Util.generateMsg(40003, 7,
                                                  new Object[] {archiveQueueName, MQSeriesMessageDriver.describeException(ex)});
                    throw new FatalProcessingException(msg);
                } finally {
                    if (queue != null)
                        queuePool.returnResource(queue);
                }
            }
			
            // Send the response message, if any.
            if (response != null) {
                MQQueue queue = null;
                try {
                    // Identify the responding queue and queue manager.
                    response.replyToQueueName = inputQueue.name;
                    // Replies to this response are directed to the connector's own input queue and
                    // its queue manager.
                    response.replyToQueueManagerName = inputQueue.connectionReference.name;
			    
                    // Respond only if the current message names a reply-to queue.
                    if (inProgressMessage.replyToQueueName.trim().length() > 0) {
                        // An all-blank reply-to name counts as none. The response is then dropped,
                        // message 40005 is logged, and the commit below still goes ahead.
                        Util.traceInfo(this, new StringBuffer().append("Issuing response to queue \"").
                                       append(inProgressMessage.replyToQueueName).append("\".").toString(), 
                                       5);
                        queue = acquireQueue(queuePool, inputQMgr, 
                                             inProgressMessage.replyToQueueManagerName,
                                             inProgressMessage.replyToQueueName, 16);
                        queue.put(response, responsePMO);
                        Util.traceInfo(this, new StringBuffer().
                                       append("Issued response:\n").append(dumpMessage(response)).
                                       toString(), 5);
                    } else {
                        Util.generateAndLogMsg(40005, 
                                               6, (Object[])null);
                    }
                } catch (MQException ex) {
                    backoutQuietly();
                    String msg = Util.generateMsg(40004, 7,
                                                  new Object[] {inProgressMessage.replyToQueueName, 
                                                                inProgressMessage.replyToQueueManagerName, 
                                                                MQSeriesMessageDriver.describeException(ex)});
                    throw new FatalProcessingException(msg);
                } finally {
                    if (queue != null) {
                        queuePool.returnResource(queue);
                    }
                }
            }
			
            // Commit all the syncpoint messaging work.
            try {
                // The field is cleared only after the commit succeeds. If an earlier step or the
                // commit throws, the message stays in progress, and getNextMessage keeps refusing
                // until acceptMessage succeeds.
                inputQMgr.commit();
                Util.traceInfo(this, new StringBuffer().
                               append("Committed retrieval and processing of message ").
                               append(Util.describe(inProgressMessage)).append(".").toString(), 5);
                inProgressMessage = null;
            } catch (MQException ex) {
                backoutQuietly();
                String msg = Util.generateMsg(40006, 6,
                                              new Object[] {MQSeriesMessageDriver.describeException(ex)});
                throw new FatalProcessingException(msg);
            }
        }
        Util.traceMethodExit(this, "acceptMessage", traceArgs, Util.NO_VALUE);
    }

    /**
     * Send a fire-and-forget MQSeries command datagram message to the specified
     * <code>queueName</code>.
     *
     * @param message  the MQMessage to send
     * @param queueName  the name of the queue to which the message should be posted
     * @throws  FatalProcessingException if one of the MQSeries API calls returns with an error
     */
	
    public void putDatagram(MQMessage message, String queueName) throws FatalProcessingException {
        Object[] traceArgs = new Object[] {message, queueName};
        Util.traceMethodEnter(this, "putDatagram", traceArgs);

        MQQueueManager manager = null;
        MQQueue queue = null;
		
        try {
            // Acquire resources required for posting this particular command.
            manager = acquireQMgr(qMgrPool, qMgrName, message.userId, envProps);
            // The queue manager is acquired with the message's user id, so the put runs under that
            // identity. Both resources are returned in the finally block even when the put fails.
            queue = acquireQueue(queuePool, manager, null, queueName, 16);
			
            // The caller's message object is modified. dumpMessage labels type bit 8 as
            // "datagram".
            message.messageType = 8;
		    
            // Send the command message.
            try {
                queue.put(message, defaultPMO);
                Util.traceInfo(this, new StringBuffer().
                               append("Put datagram in queue \"").
                               append(Util.describe(queue)).append("\".").toString(), 3);
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    Util.traceInfo(this, new StringBuffer().
                                   append("Datagram message:\n").append(dumpMessage(message)).toString(), 
                                   5);
                }
            } catch (MQException ex) {
                String msg = Util.generateMsg(40003, 7,
                                              new Object[] {queueName, MQSeriesMessageDriver.describeException(ex)});
                throw new FatalProcessingException(msg);
            }
        } finally {
            if (manager != null)
                qMgrPool.returnResource(manager);
            if (queue != null)
                queuePool.returnResource(queue);
        }
        Util.traceMethodExit(this, "putDatagram", traceArgs, Util.NO_VALUE);
    }
	
    /**
     * Send an MQSeries command request message to the specified <code>queueName</code>
     * and return the reply message or null if waiting too long.
     *
     * @param message  the MQMessage to send
     * @param queueName  the name of the queue to which the message should be posted
     * @param timeoutMillis  the number of milliseconds to wait for a response
     * @return  the MQMessage that is the reply or null if none received before timeout
     * @throws  InterruptedException if this thread is interrupted  while waiting for the reply
     * @throws  FatalProcessingException if one of the MQSeries API calls returns with an error
     */
	
    public MQMessage putRequest(MQMessage message, String queueName, long timeoutMillis) 
        throws FatalProcessingException, InterruptedException {
        
        Object[] traceArgs = new Object[] {message, queueName, new Long(timeoutMillis)};
        Util.traceMethodEnter(this, "putRequest", traceArgs);

        MQMessage response = null;
        MQQueueManager manager = null;
        MQQueue requestQueue = null;
        MQQueue replyQueue = null;
				
        try {
            // Acquire resources required for posting this particular command.
            manager = acquireQMgr(qMgrPool, qMgrName, message.userId, envProps);
            requestQueue = acquireQueue(queuePool, manager, null, queueName, 16);
            replyQueue = acquireQueue(queuePool, manager, null, replyToQueueName, 
                                      2);
	    
            message.messageType = 1;
            message.replyToQueueManagerName = replyQueue.connectionReference.name;
            // The caller's message gets a new type, reply-to fields and correlation id, so reusing
            // it afterwards sends those values.
            message.replyToQueueName = replyQueue.name;
	    
            // Generate an approximately unique correlation id for matching the reply.
            message.correlationId = new StringBuffer().
                append(Integer.toHexString(message.hashCode())).append("@").
                append(Long.toHexString(System.currentTimeMillis())).
                toString().getBytes();
            
            // Send the command message.
            try {
                // The correlation id built above is hex hashCode, then "@", then the hex current
                // time. For example, hashCode 1715004 and time 1000 ms give "1a2b3c@3e8". Two
                // requests from the same object in the same millisecond would get the same id.
                requestQueue.put(message, defaultPMO);
                Util.traceInfo(this, new StringBuffer().
                               append("Put request in queue \"").
                               append(requestQueue.name).append("\".").toString(), 
                               3);
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    Util.traceInfo(this, new StringBuffer().
                                   append("Request message:\n").append(dumpMessage(message)).toString(), 
                                   5);
                }
            } catch (MQException ex) {
                String msg = Util.generateMsg(40003, 7,
                                              new Object[] {queueName, MQSeriesMessageDriver.describeException(ex)});
                throw new FatalProcessingException(msg);
            }
            response = new MQMessage();
            // The reply is looked up by this correlation id, using match options 2 and get options
            // that differ from the shared requestGMO.
            response.correlationId = message.correlationId;
            MQGetMessageOptions options = new MQGetMessageOptions();
            options.options = 16389;
            options.matchOptions = 2;
			
            Util.traceInfo(this, new StringBuffer().
                           append("Monitoring queue \"").append(replyQueue.name).
                           append("\" for response.").toString(), 3);

            // Wait for the reply message, giving up after the specified timeout
            boolean messageReceived = false;
            long startTime = System.currentTimeMillis();
            // If timeoutMillis is zero or negative, the loop never runs, no get is attempted, and
            // null is returned.
            while (System.currentTimeMillis() - startTime < timeoutMillis) {
                try {
                    // Thread.interrupted clears the flag. The thrown InterruptedException is then
                    // the only trace of the interrupt, and the finally block still returns all
                    // pooled resources.
                    if (Thread.interrupted()) {
                        throw new InterruptedException(new StringBuffer().
                                                       append(Thread.currentThread()).
                                                       append(" interrupted while waiting for response message.").toString());
                    }
                    // To ensure we can detect thread interruption in a timely fashion.
                    options.waitInterval = (int)Math.min(timeoutMillis, 1000L);
                    // Each get waits at most 1000 ms, so interrupts are seen about once a second.
                    // The last wait is not shortened to the time left, so the call can run up to
                    // one interval past the timeout. For example, a 2500 ms timeout can end near
                    // 3000 ms.
                    replyQueue.get(response, options);
                    Util.traceInfo(this, new StringBuffer().
                                   append("Received response in ").
                                   append(System.currentTimeMillis() - startTime).
                                   append(" ms.").toString(), 3);
				
                    messageReceived = true;
                    break;
                } catch (MQException ex) {
                    if (ex.reasonCode != 2033) {
                        String msg = Util.generateMsg(70003, 
                                                      6, new Object[] {MQSeriesMessageDriver.describeException(ex)});
                        throw new FatalProcessingException(msg);
                    }
                }
            }
			
            // A reply arriving after the timeout is left on the reply queue. Any later request
            // whose correlation id differs will skip it.
            if (!messageReceived) {
                response = null;
            }
        } finally {
            if (requestQueue != null) {
                queuePool.returnResource(requestQueue);
            }
            if (replyQueue != null) {
                queuePool.returnResource(replyQueue);
            }
            if (manager != null) {
                qMgrPool.returnResource(manager);
            }
        }
        Util.traceMethodExit(this, "putRequest", traceArgs, response);
        return response;
    }

    /**
     * Close this message driver and its MQSeries resources when no longer needed.
     */
	
    public void close() throws FatalProcessingException {
        // Return pooled resources and close the pools, ignoring any errors since we're just closing.
        try {
            // Resources are returned before the pools are closed. Each step has its own try so
            // that one failure does not stop the rest.
            qMgrPool.returnResource(inputQMgr);
        } catch (Exception ignore) { }
        try {
            if (inputQueue != null) queuePool.returnResource(inputQueue);
        } catch (Exception ignore) { }
        try {
            if (inProgressQueue != null) queuePool.returnResource(inProgressQueue);
        } catch (Exception ignore) { }

        try {
            qMgrPool.close();
        } catch (Exception ignore) { }
        try {
            queuePool.close();
        } catch (Exception ignore) { }
        try {
            if (traceStream != null) {
                MQEnvironment.disableTracing();
                closeTraceStream();
            }
        } catch (Exception ignore) { }
    }
	
    public static String getMessageText(MQMessage message) throws FatalProcessingException {
        Object[] traceArgs = new Object[] {message};
        Util.traceMethodEnter(MQSeriesMessageDriver.class, "getMessageText", traceArgs);

        StringBuffer buf = new StringBuffer();
        try {
            // Rewind first so the full content is read however far earlier reads have moved the
            // cursor. The cursor is left at the end afterwards.
            message.seek(0);
            // Character sets 437 and 819 are read in one piece. All others are read line by line,
            // and each line, including the last, gets "\n" appended in the result.
            switch (message.characterSet) {
            case 437:
            case 819:
                buf.append(message.readString(message.getDataLength()));
                break;
            default:
                // The loop ends when no unread data is left, which relies on each readLine moving
                // the cursor forward.
                while (message.getDataLength() > 0) {
                    buf.append(message.readLine());
                    buf.append("\n");
                }
                break;
            }
        } catch (IOException ex) {
            String msg = Util.generateMsg(40007, 7,
                                          new Object[] {new StringBuffer().append(ex.getClass().getName()).append(" ").
                                          append(ex.getMessage()).toString()});
            throw new FatalProcessingException(msg);
        }
        String ret = buf.toString();
        Util.traceMethodExit(MQSeriesMessageDriver.class, "getMessageText", traceArgs, ret);
        return ret;
    }
	
    public static void setMessageText(MQMessage message, String text) throws FatalProcessingException {
        try {
            // Set before writeString, because writeString converts the text using the message's
            // character set.
            message.characterSet = 1208;
            message.writeString(text);
        } catch (IOException ex) {
            String msg = Util.generateMsg(40008, 7,
                                          new Object[] {ex.getClass().getName() + " " + ex.getMessage()});
            throw new FatalProcessingException(msg);
        }
    }
	
    // Util methods
    public static String dumpMessage(MQMessage message) {
        StringBuffer buf = new StringBuffer();
        buf.append("message: ");
        if (message == null) {
            buf.append("(null pointer)");
        } else {
            try {
                buf.append(message.getClass().getName());
                buf.append("\n\tformat: ").append(message.format);
                buf.append("\n\tlength (bytes): ").append(message.getMessageLength());
                buf.append("\n\tmessageId: ").append(getHexValue(message.messageId));
                buf.append(" (").append(new String(message.messageId)).append(")");
                buf.append("\n\tcorrelationId: ").append(getHexValue(message.correlationId));
                buf.append(" (").append(new String(message.correlationId)).append(")");
                buf.append("\n\tuserId: ").append(message.userId);
                buf.append("\n\treplyToQueueName: ").append(message.replyToQueueName);
                buf.append("\n\treplyToQueueManagerName: ").append(message.replyToQueueManagerName);
                List typeNames = new ArrayList();
                if ((message.messageType & 8) == 8) {
                    typeNames.add("datagram");
                }
                if ((message.messageType & 1) == 1) {
                    typeNames.add("request");
                }
                if ((message.messageType & 2) == 2) {
                    typeNames.add("reply");
                }
                buf.append("\n\tmessage type: ").append(message.messageType).append(' ').append(typeNames);
                List reportNames = new ArrayList();
                if ((message.report & 0x40) == 64) {
                    reportNames.add("pass correlation ID");
                }
                if ((message.report & 0x40) == 0) {
                    reportNames.add("copy message ID to correlation ID");
                }
                buf.append("\n\treport options: ").append(message.report).append(' ').append(reportNames);
                buf.append("\n\tcharacter set: ").append(message.characterSet);
                buf.append("\n\tencoding: ").append(message.encoding);
                // Reading the content moves the message's read cursor, so a dump made before a get
                // of the body would change what that get sees. Here dumps are only taken after the
                // message has been put.
                buf.append("\n(begin content dump)\n").append(getMessageText(message)).append("\n(end content dump)");
            } catch (Exception ex) {
                buf.append("\n\tException thrown: ").append(ex);
            }
        }
        return buf.toString();
    }
	
    private static String getHexValue(byte[] value) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length; i++) {
            buf.append(Integer.toHexString(value[i]));
        }
        return buf.toString();
    }
	
    public static String describeException(MQException ex) {
        StringBuffer buf = new StringBuffer();
		
        buf.append(ex.getMessage());
        String reason = null;
        switch (ex.reasonCode) {
        case 2085:
            reason = "Unknown object name";
            break;
        case 2046:
            reason = "Invalid options specified for operation";
            break;
        case 2037:
            reason = "Object not open for input";
            break;
        case 2038:
            reason = "Object not open for inquiry.";
            break;
        case 2059:
            reason = "Queue manager not available";
            break;
        case 2009:
            reason = "Connection broken";
            break;
        case 2017:
            reason = "Handle not available.";
            break;
        case 2035:
            reason = "User not authorized.";
            break;
        case 2026:
            reason = "Message descriptor not valid";
            break;
        }
        // Reason codes not listed above produce only the exception's own message.
        if (reason != null)
            buf.append(" [").append(reason).append(']');
        return buf.toString();
    }

	
    /**
     * Acquire an MQQueueManager resource from the given pool.
     *
     */
    private MQQueueManager acquireQMgr(ResourcePool pool, String qMgrName, 
                                       String userID, Map mqEnvProps)
        throws FatalProcessingException {
        Map spec = new HashMap();
        spec.put("QueueManagerName", qMgrName);
        // The user id is written into the map passed in, which is the shared envProps in every
        // call here. A value set here stays in that map for later acquisitions made without a user
        // id.
        if (userID != null) mqEnvProps.put("userID", userID);
        spec.put("MQEnvProps", mqEnvProps);
        try {
            // Interruption and creation failures both become FatalProcessingException with only
            // the message text, so the interrupt is not re-raised to the caller.
            return (MQQueueManager)pool.acquireResource(spec);
        } catch (InterruptedException ex) {
            throw new FatalProcessingException(ex.getMessage());
        } catch (CreateResourceException ex) {
            throw new FatalProcessingException(ex.getMessage());
        }
    }
	
    /**
     * Acquire an MQQueue resource from the given pool.
     *
     */
    public MQQueue acquireQueue(ResourcePool pool, MQQueueManager fromManager,
                                String toManagerName, String queueName, int openOptions) 
        throws FatalProcessingException {
        Map spec = new HashMap();
        // The pool gets the opening queue manager, the target queue manager name (null means the
        // opening one) and the open options. Queues opened for different purposes are requested
        // with different option values.
        spec.put("FromQueueManager", fromManager);
        spec.put("ToQueueManagerName", toManagerName);
        spec.put("ToQueueName", queueName);
        spec.put("OpenOptions", new Integer(openOptions));
        try {
            return (MQQueue)pool.acquireResource(spec);
        } catch (InterruptedException ex) {
            throw new FatalProcessingException(ex.getMessage());
        } catch (CreateResourceException ex) {
            throw new FatalProcessingException(ex.getMessage());
        }
    }
	
}
