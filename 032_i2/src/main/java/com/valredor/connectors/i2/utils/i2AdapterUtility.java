package com.valredor.connectors.i2.utils;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.i2.ConnectionInfo;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.i2.cis.api.connector.exceptions.AdapterAlreadyRunningException;
import com.i2.cis.api.connector.exceptions.AdapterNotRunningException;
import com.i2.cis.api.connector.exceptions.AgentException;
import com.i2.cis.api.connector.exceptions.AgentNotRunningException;
import com.i2.cis.api.connector.exceptions.InteractionException;
import com.i2.cis.api.connector.exceptions.NoSuchOperationException;
import com.i2.cis.api.connector.exceptions.NoSuchPortTypeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.resource.ResourceException;

/**
 * Static helpers for logging that also records the first message per thread in RSDHashtable, for
 * rethrowing i2 exceptions, for building connection details and for stack trace text.
 */
public class i2AdapterUtility {

    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2004.";

    private i2AdapterUtility(){}

    /**
        Records the message for the calling thread in the RSD hashtable, then passes
        a non-empty message to the actual logMsg in CWConnectorUtil.
    */
    public static void logMsg(String msg) {
        if (msg != null && msg.length() > 0) {
            populateRSDhashtable(msg);
            // Pass the message to the actual logMsg
            CWConnectorUtil.logMsg(msg);
        } // End if
    }
  
    /**
        Records the message for the calling thread in the RSD hashtable, then passes
        it to the actual logMsg in CWConnectorUtil with the given level.
    */
    public static void logMsg(String msg, int logLevel) {    
        // Unlike the one-argument form, this does not check for null or empty. A null message is
        // not stored in the table but is still passed on.
        populateRSDhashtable(msg);
        // Pass the message to the actual logMsg
        CWConnectorUtil.logMsg(msg, logLevel);    
    }


