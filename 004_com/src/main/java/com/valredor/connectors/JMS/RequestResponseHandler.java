package com.valredor.connectors.JMS;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * This class implements a request/response support over JMS to allow for a synchronous processing of JMS messages.<br>
 * A consumer will be established on the request message's reply-to queue and will wait up to the given timeout
 * for a response message. The consumer will be closed once the wait is over.<br>
 * <br>
 * Usage:<br>
 * <code><br>
 * RequestResponseHandler reqResp = new RequestResponseHandler(qConnection);<br>
 * Message requestMessage = ...;<br>
 * requestMessage.setJMSReplyTo(reqResp.getReplyToQueue());<br>
 * <br>
 * QueueSender sender = queueSession.createSender(queue);<br>
 * sender.send(requestMessage);<br>
 * <br>
 * reqResp.getResponse(requestMessage, 30000, busObj);<br>
 * </code><br>
 * 
 *
 */

public class RequestResponseHandler {
    
    /**
     * Synchronous request/response over a transacted session; messages received through it count
     * as consumed only after commit.
     */
    protected final static String traceID = "RequestResponseHandler";
    protected final static String MESSAGE_SELECTOR_ID = "response_selector";
    
    /* The QueueSession we'll be using for all JMS communication */
    
    private QueueConnection conn = null;
    private QueueSession responseSession;
        
    /* Internal vars to manage the operations and state of the handler */
    
    private Queue replyToQueue = null;
    
    /**
     * Prepares the QueueSession by creating it from <code>connection</code> and creates the ReplyTo Queue
     * if one is configured.
     * 
     * @param connection is the QueueConnection to create the QueueSession for
     * 
     * @throws ConfigurationException if the QueueSession or the configured ReplyToQueue cannot be created
     */
    
    public RequestResponseHandler(QueueConnection connection)
    throws ConfigurationException {
        final String methodName = "Constructor using connection " + connection;
        WrapperUtil.traceEnter(traceID, methodName);
        
        conn = connection;
        
        try {
            // The session is transacted, so JMS ignores the acknowledge mode given here and commit
            // decides acknowledgement.
            responseSession = conn.createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);
        } catch (JMSException e) {
            String errorMsg = WrapperUtil.generateAndLogMsg(21014, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {MessageUtil.describeConnection(connection), e.getMessage()});
            throw new ConfigurationException(errorMsg);
        }
        
        // ReplyToQueue is optional; when it is not configured, getReplyToQueue returns null.
        String replyToQueueName = WrapperUtil.getConfigPropOrDefault("ReplyToQueue", null);
        
        if (replyToQueueName != null) {
            try {
                // createQueue only gives a handle to a queue the provider already knows by this
                // name.
                replyToQueue = responseSession.createQueue(replyToQueueName);
            } catch (JMSException e) {
                String errorMsg = WrapperUtil.generateAndLogMsg(22013, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {replyToQueueName, "ReplyToQueue", MessageUtil.describeConnection(connection), e.getMessage()});
                throw new ConfigurationException(errorMsg);
            }
        }
        
