package com.valredor.connectors.mqworkflow;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.mqworkflow.exceptions.ConfigurationException;
import com.valredor.connectors.mqworkflow.exceptions.FatalProcessingException;
import com.valredor.connectors.mqworkflow.exceptions.InvalidContentException;
import com.valredor.connectors.mqworkflow.exceptions.WfMessageException;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocument;
import com.valredor.connectors.mqworkflow.xml.WfMessageDocumentFactory;
import com.ibm.mq.MQMessage;
import com.ibm.workflow.api.FmcException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Provides a framework for sending business object requests as XML messages over MQSeries,
 * and processing the XML response messages.
 * @see MQSeriesMessageDriver
 */
public abstract class XmlBaseBOHandler extends BOHandlerBase {

	/**
	 * Threads currently processing a request (see {@link #addThreadToThreadCollection(BusinessObjectInterface, ReturnStatusDescriptor)})
	 */
	protected static final Collection activeThreadCollection = new HashSet();


    /**
     * Factory for parsing the response messages into WfMessageDocuments
     */
    protected WfMessageDocumentFactory wfMessageFactory;


    /**
     * Factory for generating instances of the DataHandlers used by this object
     */
    protected DataHandlerFactory dhFactory;

    /**
     * Driver used to put the request messages and receive the responses
     */
    protected MQSeriesMessageDriver messageDriver = MQSeriesMessageDriver.getInstance();

    /**
     * Name of the queue the request messages are put to
     */
    protected String outputQueueName;

	/**
	 * Constructs a business object handler. Creates the factories and gets the
	 * configuration properties.
	 */
	public XmlBaseBOHandler() throws ConfigurationException {
		//Create a factory for Dhs with this instance of the connector
		dhFactory = new DataHandlerFactory();

		//Create a factory for XmlDocuemnts
		wfMessageFactory = new WfMessageDocumentFactory();

		//	Configuration properties
		outputQueueName = JavaConnectorUtil.getConfigProp("OutputQueue");
		//		If the OutputQueue was not specified, we cannot continue.
		if ((outputQueueName == null) || (outputQueueName.length() == 0)) {
			// An empty OutputQueue value is rejected the same as a missing one, so the handler is
			// never built without a queue to put requests to.
			String errorMessage =
				Util.generateMsg(
					22000,
					6,
					new Object[] { "OutputQueue" });
			throw new ConfigurationException(errorMessage);
		}
	}


