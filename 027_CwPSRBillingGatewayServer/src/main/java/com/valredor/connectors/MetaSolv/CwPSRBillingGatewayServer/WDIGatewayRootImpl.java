/*
 * Entry object that clients connect through. Each connect call builds a new WDIGatewayManagerImpl,
 * passes it to Utils.connect and narrows the result to WDIManager, so every call yields its own
 * manager. Disconnect hands the manager to Utils.disconnect without a null check.
 */
package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDIPSRBilling.WDIManager;
import MetaSolv.CORBA.WDIPSRBilling.WDIManagerHelper;
import MetaSolv.CORBA.WDIPSRBilling.WDIRootPOA;

/**
 * This is a class that implements the WDIRoot interface.
 */
public class WDIGatewayRootImpl extends WDIRootPOA {

	public WDIManager connect(ConnectReq connectReq) throws WDIExcp {
		
		System.out.println("WDIGatewayRootImpl.connect called.");

		return WDIManagerHelper.narrow(Utils.connect(new WDIGatewayManagerImpl()));
		}

	public void disconnect(WDIManager manager) throws WDIExcp {
		Utils.disconnect(manager);
	}

}
