// Stand-in for the i2 CIS SDK's AdapterNotRunningException (com.i2.cis.api.connector.exceptions): the adapter behind a port is not running.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class AdapterNotRunningException extends ResourceException {

	public AdapterNotRunningException(String message) {
		super(message);
	}
}
