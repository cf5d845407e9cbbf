// Stand-in for the i2 CIS SDK's InteractionException (com.i2.cis.api.connector.exceptions): an interaction failed: the operation, its input or its state.
package com.i2.cis.api.connector.exceptions;

import javax.resource.ResourceException;

public class InteractionException extends ResourceException {

	public InteractionException(String message) {
		super(message);
	}
}
