/*
 * Builds one polling record for each supported name that starts with "i2MO", registers those
 * records, polls each registered record the agent subscribes to and passes its events to the
 * agent, and finally unregisters the records and releases their connections. initialize must run
 * before poll or terminate: it replaces the record list, fills it, then registers it, and each
 * poll call retries registration for any record still unregistered. Each step borrows a connection
 * from the connection manager and hands it back in a finally block. The connection id stored in
 * each record lets terminate find connections that several records share.
 */
package com.valredor.connectors.i2.poll;

import com.valredor.connectors.i2.ConnectionInfo;
import com.valredor.connectors.i2.ConnectionManager;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordFatalPollException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordInitErrorException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordPollException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordRegistrationException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordUnknownStateException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPSRecordUnregistrationException;
import com.valredor.connectors.i2.Exceptions.i2AdapterPollingInitFailException;
import com.valredor.connectors.i2.i2AdapterAgent;
import com.valredor.connectors.i2.i2AdapterPSRecord;
import com.valredor.connectors.i2.utils.i2AdapterUtility;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorLogAndTrace;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.NotSupportedException;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.delivery.CISPersistentConnection;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Holds the polling records and drives the polling process. 
 * 
 *
 */
public class i2PollManager {
    public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2003.";
	
	/** Connection data manager */
	private ConnectionManager connectionManager = null;

	/** List of PSRecords, each of which representing the data needed to poll for an event of a specific kind.*/
	private LinkedList PSRecordsList = new LinkedList();

	/**
	 * Raised by one for each successful registration in registerPSRecords; terminate does not
	 * lower it.
	 */
	private int countPSRecordRegistered = 0;

	/**
	 * Set while building records; after a full build it reflects the outcome of the last record
	 * built, because a later success resets it to true.
	 */
	private boolean initialized = false;
    private i2AdapterAgent i2Agent = null; 
	
	/** Creates a poll manager for the given agent and connection manager. */
	public i2PollManager(i2AdapterAgent agent, ConnectionManager connManager) {
		super();
		i2Agent = agent;
		connectionManager = connManager;
	}
	
	/**
	 * Order matters: the list is emptied first so that buildPSRecords, which only builds into an
	 * empty list, runs again, and registration needs the built records.
	 */
	public void initialize()
		throws i2AdapterPollingInitFailException {
		setPSRecordsList(new LinkedList());
		buildPSRecords();
		registerPSRecords();
	}

	/**
		 * Get the psRecordsList value.
		 * @return The psRecordsList value.
		 */
	public LinkedList getPSRecordsList() {
		return PSRecordsList;
	}

	/**
		 * Get the countPSRecordRegistered value.   
		 * @return The countPSRecordRegistered value. 
		 */
	public int getCountPSRecordRegistered() {
		return countPSRecordRegistered;
	}

	/**
		 * Set the countPSRecordRegistered value.
		 * @param newCountPSRecordRegistered The new countPSRecordRegistered value.
		 */
	public void setCountPSRecordRegistered(int newCountPSRecordRegistered) {
		this.countPSRecordRegistered = newCountPSRecordRegistered;
	}

