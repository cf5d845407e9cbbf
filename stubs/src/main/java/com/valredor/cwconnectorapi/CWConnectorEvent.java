// Stand-in for the broker host's connector API event record.
package com.valredor.cwconnectorapi;

import java.util.Date;

/** One row of an application's event table: which object, verb and keys changed. */
public class CWConnectorEvent {

	private final String eventID, busObjName, verb, idValues;
	private final Date eventTimeStamp;

	public CWConnectorEvent(String eventID, String busObjName, String verb, String idValues, int status,
			int priority, String connectorID, Date eventTimeStamp, Date effectiveDate, String triggeringUser,
			String description, String delimiter) {
		this.eventID = eventID;
		this.busObjName = busObjName;
		this.verb = verb;
		this.idValues = idValues;
		this.eventTimeStamp = eventTimeStamp;
	}

	public String getEventID() {
		return eventID;
	}

	public String getBusObjName() {
		return busObjName;
	}

	public String getVerb() {
		return verb;
	}

	public String getIDValues() {
		return idValues;
	}

	public Date getEventTimeStamp() {
		return eventTimeStamp;
	}
}
