/*
 * Receives event signals. eventOccurred wraps each event in a new RequestThread and starts it,
 * leaving the handling of the event to that object. eventTerminated only logs, and the
 * transaction-based and 2-suffixed status callbacks return null.
 */
package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDISignalPOA;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;

/**
 * This is a class that implements the WDISignal, WDISignal2 interface.
 */
public class WDIGatewaySignalImpl extends WDISignalPOA {

	public void eventOccurred(WDIEvent wdiEvent) {
		System.out.println("WDIGatewaySignalImpl.eventOccurred");

		// A separate RequestThread is made per event, so events do not share one worker object.
		RequestThread thread = new RequestThread(wdiEvent);

		thread.start();
	}

	public void eventTerminated(WDIEvent wdiEvent) {
		System.out.println("WDIGatewaySignalImpl.eventTerminated");
	}

	/**
	 * The status callbacks take no action on the transaction, the event or the errors.
	 */
	public WDIStatus eventInProgress(WDITransaction transaction, WDIEvent wdiEvent) {
		return null;
	}

	public WDIStatus eventCompleted(WDITransaction transaction, WDIEvent wdiEvent) {
		return null;
	}

	public WDIStatus eventErrored(WDITransaction transaction, WDIEvent wdiEvent, WDIError[] wdiErrors) {
		return null;
	}
	public WDIStatus eventInProgress2(WDIEvent wdiEvent) {
		return null;
	}

	public WDIStatus eventCompleted2(WDIEvent wdiEvent) {
		return null;
	}

	public WDIStatus eventErrored2(WDIEvent wdiEvent, WDIError[] wdiErrors) {
		return null;
	}

}
