// Stand-in for the older i2 CIS SDK metadata bean SegInputOutputSchemas (the service.metadata family of older CIS
// packs; the stand-in agent answers with the xml.metadata family, so nothing fills this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegInputOutputSchemas {

	private String inputSchema;
	private String outputSchema;

	public String getInputSchema() {
		return inputSchema;
	}

	public String getOutputSchema() {
		return outputSchema;
	}
}
