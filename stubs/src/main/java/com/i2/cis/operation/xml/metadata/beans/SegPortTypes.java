// Stand-in for the i2 CIS SDK's metadata bean SegPortTypes: the answer of the metadata service's
// getPortTypes.
package com.i2.cis.operation.xml.metadata.beans;

public class SegPortTypes {

	private final SegPortType[] portTypes;

	public SegPortTypes(SegPortType[] portTypes) {
		this.portTypes = portTypes;
	}

	public SegPortType[] getPortTypeAsArray() {
		return portTypes;
	}
}
