// Stand-in for the i2 CIS SDK's CISConnectionFactory: connections to the in-process CIS agent
// (CISAgent) of a host.
package com.i2.cis.api.connector;

import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.api.delivery.CISPersistentConnectionSpec;

import javax.resource.ResourceException;

public class CISConnectionFactory {

	private final CISAgent agent;

	/** The agent of the host localhost. */
	public CISConnectionFactory() throws ResourceException {
		this("localhost");
	}

	/** Fails when no agent runs on the host. */
	public CISConnectionFactory(String host) throws ResourceException {
		agent = CISAgent.forHost(host);
	}

	/** Opens a persistent connection to the spec's port, under the spec's connection id if it has one. */
	public CISPersistentConnection getConnection(CISPersistentConnectionSpec spec) throws ResourceException {
		return new CISPersistentConnection(agent, spec);
	}
}
