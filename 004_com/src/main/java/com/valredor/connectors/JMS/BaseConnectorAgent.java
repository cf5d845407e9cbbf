package com.valredor.connectors.JMS;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.MessageProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.Exceptions.UnsupportedMessageClassException;
import com.valredor.connectors.JMS.PollSessionHandler.JMSPollSessionController;
import com.valredor.connectors.JMS.datahandlercache.DataHandlerCache;
import com.valredor.connectors.JMS.loadbalancer.PollListenerWorkerThreadImpl;
import com.valredor.connectors.JMS.loadbalancer.PollSemaphore;
import com.valredor.connectors.JMS.loadbalancer.PollThreadController;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * <b><u>BaseConnectorAgent:</u></b><BR>
 * Implements agent functionality common to all usage modes.<BR>
 */
public abstract class BaseConnectorAgent extends CWConnectorAgent {

	// Trace ID
	protected static String traceID = "BaseConnectorAgent";

	// Properties Manager reference
	protected BasePropertyManager propMgr = null;

	// Connection Manager reference
	protected BaseConnectionManager connMgr = null;
	
	// Base BO Handler reference
	protected BaseBOHandler boHandler = null;
	
	// Collection of 'in-doubt' event messages to be re-processed.
	protected ArrayList recoveryList = new ArrayList();
	
	// An event returned from the Integration Broker which has not been delivered.
	protected BusinessObjectInterface eventOnHold = null;
	
	// The message corresponding to the event on hold.
	protected Message messageOnHold = null;
	
	// The Message Format Repository.
	protected MessageFormatRepos repos = null;
	
	// The list of all receivers...empty if none specified
	protected String[] receiverNames = null;
	
	// poll thread controller
	protected PollThreadController pollThreadController = null;
	
	// concurrent polling status
	protected int pollConcurrentStatus = 0;
	
	// Thread Local variable that holds a reference to the hashtable of the current sessions, 
	// consumers and producers
	protected static ThreadLocal currSessionsConsumersAndProducers = null;

	// thread local variable that holds the current threadname
	protected static ThreadLocal currThreadName = null;
	
	// signal semaphore 
	protected PollSemaphore signalSemaphore = null;
	
	// reference to JMSPollSessionController singleton
	protected JMSPollSessionController jmsPollSessionController = null;

	/**
	 * <b>init:</b> Initializes the agent.
	 */
	public int init()
	{
		WrapperUtil.traceEnter(traceID, "init");
		int rc = 0;

		// init returns 0 on success and -1 for either exception type. The closing log message
		// carries that code in both cases.
		try
		{
			initializeAgent();
			checkForDevMode();
		}
		catch (ConfigurationException cfge)
		{
			CWConnectorUtil.printStackTrace(cfge);
			rc = -1;
		}
		catch (UnrecoverableProcessingException upe)
		{
			CWConnectorUtil.printStackTrace(upe);
			rc = -1;
		}
		WrapperUtil.generateAndLogMsg(
			22099, 2,
			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			new String[] { (new Integer(rc)).toString() });

		WrapperUtil.traceExit(traceID, "init", rc);
		return rc;
	}
	
	/**
	 * <b>checkForDevMode:</b>If 'DevMode' is set, then this method
	 *                        will start a test tool to assist the developer
	 *                        in the testing of this connector. 
	 */
	private void checkForDevMode() 
	    throws ConfigurationException
	{
	    // Any value of DevMode enables the test tool, including "false". Reflection keeps the tool
	    // class optional, and any failure to start it is only traced, so init goes on.
	    String testToolClassName = "com.valredor.connectors.JMS.dev.TestTool.TestTool";
	    
	    String devMode = propMgr.getProperty("DevMode");
	    if (devMode != null){
	        try{
	            Class clazz = Class.forName(testToolClassName);
	            Object testTool = clazz.newInstance();
	            Class paramClass = queueConnectionClass == null ? queueConnectionClass = loadClass("javax.jms.QueueConnection") : queueConnectionClass;
	            Method method = clazz.getMethod("setQueueConnection", new Class[]{paramClass});
	            method.invoke(testTool, new Object[]{(QueueConnection) connMgr.getConnection()});
	            
	        }catch(Exception e){
	            CWConnectorUtil.printStackTrace(e);
				JavaConnectorUtil.traceWrite(1, traceID + ": Failed to start test tool due to " 
				        + e.getClass().getName() + ": " + e.getMessage());
	        }
	    }
	}

	/**
	 * <b>initializeAgent:</b> Initializes the agent for polling.
	 */
	protected void initializeAgent()
	throws ConfigurationException, UnrecoverableProcessingException
	{
		// The order of steps matters. The property manager is needed by everything after it, and
		// the connection manager must exist before the session cache. The receiver list must be
		// built before initForConcurrentPolling, which reads it. The poll session controller must
		// be initialized before its instance is fetched and before loadRecoveryList and
		// validateConversionProperties borrow sessions from it.
		BusinessObjectInterface formatMetaObj = null;
		StringBuffer traceStr = new StringBuffer();
		String msg = null;

		// Properties are validated before anything reads them. A validation failure propagates as
		// ConfigurationException and init returns -1.
		initializeBasePropertyManager();
		propMgr.validateProperties();

		String objectName = propMgr.getPropertyOrDefault("ConnectorName", "");
		WrapperUtil.generateAndLogMsg(
				22000, 2,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {objectName, getVersion()});

		// Initialize the connection manager and configure the JMS environment.
		initializeBaseConnectionManager();

		if(JavaConnectorUtil.isTraceEnabled(3)) {
			JavaConnectorUtil.traceWrite(3, BaseConnectionManager.dumpConnection(connMgr.getConnection()));
		}

		// Any failure in the session cache other than a JMSException becomes a
		// ConfigurationException. A JMSException is rethrown and reported below with the
		// connection details.
		try{
			//Initialize the session caches.
			try
			{
				JMSSessionCache.initialize(connMgr, propMgr);
			}
			catch (JMSException jmsex) {
				CWConnectorUtil.printStackTrace(jmsex);
				throw jmsex;
			}
			catch (Exception ex) {
				msg = WrapperUtil.generateAndLogMsg(
						31001,
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { ex.getMessage()});
				throw new ConfigurationException(msg);
			}
		
			//Use the input destination property to build a receivers list
			String inputDest = propMgr.getProperty("InputDestination");
			// The receiver list stays null when InputDestination is unset, and
			// initForConcurrentPolling then creates no poll thread controller.
			if (inputDest != null)
				createReceiverNameList(inputDest);
			
			//Initialize concurrent polling specifics
			initForConcurrentPolling();
			
			// getInstance is only meaningful after JMSPollSessionController.initialize has run in
			// initForConcurrentPolling. A null result stops init.
			jmsPollSessionController = JMSPollSessionController.getInstance();
			if (jmsPollSessionController == null)
			{
				msg = WrapperUtil.generateAndLogMsg(
						40014, 
								6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								null );
				throw new ConfigurationException(msg);
			}

		}
		catch (JMSException jmsex)
		{
		    msg = WrapperUtil.generateAndLogMsg(
		    		21014,
		            6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		            new String[] {BaseConnectionManager.describeConnection(connMgr.getConnection()),
	                      jmsex.getMessage(),
	                      "" + jmsex.getLinkedException() });
			throw new ConfigurationException(msg);
		}
		
		if(isAgentCapableOfPolling())
		{
			// Determine whether to create durable subscriptions or not.
			boolean durable = (new Boolean(propMgr.getProperty("UseDurableSubscriptions"))).booleanValue();
			
			//Initialize polling specifics
			if (propMgr.getProperty("InputDestination") == null)
			{
				WrapperUtil.generateAndLogMsg(
						22009,
						4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { "InputQueue" });
			}
			else
			{
				// Failures while counting pending messages for the trace are ignored, so tracing
				// can never stop initialization.
				if (JavaConnectorUtil.isTraceEnabled(5))
				{
					try
					{
						traceReceiverNames();
					}
					catch (JMSException e) { /* ignored, tracing only */ }
				}
				// Load the recovery list with any messages in the intransit destination
				// that may be 'in-doubt' from the previous connector session.
				loadRecoveryList();
			}

		}
		else{
			//Nothing to poll on
			WrapperUtil.generateAndLogMsg(
					22009,
					4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {"InputDestination"});
		}

		// Requests need the handler whether or not the agent polls.
		{
			//Initialize common info shared by both synchronous and subscription processing
			// Construct the message format meta object for this connector.
			formatMetaObj = getFormatMetaObject();

			// Populate the message format repository.
			repos = new MessageFormatRepos(propMgr);

			// Without a ConfigurationMetaObject property the repository is left unpopulated and no
			// destination validation takes place.
			if (formatMetaObj != null)
			{
				// Extract conversion artifacts from static schema.
				repos.extractConversionProperties(formatMetaObj);

				// Validate the message format repository against the state of the queue manager
				validateConversionProperties();

				if (JavaConnectorUtil.isTraceEnabled(3))
				{
					traceStr.setLength(0);
					traceStr.append(traceID)
					  .append(": The following message format(s) are supported for subscription delivery: ")
					  .append(repos.getSupportedFormatList());
					JavaConnectorUtil.traceWrite(3, traceStr.toString());
					traceStr.setLength(0);
					traceStr.append(traceID)
					  .append(": The following business object(s) are supported for request/response events: ")
					  .append(repos.getSupportedBusObjList());
					JavaConnectorUtil.traceWrite(3, traceStr.toString());
				}
			}

			// Initialize the Base BO Handler
			initializeBaseBOHandler();

			//Initialize connection level ReplyToDestination (used for synchronous processing) if defined
			//(note: a non concurrent poll session must be used to access this reply to destination)
			String rtDestStr = propMgr.getProperty("ReplyToDestination");
			// This must come after initializeBaseBOHandler, since it writes a field of boHandler.
			// The session used for it is taken from the poll session controller.
			if ( rtDestStr != null ) {
				try {
					//Get a session for this property
					Session sess = jmsPollSessionController.getSession();
					this.boHandler.connLevelReplyDestination = connMgr.lookupDestination(rtDestStr, sess);
				}
				catch (JMSException e) {
					msg = WrapperUtil.generateAndLogMsg(
						22013, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {rtDestStr, 
						"ReplyToDestination",
						BaseConnectionManager.describeConnection(connMgr.getConnection()),
						e.getMessage()
						});
					throw new ConfigurationException(msg);
				}
			}
		}
	}
	
