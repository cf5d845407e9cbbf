// Stand-in for the ODK's ContentMetaData: what an agent generated, and how many items.
package com.valredor.ODK;

public class ContentMetaData {

	public ContentType contentType;
	/** Number of items; the host fetches them by index 0 to length - 1. */
	public long length;

	/**
	 * The count is the second argument: the agents pass it there for ODK version "2.0.0", which
	 * ODKAgentBase2.getVersion reports. The third is not read.
	 */
	public ContentMetaData(ContentType contentType, long length, long unused) {
		this.contentType = contentType;
		this.length = length;
	}
}
