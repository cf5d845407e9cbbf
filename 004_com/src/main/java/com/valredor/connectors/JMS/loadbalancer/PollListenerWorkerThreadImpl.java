package com.valredor.connectors.JMS.loadbalancer;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectionManager;
import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.Exceptions.UnrecoverableProcessingException;
import com.valredor.connectors.JMS.PollSessionHandler.JMSPollSessionController;
import com.valredor.connectors.JMS.WrapperUtil;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/** 
 *
 * <p> This class serves as a poll worker thread.  When signalled by
 * the PollSchedulerThreadImpl it acquires the session, consumer and
 * producers for the current receiver and calls the connector agent
 * to poll and post events.
 */
public class PollListenerWorkerThreadImpl implements Runnable {

    public static final String copyright =
	    "(C) Copyright Sample Software Ltd. 2005." ;

    
    // The scheduler that is controlling this object.
    // We will queue myself up when we are ready to
    // do more work.
    private PollSchedulerThreadImpl schedulerInstance;

    protected static final String traceID = "PollListenerWorkerThreadImpl";

    //  The worker thread semaphore is used to throttle the worker thread
    //  processing.
    //  Worker thread is the thread that does the actual work
    //  (i.e. gets its destinations and calls
    //  the pollForEventsConcurrent method).
    private PollSemaphore workerThreadSemaphore = new PollSemaphore();

    //  worker thread object
    protected Thread workerThread;

    //  Reference to the connector agent
    protected BaseConnectorAgent baseConnAgent = null;

    //  controller is the handle for the connection/session
    protected JMSPollSessionController jmsPollSesController = null;

    //  input session and destination objects hashtable
    protected Hashtable sessionsProducersConsumers = null;

    //  Thread local for the current set of resources
    protected static ThreadLocal currentResources = new ThreadLocal();
  
    //  true if archive destination and input are different
    protected boolean archiveSeparate = false;
    
    //  true if shutdown flag has been set
    protected boolean shutdownFlag = false;

    //current receiver name as set by the PollScheduler
    protected String currReceiver = null;


    /**
     * This method is called by the PollScheduler with the
     * current Receiver.  The worker thread semaphore is then
     * signalled, allowing the worker thread to continue.
     *
     * @param receiv The current receiver name
     * 
     */
    public void setResources(String receiv) {
	//  Set the local Receiver to get a session handles to its
	//  input destination and archive desination if it exists
	this.currReceiver = receiv;
	//  alert the thread to proceed
	workerThreadSemaphore.sendSignal();
    }

    /**
     * This method sets the current input and archive destinations.
     * @throws ConfigurationException
     * @throws UnrecoverableProcessingException 
     */
    public void setCurrResources() 
	    throws ConfigurationException, UnrecoverableProcessingException {

	// Builds a fresh table each call holding "PollSession", "InputDestination" (a consumer),
	// "ArchiveSession", and a producer for each optional output destination that has a property
	// set. On a ConfigurationException or UnrecoverableProcessingException, whatever was acquired
	// is returned before the exception is rethrown.
	MessageConsumer inMessageConsumer = null;
	Session poolSession = null;
	Session archiveSession = null;

	java.lang.String destinationName = "";
	java.lang.String key = "";

	try {
	    // A new table on every call means entries from the previous receiver are not carried into
	    // this pass. returnResources only sees what this pass put in.
	    sessionsProducersConsumers = new Hashtable();

	    //  If there is no Destination/Receiver, cannot poll
	    if(currReceiver == null) {
		String msg = WrapperUtil.generateMsg(22109, 
               		6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] { "InputDestination" });
                JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
                	6);
  		// This path sets status -1 and returns normally instead of throwing, so the table stays
  		// empty and the caller goes on.
  		baseConnAgent.setPollConcurrentStatus(-1);
		return;
	    }

