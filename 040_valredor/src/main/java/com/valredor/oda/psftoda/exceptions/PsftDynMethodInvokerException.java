package com.valredor.oda.psftoda.exceptions;

/**
 * Wraps any reflection failure in PsftDynMethodInvoker, with no detail or cause.
 */
public class PsftDynMethodInvokerException extends Exception {
  /**
   * constructor for base exception
   */
  public PsftDynMethodInvokerException() {
    super();
  }

  /**
   * constructor for base exception
   * @param s detail string
   */
  public PsftDynMethodInvokerException(String s) {
    super(s);
  }
}
