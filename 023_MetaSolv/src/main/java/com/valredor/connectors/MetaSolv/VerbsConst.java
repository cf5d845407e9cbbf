package com.valredor.connectors.MetaSolv;

/**
 * This class contains constants related to verb names.
 */
public class VerbsConst {
  /** Create verb. */
  public static final String CREATE = "Create";
  /** Retrieve verb. */
  public static final String RETRIEVE = "Retrieve";
  /** Update verb. */
  public static final String UPDATE = "Update";

  /**
   * Prevent instantiation.
   */
  private VerbsConst() {
  }
}
