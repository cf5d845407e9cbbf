// Stand-in for the BDE's exception that carries the ERP system's message about a failed request.
package com.ssaglobal.bde;

public class BdeResultException extends BdeException {

	private final IBdeMessage message;

	public BdeResultException(IBdeMessage message) {
		super(message.getMessageText());
		this.message = message;
	}

	public IBdeMessage getBdeMessage() {
		return message;
	}
}
