package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * BO handler that dispatches business objects to the handler class
 * named in the verb application text.
 * A sub-class of the AppSide_Connector.BOHandlerBase class.
 */
public class VisionBOHandler extends BOHandlerBase {

	public static final String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved.";
	private static final String mAttrForTID = "TransactionId";

	private String connectorName =  "";  

	/**
	* message params used for generating log and trace messages.
	*/
	private Vector msgParams   = new Vector();      

	/**
	 * Obtained once when this class is loaded and shared by all handler instances.
	 */
	private static VisionConnectorAgent vc = VisionConnectorAgent.getCWSapConnManager();      

	/**
	 * Constructor. 
	 * @param connectorName Name of the connector.
	 */
	VisionBOHandler(String connectorName) {
		this.connectorName = connectorName;
		setName("VisionBOHandler");
		if( JavaConnectorUtil.isTraceEnabled(2)) {
			String traceMsg = JavaConnectorUtil.generateMsg( 2, 24005, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
			JavaConnectorUtil.traceWrite(2, traceMsg);
		}
	}

	/**
	 * Loads the handler class named by the verb application text and
	 * passes the business object to it.
	 * @param bObj The input business object.
	 * @return The status returned by the handler, or -2 if the handler could not be loaded.
	 */
	public int doVerbFor(BusinessObjectInterface bObj, ReturnStatusDescriptor statusDescriptor) {

		SapConnectorUtil.traceMessage(5, 29055, 1, "VisionBOHandler", "doVerbFor", null, null);
		int status = 0;
		String errMsg = new String();      
		String className = "";

		if( JavaConnectorUtil.isTraceEnabled(4)) {
			String msg = JavaConnectorUtil.generateMsg( 4, 20062, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
			JavaConnectorUtil.traceWrite(4, msg);
			JavaConnectorUtil.traceWrite(4, bObj.dump() );
		}
		String rootReallyLong = "com.valredor.connectors.";
		String verbApp = bObj.getVerbAppText(bObj.getVerb());
		String root  = new String();
		String verb  = new String();
		String specifiedMod = new String();

		// root stays empty when there is no text, so the bapi test below is false and the null
		// branch applies. Non-null text must hold a token other than '.', or nextToken throws
		// NoSuchElementException.
		if( verbApp != null){ 
			StringTokenizer st = new StringTokenizer(verbApp,".");
			root = st.nextToken();
		}

		// Text whose first dot-separated token is "bapi", e.g. "bapi.Foo", is used as the full
		// class name without the prefix.
		if(root.equals("bapi")) {
			className = verbApp;
		} else {
			// test for null
			if(verbApp == null) {
				if( JavaConnectorUtil.isTraceEnabled(2)) {
					String traceMsg = JavaConnectorUtil.generateMsg( 2, 24007, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
					JavaConnectorUtil.traceWrite(2, traceMsg);
				}
				className = rootReallyLong + "sap.sapextensionmodule.VSapBOHandler";
			} else if (verbApp.lastIndexOf(",") == -1 && verbApp.lastIndexOf(":") == -1) {
				className = rootReallyLong + verbApp;
			} else {
				StringTokenizer st1 = null;
				// With a comma, the part before it names the class and the part after it is
				// checked; without one, the whole text is both. E.g. "sap.x.Handler,Verb" loads
				// com.valredor.connectors.sap.x.Handler.
				st1 = new StringTokenizer(verbApp,",");
				if(st1.countTokens() > 1) {
					root = st1.nextToken();
					verb = st1.nextToken();
				} else {
					root = st1.nextToken();
					verb = root;
				}
				// A checked part that starts with ':' or splits into two or more tokens on ':'
				// selects the default handler instead.
				if(verb.startsWith(":")){ 
					// no module name: fall back to the default handler
					if( JavaConnectorUtil.isTraceEnabled(2)) {
						String traceMsg = JavaConnectorUtil.generateMsg( 2, 24007, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
						JavaConnectorUtil.traceWrite(2, traceMsg);
					}
					root = "sap.sapextensionmodule.VSapBOHandler";
				} else {
					st1 = new StringTokenizer(verb, ":");
					if(st1.countTokens() > 1) {
						if( JavaConnectorUtil.isTraceEnabled(2)) {
							String traceMsg = JavaConnectorUtil.generateMsg( 2, 24007, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
							JavaConnectorUtil.traceWrite(2, traceMsg);
						}
						// module name given with ':' : fall back to the default handler
						root = "sap.sapextensionmodule.VSapBOHandler";
					}
				}
				className = rootReallyLong + root;
			}

		}

		VisionBOHandlerInterface inst = null;
		try {
			// The class must be visible to the system class loader, have an accessible no-argument
			// constructor and implement VisionBOHandlerInterface; a failed cast is caught by the
			// generic Exception handler.
			inst = (VisionBOHandlerInterface)ClassLoader.getSystemClassLoader().loadClass(className).newInstance(); 
		} catch (ClassNotFoundException e) {
			SapConnectorUtil.logMessage(24006, 8, className, null, null, null);
			SapConnectorUtil.logMessage(23041,8, "VisionBOHandler.doVerbFor", e.getMessage(), e.toString(), null);
			// Every load failure returns -2 before any handler code runs for this object.
			return -2;
		} catch (VerifyError e) {
			SapConnectorUtil.logMessage(23041,8, "VisionBOHandler.doVerbFor", e.getMessage(), e.toString(), null);
			return -2;
		} catch (InstantiationException e) {
			SapConnectorUtil.logMessage(24023, 8, className, null, null, null);
			return -2;
		} catch (IllegalAccessException e) {
			SapConnectorUtil.logMessage(24024,8, className, null, null, null);
			return -2;
		} catch (ExceptionInInitializerError e) {
			// A static initializer that failed with the message FU_NOT_FOUND gets message 24016
			// for bapi classes and 24015 otherwise.
			String errMessage = e.getException().getMessage(); 
			if("FU_NOT_FOUND".equalsIgnoreCase(errMessage)) {
				if(className.indexOf("bapi") > -1 ) { 
					SapConnectorUtil.logMessage(24016, 8, className, null, null, null);
				} else {
					SapConnectorUtil.logMessage(24015, 8, className, e.getMessage(), null, null);
				}
			} else {
				SapConnectorUtil.logMessage(24015, 8, className, e.getMessage(), null, null);
			}
			return -2;
		} catch (NullPointerException e) {
			SapConnectorUtil.logMessage(24025, 8, className, null, null, null);
			return -2;
		} catch (Exception e) {
			SapConnectorUtil.logMessage(23041,8, "VisionBOHandler.doVerbFor", e.getMessage(), e.toString(), null);
			return -2;
		}

		if( JavaConnectorUtil.isTraceEnabled(2)) {
			Vector v1 = new Vector();                   
			v1.add(className);
			String traceMsg = JavaConnectorUtil.generateMsg( 2, 24001, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 1, v1);
			JavaConnectorUtil.traceWrite(2, traceMsg);
		}
		status = inst.doVerbForVision(bObj, statusDescriptor); 
		if(JavaConnectorUtil.isTraceEnabled(4)) {
			// The object is dumped after the handler only when it returned 1.
			if(status== 1) {
				String msg = JavaConnectorUtil.generateMsg( 20063, 2, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams);
				JavaConnectorUtil.traceWrite(4, msg);
				JavaConnectorUtil.traceWrite(4, bObj.dump() );
			}
		}
		inst = null;
		SapConnectorUtil.traceMessage(5, 29056, 1, "VisionBOHandler", "doVerbFor", null, null);
		return status;              
	}
}
