// Stand-in for the i2 CIS SDK's metadata bean SegOperation: an operation, its input and output
// types and formats (null when it has none).
package com.i2.cis.operation.xml.metadata.beans;

public class SegOperation {

	private final String name;
	private final String inputTypeName;
	private final String outputTypeName;
	private final String inputFormatName;
	private final String outputFormatName;

	public SegOperation(String name, String inputTypeName, String outputTypeName, String inputFormatName,
			String outputFormatName) {
		this.name = name;
		this.inputTypeName = inputTypeName;
		this.outputTypeName = outputTypeName;
		this.inputFormatName = inputFormatName;
		this.outputFormatName = outputFormatName;
	}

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
