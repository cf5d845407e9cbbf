// Stand-in for the i2 CIS SDK's CISConnection: a connection to one port of the in-process CIS
// agent (CISAgent).
package com.i2.cis.api.connector;

import com.i2.cis.api.delivery.CISPersistentInteraction;

import javax.resource.ResourceException;

public class CISConnection {

	protected final CISAgent agent;
	protected final String portType;
	protected final String instanceID;
	protected final String connectionID;
	protected final boolean autoAcknowledge;

	protected CISConnection(CISAgent agent, String portType, String instanceID, String connectionID,
			boolean autoAcknowledge) {
		this.agent = agent;
		this.portType = portType;
		this.instanceID = instanceID;
		this.connectionID = connectionID;
		this.autoAcknowledge = autoAcknowledge;
	}

	/** An empty input record for the operation. */
	public CISRecord getInputRecord(String functionName) {
		return new CISRecord();
	}

	public CISInteraction createInteraction() throws ResourceException {
		return new CISPersistentInteraction(this);
	}

	/** Registers this connection as a receiver of the operation's events. */
	public void registerReceiver(String operationName) throws ResourceException {
		agent.register(this, operationName, true);
	}

	public void close() throws ResourceException {
		agent.close(this);
	}

	public String getPortType() {
		return portType;
	}

	public String getInstanceID() {
		return instanceID;
	}
}
