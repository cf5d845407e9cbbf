// Stand-in for the older i2 CIS SDK metadata bean SegPortTypes (the service.metadata family of older CIS
// packs; the stand-in agent answers with the xml.metadata family, so nothing fills this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegPortTypes {

	private SegPortType[] portTypes = new SegPortType[0];

	public SegPortType[] getPortTypeAsArray() {
		return portTypes;
	}
}
