package com.valredor.connectors.Siebel;

import com.valredor.cwconnectorapi.CWConnectorEventStoreFactory;

/**
 * The SiebelEventStoreFactoryInstance is the Siebel connector's instance of the
 * CWConnectorEventStoreFactory interface. It is used to create and return a 
 * CWConnectorEventStore object to a consumer of connector events.
 */

public class SiebelEventStoreFactoryInstance implements CWConnectorEventStoreFactory {
	public static final String copyright = "(C) Copyright IBM Corporation 2004.";

	/**
	 * This function will create an SiebelEventStore object and return a reference to the object
	 * as type Object.
	 * @return Object A reference to the SiebelEventStore object, or null if it could not be created.
	 */
	public Object getEventStore()
	{
		try {
			// Any constructor failure, including a Siebel error already logged there, gives null
			// instead of an exception, so callers must check for null.
			return new SiebelEventStore();
		}
		catch (Exception e) {
			return null;
		}
	}

}
