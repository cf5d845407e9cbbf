package com.valredor.connectors.sap.visionframework;

/**
 * 
 * Common String Constants 
 *
 */
public class SapConstants {

	// Assorted String constants
	/*
	 * Return codes obtained after BAPI execution
	 */
	public static final String SAP_RET_OKALL = "0"; // Everything O.K !
	/**
	 * Return codes are Strings, not ints, so they must be compared with equals against the exact
	 * text.
	 */
	public static final String SAP_RET_ERROR = "1"; // general error
	public static final String SAP_RET_UNSUB = "2"; // unsubscribed
	public static final String SAP_RET_NODLV = "3"; // non delivery
	public static final String SAP_RET_BADKEY = "7"; // non valid key
	public static final String SAP_BLANK_VALUE = "";
	public static final String SAP_IGNORE_VALUE = "CxIgnore";
	/**
	 * Fully qualified class name held as plain text, so it must be changed by hand if that class
	 * is moved or renamed.
	 */
	public static final String MQ_FACTORY_CLASS = "com.valredor.connectors.sap.jms.MQConnectionFactory";
	
	/* Trigger object status */
	public static final String STATUS_CREATED = "CREATED"; // Initial creation
	/**
	 * Trigger statuses are upper case, while the response statuses below are lower case.
	 */
	public static final String STATUS_EXECUTED = "EXECUTED"; // Executed
	public static final String STATUS_ROLLBACK = "ROLLBACK"; // Rolled back
	
	/* Possible status for the response object (return status) */
	public static final String PS_SUCCESS = "success"; // Call successful
	public static final String PS_FAIL = "fail"; // Call failed;
	public static final String PS_PARTIAL = "partial"; // Call only partially successful.
	public static final String PS_UNSUB = "unsubscribed"; // Object not subscribed.
	public static final String PS_RECOVERY = "recovery";
	public static final String PS_ORIGINAL = "original";
}
