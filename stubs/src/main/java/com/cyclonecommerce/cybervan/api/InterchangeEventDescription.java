// Stand-in for the B2B gateway SDK: what a gateway event says: its code (one of EventConstants'
// numbers), details (one of EventConstants' texts, the same object), description, source, time
// and the document it is about, if any.
package com.cyclonecommerce.cybervan.api;

import java.util.Date;

public class InterchangeEventDescription {

	private final int eventCode;
	private final String details;
	private final String description;
	private final String source;
	private final IntegrationDocument document;
	private final long time = System.currentTimeMillis();

	public InterchangeEventDescription(int eventCode, String details, String description, String source,
			IntegrationDocument document) {
		this.eventCode = eventCode;
		this.details = details;
		this.description = description;
		this.source = source;
		this.document = document;
	}

	public int getEventCode() {
		return eventCode;
	}

	public String getDetails() {
		return details;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public IntegrationDocument getDocument() {
		return document;
	}

	public long getTime() {
		return time;
	}

	public String getTimeString() {
		return new Date(time).toString();
	}

	public String getAlertTitle() {
		return null;
	}

	public String getConsoleMessage() {
		return description;
	}

	public String getMessageParticulars() {
		return details;
	}

	/** Description and details, joined by the separator. */
	public String getCompleteMessage(String separator) {
		return description + separator + details;
	}
}
