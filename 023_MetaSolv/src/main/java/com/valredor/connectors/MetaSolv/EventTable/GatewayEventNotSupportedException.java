package com.valredor.connectors.MetaSolv.EventTable;

/**
* Thrown when a gateway event is not supported.
*/
public class GatewayEventNotSupportedException extends Exception {

  /** The event as string */
  private final String m_szEvent;

  /**
   * C'tor
   * 
   * @param event - the event in string format
   */
  public GatewayEventNotSupportedException(String event) {
    // The text is kept only in this field, so getMessage() returns null.
    m_szEvent = event;
  }

}
