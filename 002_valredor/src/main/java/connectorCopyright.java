/**
 * This class contains the copyrights statements for this connector.
 */
public class connectorCopyright
{
	/**
	 * Single constant string; the whole statement is kept as one compile-time value.
	 */
	public final static String copyrights = 
			"Licensed Material - Property of Example " +
			"Example(R) Samplenet(R) Connectors(R), 5724-C11. " +
			"(C) Copyright Example Corp. 1997-2002 - All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Example Corp.";
} // end connectorCopyright.java
