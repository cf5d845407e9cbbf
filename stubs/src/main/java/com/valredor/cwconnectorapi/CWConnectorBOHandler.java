// Stand-in for the broker host's connector API business object handler base class.
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;

/** Runs a request: doVerbFor returns the status, or throws with the status in the exception object. */
public abstract class CWConnectorBOHandler {

	public String getName() {
		return getClass().getName();
	}

	public abstract int doVerbFor(CWConnectorBusObj bo) throws VerbProcessingFailedException, ConnectionFailureException;
}
