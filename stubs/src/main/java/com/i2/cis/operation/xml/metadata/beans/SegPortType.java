// Stand-in for the i2 CIS SDK's metadata bean SegPortType: a port and its operations.
package com.i2.cis.operation.xml.metadata.beans;

public class SegPortType {

	private final String name;
	private final SegOperation[] operations;

	public SegPortType(String name, SegOperation[] operations) {
		this.name = name;
		this.operations = operations;
	}

	public String getName() {
		return name;
	}

	public SegOperation[] getOperationAsArray() {
		return operations;
	}
}
