/*
 * Processes one incoming WDI event on its own thread: it reports the event as in progress to the
 * remote solution server, stores it through GatewayEventTableDB, then reports it completed. Each
 * report opens a fresh CORBA session, located through the IOR file named by the TmsIorFile system
 * property, and releases signal, transaction and manager in reverse order of acquisition. On any
 * failure, including a failed in-progress report, which skips the save, the administrator is
 * mailed and an errored report is attempted.
 */
package com.valredor.connectors.MetaSolv.CwLSRGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDILSR.WDIManager;
import MetaSolv.CORBA.WDILSR.WDIRootHelper;
import MetaSolv.CORBA.WDILSR.WDIRootOperations;

public class RequestThread extends Thread {

  private static final String IOR_FILE_PROPERTY = "TmsIorFile";
  private WDIEvent aWDIEvent;
  /**
   * Signal kinds that sendSignal understands; any other value opens and releases a session without
   * sending anything.
   */
  static final int EVENT_IN_PROGRESS = 0;
  static final int EVENT_COMPLETED   = 1;
  static final int EVENT_ERRORED     = 2;


  public RequestThread( WDIEvent wdiEvent )
  {
    aWDIEvent = wdiEvent;
  }

  @Override
  public void run()
  {
    try
    {
      sendSignal(aWDIEvent,EVENT_IN_PROGRESS,null);
      System.out.println("Calling save event");
      CwGatewayServer.getEventTableDB().saveEvent(aWDIEvent);
      sendSignal(aWDIEvent,EVENT_COMPLETED,null);
    }
    catch(Throwable e)
    {
    	// TroubleMail catches its own exceptions, so the errored signal below is still attempted
    	// after a mail failure.
    	System.out.println(e.toString());

    	TroubleMail troubleMail = new TroubleMail();

    	troubleMail.sendAdminMail(CwGatewayServer.getMailServerName(), CwGatewayServer.getAdminMailId(), e.toString());
    	try 
    	{
    		//MetaSolv Solution Server must know the event transaction has failed
			sendSignal(aWDIEvent,EVENT_ERRORED,e.toString());
		} 
    	catch (Exception e1)
    	{
			e1.printStackTrace();
		}
    }
  }

  /**
   * Returns quietly, sending nothing, when the TmsIorFile property is unset; every other failure,
   * remote or local, is rethrown as a DBException holding its message.
   */
  public void sendSignal( WDIEvent wdiEvent,int nSignalType, String szError ) throws DBException
  {
    try
    {

      System.out.println( "Binding to MetaSolv Solution Application Server to send signal..." );
      String strIor;
      String ITS_IOR_FILE;

      //
      // Bind to server using the specified server IOR.
      //
      ITS_IOR_FILE = System.getProperties().getProperty(IOR_FILE_PROPERTY);
      if (ITS_IOR_FILE == null)
      {
        System.out.println("'" + IOR_FILE_PROPERTY + "' system property not set on command line.");
        return;
      }

      strIor = Utils.readIOR(ITS_IOR_FILE);

      WDIRootOperations aWDIRoot =  WDIRootHelper.narrow(CwGatewayServer.getORB().string_to_object(strIor));

      //
      // Pass empty connection data.
      //
      ConnectReq aConnectReq = new ConnectReq();
      aConnectReq.userName = "";
      aConnectReq.passWord = "";
      WDIManager aWDIManager = aWDIRoot.connect(aConnectReq);

      try
      {
        // Start transaction and signal, then invoke event*** method
        WDITransaction aWDITransaction = aWDIManager.startTransaction();

        try
        {
          WDISignal aWDISignal = aWDIManager.startSignal();

          try
          {
            if(nSignalType == EVENT_COMPLETED)
            {
              System.out.println( "Sending eventCompleted.");
              commitOrRollback(aWDISignal.eventCompleted(aWDITransaction, wdiEvent), aWDITransaction);
            }
            else if(nSignalType == EVENT_IN_PROGRESS)
            {
              System.out.println( "Sending eventInProgress." );
              commitOrRollback(aWDISignal.eventInProgress(aWDITransaction, wdiEvent), aWDITransaction);
            }
            else if( nSignalType == EVENT_ERRORED )
            {
              System.out.println("Sending eventErrored.");
              // The error sequence has one entry whose reason is 'Gateway server errored: '
              // followed by the caught exception text.
              WDIError[] aWDIErrSeq = new WDIError[1];
              aWDIErrSeq[0] = new WDIError();
              aWDIErrSeq[0].reason = "Gateway server errored: "+ szError;
              commitOrRollback(aWDISignal.eventErrored(aWDITransaction, wdiEvent, aWDIErrSeq), aWDITransaction);
            }
          }
          finally
          {
            // Cleanup the signal here.
            aWDIManager.destroySignal(aWDISignal);
          }

        }
        finally
        {
        	// Cleanup the transaction here.
        	aWDIManager.destroyTransaction(aWDITransaction);
        }

      }
      finally
      {
        // Cleanup the connection here.
        aWDIRoot.disconnect(aWDIManager);
      }

      System.out.println( "Signal complete." );

    }
    catch (Throwable e)
    {
      System.out.println( "Error sending signal to LSRServer:" + e );
      throw new DBException( e.getMessage() );
    }
  }


  /**
   * Commit or rollback based on the passed status.
   */
  static
  private void commitOrRollback( WDIStatus aWDIStatus, WDITransaction aWDITransaction ) throws WDIExcp
  {
    // A false result rolls back and logs the first error reason; an empty or missing error
    // sequence is caught and leaves the log text without a reason.
    if (aWDIStatus.aResult)
    {
      aWDITransaction.commit();
      System.out.println("Transaction commit.");
    }
    else
    {
      aWDITransaction.rollback();
      String msg = "Transaction rollback: ";
      try
      {
        msg += aWDIStatus.aWDIErrSeq[0].reason;
      }
      catch (Throwable t)
      {
      }
      System.out.println(msg);
    }
  }
}
