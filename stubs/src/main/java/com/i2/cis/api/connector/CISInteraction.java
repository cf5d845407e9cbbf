// Stand-in for the i2 CIS SDK's CISInteraction: one run of an operation on a connection to the
// in-process CIS agent (CISAgent).
package com.i2.cis.api.connector;

import javax.resource.ResourceException;

public class CISInteraction {

	/** Status values: created, failed, completed, an event delivered but not yet acknowledged. */
	protected static final int CREATED = 0, FAILED = 3, COMPLETED = 4, UNCONFIRMED = 5;

	protected final CISConnection connection;
	protected final CISAgent agent;
	protected final String interactionID = CISAgent.newId("INTERACTION");
	protected CISInteractionSpec spec;
	protected int status = CREATED;
	protected CISRecord record;
	protected boolean delivered;
	protected boolean acknowledged;

	protected CISInteraction(CISConnection connection) {
		this.connection = connection;
		this.agent = connection.agent;
	}

	/** Runs the spec's operation: the reply of a send and receive, the event received, or null. */
	public CISRecord execute(CISInteractionSpec spec, CISRecord input) throws ResourceException {
		return agent.execute(this, spec, input);
	}

	/** An event received and not acknowledged goes back to its queue. */
	public void close() {
		agent.close(this);
	}
}
