// Stand-in for the i2 CIS SDK's metadata bean SegInputOutputSchemas: an operation's input and
// output schemas, each as a CDATA section holding the schema text.
package com.i2.cis.operation.xml.metadata.beans;

public class SegInputOutputSchemas {

	private final String inputSchema;
	private final String outputSchema;

	public SegInputOutputSchemas(String inputSchema, String outputSchema) {
		this.inputSchema = inputSchema;
		this.outputSchema = outputSchema;
	}

	public String getInputSchema() {
		return inputSchema;
	}

	public String getOutputSchema() {
		return outputSchema;
	}
}
