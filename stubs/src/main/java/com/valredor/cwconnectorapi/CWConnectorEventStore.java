// Stand-in for the broker host's connector API event store: the application's event table as
// CWConnectorAgent's default poll uses it.
package com.valredor.cwconnectorapi;

import com.valredor.cwconnectorapi.exceptions.ArchiveFailedException;
import com.valredor.cwconnectorapi.exceptions.CWException;
import com.valredor.cwconnectorapi.exceptions.DeleteFailedException;
import com.valredor.cwconnectorapi.exceptions.InvalidStatusChangeException;
import com.valredor.cwconnectorapi.exceptions.StatusChangeFailedException;

import java.util.Vector;

/**
 * fetchEvents reads the pending events and hands them over with setEventsToProcess; the poll then
 * marks each one, builds its business object with getBO, delivers it and archives it.
 */
public abstract class CWConnectorEventStore {

	/** Event statuses of the event table, as its callers read them (1 in progress, 3 processed). */
	public static final int READY_FOR_POLL = 0, IN_PROGRESS = 1, NO_SUBSCRIPTION = 2, SENT = 3, ERROR = -1;

	private Vector eventsToProcess = new Vector();
	private boolean terminate;

	/** Asks the host to stop polling: the poll ends and returns -2. */
	public void setTerminate() {
		terminate = true;
	}

	public boolean isTerminate() {
		return terminate;
	}

	public void setEventsToProcess(Vector events) {
		eventsToProcess = events == null ? new Vector() : events;
	}

	public Vector getEventsToProcess() {
		return eventsToProcess;
	}

	public abstract void fetchEvents() throws StatusChangeFailedException;

	public abstract void setEventStoreStatus(String eventID, int status) throws InvalidStatusChangeException;

	public abstract CWConnectorBusObj getBO(CWConnectorEvent event) throws CWException;

	public abstract int archiveEvent(String eventID) throws ArchiveFailedException, InvalidStatusChangeException;

	public abstract void deleteEvent(String eventID) throws DeleteFailedException;

	public abstract int resubmitArchivedEvents(String eventID);

	public abstract void cleanupResources();
}
