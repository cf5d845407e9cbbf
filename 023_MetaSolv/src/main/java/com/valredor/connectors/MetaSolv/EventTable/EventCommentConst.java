package com.valredor.connectors.MetaSolv.EventTable;

/**
* This class contains constants related to event comment field
*/
public class EventCommentConst {
  /**
   * copyright notice
   */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  /**
   * When an event finish successfully this string will be assigned to the comment
   * field
   */
  public static final String SUCCESS = "Succesfully proccessed";
  /**
   * When an event failed, this string should appear at the beginning of the comment
   */
  public static final String FAILED = "Failed to handle event. Reason:";
  /**
   * Comment used when the ICS failed to handle an event because it is not
   * subscribing to the given BO name.
   */
  public static final String UNSUBSCRIBED = "The ICS is not subscribed for the BO";
  /** when Gateway event is not supported this message should be appended. */
  public static final String GATEWAY_EVENT_NOT_SUPPORTED = "The Gateway event is not supportet by the connector";
  /** In Process */
  public static final String INPROCESS = "In Process";

  /**
   * shouldn't be instantiated
   */
  private EventCommentConst() {
  };

}
