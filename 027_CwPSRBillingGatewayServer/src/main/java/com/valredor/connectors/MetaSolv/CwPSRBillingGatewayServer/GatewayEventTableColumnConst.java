package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

/**
 * GatewayEventTableConst provides simple constant definitions for the various
 * column names in the Event Table.
 * 
 * 
 */

public class GatewayEventTableColumnConst {

	/** Columnn name for Event ID column in the Event Table */
	public static final String EVENT_ID = "EVENT_ID";

	/** Columnn name for Connector ID column in the Event Table */
	public static final String CONNECTOR_ID = "CONNECTOR_ID";

	/** Columnn name for Object Key column in the Event Table */
	public static final String OBJECT_KEY = "OBJECT_KEY";

	/** Columnn name for Object Name column in the Event Table */
	public static final String OBJECT_NAME = "OBJECT_NAME";

	/** Columnn name for Object Verb column in the Event Table */
	public static final String OBJECT_VERB = "OBJECT_VERB";

	/** Columnn name for Priority column in the Event Table */
	public static final String PRIORITY = "EVENT_PRIORITY";

	/** Columnn name for Time column in the Event Table */
	public static final String TIME = "EVENT_TIME";

	/** Columnn name for Status column in the Event Table */
	public static final String STATUS = "EVENT_STATUS";	

	/** Columnn name for Comment column in the Event Table */
	public static final String COMMENT = "EVENT_COMMENT";
	
	/** Class should not be initiated */
	private GatewayEventTableColumnConst() {
	}
}
