// Stand-in for the B2B gateway SDK: a document the gateway sends or has received, a file with its
// routing data.
package com.cyclonecommerce.cybervan.api;

import java.net.URL;

public interface IntegrationDocument {

	String getUniqueId();

	String getControlId();

	String getCorrelationId();

	String getName();

	String getOriginalName();

	int getOriginalSize();

	String getPath();

	String getPersistedName();

	CompanyId getSenderId();

	CompanyId getReceiverId();

	int getSequenceId();

	String getTransport();

	int getTransportSize();

	DocumentType getType();

	URL getInterchangeURL();

	/** The reference of an acknowledgement (MDN) to the message it acknowledges. */
	String getRefToMessageId();
}
