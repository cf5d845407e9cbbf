package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.exceptions.DuplicateDocumentArrivalException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds documents waiting for delivery in arrival order, plus the ids of every document queued or
 * being delivered. An id stays registered after getNextDocument until removeDocument is called.
 * This stops the same document from being deposited again while a thread still works on it.
 */
public class CWDocMailBox {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";

	Vector mInboundDocQ;

	Hashtable mUniqueIdQ;

	CWDocThreadPool mDocThreadPool;

	public CWDocMailBox() {
		mInboundDocQ = new Vector();
		mUniqueIdQ = new Hashtable();
	}

	public void setDocThreadPool(CWDocThreadPool pDocThreadPool) {
		mDocThreadPool = pDocThreadPool;
	}

	public synchronized void depositDocument(CWCycloneFSEventBin pEventCluster)
			throws DuplicateDocumentArrivalException {
		// The unique id identifies the document, as removeDocument takes it.
		String docIdentifier = pEventCluster.getUniqueId();

		// Check to see if we are already delivering this document. If
		// we are, then throw an exception. If not, then add the
		// document to the queue.
		if (mUniqueIdQ.get(docIdentifier) != null) {
			// A duplicate is rejected without being queued.
			throw new DuplicateDocumentArrivalException();
		}

		// If not being delivered, then add the document unique id
		// and the event bin pointer to the hashtable.
		mUniqueIdQ.put(docIdentifier, pEventCluster);

		// Add the event bin to the queue of documents waiting
		// for delivery.
		mInboundDocQ.add(pEventCluster);
	}

	public synchronized CWCycloneFSEventBin getNextDocument() {
		int docsInTheQ = mInboundDocQ.size();
		CWCycloneFSEventBin lKeyValue = null;

		// Return null if no docs in the queue
		if (docsInTheQ <= 0) {
			return null;
		}

		// Get the first object in the vector
		lKeyValue = (CWCycloneFSEventBin) mInboundDocQ.elementAt(0);

		// Remove the object from the queue.
		mInboundDocQ.remove(lKeyValue);

		return lKeyValue;
	}

	public synchronized void removeDocument(String pUniqueId) {
		// Return if the document has already been marked as removed.
		if (mUniqueIdQ.get(pUniqueId) == null) {
			return;
		}

		mUniqueIdQ.remove(pUniqueId);
	}

	/**
	 * Not synchronized. It does not queue anything; call it after depositDocument to wake an idle
	 * thread.
	 */
	public void scheduleDocument() {
		// A document has just been deposited into the mail box,
		// find a thread that is ready to be notified and notify
		// the thread.
		if (mDocThreadPool != null) {
			mDocThreadPool.schedule();
		}
	}
}
