// Stand-in for the i2 CIS SDK's NoSuchOperationException (com.i2.cis.api.connector.exceptions): the port has no such operation.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class NoSuchOperationException extends ResourceException {

	public NoSuchOperationException(String message) {
		super(message);
	}
}
