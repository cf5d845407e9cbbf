/*
 * Column names of the event table that GatewayEventTableDB.saveEvent joins into its insert
 * statement; the private constructor keeps the holder from being instantiated.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

public class GatewayEventTableColumnConst
{
	public static final String	EVENT_ID = "EVENT_ID";
	public static final String	CONNECTOR_ID = "CONNECTOR_ID";
	public static final String	OBJECT_KEY = "OBJECT_KEY";
	public static final String	OBJECT_NAME = "OBJECT_NAME";
	public static final String	OBJECT_VERB = "OBJECT_VERB";
	/**
	 * Constant names differ from column names here, as with PRIORITY for EVENT_PRIORITY and TIME
	 * for EVENT_TIME.
	 */
	public static final String	PRIORITY = "EVENT_PRIORITY";
	public static final String	TIME = "EVENT_TIME";
	public static final String	STATUS = "EVENT_STATUS";
	public static final String	COMMENT = "EVENT_COMMENT";
	
	private GatewayEventTableColumnConst() {}
}
