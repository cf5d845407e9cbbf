package com.valredor.connectors.JMS.loadbalancer;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;
import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Vector;

/**
 * 
 *
 * <p> This class serves as a scheduling agent that hands the configured
 * receivers to the poll worker threads.
 */
public class PollSchedulerThreadImpl implements Runnable {

    public static final String copyright =
	    "(C) Copyright Sample Software Ltd. 2005." ;

    //  This semaphore is signalled each time a worker thread
    //  queues itself up for more work
    private PollSemaphore lwtSemaphore = new PollSemaphore();

    protected static final String traceID = "PollSchedulerThreadImpl";

    // This semaphore is signalled when a poll cycle is requested,
    // so that only "workerThreadCount" worker threads
    // work on the poll at a time.
    private PollSemaphore pollSemaphore = new PollSemaphore();

    // Queue of the worker threads that are ready for work
    private Vector workerQueue = new Vector();

    // Scheduler Thread object
    private Thread schedulerThread;

    /**
     * These fields are static and shared by every scheduler instance. initialize overwrites them
     * for all of them.
     */
    private static String currReceiver = null;
    private static String[] receivers = null;
    private static int pollQuantity = 0;
    private static int workerThreadCount = 0;
    private static boolean shutdownFlag = false;
    
    protected BaseConnectorAgent baseConnAgent = null;

    /**
     * <p> The constructor for this class.  It creates the scheduler thread.
     */
    public PollSchedulerThreadImpl() {

	// Instance the Scheduler thread, the Scheduler drives and controls
	// the number of worker threads working on JMS messages
	schedulerThread = new Thread(this, "PollSchedulerThreadImpl");
    }

    /**
     * Sends signals to the main scheduler semaphore.
     */
    public void sendSignal () {
	// Signals are counted, so requests made while a cycle is running start further cycles
	// afterwards.
	pollSemaphore.sendSignal();
    }

    /**
     * <p>
     * Controls the scheduler thread loop.
     */
    public void run() {
        // One cycle makes pollQuantity passes over all receivers and hands each receiver to a free
        // worker. With PollQuantity 2 and three receivers that is up to six assignments.
        PollListenerWorkerThreadImpl workerThread = null;
        int status;
    	WrapperUtil.traceEnter(traceID, "run");
    	while (true) {
	    try {
	    	
	    	//  First, maybe execute shutdown
	    	if (shutdownFlag) {
    			return;
    	    }
	    	
	        // Wait until a poll cycle is requested
			pollSemaphore.waitForSignal();
			
	    	//  Maybe execute shutdown
	    	if (shutdownFlag) {
	    		return;
	    	}

			//  For each receiver in the configuration, then
			//  call each worker thread to do it's work
			scheduleWork:
			for (int i = 0; i < pollQuantity; i++) {
			    for (int j = 0; j < receivers.length; j++) {
				
				//  set the current "destination"
				currReceiver = receivers[j];

				//  If error detected, stop all processing
				status = baseConnAgent.getPollConcurrentStatus();
				// The status is read before each assignment, so an error from any worker stops
				// both loops through the labelled break. Workers already running still finish.
				if (status == -1 ||
						status == -9 ||
						status == -2) {
					break scheduleWork;
				}
				
				//	Wait for a worker thread to be available to do work.
				//  A worker thread signals the semaphore when it
				//	queues itself up again.
				
				lwtSemaphore.waitForSignal();
					// addToQueue sends one signal per queued worker, so after a signal the queue
					// normally holds at least one worker.
					if (workerQueue.size() > 0) {
						// Get the current worker thread object
						workerThread = (PollListenerWorkerThreadImpl) workerQueue.remove(0);
						//  call the worker thread with the current receiver
						workerThread.setResources(currReceiver);
					} else {
						//  No worker thread queued, retry this receiver on the next signal
						j--;
					}
			    }
			} //  End scheduleWork label
			
			//  wait for all worker threads to complete their work
		    	while (lwtSemaphore.getCounter() < workerThreadCount) {
		    		// The counter holds requeue signals not yet consumed, and reaching
		    		// workerThreadCount means every worker is back in the queue.
		    		// waitForSignalNoCounter waits at most 10 ms without consuming, so the
		    		// condition is polled. The signals remain for the next cycle's waits.
		    		try {
		    			//  This semaphore is used to pause processing
		    			//  until all the worker threads have completed
		    			//  their assigned jobs
		    			lwtSemaphore.waitForSignalNoCounter();
		    		} catch(InterruptedException ie) {
		    			String msg = WrapperUtil.generateMsg(40010,
			        		6,
			                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {ie.getMessage() });
		    		JavaConnectorUtil.logMsg("PollSchedulerThreadImpl:" + msg, 
		    				6);
		    		}
		    	}
		    	//  kick the BaseConnectorAgent out of it's wait state
		    	baseConnAgent.getSignalSemaphore().sendSignal();
		    	//  Maybe execute shutdown
		        if (shutdownFlag) {
		        	return;
		        }
	    }
	    catch(InterruptedException e) {
		// An interrupted wait is logged and the loop restarts at the shutdown check.
		String msg = WrapperUtil.generateMsg(40010,
    	        		6,
    	                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {e.getMessage() });
		JavaConnectorUtil.logMsg("PollSchedulerThreadImpl:" + msg, 
			6);
	    }
    	}
    } // End run()