	/**
	 * <b>initForConcurrentPolling:</b> initialization specific to threaded
	 *                  model of polling with concurrent polling enabled.
	 */
	protected void initForConcurrentPolling()
	 throws ConfigurationException{
	    //create and initialize sessions
		//(note: we must do this on initialization as we cannot create sessions
		//       within each polling thread as their lifespan is short lived and 
		//       the session is not cleaned up!)
    	try{
        	// Any failure here, JMS or otherwise, becomes a ConfigurationException and makes init
        	// return -1.
        	JMSPollSessionController.initialize(this);
    	}
    	catch (JMSException jmsex)
		{
		    String msg = WrapperUtil.generateAndLogMsg(
		    		21014,
		            6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		            new String[] {BaseConnectionManager.describeConnection(connMgr.getConnection()),
	                      jmsex.getMessage(),
	                      "" + jmsex.getLinkedException() });
			throw new ConfigurationException(msg);
		}
    	catch (Exception ex) {
    		String msg = WrapperUtil.generateAndLogMsg(
    				31010,
    				6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    				new String[] { ex.getMessage()});
    		throw new ConfigurationException(msg);
    	}

    	// The controller and semaphore exist only when receivers are configured. Otherwise
    	// getSignalSemaphore returns null and pollForEvents returns -1.
    	if (getReceivers() != null)
    	{
    		//initialize poll thread controller
    		pollThreadController = new PollThreadController(this);
        	//create signal semaphore used by polling threads to signal main
    		signalSemaphore = new PollSemaphore();
    		pollThreadController.initialize();
    	}
		
		//create thread local variable used to store hashtable of sessions, 
		//consumers and producers
		currSessionsConsumersAndProducers = new ThreadLocal();
		
		// Both thread-locals are static and are replaced on every init. The initializing thread
		// gets a placeholder so that currThreadName.get().toString() works on it. Every other
		// thread sees null until pollForEventsConcurrent sets its own value.
		currThreadName = new ThreadLocal();
		currThreadName.set(new Object());
	}//initForConcurrentPolling
	
	/**
	 * <b>getSignalSemaphore:.</b> accessor
	 */
	public PollSemaphore getSignalSemaphore()
	{
		return signalSemaphore;
	}
	
	/**
	 * <b>pollForEventsConcurrent:</b> performs the polling logic for concurrent
	 *                  threads.
	 */
	public int pollForEventsConcurrent(Hashtable sessionsAndConsumersAndProducersHT,
			                           String origThreadName)
	{
		// Each call handles at most one message: the held event first, then one recovered or newly
		// received message. It returns 0, -9 when an event stays on hold, -1 on setup or
		// configuration errors, or -2 when processing cannot continue.
		WrapperUtil.traceEnter(traceID, "pollForEventsConcurrent");

		int rc = 0;
		int ctr = 0;
		StringBuffer msg = new StringBuffer();
		Message inMessage = null;
		BusinessObjectInterface outBusObj = null;
		int isMessageProcessed = 0;
		
		//create a new thread local variable with orig threadname appended to something to distinguish it
		String separatedTName = ":" + origThreadName + ":";
		// The name is wrapped in colons, so thread Worker1 gives ":Worker1:". Trace lines append
		// it straight after traceID, and the colons keep the two apart.
		currThreadName.set(separatedTName); 
		
		if (sessionsAndConsumersAndProducersHT == null)
		{
			//log the error
			WrapperUtil.generateAndLogMsg(
					31011, 
							6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {currThreadName.get().toString()});
			WrapperUtil.traceExit(traceID, "pollForEventsConcurrent", -1);
			return -1;
		}

		//save in thread local variable so dont have to keep passing around
		currSessionsConsumersAndProducers.set(sessionsAndConsumersAndProducersHT);
		
		//retrieve the message consumer and the producers used for this thread
		MessageConsumer cons = (MessageConsumer) sessionsAndConsumersAndProducersHT.get("InputDestination");
		// The unsubscribed and error producers may be null. checkInMessage then only commits the
		// message, so it is consumed without a copy.
		MessageProducer prod = (MessageProducer) sessionsAndConsumersAndProducersHT.get("UnsubscribedDestination");
		MessageProducer errProd = (MessageProducer) sessionsAndConsumersAndProducersHT.get("ErrorDestination");
		
		if (cons == null)
		{
			//log the error
			WrapperUtil.generateAndLogMsg(
					22109, 
							6, 
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							new String[] {currThreadName.get().toString(), "InputDestination"});
			WrapperUtil.traceExit(traceID, "pollForEventsConcurrent", -1);
			return -1;
		}
		
		try
		{				
			//if eventOnHold field is not null then the connector had previously encountered
			//an asynchronous business object which it was unable to post and which it needs
			//to attempt to redeliver before polling for any new message.
			synchronized(this)
			{
				// A result of -9 leaves the event and its message on hold and ends this call
				// without reading a new message. Any other result clears the hold.
				if ((eventOnHold != null) &&(messageOnHold != null))
				{
					synchronized(messageOnHold)
					{
						int posResult = postBusObj(eventOnHold, messageOnHold);
						
						// If the business object is still pending, return to App Connection.
						if (posResult == -9)
						{
							return posResult;
						}
						
						// Reset the BO and message references to null
						eventOnHold = null;
						messageOnHold = null;
					}
				}
			}
		
			//get the next message from the message consumer
			inMessage = checkOutNextMessage(cons);
			if(inMessage != null){
				ctr++;
				
				if (JavaConnectorUtil.isTraceEnabled(1)){
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Retrieved message ");
					msg.append(WrapperUtil.describe(inMessage)).append(".");
					JavaConnectorUtil.traceWrite(1, msg.toString());
				}
	
				if (JavaConnectorUtil.isTraceEnabled(5)){
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Checked out message:\n");
					msg.append(MessageUtil.dumpMessage(inMessage));
					JavaConnectorUtil.traceWrite(5, msg.toString());
				}
				
				// Attempt to post the next event.
				try
				{
					//Retrieve the message format and converter properties matching the message format
					String msgFormat = MessageUtil.getMessageFormat(inMessage, propMgr.getProperty("MessageFormatProperty"));
					
					// A WBIAId set by checkOutNextMessage names the original source destination.
					// Without it, the destination of this thread's consumer is used to select
					// conversion properties.
					String destName = inMessage.getStringProperty("WBIAId");
					if (destName == null || destName.length() == 0)
						destName = WrapperUtil.getDestinationName(cons);
					
					// Build the business object.
					outBusObj = convertMessageToBusObj(inMessage, msgFormat, destName);
					// A null business object is not posted. Its message is moved to the
					// unsubscribed destination, or only committed when none is configured.
					if (outBusObj == null) {
						//send it to unsubscribe destination if defined and commit
						checkInMessage(inMessage, prod);
					}
					else{
						isMessageProcessed = postBusObj(outBusObj, inMessage);
						// The BO is set to be retried later
						if (isMessageProcessed == -9){
							return isMessageProcessed;
						}
					}
				}catch(MessageProcessingException mpex){
					// A message that cannot be converted or posted is reported as failed when it
					// is a synchronous request. It is then moved to the error destination, and the
					// poll still returns normally.
					CWConnectorUtil.printStackTrace(mpex);
					
					// report the failure for a synchronous request
					if (isSyncProcess(inMessage))
						sendReportMessage(inMessage, null, -1, mpex.getMessage(), "true");
					
					// send out the message to the error destination
					checkInMessage(inMessage, errProd);
					
					//continue to next message
				}catch(JMSException jmsex){
					StringBuffer jmsErrorMsg = new StringBuffer();
					String msgText = jmsErrorMsg.append(currThreadName.get().toString()).append(":").append("(error: ").append(jmsex.getMessage()).append(". LinkedException: ").append(jmsex.getLinkedException()).append(")").toString();
					
					JavaConnectorUtil.traceWrite(2, msgText);
					CWConnectorUtil.printStackTrace(jmsex);
					// A JMS failure here is reported through pollConcurrentStatus, which
					// pollForEvents returns, while this call itself still returns 0.
					pollConcurrentStatus = -2;
				}
			}
		}
		catch(ConfigurationException cfgEx){
			CWConnectorUtil.printStackTrace(cfgEx);
			
			//log the error that got us here 
			WrapperUtil.generateAndLogMsg(
				21011,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {currThreadName.get().toString(), cfgEx.getMessage()});

			// Abort polling - this may result in the laying aside of the message.
			return -1;
		}
		catch(UnrecoverableProcessingException unexProcessingEx){
			CWConnectorUtil.printStackTrace(unexProcessingEx);
			
			//log the error that got us here
			WrapperUtil.generateAndLogMsg(
				21010,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] { currThreadName.get().toString()});

			// Abort polling with Failed status
			return -2;
		}
		catch(UnsupportedMessageClassException umEx)
		{
			CWConnectorUtil.printStackTrace(umEx);
			
			//log the error that got us here
			WrapperUtil.generateAndLogMsg(
				21021,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {currThreadName.get().toString()});
			
			// Attempt no further processing and return to caller.
			return -1;
		}

