// Stand-in for the B2B gateway SDK: the arrival of an inbound document.
package com.cyclonecommerce.cybervan.api;

public class DocumentArrivalEvent {

	private final IntegrationDocument document;

	public DocumentArrivalEvent(IntegrationDocument document) {
		this.document = document;
	}

	public IntegrationDocument getDocument() {
		return document;
	}
}
