package com.valredor.connectors.TPI.utility;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.TPI.ConnectorAgent;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFailException;
import com.valredor.connectors.TPI.exceptions.CWCycloneEventFatalErrorException;

/**
 * Worker that takes bins from the mailbox, delivers and archives each event, archives the bin,
 * then releases the bin's id. The shutdown flag is checked before each wait and before each event.
 */
public class CWDocThread extends Thread {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	/**
	 * Static, so each new instance replaces the agent seen by every instance.
	 */
	private static ConnectorAgent mConnectorAgent;

	private CWDocMailBox mDocMailBox;

	private CWCycloneFSEventBin mCurrentEventBin;

	private CWCycloneFSEventConfig mDocConfig;

	public CWDocThread(ConnectorAgent pConnectorAgent,
			CWDocMailBox pIncomingDocumentQ, CWCycloneFSEventConfig pDocConfig,
			ThreadGroup pDocThreadsGroup, String pThreadName) {
		super(pDocThreadsGroup, pThreadName);

		mConnectorAgent = pConnectorAgent;
		mDocMailBox = pIncomingDocumentQ;
		mDocConfig = pDocConfig;
	}

	public void run() {
		// Initialize thread data.
		String lThreadName = CWCycloneUtil.getThreadName();

		JavaConnectorUtil.traceWrite(4, lThreadName + "Entering " + lThreadName
				+ ".run()");

		// Keep running till shutdown flag is set.
		while (true) {
			// Shutdown started, exit.
			if (mConnectorAgent.getShutdownFlag() == true) {
				// Exit deliver on arrival thread.
				JavaConnectorUtil.traceWrite(5, lThreadName
						+ "Shutdown flag is set. Thread exiting.");
				return;
			}

			// Wait to get an event cluster.
			while (mCurrentEventBin == null) {
				// Shutdown started, exit.
				if (mConnectorAgent.getShutdownFlag() == true) {
					// Exit deliver on arrival thread.
					JavaConnectorUtil.traceWrite(5, lThreadName
							+ "Shutdown flag is set. Thread exiting.");
					return;
				}

				// Wait for work.
				try {
					// Locks the same monitor that schedule() holds while it checks isWaitingForDoc
					// and notifies. A deposit made after getNextDocument returns null therefore
					// cannot notify before wait releases the lock.
					synchronized (this) {
						mCurrentEventBin = mDocMailBox.getNextDocument();

						if (mCurrentEventBin == null) {
							// No timeout; the thread wakes only on notify or interrupt. The loop
							// then re-checks shutdown and the queue.
							this.wait();
						}
					}
				} catch (InterruptedException e) {
					// Do nothing.
				}
			}

			try {
				// A doc has just arrived, mark the document file
				// as in-progress.
				mCurrentEventBin.markInprogress(lThreadName);

				// If the bin needs to be split, then split
				// the bin and save any children bins.
				if (mDocConfig.mSplitterConfigured == true) {
					// Split the bin.
					mCurrentEventBin.splitAndPersist(lThreadName);
				}

				// Deliver all events in the bin or until a shutdown
				// is signaled.
				while (true) {
					try {
						// Shutdown started, exit.
						if (mConnectorAgent.getShutdownFlag() == true) {
							// Exit deliver on arrival thread.
							JavaConnectorUtil.traceWrite(5, lThreadName
									+ "Shutdown flag is set. Thread exiting.");
							// Leaving here keeps the bin's id registered in the mailbox and the
							// bin unarchived.
							return;
						}

						// If there are no more events left in
						// the bin, then archive the bin and
						// exit.
						if (mCurrentEventBin.processNextEvent(lThreadName) == false) {
							break;
						}

						// Generate a BO and deliver it.
						mCurrentEventBin.deliverCurrentBO(lThreadName, "CWDocThread");

						// Archive the event.
						mCurrentEventBin.archiveEvent(lThreadName);
					} catch (CWCycloneEventFailException e) {
						// The current event failed; go on with the next event.
					}
				}

				// Archive bin.
				mCurrentEventBin.archiveBin(lThreadName);

				// Remove the document from our in-progress
				// document list.
				mDocMailBox.removeDocument(mCurrentEventBin.getUniqueId());

				// Mark the current bin as null to force re-scheduling
				// of a document for processing.
				mCurrentEventBin = null;
			} catch (CWCycloneEventFailException e) {
				// Document processing failed.

				// Remove the document from our in-progress
				// document list.
				if (mCurrentEventBin != null)
					mDocMailBox.removeDocument(mCurrentEventBin.getUniqueId());

				// Mark the current bin as null to force re-scheduling
				// of a document for processing.
				mCurrentEventBin = null;
			} catch (CWCycloneEventFatalErrorException e) {
				// Fatal error: signal shutdown and exit.
				mConnectorAgent.setShutdownFlag();
				return;
			}
		}
	}

	/**
	 * Synchronized on this, the monitor schedule() holds when it calls here.
	 */
	public synchronized boolean isWaitingForDoc() {
		if (mCurrentEventBin == null) {
			return true;
		} else {
			return false;
		}
	}
}
