/*
 * Declares a checked exception extending Exception directly; it shares no parent with
 * InvalidTradingPartnerConfigFile, so each must be caught separately.
 */
package com.valredor.connectors.TPI.exceptions;

public class InvalidTradingPartnerConfigFileException extends Exception {

	public static final String COPYRIGHT =
		"(C) Copyright Example Vendor 2002, 2003.";

	public InvalidTradingPartnerConfigFileException() {
		super();
	}
	public InvalidTradingPartnerConfigFileException(String errorMessage) {
		super(errorMessage);
	}
}
