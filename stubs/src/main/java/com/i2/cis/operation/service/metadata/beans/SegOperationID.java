// Stand-in for the older i2 CIS SDK metadata bean SegOperationID (the service.metadata family of older CIS
// packs; the stand-in agent answers with the xml.metadata family, so nothing fills this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegOperationID {

	private String operation;
	private String portType;

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}
}
