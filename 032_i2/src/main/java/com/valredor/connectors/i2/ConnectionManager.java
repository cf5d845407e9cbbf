package com.valredor.connectors.i2;

import com.valredor.connectors.i2.utils.i2AdapterUtility;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorLogAndTrace;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.i2.cis.api.connector.CISConnection;
import com.i2.cis.api.connector.CISConnectionFactory;
import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.api.delivery.CISPersistentConnectionSpec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.resource.ResourceException;

/**
 * ConnectionManager for creating and caching connections to the i2 CIS agent.
 */
public class ConnectionManager {

	public static final String COPYRIGHT = "(C) Copyright Example Vendor Ltd. 2003.";

	//Setup the connection factory
	private CISConnectionFactory connectionFactory = null;

	//Host of the CIS agent, also used in messages
	private String hostname = "";

	/**
	 * Cache of shared connections, keyed by connection id (see getConnectionCode). Guarded by
	 * cacheSessionLock.
	 */
	private Hashtable collConnections;

	/**
	 * Keys of cached connections that are currently handed out. While a key is here, other
	 * getConnection callers for it wait until it is removed.
	 */
	private Vector collConnInUse;

	/**
	 * Guards collConnections and collConnInUse. It is also the monitor that waitForConnection
	 * waits on and requestCloseConnection notifies.
	 */
	private Object cacheSessionLock = new Object();

	/**
	 * Guards collConnectionIdInUse and the factory call, so two threads cannot open connections
	 * with the same id at the same time.
	 */
	private Object allocLock = new Object();

	//Connection ids of the connections currently allocated
	private Vector collConnectionIdInUse;

	//setup wait periods to check for connections
	private final long WAITPERIOD = 10000L;

	/**
	 * Timeout in milliseconds (5 s) for each wait on a cached connection. After a timeout the loop
	 * re-checks and keeps waiting.
	 */
	private final long TIMEOUTPERIOD = 5000;

	/**
	 * Milliseconds to wait between checks on a connection id still in use. It is 10000 (10 s)
	 * until setSameConnectionWaitPeriod replaces it.
	 */
	private long sameConnectionWaitPeriod = WAITPERIOD;

	/**
	 * Default Constructor
	 * 
	 * Initializes the array collections
	 */
	public ConnectionManager() {
		this(null);
	}

	/**
	 * A null host keeps the empty default, which initialize treats as no host.
	 */
	public ConnectionManager(String connectorConnectionHostname) {
		// Initialize the vector collections
		collConnections = new Hashtable(10);
		collConnInUse = new Vector();
		collConnectionIdInUse = new Vector();
		setHostname(connectorConnectionHostname);
	}

	/**
	 * Initialize the ConnectionManger.
	 * 
	 * For the current implementation this can be interpreted to mean:
	 * 
	 *  - Establish CISConnectionFactory object
	 * 
	 * @throws ConnectionFailureException
	 */
	public void initialize() throws ConnectionFailureException {
		CWConnectorUtil
				.traceWrite(5, "Initializing ConnectionManager to host:"
						+ hostname);

		/*
		 * setup the connection factory
		 */
		try {
			// A null or empty host uses the factory's no-argument constructor.
			if (hostname != null && hostname.length() != 0) {
				this.connectionFactory = new CISConnectionFactory(hostname);
			} else {
				this.connectionFactory = new CISConnectionFactory();
			}

			CWConnectorUtil.traceWrite(5, "ConnectionFactory created on host:"
					+ hostname);

		} catch (ResourceException e) {
			//	log appropriate message for failure
			if (hostname == null) {
				// Keeps the message arguments below from being null.
				hostname = "";
			}

			i2AdapterUtility.logMsg(92000,
					8, hostname, e
							.getMessage());

			CWConnectorUtil
					.traceWrite(1, "Error creating connection factory to Host: {"
									+ hostname
									+ "} Exception detail: "
									+ e.getMessage()
									+ "  "
									+ i2AdapterUtility.getStackTrace(e));

			CWConnectorExceptionObject rbe = new CWConnectorExceptionObject();
			rbe.setMsg(i2AdapterUtility.generateMsg(92000,
							8, hostname, e
									.getMessage()));

			// Status -1 marks the failure. i2AdapterAgent changes it to -2 before rethrowing.
			rbe.setStatus(-1);
			throw new ConnectionFailureException(rbe);
		}
	}

