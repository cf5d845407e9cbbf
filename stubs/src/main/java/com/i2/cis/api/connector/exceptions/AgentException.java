// Stand-in for the i2 CIS SDK's AgentException (com.i2.cis.api.connector.exceptions): the CIS agent failed.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class AgentException extends ResourceException {

	public AgentException(String message) {
		super(message);
	}
}
