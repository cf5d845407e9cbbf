/*
 * Serves as the per-connection manager that hands out signal objects and releases objects handed
 * back. Each start call creates a fresh WDIGatewaySignalImpl, passes it to Utils.connect and
 * narrows the result to the requested interface. Each destroy call passes a non-null object to
 * Utils.disconnect. Infrastructure sessions and in-signals are not offered and raise WDIExcp with
 * code 1.
 */
package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDIInSignal;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDISignalHelper;
import MetaSolv.CORBA.WDI.WDISignal2;
import MetaSolv.CORBA.WDI.WDISignal2Helper;
import MetaSolv.CORBA.WDIInfrastructure.InfrastructureSession;
import MetaSolv.CORBA.WDIPSRBilling.WDIManagerPOA;

/**
 * This is a class that implements the WDIManager interface.
 */
public class WDIGatewayManagerImpl extends WDIManagerPOA {

	/**
	 * Raises WDIExcp code 1, so no session is created here.
	 */
	public InfrastructureSession startInfrastructureSession() throws WDIExcp {
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyInfrastructureSession(InfrastructureSession session) throws WDIExcp {

		System.out.println("WDIGatewayManagerImpl.destroyDLRSession called.");

		// A null session is skipped rather than passed to Utils.disconnect.
		if (session != null)
			Utils.disconnect(session);
	}

	public WDISignal startSignal() throws WDIExcp {

		System.out.println("WDIGatewayManagerImpl.startSignal called.");

		return WDISignalHelper.narrow(Utils.connect(new WDIGatewaySignalImpl()));
	}

	public void destroySignal(WDISignal signal) throws WDIExcp {
		System.out.println("WDIGatewayManagerImpl.destroySignal called.");

		if (signal != null)
			Utils.disconnect(signal);
	}

	public WDISignal2 startSignal2() throws WDIExcp {
		System.out.println("WDIGatewayManagerImpl.startSignal called.");

		// Uses the same servant class as startSignal; only the narrowing helper differs, so both
		// signal kinds share one implementation.
		return WDISignal2Helper.narrow(Utils.connect(new WDIGatewaySignalImpl()));
		
	}

	public void destroySignal2(WDISignal2 signal) throws WDIExcp {
		System.out.println("WDIGatewayManagerImpl.destroySignal called.");

		if (signal != null)
			Utils.disconnect(signal);
	}

	public WDIInSignal startInSignal() throws WDIExcp {

		throw new WDIExcp(1, "Function not supported.");
	}

	/**
	 * Releasing in-signals is refused like creating them, with the same code 1.
	 */
	public void destroyInSignal(WDIInSignal signal) throws WDIExcp {

		throw new WDIExcp(1, "Function not supported.");
	}

}
