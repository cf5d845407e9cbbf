// Stand-in for the B2B gateway SDK: a document's type (BINARY, XML, EDI, X12, EDIFACT) and subtype.
package com.cyclonecommerce.cybervan.api;

public class DocumentType {

	private String type;
	private String subtype;

	public DocumentType() {
	}

	public DocumentType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}
}