	/**
	 * @param connInfo connection information, its connection id is the cache key
	 * @param destination destination of the connection
	 * @param shared whether a newly allocated connection is kept in the cache
	 * @return the connection, flagged as in use when cached
	 * @throws ConnectionFailureException
	 */
	public CISConnection getConnection(ConnectionInfo connInfo,
			String destination, boolean shared) throws ConnectionFailureException {

		CWConnectorUtil.generateAndTraceMsg(4, 90236,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "getConnection");

		CISConnection iConnection = null;
		String code;

		//wait timeout for checking the cache for active connections
		long waitTimeout = TIMEOUTPERIOD;

		// Establish the code to use as interest to check on connection
		code = getConnectionCode(connInfo);


		// Only a connection id already in the cache is reused. Any other id leads to a new
		// allocation.
		if (checkForExistingConnection(code)) {
			CWConnectorUtil.traceWrite(5, "Retrieving connection from cache");

			//check if the connection or connInfo is already being used
			if (isConnectionInUse(code)) {
				//if connection is currently used then wait for it
				CWConnectorUtil
						.traceWrite(5,
								"Waiting for connection to be FREED from cache");
			}

			// waitForConnection must run inside this block. Object.wait needs the monitor
			// held, and it releases the monitor while waiting so a closing thread can clear
			// the key and notify. The cached connection is taken and its key flagged as in use
			// in the same locked step.
			synchronized (cacheSessionLock) {
				//wait for the connection queue to clear, or in case another thread took the
				//connection since the check
				waitForConnection(code, waitTimeout);

				//retrieve connection from the cache if it is free
				iConnection = collConnInUse.contains(code) ? null
						: (CISConnection) collConnections.get(code);

				//flag Connection as being used
				if (iConnection != null)
					collConnInUse.add(code);
			}
		} else {
			// create new connection
			if (!shared) {
				// An unshared connection is neither cached nor flagged. When the caller closes it
				// with removeCachedConnection false, it is closed rather than returned to the
				// cache.
				iConnection = allocateConnection(connInfo, destination);
			} else {

				// The key comes from the id of the new connection, not the caller's, so it may
				// differ from the key looked up above. connInfo is updated with that id. The cast
				// assumes the factory returned a CISPersistentConnection.
				//allocate the new connection
				iConnection = allocateConnection(connInfo, destination);

				synchronized (cacheSessionLock) {
					//get the now recently created connection id into the ConnectionInfo
					connInfo.setConnectionId(((CISPersistentConnection) iConnection)
							.getConnectionID());

					//get the key based on updated ConnectionId
					String code2 = getConnectionCode(connInfo);

					//register Connection in array list
					collConnections.put(code2, iConnection);

					//flag Connection as being used
					collConnInUse.add(code2);
				}
			}
		}
		return (iConnection);
	}

	/**
	 * Used by getConnection to wait on connection
	 * 
	 * @param code
	 * @param waitTimeout
	 */
	private void waitForConnection(String code, long waitTimeout) {
		//Check to see if connection already used and wait to acquire
		//same connection
		while (collConnInUse.contains(code)) {
			try {
				CWConnectorUtil.traceWrite(4,
						"Waiting for " + waitTimeout
								+ " on cached Connection: " + code);

				// Waits at most waitTimeout ms per round. A notify or a timeout only re-checks, so
				// the loop ends when the key leaves collConnInUse or when the thread is
				// interrupted.
				cacheSessionLock.wait(waitTimeout);
			} catch (InterruptedException e) {
				CWConnectorUtil.traceWrite(5,
						"check");
				Thread.currentThread().interrupt();
				return;
			}
		}

	}

	/**
	 * Used by getConnection to check if connection already in use
	 * 
	 */
	private boolean isConnectionInUse(String code) {

		boolean exists = false; //flag used to indicate if connection already

		synchronized (cacheSessionLock) {
			//registered
			//check if the connection is already being used
			exists = collConnInUse.contains(code);
		}

		return exists;
	}

