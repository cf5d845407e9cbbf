package com.valredor.connectors.MetaSolv.EventTable;

/**
* This class contains constants related to event status column
*/
public class EventStatusConst {
  /**
   * copyright notice
   */
  public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
  /**
   * The failed status
   */
  public static final int FAILED = -1;
  /**
   * The success status
   */
  public static final int SUCCESS = 1;
  /**
   * An event is considered un-subscribed if ICS is trying to poll for event, but not
   * subscribing to it
   */
  public static final int UN_SUBSCRIBED = 2;
  /**
   * When this controller set the status of an event to this status, it is considered
   * ready to process by this controller
   */
  public static final int READY_TO_POLL = 0;
  /** When an event is considered in process. */
  public static final int IN_PROCESS = 3;

  /**
   * shouldn't be instantiated
   */
  private EventStatusConst() {
  }

}
