// Stand-in for the i2 CIS SDK's AdapterAlreadyRunningException (com.i2.cis.api.connector.exceptions): the adapter behind a port is already running.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class AdapterAlreadyRunningException extends ResourceException {

	public AdapterAlreadyRunningException(String message) {
		super(message);
	}
}
