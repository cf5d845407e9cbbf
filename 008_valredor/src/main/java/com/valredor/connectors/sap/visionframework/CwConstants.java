/*
 * Holds shared constants: integer RFC result codes running from 0 to 18, string return codes, a
 * negative not-implemented code, and blank and ignore marker strings.
 */
package com.valredor.connectors.sap.visionframework;

public class CwConstants {

	/**
	 * RFC_HANDLE_NULL and RFC_OK both equal 0, so a test against either value also matches the
	 * other.
	 */
	public static final int RFC_HANDLE_NULL = 0;
	/***********************/
	/*  Info RFC calls     */
	/***********************/
	public static final int RFC_OK = 0;

	/***********************/
	/* Error RFC calls     */
	/***********************/
	public static final int RFC_FAILURE = 1;
	public static final int RFC_EXCEPTION = 2;
	public static final int RFC_SYS_EXCEPTION = 3;
	public static final int RFC_CALL = 4;
	public static final int RFC_INTERNAL_COM = 5;
	public static final int RFC_CLOSED = 6;
	public static final int RFC_RETRY = 7;
	public static final int RFC_NO_TID = 8;
	public static final int RFC_EXECUTED = 9;
	public static final int RFC_SYNCHRONIZE = 10;
	public static final int RFC_MEMORY_INSUFFICIENT = 11;
	public static final int RFC_VERSION_MISMATCH = 12;
	public static final int RFC_NOT_FOUND = 13;
	public static final int RFC_CALL_NOT_SUPPORTED = 14;
	public static final int RFC_NOT_OWNER = 15;
	public static final int RFC_NOT_INITIALIZED = 16;
	public static final int RFC_SYSTEM_CALLED = 17;
	public static final int RFC_INVALID_HANDLE = 18;
	/**
	 * These return codes are Strings, so compare them with equals rather than ==, which checks
	 * identity.
	 */
	public static final String SAP_RET_OKALL=   "0";
	public static final String SAP_RET_ERROR=   "1";
	public static final String SAP_RET_UNSUB=   "2";
	public static final String SAP_RET_NODLV=   "3";
	public static final String SAP_RET_BADKEY = "7";

	
	/**
	 * Being negative, this value cannot collide with any RFC code above, which all lie between 0
	 * and 18.
	 */
	public static final int SAP_NOT_IMPLEMENTED =		-100 ;
	public static final String SAP_BLANK_VALUE = "";
	public static final String SAP_IGNORE_VALUE = "CxIgnore";
	


}
