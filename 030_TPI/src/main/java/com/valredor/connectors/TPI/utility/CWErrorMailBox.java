package com.valredor.connectors.TPI.utility;

import com.valredor.connectors.TPI.exceptions.ErrorMailBoxDocumentNotFoundException;

import java.io.File;
import java.util.Hashtable;

/**
 * Stores one error message per document, keyed by the file name without its directory. Two paths
 * with the same name share one entry.
 */
public class CWErrorMailBox {
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2002, 2003.";

	Hashtable mErrorQ;

	public static class CWErrorMailBoxNode {
		public String mDocFileName;

		public String mErrorMessage;
	}

	public CWErrorMailBox() {
		mErrorQ = new Hashtable();
	}

	public void registerDocument(String pDocFileName) {
		File lFile = new File(pDocFileName);

		// The unique identifier for this error is the document file
		// name.
		String lDocFileName = lFile.getName();

		CWErrorMailBoxNode node = new CWErrorMailBoxNode();
		node.mDocFileName = lDocFileName;
		node.mErrorMessage = null;
		// Registering again replaces the entry and clears any earlier message.
		mErrorQ.put(lDocFileName, node);
	}

	public void setErrorMessage(String pDocFileName, String pErrorMessage)
			throws ErrorMailBoxDocumentNotFoundException {
		File lFile = new File(pDocFileName);

		// The unique identifier for this error is the document file
		// name.
		String lDocFileName = lFile.getName();

		CWErrorMailBoxNode node = (CWErrorMailBoxNode) mErrorQ
				.get(lDocFileName);
		// Documents never registered, or already removed, are reported by exception rather than
		// null.
		if (node == null) {
			throw new ErrorMailBoxDocumentNotFoundException();
		}

		node.mErrorMessage = pErrorMessage;
	}


	public String getErrorMessage(String pDocFileName)
			throws ErrorMailBoxDocumentNotFoundException {
		File lFile = new File(pDocFileName);

		// The unique identifier for this error is the document file
		// name.
		String lDocFileName = lFile.getName();

		CWErrorMailBoxNode node = (CWErrorMailBoxNode) mErrorQ
				.get(lDocFileName);
		if (node == null) {
			throw new ErrorMailBoxDocumentNotFoundException();
		}

		// Null when the document is registered but no message was set.
		return node.mErrorMessage;
	}

	public void removeDocument(String pDocFileName) {
		File lFile = new File(pDocFileName);

		// The unique identifier for this error is the document file
		// name.
		String lDocFileName = lFile.getName();

		mErrorQ.remove(lDocFileName);
	}
}
