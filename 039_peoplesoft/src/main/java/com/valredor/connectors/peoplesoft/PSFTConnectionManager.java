package com.valredor.connectors.peoplesoft;

import com.valredor.connectors.peoplesoft.exceptions.PSFTConnectionManagerException;

import java.util.Vector;

import psft.pt8.joa.API;
import psft.pt8.joa.ISession;

/**
 * This class acts as the connection manager for this project.
 * 
 *  
 */

public class PSFTConnectionManager
{
    /**
     * The pool holds at most one session. fetchConnection always hands out element 0, and
     * reConnect replaces that session rather than adding another.
     */
    private Vector freeSessionPool;
    

    /**
     * This method creates a new ISession object to the PeopleSoft Application server
     * @throws PSFTConnectionManagerException when there are errors connecting.
     */
    public PSFTConnectionManager() throws PSFTConnectionManagerException
    {
        ISession conn = null;
        freeSessionPool = new Vector(5);

        try
        {
            String appServerMachineName = PSFTGlobals.config.getProperty("appServerMachineName");
            String portNo = PSFTGlobals.config.getProperty("portNumber");
            // For example, machine "appsrv" and port "9000" give "appsrv:9000".
            String connStr = appServerMachineName + ":" + portNo;
            String opName = PSFTGlobals.config.getProperty("appUserName");
            String opPwd = PSFTGlobals.config.getProperty("appPassWord");
            conn = API.createSession();
            if (conn != null)
            {
                if (conn.connect((long) 1, connStr, opName, opPwd, null) == false)
                {
                    PSFTUtility.logMsg(37000, 6);
                    throw new PSFTConnectionManagerException();
                }
                // setLangCode must be configured. If it is missing, getProperty returns null, and
                // the NullPointerException is reported by the generic catch as a connection
                // failure.
                if (PSFTGlobals.config.getProperty("setLangCode").equalsIgnoreCase("true"))
                    conn.getRegionalSettings().setLanguageCd("ENG");

            }
        } catch (PSFTConnectionManagerException e)
        {
            // This is rethrown unchanged so that a failure already logged above is not logged a
            // second time by the generic handler.
            throw e;
        } catch (Exception e)
        {
            PSFTUtility.logMsg(99999, 6, e.toString());
            throw new PSFTConnectionManagerException();
        }
        
        freeSessionPool.add(conn);
        
    }

    /**
     * Returns the first session in the pool.
     */
    public ISession fetchConnection()
    {

        // This throws NoSuchElementException if the pool is empty, and NullPointerException once
        // cleanup has set the pool to null.
        return (ISession) freeSessionPool.firstElement();
    }

    /**
     * Currently there is only one connection, so there aren't issues with having to release the pool.
     */
    public void releaseConnection()
    {
       //no action required
    }

    /**
     * Cleans up all resources associated with the connections in the connection pool.
     */
    public void cleanup()
    {
        for (int cursor = 0; cursor < freeSessionPool.size(); cursor++)
        {
            ISession tempSession = (ISession) freeSessionPool.get(cursor);
            freeSessionPool.remove(cursor);
            tempSession.disconnect();
        }
        // After this the manager cannot be used, because fetchConnection and reConnect both need
        // the pool.
        freeSessionPool = null;
    }
    /**
     * reConnect is responsible for re-establishing a connection while maintaining the number of database connections in the pool. 
     * @throws PSFTConnectionManagerException thrown if the Appserver gives errors permitting a new session to be established.
     */
    public void reConnect() throws PSFTConnectionManagerException{
        ISession conn = null;
        String tMsg = null;

        PSFTUtility.trace(5, 34012, "reConnect ");
        PSFTUtility.trace(4,  "Reconnecting to appServer. ");
        
        // The errors are read from the current session before it is replaced, since afterwards
        // fetchConnection returns the new session. They are also saved in the ErrorMessage
        // property.
        tMsg = PSFTUtility.logOrTraceSessionMessageString(fetchConnection(), false);
        PSFTUtility.trace(5, " reConnect Errors: " + tMsg);
        PSFTGlobals.config.setProperty("ErrorMessage", tMsg);
        
        try
        {
            String appServerMachineName = PSFTGlobals.config.getProperty("appServerMachineName");
            String portNo = PSFTGlobals.config.getProperty("portNumber");
            String connStr = appServerMachineName + ":" + portNo;
            String opName = PSFTGlobals.config.getProperty("appUserName");
            String opPwd = PSFTGlobals.config.getProperty("appPassWord");
            conn = API.createSession();
            if (conn != null)
            {
                if (conn.connect((long) 1, connStr, opName, opPwd, null) == false)
                {
                    PSFTUtility.logMsg(37000, 6);
                    throw new PSFTConnectionManagerException();
                }
                if (PSFTGlobals.config.getProperty("setLangCode").equalsIgnoreCase("true"))
                    conn.getRegionalSettings().setLanguageCd("ENG");

            }
        } catch (PSFTConnectionManagerException e)
        {
            throw e;
        } catch (Exception e)
        {
            PSFTUtility.logMsg(99999, 6, e.toString());
            throw new PSFTConnectionManagerException();
        }
        
        // This is reached only when no exception was thrown above, so a failed reconnect leaves
        // the old session in the pool.
        for (int cursor = 0; cursor < freeSessionPool.size(); cursor++)
            ((ISession) freeSessionPool.get(cursor)).disconnect();
        freeSessionPool.removeAllElements();
        freeSessionPool.add(conn);
        PSFTUtility.trace(5, 34013, "reConnect ");
    }
}
