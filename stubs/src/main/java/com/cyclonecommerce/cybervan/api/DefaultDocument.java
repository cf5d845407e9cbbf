// Stand-in for the B2B gateway SDK: the plain document that integration code fills in to send
// one, and that the gateway hands over on arrival.
package com.cyclonecommerce.cybervan.api;

import java.net.URL;

/**
 * Keeps a document's routing data in settable fields; size and persisted name come from the file
 * at path (0 or null when unset); transport is always file; correlation, sequence id and URL are
 * fixed.
 */
public class DefaultDocument implements IntegrationDocument {

	private String uniqueId;
	private String controlId;
	private String originalName;
	private String path;
	private CompanyId senderId;
	private CompanyId receiverId;
	private DocumentType type;
	private String refToMessageId;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getControlId() {
		return controlId;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public String getCorrelationId() {
		return null;
	}

	public String getName() {
		return originalName;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public int getOriginalSize() {
		return path == null ? 0 : (int) new java.io.File(path).length();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPersistedName() {
		return path == null ? null : new java.io.File(path).getName();
	}

	public CompanyId getSenderId() {
		return senderId;
	}

	public void setSenderId(CompanyId senderId) {
		this.senderId = senderId;
	}

	public CompanyId getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(CompanyId receiverId) {
		this.receiverId = receiverId;
	}

	public int getSequenceId() {
		return 0;
	}

	public String getTransport() {
		return "file";
	}

	public int getTransportSize() {
		return getOriginalSize();
	}

	public DocumentType getType() {
		return type;
	}

	public void setType(DocumentType type) {
		this.type = type;
	}

	public URL getInterchangeURL() {
		return null;
	}

	public String getRefToMessageId() {
		return refToMessageId;
	}

	public void setRefToMessageId(String refToMessageId) {
		this.refToMessageId = refToMessageId;
	}
}
