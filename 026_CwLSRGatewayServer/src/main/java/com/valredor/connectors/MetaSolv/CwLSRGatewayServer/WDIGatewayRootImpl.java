/*
 * Root servant published through the gateway IOR file; connect ignores the request's credentials
 * and activates a new WDIGatewayManagerImpl for each call, and disconnect deactivates the given
 * manager through Utils.disconnect.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDILSR.WDIManager;
import MetaSolv.CORBA.WDILSR.WDIManagerHelper;
import MetaSolv.CORBA.WDILSR.WDIRootPOA;

public 
    class WDIGatewayRootImpl extends WDIRootPOA { 

    public  WDIManager connect(
            ConnectReq r)
        throws WDIExcp  {
System.out.println("WDIGatewayRootImpl.connect called.");
        return WDIManagerHelper.narrow(Utils.connect(new WDIGatewayManagerImpl()));
    }

    public  void disconnect(
            WDIManager h)
        throws WDIExcp  {

      // disconnect from the ORB and destroy WDIManager
        Utils.disconnect(h);
    }
}
