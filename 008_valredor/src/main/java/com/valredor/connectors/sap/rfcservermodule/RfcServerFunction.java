/*
 * Contract for handling a JCo function call against a polling directory, optionally writing
 * through a given writer and returning an int status.
 */
package com.valredor.connectors.sap.rfcservermodule;

import com.sap.mw.jco.JCO;

import java.io.BufferedWriter;

public interface RfcServerFunction {
	public int process(JCO.Function function, String eisPollingDirectory);
	public int process(JCO.Function function, String eisPollingDirectory,
			BufferedWriter writer);

	public String getRfcFunctionName();

	public JCO.Repository getBORepository();
}
