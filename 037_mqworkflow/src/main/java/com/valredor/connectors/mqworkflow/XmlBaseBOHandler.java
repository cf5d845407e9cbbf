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
 * Base for handlers that send a business object as a workflow XML request over MQ and map any
 * reply back onto it. Subclasses build the request and handle the response. This class tracks the
 * threads inside doVerbFor so closeAllInstances can interrupt them.
 */
public abstract class XmlBaseBOHandler extends BOHandlerBase {


  /**
   * Collection of all currently active threads.<p>
   *
   * Adding and removing threads protected by synchronizing on this object.
   */
  protected static final Collection activeThreadCollection = new HashSet();

  /**
   * Factory for XML document objects
   */
  protected WfMessageDocumentFactory wfMessageFactory;


  /**
   * Factory for data handlers.
   */
  protected DataHandlerFactory dhFactory;


  /**
   * Message-driver singleton
   */
  protected MQSeriesMessageDriver messageDriver = MQSeriesMessageDriver.getInstance();


  /**
   * Name of output queue
   */
  protected String outputQueueName;


  /**
   * Construct an instance of this class. <p>
   *
   * @throws ConfigurationException if invalid configuration settings found
   */
  public XmlBaseBOHandler()
     throws ConfigurationException
  {
    dhFactory =  new DataHandlerFactory();
    wfMessageFactory = new WfMessageDocumentFactory();

    // Retrieve output queue name
    outputQueueName = JavaConnectorUtil.getConfigProp("OutputQueue");
    // A missing or empty OutputQueue property makes construction fail, so no handler exists
    // without a queue to put requests on.
    if(outputQueueName == null || outputQueueName.length() == 0)
    {
    	String MQOutputQueueErrMsg = Util.generateMsg(22000, 6, new Object[]{"OutputQueue"});
    	throw new ConfigurationException(MQOutputQueueErrMsg);
    }
  }


  /**
   * Perform the specified verb for the specified business object.<p>
   *
   * @param    boi             BusinessObject being processed.
   * @param    resultDesc      Specifies status of processing.
   *
   * @return   <code>int</code> - the status stored in resultDesc
   */
  public int doVerbFor(BusinessObjectInterface boi, ReturnStatusDescriptor resultDesc) {
    // Prepare tracing operation and inform adapter framework
    Object[] args = new Object[]{boi, resultDesc};
    Util.traceMethodEnter(this, "doVerbFor", args);
	// Registration comes before the try so the finally below always removes this thread, even on
	// an early return or an unchecked exception. Otherwise closeAllInstances would wait out its
	// full timeout for it.
	addThreadToThreadCollection (boi, resultDesc);

	try {
		// Trace received BO
		Util.traceInfo(this, "Received business object: " + Util.describe(boi), 1);
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			Util.traceInfo(this, "Business object:\n" + boi.dump(), 5);
		}

      // Prepare data handler to map the incoming business object
	  // Prepare buffer for returning name of application type
		DataHandler dh = dhFactory.createDataHandler();
		StringBuffer applicationTypeNameBuf = new StringBuffer("");

		// Flags to indicate success or type of failure
		int [] requestId = new int[1];
		// These one-element arrays are output parameters for generateRequestMessage. If a subclass
		// leaves them untouched they stay 0 and false, so the request goes out as a datagram and
		// no reply is awaited.
		boolean [] logError = new boolean[1];
		boolean [] responseNeeded = new boolean[1];
        
        // Generate request message
	    // This is an abstract method and implemented separately for 
	    // synchronous and asynchronous business objects
        WfMessageDocument document = generateRequestMessage(boi, resultDesc, dh, applicationTypeNameBuf, requestId, logError, responseNeeded);

		// Prepare MQ message with flowDocument as message body and applicationTypeName as message's user ID
		MQMessage request = new MQMessage();
		// The MQ format field is eight characters wide, hence the trailing blanks.
		request.format = "MQSTR   ";
		// The application type name written by generateRequestMessage travels as the message's
		// user ID.
		request.userId = applicationTypeNameBuf.toString();
		MQSeriesMessageDriver.setMessageText(request, document.toXml());
		if (JavaConnectorUtil.isTraceEnabled(5))
		{
			Util.traceInfo(this, "Request:\n" + MQSeriesMessageDriver.dumpMessage(request), 5);
		}
		// Put request message. If no response is needed, don't wait for reply.
		if(!responseNeeded[0]) {
			// Early returns go through helpers that write the exit trace themselves, because a
			// return skips the exit trace at the end of this method. The finally block still
			// deregisters the thread.
			return processMQNoResponseMessage(resultDesc, args, request);
		}
		// Otherwise wait for reply to be retrieved.
		MQMessage response = messageDriver.putRequest(request, outputQueueName, requestId[0]);
		// A null response means no reply arrived. reportMQResponseMessageError picks level and
		// status from logError.
		if(response == null) {
			// No response was retrieved
			return reportMQResponseMessageError(resultDesc, args, requestId[0], logError[0]);
		}
		if (JavaConnectorUtil.isTraceEnabled(5))
		{
			Util.traceInfo(this, "Response:\n" + MQSeriesMessageDriver.dumpMessage(response), 5);
		}
		// Retrieve response document from the message body
		String xmlMessage = MQSeriesMessageDriver.getMessageText(response);
		// The reply body is parsed as a document. A non-null exception in it becomes status -1
		// with that exception's message text.
		WfMessageDocument errorDocument = wfMessageFactory.createDocument(xmlMessage);
		FmcException exception = errorDocument.getException();
		if (exception != null) {
			// A proper response has not been received. So populate the BO appropriately
			return logIncompleteRequestProcessingError(resultDesc, args, exception);
		}

	    // Handle the response document
		// This is an abstract method and it is implemented separately for 
		// synchronous and asynchrous business objects
		handleResponseDocument (boi, dh, errorDocument, resultDesc);
    }
	catch (InterruptedException e){
		// An interrupt, such as the one sent by closeAllInstances, ends the request with status
		// -2.
		logException(resultDesc, 6, -2, e);
	}
	catch (InvalidContentException e){
		// Some XML element or attribute had an invalid value
		logException(resultDesc, 6, -1, e);
	}
	catch (WfMessageException e) {
		logException(resultDesc, 6, -1, e);
	}
	catch (FatalProcessingException e) {
		// Some fatal condition occurred
		logException(resultDesc, 8, -2, e);
	}
	finally {
		// This also wakes closeAllInstances, which may be waiting for the set to empty.
		removeThreadFromThreadCollection();
	}

