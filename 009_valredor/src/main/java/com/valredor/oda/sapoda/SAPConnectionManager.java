/*
 * Manages one SAP JCo client pool under a fixed name. Its pool manager, repository and partner
 * release sit in static fields, so every instance shares them. The props constructor must run
 * first: it adds the pool with a maximum of one connection and registers itself for pool changes.
 * It then borrows and returns one connection to read the partner release, and builds the
 * repository over the pool. getClient and releaseClient then borrow and return connections through
 * the pool manager, and releaseAllConnections removes the pool.
 */
package com.valredor.oda.sapoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

public class SAPConnectionManager implements JCO.PoolChangedListener
{
    public final static String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved.";

    /**
     * Sets no state, so an instance built this way works only with a pool that an earlier props
     * construction set up.
     */
    public SAPConnectionManager()
    {
    }

    /**
     * Builds the shared pool from props, registers this object for pool changes, reads the partner
     * release and creates the repository. Any failure removes a pool this construction added and is rethrown as
     * SAPConnectionManagerException.
     */
    public SAPConnectionManager(String[][] props) throws com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException
    {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        odkUtil.trace(1, 9000, 4, SOURCE);
        odkUtil.trace(2, 2001, 4);
        boolean poolAdded = false;
        try
        {
            Class.forName ("com.valredor.oda.sapoda.SAPConnectionManager").newInstance ();
            // Create Client
            JCO.createClient(props);
            // Create the pool
            JCO.addClientPool(mPoolName, 1, props);
            // Set only after addClientPool succeeds, so the catch blocks never remove a pool that
            // this construction did not add.
            poolAdded = true;
            /*
             * Get pool manager and add event listener
             */
            mConnPoolManager = JCO.getClientPoolManager();
            mConnPoolManager.addPoolChangedListener(this);
            // get connection from pool & release it immediately. This is to establish the connection pool
            JCO.Client mConnection1 = mConnPoolManager.getClient(mPoolName);
            // The connection is returned right after its release attribute is read, leaving the
            // single pool slot free for callers.
            mSapRelease = mConnection1.getAttributes().getPartnerRelease();
            JCO.releaseClient(mConnection1);
            mConnection1 = null;
            // Create the repository
            mRepository = JCO.createRepository("CWOdaRep", mPoolName);
        }
        catch (JCO.Exception jco)
        {
            // The pool name is fixed, so a pool this construction added is removed on failure
            // to let a later construction add it again.
            if (poolAdded)
                JCO.removeClientPool(mPoolName);
            odkUtil.trace(0, 6, 2003, jco.toString());
            throw new com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException(odkUtil.getMsg(2003, 6, jco.toString()));
        }
        catch (Exception e)
        {
            // Also catches class loading or instantiation failures from the first step, and any
            // runtime error other than a JCo one.
            if (poolAdded)
                JCO.removeClientPool(mPoolName);
            odkUtil.trace(0, 6, 2007, e.getMessage());
            throw new com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException(odkUtil.getMsg(2007, 6, e.getMessage()));
        }
        odkUtil.trace(2, 2002, 4);
        odkUtil.trace(1, 9001, 4, SOURCE);
    }  

    /**
     * Borrows a connection from the fixed-name pool and wraps a JCO.Exception in
     * SAPConnectionManagerException. If no props construction has set the pool manager, the call
     * fails with a NullPointerException instead.
     */
    public JCO.Client getClient() throws com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException
    {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        JCO.Client mConnection = null;
        try
        {
            /*
             * Get a connection from the Pool
             */
            mConnection = mConnPoolManager.getClient(mPoolName, false);
        }
        catch (JCO.Exception e)
        {
            odkUtil.trace(0, 6, 2006, e.getMessage());
            throw new com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException(odkUtil.getMsg(2006, 7, e.getMessage()));

        }
        return mConnection;
    }

    /**
     * Returns null until a props construction gets as far as reading the release.
     */
    public String getSAPRelease()
    {
        return mSapRelease;
    }      
    /**
     * JCo calls this after the constructor registers it. It reads the pool states and discards
     * them, so no field changes.
     */
    public void poolChanged(JCO.Pool pool)
    {
        pool.getStates();
    }

    /**
     * Hands a connection from getClient back to the pool manager and wraps JCo failures as
     * getClient does.
     */
    public void releaseClient(JCO.Client mConnection) throws com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException
    {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        try
        {
            mConnPoolManager.releaseClient(mConnection);    
        }
        catch (JCO.Exception e)
        {
            odkUtil.trace(0, 6, 2008, e.toString());
            throw new com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException(odkUtil.getMsg(2008, 6, e.toString()));
        }
    }

    public IRepository getRepository()
    {
        return mRepository;
    }

    /**
     * Removes the pool only if a constructor got as far as fetching the pool manager. The static
     * manager, repository and release references keep their values afterwards.
     */
    public void releaseAllConnections() throws com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException
    {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        odkUtil.trace(1, 9000, 4, "releaseAllConnections");
        try
        {
            if (mConnPoolManager != null)
            {
                JCO.removeClientPool(mPoolName);
            }
        }
        catch (JCO.Exception e)
        {
            odkUtil.trace(0, 6, 2004, e.getMessage());
            throw new com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException(odkUtil.getMsg(2004, 7, e.getMessage()));
        }
        odkUtil.trace(1, 9001, 4, "releaseAllConnections");          
    }   
    private static final String mPoolName = "CWOdaConnPool";
    private static JCO.PoolManager mConnPoolManager = null;
    private static IRepository mRepository = null;
    private static String mSapRelease = null;
    private static String mSapLanguage = null;
    private static final String SOURCE = "SAPConnectionManager";
}
