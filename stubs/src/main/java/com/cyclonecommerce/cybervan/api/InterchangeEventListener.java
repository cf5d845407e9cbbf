// Stand-in for the B2B gateway SDK: receives the gateway's events.
package com.cyclonecommerce.cybervan.api;

import java.rmi.RemoteException;

public interface InterchangeEventListener {

	void eventArriving(InterchangeEvent event) throws RemoteException;
}
