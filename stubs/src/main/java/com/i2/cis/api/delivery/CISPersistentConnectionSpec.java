// Stand-in for the i2 CIS SDK's CISPersistentConnectionSpec: the port, user, instance and
// connection id of a persistent connection.
package com.i2.cis.api.delivery;

public class CISPersistentConnectionSpec {

	final String portType;
	final String userName;
	final String password;
	final String instanceID;
	private String connectionID;
	boolean autoAcknowledge = true;

	public CISPersistentConnectionSpec(String portType, String userName, String password, String instanceID) {
		this.portType = portType;
		this.userName = userName;
		this.password = password;
		this.instanceID = instanceID;
	}

	public String getConnectionID() {
		return connectionID;
	}

	public void setConnectionID(String connectionID) {
		this.connectionID = connectionID;
	}

	public void setAutoAcknowledge(boolean autoAcknowledge) {
		this.autoAcknowledge = autoAcknowledge;
	}
}
