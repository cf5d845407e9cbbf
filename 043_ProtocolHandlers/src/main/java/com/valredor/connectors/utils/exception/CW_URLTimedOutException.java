package com.valredor.connectors.utils.exception;

import java.io.IOException;

/**
 * Thrown by the URL connections when the server gives no answer in time or answers with a
 * time-out status (408 or 504); the caller may try again.
 */
public class CW_URLTimedOutException extends IOException {

	public CW_URLTimedOutException(String s) {
		super(s);
	}
}
