// Stand-in for the B2B gateway SDK: the gateway's event codes and the detail texts of its events.
// A listener compares a detail with these objects themselves.
package com.cyclonecommerce.cybervan.api;

public class EventConstants {

	public static final int CODE_SERVER = 100;
	public static final int CODE_DOCUMENT_RECEIVED = 200;
	public static final int CODE_DOCUMENT_SENT = 201;
	public static final int CODE_MDN_RECEIVED = 202;
	public static final int CODE_DOCUMENT_FAILED = 300;

	public static final String EVENT_COMPANIES_STARTED = "Companies started";
	public static final String EVENT_SERVER_SHUTDOWN_STARTED = "Server shutdown started";
	public static final String EVENT_DOCUMENT_RECEIVED = "Document received";
	public static final String EVENT_DOCUMENT_SENT = "Document sent";
	public static final String EVENT_MDN_RECEIVED = "MDN received for the document";
	public static final String EVENT_RESEND_LIMIT_REACHED = "Resend limit reached";
	public static final String EVENT_NO_PARTNER = "No active partner";
	public static final String EVENT_UNABLE_TO_PROCESS = "Unable to process";
	public static final String EVENT_UNABLE_TO_PACKAGE = "Unable to package";
	public static final String EVENT_INVALID_CERTIFICATE_VERIFICATION = "Invalid certificate for verification";
}
