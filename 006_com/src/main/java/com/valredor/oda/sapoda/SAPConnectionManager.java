package com.valredor.oda.sapoda;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.exceptions.SAPConnectionManagerException;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

/**
 * Connection Manager class that establishes a JCO client pool
 * and provides clients from it, the SAP release of the server
 * and the SAP repository used for metadata discovery.
 */
public class SAPConnectionManager implements JCO.PoolChangedListener{
    public static final String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved.";

    /**
     * All instances share this pool name and the static fields below, so a later constructor
     * replaces the pool, release and repository every instance sees.
     */
    private static final String mPoolName = "CWOdaConnPool";
   
    private static JCO.PoolManager mConnPoolManager = null;
    private static IRepository mRepository = null;
    private static String mSapRelease = null;
    private static String mSapLanguage = null;

    /**
     * No Arg Constructor
     */
    public SAPConnectionManager() {};

    /**
     * This constructor receives the connection information and
     * establishes a Connection pool
     * @param String[][] connParam connection parameters to be used
     */
    public SAPConnectionManager(String[][] connParam) throws SAPConnectionManagerException {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        odkUtil.trace(1, 9000, 4, "SAPConnectionManager");
        odkUtil.trace(2, 2001, 4);
        boolean poolAdded = false;
        try {
            // Any failure here, as in any non-JCO step, is reported as message 2007 by the generic
            // catch.
            Class.forName("com.valredor.oda.sapoda.SAPConnectionManager").newInstance();

            JCO.createClient(connParam);
            // The pool holds at most one connection, so every client taken from it must be
            // released before the next caller can get one.
            JCO.addClientPool(mPoolName, 1, connParam);
            poolAdded = true;

            mConnPoolManager = JCO.getClientPoolManager();
            mConnPoolManager.addPoolChangedListener(this);

            // A client is borrowed only to read the partner release and is returned before the
            // repository is built, because the repository draws its own clients from the pool by
            // name.
            JCO.Client jcoClient = mConnPoolManager.getClient(mPoolName);  
            //Retrieve SAP Release Information from Server
            mSapRelease = jcoClient.getAttributes().getPartnerRelease();
            JCO.releaseClient(jcoClient);
            jcoClient = null;
            mRepository = JCO.createRepository("CWOdaRep", mPoolName); 
        }
        catch (JCO.Exception jcoExcp) {
            if (mConnPoolManager != null)
                mConnPoolManager.removePoolChangedListener(this);
            // Removes a pool this construction added, so no half-built pool stays registered
            // under the shared name; one that an earlier instance uses stays.
            if (poolAdded)
                JCO.removeClientPool(mPoolName);
            odkUtil.trace(0, 6, 2003, jcoExcp.toString());
            // This catch must stay above the generic Exception catch; JCO.Exception is a subclass,
            // so the reverse order would not compile.
            throw new SAPConnectionManagerException(
                      odkUtil.getMsg(2003,
                      6,
                      jcoExcp.toString()));
        }
        catch (Exception ex) {
          if (mConnPoolManager != null)
              mConnPoolManager.removePoolChangedListener(this);
          if (poolAdded)
              JCO.removeClientPool(mPoolName);
            odkUtil.trace(0, 6, 2007, ex.getMessage());
           throw new SAPConnectionManagerException(
                    odkUtil.getMsg(2007,
                    6,
                    ex.getMessage()));
        }
        odkUtil.trace(2, 2002, 4);
        odkUtil.trace(1, 9001, 4, "SAPConnectionManager");
    }

    /**
    * gets the jco client connection
    * @return      JCO.Client jcoClient
    */
    public JCO.Client getClient() throws SAPConnectionManagerException {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        JCO.Client jcoClient = null;
        try {
            // Requires the connection constructor to have run; after the no-arg constructor
            // mConnPoolManager is null.
            jcoClient = mConnPoolManager.getClient(mPoolName, false);           
        }
        catch (JCO.Exception jcoExcp) {
            odkUtil.trace(0, 6, 2006, jcoExcp.getMessage());
            throw new SAPConnectionManagerException(
                                           odkUtil.getMsg(2006,
                                           7,
                                           jcoExcp.getMessage()));
        }
        return jcoClient;
        
    }
    
    /**
     * This method returns the SAPRelease information
     */
    public String getSAPRelease() {
        return mSapRelease;
    }
     
    /**
     * releases the jco client connection back to the pool
     * @param      client JCO.Client to release
     */
 
     public void releaseClient (JCO.Client client) throws SAPConnectionManagerException {
     	ODKUtility odkUtil = ODKUtility.getODKUtility();
         try { 
          // With a one-connection pool, a client not returned here blocks every later getClient.
          mConnPoolManager.releaseClient(client);         
         }
         catch (JCO.Exception jcoExcp) {
           odkUtil.trace(0, 6, 2008, jcoExcp.toString());
           throw new SAPConnectionManagerException(
                                          odkUtil.getMsg(2008,
                                          6,
                                          jcoExcp.toString()));
         }
     }
     /**
     * This method returns the SAP repository
     */
    public IRepository getRepository(){
        return mRepository;
    }
    
    /**
     * Removes the connection pool, if one was created.
     */

    public void releaseAllConnections() throws SAPConnectionManagerException {
        ODKUtility odkUtil = ODKUtility.getODKUtility();
        odkUtil.trace(1, 9000, 4, "releaseAllConnections");
        try {
            // Skipped when only the no-arg constructor ran; the static fields are not cleared
            // after removal.
            if (mConnPoolManager != null) {
                mConnPoolManager.removePoolChangedListener(this);
                JCO.removeClientPool(mPoolName); 
            }
        }
        catch (JCO.Exception jcoExcp) {
            odkUtil.trace(0, 6, 2004, jcoExcp.getMessage());
            throw new SAPConnectionManagerException(
                                           odkUtil.getMsg(2004,
                                           7,
                                           jcoExcp.getMessage()));
        }
        odkUtil.trace(1, 9001, 4, "releaseAllConnections");
    }
    //call back method of JCO.PoolChangedListener
        public void poolChanged(JCO.Pool pool){
           pool.getStates();
        }

}