	/**
	 * @param connInfo connection information
	 * @param destination destination of the connection
	 * @return the newly allocated connection
	 * @throws ConnectionFailureException
	 */
	private CISConnection allocateConnection(ConnectionInfo connInfo,
			String destination) throws ConnectionFailureException {
		CISConnection iConnection = null;

		CISPersistentConnection connector = null;

		//allocate a new CISPersistentConnection as connId mapping not found
		CISPersistentConnectionSpec connSpec = new CISPersistentConnectionSpec(
				destination, connInfo.getUsername(), connInfo.getPassword(),
				connInfo.getInstance());

		String connectionId = connInfo.getConnectionId();

		if ((connectionId != null) && connectionId.length() > 0)
			connSpec.setConnectionID(connInfo.getConnectionId());
		
		connSpec.setAutoAcknowledge(connInfo.isAutoAcknowledge());

		/*
		 * The actual creation of the connection must be protected otherwise if
		 * multiple threads come in pairs and the first is allowed to complete,
		 * then the second thread will be allowed to make that same connection
		 * when it should be queued.
		 */
		try {

			synchronized (allocLock) {
				// Read inside allocLock. If the id is in use, pauseWaitingOnConnectionId
				// waits until it is freed.
				boolean exists = checkForExistingConnectionId(connSpec
						.getConnectionID());

				//check if the connection to the persistent infra EventSource
				//has already been created
				if (exists) {
					CWConnectorUtil
							.traceWrite(4,
									"Cannot create multiple connections with the same Connection ID");
					// Re-enters allocLock, which works because monitors are reentrant. The wait
					// inside releases the lock so closeConnection can remove the id.
					pauseWaitingOnConnectionId(connSpec.getConnectionID());
				}

				CWConnectorUtil.traceWrite(5,
						"Allocating connection with:Port: " + destination
								+ connInfo.getSafeString());

				//get or create the connection
				connector = (CISPersistentConnection) connectionFactory
						.getConnection(connSpec);

				// Records the id the connection actually received. closeConnection removes it
				// again.
				collConnectionIdInUse.add(connector.getConnectionID());
			}
		} catch (ResourceException re) {
			// Both kinds of failure become a ConnectionFailureException with status -1, and the
			// message is logged and kept.
			i2AdapterUtility.logMsg(92002, 6,
					re.getMessage());

			CWConnectorLogAndTrace.logException(re);

			CWConnectorExceptionObject rbe = new CWConnectorExceptionObject();
			rbe.setMsg(i2AdapterUtility.generateMsg(92002,
					8, re.getMessage()));

			rbe.setStatus(-1);

			throw new ConnectionFailureException(rbe);
		} catch (Exception e) {
			i2AdapterUtility.logMsg(92002, 6,
					e.getMessage());

			CWConnectorLogAndTrace.logException(e);

			CWConnectorExceptionObject rbe = new CWConnectorExceptionObject();
			rbe.setMsg(i2AdapterUtility.generateMsg(92002,
					8, e.getMessage()));

			rbe.setStatus(-1);

			throw new ConnectionFailureException(rbe);
		}

		//cast the connection object as a CISConnection
		iConnection = (CISConnection) connector;

		CWConnectorUtil.traceWrite(
				5,
				"Allocated Connection: " + connector.getConnectionID());

		return (iConnection);
	}

	/**
	 * @param code cache key of the connection
	 * @return true if a connection is cached under the key
	 */
	private boolean checkForExistingConnection(String code) {
		boolean existingConnection = false; //flag indicating if mapping is

		synchronized (cacheSessionLock) {
			//already existing

			//check for a mapping connected to the key
			existingConnection = collConnections.containsKey(code);
		}

		return existingConnection;
	}
	

	/**
	 * 
	 * @return the host of the CIS agent
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Sets the host, null values are ignored.
	 * 
	 * @param string the host of the CIS agent
	 */
	public void setHostname(String string) {
		if (string != null) {
			this.hostname = string;
		}

	}

	/**
	 * Update the cache on the return of a connection
	 * 
	 * @param connector
	 */
	private void returnConnection(CISConnection connector) {
		boolean found = false;
		String key = null;

		// Check if the connection is currently in the cache
		CWConnectorUtil
				.traceWrite(5,
						"Returning connection to cache from being IN USE");

		// Finds the key by scanning, because the cache maps key to connection. Only the in-use
		// flag is cleared; the connection stays cached and open.
		if (collConnections.containsValue(connector)) {
			Enumeration e = collConnections.keys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				if (((CISConnection) collConnections.get(key)).equals(connector)) {
					// found a connection
					found = true;
					break;
				}
			}
		} else {
			CWConnectorUtil.traceWrite(5,
					"No existing connection to be returned from cache");
		}