	/**
	 * Creates and initializes one record per matching name and stores the connection id that the
	 * connection manager returned for it; the connection itself is only borrowed and is handed
	 * back at once.
	 */
	private void buildPSRecords() throws i2AdapterPollingInitFailException {
		i2AdapterPSRecord curPSRecord;
		ConnectionInfo connectionInfo = null;

		CWConnectorLogAndTrace.traceMethodEntrance();

		String[] BOlist = null;
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or other
		// value leaves records not unregistering.
		boolean unregisterOps = Boolean.valueOf(i2AdapterAgent.getConnectorPropertyValue("UnregisterOperations")).booleanValue();

		// A list that already holds records is left as it is; no records are rebuilt or added.
		if (PSRecordsList.size() == 0) {
			try{
				BOlist = CWConnectorUtil.getSupportedBONames();
			}
			catch(NotSupportedException ex){	
				CWConnectorUtil.traceWrite(5, 
							"Failure: getSupportedBONames not supported");
			}
			
			// When the supported names are unavailable, BOlist stays null and no records are
			// built.
			if(BOlist != null){
				for (int count = 0; count < BOlist.length; count++) {
					String wrapperMoName = BOlist[count];
					if(wrapperMoName.startsWith("i2MO") == false){
						continue;		//not of our interest
					}
					CISConnection connection = null;
					try {
						CWConnectorUtil.traceWrite(5, "Creating Polling Record for Businss Object :" + wrapperMoName);
						curPSRecord = new i2AdapterPSRecord(wrapperMoName);
						curPSRecord.setUnregister(unregisterOps);
						curPSRecord.initialize();

						connectionInfo = curPSRecord.getConnectionInfo();
						connection = connectionManager.getConnection(connectionInfo, curPSRecord.getPort(), true);
						// The id is kept on the record so that terminate can tell which records
						// share one persistent connection.
						connectionInfo.setConnectionId(((CISPersistentConnection)connection).getConnectionID());
						curPSRecord.setConnectionInfo(connectionInfo);

						PSRecordsList.add(curPSRecord);
						initialized = true;
					} catch (i2AdapterPSRecordInitErrorException e) {
						CWConnectorUtil.generateAndLogMsg(90205, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
									wrapperMoName, e.getMessage());
						initialized = false;
					} catch (ConnectionFailureException e) {
						CWConnectorUtil.traceWrite(5, "Error while initializing PS Record");
						initialized = false;
						i2AdapterPollingInitFailException ex = new i2AdapterPollingInitFailException();
						ex.setStatus(-2);
						throw ex;
					} finally {
						// A failure while closing throws from the finally block, which replaces
						// any exception already leaving the try block.
						try {
							if (connection != null) {
								connectionManager.requestCloseConnection(connection, false);
							}

						} catch (ConnectionFailureException e) {
							CWConnectorUtil.traceWrite(5, "Could not close connection after building PSRecord. Initialization will fail." + e.getMessage());
							initialized = false;
							i2AdapterPollingInitFailException ex = new i2AdapterPollingInitFailException();
							ex.setStatus(-2);
							throw ex;
						}
					}
				}
			}
		}
		CWConnectorLogAndTrace.traceMethodExit();
	}

	/**
	 * Registers each record that is not yet registered, one borrowed connection per record. A
	 * registration error only logs, so the record is retried on the next poll; a connection
	 * failure stops the walk and leaves later records unregistered.
	 */
	private void registerPSRecords() throws i2AdapterPollingInitFailException {
		i2AdapterPSRecord curPSRecord = null;
		boolean isRegistred = false;
		ListIterator iter;

		CWConnectorLogAndTrace.traceMethodEntrance();

		iter = PSRecordsList.listIterator();
		while (iter.hasNext()) {
			curPSRecord = (i2AdapterPSRecord) iter.next();

			// On an unknown state the record is treated as not registered.
			try {
				isRegistred = curPSRecord.isRegistered();
			} catch (i2AdapterPSRecordUnknownStateException e) {
				CWConnectorUtil.generateAndLogMsg(90206, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						curPSRecord.toString());
				isRegistred = false;
			}

			if (!isRegistred) {
				CISConnection connection = null;
				try {
					
					connection = connectionManager.getConnection(curPSRecord.getConnectionInfo(), curPSRecord.getPort(), true);
					curPSRecord.register(connection);
					// Writes the registered record back into its list slot through the iterator.
					iter.set(curPSRecord);
					countPSRecordRegistered++;
					CWConnectorUtil.traceWrite(2, "Registered Record: " + 
							curPSRecord.getPort() + "-" + curPSRecord.getOperationName());
				} catch (i2AdapterPSRecordRegistrationException e) {
					CWConnectorUtil.generateAndLogMsg(90209, 8, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
							curPSRecord.toString(), e.getMessage());

				} catch (ConnectionFailureException e) {
					CWConnectorUtil.traceWrite(5, "Could not register PSRecord:" + curPSRecord.toString());
					throw new i2AdapterPollingInitFailException();
				} finally {
					try {
						if (connection != null) {
							connectionManager.requestCloseConnection(connection, false);
						}
					} catch (ConnectionFailureException e) {
						CWConnectorUtil.traceWrite(5, "Could not close connection after registering PSRecord:" + curPSRecord.toString());
						throw new i2AdapterPollingInitFailException();
					}
				}
			}
		}
		CWConnectorLogAndTrace.traceMethodExit();
	}

