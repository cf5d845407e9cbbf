/*
 * Base class with init, poll and terminate hooks, plus a static two-level key/value store. Each
 * hook writes its own trace message only when level 1 tracing is on, then returns 0. The store
 * maps a class name to an inner Hashtable of keys and values, and all instances and subclasses
 * share it. A class name must be passed to setValue before getValue is called for it.
 */
package com.valredor.connectors.sap.visionframework;

import AppSide_Connector.JavaConnectorUtil;

public abstract class VisionImplementationBase {

	public static final String copyrights = "Licensed Material - Property of Example Vendor. Example Integration Adapters. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * Empty vector passed as the message parameters by all three trace calls; nothing in this
	 * class adds to it.
	 */
	private static java.util.Vector msgParams = new java.util.Vector();
		
	public static java.util.Hashtable htableforClasses = new java.util.Hashtable();
	
	public VisionImplementationBase()
	{
		super();
	} // VisionImplementationBase
	
	
	/**
	 * Subclasses override this and the two hooks below; the base versions only trace, and a return
	 * of 0 does not depend on tracing.
	 */
	public int initVision()
	{
		
	    if(JavaConnectorUtil.isTraceEnabled(1)) 
   	    {
			JavaConnectorUtil.traceWrite(1,
					JavaConnectorUtil.generateMsg( 1, 24009, 2, 
													JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams) );
   	    }
		
		return 0;
	} // initVision

	public int pollforEventsVision()
	{
		
	    if(JavaConnectorUtil.isTraceEnabled(1)) 
    	{
			JavaConnectorUtil.traceWrite(1,
					JavaConnectorUtil.generateMsg( 1, 24010, 2, 
													JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams) );
    	}
		return 0;
	} // pollforEventsVision 

	public int terminateVision()
	{
		
		if(JavaConnectorUtil.isTraceEnabled(1)) 
	    {
			JavaConnectorUtil.traceWrite(1,
					JavaConnectorUtil.generateMsg( 1, 24011, 2, 
													JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, 0, msgParams) );
		}
		return 0;
	} // terminateVision

	/**
	 * On the first call for a class name, this creates that name's inner table. Later calls reuse
	 * it, so setValue("A","k",v1) and then setValue("A","k",v2) leaves v2. Hashtable throws
	 * NullPointerException on a null key or value.
	 */
	public static void setValue(String className, String key, Object value )
	{
		if( htableforClasses.containsKey( className ) )
		{
			((java.util.Hashtable)htableforClasses.get( className )).put( key, value );
		}
		else
		{
			java.util.Hashtable tempTable = new java.util.Hashtable();
			htableforClasses.put( className, tempTable );
			tempTable.put( key, value );
		}
		return;
	} // setValue

	/**
	 * If setValue was never called for className, the outer lookup returns null and the cast call
	 * throws NullPointerException. A missing key in an existing inner table returns null.
	 */
	public static Object getValue(String className, String key)
	{	
		return ((java.util.Hashtable)htableforClasses.get( className )).get( key );
	}
	
} // VisionImplementationBase
