/*
 * Provides the entry servant: connect ignores the contents of ConnectReq and gives each caller its
 * own WDIGatewayManagerImpl, returned through Utils.connect, and disconnect passes a manager to
 * Utils.disconnect with no null check.
 */
package com.valredor.connectors.MetaSolv.CwGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDIPSR.WDIManager;
import MetaSolv.CORBA.WDIPSR.WDIRootPOA;

public class WDIGatewayRootImpl extends WDIRootPOA 
{

	public WDIManager connect (ConnectReq connectReq) throws WDIExcp 
	{		
		System.out.println("WDIGatewayRootImpl.connect called.");

	    // create the local manager servant
		WDIGatewayManagerImpl localManager = new WDIGatewayManagerImpl();

		// return a CORBA WDIManager object
		WDIManager manager = (WDIManager)Utils.connect(localManager);
		return manager;
	}

	public void disconnect (WDIManager manager) throws WDIExcp 
	{
		Utils.disconnect(manager);
	}
}