	/**
	 * Handles one BO request, according to the rules set up in the
	 * subclass' implementation of generateRequestMessage() and handleResponseDocument().
	 * The current thread is registered as active while the request is processed,
	 * so that closeAllInstances() can interrupt it.
	 */
	public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor rsd) {

		// Trace the method entry
		Object[] args = new Object[] { bo, rsd };
		Util.traceMethodEnter(this, "doVerbFor", args);


		// Registered before the try so that the finally block always removes this thread,
		// whichever path leaves the method.
		addThreadToThreadCollection(bo, rsd);

		// Start processing
		try {
			// Print the BO to the log file
			Util.traceInfo(this, "Received business object: " + Util.describe(bo), 1);
			if (JavaConnectorUtil.isTraceEnabled(5))
				Util.traceInfo(this, "Business object:\n" + bo.dump(), 5);

			// Get a new empty data handler from the factory
			DataHandler dh = dhFactory.createDataHandler();
			// Get an empty String buffer, to be filled in by the subclass as the userdata of the MQ message
			StringBuffer userData = new StringBuffer("");
			// Declare arrays of length 1 to get return parameters back from generateRequestMessage()
			int[] requestNumber = new int[1];
			// Length-1 arrays act as out parameters; each starts false, so a subclass that sets
			// neither gets a datagram request and a non-fatal missing-reply status.
			boolean[] isFatalMessageError = new boolean[1];
			boolean[] expectsReply = new boolean[1];
			// Let the subclass generate the required request message
			WfMessageDocument response = generateRequestMessage(bo, rsd, dh, userData, requestNumber, isFatalMessageError, expectsReply);
			// Format the result as a string and put it into the MQMessage
			MQMessage reqMessage = new MQMessage();
			// The MQMD format field is eight characters, hence the padding; MQSTR marks the body
			// as character data.
			reqMessage.format = "MQSTR   ";
			// Put the userData into the MQMD userId field
			reqMessage.userId = userData.toString();
			MQSeriesMessageDriver.setMessageText(reqMessage, response.toXml());
			
			if (JavaConnectorUtil.isTraceEnabled(5))
				Util.traceInfo(this, "Request:\n" + MQSeriesMessageDriver.dumpMessage(reqMessage), 5);

			// Without a reply the request is put as a datagram and reported as status 0 once the
			// put succeeds.
			if (expectsReply[0]) {
				// a reply is expected; the driver returns null if no response was received
				MQMessage respMessage =  messageDriver.putRequest(reqMessage, outputQueueName, requestNumber[0]);

				// No response was received for the request
				if (respMessage == null){
				    // The subclass flag picks the severity here: fatal gives log level 7 and
				    // status -2, otherwise level 6 and status -1.
				    return  reportMQResponseMessageError(rsd, args, requestNumber[0], isFatalMessageError[0]);
				}
				if (JavaConnectorUtil.isTraceEnabled(5))
					Util.traceInfo(this, "Response:\n" + MQSeriesMessageDriver.dumpMessage(respMessage), 5);

				// Get the response message as a String
				String resp = MQSeriesMessageDriver.getMessageText(respMessage);
				// Parse the XML string into a WfMessageDocument
				WfMessageDocument responseDoc = wfMessageFactory.createDocument(resp);
				// See if the message contained an SDK exception or WF error object
				FmcException e =  responseDoc.getException();
				// An error reply ends the request with status -1; handleResponseDocument is not
				// called for it.
				if (e!= null){
					// Error response;  log it and return
				    return  logIncompleteRequestProcessingError(rsd, args, e);	
				} else {
					// Non-error response; call the subclass' handleResponseDocument() method
					handleResponseDocument(bo, dh, responseDoc, rsd);
				}
			} else {
				return processMQNoResponseMessage(rsd, args, reqMessage);
			}

		} catch (WfMessageException e) {
			// Message and content errors give status -1; fatal errors and interruption by
			// closeAllInstances give -2.
			logException(rsd, 6, -1, e);
		} catch (FatalProcessingException e) {
			// The agent cannot continue
			logException(rsd, 7, -2, e);
		} catch (InvalidContentException e) {
			logException(rsd, 6, -1, e);
		} catch (InterruptedException e) {
			// Adapter has been shutdown; wrapping up
            logException(rsd, 6, -2, e);
		} finally{
			// Runs on the early returns too; without it closeAllInstances would keep waiting until
			// maxMillis ran out.
			removeThreadFromThreadCollection();
		}

		// Only the handled-reply and exception paths reach here, because the early-return helpers
		// trace the exit themselves.
		Util.traceMethodExit(this, "doVerbFor", args, new Integer(rsd.getStatus()));
		return rsd.getStatus();
	}

    /**
     * Implemented by subclass, this should transform the BO into the request message
     * that is put to the output queue.
     * 
     * If expectsReply[0] is set to true, doVerbFor() waits for the response and passes it
     * to handleResponseDocument(). Otherwise the request is put as a datagram and no
     * response is processed.
     * 
     *  
     * @param bo The business object to process.
     * @param rsd1  The return status descriptor
     * @param dh  The receiving DataHandler object
     * @param uData A string buffer, filled in with the user data for the request message
     * @param id  The number of the request
	 * @param exceptionThrown Set to true if a missing response should be handled as a fatal processing error
	 * @param expectsReply Set to true if a reply should be expected for the request
     * @return The WfMessageDocument to send as the request
     */
    public abstract WfMessageDocument generateRequestMessage(BusinessObjectInterface bo, ReturnStatusDescriptor rsd1, DataHandler dh, StringBuffer uData, int[] id, boolean[] exceptionThrown, boolean[] expectsReply) throws InvalidContentException, FatalProcessingException;

    /**
     * Implemented by subclass, this should update the connector business object as required.
     * @param bo The business object to process
     * @param dh The receiving DataHandler object
     * @param response_doc A WfMessageDocument, generated from parsing the MQ message response to a request sent to WF engine
     * @param rsd  The return status descriptor
     */
    public abstract void handleResponseDocument(BusinessObjectInterface bo, DataHandler dh ,WfMessageDocument response_doc, ReturnStatusDescriptor rsd) throws InvalidContentException;


	/**
	 * Interrupts all threads that are currently processing a request and waits for them to finish.
	 * 
	 * @param maxMillis the maximum time to wait for processing to finish.
	 */
	public static void closeAllInstances(long maxMillis) throws InterruptedException {
		Object[] args = new Object[] {new Long(maxMillis)};
		Util.traceMethodEnter(XmlBaseBOHandler.class, "closeAllInstances", args);

		// Holding the monitor while interrupting keeps the set from changing mid-iteration, since
		// workers need the same lock to remove themselves.
		synchronized (XmlBaseBOHandler.activeThreadCollection) {
			for (Iterator iter = XmlBaseBOHandler.activeThreadCollection.iterator(); iter.hasNext();) {
				Thread element = (Thread) iter.next();
				Util.traceInfo(XmlBaseBOHandler.class, "Interrupting thread: " + element, 5);
				element.interrupt();
			}
			// The deadline is fixed once, so repeated wake-ups don't extend it; with maxMillis
			// 5000 the wait ends at most 5 s from now.
			long endTime = System.currentTimeMillis() + maxMillis;
			while (!XmlBaseBOHandler.activeThreadCollection.isEmpty()) {
				long timeRemaining = endTime - System.currentTimeMillis();
				// This guard also keeps wait(0) from being called, which would block with no
				// limit; a zero or negative maxMillis returns at once.
				if (timeRemaining>0){
					// wait releases the monitor so finishing threads can remove themselves; the
					// loop re-checks because notifyAll also fires when a thread is added.
					XmlBaseBOHandler.activeThreadCollection.wait(timeRemaining); 
				}else{
					break;
				}
			}

		}
		Util.traceMethodExit(XmlBaseBOHandler.class, "closeAllInstances", args, Util.NO_VALUE);
	}
	
	public int logIncompleteRequestProcessingError(ReturnStatusDescriptor rsd, Object[] args,  FmcException e){			
		// Error response;  log it and return
		String errorMessage = Util.generateAndLogMsg(70002, 6, new Object[] { e.messageText });
		rsd.setStatus(-1);
		rsd.setErrorString(errorMessage);
		// Traced under doVerbFor because its result is returned straight from doVerbFor.
		Util.traceMethodExit(this, "doVerbFor", args, new Integer(rsd.getStatus()));
		return rsd.getStatus();	    
	}
	
	public int processMQNoResponseMessage(ReturnStatusDescriptor rsd, Object[] args, MQMessage reqMessage) throws FatalProcessingException, InvalidContentException{
		// If the put throws, the status stays unset here and doVerbFor's catch blocks report the
		// exception.
		messageDriver.putDatagram( reqMessage, outputQueueName);
		rsd.setStatus(0);
		Util.traceMethodExit(this, "doVerbFor", args, new Integer(rsd.getStatus()));
		return rsd.getStatus();			    		    
	}
	
	public void removeThreadFromThreadCollection(){
		synchronized (XmlBaseBOHandler.activeThreadCollection) {
			// notifyAll wakes closeAllInstances so it can see whether the set is now empty.
			XmlBaseBOHandler.activeThreadCollection.remove(Thread.currentThread());
			//Notify in case the connector is exiting and waiting on empty collection.
			XmlBaseBOHandler.activeThreadCollection.notifyAll();
		}		
	}
	
	public void addThreadToThreadCollection(BusinessObjectInterface bo, ReturnStatusDescriptor rsd){
		synchronized (XmlBaseBOHandler.activeThreadCollection) {
			XmlBaseBOHandler.activeThreadCollection.add(Thread.currentThread());
			// Waiters woken by this only re-check the set and go back to waiting.
			XmlBaseBOHandler.activeThreadCollection.notifyAll();
		}	
		// Print the BO to the log file
		Util.traceInfo(this, "Received business object: " + Util.describe(bo), 1);

		if (JavaConnectorUtil.isTraceEnabled(5))
			Util.traceInfo(this, "Business object:\n" + bo.dump(), 5);
		
	}

    /**
     * Logs and reports that no response was received for the request.
     */
    public int reportMQResponseMessageError(ReturnStatusDescriptor rsd, Object [] args, int id, boolean fatal) throws FatalProcessingException, InterruptedException {
        // The id is the request number the subclass filled in, so the log names which request went
        // unanswered.
        String errorMessage = Util.generateAndLogMsg(70001, fatal? 7: 6, new Object[] { String.valueOf(id )});

        rsd.setStatus( fatal? -2: -1);
        rsd.setErrorString(errorMessage);
        Util.traceMethodExit(this, "doVerbFor", args, new Integer(rsd.getStatus()));
        return rsd.getStatus();
    }
	
	/**
	 * Formats, logs, and reports the specified error.
	 * 
	 * @param rsd used to report the error back to the connector framework
	 * @param e the exception to report
	 */
    public int reportError(ReturnStatusDescriptor rsd, Object [] args, FmcException e) {
        String errorMessage = Util.generateAndLogMsg(70002, 6, new Object[] { e.messageText });
        rsd.setStatus(-1);
        rsd.setErrorString(errorMessage);
        Util.traceMethodExit(this, "doVerbFor", args, new Integer(rsd.getStatus()));
        return rsd.getStatus();
    }

	
	/**
	 * The caller supplies both the log level and the status, and the exception message becomes the
	 * error string.
	 */
	public void logException(ReturnStatusDescriptor rsd, int logLevel, int status, Exception e){
		JavaConnectorUtil.logMsg(e.getMessage(), logLevel);
		rsd.setErrorString(e.getMessage());
		rsd.setStatus(status);
	}


}
