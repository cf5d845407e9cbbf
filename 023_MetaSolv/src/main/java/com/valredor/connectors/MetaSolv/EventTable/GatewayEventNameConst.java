package com.valredor.connectors.MetaSolv.EventTable;

/**
* This class contains constants related to event name column
* <p>
* These constants are not used by the connector, but can assist in configuring the
* AgentConnector with the names of the gateway events of interest
* </p>
*/
public class GatewayEventNameConst {
  /**
   * copyright notice
   */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  /**
   * These are display texts, so they must be copied exactly when configuring, including the
   * abbreviations, trailing periods and the spaces around "/".
   */
  public static final String AT_NETWORK_ENGINEERING = "At Netw. Eng.";
  public static final String ENQUIRY_PRICED = "Priced";
  public static final String ENQUIRY_RESERVED = "Reserved";
  public static final String ENQUIRY_PRICED_RESERVED = "Priced / Reserved";
  public static final String ENQUIRY_RECEIVED = "Received";
  public static final String ENQUIRY_REJECTED = "Rejected";
  public static final String PROVISION_START = "Prov. Started";
  public static final String PROVISION_PLANNED = "Prov. Planned";
  public static final String RSP_COMMIT_DATE = "CRFS Date Set";
  public static final String P2P_TEST_READY = "P2P Test Ready";
  public static final String E2E_TEST_READY = "E2E Test Ready";
  public static final String DELIVERED = "Delivered";

  /**
   * shouldn't be instantiated
   */
  private GatewayEventNameConst() {
  }

}