        WrapperUtil.traceExit(traceID, methodName);
    }
    
    /**
     * Waits on this reply queue for the response message. The response is identified
     * by having the request message's ID as its CorrelationID, or by the selector configured
     * in the business object's verb ASI. Anything else is ignored.<br>
     * <br>
     * A <code>requestMessage</code>'s reply to Queue <u>must</u> be set prior to calling this method. 
     * 
     * @param requestMessage the request message with a matching ReplyTo Queue to use to find the response
     * @param responseTimeout how long to wait for the response
     * @param busObj the business object whose verb ASI may hold a response selector
     * 
     * @return the response or <code>null</code> if none could be found
     * 
     * @throws UnrecoverableProcessingException in case of some JMS error
     */
    
    public Message getResponse(Message requestMessage, long responseTimeout, BusinessObjectInterface busObj) throws UnrecoverableProcessingException {
        final String methodName = "getResponse for thread " + Thread.currentThread() + " and request message " + WrapperUtil.descr(requestMessage);
        WrapperUtil.traceEnter(traceID, methodName);
        
        Message responseMessage = null;
        Thread handlerThread = Thread.currentThread();
        
        MessageConsumer consumer = null;
        ResponseListener consumerListener = null;
        
        try {
            String selector = null;
            // The verb's ASI entry "response_selector", if present, replaces the correlation-ID
            // match.
            String messageSelector = getASIValOfVerb(busObj, MESSAGE_SELECTOR_ID);
            
            // Without the ASI entry, the response must carry the request's message ID as its
            // correlation ID. LIKE with no wildcard matches the whole ID.
            if (messageSelector == null) {
                // without a configured selector, match the request's message ID as correlation ID
                
                selector = "JMSCorrelationID LIKE '" + requestMessage.getJMSMessageID() + "'";
            } else {
                selector = buildQueryFromBO(busObj, messageSelector);
            }
            // The reply-to destination must be a Queue set on the request before this call; any
            // other Destination fails the cast.
            consumer = responseSession.createReceiver((Queue) requestMessage.getJMSReplyTo(), selector);
            consumerListener = new ResponseListener(Thread.currentThread());
            consumer.setMessageListener(consumerListener);
        } catch (JMSException e) {
            String errorMsg = WrapperUtil.generateAndLogMsg(27015, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {WrapperUtil.getQueueName(replyToQueue), MessageUtil.describeConnection(conn), e.getMessage()});
            throw new UnrecoverableProcessingException(errorMsg);
        }
        
        // Sleep is the only wait, and it ends early only through an interrupt. A timeout of zero
        // or less does not wait at all and only collects a response that has already arrived.
        if (responseTimeout > 0) {
            JavaConnectorUtil.traceWrite(5, "RequestResponseHandler: " + handlerThread + " will wait up to " + responseTimeout + " millisecond(s) for a response message.");
            
            try {
                Thread.sleep(responseTimeout);
                JavaConnectorUtil.traceWrite(5, "RequestResponseHandler: " + handlerThread + " has timed out while waiting for a response.");
            } catch (InterruptedException e) {
                JavaConnectorUtil.traceWrite(5, "RequestResponseHandler: " + handlerThread + " has awoken due to an interruption.");
            }
        }
        
        // The consumer is closed before the listener's result is read, so no message can arrive
        // after that read.
        if (consumer != null) {
            try {
                consumer.close();
            } catch (JMSException e) {
                String errorMsg = WrapperUtil.generateAndLogMsg(27012, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {handlerThread.toString(), MessageUtil.describeConnection(conn), e.getMessage()});
                // A failing close throws, and any response already received is not returned.
                throw new UnrecoverableProcessingException(errorMsg);
            }
        }
        
        // Commit is needed on this transacted session to acknowledge a response the listener
        // received; without it the message would roll back when the session closes.
        try {
            ((Session) responseSession).commit();
        } catch (JMSException e) {
            // a failed commit is only logged
            WrapperUtil.generateAndLogMsg(21017, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {MessageUtil.describeConnection(conn), e.getMessage()});
        }
        
        responseMessage = consumerListener.getResponseMessage();
        
        if (responseMessage != null) {
            WrapperUtil.traceExit(traceID, "Return Response for thread " + Thread.currentThread() + " and request message " + WrapperUtil.descr(requestMessage), responseMessage);
        } else {
            WrapperUtil.traceExit(traceID, "No Response for thread " + Thread.currentThread() + " and request message " + WrapperUtil.descr(requestMessage));
        }
        
        return responseMessage;
    }
    
    /**
     * Frees resources that might have been allocated for this RequestResponseHandler instance.
     * 
     * @param timeout how long to wait for potential responses to arrive, i.e. how long to wait
     * before closing the consumer on the response queue. Ignored for now.
     * 
     * @throws JMSException if something goes wrong when closing the session
     */
    
    public void close(long timeout) throws JMSException {
       
        // The timeout argument is not used. Closing a transacted session closes its consumers and
        // rolls back anything not yet committed.
        responseSession.close();
    }
    
    /**
     * Returns the Queue that has been established for receiving reply messages.
     * @return the Queue that has been established for receiving reply messages.
     */
    
    public Queue getReplyToQueue() {
        return replyToQueue;
    }
    
    /**
     * function will take some string and subtitute the parts of the string with properties of a BO
     * @param busObj taken for conversion  
     * @param msgstr string to be converted  
     */
    public String buildQueryFromBO(BusinessObjectInterface busObj, String msgstr) throws UnrecoverableProcessingException{
        // msgstr has the form "selector:attr1,attr2". For "ID = '{1}':OrderId" the selector is "ID
        // = '{1}'" and its {1} is filled from attribute OrderId.
        Vector substVals = new Vector();
        String PropDelim = ":";
        String attDeliminator = ",";
        String context = null;
        // Empty tokens are skipped, so the selector part itself cannot contain ':'. Anything after
        // a second colon is ignored.
        StringTokenizer strTokenizer = new StringTokenizer(msgstr, PropDelim);
        String preq = null;
        String postq = null;
        try {
            preq = strTokenizer.nextToken();
            postq = strTokenizer.nextToken();
        } catch (NoSuchElementException e) {
            // A string with no ':' or nothing after it has no second token and is rejected.
            final String errorMsg = WrapperUtil.generateAndLogMsg(25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {busObj.getName(), busObj.getVerb(), e.getMessage()});
            throw new UnrecoverableProcessingException(errorMsg);
        }
        strTokenizer = new StringTokenizer(postq, attDeliminator);
        //generally it is only one but my case it might be multiple.
        int numAttrs = strTokenizer.countTokens();
        for( int k = 0 ; k < numAttrs ; k++ ) {
            // Attribute names are trimmed, so "a, b" gives "a" and "b". Their order sets the
            // placeholder numbers.
            String mAtrr = strTokenizer.nextToken().trim();
            try {
                 substVals.add(busObj.getAttribute(mAtrr));
            } catch (CxObjectNoSuchAttributeException e) {
                final String errorMsg = WrapperUtil.generateAndLogMsg(25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {busObj.getName(), busObj.getVerb(), e.getMessage()});
                throw new UnrecoverableProcessingException(errorMsg);
            }
        }
        String rescomp = substitutePlaceHolders(preq, substVals, busObj.getName(), busObj.getVerb());
        return rescomp;
    }

    /**
     * function will do the replacement of the various above defined tags
     * the preq is eventually used as the query more or less as is.
     * @param prepenmsg taken for conversion  
     * @param substVals values of Attributes taken to substitute the place holders  
     */
    public String substitutePlaceHolders ( String prependmsg, Vector substVals, String mBoname, String mVerb )
                                                       throws UnrecoverableProcessingException {
        String preq = prependmsg;
        String start = null;
        String end = null;
        int pStart = '{';
        int pEnd = '}';
        int beginIdx = 0;
        int endIdx = 0;
        int lastIncoming = 0;
        int strIdx = 0;
        String substOut = null;

        // Placeholders are 1-based: with values ["A7"], "ID = '{1}'" becomes "ID = 'A7'". The
        // number is trimmed, so "{ 1 }" also works.
        while ( (beginIdx = preq.indexOf(pStart, lastIncoming)) != -1 ) {
            if ( beginIdx + 1 >= preq.length() ) {
                // unmatched brace at the end: leave it as it is
                break;
            }
            // "{{" drops one brace and keeps a literal "{". The scan resumes after that brace.
            if ( preq.charAt(beginIdx + 1) == pStart ) {
                StringBuffer preStrStrBuffer = new StringBuffer(preq);
                preq = preStrStrBuffer.deleteCharAt(beginIdx).toString();
                lastIncoming = beginIdx + 1;
            } else if ( preq.charAt(beginIdx + 1) == pEnd ) {
                StringBuffer preStrStrBuffer = new StringBuffer(preq);
                preq = preStrStrBuffer.deleteCharAt(beginIdx).toString();
                lastIncoming = beginIdx + 1;
            } else {
                endIdx = preq.indexOf(pEnd, beginIdx+1);
                if (endIdx == -1) {
                    // unmatched brace: leave the rest of the string as it is
                    break;
                } else {
                    StringBuffer preStrStrBuffer = new StringBuffer(preq);
                    String results = preStrStrBuffer.substring(beginIdx+1, endIdx).trim();
                    try {
                        strIdx = Integer.parseInt(results);
                        // Each value must be a String. Index 0, negative or past the end raises
                        // ArrayIndexOutOfBoundsException, which is reported below.
                        Object substVal = substVals.get(strIdx - 1);
                        if (!(substVal instanceof String)) {
                            final String errorMsg = WrapperUtil.generateAndLogMsg(25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                                  new String[] {mBoname, mVerb, "value for placeholder " + strIdx + " is not a string"});
                            throw new UnrecoverableProcessingException(errorMsg);
                        }
                        substOut = ((String) substVal).replace("'", "''");
                    } catch (NumberFormatException e) {
                        final String errorMsg = WrapperUtil.generateAndLogMsg(25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                              new String[] {mBoname, mVerb, e.getMessage()});
                        throw new UnrecoverableProcessingException(errorMsg);
                    } catch (ArrayIndexOutOfBoundsException aiob) {
                        final String errorMsg = WrapperUtil.generateAndLogMsg(25008, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                                                              new String[] {mBoname, mVerb, aiob.getMessage()});
                        throw new UnrecoverableProcessingException(errorMsg);
                    }
                    preq = preStrStrBuffer.replace(beginIdx, endIdx+1, substOut).toString();
                    // The scan continues after the inserted value, so braces inside a value are
                    // never expanded.
                    lastIncoming = beginIdx + substOut.length();
                }
            }
        }
        return preq;
    }

    /**
     * Retrieves the value of the <code>keyword</code> entry from the verb's application-specific
     * information, which is a list of name=value pairs separated by semicolons.
     * @param busObj the business object whose verb ASI is searched
     * @param keyword the name of the entry to look up
     * @return the value of the entry, or <code>null</code> if there is none
     */ 
     public String getASIValOfVerb(BusinessObjectInterface busObj, String keyword) {
         // The ASI is a list of name=value pairs separated by semicolons: for
         // "a=1;response_selector=x" and keyword "response_selector" the result is "x".
         String respSelectQVal = null;
         String verbHeader = null;
         String semiColon = ";";
         String Equals = "=";
         StringTokenizer stTokenizer;
         String val = null;
         verbHeader = busObj.getVerb();
         // No verb, or no ASI text for it, means there is no value.
         if ( verbHeader == null) {
            return respSelectQVal;
         }
         verbHeader = busObj.getVerbAppText(verbHeader);
         if (verbHeader == null) {
            return respSelectQVal;
         }
         verbHeader = verbHeader.trim();
         stTokenizer = new StringTokenizer(verbHeader, semiColon);
         int maxToken = stTokenizer.countTokens();
         for(int i = 0; i < maxToken; i++) {
             String local = stTokenizer.nextToken().trim();
             // The value is everything after the first '=': "k=x=y" yields "x=y".
             StringTokenizer stTokenizer_NameVal = new StringTokenizer(local, Equals);
             String check = stTokenizer_NameVal.nextToken().trim();
             if ( check.equals(keyword)) {
                 val = null;
                 // An entry with a name but no '=' yields null, the same as a missing entry.
                 if ( stTokenizer_NameVal.hasMoreTokens() ) {
                        val  = local.substring(local.indexOf(Equals) + 1).trim();
                 }
                 respSelectQVal = val;
                 // Only the first matching entry counts.
                 break;
             }
         }
         return respSelectQVal;
     }

}
