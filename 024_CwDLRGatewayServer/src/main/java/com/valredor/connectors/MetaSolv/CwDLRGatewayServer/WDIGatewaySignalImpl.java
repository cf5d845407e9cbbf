/*
 * CORBA servant that receives WDI signal callbacks from the gateway: every eventOccurred call is
 * logged and its event handed to a freshly started RequestThread, while eventTerminated only logs
 * and the status-returning operations do nothing.
 */
package com.valredor.connectors.MetaSolv.CwDLRGatewayServer;

public class WDIGatewaySignalImpl
extends MetaSolv.CORBA.WDI.WDISignalPOA
{
    public void eventOccurred(MetaSolv.CORBA.WDI.WDIEvent wdiEvent)
    {
        System.out.println("WDIGatewaySignalImpl.eventOccurred");        
        // A separate thread per event lets eventOccurred return to the CORBA caller at once,
        // instead of blocking until the event's request has been processed.
        RequestThread requestThread = new RequestThread(wdiEvent);
        requestThread.start();
    }
    
    public void eventTerminated(MetaSolv.CORBA.WDI.WDIEvent wdiEvent)
    {
        // Nothing is cancelled here, so a RequestThread already started for the same event keeps
        // running after termination is reported.
        System.out.println("WDIGatewaySignalImpl.eventTerminated");        
    }
    
    //
    // unused operations, these only return null
    //
    public MetaSolv.CORBA.WDI.WDIStatus eventInProgress(MetaSolv.CORBA.WDI.WDITransaction transaction, MetaSolv.CORBA.WDI.WDIEvent event)
    {
        return null;
    }
    
    public MetaSolv.CORBA.WDI.WDIStatus eventCompleted(MetaSolv.CORBA.WDI.WDITransaction transaction, MetaSolv.CORBA.WDI.WDIEvent event)
    {
        return null;
    }
    
    public MetaSolv.CORBA.WDI.WDIStatus eventErrored(MetaSolv.CORBA.WDI.WDITransaction transaction, MetaSolv.CORBA.WDI.WDIEvent event, MetaSolv.CORBA.WDI.WDIError[] errors)
    {
        return null;
    }
    
    public MetaSolv.CORBA.WDI.WDIStatus eventInProgress2(MetaSolv.CORBA.WDI.WDIEvent event)
    {
        return null;
    }    
    
    public MetaSolv.CORBA.WDI.WDIStatus eventCompleted2(MetaSolv.CORBA.WDI.WDIEvent event)
    {
        return null;
    }    
    
    public MetaSolv.CORBA.WDI.WDIStatus eventErrored2(MetaSolv.CORBA.WDI.WDIEvent event, MetaSolv.CORBA.WDI.WDIError[] errors)
    {
        return null;
    }     
}
