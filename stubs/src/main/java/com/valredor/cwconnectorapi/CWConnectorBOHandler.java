// Stand-in for the broker host's connector API business object handler base class.
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

import java.util.ArrayList;

/** Runs a request: doVerbFor returns the status, or throws with the status in the exception object. */
public abstract class CWConnectorBOHandler {

	private String name;

	/** The name set for the handler (the business object it serves), else its class name. */
	public String getName() {
		return name != null ? name : getClass().getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract int doVerbFor(CWConnectorBusObj bo) throws VerbProcessingFailedException, ConnectionFailureException;

	/**
	 * A RetrieveByContent that may find several objects, at most maxObjects (0: no limit): each
	 * one found goes into results. A handler without it finds one.
	 */
	public int doVerbFor(int maxObjects, CWConnectorBusObj bo, ArrayList results) throws ConnectionFailureException, VerbProcessingFailedException {
		int status = doVerbFor(bo);
		results.add(bo);
		return status;
	}
}
