// Stand-in for the older i2 CIS SDK metadata bean SegOperation (the service.metadata family of older CIS
// packs; the stand-in agent answers with the xml.metadata family, so nothing fills this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegOperation {

	private String name;
	private String inputTypeName;
	private String outputTypeName;
	private String inputFormatName;
	private String outputFormatName;

	public String getName() {
		return name;
	}

	public String getInputTypeName() {
		return inputTypeName;
	}

	public String getOutputTypeName() {
		return outputTypeName;
	}

	public String getInputFormatName() {
		return inputFormatName;
	}

	public String getOutputFormatName() {
		return outputFormatName;
	}
}
