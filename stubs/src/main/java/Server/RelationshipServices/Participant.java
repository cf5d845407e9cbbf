// Stand-in for the broker host's relationship services: a participant of a relationship instance.
package Server.RelationshipServices;

import Collaboration.BusObj;

public class Participant {

	private final BusObj busObj;

	Participant(BusObj busObj) {
		this.busObj = busObj;
	}

	public BusObj getBusObj() {
		return busObj;
	}
}
