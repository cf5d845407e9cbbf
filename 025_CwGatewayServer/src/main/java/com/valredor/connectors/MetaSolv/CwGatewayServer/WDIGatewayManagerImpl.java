/*
 * Serves as the CORBA manager servant that clients get from the root. Only signals can be started:
 * every other start method throws WDIExcp with code 1 and "Function not supported.". Each destroy
 * method except destroyInSignal hands a non-null object to Utils.disconnect and ignores null.
 * startSignal builds a WDIGatewaySignalImpl servant and returns the object Utils.connect yields
 * for it, which a client later passes back to destroySignal.
 */
package com.valredor.connectors.MetaSolv.CwGatewayServer;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDIInSignal;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIInfrastructure.InfrastructureSession;
import MetaSolv.CORBA.WDIPSR.PSRProductCatalogSession;
import MetaSolv.CORBA.WDIPSR.PSRProvisioningSession;
import MetaSolv.CORBA.WDIPSR.PSRSession;
import MetaSolv.CORBA.WDIPSR.WDIManagerPOA;

public class WDIGatewayManagerImpl extends WDIManagerPOA {

	public PSRSession startPSRSession() throws WDIExcp {
		// Callers get an error with code 1 instead of a session, so no PSR session is ever created
		// here.
		throw new WDIExcp(1, "Function not supported.");
	}

	public InfrastructureSession startInfrastructureSession() throws WDIExcp {
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyInfrastructureSession(InfrastructureSession session) throws WDIExcp 
	{
		System.out.println("WDIGatewayManagerImpl.destroyPSRSession called.");

		// Get rid of the old session
		if (session != null)
			Utils.disconnect(session);	
		
	}

	public PSRProductCatalogSession startPSRProductCatalogSession()	throws WDIExcp 
	{
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyPSRProductCatalogSession(PSRProductCatalogSession session) throws WDIExcp 
	{
		System.out.println("WDIGatewayManagerImpl.destroyPSRSession called.");

		// Get rid of the old session
		if (session != null)
			Utils.disconnect(session);	
		
	}

	public PSRProvisioningSession startPSRProvisioningSession() throws WDIExcp 
	{
		// Like the other unsupported start methods, this uses code 1, so callers cannot tell which
		// operation was refused from the code alone.
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyPSRProvisioningSession(PSRProvisioningSession session) throws WDIExcp 
	{
		System.out.println("WDIGatewayManagerImpl.destroyPSRProvisioningSession called.");

		// Get rid of the old session
		if (session != null)
			Utils.disconnect(session);

	}

	public void destroyPSRSession(PSRSession session) throws WDIExcp {
		System.out.println("WDIGatewayManagerImpl.destroyPSRSession called.");

		// Get rid of the old session
		if (session != null)
			Utils.disconnect(session);	
	}

	public WDITransaction startTransaction() throws WDIExcp {		
		// Transactions are never created here, yet destroyTransaction still accepts one and
		// disconnects it.
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyTransaction(WDITransaction transaction) throws WDIExcp {
		System.out.println("WDIGatewayManagerImpl.destroyTransaction called.");
		
		// get rid of the old transaction
		if (transaction != null)
			Utils.disconnect(transaction);
	}

	public WDISignal startSignal() throws WDIExcp 
	{
		System.out.println("WDIGatewayManagerImpl.startSignal called.");
    		
		// Each call builds a new servant, so every client that starts a signal gets its own event
		// receiver.
		WDIGatewaySignalImpl localSignal = new WDIGatewaySignalImpl();
		// The cast expects Utils.connect to return a reference that implements WDISignal for this
		// servant, and it throws ClassCastException otherwise.
		WDISignal signal = (WDISignal)Utils.connect(localSignal);
    	return signal;
	}

	public void destroySignal(WDISignal signal) throws WDIExcp 
	{
		System.out.println("WDIGatewayManagerImpl.destroySignal called.");
		
		// Get rid of the old signal
		if (signal != null)
			Utils.disconnect(signal);
	}

	public WDIInSignal startInSignal() throws WDIExcp {
		throw new WDIExcp(1, "Function not supported.");
	}

	public void destroyInSignal(WDIInSignal signal) throws WDIExcp {
		// Unlike the other destroy methods, this one fails even for null, which matches
		// startInSignal never handing an in-signal out.
		throw new WDIExcp(1, "Function not supported.");
	}
}
