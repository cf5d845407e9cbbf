package com.valredor.connectors.sap.bapimodule;

import com.valredor.connectors.sap.visionframework.VisionConnectorAgent;
import com.valredor.connectors.sap.visionframework.VisionImplementationBase;

/**
 * The BAPI module of the vision framework. BAPI business objects are handled on request by
 * BapiBOHandler and vDynRetBOH over the framework's connection pool and repository; the module
 * itself keeps no state of its own to set up, poll or release.
 */
public class VBapiAgent extends VisionImplementationBase {

	/**
	 * Gets the name of the connector.
	 */
	public static String getConnectorName() {
		return VisionConnectorAgent.getConnectorName();
	}
}