    public static void logMsg(int msgNbr, int msgType) {
        int noParms = 0;
        Vector parms = null;

        // The third argument is 0 in every call in this class. The fourth is the parameter count
        // and must match the vector size, which is zero with a null vector here.
        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, noParms, noParms, parms);
        
        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);
    }

    public static void logMsg(int msgNbr, int msgType, int traceLevel) {
        int noParms = 0;
        Vector parms = null;

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, noParms, noParms, parms);

        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg, traceLevel);
    }

    public static void logMsg(int msgNbr, int msgType, String prm0){
        int noParms = 1;
        // The order of the adds sets the order of the message parameters.
        Vector v1 = new Vector(1);

        v1.add(prm0);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);    	
        
        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);
    }

    public static void logMsg(int msgNbr, int msgType, String prm0, int traceLevel){
        int noParms = 1;
        Vector v1 = new Vector(1);
        v1.add(prm0);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);

        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg, traceLevel);
    }

    public static void logMsg(int msgNbr, int msgType, String prm0, String prm1){
        int noParms = 2;
        Vector v1 = new Vector(2);
        v1.add(prm0);
        v1.add(prm1);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);

        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);        
    }

    public static void logMsg(int msgNbr, int msgType, String prm0, String prm1, String prm2){
        int noParms = 3;
        Vector v1 = new Vector(3);
        v1.add(prm0);
        v1.add(prm1);
        v1.add(prm2);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);

        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);
    }

    public static void logMsg(int msgNbr, int msgType, String prm0, String prm1, String prm2, String prm3){
        int noParms = 4;
        Vector v1 = new Vector(4);
        v1.add(prm0);
        v1.add(prm1);
        v1.add(prm2);
        v1.add(prm3);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);

        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);
    }


    public static void logMsg(int msgNbr, int msgType, String prm0, String prm1, String prm2, String prm3, String prm4){
        int noParms = 5;
        Vector v1 = new Vector(5);
        v1.add(prm0);
        v1.add(prm1);
        v1.add(prm2);
        v1.add(prm3);
        v1.add(prm4);

        String msg = CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);
        
        populateRSDhashtable(msg);
        CWConnectorUtil.logMsg(msg);
    }

    /**
        Log a connector exception object.
    */
    public static void logMsg(CWConnectorExceptionObject msgInfo) {
        String log = "";
        // msgInfo must not be null. A null text from it is logged but not stored in the table.
        log = msgInfo.getMsg();
        populateRSDhashtable(log);
        CWConnectorUtil.logMsg(log);
    }

    /**
     * These build the same text as the matching logMsg forms but neither log it nor record it in
     * the table.
     */
    public static String generateMsg(int msgNbr, int msgType) {
        return CWConnectorUtil.generateMsg(msgNbr, msgType, 0, 0, null);
    }

    public static String generateMsg(int msgNbr, int msgType, String one) {
        int noParms = 1;
        Vector v1 = new Vector(1);
        v1.add(one);
        return CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);
    }
    
    public static String generateMsg(int msgNbr, int msgType, String one, String two) {
        int noParms = 2;
        Vector v1 = new Vector(2);
        v1.add(one);
        v1.add(two);
        return CWConnectorUtil.generateMsg(msgNbr, msgType, 0, noParms, v1);        
    }

    
    // This method makes sure that there is a spot in the Hashtable for the calling
    // thread.  If it's not there then it's added.
    public final static void populateRSDhashtable(String value) { 
        // The key is the thread name, so the first non-null message a thread logs stays and later
        // ones never replace it. Threads with the same name share one entry. RSDHashtable starts
        // null and must be assigned before any logging call reaches this point.
        if (RSDHashtable.get(Thread.currentThread().getName()) == null) {
            if (value != null) {
                RSDHashtable.put(Thread.currentThread().getName(), value);
            } // End if value
        }     // End if there is no entry for a thread yet then add them
    }
    
    public static void throwi2Exception(ResourceException resEx) throws AdapterAlreadyRunningException,AdapterNotRunningException,AgentException, AgentNotRunningException, InteractionException, NoSuchOperationException, NoSuchPortTypeException, ResourceException
    {
        CWConnectorUtil.generateAndTraceMsg(
                4,
                90236,
                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                "throwi2Exception");

        // Each matching type is rethrown as a new instance that carries only the message, so the
        // original stack trace is not kept. The first instanceof match wins. Any other
        // ResourceException is rethrown as it is, and a null argument makes the method return
        // normally.
        if(resEx instanceof AdapterAlreadyRunningException)
        {
            throw new AdapterAlreadyRunningException(resEx.getMessage());
        }
        else if(resEx instanceof AdapterNotRunningException)
        {
            throw new AdapterNotRunningException(resEx.getMessage());
        }
        else if(resEx instanceof AgentException)
        {
            throw new AgentException(resEx.getMessage());
        }
        else if(resEx instanceof AgentNotRunningException)
        {
            throw new AgentNotRunningException(resEx.getMessage());
        }
        else if(resEx instanceof InteractionException)
        {
            throw new InteractionException(resEx.getMessage());
        }
        else if(resEx instanceof NoSuchOperationException)
        {
            throw new NoSuchOperationException(resEx.getMessage());
        }
        else if(resEx instanceof NoSuchPortTypeException)
        {
            throw new NoSuchPortTypeException(resEx.getMessage());
        }
        else
        {
            // Must be just a plain ResourceException.
            if(resEx != null)
            {
                throw resEx;
            }
        }
    }

    public static Hashtable RSDHashtable = null;
    
    /**
     * <p>
     * Returns a basic connector information holder class.
     * </p>
     * <p>
     * The information can be retrieved from the given connection business
     * object or using values directly from the connector global properties.
     * </p>
     * 
     * @param config Generic connector configuration object
     * @param obj The connection object for an i2 unit of work or an empty 
     * object when none is pre-defined.
     * @param useDefault <code>true</code> when the values
     * should be read from business object default values.
     * @return A <code>ConnectionInfo</code> instance that can be used
     * when looking for the connection.
     */
    public static ConnectionInfo retrieveConnectionInfo(
        ConnectionInfo config, CWConnectorBusObj obj, boolean useDefault)
    {
        // Always a new object. The config values are copied first so they remain if every
        // attribute lookup fails.
        ConnectionInfo toReturn = new ConnectionInfo();
        
        // Set basic information even if the lookup fails
        if (config != null) {
            toReturn.setUsername( config.getUsername() );
            toReturn.setPassword( config.getPassword() );
            toReturn.setConnectionId( config.getConnectionId() );
            toReturn.setInstance( config.getInstance() );
        }
        
        // Finished. There is no business object attached
        if (obj == null) {
            return toReturn;
        }
        
        // This is used to inform we are actually using global
        // attribute values instead of Generic Business Object
        // attribute cached or default values set to override.
        boolean usingGlobals = false;
        
        // Try to retrieve this info from the business object
        String[] attrs = { "InstanceId", "username", "password", "connectionId" };
        
        // The switch picks the setter by index, so the attrs order must stay in step with the case
        // numbers.
        for (int i=0; i < attrs.length; i++) {
            
            // Value obtained from the business object
            String content = null;
            
            try {
                if ( useDefault ) {
                    content = obj.getDefaultString( attrs[i] );
                }
                else {
                    content = obj.getStringValue( attrs[i] );
                }
                
                // Use the value properly
                switch (i) {
                    
                    // Set the instance ID
                    case 0:
                        // The instance and connection ID take the business object value as it is,
                        // even null or empty, and replace the config value. The user name and
                        // password are taken only when non-empty.
                        toReturn.setInstance( content );
                        break;
                    
                    // Set the user name
                    case 1:
                        if ( content != null && content.length() > 0 )
                            toReturn.setUsername( content );
                        else
                            usingGlobals = true;
                        break;
                        
                    // Set the connector password
                    case 2:
                        if ( content != null && content.length() > 0 )
                            toReturn.setPassword( content );
                        else
                            usingGlobals = true;
                        break;
                        
                    // Set the connection ID
                    case 3:
                        toReturn.setConnectionId( content );
                        break;
                        
                    default:
                        
                        // Just inform the message was not properly handled
                        CWConnectorUtil.traceWrite(
                            5,
							"Unhandled attribute field requested in retrievConnectionId");
                }
            }
            catch (AttributeNotFoundException afe) {
                // A missing or wrongly typed attribute is logged and skipped. The earlier value
                // stays, and usingGlobals is not set.
                i2AdapterUtility.logMsg(
                    91072, 2,
                    attrs[i], obj.getName() );
            }

            catch (WrongAttributeException wae) {
                i2AdapterUtility.logMsg(
                    91073, 2,
                    obj.getName(), attrs[i] );
            }
        }
        
        // Fall back to the connector properties
        if (usingGlobals == true && config != null) {
            // Both values are replaced even if only one was empty. For example, object user "u1"
            // with an empty password ends with the config user name and the config password. With
            // a null config, the empty attribute leaves the field as it was.
            toReturn.setUsername( config.getUsername() );
            toReturn.setPassword( config.getPassword() );
            CWConnectorUtil.traceWrite(5, "The User Name or Password for the connection is empty. " +
                                                               "Using global property values");
        }
        
        // Print values and finish
        CWConnectorUtil.traceWrite(5, "Connection Information: " + toReturn.dump());
        
        return toReturn;
    }
    // End of retrieveConnectionInfo
    
    // ****************************************************************************************
    //  getStackTrace
    // ****************************************************************************************  
	/**
	 * Takes an exception and gets its stack trace in a string.
	 * @param e the exception
	 * @return the stack trace
	 */
	public static String getStackTrace(Throwable e)
	{
		// If the exception is null return an empty string
		if (e == null)
			return "";

		// Just a StringWriter and a PrintWriter
		StringWriter stringWriter = new StringWriter();
		PrintWriter printer = new PrintWriter(stringWriter, true);
		
		// Write the stack trace of the message to the StringWriter and return a String.
		e.printStackTrace(printer);
		return stringWriter.toString();
	}
} // End of class i2AdapterUtility