	/**
		 * Set the psRecordsList value.
		 * @param newPSRecordsList The new psRecordsList value.
		 */
	public void setPSRecordsList(LinkedList newPSRecordsList) {
		this.PSRecordsList = newPSRecordsList;
	}

	/**
		 * Get the initialized value.   
		 * @return The initialized value. 
		 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Polls each subscribed, registered record up to PollQuantity times on one connection and
	 * reports each event's outcome back to the record. Returns -2 at once on a fatal poll error,
	 * on status -9 or on a connection failure; otherwise 0 or -1 as decided at the end.
	 */
	public int poll() {
		ListIterator curPSRecordsListIterator;
		i2AdapterPSRecord curPSRecord = null;
		boolean isRegistered = false;
		CISPersistentConnection connection = null;
		CWConnectorBusObj applEv = null;
		int status = 0;
		int retVal = 0;
		int pollCount = 1;

		int successCount = 0;
		int failureCount = 0;
		int pollQuantity = 0;

		CWConnectorLogAndTrace.traceMethodEntrance();

		// See if any polling records need to be registered.
		try {
			// Registration failures are only traced here, so polling goes on with whatever records
			// are registered.
			registerPSRecords();
		} catch (i2AdapterPollingInitFailException e) {
			CWConnectorUtil.traceWrite (5, "Error while attempting to register PSRecord. Exception: " + e.getMessage());
		}

		try {
			// If the property does not parse as an integer, pollQuantity stays 0 and the inner
			// loop below never runs, so no events are polled.
			pollQuantity =(new Integer(i2AdapterAgent.getConnectorPropertyValue("PollQuantity"))).intValue();
		} catch (NumberFormatException e) {
			CWConnectorUtil.traceWrite (5, "Invalid value for poll quantity");
		}

		curPSRecordsListIterator = getPSRecordsList().listIterator();
		while (curPSRecordsListIterator.hasNext()) {
			curPSRecord = (i2AdapterPSRecord) curPSRecordsListIterator.next();
			
			//check if application wants poll
			if(i2Agent.isSubscribed( curPSRecord.getWrapperBoType(),
									 curPSRecord.getOperationName() ) == false ){
				//not interested in this one.
				CWConnectorUtil.generateAndLogMsg(90227, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						curPSRecord.getWrapperBoType(), curPSRecord.getOperationName(), 
						curPSRecord.toString());
				// Unsubscribed records are skipped before their registration state is checked.
				continue;
			}
			

			// Check if polling record is registered.
			try {
				isRegistered = curPSRecord.isRegistered();
			} catch (i2AdapterPSRecordUnknownStateException e) {
				CWConnectorUtil.generateAndLogMsg(90211, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
						curPSRecord.toString());
				isRegistered = false;
			}

			if (isRegistered) {
				// The counter is reset per record, so each record gets its own PollQuantity
				// attempts.
				pollCount = 1;
				connection = null;
				// Record is registered

				try {
					connection = (CISPersistentConnection) connectionManager.getConnection(curPSRecord.getConnectionInfo(), curPSRecord.getPort(), true);

					while (pollCount <= pollQuantity) {
						try {
							applEv = curPSRecord.poll(connection);

							// A null event means nothing is waiting for this record, so polling
							// moves on to the next record.
							if (applEv == null) {
								CWConnectorUtil.generateAndLogMsg(90234, 2, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
										curPSRecord.getPollingMoType());
								break;
							}

							// Each status is reported back through acknowledgeEvent: only 0 is
							// acknowledged as success, and every other value is acknowledged as
							// failure and counted.
							status = i2Agent.gotApplEvent(applEv);	//call application implemented gotApplEvent
							switch (status) {
								case 0 :
									curPSRecord.acknowledgeEvent(connection, true);
									successCount++;
									CWConnectorUtil.generateAndLogMsg(90229, 2, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
											curPSRecord.getWrapperBoType(), curPSRecord.getOperationName());
									break;
								
								case -1:
									curPSRecord.acknowledgeEvent(connection, false);
									failureCount++;
									CWConnectorUtil.generateAndLogMsg(90226, 8, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
											curPSRecord.toString());
									break;

								case -10:
									curPSRecord.acknowledgeEvent(connection, false);
									failureCount++;
									CWConnectorUtil.generateAndLogMsg(90227, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, 
															curPSRecord.getWrapperBoType(), curPSRecord.getOperationName(), 
															curPSRecord.toString());
									break;

								case -9:
									curPSRecord.acknowledgeEvent(connection, false);
									failureCount++;
									CWConnectorUtil.generateAndLogMsg(90228, 8, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
											curPSRecord.toString());
									// Status -9 ends the whole poll; the finally block below still
									// hands back the connection before the method returns.
									retVal = -2;
									return retVal;

								default :
									curPSRecord.acknowledgeEvent(connection, false);
									failureCount++;
									CWConnectorUtil.generateAndLogMsg(90230, 4, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
											String.valueOf(status), curPSRecord.getWrapperBoType(),
											curPSRecord.getOperationName(), curPSRecord.toString());
									break;
							}

						} catch (i2AdapterPSRecordPollException e) {
							failureCount++;
							CWConnectorUtil.generateAndLogMsg(90224, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
									curPSRecord.toString(), e.getMessage());
						} catch (i2AdapterPSRecordFatalPollException e) {
							failureCount++;
							CWConnectorUtil.generateAndLogMsg(90225, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
									curPSRecord.toString(), e.getMessage());
							retVal = -2;
							return retVal;
						}
						pollCount++;

					}

				} catch (ConnectionFailureException e) {
					CWConnectorUtil.traceWrite(5, "Could not poll PSRecord:" + curPSRecord.toString());
					return -2;
				} finally {
					try {
						if (connection != null) {
							connectionManager.requestCloseConnection(connection, false);
						}
					} catch (ConnectionFailureException e) {
						CWConnectorUtil.traceWrite(5, "Could not close connection after polling PSRecord:" + curPSRecord.toString());
						return -2;
					}
				}

			}
		}
		CWConnectorLogAndTrace.traceMethodExit();

		// The result is 0 if any event succeeded or none failed, and -1 only if all were failures.
		// Example: 1 success and 4 failures gives 0, while 0 successes and 3 failures gives -1.
		if (successCount > 0 || failureCount == 0)
			return 0;
		else
			return -1;
	}

