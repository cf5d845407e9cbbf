// Stand-in for the B2B gateway SDK: receives the documents that arrive at the gateway.
package com.cyclonecommerce.cybervan.api;

import java.rmi.RemoteException;

public interface RemoteDocumentListener {

	void documentArriving(DocumentArrivalEvent event) throws RemoteException;

	boolean isRemote();
}
