/*
 * Holds string constants used as tokens, keys and delimiters, with no state of its own. The
 * private constructor and all-static members mean callers use the fields through the class name
 * and never create an instance.
 */
package com.valredor.oda.siebeloda;

public class SiebelASIConstants {

	public static final String COPYRIGHT = "(C) Copyright Acme Systems yyyy.";

	private SiebelASIConstants() {
		// prevent instantiation
	}

	/**
	 * These O-prefixed names hold lowercase tokens that are separate from the capitalized ones
	 * below, so OFROM and FROM are different strings and are not interchangeable.
	 */
	public static String OMVG = "mvg";
	public static String OPICK = "pick";
	public static String ONM = "nm";
	public static String ONMVL = "nomvl";
	public static String OASSC = "Assc";
	public static String OSET = "set";
	public static String OFROM = "from";
	public static String OTO = "to";

	public static String FROM = "From";
	public static String TO = "To";
	public static String RESTRICT = "Restrict";
	public static String MVL = "MVL";
	public static String FIELDNAME = "FN";
	public static String LINKFIELDNAME = "LFN";
	public static String ASSOCIATION = "Assoc";
	public static String PICKLIST = "PL";

	/**
	 * A single colon character, kept apart from EQUALS, SEMICOLON and UNDERSCORE further down.
	 */
	public static String ASIDELIMITER = ":";

	public static String OBJECTNAME = "ON";
	public static String COMPONENTNAME = "CN";
	public static String INTOBJECTNAME = "IO";
	public static String INTCOMPONENTNAME = "IC";
	public static String SERVICENAME = "BSN";
	public static String VIEWMODE = "VM";
	public static String PICKLISTKEY = "PLK";

	/**
	 * INACTIVE spells "InActive" with a capital I, so case-sensitive comparisons must match that
	 * exact spelling. TRUE and FALSE match what Boolean.toString returns.
	 */
	public static String ACTIVE = "Active";
	public static String INACTIVE = "InActive";
	public static String TRUE = "true";
	public static String FALSE = "false";

	public static String ASI = "ASI";
	public static String BSTYPE = "BSTYPE";
	public static String GENERIC = "GENERIC";
	public static String CUSTOM = "CUSTOM";

	public static String EQUALS = "=";
	public static String SEMICOLON = ";";
	public static String UNDERSCORE = "_";
	/**
	 * Unlike most values here, this is a whole multi-word token rather than a short code.
	 */
	public static String RBC = "RetrieveByContent";
}