	/**
	 * Unregisters every registered record and releases its connection, returning -1 if any
	 * unregistration or connection step failed and 0 otherwise. Connections used by a single
	 * record are released at once; shared ones are only closed in the first pass and released once
	 * each in the second.
	 */
	public int terminate() {
		i2AdapterPSRecord curPSRecord = null;
		boolean isRegistered = false;
		CISPersistentConnection connection = null;
		ListIterator iter;
		Vector idsToRelease;
		int status = 0;

		CWConnectorLogAndTrace.traceMethodEntrance();

		iter = getPSRecordsList().listIterator();
		idsToRelease = new Vector();

		// Walk the list of polling records and unregister all registered records.
		idsToRelease = retrieveSharedConnectionIds();
		while (iter.hasNext()) {
			curPSRecord = (i2AdapterPSRecord) iter.next();

			// Check if polling record is registered.
			try {
				isRegistered = curPSRecord.isRegistered();
			} catch (i2AdapterPSRecordUnknownStateException e) {
				CWConnectorUtil.generateAndLogMsg(90206, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
						curPSRecord.toString());
				isRegistered = false;
			}

			if (isRegistered) {
				// Record is registred.
				try {
					connection = (CISPersistentConnection) connectionManager.getConnection(curPSRecord.getConnectionInfo(), curPSRecord.getPort(), true);
					curPSRecord.unregister(connection);
					iter.set(curPSRecord);

					if (!idsToRelease.contains(curPSRecord.getConnectionInfo().getConnectionId())) {
						// Release is passed the record's unregister flag; the ids collected above
						// list only shared connections, so this branch runs for unshared ones.
						connectionManager.releaseConnection(connection, true, curPSRecord.getUnregister());
					} else {
						connectionManager.requestCloseConnection(connection, false);
					}

				} catch (i2AdapterPSRecordUnregistrationException e) {
					CWConnectorUtil.generateAndLogMsg(90210, 6, CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
							curPSRecord.toString(), e.getMessage());
					status = -1;
					// The connection was still borrowed when unregistration failed, so it is
					// handed back here.
					try {
						connectionManager.requestCloseConnection(connection, false);
					} catch (ConnectionFailureException ce) {
						i2AdapterUtility.logMsg(92001, 6, ce.getMessage());
					}

				} catch (ConnectionFailureException e) {
					i2AdapterUtility.logMsg(92001, 6, e.getMessage());
					status = -1;
				}
			}
		}

		//Walk the list of connection ids and close any left-over connections.
		iter = getPSRecordsList().listIterator();
		while (iter.hasNext() && (idsToRelease.size() > 0)) {
			curPSRecord = (i2AdapterPSRecord) iter.next();
			for (int i = 0; i < idsToRelease.size(); i++) {
				if (curPSRecord.getConnectionInfo().getConnectionId().equals(idsToRelease.get(i))) {
					try {
						CISConnection sharedConnection = connectionManager.getConnection(curPSRecord.getConnectionInfo(), curPSRecord.getPort(), true);
						connectionManager.releaseConnection(sharedConnection, true, curPSRecord.getUnregister());
						idsToRelease.remove(i);
					} catch (ConnectionFailureException e) {
						i2AdapterUtility.logMsg(92001, 6, e.getMessage());
						status = -1;
					}
				}
			}
		}

		CWConnectorLogAndTrace.traceMethodExit();
		return status;
	}

