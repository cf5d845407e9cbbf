/*
 * Runs an XML connector agent. init reads the connector's configuration properties, falls back to
 * logged defaults, registers listed security providers, copies proxy and protocol settings into
 * JVM system properties and builds the templates used for polling. getBOHandlerForBO lazily
 * creates one XMLBOHandler from those settings and returns it for every object type. pollForEvents
 * clones each template, runs it through that handler's doVerbFor, and passes populated response
 * attributes to processEvents, which sends each contained object through sendEventObjects to
 * postObject. postObject either delivers the object with gotApplEvent or logs it and appends a
 * dump of it to an archive file. init must run first, because pollForEvents reads the template
 * table that only buildPollObjects creates.
 */
package com.valredor.connectors.XML;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjInvalidVerbException;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.valredor.DataHandlers.DataHandler;
import com.valredor.cwconnectorapi.CWConnectorAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectorAgent extends CWConnectorAgent 
{
	public static final String copyright = "\n\nLicensed Materials - Property of Example Vendor\n"
			+ "5724-C11 5724-D17 5724-H07\n"
			+ "(C) Copyright Example Vendor 2003, 2004. All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/**
	 * Platform line separator, placed between the connector name and the collected error text in
	 * init's failure message.
	 */
	private static String newline = System.getProperty("line.separator");
	/**
	 * Cached handler, created on the first getBOHandlerForBO call and reused after that.
	 */
	private BOHandlerBase mBOHandler = null;

	private String connectorName = "";
	/**
	 * Directory and extension used to build archive file names in postObject; init replaces a
	 * missing property with an empty string, so neither is null when postObject uses it.
	 */
	private String mArchiveDir   = "";
	private String mArchiveFileExt   = "";

	/**
	 * Both flags are passed unchanged to the XMLBOHandler constructor.
	 */
	private boolean useCaches = false;
	private boolean mBusObjResponse = true;

	/**
	 * Handler settings filled by init; a missing or unparsable timeout or retry count becomes 0,
	 * and a missing Base64 flag becomes false.
	 */
	private Long ServerTimeout;
	private Boolean mUseBase64;
	private Integer mMaxRetries;
	/**
	 * Polling templates keyed by business object name; created only by buildPollObjects.
	 */
	private Hashtable mPollObjects  = null;
	/**
	 * Base64 of login:password; stays null unless both Login and Password are configured.
	 */
	private String Credentials;
	/**
	 * When true, sendEventObjects posts the whole object it is given, and postObject delivers it
	 * without the verb and subscription check.
	 */
	private Boolean UseTLO;
		
	private String login;
	private String password;
	
	
    /**
     * Reads the configuration in a fixed order. Any exception along the way, including a failed
     * buildPollObjects, is collected into errors. Because both returns sit in the finally block,
     * no exception leaves this method: it returns 0 after logging the version, or -1 after logging
     * the error text.
     */
    public int init() {
        int httpPort = -1;
        int httpsPort = -1;
        String errors = "";
        
        try {            
            // ConnectorName is read first so later trace and log messages can name the connector;
            // if this read throws, the failure message carries an empty name.
            connectorName = JavaConnectorUtil.getConfigProp("ConnectorName");
                     
            JavaConnectorUtil.traceWrite(1, "Initializing Connector: " + connectorName);
            
            // Fetch the UseCaches parameter
            useCaches = new Boolean(JavaConnectorUtil.getConfigProp("UseCaches")).booleanValue();
            
            // Fetch the ReturnBusObjResponse parameter
            String cb = JavaConnectorUtil.getConfigProp("ReturnBusObjResponse");
            // new Boolean gives true only for the text true in any letter case, so a value such as
            // yes yields false, while a missing property keeps true.
            if (cb != null) {
                mBusObjResponse = (new Boolean(cb)).booleanValue();
            }
            else {
                JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40001, 4, 0, 0, null));    
                mBusObjResponse = true;
            }
            
            // Get the base64 encode flag
            String t = JavaConnectorUtil.getConfigProp("UseBase64Encoding");
            
            if (t != null) {
            	mUseBase64 = new Boolean(t);
            } else {
                JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40002, 4, 0, 0, null));    
                mUseBase64 = new Boolean(false);
            }
            
            // Get the authentication login
            this.login = JavaConnectorUtil.getConfigProp("Login");
            
            // A missing Login or Password only logs a warning; Credentials then stays null and is
            // passed to the handler that way.
            if (login == null){
            	JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40025, 4, 0, 0, null));
            }
            
            // Get the authentication password
            this.password = JavaConnectorUtil.getConfigProp("Password");
            
            if (password == null){
            	JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40026, 4, 0, 0, null));
            }
            
            // Set the credentials for basic authentication
            if (this.login != null && this.password != null){
            	// encode turns the string into bytes with the platform default charset.
            	this.Credentials = encode(this.login + ":" + this.password);            
            }
            
            // Get the UseTLO flag
            t = JavaConnectorUtil.getConfigProp("ResponseTLO");        
            
            // ResponseTLO decides whether sendEventObjects posts whole objects or their children;
            // if it is absent, that is logged and false is used.
            if (t != null) {
            	UseTLO = new Boolean(t);
            } else {
            	JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40027, 4, 0, 0, null));   
            	UseTLO = new Boolean(false);
            }                    
            
            // Get the Server timeout if specified
            t = JavaConnectorUtil.getConfigProp("HttpTimeout");
            
            // Example: an HttpTimeout of abc throws NumberFormatException, is logged, and gives a
            // timeout of 0, the same result as an absent property.
            if (t == null) {
				JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40028, 4, 0, 0, null));
				ServerTimeout = new Long(0);
			} else {
				try {
				    ServerTimeout = new Long(t);
				} catch (NumberFormatException e) {
					JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40029, 4, 0, 0, null));
					ServerTimeout = new Long(0);
				}
			}
           
            // Get the maximum retries if specified
            t = JavaConnectorUtil.getConfigProp("MaxNumRetries");
            
            // Same pattern as the timeout: absent or unparsable MaxNumRetries logs a distinct
            // message and uses 0.
            if (t == null) {
                JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40003, 4, 0, 0, null));
                mMaxRetries = new Integer(0);
            } else {
                try {
                    mMaxRetries = new Integer(t);
                } catch (NumberFormatException e) {
                    JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40004, 4, 0, 0, null));
                    mMaxRetries = new Integer(0);
                }
            }  
            
            String httpProxyHost = JavaConnectorUtil.getConfigProp("HttpProxyHost");
            JavaConnectorUtil.traceWrite(1, connectorName + " configuration property " + "HttpProxyHost:" + httpProxyHost);            

            String httpProxyPort = JavaConnectorUtil.getConfigProp("HttpProxyPort");
            JavaConnectorUtil.traceWrite(1, connectorName + " configuration property " + "HttpProxyPort:" + httpProxyPort);      
            
            // Example: an HttpProxyPort of -5 parses but is forced into the NumberFormatException
            // path, so httpPort stays -1 and http.proxyPort is not set below.
            if (httpProxyPort != null && !httpProxyPort.equals("")) {
                try {
                    httpPort = Integer.parseInt(httpProxyPort);
                    if (httpPort < 0)
                       throw new NumberFormatException("Negative port number");
                                           
                } catch (NumberFormatException nfe) {
                	Vector v = new Vector();
                    v.addElement(httpProxyPort);
                    v.addElement(nfe.toString());
                    JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40005, 6, 0, 2, v));
                    httpPort = -1;
                }
            } 
            
            String httpsProxyHost = JavaConnectorUtil.getConfigProp("HttpsProxyHost");
            JavaConnectorUtil.traceWrite(1, connectorName + " configuration property " + "HttpsProxyHost:" + httpsProxyHost);            

            String httpsDebug = JavaConnectorUtil.getConfigProp("HttpsDebug");
            JavaConnectorUtil.traceWrite(1, connectorName + " configuration property " + "HttpsDebug:" + httpsDebug);
            
            String httpsProxyPort = JavaConnectorUtil.getConfigProp("HttpsProxyPort");
            JavaConnectorUtil.traceWrite(1, connectorName + " configuration property " + "HttpsProxyPort:" + httpsProxyPort);            
            
            if (httpsProxyPort != null && !httpsProxyPort.equals("")) {
                try {
                    httpsPort = Integer.parseInt(httpsProxyPort);
                    if (httpsPort < 0)
                       throw new NumberFormatException("Negative port number");
                                           
                } catch (NumberFormatException nfe) {
                	Vector v = new Vector();
                    v.addElement(httpsProxyPort);
                    v.addElement(nfe.toString());
                    JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40006, 6, 0, 2, v));
                    httpsPort = -1;
                }
            } 
                    
            int numProviders = 0;
            String providers = JavaConnectorUtil.getConfigProp("SecurityProvider");
            
            if (providers != null){
            
            	// Each comma-separated entry is a class name, instantiated with its no-argument
            	// constructor and added to the JVM security provider list. Only a missing class is
            	// logged and skipped. Other failures, such as a class that is not a Provider,
            	// reach the outer catch and make init return -1.
            	StringTokenizer st = new StringTokenizer(providers, ",");
            	            	
            	while (st.hasMoreTokens()) {
            		String prov = st.nextToken().trim();
            		
            		Provider p = null;
            		
            		try {
            			p = (Provider) Class.forName(prov).newInstance();
            		} catch (ClassNotFoundException e) {
            			Vector v = new Vector(1);
            			v.addElement(prov);
            			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40007, 6, 0, 1, v));
            		}
            		
            		if (p != null){
            			Security.addProvider(p);
            		    numProviders++;	
            		}
            	}
            }
            
            // Warns both when the property is absent and when none of the listed classes could be
            // loaded.
            if (numProviders == 0) {
            	JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40008, 4, 0, 0, null));
            }                  
            
            // Get the names of polling business objects
            String pollingMessageList = JavaConnectorUtil.getConfigProp("PollingBusinessObjects");
            
            // if the agent supports polling, create the pollObjects
            if (isAgentCapableOfPolling()){
            	
            	// A nonzero result becomes an exception, so init returns -1 and the archive,
            	// protocol and proxy settings below are never applied.
            	if (buildPollObjects(pollingMessageList) != 0){
            		throw new Exception("Error building the objects used during pollForEvents");
            	}           	
            }

            // Get the name of archive directory for undeliverable application events if specified
            mArchiveDir = JavaConnectorUtil.getConfigProp("ArchiveDirectory");
            
            if (mArchiveDir == null){
            	mArchiveDir = "";
            }
            
            // Get the archive file extension if specified
            mArchiveFileExt = JavaConnectorUtil.getConfigProp("ArchiveFileExt");
            
            if (mArchiveFileExt == null){
            	mArchiveFileExt = "";
            }
            
            String javaPackages = JavaConnectorUtil.getConfigProp("JavaProtocolHandlerPkgs");
            String configMO = JavaConnectorUtil.getConfigProp("DataHandlerConfigMO");
            
            // System properties are set only after every value has been read. Blank hosts and
            // ports left at -1 leave the current JVM settings as they are.
            if (httpProxyHost != null && !(httpProxyHost.trim().equals(""))) {
                System.setProperty("http.proxyHost", httpProxyHost);
            }            
            
            if (httpPort > -1) {
                System.setProperty("http.proxyPort", String.valueOf(httpPort));
            }
            
            if (httpsProxyHost != null && !(httpsProxyHost.trim().equals(""))) {
                System.setProperty("https.proxyHost", httpsProxyHost);
            }
            
            if (httpsDebug != null && !(httpsDebug.trim().equals(""))){
            	System.setProperty("javax.net.debug", httpsDebug);
            }
            
            if (httpsPort > -1) {
                System.setProperty("https.proxyPort", String.valueOf(httpsPort));
            }
            
            if (javaPackages != null && !(javaPackages.trim().equals(""))){
				System.setProperty("java.protocol.handler.pkgs", javaPackages);            	
            }
            
            // A blank or missing name skips DataHandler's static setter entirely.
            if (configMO != null && !(configMO.trim().equals(""))){
				DataHandler.setConfigMOName(configMO);           
            }           
        } 
        catch (Exception e) {
            errors += e.toString();
        }
        finally {
            // errors stays empty only if no exception reached the catch above.
            if (errors.equals("")) {
                Vector v = new Vector();
                v.addElement(connectorName);
                v.addElement(getVersion());
                JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40009, 2, 0, 2, v));
                return 0;
            }
            else {
                Vector v = new Vector();
                v.addElement(connectorName);
                v.addElement(newline);
                v.addElement(errors);
                JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40010, 6, 0, 3, v));
                return -1;
            }
        }
    }
      
    /**
     * Returns standard Base64 text of the string's bytes in the platform default charset; init
     * calls it only with non-null login and password.
     */
    public static String encode(String userPassword){
    	return Base64.getEncoder().encodeToString(userPassword.getBytes());
    }
         
    /**
     * Performs no cleanup; it only traces the call and reports success.
     */
    public int terminate()
    {
		JavaConnectorUtil.traceWrite(2, "Terminate method called!");

        return 0;
    }

    public String getVersion() {

        // The version comes from the Implementation-Version entry of this package's manifest, and
        // it is null when the manifest has no such entry; init logs it either way.
        return Package.getPackage("com.valredor.connectors.XML").getImplementationVersion();
    }

    /**
     * boType is ignored. The first call builds one XMLBOHandler from the fields init filled, and
     * later calls return that same instance, so calling this before init would fix the handler
     * with the field defaults.
     */
    public BOHandlerBase getBOHandlerForBO(String boType) {
       
    	if (mBOHandler == null) {
    		mBOHandler = new XMLBOHandler(connectorName, this.useCaches, mBusObjResponse, mMaxRetries, mUseBase64, ServerTimeout, Credentials);
        }
        
        return mBOHandler;
    }
       
    /**
     * Relies on init having built mPollObjects. Returns -1 when no response object was ever
     * passed to processEvents, since rc then keeps its initial value.
     */
    public int pollForEvents() {
    	int rc = -1;
    	BusinessObjectInterface busObj = null;
    	Enumeration keys = null;
    	ReturnStatusDescriptor returnObj = null;

    	JavaConnectorUtil.traceWrite(4, "Entering pollForEvents");
    	
    	// Hashtable gives no fixed order, so templates may be polled in an order that differs from
    	// the PollingBusinessObjects list.
    	keys = mPollObjects.elements();

    	while(keys.hasMoreElements()) {
    		try {
    			boolean responseObjectFound = false;
    			
    			// Each poll starts from a clone of the template built by buildPollObjects, not
    			// from the stored object itself.
    			busObj = (BusinessObjectInterface) ((BusinessObjectInterface) keys.nextElement()).clone();

    			returnObj = new ReturnStatusDescriptor();
    			    			
    			JavaConnectorUtil.traceWrite(5, "Sending object to doVerbFor from pollForEvents");

    			// The handler fills the clone in place. returnObj is new for each template, and
    			// its status is not examined here.
    			getBOHandlerForBO(busObj.getName()).doVerbFor(busObj, returnObj);
    			
    			busObj.getAttrCount(); 
    			    			
    			// the first object attribute is skipped; later ones hold the response objects
    			for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
    				// Only populated, non-ignored object attributes count. The first one sets
    				// responseObjectFound, and each later one is checked for populated children.
    				// The bound stops one short of getAttrCount, so the last attribute index is
    				// not scanned.
    				if (busObj.getAttrDesc(i).isObjectType() && !busObj.isBlank(i) && !busObj.isIgnore(i)){
    					if (responseObjectFound) {
    						BusinessObjectInterface preResVar = (BusinessObjectInterface)busObj.getAttrValue(i);
    						
    						// The child attributes only decide whether the response goes on.
    						// processEvents receives the response attribute itself, once when
    						// any child is populated.
    						for (int j = 0; j < preResVar.getAttrCount() - 1; j++){
    							if (preResVar.getAttrDesc(j).isObjectType() && !preResVar.isBlank(j) && !preResVar.isIgnore(j)) {
    								JavaConnectorUtil.traceWrite(5, "Sending response object " + busObj.getAttrName(i) + " to processEvents."); 

	    	 		    			rc = processEvents((BusinessObjectInterface)busObj.getAttrValue(i));
    			
	    	    	    			// One failed send ends the whole poll with -1, so templates
	    	    	    			// not yet visited in this pass are skipped.
	    	    	    			if(rc != 0) {
	    	        	        			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40011, 6, 0, 0, null));
	    	            	    			return -1;
	    	    	    			}
	    	    	    			// Stops scanning the remaining children, so a response
	    	    	    			// attribute is passed to processEvents at most once.
	    	    	    			break;
	    						}
    						}
    					}
    					else {
    						responseObjectFound = true;
    					}	
    				}
    			} 
    		} catch (CxObjectNoSuchAttributeException e) {
        		// A missing attribute on any template aborts the poll with -1 after logging its
        		// message.
        		Vector v = new Vector(1);
        		v.addElement(e.getMessage());
        		JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40012, 6, 0, 1, v));
        		return -1;
    		}
   		}
	
    	// rc is the result of the last processEvents call; for example, two templates that each
    	// send successfully leave it at 0.
    	JavaConnectorUtil.traceWrite(4, "Exiting pollForEvents with return code " + rc);

    	return rc;
	}
       
	/**
	 * Turns each comma-separated name into a template. Plain attributes get their defaults, and
	 * only the first object-type attribute gets a fully built default object, matching
	 * pollForEvents, which skips the first populated object attribute. Later object attributes are
	 * left as createBusinessObject made them. A repeated name replaces the earlier template, and
	 * any failure logs and returns -1 at once, leaving the templates already stored in place.
	 */
	int buildPollObjects(String pollingMessageList) {
		JavaConnectorUtil.traceWrite(4, "Entering buildPollObjects with object names: " + pollingMessageList);

		if (mPollObjects == null) {
		    mPollObjects = new Hashtable();
		}
				
		if (pollingMessageList != null) {
		    StringTokenizer st = new StringTokenizer(pollingMessageList, ",");
		    
		    while (st.hasMoreTokens()) {
		    	boolean validResponseBOFound = false;
		    	
				String curObjName = st.nextToken().trim();
				
				BusinessObjectInterface newObj = null;

				try {
					newObj = JavaConnectorUtil.createBusinessObject(curObjName);
					
					for (int j = 0; j < newObj.getAttrCount() - 1; j++){
						if (!newObj.getAttrDesc(j).isObjectType()){
							newObj.setAttrValue(j,newObj.getDefaultAttrValue(j));
						}
						else {
							if (!validResponseBOFound) {
								validResponseBOFound = true;
								newObj.setAttrValue(j, buildDefaultObject(newObj.getAttrDesc(j).getTypeName()));
							}	
						}	
					}
					
					mPollObjects.put(curObjName, newObj);
				}
				catch(BusObjSpecNameNotFoundException e) {
					Vector v = new Vector(1);
					v.addElement(curObjName);
					JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40013, 6, 0, 1, v));
				    return -1;
				}
				catch(CxObjectNoSuchAttributeException e) {
					Vector v = new Vector(1);
					v.addElement(e.getMessage());
					JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40014, 6, 0, 1, v));
				    return -1;
				}
				catch(CxObjectInvalidAttrException e) {
					Vector v = new Vector(1);
					v.addElement(e.getMessage());
					JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40015, 6, 0, 1, v));
				    return -1;
				}
				
			}

			JavaConnectorUtil.traceWrite(4, "Exiting buildPollObject with success");
			return 0;
		}

		// A null list is not treated as an error: a message is logged, 0 is returned and the table
		// stays empty, so pollForEvents has nothing to send.
		JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40016, 2, 0, 0, null));
		return 0;
	} 
	 
	/**
	 * Builds a default object of the specified type.
	 * 
	 * @param	busObjName name of the object.
	 * @return  the business object built.
	 * @throws  BusObjSpecNameNotFoundException
	 * @throws  CxObjectNoSuchAttributeException
	 * @throws  CxObjectInvalidAttrException
	 */
	BusinessObjectInterface buildDefaultObject(String busObjName)		 
																	 throws BusObjSpecNameNotFoundException,
																	 	    CxObjectNoSuchAttributeException, 
																	 	    CxObjectInvalidAttrException
	{
		BusinessObjectInterface bo = null;
		
		JavaConnectorUtil.traceWrite(4, "Entering buildDefaultObject with name: " + busObjName);
		
		try {
		    bo = JavaConnectorUtil.createBusinessObject(busObjName);
												
			// Recurses into every object-type attribute, so the whole tree below busObjName gets
			// defaults. For example, an object with one child attribute gets a default child, and
			// that child gets its own defaults in turn. As elsewhere here, the last attribute
			// index is excluded.
			for (int j = 0; j < bo.getAttrCount() - 1; j++)
			{
				// Attribute is not of the object type
				if (!bo.getAttrDesc(j).isObjectType())
				{
					bo.setAttrValue(j, bo.getDefaultAttrValue(j));
				}
				else
				{
					bo.setAttrValue(j, buildDefaultObject(bo.getAttrDesc(j).getTypeName())); 
				}												
			}			
		} 
		catch (CxObjectNoSuchAttributeException e) {
			// Each recursion level has this catch, so a missing attribute deep in the tree is
			// logged once per level as it propagates up; the other two declared exceptions pass
			// through without logging.
			Vector v = new Vector(1);
			v.addElement(e.getMessage());
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40017, 6, 0, 1, v));
		    throw e;
		}
		
		JavaConnectorUtil.traceWrite(4, "Exiting buildDefaultObject for " + busObjName);
		JavaConnectorUtil.traceWrite(5, "Object built by buildDefaultObject: " + bo.dump());
		
		return bo;
	}
	 
	/**
	 * Sends every populated, non-ignored object attribute of the response object. A
	 * multiple-cardinality attribute sends each contained object in order, and a single one sends
	 * the object itself. Unlike the other loops here, this one covers the last attribute too. The
	 * first failing send returns -1, and sends made before it stay in effect.
	 */
	int processEvents(BusinessObjectInterface eventObj) {

	    int rc = 0;
	    
		JavaConnectorUtil.traceWrite(4, "Entering processEvents with eventObject name: " + eventObj.getName());
		JavaConnectorUtil.traceWrite(5, "Values of eventObj : " + eventObj.dump());
		
		try {
		    int numAttributes = eventObj.getAttrCount();
		    // currentAttrIndex advances together with i, so both always refer to the same
		    // attribute.
		    int currentAttrIndex = 0;

    		for (int i = 0; i < (numAttributes); i++) {
     			// The value is read before the checks, so it is fetched even for plain, blank or
     			// ignored attributes.
     			Object tmp = eventObj.getAttrValue(i);

     			if (eventObj.getAttrDesc(currentAttrIndex).isObjectType()  && !eventObj.isBlank(currentAttrIndex) && !eventObj.isIgnore(currentAttrIndex)) {
     			    if(eventObj.getAttrDesc(currentAttrIndex).isMultipleCard()) {
     			    	CxObjectContainerInterface eventObjArray = (CxObjectContainerInterface) tmp;
     			    	
     			    	for (int j = 0; j < eventObjArray.getObjectCount(); j++) {
     			    		rc = sendEventObjects(eventObjArray.getBusinessObject(j));
     			    		
     			    		if ( rc != 0) {
     			    			JavaConnectorUtil.traceWrite(4, "Error in sendEventObjects for object '" + eventObjArray.getBusinessObject(j).getName() + "' index " + j + ".  Returning FAILURE from processEvents");
     			    			return -1;
     			    		}
     			    	}
	     		    } else {
	     			    rc = sendEventObjects((BusinessObjectInterface) tmp);

	     			    if (rc != 0) {
	     			    	JavaConnectorUtil.traceWrite(4, "Error in sendEventObjects for object '" + ((BusinessObjectInterface) tmp).getName() + "'");
	     			        return -1;
	     			    }		
     			    }     				
     		    }
     		    
   				currentAttrIndex++;
    		}
		} catch (CxObjectNoSuchAttributeException nsa) {
			Vector v = new Vector(1);
			v.addElement(nsa.getMessage());
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40018, 6, 0, 1, v));
		    return -1;
		}

		JavaConnectorUtil.traceWrite(4, "Exiting processEvents with SUCCESS");

		return 0;
	}
    
	/**
	 * Without TLO, each populated child object attribute is posted separately after its verb is
	 * set. With TLO, the object itself is posted with the verb it already has. Any failure logs
	 * the object name and returns -1, but children posted before the failure stay posted.
	 */
	int sendEventObjects(BusinessObjectInterface objToAdd) {

		JavaConnectorUtil.traceWrite(4, "Entering sendEventObjects with BO type: " + objToAdd.getName());
		JavaConnectorUtil.traceWrite(5, "Values sent: " + objToAdd.dump());	  
		
		try {			
			// UseTLO is unboxed here, so init must have assigned it before any event is sent.
			if(!UseTLO)
			{				    			
				for (int i = 0; i < objToAdd.getAttrCount() - 1; i++) {				
					if (objToAdd.getAttrDesc(i).isObjectType()  && !objToAdd.isBlank(i) && !objToAdd.isIgnore(i)) {
						Object tmp = objToAdd.getAttrValue(i);

						if(objToAdd.getAttrDesc(i).isMultipleCard()) {
							CxObjectContainerInterface c = (CxObjectContainerInterface)tmp;
							
							for (int j = 0; j < c.getObjectCount(); j++) {
								BusinessObjectInterface prmv = c.getBusinessObject(j);
								
								// The verb comes from the child's DefaultVerbName verb text; an
								// empty verb makes postObject archive the child instead of
								// delivering it.
								prmv.setVerb(prmv.getVerbAppText("DefaultVerbName"));
								
								postObject(prmv);
							}
						} else {
							BusinessObjectInterface prmv = (BusinessObjectInterface) tmp;
							
							prmv.setVerb(prmv.getVerbAppText("DefaultVerbName"));
	
							postObject(prmv);
						}
					}
				}
			}
			else 
			{
				postObject(objToAdd);
			}
		}
		catch(CxObjectNoSuchAttributeException ex) {
			Vector v = new Vector();
			v.addElement(objToAdd.getName());
			v.addElement(ex.getMessage());
            JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40019, 6, 0, 2, v));
			return -1;
		}
		catch(BusObjInvalidVerbException bve) {
			Vector v = new Vector();
			v.addElement(objToAdd.getName());
			v.addElement(bve.getMessage());
            JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40020, 6, 0, 2, v));
			return -1;
		}
		catch(IOException ioe) {
			Vector v = new Vector(1);
			v.addElement(ioe.toString());
			JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40021, 6, 0, 1, v));
			return -1;
		}

		JavaConnectorUtil.traceWrite(4, "Exiting from sendEventObjects with SUCCESS");

		return 0;
	}    
	
	/**
	 * With TLO, gotApplEvent is called for every object. Otherwise the object needs a non-empty
	 * verb and a subscription for its name and verb. Anything else is logged and archived, and
	 * IOException from archiving reaches the caller.
	 */
	private void postObject(BusinessObjectInterface busObj) throws IOException {  	
		JavaConnectorUtil.traceWrite(4, "Entering postObject with business object : " + busObj.getName());
		JavaConnectorUtil.traceWrite(5, "Object Dump: " + busObj.dump());
		
		try 
		{	
			if (this.UseTLO)
			{		
		        JavaConnectorUtil.traceWrite(3, "Posting object '" + busObj.getName() + "' with verb '" + busObj.getVerb() + "' to interchange server");
		        
				gotApplEvent(busObj);		    
			}
			else if (busObj.getVerb().length() > 0 && isSubscribed(busObj.getName(), busObj.getVerb())) {		
		        JavaConnectorUtil.traceWrite(3, "Posting object '" + busObj.getName() + "' with verb '" + busObj.getVerb() + "' to interchange server");
		        
				gotApplEvent(busObj);		    
			} 	
			else {				
				Vector v = new Vector();
				v.addElement(busObj.getName());
				v.addElement(busObj.getVerb());
				JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(40022, 6, 0, 2, v));
	
		        // Archive the undeliverable event, appending if the file already exists
		        FileOutputStream archiveFile = null;
		        String archiveFileName = null;
		        
		        // Example: directory /arch, object Order, verb Create and extension xml give
		        // /arch/OrderCreate.xml. With the empty defaults, the name starts with the
		        // separator and ends in a dot.
		        archiveFileName = mArchiveDir + File.separator + busObj.getName() + busObj.getVerb() + '.' + mArchiveFileExt;
		        
		        File archiveFileObj = new File(archiveFileName);
										
	            byte[] byteBuffer=null;
	            
				// An existing file is opened for appending, so undeliverable events with the same
				// name and verb build up in one file, with their dumps written back to back and no
				// separator added.
				if (archiveFileObj.exists()) 
				{
					archiveFile = new FileOutputStream(archiveFileName,true);
				} 
				else 
				{
					archiveFile = new FileOutputStream(archiveFileObj);
				}
				
				// The dump is written as UTF-8 bytes whatever the platform charset is.
				byteBuffer = busObj.dump().getBytes("UTF8");
				archiveFile.write(byteBuffer);
				archiveFile.flush();
				archiveFile.close();
			}
		}
		catch(IOException ioe) 
		{
			throw ioe;
		}
		
		JavaConnectorUtil.traceWrite(4, "Exiting postObject for business object " + busObj.getName());
	}
}
