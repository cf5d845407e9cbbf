/*
 * Signal servant that receives events from the remote server. eventOccurred hands each event to a
 * new RequestThread and returns at once, so storage and the follow-up status signals run
 * asynchronously. eventTerminated only logs, and every status callback returns null without
 * acting.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDISignalPOA;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;

public 
    class WDIGatewaySignalImpl extends WDISignalPOA { 

    public  void eventOccurred(
            WDIEvent wdiEvent)  
    {
System.out.println("WDIGatewaySignalImpl.eventOccurred");
        (new RequestThread(wdiEvent)).start();
    }

    public  WDIStatus eventInProgress(
            WDITransaction t,
            WDIEvent e)
      {
        return null;
    }

    public  WDIStatus eventCompleted(
            WDITransaction t,
            WDIEvent e)
      {
        return null;

    }

    public  WDIStatus eventErrored(
            WDITransaction t,
            WDIEvent e,
            WDIError[] errorSeq)
      {
        return null;
    }

    public  WDIStatus eventInProgress2(
            WDIEvent e)
      {
        return null;
    }

    public  WDIStatus eventCompleted2(
            WDIEvent e)
      {
        return null;

    }

    public  WDIStatus eventErrored2(
            WDIEvent e,
            WDIError[] errorSeq)
      {
        return null;
    }

    public  void eventTerminated(
            WDIEvent e)
    {
System.out.println("WDIGatewaySignalImpl.eventTerminated");
    }
}
