package com.valredor.connectors.jtext.ftp;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.jtext.Workbin2;
import com.valredor.connectors.jtext.ftp.exception.FTPWrapperException;
import com.valredor.connectors.utils.ConnectorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Maintains the pool of connections established by the connector with Host FTP
 * server
 */
public class FTPConnectionPool {
	public static final String COPYRIGHT = "(C) Copyright Sample Vendor 2002.";

	/**
	 * Shared singleton, created by the first two-argument getConnectionPool call and never reset
	 * here.
	 */
	private static FTPConnectionPool ftpConnPool = null;
	private HashMap connectionPool = new HashMap();

	/**
	* Creates the pool of FTP connection, here Connection Pool instance of this
	* class is made static
	*/
	private static void createConnectionPool(String connectionString,
			String connDirSep) throws FTPWrapperException, IOException {
		FTPWrapper conn;
		if (ftpConnPool == null) {
			ftpConnPool = new FTPConnectionPool();
			conn = createConnectionObj(connectionString, connDirSep);
			// The seed connection is keyed by the name Workbin2 derives from the connection
			// string.
			String conName = Workbin2.getWorkbin().getConnectionString(connectionString,
					connDirSep, 1);
			ftpConnPool.depositConnection(conName, conn);
		}
	}

	/**
	* Initialize and return instance of connection pool of this class
	*/
	public static synchronized FTPConnectionPool getConnectionPool(String connectionString,
			String connDirSep) throws FTPWrapperException, IOException {
		if (ftpConnPool == null) {
			createConnectionPool(connectionString, connDirSep);
		}
		return ftpConnPool;
	}

	/**
	 * Returns null until the two-argument overload has built the pool.
	 */
	public static FTPConnectionPool getConnectionPool() {
		return ftpConnPool;
	}

	/**
	 * Adds the FTP server connection to the pool.
	 */
	public synchronized void depositConnection(String key, FTPWrapper conn) {
		// An existing key is replaced, and the previous wrapper is not disconnected.
		connectionPool.put(key, conn);
	}

	/**
	 * Creates the Connection Object with given conectionString
	 */
	public static FTPWrapper createConnectionObj(String connectionString,
			String connDirSep) throws FTPWrapperException, IOException {
		FTPWrapper conn;

		JavaConnectorUtil
				.traceWrite(
						5,
						ConnectorUtil.NEWLINE
								+ "\t FTPWrapper :: Entering into setConnectionString.");

		conn = new FTPWrapper(connDirSep, connectionString);

		JavaConnectorUtil.traceWrite(5,
				ConnectorUtil.NEWLINE
						+ "\t FTPWrapper :: Leaving setConnectionString().");
		return conn;
	}

	/**
	* Gets the FTP Wrapper Object for ftp operation
	*/
	public synchronized FTPWrapper getConnection(String connectionDefinitionName,
			String connectionString, String connDirSep)
			throws FTPWrapperException, IOException {
		FTPWrapper conn = null;
		String ftpDir = null;

		// A pooled wrapper is reused and only its FTPDir is retargeted. On a miss, a new wrapper
		// is created and stored under the definition name.
		if (connectionPool.containsKey(connectionDefinitionName)) {
			ftpDir = this.getFTPDirFromURL(connectionString, connDirSep);
			conn = (FTPWrapper) connectionPool.get(connectionDefinitionName);
			// A string without a directory part sends the connection back to the root.
			if (ftpDir == null) {
				ftpDir = "/";
				conn.FTPDir = "/";
			}
			// This changes the shared wrapper, so every holder of this key sees the new directory.
			if (ftpDir.compareTo(conn.FTPDir) != 0) {
				conn.FTPDir = ftpDir;
			}
		} else {
			conn = createConnectionObj(connectionString, connDirSep);
			depositConnection(connectionDefinitionName, conn);
		}
		return conn;
	}

	public synchronized void updateConnectionPool(String key, FTPWrapper updConn) {
		connectionPool.put(key, updConn);
	}

	/**
	 * Clear all the connection present in the pool
	 */
	private void clearConnectionPool() {
		connectionPool.clear();
	}

	/**
	 * Parse the connectionString based on pattern and retrun the FTP directory
	 */
	public static String getFTPDirFromURL(String connectionString,
			String connDirSep) throws FTPWrapperException {
		String[] urlParts = new String[5];
		String ftpDir = null;

		// Strings containing "@" need the other parser. Both return the directory at index 3.
		if (connectionString.indexOf("@") == -1) {
			urlParts = FTPWrapper.parseURLWithoutAtTheRate(connectionString, connDirSep);
		} else {
			urlParts = FTPWrapper.parseURLWithAtTheRate(connectionString, connDirSep);
		}
		ftpDir = urlParts[3];
		return ftpDir;
	}

	/**
	 * Logs out and disconnects every pooled connection, then empties the pool.
	 */
	public synchronized void CloseAllFTPConnection() throws IOException {
		FTPWrapper conn;
		IOException firstFailure = null;
		Collection coll = connectionPool.values();

		// Iterate over a copy so the pool may change while connections close
		Iterator iter = new ArrayList(coll).iterator();
		while (iter.hasNext()) {
			FTPClient ftpClnt = null;
			conn = (FTPWrapper) iter.next();

			if (conn != null) {
				ftpClnt = conn.ftp;
			}

			// Null entries and wrappers without a client are skipped, not closed.
			if (ftpClnt != null) {
				try {
					conn.logoutAndDisconnect(ftpClnt);
				} catch (IOException e) {
					if (firstFailure == null) {
						firstFailure = e;
					}
				}
			}
		}
		if (firstFailure != null) {
			throw firstFailure;
		}
		// Reached only if no disconnect threw. Otherwise the pool keeps all its entries.
		clearConnectionPool();
	}

	/**
	 * Remove the connection from the pool.
	 */
	public synchronized void removeConnection(String key) {
		if (connectionPool.containsKey(key)) {
			connectionPool.remove(key);
		}
	}
}