	/**
	 * Returns each connection id that appears on more than one record, each listed once. Example:
	 * ids A, B, A, C give i=0 with A, where indexOf(A, 1) finds index 2, so A is added; B and C
	 * occur only once, so the result is just A.
	 */
	private Vector retrieveSharedConnectionIds() {

		Vector connectionIds = new Vector(getPSRecordsList().size());
		Vector duplicateIds = new Vector();

		i2AdapterPSRecord curPSRecord = null;
		CWConnectorUtil.traceWrite(5, "Listing Subscription Connections: ");
		for (int i = 0; i < getPSRecordsList().size(); i += 1) {
			curPSRecord = (i2AdapterPSRecord) getPSRecordsList().get(i);
			connectionIds.add(curPSRecord.getConnectionInfo().getConnectionId());
			CWConnectorUtil.traceWrite(5, "Connection: " + curPSRecord.getConnectionInfo().getConnectionId());
		}

		for (int i = 0; i < connectionIds.size(); i += 1) {
			String tempId = (String) connectionIds.get(i);

			for (int j = i; j < connectionIds.size(); j += 1) {
				// Searching from j+1 can only find a later index, so any hit is above zero; the
				// contains check keeps an id from being added again on later rounds.
				if ((connectionIds.indexOf(tempId, (j + 1)) > 0) && !duplicateIds.contains(tempId)) {
					duplicateIds.add(tempId);
					CWConnectorUtil.traceWrite(5, "Shared connection: " + tempId);
				}

			}
		}

		return duplicateIds;

	}
}
