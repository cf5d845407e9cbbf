package com.valredor.connectors.i2;

import com.valredor.connectors.i2.Exceptions.i2AdapterPollingInitFailException;
import com.valredor.connectors.i2.poll.i2PollManager;
import com.valredor.connectors.i2.utils.i2AdapterUtility;
import com.valredor.cwconnectorapi.CWConnectorAgent;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.InProgressEventRecoveryFailedException;
import com.valredor.cwconnectorapi.exceptions.LogonFailedException;
import com.valredor.cwconnectorapi.exceptions.PropertyNotSetException;

import java.util.Hashtable;

/**
 * The i2 Connector provides connectivity to the i2 Integration suite.
 * 
 */

public class i2AdapterAgent extends CWConnectorAgent {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Ltd.\n"
            + "5724-G91\n"
            + "(C) Copyright Example Vendor Ltd. 2004. All Rights Reserved.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n\n";

    /**
     * Hashtable of the connector agent properties.
     */
    public static Hashtable connectorProperties = null;

    /**
     * These are static, so all agent instances share one poll manager and one connection manager,
     * both set by agentInit.
     */
    private static i2PollManager pollManager = null;

    private static ConnectionManager connectionManager = null;

    
    /**
     * called once at start up of this Adapter.
     * it is responsible to load standard set of properties, setup default
     * values if not provided and initialize the connection and poll managers.
     * 
     * @throws ConnectionFailureException the connection failed for some reason.
     * @throws LogonFailedException the logon failed.
     * @throws InProgressEventRecoveryFailedException recover failed.
     * @throws PropertyNotSetException a required property was not set.
     */
    public void agentInit() throws PropertyNotSetException,
            ConnectionFailureException, InProgressEventRecoveryFailedException,
            LogonFailedException {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "agentInit");
        // Must come first: getConnectorPropertyValue reads this table and returns null until it is
        // set.
        connectorProperties = CWConnectorUtil.getAllConnectorAgentProperties();

        //Clear the RSD cache
        i2AdapterUtility.RSDHashtable = new Hashtable();

        //Set defualt value of PollQuantity if null entry
        String ASIPollInt = (String) connectorProperties.get("PollQuantity");
        // A missing or empty PollQuantity becomes "1". It is written back so later readers of
        // connectorProperties see the default.
        if (ASIPollInt == null || ASIPollInt.equals("")) {
            String defaultPollQty = String.valueOf(i2AdapterConstant.POLL_QUANTITY_DEFAULT_VALUE);
            CWConnectorUtil.generateAndTraceMsg(
                    5,
                    90001,
                    CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
                    "PollQuantity", defaultPollQty);

            ASIPollInt = defaultPollQty;
            connectorProperties.put("PollQuantity", ASIPollInt);
        }

        // May be null. ConnectionManager then keeps an empty host, and initialize uses the
        // factory's no-argument constructor.
        String connHostName = getConnectorPropertyValue("CISAgentHostName");

        //Default period to wait before getting the same connection ID
        long executionTimeout = 0;
        // This is the wait per round, in milliseconds, for a connection id still in use. A value
        // that is absent or unparsable, including empty after trimming, leaves 0, and that value
        // still replaces the manager's 10000 ms default.
        String execTimeoutStr = getConnectorPropertyValue("ExecutionTimeout");
        if (execTimeoutStr != null) {
            execTimeoutStr = execTimeoutStr.trim();
            try {
                executionTimeout = Long.parseLong(execTimeoutStr);
            } catch (NumberFormatException nfe) {
                // The log names the value used instead, which is 0.
                i2AdapterUtility.logMsg(90001, 4,
                        "ExecutionTimeout", "" + executionTimeout);
            }
        }

