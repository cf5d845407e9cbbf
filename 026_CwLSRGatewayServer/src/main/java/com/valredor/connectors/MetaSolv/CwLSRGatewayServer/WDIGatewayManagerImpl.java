/*
 * Manager servant handed out by WDIGatewayRootImpl.connect; of the start operations only
 * startSignal is supported. It activates a new WDIGatewaySignalImpl on the root POA for each call.
 * Starting an LSR session, transaction or in-signal, and destroying an in-signal, throw WDIExcp
 * with code 1. The other destroy methods deactivate the given object through Utils.disconnect and
 * ignore null.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDIInSignal;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDISignalHelper;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDILSR.LSRSession;
import MetaSolv.CORBA.WDILSR.WDIManagerPOA;

public 
    class WDIGatewayManagerImpl extends WDIManagerPOA { 

    public  LSRSession startLSRSession()
        throws WDIExcp  {

	throw new WDIExcp( 1, "Function not supported." );
    }

    public  void destroyLSRSession(
            LSRSession h)
        throws WDIExcp  {

System.out.println("WDIGatewayManagerImpl.destroyLSRSession called.");

        if (h != null)
        {
          Utils.disconnect(h);
        }
    }

    public  WDITransaction startTransaction()
        throws WDIExcp  {
	throw new WDIExcp( 1, "Function not supported." );
    }

    public  void destroyTransaction(
            WDITransaction h)
        throws WDIExcp  {

System.out.println("WDIGatewayManagerImpl.destroyTransaction called.");
        if (h != null)
        {
          Utils.disconnect(h);
        }
    }

    public  WDISignal startSignal()
        throws WDIExcp  {

System.out.println("WDIGatewayManagerImpl.startSignal called.");
        // Each call yields a distinct servant, and it stays active until it is passed to
        // destroySignal.
        return WDISignalHelper.narrow(Utils.connect(new WDIGatewaySignalImpl()));
    }

    public  void destroySignal(
            WDISignal h)
        throws WDIExcp  {

System.out.println("WDIGatewayManagerImpl.destroySignal called.");
        if (h != null)
        {
          Utils.disconnect(h);
        }
    }


    public  WDIInSignal startInSignal()
        throws WDIExcp  {

	throw new WDIExcp( 1, "Function not supported." );
    }

    public  void destroyInSignal(
            WDIInSignal h)
        throws WDIExcp  {

	throw new WDIExcp( 1, "Function not supported." );
    }
}
