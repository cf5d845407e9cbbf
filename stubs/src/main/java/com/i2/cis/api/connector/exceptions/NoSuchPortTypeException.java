// Stand-in for the i2 CIS SDK's NoSuchPortTypeException (com.i2.cis.api.connector.exceptions): the CIS agent has no such port.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class NoSuchPortTypeException extends ResourceException {

	public NoSuchPortTypeException(String message) {
		super(message);
	}
}