        return rc;
	}//pollForEventsConcurrent


	/**
	 * <b>pollForEvents:</b> Servicing of the scheduler
	 */
	public int pollForEvents()
	{
		WrapperUtil.traceEnter(traceID, "pollForEvents");

		//set concurrent status otherwise if we return from loop below without setting it
		// the status is the status of the last poll run not the last run of this call
		pollConcurrentStatus = 0;
		
		// The controller exists only when InputDestination named at least one receiver during
		// init. Without it every poll returns -1.
		if (pollThreadController != null){
			// The worker threads are started lazily on the first poll, and only once.
			if (pollThreadController.getStartedProcessing() == false)
				pollThreadController.startProcessing();
			
			//send a signal
			pollThreadController.getScheduler().sendSignal();
			
			//wait for this signal
			try {
				// This blocks until a polling thread signals on the semaphore. An interruption is
				// only logged, and the status as it stands is returned.
				signalSemaphore.waitForSignal();
			} catch (InterruptedException e) {
				String msg = CWConnectorUtil.generateMsg(40010,
						6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE , e.getMessage());
				
				CWConnectorUtil.logMsg(msg);
			}
		}
		else{
			WrapperUtil.generateAndLogMsg(
					22109,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { "InputDestination" });
			
			setPollConcurrentStatus(-1);
		}

		//return the results of the poll actions
		WrapperUtil.traceExit(traceID, "pollForEvents", pollConcurrentStatus);
        return pollConcurrentStatus;
	}//pollForEvents
	
	protected int postBusObj(BusinessObjectInterface outBusObj, Message inMessage)
			throws ConfigurationException, UnrecoverableProcessingException,
			UnsupportedMessageClassException {
		StringBuffer msg = new StringBuffer();
		int appResult = 0;
		Hashtable sessionsAndConsumers = (Hashtable)currSessionsConsumersAndProducers.get();
		
		// Process a business object which we can deliver if it is
		// expected to be delivered.
		if (isSubscribed(outBusObj.getName(), outBusObj.getVerb()) == false)
		{
			// If the verb of business object is not subscribed, adjust the return
			// code returned to the App Connection. For a synchronous request,
			// a report status message must be generated.
			String errStr = WrapperUtil.generateAndLogMsg(
				22100,
				6,
				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				new String[] {outBusObj.getName(), outBusObj.getVerb()});
					
			// This result routes the message to the unsubscribed destination below, not to the
			// error destination.
			appResult = -7;
			
			if (isSyncProcess(inMessage))
			{
				sendReportMessage(inMessage, outBusObj, appResult, errStr, "true");
			}
		}
		else // A good business object definitely for this connector
		{
			// A synchronous request always gets a report message, whatever the collaboration
			// status, and the status then decides where the request message goes.
			if(isSyncProcess(inMessage)){
				BusinessObjectInterface msgFormatMetaObj = getFormatMetaObject();

				// Scan the static meta object identified in the ConfigurationMetaObject
				// property for an attribute whose name matches that of the outgoing
				// business object name combined with its verb.  If a match is found,
				// obtain the collaboration name from the attribute's application
				// specific text.
				String relatedReplyBoName = null;
				
				//Use this value as the found attribute name to retrieve associated 
				//application meta data for collaboration name to use
				String foundAttributeName = outBusObj.getName() + "_" + outBusObj.getVerb();
				
				// The attribute looked up is named "<BO name>_<verb>"; for example, Customer with
				// verb Create gives Customer_Create. If the attribute is absent, getCollabName
				// throws ConfigurationException, which aborts this poll with -1.
				if (msgFormatMetaObj != null)
					relatedReplyBoName = getCollabName(msgFormatMetaObj, foundAttributeName);
				
				ReturnStatusDescriptor ret = new ReturnStatusDescriptor();

				if (JavaConnectorUtil.isTraceEnabled(2)) {
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Business object ");
					msg.append(WrapperUtil.describe(outBusObj));
					msg.append(" being posted to the InterChange server synchronously.");
					JavaConnectorUtil.traceWrite(2, msg.toString());
				}

				executeCollaboration(relatedReplyBoName, outBusObj, ret);
				appResult = ret.getStatus();

				if (JavaConnectorUtil.isTraceEnabled(2)) {
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Business object ");
					msg.append(WrapperUtil.describe(outBusObj));
					msg.append(" posted to the InterChange server synchronously, result = "+appResult);
					JavaConnectorUtil.traceWrite(2, msg.toString());
				}
				
				// Get the optional DoNotReportBusObj attribute's value from the
				// message format meta object so as to determine how to construct the
				// report message.  Default value to "false".
				String doNotReportBusObj = "false";
				// A missing DoNotReportBusObj attribute keeps "false" and is only traced, so the
				// report message then carries the serialized business object.
				try
				{
					if (msgFormatMetaObj != null)
						doNotReportBusObj = msgFormatMetaObj.getDefaultAttrValue("DoNotReportBusObj");
				}
				catch (CxObjectNoSuchAttributeException noattrex)
				{
					CWConnectorUtil.printStackTrace(noattrex);
					
					if (JavaConnectorUtil.isTraceEnabled(5))
					{
						msg.setLength(0);
						msg.append(traceID)
							.append(currThreadName.get().toString())
							.append(": Attribute \"")
							.append("DoNotReportBusObj")
							.append("\" not found in the static meta object ")
							.append(msgFormatMetaObj.getName())
							.append(". The default behaviour is to populate the serialized BO in the report message body.");
						JavaConnectorUtil.traceWrite(5, msg.toString());
					}
				}//catch
				
				sendReportMessage(inMessage, outBusObj, ret.getStatus(), ret.getErrorString(), doNotReportBusObj);
			}
			else{
				// A business object being delivered asynchronously
				appResult = gotApplEvent(outBusObj);	

				if (JavaConnectorUtil.isTraceEnabled(2)) {
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Business object ");
					msg.append(WrapperUtil.describe(outBusObj));
					msg.append(" posted to the InterChange server asynchronously, result = ").append(appResult);
					JavaConnectorUtil.traceWrite(2, msg.toString());
				}
			}
			
		}

		// Routing by result: zero or more goes to the archive destination, -9 is held for retry,
		// -7 and -10 go to the unsubscribed destination, and any other negative goes to the error
		// destination. If the matching producer key is absent, the message is still committed and
		// so is consumed without a copy.
		if (appResult >= 0)
		{
			// Checkin the message that we have successfully processed.
			if (sessionsAndConsumers != null) {
				//for synchronous processing we do not have an archive destination
				if (sessionsAndConsumers.containsKey("ArchiveDestination"))
					checkInMessage(inMessage, (MessageProducer)sessionsAndConsumers.get("ArchiveDestination"));
				else
					checkInMessage(inMessage, null);
			}
		}
		else if ((appResult != -7) &&
				(appResult != -10))
		{
			// Our InterChange Server could not receive, understand 
			// or act upon this business object.
			if (appResult == -9)
			{
				//remember the object that was not processed so we can return
				//it and its message on the next poll cycle
				eventOnHold = outBusObj;
				// A held message is not checked in here. pollForEventsConcurrent posts this pair
				// again before it reads anything new.
				messageOnHold = inMessage;
			}
			else if (sessionsAndConsumers != null)
			{
				// Checkin the message we have failed to process in order that
				// poison processing does not occur.
				if (sessionsAndConsumers.containsKey("ErrorDestination"))
					checkInMessage(inMessage, (MessageProducer) sessionsAndConsumers.get("ErrorDestination"));
				else
					checkInMessage(inMessage, null);
			}
		}
		else
		{
			// Save the bad business object in the "unsubscribe" destination
			// if specified or just go back, commit transaction and continue.
			if (sessionsAndConsumers != null) {
				if (sessionsAndConsumers.containsKey("UnsubscribedDestination"))
					checkInMessage(inMessage, (MessageProducer) sessionsAndConsumers.get("UnsubscribedDestination"));
				else
					checkInMessage(inMessage, null);
			}
		}
		
		return appResult;
	}//postBusObj

	/**
	 * <b>convertMessageToBusObj:</b> Delegates the unpacking of the supplied
	 *                message to the Message Utility creating a suitably
	 *                populated business object.
	 *                
	 */
	private BusinessObjectInterface convertMessageToBusObj(Message inMessage, String msgFormat, String destName)
			throws MessageProcessingException, ConfigurationException,
			UnrecoverableProcessingException, UnsupportedMessageClassException
	{
		WrapperUtil.traceEnter(traceID, 
				currThreadName.get().toString() + ":convertMessageToBusObj for message " +
				WrapperUtil.describe(inMessage));
		BusinessObjectInterface msgBusObj = null;
		
		// Conversion properties are selected by both message format and destination name.
		ConversionProperties props = repos.getConversionProperties(msgFormat, destName);
		DataHandler dataHandler = null;
		
		// Check that a data handler can be defined.
		dataHandler = DataHandlerCache.get(props);
		// A cached handler is reused when one is available for these properties. Otherwise a new
		// one is built, and it is put back into the cache after fillInBO.
		if (dataHandler == null)
			dataHandler = createDataHandler(props);
		
		//Create the Business object for the received message
		if(props.busObjName != null){
			try{
				msgBusObj = JavaConnectorUtil.createBusinessObject(props.busObjName);
			}
			catch (BusObjSpecNameNotFoundException ex){
				String exMsg = WrapperUtil.generateAndLogMsg(
		    			21007,
		    			6,
		    			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
		    			new String[] { currThreadName.get().toString(), props.busObjName });
		    	throw new MessageProcessingException(exMsg);
			}
		}
		
		msgBusObj = MessageUtil.fillInBO(msgBusObj, dataHandler, inMessage, props);

		//once finished processing using data handler, return it to the cache
		DataHandlerCache.put(props, dataHandler);
		
		// Set the ObjectEventId of this business object with the WBIAM property
		// or with the message Id if that property is not set.
		try
		{
			// ObjectEventId comes from the WBIAM property, or from the JMSMessageID when that
			// property is absent. A blank value is not set, and failures are only logged, so the
			// business object is still posted.
			String jmsPropWBIAM = inMessage.getStringProperty("WBIAM");
			
			if (jmsPropWBIAM == null)
				jmsPropWBIAM = inMessage.getJMSMessageID();
			
  			if ((jmsPropWBIAM != null) && (jmsPropWBIAM.trim().length() != 0))
  				msgBusObj.setAttrValue("ObjectEventId", jmsPropWBIAM);
  		}
  		catch (CxObjectNoSuchAttributeException e)
  		{
  			CWConnectorUtil.printStackTrace(e);
  			WrapperUtil.generateAndLogMsg(
  				22115,
  				6,
  				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
  				new String[] {currThreadName.get().toString(), WrapperUtil.describe(inMessage)});
  		}
  		catch (CxObjectInvalidAttrException e)
  		{
  			CWConnectorUtil.printStackTrace(e);
  			WrapperUtil.generateAndLogMsg(
  				22115,
  				6,
  				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
  				new String[] {currThreadName.get().toString(), WrapperUtil.describe(inMessage)});
  		}
  		catch (JMSException e)
		{
  			CWConnectorUtil.printStackTrace(e);
  			WrapperUtil.generateAndLogMsg(
  				22115,
  				6,
  				JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
  				new String[] {currThreadName.get().toString(), WrapperUtil.describe(inMessage)});
		}
  		
  		// The verb is filled in only when the business object has none. A verb from the conversion
  		// properties wins over DefaultVerb, and DefaultVerb may itself be null. A rejected verb
  		// throws MessageProcessingException, which sends the message to the error destination.
  		if (msgBusObj.getVerb() == null || msgBusObj.getVerb().equals("") )
  		{
  			//set internal verb from Verb property if different than currently set
  			String verbToUse = null;

  			if ( props.busObjVerb != null ) {
  			    try{
					msgBusObj.setVerb(props.busObjVerb);
					//trace log this
					JavaConnectorUtil.traceWrite(3, traceID + currThreadName.get().toString() +
							": Changed verb of business object \"" + 
							msgBusObj.getName() + "\" to \"" + msgBusObj.getVerb() + "\".");
  			    }
				catch (BusObjInvalidVerbException e) {
					String msg = WrapperUtil.generateAndLogMsg(
							25007,
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {
									currThreadName.get().toString(),
									msgBusObj.getName(),
									props.busObjVerb,
									e.getMessage() 
									});

					throw new MessageProcessingException(msg);
				}
  			}
			else{
				try{
					//get the default verb from the configuration object
					verbToUse = propMgr.getPropertyOrDefault("DefaultVerb", null);
					//set the verb on the business object
					msgBusObj.setVerb(verbToUse);
					//trace log this
					JavaConnectorUtil.traceWrite(3, traceID + ":" + currThreadName.get().toString() +  
							": Verb of the business object \"" + msgBusObj.getName() + 
							"\" set to the default \"" + msgBusObj.getVerb() + "\".");
				}
				catch(BusObjInvalidVerbException e)
				{
					String msg = WrapperUtil.generateAndLogMsg(
							25007,
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {
									currThreadName.get().toString(),
									msgBusObj.getName(),
									verbToUse,
									e.getMessage() 
									});
					
					throw new MessageProcessingException(msg);
				}
			}
  		}
  		
  		//Populate any possible child business objects within the Busobj
		MessageUtil.populateChildMO(msgBusObj, inMessage, destName, propMgr.getProperty("MessageFormatProperty"));

		WrapperUtil.traceExit(traceID, 
				currThreadName.get().toString() + ":convertMessageToBusObj for message " +
				WrapperUtil.describe(inMessage), msgBusObj);
		return msgBusObj;
	}//convertMessageToBusObj
	
	/**
	 * <b>checkOutNextMessage:</b> Retrieves the next message for processing,
	 * 			      atomically saving the message in the indicated
	 * 			      in-progress destination if involved.
	 */
	private Message checkOutNextMessage(MessageConsumer messageConsumer) 
		throws UnrecoverableProcessingException, UnsupportedMessageClassException
	{
		WrapperUtil.traceEnter(traceID, "checkOutNextMessage");
		Message inMessage = null;
		StringBuffer msg = new StringBuffer();

		// First process any messages in the recovery list of "in-doubt' messages
		if (recoveryList != null)
		{
			synchronized(recoveryList)
			{
				// Recovered in-doubt messages are handed out one per call, ahead of any new
				// message, while the list is locked by this thread.
				if (recoveryMessagesWaiting())
				{	  
					inMessage = (Message) recoveryList.remove(0);

					if (JavaConnectorUtil.isTraceEnabled(5))
					{
						msg.setLength(0);
						msg.append(traceID).append(currThreadName.get().toString()).append(": Re-processing message ");
						msg.append(WrapperUtil.describe(inMessage));
						msg.append(" as it is considered to be \"in-doubt\".");
						JavaConnectorUtil.traceWrite(5, msg.toString());
					}
				}
			}
			// A recovered message is returned without a new in-progress copy. It was browsed from
			// the in-progress destination and is still there, so checkInMessage can remove it by
			// its own JMSMessageID.
			if (inMessage != null)
				return inMessage;
		}

		MessageProducer inProgQ = null;
		try
		{
			// Get the next message that is currently available.
			if (inMessage == null)
				inMessage = messageConsumer.receiveNoWait();

			if(inMessage != null)
			{
				if (JavaConnectorUtil.isTraceEnabled(5))
				{
					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Retrieved message ");
					msg.append(WrapperUtil.describe(inMessage));
					msg.append(" from destination \"");
					msg.append(WrapperUtil.getDestinationName(messageConsumer));
					msg.append("\".");
					JavaConnectorUtil.traceWrite(5, msg.toString());

					msg.setLength(0);
					msg.append(traceID).append(currThreadName.get().toString()).append(": Retrieved message dump \n");
					msg.append(MessageUtil.dumpMessage(inMessage));
					JavaConnectorUtil.traceWrite(5, msg.toString());
				}

				inProgQ = (MessageProducer) ((Hashtable)currSessionsConsumersAndProducers.get()).get("InProgressDestination");
				// Dynamically re-home the message in the "in-progress" destination
				// as we read the incoming message to be deleted.  We must do this
				// in the context of the archive session.
				Session archiveSession = (Session) ((Hashtable)currSessionsConsumersAndProducers.get()).get("ArchiveSession");
				Session pollSession = (Session) ((Hashtable)currSessionsConsumersAndProducers.get()).get("PollSession");

				// If in-progress processing is configured, place a copy of the message 
				// into the "in-progress" destination before removing the original.
				if (inProgQ != null)
				{
					Message copyOfInMessage = createBlankMessage(inMessage, archiveSession);
					// WBIAId records the source destination on the copy. pollForEventsConcurrent
					// reads it back, so a recovered message is converted with the properties of
					// the destination it first came from, not those of the consumer that returns
					// it.
					MessageUtil.copyMessage(inMessage, copyOfInMessage, true,
							propMgr.getProperty("MessageFormatProperty"));
					//remember the originating destination of the message
					copyOfInMessage.setStringProperty("WBIAId", WrapperUtil.getDestinationName(messageConsumer));

					// The copy is committed in the archive session before the receive is committed
					// in the poll session. If a failure falls between the two commits, the message
					// is left in both places rather than in neither, and the in-progress copy is
					// found by loadRecoveryList at the next start.
					connMgr.send(inProgQ, copyOfInMessage, 
									Message.DEFAULT_DELIVERY_MODE,
									copyOfInMessage.getJMSPriority(),
									Message.DEFAULT_TIME_TO_LIVE);

					//Commit the intransit message session
					archiveSession.commit();
					//commit the receive in the poll session
					pollSession.commit();

	        		msg.setLength(0);
	        		msg.append(traceID)
	        			.append(currThreadName.get().toString())
	        			.append(": Put copy of message ")
	        			.append(WrapperUtil.describe(inMessage))
	        			.append(" in destination \"")
	        			.append(WrapperUtil.getDestinationName(messageConsumer))
	                    .append("\" and discarded original.");
	        		JavaConnectorUtil.traceWrite(5, msg.toString());
	        		
	        		// The copy replaces the received message from here on. The send has stamped it
	        		// with the JMSMessageID it carries in the in-progress destination, and
	        		// checkInMessage selects on that ID to remove it again.
	        		inMessage = copyOfInMessage;
				}
	       	}
			else{
			    // Appropriate to notify that no more messages are available.
	        	msg.setLength(0);
	        	msg.append(traceID)
	        	  .append(currThreadName.get().toString())
	        	  .append(": No messages available for retrieval in destination ")
	        	  .append(WrapperUtil.getDestinationName(messageConsumer));
	        	JavaConnectorUtil.traceWrite(5, msg.toString());
			}
		} catch(JMSException e){
			String str = WrapperUtil.generateAndLogMsg(
	                    24004,
	                    6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
	                    new String[] { currThreadName.get().toString(), WrapperUtil.getDestinationName(messageConsumer),
				                       BaseConnectionManager.describeConnection(connMgr.getConnection()),
			                           e.getMessage(),
			                           "" + e.getLinkedException() });
			// A JMS failure while receiving or re-homing becomes unrecoverable, and the poll then
			// returns -2.
			throw new UnrecoverableProcessingException(str);
		}
		catch(MessageProcessingException mpex){
			throw new UnrecoverableProcessingException(currThreadName.get().toString() + ":" + mpex.getMessage());
		}

		WrapperUtil.traceExit(traceID, "checkOutNextMessage", inMessage);
		return inMessage;
	}//checkOutNextMessage
	
	/**
	 * <b>checkInMessage:.</b> Commits the successful receipt of the message,
	 * 				     removing the message from the relevant in-Progress
	 * 				     Queue and placing a copy in the given destination.
	 */
	private void checkInMessage(Message inMessage, MessageProducer destination) 
		throws UnrecoverableProcessingException, UnsupportedMessageClassException
	{
		WrapperUtil.traceEnter(traceID, "checkInMessage for message " +
						WrapperUtil.describe(inMessage));

		Message archivedMessage = null;
		
		MessageProducer inProgQ = null;
		StringBuffer msg = new StringBuffer();

		//Get the archive session and inprogress message producer from 
		//the current sessions to consumers/producers hashtable
		Hashtable sessionsAndConsumersAndProducers = (Hashtable)currSessionsConsumersAndProducers.get();

		inProgQ = (MessageProducer) sessionsAndConsumersAndProducers.get("InProgressDestination");
		Session archiveSession = (Session) sessionsAndConsumersAndProducers.get("ArchiveSession");
		Session pollSession = (Session) sessionsAndConsumersAndProducers.get("PollSession");
		
		if (inProgQ != null)
		{
			// The selector matches only the in-progress copy with this JMSMessageID. If nothing is
			// found, the copy checked out earlier is gone, and processing stops as unrecoverable
			// instead of committing.
			try
			{
				// Remove the original from the "in-progress" destination.
				String selectionString = "JMSMessageID = '" + inMessage.getJMSMessageID() + "'";
				//use the inProgQ destination to create the consumer
				QueueReceiver receiver = ((QueueSession)archiveSession).createReceiver(((QueueSender)inProgQ).getQueue(), selectionString);
				try
				{

				// Retrieve and discard this message copy from the "in-progress" 
				// destination.
				archivedMessage = receiver.receiveNoWait();

				if (archivedMessage == null)
				{
					WrapperUtil.generateAndLogMsg(
							26029,
								6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] {currThreadName.get().toString(), WrapperUtil.describe(inMessage),
							                  WrapperUtil.getDestinationName(inProgQ)});
					throw new UnrecoverableProcessingException();
				}
				else if (JavaConnectorUtil.isTraceEnabled(5))
				{
					msg.setLength(0);
					msg.append(traceID)
						.append(currThreadName.get().toString())
						.append(": Removed message ")
						.append(WrapperUtil.describe(inMessage))
						.append(" from queue \"")
						.append(WrapperUtil.getDestinationName(receiver))
						.append("\".");
					JavaConnectorUtil.traceWrite(5, msg.toString());
				}
				}
				finally
				{
					receiver.close();
				}
			}
			catch(JMSException e)
			{
				String str = WrapperUtil.generateAndLogMsg(
							26028,
				                6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
				                new String[] {currThreadName.get().toString(), WrapperUtil.describe(inMessage),
					                          WrapperUtil.getDestinationName(inProgQ),
					                          BaseConnectionManager.describeConnection(connMgr.getConnection()),
					                          e.getMessage(),
					                          "" + e.getLinkedException()});
				throw new UnrecoverableProcessingException(str);
			}
		}
		else
			archivedMessage = inMessage;

		// With a null destination the message is only removed from the in-progress destination and
		// committed, and no copy is kept anywhere.
		try
		{
			// Don't relocate the original message if we have a null destination.
			if(destination != null)
			{
				Message msgCopy = createBlankMessage(inMessage, archiveSession);

				//copy the old message to the new one now that we have it set
				MessageUtil.copyMessage(inMessage, msgCopy, false, 
	            	propMgr.getProperty("MessageFormatProperty"));
				
				connMgr.send(destination,
	                       msgCopy, 
	                       Message.DEFAULT_DELIVERY_MODE,
	                       msgCopy.getJMSPriority(),
	                       Message.DEFAULT_TIME_TO_LIVE);
				
	            if (JavaConnectorUtil.isTraceEnabled(5))
	            {
	            	msg.setLength(0);
	            	msg.append(traceID)
	            		.append(currThreadName.get().toString())
	            		.append(": Put copy of message in destination \"")
	            		.append(WrapperUtil.getDestinationName(destination))
	            		.append("\".");
	            	JavaConnectorUtil.traceWrite(5, msg.toString());
	            }            
			}
			
			// The removal from the in-progress destination and the send to the target destination
			// both run in the archive session, so this commit makes them take effect together. The
			// poll session commit follows it.
			archiveSession.commit();
			pollSession.commit();	
			
		}
		catch(JMSException e)
		{
			String str = WrapperUtil.generateAndLogMsg(
					26028,
								6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { currThreadName.get().toString(), WrapperUtil.describe(inMessage),
									                    WrapperUtil.getDestinationName(inProgQ),
									                    BaseConnectionManager.describeConnection(connMgr.getConnection()),
									                    e.getMessage(),
									                    "" + e.getLinkedException()
						});
			throw new UnrecoverableProcessingException(str);
		}
		catch(MessageProcessingException mpex){
			throw new UnrecoverableProcessingException(currThreadName.get().toString() + ":" + mpex.getMessage());
		}

		WrapperUtil.traceExit(traceID, "checkInMessage for message " +
				WrapperUtil.describe(inMessage));
	}//checkInMessage
	
	/**
	 * <b>terminate:</b> Services by closing the open connection.
	 */
	public int terminate()
	{
		WrapperUtil.traceEnter(traceID, "terminate");
		int result = 0;

		// Poll threads are told to terminate before any session or the connection is closed.
		if (pollThreadController != null)
			pollThreadController.terminate();

		// Close the session cache, the connection manager 
		try
		{
			//Archive sessions have a bunch of Message Producers in them which need to be closed.
			JMSSessionCache jmsSessionCache = JMSSessionCache.getInstance();
			try{
				if(jmsSessionCache != null){
					jmsSessionCache.closeAllSessionsAndMessageProducers();
				}
			}
			finally{
			
			//Close all polling sessions and message consumers, archive producers
			JMSPollSessionController jmsPollSessionController = JMSPollSessionController.getInstance();
			if(jmsPollSessionController != null){
				jmsPollSessionController.closeAllSessionsAndMessageConsumersProducers();
			}
			
			// The connection is closed last, after the session cache and the poll sessions have
			// closed their producers and consumers.
			closeConnection();
			}
		}
		catch (JMSException jmsex)
		{
			CWConnectorUtil.printStackTrace(jmsex);
			
			WrapperUtil.generateAndLogMsg(
					22901, 6,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
									new String[] { BaseConnectionManager.describeConnection(connMgr.getConnection()), 
					                               jmsex.getMessage(),
					                               "" + jmsex.getLinkedException()});
			// A close failure gives -2 but does not skip the steps that follow.
			result = -2;
		}
		catch (UnrecoverableProcessingException upex)
		{
			CWConnectorUtil.printStackTrace(upex);
			result = -2;
		}
		
		if (pollThreadController != null){
			Vector worker = pollThreadController.getScheduler().getWorkerQueue();
			for (int i = 0; i < pollThreadController.getScheduler().getWorkerQueueSize(); i++)
				((PollListenerWorkerThreadImpl)worker.elementAt(i)).setShutdown(false);
			pollThreadController.getScheduler().setShutdown(false);
		}
		
		WrapperUtil.traceExit(traceID, "terminate", result);
		return result;
	}//terminate
	
	/**
	 * <b>closeConnection:</b> helper method for terminate() to shutdown the
	 * 			  open connection .
	 */
	private void closeConnection()
		throws JMSException, UnrecoverableProcessingException
	{
		StringBuffer msg = new StringBuffer();

		// If required, un-subscribe from each of the defined topics.
		String unsubscribeString = propMgr.getProperty("UnsubscribeOnTerminate");
		
		// Topics are separated by semicolons and passed through the bidi transform, and blank
		// entries are skipped. For example, "T1;;T2" unsubscribes T1 and T2. A failure on one
		// topic is logged and the rest are still tried.
		if (unsubscribeString != null)
		{
			StringTokenizer tokens = new StringTokenizer(unsubscribeString, ";");
			String cleanedupTopic = null;
			Session session = null;

			while (tokens.hasMoreTokens())
			{
				cleanedupTopic = propMgr.getBiDi().bidiTransformMetaData(tokens.nextToken());
				
				if ((cleanedupTopic != null) && (cleanedupTopic.trim().length() != 0))
				{
					try
					{
						//get a session set up to create consumers upon for this destination
						session = jmsPollSessionController.getSession(cleanedupTopic);
						try
						{
							connMgr.unsubscribe(cleanedupTopic, session);
							msg.setLength(0);
							msg.append(traceID).append(": Unsubscribed from topic \"");
							msg.append(cleanedupTopic).append("\".");
							JavaConnectorUtil.traceWrite(5, msg.toString());
						}
						
						finally
						{
							//return session back to the session cache for use by next thread
							jmsPollSessionController.returnSession();
						}
					}
					catch (JMSException jmse)
					{
						CWConnectorUtil.printStackTrace(jmse);
						
						WrapperUtil.generateAndLogMsg(
								22116, 4, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { cleanedupTopic });
					}
				}
			}
		}

		// The connection is closed only when one was opened.
		if (connMgr.conn != null)
		{
			msg.setLength(0);

			msg.append(traceID).append(": Closing connection to ");
			msg.append(BaseConnectionManager.describeConnection(connMgr.conn));

			JavaConnectorUtil.traceWrite(5,
								msg.toString());

			connMgr.conn.close();
		}
		if (connMgr.archiveConn != null)
			connMgr.archiveConn.close();
	}//closeConnection
	
	/**
	 * <b>createReceiverNameList:</b> Utility method with understands the
	 *                                    semantics of the receiver name
	 *                                    list property.
	 */
	private void createReceiverNameList(String receiverNameList)
	throws ConfigurationException
	{
		// Empty and whitespace-only entries are dropped, but names are not trimmed. For example,
		// "Q1;; ;Q2" gives {"Q1","Q2"}, while "Q1; Q2" keeps the leading space in " Q2".
		ArrayList list = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(receiverNameList, ";");
		String receiverName = null;

		while (tokens.hasMoreTokens())
		{
			receiverName = tokens.nextToken();

			if ((receiverName != null) && (receiverName.trim().length() != 0))
				list.add(receiverName);
		}
		//save this list of receiver names to the connector
		receiverNames = new String[list.size()];
		list.toArray(receiverNames);
	}//createReceiverNameList
	
	/**
	 * <b>traceReceiverNames:</b> Helper method to trace the work session
	 * receiver names...only if trace logging is enabled.
	 */
	private void traceReceiverNames()
		throws JMSException, UnrecoverableProcessingException
	{
		String inputDestinationText = null;
		int numReceivers = receiverNames.length;
		Session session = null;
		MessageConsumer consumer = null;
		StringBuffer msg = new StringBuffer();
		
		for (int ctr = 0; ctr < numReceivers; ++ctr)
		{
			inputDestinationText = receiverNames[ctr];
			msg.setLength(0);
			msg.append(traceID)
			   .append(": Connector set to poll destination \"")
		       .append(inputDestinationText)
		 	    .append("\". ");
        
			// The session and consumer borrowed for each count are returned before the next
			// destination is traced.
			session = jmsPollSessionController.getSession(inputDestinationText);
			consumer = null;
			try
			{
				consumer = jmsPollSessionController.getMessageConsumer(inputDestinationText);
				msg.append(connMgr.getMessageCount(session, consumer));
				msg.append(" message(s) currently pending.");

			JavaConnectorUtil.traceWrite(5, msg.toString());
			
			}
			finally
			{
				//return the session and consumer for use by other threads
				if (consumer != null)
					jmsPollSessionController.returnMessageConsumer(consumer);
				jmsPollSessionController.returnSession();
			}
		}
	}//traceReceiverNames
	
	/**
	 * <b>createProducer:</b> Helper method to create a producer for the
	 * destination named by the given property, or null if it is not set.
	 */
	private MessageProducer createProducer(Session session, String propName)
	throws ConfigurationException, UnrecoverableProcessingException
	{
		MessageProducer producer = null;
		String destName = propMgr.getProperty(propName);
		// An unset property yields a null producer rather than an error.
		if(destName == null){
			return producer;
		}
		try{
			producer = connMgr.createProducer(session, destName);
		}
		catch(JMSException e)
		{
			String str = WrapperUtil.generateAndLogMsg(
					22013,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {destName, // Symbolic destination
					propName,                                    // Configuration property
		    		BaseConnectionManager.describeConnection(connMgr.getConnection()),// Connection details
		    		e.getMessage(),                              // Calling-off message
		    		"" + e.getLinkedException() });              // Linked exception
			throw new ConfigurationException(str);
		}		
		return producer;
	}//createProducer

	/**
	 * <b>loadRecoveryList:</b> Helper method to capture the in-doubt
	 *                                message stored at the indicated location.
	 */
	private void loadRecoveryList()
		throws ConfigurationException, UnrecoverableProcessingException
	{
		//Get a session used for archiving messages
		Session session = null;
		ArrayList inDoubtBehaviourSupported = null;
		MessageProducer inProgQ = null;

		// The list is replaced, not appended to, so calling this again discards any earlier
		// in-doubt messages.
		recoveryList = new ArrayList();

		StringBuffer msg = new StringBuffer();
		WrapperUtil.traceEnter(traceID, "getInDoubtMessageList");
		String inProgString = null;

		try
		{
			session = jmsPollSessionController.getArchiveSession();
			// Browsing needs a QueueSession, so with any other session type there is nothing to
			// recover and the list stays empty.
			if (!(session instanceof QueueSession))
			{
				//Before exiting, return the session back to the global cache so can be used by other threads
				try{
					jmsPollSessionController.returnArchiveSession();
				}
				catch(JMSException e){
					String errorMsg = WrapperUtil.generateAndLogMsg(
							40013, 
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {e.getMessage(), "" + e.getLinkedException()});
					throw new ConfigurationException(errorMsg);
				}
				return;
			}
		}
		catch (JMSException e){
			String errorMsg = WrapperUtil.generateAndLogMsg(
					40012, 
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {e.getMessage(), "" + e.getLinkedException()});
			throw new ConfigurationException(errorMsg);
		}

		// Every exit path from this method hands the archive session back to the controller before
		// it returns or throws.
		inProgString = propMgr.getProperty("InProgressDestination");

		// If we don't have an in-progress queue
		// then there is nothing to do.
		if (inProgString == null)
		{
			//Before exiting, return the session back to the global cache so can be used by other threads
			try{
				jmsPollSessionController.returnArchiveSession();
			}
			catch(JMSException e){
				String errorMsg = WrapperUtil.generateAndLogMsg(
						40013, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e.getMessage(), "" + e.getLinkedException()});
				throw new ConfigurationException(errorMsg);
			}
			return;
		}

		// What course of action is to be performed in respect of
		// any in-doubt recovery messages which are found?
		String problem = propMgr.getProperty("InDoubtEvents");

		// The InDoubtEvents value must match one of these four exactly, including case. An unset
		// property also fails the check.
		inDoubtBehaviourSupported = new ArrayList();
		inDoubtBehaviourSupported.add("FailOnStartup");
		inDoubtBehaviourSupported.add("Ignore");
		inDoubtBehaviourSupported.add("Reprocess");
		inDoubtBehaviourSupported.add("LogError");

		// Check that that the configured behaviour is supported.
		if (!inDoubtBehaviourSupported.contains(problem))
		{
			// Before exiting, return the session back to the global cache so can be used by other threads
			try{
				jmsPollSessionController.returnArchiveSession();
			}
			catch(JMSException e){
				String errorMsg = WrapperUtil.generateAndLogMsg(
						40013, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e.getMessage(), "" + e.getLinkedException()});
				throw new ConfigurationException(errorMsg);
			}
			String errorMsg = WrapperUtil.generateAndLogMsg(
					21005, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {"InDoubtEvents",
						problem,
						inDoubtBehaviourSupported.toString()
				});
			throw new ConfigurationException(errorMsg);
		}

		// Get-a-handle on the in-progress destination.
		try
		{
			try
			{
				//retrieve the message producer of the in-progress destination
				inProgQ = jmsPollSessionController.getMessageProducer(inProgString);
			}
			catch(JMSException e){
				try{
					//Before exiting, return the session back to the global cache so can be used by other threads
					jmsPollSessionController.returnArchiveSession();
				}
				catch(JMSException e2){
					String errorMsg = WrapperUtil.generateAndLogMsg(
							40013, 
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {e2.getMessage(), "" + e2.getLinkedException()});
					throw new ConfigurationException(errorMsg);
				}
				//make an entry in the log and stop any attempt to process messages if this one cannot be found
				String errorMsg = WrapperUtil.generateAndLogMsg(
						22013,
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {inProgString, // Symbolic destination
									  "InProgressDestination", // Configuration property
						              BaseConnectionManager.describeConnection(connMgr.getConnection()),// Connection details
						              e.getMessage()// Calling-off message
						              }); 
				throw new ConfigurationException(errorMsg);
			}
					
			// Check for anything currently in this destination
			QueueBrowser browser = ((QueueSession)session).createBrowser(((QueueSender)inProgQ).getQueue());
			// The browser only reads the in-progress destination. The messages stay there until
			// checkInMessage removes each one by its message ID.
			Enumeration enumeration = browser.getEnumeration();

			while (enumeration.hasMoreElements())
				recoveryList.add(enumeration.nextElement());

			browser.close();

			//return the in progress message producer back to global pool so other threads can use it
			jmsPollSessionController.returnMessageProducer(inProgQ);
				
			//return the archive session back to global pool so other threads can use it
			jmsPollSessionController.returnArchiveSession();
		}
		catch(JMSException e)
		{
			//Before exiting, return the session back to the global cache so can be used by other threads
			try{
				jmsPollSessionController.returnArchiveSession();
			}
			catch(JMSException e2){
				String errorMsg = WrapperUtil.generateAndLogMsg(
						40013, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e2.getMessage(), "" + e2.getLinkedException()});
				throw new ConfigurationException(errorMsg);
			}
			String errorMsg = WrapperUtil.generateAndLogMsg(24006,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { WrapperUtil.getDestinationName(inProgQ), // Symbolic
						BaseConnectionManager.describeConnection(connMgr.getConnection()), // Connection details
								 e.getMessage(), "" + e.getLinkedException()});
			throw new ConfigurationException(errorMsg);
		}

		// If there was something there, then apply the appropriate patch.
		int size = recoveryList.size();

		// FailOnStartup stops init. LogError and Ignore clear the list, so those messages stay in
		// the in-progress destination untouched. Reprocess keeps them for checkOutNextMessage.
		if (size > 0)
		{
			// FailOnStartup the recovery...MUST be resolved before continuing.
			if (problem.equals("FailOnStartup"))
			{
				// Before exiting, return the session back to the global cache so can be used by other threads
				try{
					jmsPollSessionController.returnArchiveSession();
				}
				catch(JMSException e2){
					String errorMsg = WrapperUtil.generateAndLogMsg(
							40013, 
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {e2.getMessage(), "" + e2.getLinkedException()});
					throw new ConfigurationException(errorMsg);
				}
				String errorMsg = WrapperUtil.generateAndLogMsg(
					22007, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {Integer.toString(size), WrapperUtil.getDestinationName(inProgQ) });
				throw new ConfigurationException(errorMsg);
			}
			else if (problem.equals("LogError"))
			{
				WrapperUtil.generateAndLogMsg(22010,
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] { Integer.toString(size), WrapperUtil.getDestinationName(inProgQ)});
				// Empty the recovery list to effectively ignore
				// the presence of recovery messages.
				recoveryList.clear();
			}
			else if (problem.equals("Reprocess"))
			{
				msg.setLength(0);
				msg.append(traceID).append(": The ").append(size);
				msg.append(" message(s) in destination \"").append(inProgString);
				msg.append("\" will be reprocessed during the next call to pollForEvents.");
				JavaConnectorUtil.traceWrite(5, msg.toString()); 
			}
			else
			{
				msg.setLength(0);
				msg.append(traceID).append(": The ").append(size);
				msg.append(" message(s) in destination \"").append(inProgString);
				msg.append("\" will be ignored");
				JavaConnectorUtil.traceWrite(5, msg.toString());

				// Empty the recovery list to effectively ignore
				// the presence of recovery messages.
				recoveryList.clear();
			}
		}
		try{
			//return the archive session back to the global cache
			jmsPollSessionController.returnArchiveSession();
		}
		catch(JMSException e){
			String errorMsg = WrapperUtil.generateAndLogMsg(
					40013, 
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {e.getMessage(), "" + e.getLinkedException()});
			throw new ConfigurationException(errorMsg);
		}
		WrapperUtil.traceExit(traceID, "getInDoubtMessageList", recoveryList);
	}//loadRecoveryList

	/**
	 * <b>recoveryMessagesWaiting:</b>Returns whether the recovery list is
	 *                                 not empty.
	 */
	private boolean recoveryMessagesWaiting()
	{
		return !recoveryList.isEmpty();
	}//recoveryMessagesWaiting

	/**
	 * <b>getFormatMetaObject:</b> Obtains the static meta object whose name
	 *                             is specified by the ConfigurationMetaObject
	 *                             property.
	 */
	private BusinessObjectInterface getFormatMetaObject()
		throws ConfigurationException
	{
		String metaObjName =
			propMgr.getPropertyOrDefault("ConfigurationMetaObject", null);
		BusinessObjectInterface metaObj = null;
		StringBuffer msg = new StringBuffer();

		// When ConfigurationMetaObject is unset this returns null. A name with no matching
		// business object definition throws ConfigurationException.
		if (metaObjName != null)
		{
			try
			{
				metaObj = JavaConnectorUtil.createBusinessObject(metaObjName);
				if (JavaConnectorUtil.isTraceEnabled(5))
				{
					msg.setLength(0);
					msg.append(traceID)
					  .append(": Retrieved message format meta object:\n")
					  .append(metaObj.dump());
					JavaConnectorUtil.traceWrite(5, msg.toString());
				}
			}
			catch (BusObjSpecNameNotFoundException burex)
			{
				String errorMsg = WrapperUtil.generateAndLogMsg(
					21007,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] { metaObjName });
				throw new ConfigurationException(errorMsg);
			}
		}

		return metaObj;
	}//getFormatMetaObject

	/**
	 * <b>getCollabName:</b> Retrieves the name of the message's associated
	 *                       synchronous collaboration as obtained from the
	 *                       text of the supplied attribute belonging to the
	 *                       static business object.
	 */
	protected String getCollabName(BusinessObjectInterface staticObj, String foundAttrForCollabName)
		throws ConfigurationException
	{
		WrapperUtil.traceEnter(traceID, "getCollabName for static Meta object " +
				WrapperUtil.describe(staticObj));
		String collabName = null;

		// Locate the required meta data entry.
		CxObjectAttr   attrDesc = null;
		
		try
		{
			attrDesc = staticObj.getAttrDesc(foundAttrForCollabName);
		}
		catch (CxObjectNoSuchAttributeException ex)
		{
			String errorMessage = WrapperUtil.generateAndLogMsg(23004,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {foundAttrForCollabName, staticObj.getName(), ex.getMessage() });
			throw new ConfigurationException(errorMessage);
		}

		String appSpecStr = attrDesc.getAppText();
		
		// Collect the list of name-value pair components comprising this annotation
		if ((appSpecStr != null) && (appSpecStr.length() > 0))
		{
			// The application text is a semicolon-separated list of key=value pairs. For example,
			// "CollaborationName = OrderCollab; x=1" yields "OrderCollab". The result is null when
			// no such key is present.
			StringTokenizer tokenizer = new StringTokenizer(appSpecStr, ";");
			String keyValuePair = null;
			String key = null;
			String value = null;
			int indexOfEquals = -1;

			while (tokenizer.hasMoreTokens())
			{
				keyValuePair = tokenizer.nextToken();

				indexOfEquals = keyValuePair.indexOf("=");

				key   = null;
				value = null;

				// A pair without "=" makes indexOf return -1, so substring throws and the pair is
				// reported as a ConfigurationException.
				try
				{
					key = keyValuePair.substring(0, indexOfEquals).trim();
					value = keyValuePair.substring(indexOfEquals + 1).trim();
				}
				catch (Exception e)
				{
					String errorMsg = WrapperUtil.generateAndLogMsg(
							23007,
							6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
							new String[] {keyValuePair, attrDesc.getName(),
							              "=", ";" });
					throw new ConfigurationException(errorMsg);
				}

				// The key is matched ignoring case, and the first match wins.
				if (key.equalsIgnoreCase("CollaborationName"))
				{
					collabName = value;
					break;
				}
			}
		}
	
		WrapperUtil.traceExit(traceID, "getCollabName for static Meta object " +
				WrapperUtil.describe(staticObj));
		return collabName;
	}//getCollabName
	
	/**
	 * <b>createDataHandler:</b> Returns an instance of the selected dataHandler.
	 *                   
	 */
	public static DataHandler createDataHandler(ConversionProperties props)
		throws ConfigurationException
	{
		DataHandler newDataHandler = null;
		
		try
		{	
			// The config name and handler creation run under one lock on the DataHandler class, so
			// another thread cannot set a different static config name between the two calls.
			Class clazz = dataHandlerClass == null ? (dataHandlerClass = loadClass("com.valredor.DataHandlers.DataHandler")) : dataHandlerClass;
			//locks up the class during creation... (creates lock on the class)
			synchronized(clazz){
				
				// Ensure that the DataHandler will always load its a configuration
				// from the matching business object specified by the developer.
				if ((props.dataHandlerConfigMOName != null) && (props.dataHandlerConfigMOName.trim().length() != 0))
					DataHandler.setConfigMOName(props.dataHandlerConfigMOName);

				// Initializing the DataHandler
				newDataHandler = DataHandler.createHandler(props.dataHandlerClassName, 
	  											props.dataHandlerMimeType, 
	  											null);
				
				JavaConnectorUtil.traceWrite(5, 
						traceID + ": Initialized instance of Data Handler " + 
						newDataHandler.getClass().getName() + "."); 
			}
		}
		catch (Exception dhe)
		{
			// Any failure, including an unknown class name or MIME type, becomes a
			// ConfigurationException.
			String errMsg = WrapperUtil.generateAndLogMsg(23001,
					6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
					    props.dataHandlerClassName,
					    props.dataHandlerMimeType,
					    props.dataHandlerConfigMOName,
						dhe.getMessage() });
			throw new ConfigurationException(errMsg);
		}
	
		return newDataHandler;
	}
		
	/**
	 * <b>validateConversionProperties:</b> Used to validate the conversion properties
	 * by looking up each configured output destination and checking that a producer
	 * can be created for it.
	 *
	 * @throws UnrecoverableProcessingException if unable to complete validation as
	 *                                          some operation invoked by this method
	 *                                          resulted in an unspecified error.
	 * @throws ConfigurationException if the property is not set correctly
	 */
	public void validateConversionProperties() 
		throws ConfigurationException, UnrecoverableProcessingException{
		
		WrapperUtil.traceEnter(traceID, "validateConversionProperties");
		Enumeration props;
		// Destinations looked up in this call are cached by name, so properties that share an
		// output destination share one lookup and one Destination object.
		Hashtable destCache = new Hashtable();
		
		// Check the validity of each format property object.
		props = repos.getConversionProperties().elements();

		Session session = null;
		try
		{
			// One session is borrowed for the whole validation and returned after the loop.
			session = jmsPollSessionController.getSession();
		}
		catch (JMSException e)
		{
			String errorMsg = WrapperUtil.generateAndLogMsg(
						40012, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e.getMessage(), "" + e.getLinkedException()});
			throw new ConfigurationException(errorMsg);	
		}

		while (props.hasMoreElements())
		{
			ConversionProperties formatList = (ConversionProperties) props.nextElement();
												  
			JavaConnectorUtil.traceWrite(5,
				traceID + ": Validating " + formatList );

			if ( formatList.outputDestinationName != null ) {
				//If already looked up, reset dest from cache
				if (formatList.outputDestination == null) {
					formatList.outputDestination = (Destination)destCache.get(formatList.outputDestinationName);

					//fill the cache
					if ( formatList.outputDestination == null ) {
				    	try {
							formatList.outputDestination = 
							  connMgr.lookupDestination(formatList.outputDestinationName, session);
							//save destination for next lookup
							destCache.put(formatList.outputDestinationName, formatList.outputDestination);
							
							//test the connection to the destination
							MessageProducer prod = 
			    				connMgr.createProducer(session, formatList.outputDestination);
							// The producer is created only to prove that it can be, and is closed
							// straight away.
							prod.close();
						}
						catch(JMSException e) {
							try{
								//return the session back to the global cache so can be used by other threads
								jmsPollSessionController.returnSession();
							}
							catch(JMSException e2){
								CWConnectorUtil.printStackTrace(e2);
							}
							String errorMsg = WrapperUtil.generateAndLogMsg(
								27005, 6, 
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
								new String[] { formatList.outputDestinationName, //Symbolic destination
							                   formatList.busObjName,       //Message format
									           BaseConnectionManager.describeConnection(connMgr.getConnection()),//Connection details
								               e.getMessage(),                      //JMS status content
								               "" + e.getLinkedException()});       //Linked exception
							throw new ConfigurationException(errorMsg);
						}
					}
				}
			}
			
			if (formatList.pollDataHandler == null) {
			}
		}

		
		try
		{
			jmsPollSessionController.returnSession();
		}
		catch (JMSException e)
		{
			String errorMsg = WrapperUtil.generateAndLogMsg(
						40013, 
						6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
						new String[] {e.getMessage(), "" + e.getLinkedException()});
			throw new ConfigurationException(errorMsg);	
		}

		WrapperUtil.traceExit(traceID, "validateConversionProperties");
	}//validateConversionProperties
	
	/**
	 * <b>getBOHandlerForBO:</b> Returns an instance of the BOHandler capable of being able to process request to the named
	 *                           business object. If this BOHandler can operate with this business object, it will return a reference
	 *                           to it, otherwise it will return a null.
	 *                   
	 */	
    public BOHandlerBase getBOHandlerForBO (String busObjName) {
        //Retrieve the connector specific BO Handler
    	WrapperUtil.traceEnter(traceID, "getBOHandlerForBO for \"" + busObjName + "\"");

    	BaseBOHandler boHandler = null;
    	Session sess = null;
    	
    	// This returns null when the handler rejects the business object, when getBOHandler
    	// throws ConfigurationException or on a JMS error during the check.
    	try {
    		boHandler = getBOHandler();
    		//boHandler must check if it supports this business object
    		sess = jmsPollSessionController.getSession();
    	
    		if (boHandler.isSupported(busObjName, sess)) {
    			JavaConnectorUtil.traceWrite(2,
    					traceID + ": Constructed BOHandler " + boHandler + " for business object " + busObjName + "."); 
       		}
           	else {
           		JavaConnectorUtil.traceWrite(5,
    					traceID + ": BOHandler does not support busObj " + busObjName + ".");
           		
           		//no...indicate that we cannot work with this busobj
           		boHandler = null;
           	}

    		jmsPollSessionController.returnSession();
    	}
    	catch (ConfigurationException e) {
    		//boHandler will be null here and will return a null
    	}
    	catch (JMSException e) {
    		boHandler = null;
    		WrapperUtil.generateAndLogMsg(
    				40012, 
    				6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    				new String[] {e.getMessage(), "" + e.getLinkedException()});
    	}

    	WrapperUtil.traceExit(traceID, "getBOHandlerForBO for \"" + busObjName + "\"", boHandler);
    	return boHandler;
    }//getBOHandlerForBO
    
    /**
     * <b>createBlankMessage:</b> Creates a message, after testing which type of
     *                              message to create from the original.<BR>
     */
    public Message createBlankMessage(Message originalMsg, Session archSess) 
         throws UnrecoverableProcessingException, UnsupportedMessageClassException {
    	
    	Message destMsg = null;
    	try {
    		// Only ObjectMessage, BytesMessage and TextMessage can be copied. Any other type, such
    		// as MapMessage or StreamMessage, throws UnsupportedMessageClassException, which ends
    		// the poll with -1. The blank message is created in the given session, so its send
    		// belongs to that session's transaction.
    		if(originalMsg instanceof ObjectMessage)
    			destMsg = archSess.createObjectMessage();
    		else if(originalMsg instanceof BytesMessage) 
    			destMsg = archSess.createBytesMessage();
    		else if (originalMsg instanceof TextMessage)
    			destMsg = archSess.createTextMessage();
    		else {
    			String msg = WrapperUtil.generateAndLogMsg(
    					26006, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    					new String[] { originalMsg.getClass().getName() });
    			throw new UnsupportedMessageClassException(msg);
    		}
    	}catch(JMSException e){
    		WrapperUtil.generateAndLogMsg(
    				26027, 6, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
    				new String[] {originalMsg.getClass().getName(),
    				              BaseConnectionManager.describeConnection(connMgr.getConnection()),
    				              e.getMessage(),
    				              "" + e.getLinkedException()}
    		);
    		throw new UnrecoverableProcessingException();
    	}
    	return destMsg;
    }//createBlankMessage
    
    /**
     * <b>setPollConcurrentStatus:.</b> Accessor
     */
    public synchronized void setPollConcurrentStatus(int status) {
    	pollConcurrentStatus = status;
    }
    
    /**
     * <b>getPollConcurrentStatus:.</b> Accessor
     */
    public synchronized int getPollConcurrentStatus() {
    	return pollConcurrentStatus;
    }
    
    /**
	 * <b>getPropertyManager:</b> Allows classes to access propertymgr fields.
	 *
	 **/
    public BasePropertyManager getPropertyManager(){
    	return propMgr;
    }
    
    /**
	 * <b>getConnectionManager:</b> Allows classes to access connection manager fields.
	 *
	 **/
    public BaseConnectionManager getConnectionManager(){
    	return connMgr;
    }
    
    /**
	 * <b>getReceivers:</b> Returns the names of all receivers for a given connector
	 *
	 **/
    public String[] getReceivers(){
    	return receiverNames;
    }

    /**
	 * <b>initializeBasePropertyManager:.</b> Transport specific method that must be implemented to 
	 * 			   initialize the connector's property manager.
	 **/
    protected abstract void initializeBasePropertyManager();

	/**
	 * <b>initializeBaseConnectionManager:.</b> Transport specific method that must be implemented to 
	 * 			   initialize the connector's connection manager.
	 * @exception ConfigurationException Thrown if the initialization found a configuration problem
	 **/
    protected abstract void initializeBaseConnectionManager() throws ConfigurationException;

	/**
	 * <b>initializeBaseBOHandler:.</b> Transport specific method that must be implemented to 
	 * 			   initialize the connector's base BO handler.
	 * @exception ConfigurationException Thrown if the initialization found a configuration problem
	 **/
    protected abstract void initializeBaseBOHandler() throws ConfigurationException;

    /**
     * <b>isSyncProcess:</b> Returns true if this message should be processed
     * 		     synchronously.  Returns false if message should be processed
     * 		     via subscription (asynchronous processing).
     * @param msg        Message to check for synchronicity
     */
    protected abstract boolean isSyncProcess(Message msg) throws ConfigurationException;
    
    /**
     * <b>sendReportMessage:</b>Sends a status report message
     *                                indicating the result of a processed business object.
     *
     * @param reqMsg                 Original request message.
     * @param resultObj              The (possibly NULL) business object that was processed.
     * @param status                 Status value returned by the call to execute collaboration.
     * @param errorStr               Error message returned by the call to execute collaboration.
     * @param doNotReportBusObj      Whether resultObj should not be reported in the body of the message.
     * @exception ConfigurationException cfgEx
     */
    protected abstract void sendReportMessage(Message reqMsg,
    		BusinessObjectInterface resultObj,
    		int status, String errorStr,
    		String doNotReportBusObj) throws ConfigurationException, UnrecoverableProcessingException;

    /**
     * <b>getBOHandler:.</b> Transport specific method that must be implemented to 
	 * 			   construct the appropriate BO Handler
	 * @exception ConfigurationException Thrown for configuration errors
	 **/
    protected abstract BaseBOHandler getBOHandler() throws ConfigurationException;
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// Turning the checked exception into an Error means callers need no throws clause for
			// it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Both fields are filled lazily by loadClass on first use.
	 */
	static Class queueConnectionClass;
	static Class dataHandlerClass;
}//BaseConnectorAgent
