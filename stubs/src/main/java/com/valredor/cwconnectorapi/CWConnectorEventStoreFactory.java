// Stand-in for the broker host's connector API event store factory.
package com.valredor.cwconnectorapi;

/** Creates the event store that CWConnectorAgent's default poll reads; null when it can't. */
public interface CWConnectorEventStoreFactory {

	Object getEventStore();
}
