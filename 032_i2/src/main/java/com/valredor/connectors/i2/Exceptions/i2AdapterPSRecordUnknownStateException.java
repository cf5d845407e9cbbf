package com.valredor.connectors.i2.Exceptions;

/**
 * The registration state of a polling record cannot be told.
 */
public class i2AdapterPSRecordUnknownStateException extends Exception {
}
