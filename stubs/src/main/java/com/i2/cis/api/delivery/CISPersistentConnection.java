// Stand-in for the i2 CIS SDK's CISPersistentConnection: a connection to the in-process CIS agent
// (CISAgent) under a connection id that keeps its receivers until it is destroyed.
package com.i2.cis.api.delivery;

import com.i2.cis.api.connector.CISAgent;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISRecord;

import javax.resource.ResourceException;

public class CISPersistentConnection extends CISConnection {

	/** Opens the connection; the agent gives it a new id when the spec names none. */
	public CISPersistentConnection(CISAgent agent, CISPersistentConnectionSpec spec) throws ResourceException {
		super(agent, spec.portType, spec.instanceID, agent.open(spec.portType, spec.getConnectionID()),
				spec.autoAcknowledge);
	}

	public String getConnectionID() {
		return connectionID;
	}

	/** Ends the persistent connection: its receivers are unregistered. */
	public void destroy() throws ResourceException {
		agent.destroy(connectionID);
	}

	public void unregisterReceiver(String operationName) throws ResourceException {
		agent.register(this, operationName, false);
	}

	public void acknowledge(CISPersistentInteraction interaction) throws ResourceException {
		agent.acknowledge(interaction);
	}

	public CISRecord resolve(CISPersistentInteraction interaction) throws ResourceException {
		return agent.resolve(interaction);
	}
}
