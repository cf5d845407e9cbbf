// Stand-in for the i2 CIS SDK's CISPersistentInteraction: an interaction on a persistent
// connection, with its id, status and acknowledgement.
package com.i2.cis.api.delivery;

import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISInteraction;
import com.i2.cis.api.connector.CISInteractionSpec;

public class CISPersistentInteraction extends CISInteraction {

	public CISPersistentInteraction(CISConnection connection) {
		super(connection);
	}

	public String getInteractionID() {
		return interactionID;
	}

	public CISInteractionSpec getInteractionSpec() {
		return spec;
	}

	public String getFunctionName() {
		return spec == null ? null : spec.getFunctionName();
	}

	/** 0 created, 3 failed, 4 completed, 5 an event delivered but not yet acknowledged. */
	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		return status == CREATED ? "Created" : status == FAILED ? "Failed" : status == COMPLETED ? "Completed" : "Unconfirmed";
	}

	public boolean wasDelivered() {
		return delivered;
	}

	public boolean getAcknowledged() {
		return acknowledged;
	}
}
