package com.valredor.oda.sapoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

/**
 * This class maintains the connection pool to SAP during a ODA session.
 * 
 */
public class SAPConnectionManager implements JCO.PoolChangedListener
{
	/**
	 * Pool name, pool manager and repository are fixed or static, so all instances in one JVM
	 * share them. The last constructor to succeed sets them.
	 */
	private static final String mPoolName = "CWOdaConnPool";

	private static JCO.PoolManager mConnPoolManager = null;

	private static IRepository mRepository = null;


	public SAPConnectionManager()
	{
	}

	/**
	 * Public Constructor - Builds the connection pool based on passed in connection parameters.
	 * @param connParams
	 */
	public SAPConnectionManager(String[][] connParams)
		throws SAPConnectionManagerException
	{
		ODKUtility odkUtil = ODKUtility.getODKUtility();
		odkUtil.trace(1, 9000, 4, "SAPConnectionManager");

		odkUtil.trace(2, 2001, 4);

		boolean poolAdded = false;
		try
		{
			Class thisClass = Class.forName("com.valredor.oda.sapoda.SAPConnectionManager");
			Object clientInstance = thisClass.newInstance();

			// The pool allows a single connection, both in the JCO global pool registry and in
			// this manager.
			JCO.Client myConnection = JCO.createClient(connParams);
			JCO.addClientPool(mPoolName, 1, connParams);
			poolAdded = true;
			JCO.PoolManager poolManager = new JCO.PoolManager();
			poolManager.addPool(mPoolName, myConnection, 1);

			// Register as listener for changes of the pool
			poolManager.addPoolChangedListener(this);

			// try to connect
			myConnection = poolManager.getClient(mPoolName);
			// Getting a client and releasing it at once forces a logon here, so bad connection
			// parameters fail in the constructor rather than on first use. The repository is
			// created only after this check and reads metadata through the same pool.
			poolManager.releaseClient(myConnection);
			myConnection = null;


			// this method returns a IRepository
			mRepository = JCO.createRepository("CWOdaRep", mPoolName);
			mConnPoolManager = poolManager;
		}
		catch (JCO.Exception jcExp) // JCO.Exception is derived from Exception
		{
			// On failure a global pool this construction added is removed, so the pool name is not left registered.
			if (poolAdded)
				JCO.removeClientPool(mPoolName);

			odkUtil.trace(
				0,
				6,
				2003,
				jcExp.toString());
			throw new SAPConnectionManagerException(
				odkUtil.getMsg(
					2003,
					6,
					jcExp.toString()));
		}
		catch (Exception ex)
		{
			if (poolAdded)
				JCO.removeClientPool(mPoolName);

			odkUtil.trace(
				0,
				6,
				2007,
				ex.getMessage());
			throw new SAPConnectionManagerException(
				odkUtil.getMsg(
					2007,
					6,
					ex.getMessage()));
		}


		odkUtil.trace(2, 2002, 4);
		odkUtil.trace(1, 9001, 4, "SAPConnectionManager");
	}


	/**
	 * Obtains the Jco connection object to SAP.  Thorws an ODA exception
	 * upon failure to do so.
	 * @return JCO.Client (Java dll)
	 * @throws SAPConnectionManagerException
	 */
	public JCO.Client getClient()
		throws SAPConnectionManagerException
	{
		ODKUtility odkUtil = ODKUtility.getODKUtility();

		JCO.Client myConnection = null;

		try
		{
			// Callers must hand the client back with releaseClient, because the pool holds only
			// one connection.
			myConnection = mConnPoolManager.getClient(mPoolName, false);

			return myConnection;
		}
		catch (JCO.Exception jcoEx)
		{
			odkUtil.trace(
				0,
				6,
				2006,
				jcoEx.getMessage());
			throw new SAPConnectionManagerException(
				odkUtil.getMsg(
					2006,
					7,
					jcoEx.getMessage()));
		}
	}

	/**
	 * Release the clent back to the connection pool
	 * @param aClient
	 * @throws SAPConnectionManagerException
	 */
	public void releaseClient(JCO.Client aClient) throws SAPConnectionManagerException
	{
		ODKUtility odkUtil = ODKUtility.getODKUtility();
		try
		{
			mConnPoolManager.releaseClient(aClient);
		}
		catch (JCO.Exception jcoEx)
		{
			odkUtil.trace(
				0,
				6,
				2008,
				jcoEx.toString());
			throw new SAPConnectionManagerException(
				odkUtil.getMsg(
					2008,
					6,
					jcoEx.toString()));
		}
	}

	/**
	 * Returns the JCo Repository object.
	 * @return IRepository (Java dll)
	 */
	public IRepository getRepository()
	{
		return mRepository;
	}

	/**
	 * Removes the connection pool, releasing the connections to SAP.
	 * @throws SAPConnectionManagerException
	 */
	public void releaseAllConnections() throws SAPConnectionManagerException
	{
		ODKUtility odkUtil = ODKUtility.getODKUtility();

		odkUtil.trace(1, 9000, 4, "releaseAllConnections");
		try
		{
			// Does nothing if no constructor ever created the pool manager.
			if (mConnPoolManager != null)
			{
				mConnPoolManager.removePool(mPoolName);
				JCO.removeClientPool(mPoolName);

			}
		}
		catch (JCO.Exception jcExp)
		{
			odkUtil.trace(0, 6, 2004, jcExp.getMessage());
			throw new SAPConnectionManagerException(
				odkUtil.getMsg(
					2004,
					7,
					jcExp.getMessage()));
		}
		odkUtil.trace(1, 9001, 4, "releaseAllConnections");
	} // end releaseAllConnections()

	public void poolChanged(JCO.Pool pool)
	{
		pool.getStates();
	}
}
