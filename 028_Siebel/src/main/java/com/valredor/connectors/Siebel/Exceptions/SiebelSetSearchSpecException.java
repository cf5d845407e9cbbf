package com.valredor.connectors.Siebel.Exceptions;

/**
 * Subclass of SiebelExcp with no added state, checked like its base.
 */
public class SiebelSetSearchSpecException extends SiebelExcp {

	public static final String copyright = "(C) Copyright Sample Vendor 2003.";
}
