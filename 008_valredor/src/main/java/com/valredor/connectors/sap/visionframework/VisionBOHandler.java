package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.ReturnStatusDescriptor;

import com.sap.mw.jco.JCO;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * VisionBOHandler is a collaboration BOHandler used for processing verbs on SAP 
 * system business objects.  <code>VisionBOHandler</code> pulls the business object 
 * handler name from the business object verb and instantiates an instance of that 
 * handler.  It then calls the appropriate doVerb method on the BOHandler object.
 */

public class VisionBOHandler extends BOHandlerBase {
	private String connectorName = "";
	private Vector msgParams = new Vector();
	private String bohandlername = new String();

	// name of the TID collaboration from the connector configuration, BO and attribute names for TID management
	private static final String sTransIdCollab = JavaConnectorUtil.getConfigProp("TransIdCollabName");
	private static final String mBOForTIDMgmt = "SAP_TransId";
	private static final String mAttrForTID = "TransactionId";
	private static final String mAttrForStatus = "TidStatus";
	private static final String mAttrForRequestID = "RequestId";
	private static final String mAttrForObjectEventId = "ObjectEventId";
	/**
	 * Shared agent, fetched once when the class loads.
	 */
	private static VisionConnectorAgent connectorAgent = VisionConnectorAgent.getCWSapConnManager();
	
