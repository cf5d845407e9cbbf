/*
 * Receives WDI event callbacks. eventOccurred hands each event to a new RequestThread, started at
 * once, so the calling thread returns without waiting for the work. eventTerminated only logs, and
 * every status method returns null.
 */
package com.valredor.connectors.MetaSolv.CwGatewayServer;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDISignalPOA;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;

public class WDIGatewaySignalImpl extends WDISignalPOA {

	public void eventOccurred(WDIEvent event) {
		System.out.println("WDIGatewaySignalImpl.eventOccurred");
		
    	// One thread per event and no pooling, so several events can be handled at the same time
    	// in no fixed order.
    	RequestThread newThread = new RequestThread(event);
    	newThread.start();
	}

	public void eventTerminated(WDIEvent event) 
	{
		System.out.println("WDIGatewaySignalImpl.eventTerminated");		
	}

	public WDIStatus eventInProgress(WDITransaction transaction, WDIEvent event) {
		// Returns no WDIStatus; the same holds for the transaction-less variants below.
		return null;
	}

	public WDIStatus eventCompleted(WDITransaction transaction, WDIEvent event) {
		return null;
	}

	public WDIStatus eventErrored(WDITransaction transaction, WDIEvent event, WDIError[] errors) {
		return null;
	}

	public WDIStatus eventInProgress2(WDIEvent event) {
		return null;
	}

	public WDIStatus eventCompleted2(WDIEvent event) {
		return null;
	}

	public WDIStatus eventErrored2(WDIEvent event, WDIError[] errors) {
		return null;
	}
}
