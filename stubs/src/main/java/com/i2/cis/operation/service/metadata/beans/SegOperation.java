// Stand-in for the older i2 CIS SDK metadata bean SegOperation (the service.metadata family of older
// CIS packs, with the members of the xml.metadata one; the stand-in agent answers with the
// xml.metadata family, so nothing makes this one).
package com.i2.cis.operation.service.metadata.beans;

public class SegOperation extends com.i2.cis.operation.xml.metadata.beans.SegOperation {

	private SegOperation() {
		super(null, null, null, null, null);
	}
}