	VisionBOHandler(String connName) {
		super();
		this.connectorName = connName;
	    this.setName("VisionBOHandler");
	    
		if(JavaConnectorUtil.isTraceEnabled(2)) {
				JavaConnectorUtil.traceWrite(2, JavaConnectorUtil.generateMsg(2, 24005, 5,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
		}
	}

	/**
	 * Parses the application-specific information from the verb of the
	 * <code>BusinessObjectInterface</code> parameter to setup the 
	 * <code>VisionBOHandlerInterface</code> object.  Calls the doVerbForVision
	 * method on the above interface object and returns the value from that method.
	 */
	public int doVerbFor(BusinessObjectInterface boi, ReturnStatusDescriptor retStatus) {
		VisionBOHandlerInterface vbohi = null;
		int status = 0;
		String t_ObjectName = new String();
		 
		// Trace out the incoming BO on the verb
		if( JavaConnectorUtil.isTraceEnabled( 4 ) ) {
			// msgParams is an instance field reused across messages, so it is cleared before each
			// use.
			msgParams.removeAllElements();
			if(JavaConnectorUtil.isTraceEnabled(4)) {
	 			JavaConnectorUtil.traceWrite(4, JavaConnectorUtil.generateMsg(4, 20062, 5,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
				JavaConnectorUtil.traceWrite( 4,boi.dump() );
			}
		}

		
		// Prepended to non-BAPI handler names, so verb text names classes relative to this
		// package.
		String packagePrefix = "com.valredor.connectors." ;

		String appSideText = boi.getVerbAppText(boi.getVerb());
		String bohandlerPrefix = new String();
		// get prefix of boh name to see if BAPI is specified

		
		if (appSideText != null) {
			// Only the text before the first dot is tested, e.g. "bapi.Foo" gives "bapi".
			StringTokenizer prefixTokens = new StringTokenizer(appSideText, ".");
			if (prefixTokens.hasMoreTokens()) {
				bohandlerPrefix = prefixTokens.nextToken();
			}
		}

		// BAPI names are used as full class names, with no package prefix added.
		if (bohandlerPrefix.equals("bapi")) {
			// BAPI specified
			bohandlername = appSideText;
		} else if (boi.getAppText() != null && boi.getAppText().trim().toLowerCase().startsWith("type=bapi")) {
			// a BAPI or BAPI transaction BO: its verb text names the BAPIs, which the BAPI module runs
			bohandlername = packagePrefix + "sap.bapimodule.BapiBOHandler";
		} else if (appSideText == null) {
			// no BO handler specified
			if(JavaConnectorUtil.isTraceEnabled(2)) {
				JavaConnectorUtil.traceWrite(2, JavaConnectorUtil.generateMsg(2, 24007, 5,
						JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
			}

			bohandlername = packagePrefix + "sap.sapextensionmodule.VSapBOHandler";	
		} else {
			// Examples: "sap.Foo,Obj" loads com.valredor.connectors.sap.Foo. "sap.Foo,:x" and
			// "sap.Foo,A:B" both fall back to VSapBOHandler. So does "sap.Foo:Bar" with no comma,
			// since the whole text is then split on ":".
			if (appSideText.lastIndexOf(",") > -1 || appSideText.lastIndexOf(":") > -1 ) {
				StringTokenizer st = new StringTokenizer(appSideText, ",");
				t_ObjectName = "";
				if (st.countTokens() > 1 ) {
					bohandlername = st.nextToken();
					t_ObjectName= st.nextToken();
				} else {
					bohandlername = st.nextToken();
					t_ObjectName= bohandlername;
				}
				if (t_ObjectName.startsWith(":")) {
					if(JavaConnectorUtil.isTraceEnabled(2)) {
						JavaConnectorUtil.traceWrite(2, JavaConnectorUtil.generateMsg(2, 24007, 5,
								JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
					}

					// Set without the prefix because line 294 adds it.
					bohandlername = "sap.sapextensionmodule.VSapBOHandler";	
				} else {
					st = new StringTokenizer(t_ObjectName, ":");
					if (st.countTokens() > 1) {
						if(JavaConnectorUtil.isTraceEnabled(2)) {
							JavaConnectorUtil.traceWrite(2, JavaConnectorUtil.generateMsg(2, 24007, 5,
									JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
						}
						bohandlername = "sap.sapextensionmodule.VSapBOHandler";
					}
				}
				bohandlername = packagePrefix + bohandlername;
			} else {
				bohandlername = packagePrefix + appSideText;
			}
		}
		t_ObjectName = null;
		appSideText = null;
		// The handler name becomes the single substitution parameter for message 24001 below.
		msgParams.removeAllElements();
		msgParams.add(bohandlername);
		try {
			// The class needs a no-argument constructor and must implement
			// VisionBOHandlerInterface. A failed cast reaches the generic catch, and every load
			// failure returns -2.
			vbohi = (VisionBOHandlerInterface) (Class.forName(bohandlername)).newInstance();
		} 
		catch (ClassNotFoundException exc) {
			SapConnectorUtil.logMessage(24006, 7, bohandlername, null, null, null);
			return -2;
		}
		catch (InstantiationException exc) {
			SapConnectorUtil.logMessage(24023, 7, bohandlername, null, null, null);
			return -2;
		}
		catch (IllegalAccessException exc) {
			SapConnectorUtil.logMessage(24024, 7, bohandlername, null, null, null);
			return -2;
		}
		catch (ExceptionInInitializerError err) {
			//this may be an error where the function module does not exist in SAP
			if(err.getException() != null && "FU_NOT_FOUND".equalsIgnoreCase(err.getException().getMessage())) {
				// Matches "bapi" anywhere in the class name, including the package prefix.
				if (bohandlername.indexOf("bapi") > -1) {
					// The BAPI name doesn't correspond to a BAPI function module in SAP
					SapConnectorUtil.logMessage(24016, 7, bohandlername, null, null, null);
				} else {
					// It's not a BAPI but a FuncModule name that doesn't exist
					SapConnectorUtil.logMessage(24015, 7, bohandlername, err.getMessage(), null, null);
				}
				return -2;
			}
			//if not a BAPI and not a function module, maybe it's program error.
			SapConnectorUtil.logMessage(24015, 7, bohandlername, err.getMessage(), null, null);						
			return -2;
		}
		catch (NullPointerException exc) {
			SapConnectorUtil.logMessage(24025, 7, bohandlername, null, null, null);
			return -2;
		}
		catch (Exception exc) {
			SapConnectorUtil.logMessage(23041, 7, exc.getMessage(), exc.toString(), null, null);
			return -2;
		}
		if (JavaConnectorUtil.isTraceEnabled(2)) {
			JavaConnectorUtil.traceWrite(2, JavaConnectorUtil.generateMsg(2, 24001, 5, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, msgParams));
		}
		t_ObjectName = null;

		try {
			// Test if the BO contains the TID attribute
			t_ObjectName = boi.getAttrDesc(mAttrForTID).getName();
			// TID handling runs only when the TransactionId attribute's app text is exactly
			// "ValreDor TID".
			if (boi.getAttrDesc(mAttrForTID).getAppText().equals("ValreDor TID")) {
				status = processObjectWithTransId(boi,retStatus,vbohi);
			} else {
				// any other TransactionId (the ALE handler's own) is left to the handler
				t_ObjectName = null;
			}
		} catch (CxObjectNoSuchAttributeException e) {
			// the BO does not contain TID management. 
			t_ObjectName = null;
		}
		// Null when the BO has no TransactionId attribute for the TID collaboration.
		if (t_ObjectName == null) {
			// the BO does not contain TID management. Process business logic using the appropriate boh.
			status = vbohi.doVerbForVision(boi, retStatus);
		
		}
		//	Trace Outgoing BO
		if( JavaConnectorUtil.isTraceEnabled( 4 ) ) {
			// If we have something to return then RETURN
			if ( status == 1 ) {
				// Outgoing BO is traced only when the handler returned 1.
				msgParams.removeAllElements();
				if(JavaConnectorUtil.isTraceEnabled(4)) {
					JavaConnectorUtil.traceWrite(4, JavaConnectorUtil.generateMsg(20063, 5,
							JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams));
					JavaConnectorUtil.traceWrite( 4,boi.dump() );
				}
			}
		}
		t_ObjectName = null;
		return status;
	}

	/**
	 * processObjectWithTransId processes the SAP business logic and manages
	 * the SAP TransactionId.
	 * 
	 * @param boi <code>BusinessObjectInterface</code> object to manage
	 * @param retStatus <code>ReturnStatusDescriptor</code> object for status communication
	 * @param vbohi <code>VisionBOHandlerInterface</code> object as the executing boh.
	 * @return status of the operation
	 */
	private int processObjectWithTransId(BusinessObjectInterface boi, ReturnStatusDescriptor retStatus, VisionBOHandlerInterface vbohi) {
		// Sequence: ask the collaboration for a stored TID, get one from SAP only if none exists,
		// and persist it before running the handler. Record EXECUTED before confirming the TID
		// with SAP. Returns -1 for TID or collaboration errors and -2 for a lost SAP connection.
		int status = -1;
		BusinessObjectInterface boiTid = null;
		String sTransAppText = null;
		String sTransId = null;
		JCO.Client client = null;

		// check that the right config props are set for this BO to work with TIDs through a collaboration
		if (sTransIdCollab == null || sTransIdCollab.equals("")) {
			// Fails before any collaboration or SAP call when the property is unset or empty.
			SapConnectorUtil.logMessage(28052, 6, null, null, null, null);
			retStatus.setErrorString("A value for configuration property TransIdCollabName is required.");
			return -1;
		}
		
		try {
			// first create an input business object for requestCreate verb
			sTransAppText = "RequestCreate";
			boiTid = JavaConnectorUtil.createBusinessObject(mBOForTIDMgmt);
			boiTid.setVerb(sTransAppText);
			// ObjectEventId is the request key. A null value throws, which the outer catch turns
			// into -1.
			boiTid.setAttrValue(mAttrForRequestID, boi.getAttrValue(mAttrForObjectEventId).toString());
			boiTid.setAttrValue(mAttrForStatus, "CREATED");
			// send request to the tid collaboration
			connectorAgent.consumeSync(sTransIdCollab, boiTid, retStatus );
			// Any non-zero collaboration status aborts before SAP or the handler is touched.
			if (retStatus.getStatus() != 0) {
					SapConnectorUtil.logMessage(28051, 6, boiTid.getName(), retStatus.getErrorString(), sTransIdCollab, null);
					status = -1;
					return status;
			}
			 SapConnectorUtil.traceMessage(4, 28046,
					5,boiTid.getName(),sTransIdCollab,retStatus.toStringMessage().toString(),null);
			 
			// Check the status on the returned BO and proceed accordingly
			// check the trans id value from the returned bo
			 if (boiTid.getAttrValue(mAttrForTID) != null && !(boiTid.getAttrValue(mAttrForTID).toString().equalsIgnoreCase(""))) {
				sTransId = boiTid.getAttrValue(mAttrForTID).toString();
			 } else {
				// no trans id yet, so ask SAP system for one
					try {
					// connect to SAP
						client = connectorAgent.getClient(VisionConnectorAgent.getRefreshLogonCycle());

					// request a transaction id
					sTransId = client.createTID();

					// release the SAP connection
					connectorAgent.releaseClient(client);
					client = null;
				} catch (JCO.Exception ce) {
					// in case of error communicating with SAP, handle and release the SAP connection
					if (client != null) {
						connectorAgent.releaseClient(client);
					}
					if (client == null || !client.isAlive()) {
						// Lost connection to SAP
						SapConnectorUtil.logMessage(20018, 7, VisionConnectorAgent.getConnectorName(), null, null, null);
						retStatus.setErrorString("Connection to SAP lost.");
						return -2;
					} else {
						SapConnectorUtil.logMessage(23002, 6, null, null, null, null);
						retStatus.setErrorString(ce.getKey() + "  " + ce.toString());
						return -1;
					}
				} catch (Exception e) {
					SapConnectorUtil.logMessage(24020, 6, e.getMessage(), null, null, null);
					retStatus.setErrorString(e.toString());
					return -1;
				}

					// after getting a trans id back from SAP, send it to the collaboration
					// so that the transaction id info gets persisted
						sTransAppText = "RequestCreate";
						// A second RequestCreate carries the new SAP TID so the collaboration
						// stores it before the handler runs.
						boiTid = JavaConnectorUtil.createBusinessObject(mBOForTIDMgmt);
						boiTid.setVerb(sTransAppText);
						boiTid.setAttrValue(mAttrForRequestID, boi.getAttrValue(mAttrForObjectEventId).toString());
						boiTid.setAttrValue(mAttrForStatus, "CREATED");
						boiTid.setAttrValue(mAttrForTID, sTransId);

						// send request to the tid collaboration
						connectorAgent.consumeSync(sTransIdCollab, boiTid, retStatus );
						if (retStatus.getStatus() != 0) {
								SapConnectorUtil.logMessage(28051, 6, boiTid.getName(), retStatus.getErrorString(), sTransIdCollab, null);
								status = -1;
								return status;
						}
						SapConnectorUtil.traceMessage(4, 28046,
								5,boiTid.getName(),sTransIdCollab,retStatus.toStringMessage().toString(),null);
				}

			// store the trans id in the connector business object as input
			boi.setAttrValue(mAttrForTID,sTransId);
		} catch (Exception e) {
			SapConnectorUtil.logMessage(24020, 6, e.getMessage(), null, null, null);
			retStatus.setErrorString(e.toString());
			return -1;
		}

		try {
			// call the appropriate boh only if the transaction has not been executed yet
			if (boiTid.getAttrValue(mAttrForStatus).toString().equalsIgnoreCase("CREATED")) {
				status = vbohi.doVerbForVision(boi, retStatus);
				// Only results 0 and 1 are recorded as EXECUTED. Any other result leaves the TID
				// CREATED and unconfirmed, and that result is returned.
				if (status == 0 || status == 1) {
					sTransAppText = "RequestUpdate";
					boiTid = JavaConnectorUtil.createBusinessObject(mBOForTIDMgmt);
					boiTid.setVerb(sTransAppText);
					boiTid.setAttrValue(mAttrForRequestID, boi.getAttrValue(mAttrForObjectEventId).toString());
					boiTid.setAttrValue(mAttrForStatus, "EXECUTED");
					boiTid.setAttrValue(mAttrForTID, sTransId);	
					// send request to the tid collaboration
					connectorAgent.consumeSync(sTransIdCollab, boiTid, retStatus );
					if (retStatus.getStatus() != 0) {
							SapConnectorUtil.logMessage(28051, 6, boiTid.getName(), retStatus.getErrorString(), sTransIdCollab, null);
							status = -1;
							return status;
					}
					SapConnectorUtil.traceMessage(4, 28046,
							5,boiTid.getName(),sTransIdCollab,retStatus.toStringMessage().toString(),null);
				}
			}
			// Also true when the collaboration already reported EXECUTED. The handler is then
			// skipped and only the TID confirmation with SAP is done.
			if (boiTid.getAttrValue(mAttrForStatus).toString().equalsIgnoreCase("EXECUTED")) {
				// ask SAP system to close out the transaction
				// connect to SAP
				client = connectorAgent.getClient(VisionConnectorAgent.getRefreshLogonCycle());
				
				// confirm the trans id back to SAP 
				client.confirmTID(sTransId);
				
				// release the SAP connection
				connectorAgent.releaseClient(client);

			}
		} catch (JCO.Exception ce) {
			// The client is released before the liveness check decides between -2 and -1.
			if (client != null) {
				connectorAgent.releaseClient(client);
			}
			if (client == null || !client.isAlive()) {
				// Lost connection to SAP
				SapConnectorUtil.logMessage(20018, 7, VisionConnectorAgent.getConnectorName(), null, null, null);
				retStatus.setErrorString("Connection to SAP lost.");
				return -2;
			} else {
				SapConnectorUtil.logMessage(23002, 6, null, null, null, null);
				retStatus.setErrorString(ce.getKey() + "  " + ce.toString());
				return -1;
			}
		} catch (Exception e) {
			SapConnectorUtil.logMessage(24020, 6, e.getMessage(), null, null, null);
			return -1;
		}

	return status;

	} // processObjectWithTransId
}
