// Stand-in for the B2B gateway SDK: an event of the gateway, carrying its description.
package com.cyclonecommerce.cybervan.api;

public class InterchangeEvent {

	private final InterchangeEventDescription description;

	public InterchangeEvent(InterchangeEventDescription description) {
		this.description = description;
	}

	public InterchangeEventDescription getDescription() {
		return description;
	}
}
