// Stand-in for the i2 CIS SDK's metadata bean SegOperationID: the port and operation whose schemas
// the metadata service's getSchemasForOperation returns.
package com.i2.cis.operation.xml.metadata.beans;

public class SegOperationID {

	private String operation;
	private String portType;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getPortType() {
		return portType;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}
}