    /**
     * <p>Adds another identifiable worker thread to the scheduling threads.
     *
     * @param parmKey The worker thread object.
     */
    public void addToQueue(PollListenerWorkerThreadImpl parmKey) {
	// Get a lock on the work queue, we will add ourselves
	//   if we aren't already there.
	synchronized(workerQueue) {
	    // The contains check keeps each worker in the queue at most once.
	    if (!workerQueue.contains(parmKey)) {
		workerQueue.add(parmKey);

	    }
	    if ( JavaConnectorUtil.isTraceEnabled(5)){
		String msg = WrapperUtil.generateMsg(40009,
					2,
                                        CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
					new String[] {
						""+workerQueue.size() });
		JavaConnectorUtil.traceWrite(5,
			"PollSchedulerThreadImpl:" + msg);
	    }

	    // Send a signal to indicate that we have something to do
	    lwtSemaphore.sendSignal();
	} // End synchronized
    } // End addToQueue()

    
    /**
     * Must run before startProcessing, because run reads receivers, pollQuantity,
     * workerThreadCount and baseConnAgent. A missing PollQuantity reaches parseInt as null, which
     * also throws NumberFormatException, so it too becomes a ConfigurationException.
     */
    public void initialize(BaseConnectorAgent receiver) throws ConfigurationException {

    	// Store a reference to the connector agent
        baseConnAgent = receiver;

        receivers = baseConnAgent.getReceivers();
        String pqStr = null;
        try {
        	pqStr = baseConnAgent.getPropertyManager().getProperty("PollQuantity");
    	pollQuantity = Integer.parseInt(pqStr);
	}
	catch (NumberFormatException e) {
            String msg = WrapperUtil.generateMsg(
            		22011,
            		6,
                    JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,new String[] {pqStr });
			JavaConnectorUtil.logMsg("PollSchedulerThreadImpl:" + msg, 
				6);

	        throw new ConfigurationException(msg);
	}

        // This parse is not wrapped, so a missing or non-numeric WorkerThreadCount throws an
        // unchecked NumberFormatException.
        workerThreadCount = Integer.parseInt(baseConnAgent.getPropertyManager().getProperty("WorkerThreadCount"));

    }

    // This method starts the scheduler thread.
    public void startProcessing() {
        schedulerThread.start();
    }

    //  Terminate all processing & worker threads
    public void terminate() {
        if (JavaConnectorUtil.isTraceEnabled(5)) {
        	String msg = WrapperUtil.generateAndLogMsg(
        			40008,
        			2,
                        	JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,null);
		JavaConnectorUtil.traceWrite(2,
			"PollSchedulerThreadImpl:" + msg);
        }
    	synchronized(this) {
    		shutdownFlag = true;
    	}
        // Both semaphores are signalled so the scheduler wakes whether it is waiting for a cycle
        // or for a worker.
        pollSemaphore.sendSignal();
        lwtSemaphore.sendSignal();
    }
    
    
    public boolean getShutdown() {
    	return shutdownFlag;
    }
    public void setShutdown(boolean flag) {
    	PollSchedulerThreadImpl.shutdownFlag = flag;
    }
    
    public int getWorkerQueueSize() {
    	return workerQueue.size();
    }
    
    /**
     * This returns the live Vector, so callers share it with the scheduler.
     */
    public Vector getWorkerQueue() {
    	return workerQueue;
    }
    
} // End class PollSchedulerThreadImpl
