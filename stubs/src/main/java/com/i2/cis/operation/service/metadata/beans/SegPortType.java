// Stand-in for the older i2 CIS SDK metadata bean SegPortType (the service.metadata family of older CIS
// packs; the stand-in agent answers with the xml.metadata family, so nothing fills this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegPortType {

	private String name;
	private SegOperation[] operations = new SegOperation[0];

	public String getName() {
		return name;
	}

	public SegOperation[] getOperationAsArray() {
		return operations;
	}
}
