/*
 * Builds one poll scheduler and a set number of listener worker threads for a connector agent,
 * then starts and stops them together. The constructor reads the worker count from the agent's
 * "WorkerThreadCount" property. initialize() must run before startProcessing() or terminate(),
 * because both use the scheduler and the worker array that it creates. initialize() starts each
 * worker and hands it the shared scheduler. terminate() stops everything, then waits until every
 * worker is back in the scheduler's queue.
 */
package com.valredor.connectors.JMS.loadbalancer;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JMS.BaseConnectorAgent;
import com.valredor.connectors.JMS.Exceptions.ConfigurationException;
import com.valredor.connectors.JMS.WrapperUtil;
import com.valredor.cwconnectorapi.CWConnectorUtil;

/*
 * Creates the Scheduler and Listener Worker Threads and starts them listening.
 */
public class PollThreadController {
	public static final String copyright = "(C) Copyright IBM Corp. 2005.";
	private PollSchedulerThreadImpl scheduler = null;
	private PollListenerWorkerThreadImpl lwtImpl[];
	protected static final String traceID = "PollThreadController";
	private int workerThreadCount = 0;
	private BaseConnectorAgent baseConnAgent = null;
	/**
	 * The flag is static, so setting it through one controller changes what every instance
	 * reports.
	 */
	private static boolean startedProcessing = false; // indicates when the agent should start processing

	public void setStartedProcessing(boolean mode){
		startedProcessing = mode;
	}
	public boolean getStartedProcessing(){
		return startedProcessing;
	}
	public PollThreadController(BaseConnectorAgent bca)throws ConfigurationException {
		super();
		if( bca != null) {
			baseConnAgent = bca;
			String prop = baseConnAgent.getPropertyManager()
									.getProperty("WorkerThreadCount");
			// A missing or non-numeric property makes parseInt throw NumberFormatException, not
			// ConfigurationException; a value of "4" gives four workers.
			workerThreadCount = Integer.parseInt(prop);
		}
		else {
			String errMsg = WrapperUtil.generateMsg(40003, 6,
					JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.logMsg(traceID + ":" + errMsg, 6);
			throw new ConfigurationException(errMsg);
		}
	}

	/**
	 * Leaves workerThreadCount at zero and baseConnAgent null, so initialize() creates no workers
	 * and passes null to the scheduler.
	 */
	public PollThreadController() {
	}

	public void initialize() throws ConfigurationException {

		WrapperUtil.traceEnter(traceID, "initialize");
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			String val[] = new String[1];
			val[0] = String.valueOf(workerThreadCount);
			String errMsg = WrapperUtil.generateMsg(40009, 5,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE, val);
			JavaConnectorUtil.traceWrite(2, traceID + ":" + errMsg );
		}	
		// create the scheduler thread
		scheduler = new PollSchedulerThreadImpl();
		// The scheduler is initialized first because each worker below is built around it.
		scheduler.initialize(baseConnAgent);
		// create the listener worker threads
		if( workerThreadCount > 0){
			lwtImpl = new PollListenerWorkerThreadImpl[workerThreadCount];
		}

		for (int i = 0; i < workerThreadCount; i++) {
			lwtImpl[i] = new PollListenerWorkerThreadImpl(scheduler, i, baseConnAgent);
			// Each worker starts as soon as it is built, before startProcessing() is called.
			lwtImpl[i].startWorking();
		}
		WrapperUtil.traceExit(traceID, "initialize");
	}

	public PollSchedulerThreadImpl getScheduler() {
		return scheduler;
	}

	public void startProcessing() {
		setStartedProcessing(true);
		scheduler.startProcessing();
	}

	/*
	 * Stops the scheduler and worker threads and waits until every worker is back in the scheduler's queue.
	 */
	public void terminate() {
		if (JavaConnectorUtil.isTraceEnabled(5)) {
			String errMsg = WrapperUtil.generateMsg(40007, 2,
					CWConnectorUtil.CONNECTOR_MESSAGE_FILE, null);
			JavaConnectorUtil.traceWrite(2, traceID + ":" + errMsg );
		}
		scheduler.terminate();
		for (int i = 0; i < workerThreadCount; i++) {
			lwtImpl[i].terminate();
		}
		try {
			// Busy-waits in 10 ms steps, with no timeout, until the queue size matches the worker
			// count.
			while (scheduler.getWorkerQueueSize() != workerThreadCount) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt status for the caller; the processing flag is still cleared
			// below.
			Thread.currentThread().interrupt();
		}
		setStartedProcessing(false);
	}
}
