/*
 * Connects to an AS/400 system at startup and, on each poll, builds a new business object with
 * verb Create and hands it to the connector framework as an application event. init reads the
 * configuration and opens the static conn, which AS400BOHandler also uses for its program calls.
 * init must therefore run before pollForEvents, terminate or any handler call, because all of them
 * use conn directly. getBOHandlerForBO returns a new AS400BOHandler for every name, and each
 * handler reaches the system through that same conn.
 */
package com.valredor.connectors.AS400;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.ConnectorBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ServerStartupException;

import java.io.IOException;

public class AS400AppConn extends ConnectorBase {
	
    private String version = "3.0.0";
    private String name = null;
    /**
     * Name of the business object definition, read from AS400_BO_TO_SEND in init; createBo and
     * pollForEvents both depend on it and terminate clears it.
     */
    private String boToSend = null;
    /**
     * Static so every AS400BOHandler can build its program calls on it; it stays null until init
     * runs.
     */
    public static AS400 conn = null; 
    
    /**
     * Returns a Create-verb object with default values, and a default child object in each
     * object-typed attribute, or null when the top-level definition can't be found. If setting the
     * verb fails, the object is returned without defaults. A failure on one child is logged and
     * the loop goes on, so some child attributes may stay unset.
     */
    private BusinessObjectInterface createBo() {
 
    	BusinessObjectInterface bo = null; 
    	
        try {
            bo = JavaConnectorUtil.createBusinessObject(boToSend);
            bo.setVerb("Create");
            bo.setDefaultAttrValues();

            int attrCount = bo.getAttrCount();
            
            for (int i=0; i < attrCount; i++) {
                try {
                    CxObjectAttr cxoa = bo.getAttrDesc(i);
                    if (cxoa.isObjectType()) {
                        BusinessObjectInterface sbo = JavaConnectorUtil.createBusinessObject(cxoa.getTypeName());
                        sbo.setVerb("Create");
                        sbo.setDefaultAttrValues();
                        bo.setAttrValue(i, sbo);
                    }
                }
                catch (CxObjectNoSuchAttributeException e) {
                    JavaConnectorUtil.logMsg( "No Such Attribute Exception while creating subObject for attribute " + i);
                }
                catch (CxObjectInvalidAttrException e) {
                    JavaConnectorUtil.logMsg("Invalid Attribute Exception while creating subObject for attribute " + i);
                }
                catch (BusObjSpecNameNotFoundException e) {
                    JavaConnectorUtil.logMsg("Couldn't find business object definition while creating subObject for attribute " + i);
                }
            }
        }
        catch(BusObjSpecNameNotFoundException e) {
            JavaConnectorUtil.logMsg("Couldn't find business object definition named " + boToSend);
        }
        catch(BusObjInvalidVerbException e) {
        	JavaConnectorUtil.logMsg("Couldn't set verb Create for business object named " + boToSend);
        }
        return bo;
    }
    
    public BOHandlerBase getBOHandlerForBO(String boName)
    {
        JavaConnectorUtil.logMsg("returning BOHandler for BO " + boName );

        // A new handler is built on every call, whatever boName is.
        return new AS400BOHandler();
    }

    public String getVersion() {
        return version;
    }

    public int init()
    {

    	int ret = 0;
    	boToSend = JavaConnectorUtil.getConfigProp("AS400_BO_TO_SEND");
    	
    	String SYSTEM = JavaConnectorUtil.getConfigProp("AS400_SYSTEM");
    	String LOGIN = JavaConnectorUtil.getConfigProp("AS400_LOGIN");
    	String PASSWORD = JavaConnectorUtil.getConfigProp("AS400_PASSWORD");
    	// Building the AS400 object only records the system name and credentials; the connection
    	// is opened by connectService below, so bad credentials show up there as an exception.
    	conn = new AS400(SYSTEM,LOGIN,PASSWORD);
		
        try {
        	
            String sysname= conn.getSystemName () ;
	       	JavaConnectorUtil.logMsg("*** AS/400 System Name is " + sysname + " ***");
        	
            this.name = JavaConnectorUtil.getConfigProp("ConnectorName");
            JavaConnectorUtil.logMsg(this.name + " initializing, version " + getVersion());
            JavaConnectorUtil.logMsg("Attempting connection to AS/400 system: " + SYSTEM);    		                    
            
            // Opens the command service; a security, server startup or I/O failure sets the return
            // value of init to -1.
            conn.connectService (AS400.COMMAND );
            
            JavaConnectorUtil.logMsg("Successfully connected to AS/400 system: " + SYSTEM );
            JavaConnectorUtil.logMsg("done initializing, return = " + ret);
        } catch ( AS400SecurityException as ) {
        	JavaConnectorUtil.logMsg("There was an AS/400 security exception");
        	System.out.println(as);
        	ret = -1;
        } catch ( ServerStartupException se ) {
        	JavaConnectorUtil.logMsg("There was an AS/400 startup exception");
        	System.out.println(se);
        	ret = -1;
        } catch ( IOException e ) {
        	JavaConnectorUtil.logMsg("There was an AS/400 java I/O exception");
        	System.out.println(e);
        	ret = -1;
        } 
 
        return ret;
    }

    public int pollForEvents()
    {
        int ret=0;
        BusinessObjectInterface bo;

        // Nothing is sent unless a subscriber wants boToSend with verb Create, and in that case
        // the poll returns 0. A null result from createBo gives -1, and otherwise gotApplEvent's
        // result is returned.
        if(isSubscribed(boToSend, "Create") ) {
            bo = createBo();
            if( bo != null) { 
                JavaConnectorUtil.logMsg("Delivering event business object " + bo.getName() + "." + bo.getVerb());
                if (JavaConnectorUtil.isTraceEnabled(5)) {
                    JavaConnectorUtil.traceWrite(5, "Sending businessObject " + bo.dump());
                }
                ret = gotApplEvent(bo);
            } else {
                ret = -1;
            } 
        } else {
            JavaConnectorUtil.logMsg("No subcription for Business Object " + boToSend + "." + "Create");
        }
        
        return ret;
    }

    public int terminate()
    {
        name = null;
        boToSend = null;
        // Needs conn set by init; name and boToSend are cleared first.
        conn.disconnectAllServices();
        return 0;
    }

}
