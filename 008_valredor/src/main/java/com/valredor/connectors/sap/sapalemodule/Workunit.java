/*
 * Carries one parsed business object with its sequence number, source and status; postToICS posts
 * it only when status is STATUS_FORMATTED_SUCCESS and seq exceeds the latest sequence recorded for
 * source.
 */
package com.valredor.connectors.sap.sapalemodule;

import CxCommon.BusinessObjectInterface;

public class Workunit{

	public BusinessObjectInterface bo;
	public String boString;
	public int seq;
	public String comment;
	public String boName;
	public String endBO;
	public String source;
	public int totalBOs;
	public boolean  lastWorkUnit;
	public int status;

	public static final int STATUS_RAW = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL_FORMATTER = 2;
	public static final int STATUS_FAIL_SUBSCRIPTION = 3;
	public static final int STATUS_FORMATTED_SUCCESS = 4;

	public Workunit(){
		// Starts at -1, which matches no STATUS constant, so postToICS will not post a unit until
		// its status has been set.
		status = -1;
		totalBOs = 0;
		lastWorkUnit = false;
	}
}