        /*
         * Initialize the connection manager
         */
        try {
            connectionManager = new ConnectionManager(connHostName);
            connectionManager.initialize();
            connectionManager.setSameConnectionWaitPeriod(executionTimeout);
        } catch (ConnectionFailureException cfe) {
            // -2 marks a connection failure during start-up and replaces the -1 set by initialize.
            cfe.setStatus(-2);
            throw cfe;
        }

        /*
         * Initialize the Poll Manager used in EDS
         */
        pollManager = new i2PollManager(this, connectionManager);

        try {
            pollManager.initialize();
        } catch (i2AdapterPollingInitFailException e) {

            // Only a -2 status stops start-up. Other failures are logged and agentInit returns
            // normally; pollForEvents then returns -1 while the poll manager is not initialized.
            i2AdapterUtility.logMsg(90238, 4);
            // build a connection failure exception to throw
            if (e.getStatus() == -2) {
                ConnectionFailureException resEx = new ConnectionFailureException();
                resEx.setStatus(e.getStatus());
                throw resEx;
            }
        }
    }

    /**
     * terminates the poll manager
     * 
     */
    public int terminate() {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "terminate");

        CWConnectorUtil.generateAndTraceMsg(4, 90102,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE);

        int rc = 0;
        // Returns 0 when agentInit never created a poll manager.
        if (pollManager != null) {
            rc = pollManager.terminate();
        }

        CWConnectorUtil.generateAndTraceMsg(4, 90103,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE);

        return rc;
    }

    /**
     * retrieves the version of this Adapter.
     * retrieves the connector agent version.
     * @return the version of the connector.
     */
    public String getVersion() {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "getVersion");

        String version = "";
        if (this.getClass() != null) {
            Package thisPackage = this.getClass().getPackage();
            if (thisPackage != null) {
                // Comes from the jar manifest and is null when the package declares none.
                version = thisPackage.getImplementationVersion();
            }
        }

        return version;

    }

    /**
     * Retrieves the connector business object handler.
     * 
     * Creates and returns a new instance of the connector object handler.
     * 
     * @param busObjType the type of business object this Connector should handle.
     * @return a Object Handler for the agent.
     */
    public CWConnectorBOHandler getConnectorBOHandlerForBO(String busObjType) {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
                "getConnectorBOHandlerForBO");

        // Creates a new handler on each call. All of them share the static connection manager,
        // which is null until agentInit has run.
        return new i2AdapterBOHandler(connectionManager);
    }

    /**
     * called to poll for events.
     * 
     * Calls the real poll method if we are properly initialized and
     * at least one PS record is registered.
     * 
     * 
     * @return the status of the poll.
     */
    public int pollForEvents() {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE, "pollForEvents");

        // Return codes are -1 when not initialized or when no PS records exist, -2 when records
        // exist but none is registered, and otherwise poll's own result.
        if (pollManager == null) {
            //connector is not initialized.
            i2AdapterUtility.logMsg(90208, 6);
            return -1;
        }

        if (!pollManager.isInitialized()) {
            //connector is not initialized.
            i2AdapterUtility.logMsg(90208, 6);
            return -1;
        }

        if (pollManager.getPSRecordsList().size() == 0) {
            //no PS records available.
            i2AdapterUtility.logMsg(90208, 6);
            return -1;
        }

        if (pollManager.getCountPSRecordRegistered() == 0) {
            //connector is is initialized but no PS registered.
            i2AdapterUtility.logMsg(90207, 8);
            return -2;
        }

        return pollManager.poll();

    }

    public static String getConnectorPropertyValue(String name) {
        CWConnectorUtil.generateAndTraceMsg(4, 90236,
                CWConnectorUtil.CONNECTOR_MESSAGE_FILE,
                "getConnectorPropertyValue");

        // Null before agentInit loads the properties, and also for a name that is not set.
        String value = connectorProperties == null ? null
                : (String) connectorProperties.get(name);
        CWConnectorUtil.traceWrite(5,
                "Property Name: " + name + " value: " + value);

        return value;
    }

}
