package com.valredor.connectors.MetaSolv.EventTable;

/**
* This class contains constants related to event table columns numbers
*/
public class EventTableColumnsConst {
  /**
   * copyright notice
   */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";

  /**
  * The Event table is a table that holds gateway events (e.g. objects). WebSphere
  * Business Integration uses this table to poll for changes to BOs. The connector also
  * uses this table to set the status and the comments of each event that it has handled
  * This class is used by the connector to compare the names and values in the result
  * set of a query to this table
  */
  // The following are column names in the event table.
  public static final String EVENT_ID = "EVENT_ID";

  /**
   * Both GatewayEvent and toString look these names up directly, so each value must match the
   * column label the event query returns.
   */
  public static final String CONNECTOR_ID = "CONNECTOR_ID";
  public static final String OBJECT_KEY = "OBJECT_KEY";
  public static final String OBJECT_NAME = "OBJECT_NAME";
  public static final String OBJECT_VERB = "OBJECT_VERB";
  public static final String PRIORITY = "EVENT_PRIORITY";
  /**
   * GatewayEvent reads EVENT_TIME twice, once as text and once as a date.
   */
  public static final String TIME = "EVENT_TIME";
  public static final String STATUS = "EVENT_STATUS";
  public static final String COMMENT = "EVENT_COMMENT";

  /**
   * shouldn't be instantiated
   */
  private EventTableColumnsConst() {
  }

};
