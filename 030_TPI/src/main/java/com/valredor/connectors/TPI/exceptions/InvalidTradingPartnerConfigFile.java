/*
 * Declares a checked exception extending Exception directly; because it is unrelated to the
 * similarly named class, catching one misses the other.
 */
package com.valredor.connectors.TPI.exceptions;

public class InvalidTradingPartnerConfigFile extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public InvalidTradingPartnerConfigFile() {
		super();
	}
	public InvalidTradingPartnerConfigFile(String errorMessage) {
		super(errorMessage);
	}
}
