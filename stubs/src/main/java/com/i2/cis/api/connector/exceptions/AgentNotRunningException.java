// Stand-in for the i2 CIS SDK's AgentNotRunningException (com.i2.cis.api.connector.exceptions): no CIS agent runs on the host.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class AgentNotRunningException extends ResourceException {

	public AgentNotRunningException(String message) {
		super(message);
	}
}
