/*
 * Shared constants for the SAP connector: return codes, status names, directory names and property
 * keys. The class has no methods or state, and the other classes read these fields directly.
 */
package com.valredor.connectors.sap.visionframework;

/**
 * @description
 * Constants for the SAP connector
 *
 **/

public class SapConstants {

    public static final String copyrights = "Licensed Material - Property of Example Vendor. Example Integration Adapters. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
                                            
    // SAP return codes
    public final static String SAP_RET_OKALL            = "0";
    /**
     * Return codes are strings, not ints, so callers must compare them with equals; the next code
     * shows that a code can carry a letter suffix, which an int could not hold.
     */
    public final static String SAP_RET_ERROR            = "1";
    public final static String SAP_RET_UNSUB            = "2";
    public final static String SAP_RET_UNSUB_EVT        = "2E";    
    public final static String SAP_RET_NODLV            = "3";
    public final static String SAP_RET_BADKEY           = "7";
    public final static String SAP_RET_NOTACTIVE        = "8";
    
    /**
     * Unlike the return codes above, this is an int, so it cannot be compared with them as a
     * string.
     */
    public final static int SAP_NOT_IMPLEMENTED			= -100;
    public final static String SAP_BLANK_VALUE			= "";
    public final static String SAP_IGNORE_VALUE			= "CxIgnore";
    
	/**
	 * Kept as a class name string rather than a class reference, so this file needs no import of
	 * that class.
	 */
	public static final String MQ_FACTORY_CLASS = 
		"com.valredor.connectors.sap.jms.MQConnectionFactory";
   
    // Status names
    public static final String STATUS_CREATED = "CREATED";
    public static final String STATUS_EXECUTED = "EXECUTED";
    public static final String STATUS_ROLLBACK = "ROLLBACK";

    /**
     * These are lowercase while the STATUS_ names are uppercase, so any case-sensitive comparison
     * must use the exact constant.
     */
    public static final String PS_SUCCESS 		= "success";
    public static final String PS_FAIL			= "fail";
    public static final String PS_PARTIAL 		= "partial";
    public static final String PS_UNSUB			= "unsubscribed";
    public static final String PS_RECOVERY		= "recovery";
    public static final String PS_ORIGINAL		= "original";

    public static final String dirName_Event = "event";
    public static final String dirName_Request = "request";
    
    /**
     * This and the next constant hold the names of configuration properties, not their values;
     * look the name up to get the actual setting.
     */
    public static final String dirPathProp	= "AleEventDir";
	  
	public static final String propMaxEvent = "PollQuantity";

}
