/*
 * Holds shared constants and no behaviour: the int RFC_ codes describe JCo call results and the
 * String SAP_RET_ codes describe SAP replies, so the two groups are compared against different
 * kinds of values and should not be mixed.
 */
package com.valredor.connectors.sap.visionframework;

/**
 * This class contains SAP related constants used by the framework.
 */
public class CwConstants {

  // Internal return codes of JCo
  final public static int RFC_HANDLE_NULL         = 0;
  /**
   * RFC_OK has the same value as RFC_HANDLE_NULL, so a bare 0 cannot tell the two apart; pick the
   * constant that matches the context.
   */
  final public static int RFC_OK                  = 0;
  final public static int RFC_FAILURE             = 1;
  final public static int RFC_EXCEPTION           = 2;
  final public static int RFC_SYS_EXCEPTION       = 3;
  final public static int RFC_CALL                = 4;
  final public static int RFC_INTERNAL_COM        = 5;
  final public static int RFC_CLOSED              = 6;
  final public static int RFC_RETRY               = 7;
  final public static int RFC_NO_TID              = 8;
  final public static int RFC_EXECUTED            = 9;
  final public static int RFC_SYNCHRONIZE         = 10;
  final public static int RFC_MEMORY_INSUFFICIENT = 11;
  final public static int RFC_VERSION_MISMATCH    = 12;
  final public static int RFC_NOT_FOUND           = 13;
  final public static int RFC_CALL_NOT_SUPPORTED  = 14;
  final public static int RFC_NOT_OWNER           = 15;
  final public static int RFC_NOT_INITIALIZED     = 16;

  /**
   * These two continue the numbering above without a gap, at 17 and 18.
   */
  final public static int RFC_SYSTEM_CALLED = 17;
  final public static int RFC_INVALID_HANDLE  = 18;

  /**
   * DELIVERY_ERROR shares the value 1 with RFC_FAILURE, so an int check alone cannot tell them
   * apart.
   */
  final public static int DELIVERY_ERROR = 1;

  // SAP specific return codes
  final public static String SAP_RET_OKALL = "0";
  /**
   * These codes are Strings, so compare them with equals rather than ==; the values jump from "3"
   * to "7".
   */
  final public static String SAP_RET_ERROR = "1";
  final public static String SAP_RET_UNSUB = "2";
  final public static String SAP_RET_NODLV = "3";
  final public static String SAP_RET_BADKEY = "7";

  // Value used for blank attributes
  final public static String SAP_BLANK_VALUE = "";

  /**
   * This marker is a separate value from the blank value above, so the two can be checked apart.
   */
  final public static String SAP_IGNORE_VALUE = "CxIgnore";
}
