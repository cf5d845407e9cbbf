package com.valredor.connectors.Siebel.Exceptions;

/**
 * Checked base type for these exceptions. It adds nothing to Exception.
 */
public class SiebelExcp extends Exception {
	public static final String copyright = "(C) Copyright Sample Vendor 2003.";
}
