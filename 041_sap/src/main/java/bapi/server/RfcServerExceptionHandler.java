package bapi.server;

import com.valredor.connectors.sap.visionframework.SapConnectorUtil;
import com.sap.mw.jco.JCO;

/**
 * Handles an RFC call from SAP for which no server handler is registered. The call is logged and
 * failed: -1 ends it with an error to SAP, and the connector keeps running.
 */
public class RfcServerExceptionHandler {

	public int noServerFunctionException(JCO.Function function) {
		SapConnectorUtil.logMessage(28040, 6, Thread.currentThread().getName(), function.getName(), null, null);
		return -1;
	}
}
