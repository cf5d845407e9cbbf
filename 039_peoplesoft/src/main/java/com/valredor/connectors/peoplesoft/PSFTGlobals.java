/*
 * Holds the single shared Properties object, empty at class load, that the invoker reads.
 */
package com.valredor.connectors.peoplesoft;

import java.util.Properties;

public class PSFTGlobals
{
	static Properties config = null;
	static
	{
		config = new Properties();
	}


}
