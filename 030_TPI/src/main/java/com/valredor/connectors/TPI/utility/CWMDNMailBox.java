/*
 * Holds consume requests that wait for an MDN result, keyed by unique id, and wakes the waiting
 * object when a result arrives or shutdown begins. registerConsumeThread stores a node holding the
 * waiter object. notifyConsumeThread copies the result into that node, sets mProcessed and
 * notifies the waiter. isProcessed reads the flag, and removeConsumeThread takes the node out. An
 * id must be registered before its result is delivered, or ConsumeThreadNotFoundException is
 * thrown.
 */
package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.exceptions.ConnectorShutdownStartedException;
import com.valredor.connectors.TPI.exceptions.ConsumeThreadNotFoundException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CWMDNMailBox {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";

	Hashtable mMDNQ;

	private boolean mStopRegistering;

	public static class CWMDNMailBoxNode {
		public String mUniqueId;

		public Object mConsumeThread;

		public boolean mProcessed;

		public boolean mResult;

		public String mErrorMessage;

		public CWMDNMailBoxNode() {
			mProcessed = false;
		}
	}

	public CWMDNMailBox() {
		mMDNQ = new Hashtable();
		mStopRegistering = false;
	}

	/**
	 * Registering an id that is already present replaces its node, so only the newest waiter for
	 * that id can be notified.
	 */
	public synchronized void registerConsumeThread(String pUniqueId,
			Object pConsumeThread) throws ConnectorShutdownStartedException {
		// Check a shutdown has not started, otherwise exit with error.
		if (mStopRegistering) {
			throw new ConnectorShutdownStartedException();
		}

		CWMDNMailBoxNode node = new CWMDNMailBoxNode();
		node.mUniqueId = pUniqueId;
		node.mConsumeThread = pConsumeThread;
		mMDNQ.put(pUniqueId, node);
	}

	/**
	 * Only mUniqueId, mResult and mErrorMessage of the passed node are read; they are copied into
	 * the registered node, which is the one the waiter holds.
	 */
	public synchronized void notifyConsumeThread(CWMDNMailBoxNode pMDNMailBoxNode)
			throws ConsumeThreadNotFoundException {
		String uniqueId = pMDNMailBoxNode.mUniqueId;
		CWMDNMailBoxNode node = (CWMDNMailBoxNode) mMDNQ.get(uniqueId);
		if (node == null) {
			throw new ConsumeThreadNotFoundException();
		}

		node.mErrorMessage = pMDNMailBoxNode.mErrorMessage;
		node.mResult = pMDNMailBoxNode.mResult;
		node.mProcessed = true;

		// notify needs the waiter object's monitor, so it is taken here; this wakes one thread
		// waiting on that object.
		synchronized (node.mConsumeThread) {
			node.mConsumeThread.notify();
		}
	}

	public boolean isProcessed(String uniqueId)
			throws ConsumeThreadNotFoundException {
		CWMDNMailBoxNode node = (CWMDNMailBoxNode) mMDNQ.get(uniqueId);
		if (node == null) {
			throw new ConsumeThreadNotFoundException();
		}
		return node.mProcessed;
	}

	/**
	 * Returns null when the id was never registered or was already removed; unlike isProcessed it
	 * throws nothing.
	 */
	public CWMDNMailBoxNode removeConsumeThread(String uniqueId) {
		return ((CWMDNMailBoxNode) mMDNQ.remove(uniqueId));
	}

	/**
	 * mStopRegistering is set first, so every later registerConsumeThread throws
	 * ConnectorShutdownStartedException. Each pending node is then failed with result false and
	 * mProcessed true before its waiter is woken. The nodes stay in the table.
	 */
	public synchronized void notifyAllConsumeThreads() {
		// Set the stop registration flag to prevent more registrations.
		mStopRegistering = true;
		int lCount = mMDNQ.size();

		// Get a list of the objects that we need to notify
		Iterator enums = mMDNQ.values().iterator();

		if (enums == null) {
			return;
		}

		try {
			while(enums.hasNext()) {
				// Get the next consume request
				CWMDNMailBoxNode node = (CWMDNMailBoxNode) enums.next();

				// Populate error message and signal that we are processed.
				node.mErrorMessage = "Connector terminate called. Failing wait for MDN.";
				node.mResult = false;
				node.mProcessed = true;
	
				synchronized (node.mConsumeThread) {
					node.mConsumeThread.notify();
				}
			}
		} catch (NoSuchElementException e) {
			return;
		}

		return;
	}
}
