package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDIStatus;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIPSR.WDIManager;
import MetaSolv.CORBA.WDIPSR.WDIRootHelper;
import MetaSolv.CORBA.WDIPSR.WDIRootOperations;

/**
 *
 * This thread will be started for each event received. It store the event to the database. 
 * On storing the event, to the database, it send a signal to the PSR Server to acknowledge the sending of the events.
 * 
 * 
 */
    
public class RequestThread extends Thread {
        private static final String PSR_IOR_FILE_PROPERTY = "TmsIorFile"; 
        private WDIEvent aWDIEvent;
        /**
         * Signal codes understood by sendSignal. Any other value sends no signal.
         */
        static final int EVENT_IN_PROGRESS = 0;
        static final int EVENT_COMPLETED = 1;
        static final int EVENT_ERRORED = 2;

        public RequestThread(WDIEvent aWDIEvent) {
                super();
                this.aWDIEvent = aWDIEvent;
        }
        
        /**
         * Sends the event to the database.
         */
        public void run() {
                try {
                        // The order is in progress, then save, then completed. sendSignal catches
                        // its own errors, so a failed signal never stops the save.
                        sendSignal(this.aWDIEvent, EVENT_IN_PROGRESS, null);
                  
                        //Store this event in the database
                        System.out.println("Before save event");
                        
                        CwGatewayServer.getEventTableDB().PrintLog("New Error");
                    
                        System.out.println("Done");
                        
                        // Failures from saveEvent, including DBException, fall to the catch below.
                        CwGatewayServer.getEventTableDB().saveEvent(this.aWDIEvent);

                        sendSignal(this.aWDIEvent, EVENT_COMPLETED, null);
                } catch (Throwable throwable) {
                	
                    System.out.println(throwable.toString());
                    
                    //Send a mail to the administrator that an error has occurred. 
                    TroubleMail mail = new TroubleMail();
                    
                    // TroubleMail catches its own errors and does nothing when either mail option
                    // is missing, so the errored signal below still follows.
                    mail.sendAdminMail(CwGatewayServer.getMailServerName(),CwGatewayServer.getAdminMailId(),throwable.toString());
                    
                   
                    // The error text reaches the solution server as the reason of a single
                    // WDIError.
                    sendSignal(this.aWDIEvent, EVENT_ERRORED, throwable.toString());
                
                }
        }
        
        /**
         * Sends a one-way signal to the Solution Server for States Processing.
         * 
         * @param wdiEvent the event to which we are applying this signal to.
         * @param signal either a in progress, errored or completed event
         * @param sTempErr error code if this event is errored. 
         */
        public void sendSignal(WDIEvent wdiEvent, int signal, String sTempErr) {
                // Each call binds afresh: it reads the IOR file, connects, and opens its own
                // transaction and signal. The finally blocks release these in reverse order, even
                // when the signal call fails.
                try {
                        System.out.println("Binding to MetaSolv Solution Application Server to send signal...");

                        org.omg.CORBA.ORB orb = CwGatewayServer.getORB();
                        String s;
                        s = System.getProperties().getProperty(PSR_IOR_FILE_PROPERTY);
                        
                        System.out.println(s);
                        
                        // Without this property, no signal is sent for this event and only a
                        // message is printed.
                        if (s == null) {
                                System.out.println("'TmsIorFile' system property not set on command line.");
                                return;
                        }

                        //Get a reference to the WDIRoot CORBA object for PSR.
                        String sIOR = Utils.readIOR(s);
                        WDIRootOperations wdiRoot = WDIRootHelper.narrow(orb.string_to_object(sIOR));
        
                        System.out.println("Root Created");
    
                        //Use the ConnectReq to connect to the specified user on the PSR server.
                        ConnectReq conReq = new ConnectReq();
            
                        

                        conReq.userName = "";
                        
                        conReq.passWord = "";
                 
                        WDIManager mgr = wdiRoot.connect(conReq);
        
                        //Start a transaction with which to run our signal. 
                        WDITransaction transaction = null;
                        try {
                                transaction = mgr.startTransaction();
                
                                try {
                                        System.out.println("Calling start Signal");
                    
                                        //Start a signal
                                        WDISignal ioManager = mgr.startSignal();
                        
                                        try {
                        
                                                if (signal == EVENT_COMPLETED) {
                            
                                                        System.out.println("Sending eventCompleted.");
                            
                                                        WDIStatus ws = ioManager.eventCompleted(transaction, wdiEvent);
                            
                                                        // Commits only when the server reports success;
                                                        // otherwise rolls back.
                                                        commitOrRollback(ws, transaction);
                                                
                                                }
                            
                                                else if (signal == EVENT_IN_PROGRESS) {
                                                        System.out.println("Sending eventInProgress.");
                                            
                                                        WDIStatus ws = ioManager.eventInProgress(transaction, wdiEvent);
                                            
                                                        commitOrRollback(ws, transaction);
                                                
                                                }
                                    
                                                else if (signal == EVENT_ERRORED) {
                                                        System.out.println("Sending eventErrored.");
                                                        WDIError erArray[] = new WDIError[1];
                                                        erArray[0] = new WDIError();
                                                        erArray[0].reason = "Gateway server errored: " + sTempErr;
                                            
                                                        WDIStatus ws = ioManager.eventErrored(transaction, wdiEvent, erArray);
                                            
                                                        commitOrRollback(ws, transaction);
                                                }
                                        } finally {
                                                 mgr.destroySignal(ioManager);
                                        }
                                } finally {
                                        mgr.destroyTransaction(transaction);
                                }
                        } finally {
                        	wdiRoot.disconnect(mgr);
                        }
            
                        System.out.println("Signal complete.");

                } catch (Throwable e) {
                        e.printStackTrace();
                        System.out.println("Error sending signal to DLRServer:" + e);
                }
                
        }

        /**
         * Tests if a signal's status is true. If so, committ the specified transaction
         * otherwise roll-back the transaction.
         * 
         * @param wdiStatus return status of a called signal method
         * @param transactionId transaction to commit or roll back.
         * @exception WDIExcp Thrown if the commit or rollback fails.
         */
        private static void commitOrRollback(WDIStatus wdiStatus, WDITransaction transactionId) throws WDIExcp {
    
                // Commit and rollback failures propagate to sendSignal's catch, where they are
                // only printed.
                if (wdiStatus.aResult) {
                        transactionId.commit();
            
                        System.out.println("Transaction commit.");
                
                }
        
                else {
                        transactionId.rollback();
            
                        String sTemp = "Transaction rollback: ";
            
                        // If the error sequence is null or empty, only the prefix is logged.
                        try {
                                sTemp = sTemp + wdiStatus.aWDIErrSeq[0].reason;
                    
                        } 
                        catch (Throwable t) {  }
            
                        System.out.println(sTemp);
                }
        }

}