	    //  Get the session/producer/consumer
	    try {
		// The session is taken first. On a JMSException the status becomes -2 and the outer catch
		// returns what is held.
		poolSession = jmsPollSesController.getSession(currReceiver);
		sessionsProducersConsumers.put("PollSession" , poolSession);
	    }
	    catch (JMSException e) {
		String msg = 
	    		WrapperUtil.generateMsg(
	    				31002,
	    				6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] {
                                	workerThread.getName(),
                                	BaseConnectionManager.describeConnection(
                                		schedulerInstance.baseConnAgent.
                                			getConnectionManager().
                                				getConnection()),
                                	e.getMessage(),
                                	"" + e.getLinkedException() });
		JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
			6);
		baseConnAgent.setPollConcurrentStatus(-2);
                throw new UnrecoverableProcessingException(msg);
            }
	    // The input destination is named by the receiver itself, not by a property, and is the
	    // only key that gets a consumer (isSynchronous false).
	    key = "InputDestination";
	    destinationName = currReceiver;
	    if (destinationName != null) {
		setDestination(key, destinationName, false);
	    }

	    //  Archive session
	    try {
		// When the archive is not separate, the poll session is stored again under
		// "ArchiveSession". archiveSeparate stays false, so returnResources returns that session
		// only once.
		if (JMSPollSessionController.getArchiveSeparate()) {
		    archiveSession = jmsPollSesController.getArchiveSession();
		    archiveSeparate = true;
		} else {
		    archiveSession = poolSession;
		    archiveSeparate = false;
		}

		sessionsProducersConsumers.put("ArchiveSession", archiveSession);
	    } catch (JMSException e) {
		String msg = 
	    		WrapperUtil.generateMsg(
	    				31002,
	    				6,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                new String[] {
                                	workerThread.getName(),
                                	BaseConnectionManager.describeConnection(
                                		schedulerInstance.baseConnAgent.
                                			getConnectionManager().
                                				getConnection()),
                                	e.getMessage(),
                                	"" + e.getLinkedException() });
		JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
			6);
		baseConnAgent.setPollConcurrentStatus(-2);
                throw new UnrecoverableProcessingException(msg);

	    }

	    // The four output destinations are optional. A null property is skipped, which is why
	    // returnResources tests each key with containsKey before returning it.
	    key = "ErrorDestination";
	    destinationName = baseConnAgent.getPropertyManager().getProperty(key);

	    if (destinationName != null) {
		setDestination(key, destinationName, true);
	    }

	    key = "ArchiveDestination";
	    destinationName = baseConnAgent.getPropertyManager().getProperty(key);
	    if (destinationName != null) {
		setDestination(key, destinationName, true);
	    }

	    key = "UnsubscribedDestination";
	    destinationName = baseConnAgent.getPropertyManager().getProperty(key);
	    if (destinationName != null) {
		setDestination(key, destinationName, true);
	    }

	    key = "InProgressDestination";
	    destinationName = baseConnAgent.getPropertyManager().getProperty(key);
	    if (destinationName != null) {
		setDestination(key, destinationName, true);
	    }

	    // The input consumer is mandatory. Its absence counts as a configuration error with status
	    // -1. The assignment inside the condition also fills inMessageConsumer.
	    if (!sessionsProducersConsumers.containsKey("InputDestination") ||
		    (inMessageConsumer = (MessageConsumer) sessionsProducersConsumers.
			    get("InputDestination")) == null) {
		baseConnAgent.setPollConcurrentStatus(-1);
		String msg = WrapperUtil.generateMsg(40005, 
			6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, new String[] {
			workerThread.getName() });
		JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
			6);
		throw new ConfigurationException(msg);
	    }
	} catch (ConfigurationException ce) {
	    // Only these two exception types trigger the return here. Runtime exceptions pass through
	    // with the resources still held.
	    returnResources();
	    sessionsProducersConsumers = null;
	    throw ce;
	    
	} catch (UnrecoverableProcessingException upe) {
	    returnResources();
	    sessionsProducersConsumers = null;
	    throw upe;
	}
    }

    /**
     * This method constructs a message producer/consumer
     * for the given destination.
     *
     * @param key The name of the hashtable key used to access
     *    the producer/consumer.
     * @param destinationName The name of the message destination
     * @param isSynchronous true to create a message producer,
     *     false to create a message consumer.
     *
     * @throws UnrecoverableProcessingException
     */
    protected void setDestination(
	        String key,
	        String destinationName,
	        boolean isSynchronous)
    		throws UnrecoverableProcessingException {
	// true creates a producer and false a consumer, each stored under the given key. A
	// JMSException sets status -2 and becomes UnrecoverableProcessingException. A null name is
	// only traced, and setCurrResources already filters nulls before calling.
	MessageProducer outMessageProducer = null;
	MessageConsumer inMessageConsumer = null;
	StringBuffer traceBuf = new StringBuffer();

	try {
	    if (destinationName != null) {
		if (isSynchronous) {
		    outMessageProducer = jmsPollSesController.
		    	getMessageProducer(destinationName);
		    this.sessionsProducersConsumers.put(key, outMessageProducer);
		} else {
		    inMessageConsumer = jmsPollSesController.
		    	getMessageConsumer(destinationName);
		    this.sessionsProducersConsumers.put(key, inMessageConsumer);
		}
	    } else {
		if (JavaConnectorUtil.isTraceEnabled(5)) {
		    traceBuf.setLength(0);
		    traceBuf.append("PollListenerWorkerThreadImpl").append(
			    "No " + key + " configured. ");
		    JavaConnectorUtil.traceWrite(
			    5,
			    traceBuf.toString());
		}
	    }
	}
	catch (JMSException e) {
	    String msg = WrapperUtil.generateMsg(22013,
	    		6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                        new String[] {
                        	workerThread.getName(),
                        	destinationName,
                        	key,
                        	BaseConnectionManager.describeConnection(
                        		schedulerInstance.baseConnAgent.
                        			getConnectionManager().
                        				getConnection()),
                        	e.getMessage(),
                        	"" + e.getLinkedException() });

	    JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
	    	6);
            baseConnAgent.setPollConcurrentStatus(-2);
	    throw new UnrecoverableProcessingException(msg);
	}
    }



    /** 
     * <p> This method is the constructor of this class.
     *
     * @param parmSchedulerInstance The scheduler that is responsible for
     * controlling this object.  We will enqueue
     * ourselves to it when we are ready to perform further work.
     * @param parmThreadNumber The thread number of this object.  This is
     * part of the name of this thread.
     * @param connAgent The connector agent that performs the polling.
     */
    PollListenerWorkerThreadImpl(
	        PollSchedulerThreadImpl parmSchedulerInstance,
	        int parmThreadNumber,
	        BaseConnectorAgent connAgent
                ) {
            	// For thread number 3 the name is "WorkerThread : 3". The thread is created here
            	// but not started.
            	String threadName;
            	
            	this.schedulerInstance = parmSchedulerInstance;
            	
            	jmsPollSesController = 
            		JMSPollSessionController.getInstance();

            	//  Set the current thread name
            	threadName = 
            		new StringBuffer("WorkerThread").
            			append(" : ").append(parmThreadNumber).toString();
            	//  Store the connector agent
            	this.baseConnAgent = connAgent;
            	//  Instance a worker thread for listening to JMS on
            	workerThread = new Thread(this, threadName);
            	//  Add myself to the scheduler queue
            	if (schedulerInstance != null) {
            		// Enqueueing here also signals the scheduler's worker semaphore, so each
            		// constructed worker counts as available even before startWorking runs.
            		parmSchedulerInstance.addToQueue(this);
            	}
    }

    
    // This method starts the worker thread working.
    public void startWorking() {
        // Call at most once, since Thread.start throws IllegalThreadStateException on a second
        // start.
        workerThread.start();
    }


    //  This method, spawned by the workerThread variable via a call to object.start(),
    //  executes the actual poll and subsequent processing
    
    public void run() {
        	// Each pass waits for a receiver, acquires resources, polls, returns the resources and
        	// queues itself again. The shutdown flag is checked around every blocking or long
        	// step, so terminate takes effect at the next check.
        	WrapperUtil.traceEnter(traceID, "run");
        	PollSemaphore currentSemaphore = this.workerThreadSemaphore;
        	int status; 
        	
        	while (true) {
	        	try {
	        		//  Check to see if we've been told to shutdown
	        		if (shutdownFlag) {
	                	String msg = 
	                		WrapperUtil.generateMsg(40002,
	                				4,
	                                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	                			workerThread.getName() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	                	return;
	        		}
	        		
	                // Blocks until setResources or terminate signals. Each signal is consumed
	                // exactly once.
	                currentSemaphore.waitForSignal();
	                
	        		//  Check to see if we've been told to shutdown
	        		if (shutdownFlag) {
	                	String msg = 
	                		WrapperUtil.generateMsg(40002,
	                				4,
	                                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	                			workerThread.getName() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	                	return;
	        		}
	        		
	            }
	            catch(InterruptedException e) {
		            if (JavaConnectorUtil.isTraceEnabled(4)) {
		            	String msg = 
		            		WrapperUtil.generateMsg(
		            				40010,
		            				4, // Log level
		            				CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
		            				new String[] {workerThread.getName() + e.getMessage() });
		            	JavaConnectorUtil.traceWrite(
		            			2,
		            			"PollListenerWorkerThreadImpl:" + msg);
		            }
	            }
	           
	            try {
	            	
	        		//  Check to see if we've been told to shutdown
	        		if (shutdownFlag) {
	                	String msg = 
	                		WrapperUtil.generateMsg(40002,
	                				4,
	                                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	                			workerThread.getName() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	                	return;
	        		}
	            	    
	                //  First, each time we execute, set the current
	                //  input/archive destinations.
	                setCurrResources();

	        		//  Check to see if we've been told to shutdown
	        		if (shutdownFlag) {
	                	String msg = 
	                		WrapperUtil.generateMsg(40002,
	                				4,
	                                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	                			workerThread.getName() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	                	return;
	        		}
	                
	         		//  Poll & post method
	          		//  This method resides in the base connector object
	                status = baseConnAgent.pollForEventsConcurrent(
	                        sessionsProducersConsumers,
	                        workerThread.getName());

	                //  Only error statuses are passed on to the connector agent
	    			if (status == -1 ||
	    					status == -9 ||
	    					status == -2) {
	    				// Only the error codes -1, -9 and -2 are forwarded. A successful poll
	    				// therefore never overwrites an error another worker already reported,
	    				// which the scheduler reads to stop the cycle.
	    				baseConnAgent.setPollConcurrentStatus(status);
	    			}
	                
	                CWConnectorUtil.traceWrite(
	                		5,
	                		"PollListenerWorkerThreadImpl:" +
	                		"After pollForEventsConcurrent() CALL poll/post status " + status);
	            }

	            catch (ConfigurationException ce) {
    				// Both failures are logged and the loop continues. The finally block still
    				// returns resources and queues this worker again.
    				baseConnAgent.setPollConcurrentStatus(-1);

	        		String msg = 
	            		WrapperUtil.generateMsg(40010,
	            				4,
	                            CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	        			workerThread.getName(),
	        			ce.getMessage() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	            }
	            catch (UnrecoverableProcessingException upe) {
    				// Unrecoverable failures map to status -2, configuration failures to -1.
    				baseConnAgent.setPollConcurrentStatus(-2);

	        		String msg = 
	            		WrapperUtil.generateMsg(40010,
	            				4,
	                            CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	        			workerThread.getName(),
	        			upe.getMessage() });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
	    					4);
	            }
	            catch (RuntimeException re) {
    				// Keep this worker alive so it can be handed receivers again.
    				baseConnAgent.setPollConcurrentStatus(-2);

	        		String msg = 
	            		WrapperUtil.generateMsg(40010,
	            				4,
	                            CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
	        			workerThread.getName(),
	        			"" + re });
	    			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
	    					4);
	            }
	            finally {
		                //  Return sessions, producers and consumers
		                returnResources();

		                // Queue myself up for more work
		                schedulerInstance.addToQueue(this);

	            		//  Check to see if we've been told to shutdown
	            		if (shutdownFlag) {
		                	// Requeueing happens before this check, so even a worker that is
		                	// shutting down signals the scheduler, letting the scheduler's wait
		                	// for all workers to finish complete.
		                	String msg = 
		                		WrapperUtil.generateMsg(40002,
		                				4,
		                                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
		                			workerThread.getName() });
		        			JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg, 
		        					4);
		                	return;
	            		}
	            }
    		}
               
    } // End run()


    //  Return sessions, consumers and producers to the
    //  JMSPollSessionController.
    protected void returnResources() {
    	// Return order is input consumer, then producers, then sessions. A null table means
    	// nothing was ever acquired, for example when terminating before the first run. Failures
    	// are logged with status -2 and never thrown.
    	MessageProducer mp = null;

        //  If uninitialized (such as during terminate processing)
        //  return
        if (sessionsProducersConsumers == null) {
        	return;
        }
                                
        // The consumer sits in its own try so that a failure returning it does not stop the
        // producers and sessions being returned. Each producer failure is logged on its own, and a
        // failure returning a session skips the rest of that block.
        try {
        	if (sessionsProducersConsumers.containsKey("InputDestination")) {
        		MessageConsumer mc = (MessageConsumer) sessionsProducersConsumers.get(
        				"InputDestination");
        		jmsPollSesController.returnMessageConsumer(mc);
        	}
        } catch (JMSException e) {
          	String msg = 
          		WrapperUtil.generateMsg(31003,
          				6,
                        JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
          			workerThread.getName(),
                	e.getMessage(),
                	"" + e.getLinkedException() });
          	JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
          			6);
  			baseConnAgent.setPollConcurrentStatus(-2);
        }

        try {
            if ( sessionsProducersConsumers.containsKey("ErrorDestination") ) {
            	mp = (MessageProducer) sessionsProducersConsumers.get(
            			"ErrorDestination");
            	returnProducer(mp);
            }

            if (sessionsProducersConsumers.containsKey(
            		"UnsubscribedDestination")) {
            	mp = (MessageProducer) sessionsProducersConsumers.get(
                		"UnsubscribedDestination");
                returnProducer(mp);
	    	}

            if (sessionsProducersConsumers.containsKey(
            		"InProgressDestination")) {
            	mp = (MessageProducer) sessionsProducersConsumers.get(
            			"InProgressDestination");
            	returnProducer(mp);
	    	}

            if (sessionsProducersConsumers.containsKey("ArchiveDestination")) {
            	mp = (MessageProducer) sessionsProducersConsumers .get(
            			"ArchiveDestination");
            	returnProducer(mp);
            }
                
            // The poll session is always returned. The archive session is returned only when
            // separate, because otherwise it is the same session.
            jmsPollSesController.returnSession();
            if (archiveSeparate) {
            	jmsPollSesController.returnArchiveSession();
            }
        } catch (JMSException e) {
        	logReturnFailure(e);
        }
    }

    //  Return one producer, logging a failure so the others are still returned.
    private void returnProducer(MessageProducer producer) {
        try {
            jmsPollSesController.returnMessageProducer(producer);
        } catch (JMSException e) {
            logReturnFailure(e);
        }
    }

    //  Log a failure to return a producer or session and mark the poll failed.
    private void logReturnFailure(JMSException e) {
      	String msg = 
      		WrapperUtil.generateAndLogMsg(31009,
      					6,
                    	JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    	new String[] {
      						workerThread.getName(),
            				e.getMessage(),
            				"" + e.getLinkedException() });
      	JavaConnectorUtil.logMsg("PollListenerWorkerThreadImpl:" + msg,
      			6);
    	baseConnAgent.setPollConcurrentStatus(-2);
    }

    //  Terminate this worker thread
    public void terminate() {
    	
    	// The flag is set before signalling. The semaphore counts the signal, so even a worker not
    	// yet waiting returns at once from its next wait and sees the flag.
    	if (JavaConnectorUtil.isTraceEnabled(5)) {
    		String msg = WrapperUtil.generateMsg(40006,
	        		5,
	                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {
    			workerThread.getName() });
    		JavaConnectorUtil.traceWrite(5,
    			"PollListenerWorkerThreadImpl:" + msg);
    	}
    	
    	synchronized(this) {
    		shutdownFlag = true;
    	}
    	workerThreadSemaphore.sendSignal();
    } // End terminate()


    /**
     * Unlike terminate, this sends no signal, so a worker blocked in waitForSignal does not see
     * the change until its next signal.
     */
    public void setShutdown(boolean flag) {
    	this.shutdownFlag = flag;
    }
    
} // End Class PollListenerWorkerThreadImpl
