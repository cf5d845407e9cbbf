package com.valredor.connectors.JDBC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Cache for Prepared Statements components.
 * Works on a LFU basis.
 */
public class JDBCPrepStmtCache 
{

    public static final String COPYRIGHT = 
		"(C) Copyright Example Vendor 2004.";

    /**
     * Read once when the class loads, with a default of 40. A non-numeric value fails class
     * initialisation.
     */
    private static int prepStmtCacheMaxLen = Integer.parseInt(
		JDBCConfigProps.config.getProperty("PreparedStatementCacheSize", "40"));
	int prepStmtCacheLen = 0;
	Connection pConn;

    /** cache for prepared statements, keyed by SQL string */
	public Hashtable prepStmtCache;

	/** LFU Counter */
	private int LFUCount = 0;
	
	/** other stats: number of cache adds */
	int numAdds;
	
	/** other stats: number of cache gets */
	int numGets;

	/**
	 * Class Constructor
	 */	
	JDBCPrepStmtCache()
	{
		this(null);
	}

	/**
	 * Class Constructor
	 * @param pConn a database connection
	 */	
	JDBCPrepStmtCache(Connection pConn)
	{
		this.pConn = pConn;
		prepStmtCache = new Hashtable();
		numAdds = 0;
		numGets = 0;
	}

	/**
	 * add the PrepStmt to the Cache; the least used
	 * element is removed first if the Cache is full
	 */
	public synchronized void addPrepStmtToCache(String sql, PreparedStatement p)
	{  
		JDBCUtility.trace(5, 90018, "addPrepStmtToCache()");

		if (p != null)
		{
			// Check if Cache Maximum Len is reached; 
			// remove least used element
			if (prepStmtCacheLen == prepStmtCacheMaxLen)
			{
				removeLeastUsedElement();
				JDBCUtility.trace(5, 40002, sql);
			}

			// Now, add new element to Cache
			JDBCUtility.trace(5, 40001, sql);
			PrepStmtCacheElement psce = new PrepStmtCacheElement(p);
			prepStmtCache.put(sql, psce);
			prepStmtCacheLen++;
		}
		// Counted even when p is null and nothing was stored.
		numAdds++;
		JDBCUtility.trace(5, 90019, "addPrepStmtToCache()");
	}

	/**
	 * remove the LeastUsed element or remove all by LFUCount basis
	 */
	public void removeLeastUsedElement()
	{
		LFUCount++;
		// For example, with a limit of 40, every fifth time the cache is full all 40 statements
		// are dropped at once.
		if (LFUCount == 5) //clear all cache each 5 times
		{
			ClearCache();
			LFUCount = 0;
			return;
		}
		Enumeration e = prepStmtCache.keys();
		PrepStmtCacheElement psce = null;
		String sqlStr = null, key = null;
		int lastUseCount = Integer.MAX_VALUE;

		while (e.hasMoreElements())
		{
			key = (String) e.nextElement();
			psce = (PrepStmtCacheElement) prepStmtCache.get(key);
			// Use counts start at 1 and only grow, so the first entry found at 1 is already a
			// minimum.
			if (psce.useCount == 1) // we will never get lower than 1
			{
				sqlStr =  key;
				break;
			}
			if (psce.useCount < lastUseCount) // less than a minimum
			{
				lastUseCount = psce.useCount;
				sqlStr = key;
			}
		}
		psce = (PrepStmtCacheElement) prepStmtCache.remove(sqlStr);
		prepStmtCacheLen--;
		try 
        {
			psce.prepStmt.close(); 
			psce.prepStmt = null;
			psce = null;
		}
		catch (SQLException ex)
		{
			JDBCUtility.logMsg(37000, 6, ex.toString());
		}
	}

	/**
	 * locate the  PrepStmt in the Cache and return it;
	 * if it is not cached, prepare it and add it to the Cache
	 */
	public synchronized PreparedStatement getPrepStmtFromCache(String sql) throws SQLException
	{  
		JDBCUtility.trace(5, 90018, "getPrepStmtFromCache()");

		PrepStmtCacheElement psce = null;
		
		psce =  (PrepStmtCacheElement) prepStmtCache.get(sql);
		PreparedStatement p = null;
		if (psce != null) 
		{
			p = psce.prepStmt;
			psce.useCount++;
			JDBCUtility.trace(5, 40000, sql);
		} else {

			// Create PrepStatement if still not in Cache
			p = pConn.prepareStatement(sql);

			// Now, add new element to Cache
			addPrepStmtToCache(sql, p);
		}
		numGets++;
		JDBCUtility.trace(5, 90019, "getPrepStmtFromCache()");
		return p;
	}

	/**
	 * Clear the cache.
	 */
	public void ClearCache()
	{
		Enumeration e = prepStmtCache.keys();
		PrepStmtCacheElement psce = null;
		String sqlStr = null;
		while (e.hasMoreElements())
		{
			sqlStr =  (String) e.nextElement();
			psce = (PrepStmtCacheElement) prepStmtCache.get(sqlStr);
			try 
			{
				psce.prepStmt.close(); 
				psce.prepStmt = null;
				psce = null;
			}
			catch (SQLException ex)
			{
				JDBCUtility.logMsg(37000, 6, ex.toString());
			}
		}
		prepStmtCache.clear();
		prepStmtCacheLen = 0;
		numAdds = 0;
		numGets = 0;
	}

	/**
	 * class describing the prepStatement Cache Element
	 */
	public class PrepStmtCacheElement
	{
		/** prepared statement */
		public PreparedStatement prepStmt;
		/** number of times used */
		public int useCount;
		
		/**
		 * Class Constructor
		 * @param prepStmt prepared statement
		 */
		public PrepStmtCacheElement(PreparedStatement prepStmt)
		{
			this.prepStmt = prepStmt;
			// Starts at 1 so that the eviction scan's early exit at 1 holds.
			useCount = 1;
		}
	}
}