		// Remove connection from collConnInUse
		if (found) {
			// Vector.remove drops only one occurrence of the key.
			if (collConnInUse.remove(key)) {
				CWConnectorUtil.traceWrite(5,
						"Returned connection - connection id: "
								+ ((CISPersistentConnection) connector)
										.getConnectionID() + " to cache - FREE");
			}
		}
	}

	/**
	 * Handles a request to close a connection, destroying it when closed
	 * 
	 * @param connector
	 * @param removeCachedConnection
	 * @throws ConnectionFailureException
	 */
	public void requestCloseConnection(CISConnection connector,
			boolean removeCachedConnection) throws ConnectionFailureException {
		requestCloseConnection(connector, removeCachedConnection, true);
	}

	public void releaseConnection(CISConnection connector,
			boolean removeCachedConnection, boolean shouldDestroy) throws ConnectionFailureException {
		requestCloseConnection(connector, removeCachedConnection, shouldDestroy);
	}

	/**
	 * Handles a request to close a connection
	 * 
	 * @param connector
	 * @param removeCachedConnection
	 * @param shouldDestroy
	 * @throws ConnectionFailureException
	 */
	private void requestCloseConnection(CISConnection connector,
			boolean removeCachedConnection, boolean shouldDestroy) throws ConnectionFailureException {

		CWConnectorUtil.generateAndTraceMsg(4, 90236,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "requestCloseConnection");

		// A null connection is ignored.
		if (connector == null) {
			return;
		}

		/*
		 * The connector might not be an instance of PersistentConnection,
		 * hence use a catch statement for that case.
		 */
		try {
			CWConnectorUtil.traceWrite(5,
					"Processing close request on connection with connection id: "
							+ ((CISPersistentConnection) connector)
									.getConnectionID());
		} catch (ClassCastException cce) {
			CWConnectorUtil
					.traceWrite(5, "Not using PersistentConnection");
		}

		/*
		 * Remove the connection from the cache and close it, destroying it
		 * if requested
		 */
		if (removeCachedConnection) {
			// Clears the in-use flag and the cache entry, then wakes one waiter. The close itself
			// runs after the lock is released.
			synchronized (cacheSessionLock) {
				//remove from cache the connection
				returnConnection(connector);

				//remove connection from cache for real closing
				removeConnection(connector);

				cacheSessionLock.notify();
			}

			//close the connection socket
			closeConnection(connector, shouldDestroy);

		} else if (!collConnections.containsValue(connector)) {

			//close the connection socket
			closeConnection(connector, shouldDestroy);
		} else {
			/*
			 * If you made it here the connection is in the cache, so you just
			 * need to mark it as no longer in use
			 */
			synchronized (cacheSessionLock) {
				//return the connection to the cache
				returnConnection(connector);

				// The connection stays open and cached. Waking one waiter lets it take the freed
				// key.
				cacheSessionLock.notify();
			}

		}

	}

	/**
	 * Closes and optionally destroys the connection
	 * 
	 * @param connector
	 * @param shouldDestroy
	 */
	private void closeConnection(CISConnection connector, boolean shouldDestroy)
			throws ConnectionFailureException {

		// Close Connection
		try { 
			// Holding allocLock means removing the id and closing cannot interleave with an
			// allocation of the same id.
			synchronized (allocLock) {

				if (connector != null) {
					try {
						CWConnectorUtil
								.traceWrite(
										5,
										"Processing close request on connection with connection id: "
												+ ((CISPersistentConnection) connector)
														.getConnectionID());
					} catch (ClassCastException cce) {
						CWConnectorUtil.traceWrite(5,
								"Not using PersistentConnection");
					}

					CWConnectorUtil.traceWrite(5, "Closing Connection: "
							+ ((CISPersistentConnection) connector)
									.getConnectionID());

					// Removed connection id from Vector, waking the allocations waiting for it
					collConnectionIdInUse.remove(((CISPersistentConnection) connector)
							.getConnectionID());
					allocLock.notifyAll();

					// Closed connection socket
					connector.close();
					
					// Without destroy the connection is only closed. removeCachedConnection passes
					// false here.
					if(shouldDestroy) {
						// Destroy the connection pointer
						((CISPersistentConnection) connector).destroy();
					}
					// Clears only the local reference.
					connector = null;
				}
			}
		} catch (ResourceException e) {
			CWConnectorUtil.traceWrite(1, e
					.getMessage());
			
			// The thrown exception carries no message; the trace above keeps it.
			throw new ConnectionFailureException();
		}
	}

	/**
	 * Similar to returnConnection, handles removal of connections from the
	 * cache prior to closing
	 * 
	 * @param connector
	 */
	private void removeConnection(CISConnection connector) {
		boolean found = false;
		String key;

		CWConnectorUtil.traceWrite(5,
				"Checking for existing connection to be removed from cache");

		if (collConnections.containsValue(connector)) {

			CWConnectorUtil.traceWrite(5,
					"Checking for existing connection to be removed from cache");

			key = null;

			Enumeration keys = collConnections.keys();

			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				if (((CISConnection) collConnections.get(key)).equals(connector)) {
					found = true;
					break;
				}
			}

			if (found) {
				CWConnectorUtil.traceWrite(5,
						"Removing connection: "
								+ ((CISPersistentConnection) connector)
										.getConnectionID());

				// Removes only the first key found that maps to this connection.
				collConnections.remove(key);
			} else {
				CWConnectorUtil
						.traceWrite(5,
								"No existing connection to be removed from cache");
			}
		} else {
			CWConnectorUtil
					.traceWrite(5,
							"No existing connection to be removed from cache");
		}
	}

	/**
	 * Creates a connection, caches it and marks it as free.
	 * 
	 * @param connInfo connection information
	 * @param destination destination of the connection
	 */
	public void createCachedConnection(ConnectionInfo connInfo,
			String destination) throws ConnectionFailureException {
		CWConnectorUtil.generateAndTraceMsg(4, 90236,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "createCachedConnection");

		// A shared allocation caches the connection and flags it in use. Returning it at once
		// leaves it cached and free.
		CISConnection connection = getConnection(connInfo, destination, true);
		returnConnection(connection);

		CWConnectorUtil.generateAndTraceMsg(4, 90104,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "createCachedConnection");
	}

	/**
	 * Removes the cached connection for the connection information and closes it.
	 * 
	 * @param connInfo connection information
	 */
	public void removeCachedConnection(ConnectionInfo connInfo)
			throws ConnectionFailureException {
		CWConnectorUtil.generateAndTraceMsg(4, 90236,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "removeCachedConnection");

		String code = getConnectionCode(connInfo);

		// Check if connection exists as registered
		if (checkForExistingConnection(code)) {
			CISConnection connection = (CISConnection) collConnections.get(code);
			// Removes it from the cache and closes it without destroying it.
			requestCloseConnection(connection, true, false);
		}

		CWConnectorUtil.generateAndTraceMsg(4, 90104,
				CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "removeCachedConnection");
	}

	/**
	 * Returns the cache key for the ConnectionInfo, which is its connection id
	 * 
	 * @param connInfo
	 * @return the cache key
	 */
	private String getConnectionCode(ConnectionInfo connInfo) {
		// The connection id alone is the key. Username, password and instance play no part, so two
		// ConnectionInfo objects with the same id share one cached connection.
		return connInfo.getConnectionId();
	}

	/**
	 * Pause processing until collection no longer contains interest
	 * 
	 * @param connectionId
	 */
	private void pauseWaitingOnConnectionId(String connectionId) {

		synchronized (allocLock) {
			//Check to see if connection already used and wait to acquire
			//same connection
			while (collConnectionIdInUse.contains(connectionId)) {
				try {

					CWConnectorUtil.traceWrite(4,
							"Waiting for " + sameConnectionWaitPeriod
									+ " on connectionId:" + connectionId);

					// Waits up to sameConnectionWaitPeriod ms per round (0: until closeConnection
					// frees an id). Interrupts and timeouts only lead to a re-check.
					allocLock.wait(sameConnectionWaitPeriod);

				} catch (InterruptedException e) {
					CWConnectorUtil.traceWrite(5,
							"check");
				}
			}

		}
	}

	/**
	 * @param connectionId
	 * @return true if a connection with the id is currently allocated
	 */
	private boolean checkForExistingConnectionId(String connectionId) {
		boolean exists = false; //flag used to indicate if connection already

		synchronized (allocLock) {
			//registered
			//check if the connection is already being used
			exists = collConnectionIdInUse.contains(connectionId);
		}
		return exists;
	}

	/**
	 * @return Returns the sameConnectionWaitPeriod.
	 */
	public long getSameConnectionWaitPeriod() {
		return sameConnectionWaitPeriod;
	}

	/**
	 * @param sameConnectionWaitPeriod
	 *            The sameConnectionWaitPeriod to set.
	 */
	public void setSameConnectionWaitPeriod(long sameConnectionWaitPeriod) {
		// Replaces the 10000 ms default. i2AdapterAgent sets it from ExecutionTimeout.
		this.sameConnectionWaitPeriod = sameConnectionWaitPeriod;
	}

}
