package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.ConnectorAgent;

/**
 * A fixed set of worker threads sharing one mailbox.
 */
public class CWDocThreadPool {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";

	private CWDocMailBox mDocMailBox;

	private ThreadGroup mDocThreadGroup;

	private CWDocThread[] mDocThread;

	private ConnectorAgent mConnectorAgent;

	private CWCycloneFSEventConfig mDocConfig;

	private boolean mReadyToSchedule;

	public CWDocThreadPool(ConnectorAgent pConnectorAgent, CWDocMailBox pDocMailBox,
			CWCycloneFSEventConfig pDocConfig, int pDeliveryThreadCount) {
		// Save the configuration data.
		mConnectorAgent = pConnectorAgent;
		mDocMailBox = pDocMailBox;
		mDocConfig = pDocConfig;

		// Create the thread group for the deliver on arrival feature
		mDocThreadGroup = new ThreadGroup("CWDeliverOnArrival");

		// Create the threads.
		mDocThread = new CWDocThread[pDeliveryThreadCount];
		for (int i = 0; i < mDocThread.length; i++) {
			mDocThread[i] = new CWDocThread(mConnectorAgent, mDocMailBox,
					mDocConfig, mDocThreadGroup, "CWDeliverOnArrival"
							+ i);
		}
	}

	public void startup() {
		// Start all threads.
		for (int i = 0; i < mDocThread.length; i++) {
			mDocThread[i].start();
		}
		// Set only after every thread has started; schedule() before this is a no-op. Documents
		// deposited meanwhile stay queued until a worker polls.
		mReadyToSchedule = true;
	}

	/**
	 * Wakes at most one idle worker. If all are busy, nobody is notified and the document waits
	 * for a worker to finish its bin.
	 */
	public void schedule() {
		// Don't do anything until the threads have been started.
		if (mReadyToSchedule == false) {
			return;
		}

		// Find a thread to assign this document to.
		for (int i = 0; i < mDocThread.length; i++) {
			synchronized (mDocThread[i]) {
				if (mDocThread[i].isWaitingForDoc() == true) {
					mDocThread[i].notify();
					break;
				}
			}
		}

		return;
	}

	/**
	 * Wakes every idle worker so each re-checks the shutdown flag and the queue.
	 */
	public void notifyAllThreads() {
		// Wake every thread that is waiting for a document.
		for (int i = 0; i < mDocThread.length; i++) {
			synchronized (mDocThread[i]) {
				if (mDocThread[i].isWaitingForDoc() == true) {
					mDocThread[i].notify();
				}
			}
		}

		return;
	}
}
