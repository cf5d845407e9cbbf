// Stand-in for the i2 CIS SDK's CISRecord: the body of an operation's input or output, XML text
// or a metadata bean.
package com.i2.cis.api.connector;

public class CISRecord {

	private Object body;

	public CISRecord() {
	}

	CISRecord(Object body) {
		this.body = body;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public Object getAsObject() {
		return body;
	}

	public String getAsXML() {
		return body == null ? null : body.toString();
	}
}