	// Trace return status and return it to adapter framework
    Util.traceMethodExit(this, "doVerbFor", args, new Integer(resultDesc.getStatus()));
    return resultDesc.getStatus();
  }


	/**
	 * Abstract method to handle the response document. Implemented separately for 
	 * asynchronous and synchronous business objects.
	 *
	 * @param boi the object to populate with the specified fields
	 * @param dh the data handler used for populating the business object
	 * @param wfDocument the response document to handle
	 * @param resultDesc the object used for returining the status of the processing operation
	 * @throws InvalidContentException if we were unable to parse fields from the XML document
	 */
	public abstract void handleResponseDocument(BusinessObjectInterface boi, DataHandler dh, WfMessageDocument wfDocument, ReturnStatusDescriptor resultDesc) throws InvalidContentException;


	/**
	 * Abstract method to generate the request message. Implemented separately for 
	 * asynchronous and synchronous business objects
	 *
	 * @param boi the object from which to retrieve tag values
	 * @param resultDesc the result and status object to use for communicating with the adapter framework
	 * @param dh the data handler used for parsing fields out of the flow interface
	 * @param applicationTypeName buffer to output the application type name to
	 * @param requestId to output the request ID to
	 * @param logError to output flag saying whether processing error must be logged or not
	 * @param responseNeeded to output flag indicating whether a response to the request message is expected
	 * @return the request document
	 * @throws InvalidContentException if we were unable to parse the flow interface into an XML element
	 * @throws FatalProcessingException if the request could not be generated
	 */
	public abstract WfMessageDocument generateRequestMessage(BusinessObjectInterface boi, ReturnStatusDescriptor resultDesc, DataHandler dh, StringBuffer applicationTypeName, int[] requestId, boolean[] logError, boolean[] responseNeeded) throws InvalidContentException, FatalProcessingException;


  /**
   * Shut down all active instances of this class.
   *
   * @param timeout how long to wait before stopping, in milliseconds
   */
  public static void closeAllInstances(long timeout)
     throws InterruptedException
  {
    Object[] args = new Object[]{new Long(timeout)};
    Util.traceMethodEnter(XmlBaseBOHandler.class, "closeAllInstances", args);
    // Holding the lock while interrupting stops threads from registering or deregistering during
    // the iteration.
    synchronized (activeThreadCollection) {
      // Notify all currently-active threads that they should shut down
      for (Iterator  it = activeThreadCollection.iterator(); it.hasNext();) {
        Thread th = (Thread)it.next();
        Util.traceInfo(XmlBaseBOHandler.class, "Interrupting thread: " + th, 5);
        th.interrupt();
      }

      // Wait for all those threads to actually terminate
      long timeLimit = System.currentTimeMillis() + timeout;
      long timeRemaining;
      // The positive check matters because wait(0) blocks without limit. A zero or negative
      // timeout therefore returns right after the interrupts. wait releases the lock so exiting
      // threads can remove themselves.
      while (!activeThreadCollection.isEmpty() &&
             (timeRemaining = timeLimit - System.currentTimeMillis()) > 0) {
        activeThreadCollection.wait(timeRemaining);
      }
    }
    Util.traceMethodExit(XmlBaseBOHandler.class, "closeAllInstances", args, Util.NO_VALUE);
  }


  /**
   * Log an error to the console and log file.
   *
   * @param resultDesc description of application-specific results
   * @param args  the array of arguments from doVerbFor (used for tracing purposes)
   * @param fe an exception raised from the FMC subsystem
   */
  public int logIncompleteRequestProcessingError(ReturnStatusDescriptor resultDesc, Object[] args, FmcException fe) {
  	 String message = Util.generateAndLogMsg(70002, 6, new Object[] {fe.messageText});
	 resultDesc.setStatus(-1);
 	 resultDesc.setErrorString(message);

	 Util.traceMethodExit(this, "doVerbFor", args, new Integer(resultDesc.getStatus()));
	 return resultDesc.getStatus();
 }

	/**
	 * Put the request message without waiting for a reply.
	 */
	 public int  processMQNoResponseMessage(ReturnStatusDescriptor resultDesc,  Object[] args,  MQMessage mqRequest)
	 throws FatalProcessingException, InvalidContentException {
	  	// If putDatagram throws, no status is set here and the exception reaches the catch blocks
	  	// in doVerbFor.
	  	messageDriver.putDatagram(mqRequest,outputQueueName);
	  	// Report success because no reply is expected
		resultDesc.setStatus(0);
	 	Util.traceMethodExit(this, "doVerbFor", args, new Integer(resultDesc.getStatus())); 
	 	return resultDesc.getStatus();
	 }


	/**
	 * Remove this thread from the list of active threads (to be called
	 * when thread is about to terminate)
	 */
	public void removeThreadFromThreadCollection() {
        synchronized (activeThreadCollection) {
			// Removing a thread that is not in the set changes nothing. notifyAll is still sent so
			// waiters recheck.
			activeThreadCollection.remove(Thread.currentThread());
			activeThreadCollection.notifyAll();
        }
	}


	/**
	 * Add this thread to the list of active threads (to be called
	 * when thread starts)
	 *
	 * @param boi the business object tracing purposes
	 * @param resultDesc the result to be returned to adapter framework
	 */
	public void addThreadToThreadCollection(BusinessObjectInterface boi, ReturnStatusDescriptor resultDesc) {
		synchronized (activeThreadCollection) {
			// The set holds each thread at most once.
			activeThreadCollection.add(Thread.currentThread());
			activeThreadCollection.notifyAll();
		}

		// Trace received BO
      // If trace level is high enough, even dump it.
		Util.traceInfo(this, "Received business object: " + Util.describe(boi), 1);
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			Util.traceInfo(this, "Business object:\n" + boi.dump(), 5);
		}
    }


  /**
   * Report to console and log file that no message was retrieved from
   * output queue.
   *
   * @param resultDesc description of application-specific results
   * @param args  the array of arguments from doVerbFor (used for tracing purposes)
   * @param requestId is the request id
   * @param logError flag indicates whether message must be logged or not
   * @returns status according to resultDesc
   */
  public int reportMQResponseMessageError(ReturnStatusDescriptor resultDesc, Object[] args, int requestId, boolean logError)
    throws FatalProcessingException, InterruptedException
  {
    // When logError is true the message is logged at level 8 with status -2. Otherwise it is
    // logged at level 6 with status -1.
    String message = Util.generateAndLogMsg(70001, logError? 8: 6, new Object[] {String.valueOf(requestId)});
    resultDesc.setErrorString(message);
    resultDesc.setStatus(logError? -2: -1);
    Util.traceMethodExit(this, "doVerbFor", args, new Integer(resultDesc.getStatus()));
    return resultDesc.getStatus();
  }

  /**
   * Log an error to the console and log file.
   *
   * @param resultDesc description of application-specific results
   * @param args  the array of arguments from doVerbFor (used for tracing purposes)
   * @param fe an exception raised from the FMC subsystem
   */
  public int reportError(ReturnStatusDescriptor resultDesc, Object[] args, FmcException fe)
  {
    String message = Util.generateAndLogMsg(70002,  6, new Object[] {fe.messageText});
    resultDesc.setStatus(-1);
    resultDesc.setErrorString(message);

    Util.traceMethodExit(this, "doVerbFor", args, new Integer(resultDesc.getStatus()));
    return resultDesc.getStatus();
  }
  
  /**
   * Log the exception message and store it with the given status in resultDesc.
   */
  public void logException(ReturnStatusDescriptor resultDesc, int logLevel, int status, Exception e) {
    // The same exception message goes both to the log and to the error string returned to the
    // framework.
    JavaConnectorUtil.logMsg(e.getMessage(), logLevel);
	resultDesc.setErrorString(e.getMessage());
    resultDesc.setStatus(status);
}

}
