package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCConnectionPoolException;
import com.valredor.connectors.JDBC.exceptions.JDBCCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCSPRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorExceptionObject;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.ConnectionFailureException;
import com.valredor.cwconnectorapi.exceptions.DefaultSettingFailedException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The JDBCBOhandler is a subclass of the CWConnectorBOHandler that processes
 * the verbs of business objects for the JDBC Connector: Create, Update,
 * DeltaUpdate, Retrieve, RetrieveByContent and Delete.
 *
 * @see JDBCConnectorAgent and CWConnectorBOHandler
 *
 */

public class JDBCBOhandler extends CWConnectorBOHandler {
    //Constant settings
    // Timing statistics levels
    private static final int TIMSTATLVL1 = 1;
    private static final int TIMSTATLVL2 = 2;
    private static final int TIMSTATLVL3 = 3;
    private static final int TIMSTATLVL4 = 4;
    //
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
    //
    // Verb names
    //
    static final String  VERB_RETRIEVEBYCONTENT    = "RetrieveByContent";
    public static final String  VERB_DELTAUPDATE	   = "DeltaUpdate";

    // Stored procedure retriever for the current request
    JDBCSPRetriever spRtrvr = null;
   
    /**
     * Processes the verb of the given business object on a connection
     * fetched from the connection pool. A verb application text of the form
     * "CustomBOH=className" hands the object to a custom handler instead.
     *
     * @param CWConnectorBusObj object that is either sent to or retrieved from
     *                          the connector
     * @exception VerbProcessingFailedException
     * @exception ConnectionFailureException
     * @return int status of the verb processing
     * @see com.valredor.connectors.JDBC.JDBCBusinessObject#prune(CWConnectorBusObj)
     * @see com.valredor.connectors.JDBC.JDBCSPRetriever#retrieve(CWConnectorBusObj)
     *
     */
    public int doVerbFor(CWConnectorBusObj bo)
    throws VerbProcessingFailedException, ConnectionFailureException {
        // Entry trace. Only the normal return and the -7 throw at the end emit the matching exit
        // trace; other throws leave without it.
        JDBCUtility.trace( 1, 90018, "doVerbFor");

        // bo.dump() is evaluated before the trace call, so it is built only when level 5 tracing
        // is on.
        if (bo != null && JavaConnectorUtil.isTraceEnabled(5))
        	JDBCUtility.trace(5, bo.dump());
        // Starts at -1 and stays there until a verb method assigns a status. Failures before that
        // point, and unknown verbs, report -1.
        int theStatus = -1;
        boolean isDBOk = true;
        CWConnectorExceptionObject excpObjJ = new CWConnectorExceptionObject();
        // A null object is rejected before any connection is fetched, with status -1.
        if ( bo == null ) {
            JDBCUtility.logMsg(35109, 6);
            // RSDhashtable is keyed by thread name. The entry for this thread is copied into the
            // exception and then removed, so a later request on a thread of the same name does not
            // read it. The same read-then-remove happens before the throws below.
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            excpObjJ.setStatus(theStatus);
            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());

            throw new VerbProcessingFailedException(excpObjJ);
        }

        // Check to see if user specified a custom verb if so call it
        int statusCustVerb = -1;
        String customVerbText = bo.getVerbAppText(bo.getVerb());
        String customBOH = null;
        // A custom handler replaces all built-in processing. No pool connection is fetched, no
        // stored procedure or ASI retrieval runs, no commit is made, and the handler's status is
        // returned as is.
        if (customVerbText != null && (customVerbText.indexOf("CustomBOH=") != -1)) {
            // The class name is everything after the first '=' in the whole text, not necessarily
            // the '=' of the marker. Example: "CustomBOH=MyHandler" loads
            // com.valredor.connectors.JDBC.MyHandler.
            customBOH = customVerbText.substring(customVerbText.indexOf("=")+1, customVerbText.length());
            String className = "com.valredor.connectors.JDBC." + customBOH;
            // newInstance needs an accessible no-argument constructor. The class must implement
            // JDBCBOhandlerInterface, otherwise the cast throws ClassCastException, which the last
            // catch below reports.
            try {
            	Class cls = Class.forName(className);
            	JDBCBOhandlerInterface bohInterface = (JDBCBOhandlerInterface)cls.newInstance();
            	statusCustVerb = bohInterface.doVerbForCustom(bo);
            	return statusCustVerb;
		}catch (ClassNotFoundException e) {
            // A handler class that cannot be found, accessed or created ends the request as
            // ConnectionFailureException with status -2.
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		}catch (IllegalAccessException e) {
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		}catch (InstantiationException e) {
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		} catch (VerbProcessingFailedException e) {
            // A VerbProcessingFailedException from the custom handler keeps its type. It is
            // rethrown with status -1 and the caught exception's text as the message.
            JDBCUtility.logMsg(35918, 6, e.toString());
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new VerbProcessingFailedException(excpObjJ);
		} catch (ConnectionFailureException e) {
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		} catch (Exception e) {
            // Any other exception, including a ClassCastException or a runtime error inside the
            // custom handler, becomes ConnectionFailureException with status -2.
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		}
        }
        Object conPool = null;
        JDBCSessionServices sessionSvcInst = new JDBCSessionServices();
        JDBCDBManager dbMgr = null;
        Connection conn = null;

        // Fetch a connection from the pool
        try {
        	conPool = JDBCConnectorAgent.conPool;
	        // The first fetch passes false, while the reconnect paths below pass true. A pool
	        // error here ends the request with status -2.
	        conn =  ((JDBCConnPool) conPool).fetchConnection(false);
        } catch(JDBCConnectionPoolException e) {
            JDBCUtility.logMsg(90006,6);
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            excpObjJ.setStatus(-2);
            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            throw new ConnectionFailureException(excpObjJ);
        }

        // Retry until the pool hands out a connection
        while (conn == null) {
            // Repeated with no pause for as long as the pool returns null. The loop otherwise ends
            // only when the pool throws.
            JDBCUtility.trace(4, 35037);
        	try {
        		conn =  ((JDBCConnPool) conPool).fetchConnection(false);
            } catch(JDBCConnectionPoolException e) {
            	JDBCUtility.logMsg(90006,6);
            	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            	excpObjJ.setStatus(-2);
            	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            	throw new ConnectionFailureException(excpObjJ);
            }
        }
        // Connection is ok
        dbMgr = new JDBCDBManager(conn);
        // do* methods and testDBStatus reach the database through sessionSvcInst. dbMgr and
        // sessionSvcInst must therefore always wrap the current conn, and every reconnect replaces
        // both together.
        sessionSvcInst.setDBManager(dbMgr);
        // Instance field, replaced on every call that reaches this point.
        spRtrvr = new JDBCSPRetriever();
        try {
            // Stored procedure and ASI retrieval run before the verb is checked. Their failures
            // therefore end the request even for an empty or unknown verb.
            spRtrvr.retrieve(bo);
        } catch (JDBCSPRetrieverException sprtrvrExcp) {
            JDBCUtility.logMsg(90008,6);
	        if (JavaConnectorUtil.isTraceEnabled(5))
	        	JDBCUtility.trace(5, bo.dump());
            // From here on the database test picks the exception type. A false result always
            // throws ConnectionFailureException with status -2. A true result leads to a rollback,
            // the connection going back to the pool, and VerbProcessingFailedException with status
            // -1.
            isDBOk = testDBStatus(sessionSvcInst);
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            if ( !isDBOk ) {
                excpObjJ.setStatus(-2);
	            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            	throw new ConnectionFailureException(excpObjJ);
            }
            excpObjJ.setStatus(theStatus);
	        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            try {
            	// Rolled back before the disconnect and release, so the connection is handed back
            	// without pending work from this request.
            	conn.rollback();
            } catch (SQLException srblckExcp) {
            	// Even when the rollback fails, a live database still gets the connection
            	// disconnected and released before VerbProcessingFailedException is thrown.
            	JDBCUtility.logMsg(35022,6, srblckExcp.toString());
            	isDBOk = testDBStatus(sessionSvcInst);
            	if ( !isDBOk ) {
            		excpObjJ.setStatus(-2);
            		throw new ConnectionFailureException(excpObjJ);
            	}
            	try {
                	// A false disconnect result throws ConnectionFailureException with status -2,
                	// and the release is not attempted.
                	boolean closeStat = dbMgr.disconnect();
                    if (!closeStat) {
                    	excpObjJ.setStatus(-2);
                    	throw new ConnectionFailureException(excpObjJ);
                    }
            		((JDBCConnPool)conPool).releaseConnection(conn);
            	} catch(JDBCConnectionPoolException c) {
            		// A pool error on release is not fatal by itself. It is logged, and only a
            		// failed database test turns it into ConnectionFailureException.
            		JDBCUtility.logMsg(35021,6);
            	    isDBOk = testDBStatus(sessionSvcInst);
            	    if (!isDBOk) {
                		excpObjJ.setStatus(-2);                 		
                		throw new ConnectionFailureException(excpObjJ);
                	}
            	}
            	if (isDBOk)
            		throw new VerbProcessingFailedException(excpObjJ);
            	else {
            		excpObjJ.setStatus(-2);            		
            		throw new ConnectionFailureException(excpObjJ);
            	}
            }
        	try {
            	boolean closeStat = dbMgr.disconnect();
                if (!closeStat) {
                	excpObjJ.setStatus(-2);                	
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
        	} catch(JDBCConnectionPoolException c) {
        		JDBCUtility.logMsg(35021,6);
        		isDBOk = testDBStatus(sessionSvcInst);
        	    if (!isDBOk) {
            		excpObjJ.setStatus(-2);                            		
            		throw new ConnectionFailureException(excpObjJ);
        	    }
        	}
        	if (isDBOk)
        		throw new VerbProcessingFailedException(excpObjJ);
        	else {
        		excpObjJ.setStatus(-2);            		
        		throw new ConnectionFailureException(excpObjJ);
        	}
        }

        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	    try {
	        // The business object's name selects what is retrieved. A failure is handled exactly
	        // like the stored procedure failure above.
	        asiRtrvr.retrieve(bo.getName());
	    } catch (JDBCASIRetrieverException asiExcp) {
	        JDBCUtility.logMsg(90007,6);
	        if (JavaConnectorUtil.isTraceEnabled(5))
	        	JDBCUtility.trace(5, bo.dump());
            isDBOk = testDBStatus(sessionSvcInst);
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            if ( !isDBOk ) {
                excpObjJ.setStatus(-2);
	            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            	throw new ConnectionFailureException(excpObjJ);
            }
            excpObjJ.setStatus(theStatus);
	        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            try {
            	conn.rollback();
            } catch (SQLException asiblckExcp) {
            	JDBCUtility.logMsg(35022,6, asiblckExcp.toString());
            	isDBOk = testDBStatus(sessionSvcInst);
            	if ( !isDBOk ) {
            		excpObjJ.setStatus(-2);
            		throw new ConnectionFailureException(excpObjJ);
            	}
            	try {
                	boolean closeStat = dbMgr.disconnect();
                    if (!closeStat) {
                    	excpObjJ.setStatus(-2);
                    	throw new ConnectionFailureException(excpObjJ);
                    }
            		((JDBCConnPool)conPool).releaseConnection(conn);
            	} catch(JDBCConnectionPoolException c) {
            		JDBCUtility.logMsg(35021,6);
            	    isDBOk = testDBStatus(sessionSvcInst);
            	    if (!isDBOk) {
                		excpObjJ.setStatus(-2);                 		
                		throw new ConnectionFailureException(excpObjJ);
                	}
            	}
            	if (isDBOk)
            		throw new VerbProcessingFailedException(excpObjJ);
            	else {
            		excpObjJ.setStatus(-2);            		
            		throw new ConnectionFailureException(excpObjJ);
            	}
            }
        	try {
            	boolean closeStat = dbMgr.disconnect();
                if (!closeStat) {
                	excpObjJ.setStatus(-2);                	
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
        	} catch(JDBCConnectionPoolException c) {
        		JDBCUtility.logMsg(35021,6);
        		isDBOk = testDBStatus(sessionSvcInst);
        	    if (!isDBOk) {
            		excpObjJ.setStatus(-2);                            		
            		throw new ConnectionFailureException(excpObjJ);
        	    }
        	}
        	if (isDBOk)
        		throw new VerbProcessingFailedException(excpObjJ);
        	else {
        		excpObjJ.setStatus(-2);            		
        		throw new ConnectionFailureException(excpObjJ);
        	}
	    }

        /*
         * Process the verb of the business object on the fetched
         * connection; a lost connection is replaced once and the verb retried.
         */
        String iWorkedVerb = null;
        iWorkedVerb = bo.getVerb();
        JDBCUtility.trace(5, 35962, iWorkedVerb);
        // A null or empty verb ends with status -1 after the database test. The connection is
        // disconnected and released without a rollback.
        if ( iWorkedVerb == null || iWorkedVerb.equals("")) {
            JDBCUtility.logMsg(35110,6, bo.getName());
            if (JavaConnectorUtil.isTraceEnabled(5))
            	JDBCUtility.trace(5, bo.dump());
            isDBOk = testDBStatus(sessionSvcInst);
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            if ( !isDBOk ) {
                excpObjJ.setStatus(-2);
	            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            	throw new ConnectionFailureException(excpObjJ);
            }
            excpObjJ.setStatus(theStatus);
	        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
        	try {
            	boolean closeStat = dbMgr.disconnect();
                if (!closeStat) {
                	excpObjJ.setStatus(-2);                	
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
        	} catch(JDBCConnectionPoolException c) {
        		JDBCUtility.logMsg(35021,6);
        		isDBOk = testDBStatus(sessionSvcInst);
        	    if (!isDBOk) {
            		excpObjJ.setStatus(-2);                            		
            		throw new ConnectionFailureException(excpObjJ);
        	    }
        	}
        	if (isDBOk)
        		throw new VerbProcessingFailedException(excpObjJ);
        	else {
        		excpObjJ.setStatus(-2);            		
        		throw new ConnectionFailureException(excpObjJ);
        	}
        }
        // Starts true only so that the first pass runs.
        boolean isRetryOk = true;
        // Runs the verb at most twice. A pass ends the loop unless a verb call failed on attempt
        // 0, the database test then failed, AutoCommit is not "true", and a fresh connection
        // passed the test. Only that case sets isRetryOk and continues. Example: attempt 0 fails
        // with the database down and the reconnect succeeds, so attempt 1 repeats the whole
        // branch. If attempt 1 fails as well, attemptCount is 1, no reconnect is tried, and the
        // failure is thrown.
        for ( int attemptCount = 0; attemptCount < 2 && isRetryOk; attemptCount++ ) {
            // Cleared at the start of every pass, so the continue that ends a successful branch
            // leaves the loop. Only the reconnect paths set it back to true.
            isRetryOk = false;
            if (iWorkedVerb.equals("Create")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doCreate() Begin :");
                try {
                    // Only Create initializes and validates attributes; Update and DeltaUpdate
                    // hand the object straight to their methods. A retried Create runs this step
                    // again on the new connection.
                    CWConnectorUtil.initAndValidateAttributes(bo);
                } catch (DefaultSettingFailedException exp) {
                    // Attribute failures never lead to a retry. After the database test they end
                    // with status -1 or -2, with no rollback.
                    JDBCUtility.logMsg(35023,6);
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
      		            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    	throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
      		        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                 		
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (SpecNameNotFoundException ice) {
                    JDBCUtility.logMsg(90003,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
		                (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    	throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
			        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                 		
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                try {
                    // A JDBCCreateException is the only Create failure that can lead to a
                    // reconnect.
                    theStatus = doCreate(bo, sessionSvcInst);
                } catch (JDBCCreateException cExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35903,6);
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		// Boolean.valueOf is true only for "true" in any case. A missing AutoCommit
            		// property or any other value counts as false and allows the retry.
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // A reconnect needs all three conditions: the database test failed, this is
                    // attempt 0, and AutoCommit is off. Otherwise execution falls to the checks
                    // below.
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        // The old connection is being replaced, so its disconnect result is not
                        // checked and pool errors on release are ignored.
                        try {
                        	boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            // A pool error while reconnecting ends the request with status -2.
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        // When the new connection passes the test, continue starts attempt 1 with
                        // the same verb. If it fails the test, execution falls through to the
                        // ConnectionFailureException just below.
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    // A live database leads to a rollback, the connection going back to the pool,
                    // and VerbProcessingFailedException with the status the verb left, -1 unless
                    // doCreate returned before failing.
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                    	// The rollback comes before the release, so the partial work of the failed
                    	// verb does not go back to the pool with the connection.
                    	conn.rollback();
                    } catch (SQLException scrblckExcp) {
                    	JDBCUtility.logMsg(35024,6, scrblckExcp.toString());
                    	isDBOk = testDBStatus(sessionSvcInst);
                    	if ( !isDBOk ) {
                    		excpObjJ.setStatus(-2);
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
			            try {
			                boolean closeStat = dbMgr.disconnect();
			                if (!closeStat) {
			                    excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			                ((JDBCConnPool)conPool).releaseConnection(conn);
			            } catch(JDBCConnectionPoolException c) {
		                	JDBCUtility.logMsg(35021,6);
			                isDBOk = testDBStatus(sessionSvcInst);
			                if (!isDBOk) {
			                    excpObjJ.setStatus(-2);                 		
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			            }
			            if (isDBOk)
			                throw new VerbProcessingFailedException(excpObjJ);
			            else {
			                excpObjJ.setStatus(-2);
				            throw new ConnectionFailureException(excpObjJ);
			            }
                    }
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
		                isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doCreate() End :");
                // isRetryOk is false here, so this continue ends the loop and moves on to the
                // commit.
                continue;
            }
            if (iWorkedVerb.equals("Update")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doUpdate() Begin :");
                try {
                    // A JDBCUpdateException leads to the reconnect rule below, while a -7 status
                    // does not.
                    theStatus = doUpdate(bo, null, sessionSvcInst);

                    // doUpdate can report -7 as a return value rather than an exception. That case
                    // ends here, inside the loop, with no rollback and no commit. The connection
                    // is disconnected and released. A true database test gives
                    // VerbProcessingFailedException, a false one ConnectionFailureException, and
                    // both carry status -7, not -2.
                    if (theStatus == -7) {
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        // Tested before the disconnect, while dbMgr still holds the connection.
                        boolean isNoRetry = testDBStatus(sessionSvcInst);

                        try {
                            boolean stat = dbMgr.disconnect();
                        ((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {
                            JDBCUtility.logMsg(35021,6);
                           (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        }
                        // True from the database test gives VerbProcessingFailedException, false
                        // gives ConnectionFailureException. The status stays -7 either way.
                        if (isNoRetry)
                            throw new VerbProcessingFailedException(excpObjJ);
                        else
                        	throw new ConnectionFailureException(excpObjJ);

                    }
                } catch (JDBCUpdateException dExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35904,6);
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same reconnect rule as for Create: database test failed, attempt 0,
                    // AutoCommit not "true".
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        try {
                            boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                        conn.rollback();
                    } catch (SQLException srbckExcp) {
                    	JDBCUtility.logMsg(35025,6, srbckExcp.toString());
                    	isDBOk = testDBStatus(sessionSvcInst);
                    	if ( !isDBOk ) {
                    		excpObjJ.setStatus(-2);
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
			            try {
			                boolean closeStat = dbMgr.disconnect();
			                if (!closeStat) {
			                    excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
			                }
                    		((JDBCConnPool)conPool).releaseConnection(conn);
	                	} catch(JDBCConnectionPoolException c) {
	                		JDBCUtility.logMsg(35021,6);
			                isDBOk = testDBStatus(sessionSvcInst);
	                	    if (!isDBOk) {
	                    		excpObjJ.setStatus(-2);                 		
	                    		throw new ConnectionFailureException(excpObjJ);
	                    	}
	                	}
			            if (isDBOk)
			                throw new VerbProcessingFailedException(excpObjJ);
			            else {
			                excpObjJ.setStatus(-2);
				            throw new ConnectionFailureException(excpObjJ);
			            }
			        }
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
		                isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doUpdate() End :");
                continue;
            }
            if (iWorkedVerb.equals(VERB_DELTAUPDATE)) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDeltaUpdate() Begin :");
                try {
                    // Same contract as doUpdate: a -7 return is handled at once, and an exception
                    // may lead to one reconnect.
                    theStatus = doDeltaUpdate(bo, sessionSvcInst);

                    // Handled like the -7 from Update: disconnect and release with no rollback and
                    // no commit, and status -7 on both exception types.
                    if (theStatus == -7) {
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        boolean isNoRetry = testDBStatus(sessionSvcInst);

                        try {
                            boolean stat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {
                            JDBCUtility.logMsg(35021,6);
                           (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        }
                        if (isNoRetry)
                            throw new VerbProcessingFailedException(excpObjJ);
                        else
                        	throw new ConnectionFailureException(excpObjJ);

                    }
                } catch (JDBCDeltaUpdateException dExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35954,6);
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same reconnect rule as for Create and Update.
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        try {
                            boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90056,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                        conn.rollback();
                    } catch (SQLException srbckExcp) {
                    	JDBCUtility.logMsg(35075,6, srbckExcp.toString());
                    	isDBOk = testDBStatus(sessionSvcInst);
                    	if ( !isDBOk ) {
                    		excpObjJ.setStatus(-2);
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
			            try {
			                boolean closeStat = dbMgr.disconnect();
			                if (!closeStat) {
			                    excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
			                }
                    		((JDBCConnPool)conPool).releaseConnection(conn);
	                	} catch(JDBCConnectionPoolException c) {
	                		JDBCUtility.logMsg(35071,6);
			                isDBOk = testDBStatus(sessionSvcInst);
	                	    if (!isDBOk) {
	                    		excpObjJ.setStatus(-2);                 		
	                    		throw new ConnectionFailureException(excpObjJ);
	                    	}
	                	}
			            if (isDBOk)
			                throw new VerbProcessingFailedException(excpObjJ);
			            else {
			                excpObjJ.setStatus(-2);
				            throw new ConnectionFailureException(excpObjJ);
			            }
			        }
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35071,6);
		                isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDeltaUpdate() End :");
                continue;
            }
            if (iWorkedVerb.equals("Retrieve")) {
                // Prune the business object before retrieving it
                try {
                    // Retrieve prunes the object before doRetrieve. Prune failures never lead to a
                    // retry.
                    JDBCBusinessObject.prune(bo);
                } catch (AttributeNotFoundException ibExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    isDBOk = testDBStatus(sessionSvcInst);
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);   
                    		(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (WrongAttributeException watExcp) {
                    // Unlike AttributeNotFoundException, this failure and the three below test the
                    // database only if the release fails. Otherwise they throw
                    // VerbProcessingFailedException with status -1.
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (SpecNameNotFoundException snfExcp) {
                    JDBCUtility.logMsg(90001,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (AttributeValueException avExcp) {
                        JDBCUtility.logMsg(90014,6, bo.getName());
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    	try {
                        	boolean closeStat = dbMgr.disconnect();
                            if (!closeStat) {
                            	excpObjJ.setStatus(-2);
                            	throw new ConnectionFailureException(excpObjJ);
                            }
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                    	} catch(JDBCConnectionPoolException c) {
                    		JDBCUtility.logMsg(35021,6);
                    	    isDBOk = testDBStatus(sessionSvcInst);
                    	    if (!isDBOk) {
                        		excpObjJ.setStatus(-2);                            		
                        		throw new ConnectionFailureException(excpObjJ);
                    	    }
                    	}
                        if (isDBOk)
                    		throw new VerbProcessingFailedException(excpObjJ);
                    	else {
                    		excpObjJ.setStatus(-2);            		
                    		throw new ConnectionFailureException(excpObjJ);

                    	}
                } catch (AttributeNullValueException anExcp) {
                    JDBCUtility.logMsg(90014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                // Retrieve always passes isPartial as false.
                boolean isPartial = false;
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieve() Begin :");
                try {
                    theStatus = doRetrieve(bo, null, isPartial, sessionSvcInst);
                } catch (JDBCRetrieveException sExcp) {
                    JDBCUtility.logMsg(35015,6, bo.getName());
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same reconnect rule as the other verbs. A retry prunes the object again
                    // before retrieving.
                    if ( !isDBOk && attemptCount == 0 && !boolVal) {
                        try {
                            boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                    	conn.rollback();
                    } catch (SQLException dlblckExcp) {
                    	JDBCUtility.logMsg(35022,6, dlblckExcp.toString());
                    	isDBOk = testDBStatus(sessionSvcInst);
                    	if ( !isDBOk ) {
                    		excpObjJ.setStatus(-2);
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
			            try {
			                boolean closeStat = dbMgr.disconnect();
			                if (!closeStat) {
			                    excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			                ((JDBCConnPool)conPool).releaseConnection(conn);
			            } catch(JDBCConnectionPoolException c) {
		                	JDBCUtility.logMsg(35021,6);
			                isDBOk = testDBStatus(sessionSvcInst);
			                if (!isDBOk) {
			                    excpObjJ.setStatus(-2);                 		
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			            }
			            if (isDBOk)
			                throw new VerbProcessingFailedException(excpObjJ);
			            else {
			                excpObjJ.setStatus(-2);
				            throw new ConnectionFailureException(excpObjJ);
			            }
			        }
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
		                isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieve() End :");
                continue;
            }
            // The only verb compared ignoring case. "retrievebycontent" is accepted, while
            // "create" or "delete" in lower case fall to the unknown-verb branch.
            if ( iWorkedVerb.equalsIgnoreCase(VERB_RETRIEVEBYCONTENT)) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieveByContent() Begin :");
                try {
                    // RetrieveByContent uses the same prune as Retrieve, but every prune failure
                    // here tests the database first.
                    JDBCBusinessObject.prune(bo);
                } catch (AttributeNotFoundException ibExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                           		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }catch (WrongAttributeException watExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                          		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);

                	}
                }catch (SpecNameNotFoundException snfExcp) {
                    JDBCUtility.logMsg(90003,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }catch (AttributeValueException aeExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }catch (AttributeNullValueException anExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }

                try {
                	// A JDBCRetrieveException is the only RetrieveByContent failure that can lead
                	// to a reconnect.
                	theStatus = doRetrieveByContent(bo, sessionSvcInst);
                } catch (JDBCRetrieveException sExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35015,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same reconnect rule as the other verbs.
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        try {
                            boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    // Unlike the other verb failures, no rollback is issued here before the
                    // connection is disconnected and released.
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieveByContent() End :");

                continue;
            }
            // Delete first prunes and retrieves the object, and the delete runs only when
            // doRetrieve returns 1. Any other retrieve status skips the delete and is then
            // committed and returned as the verb status.
            if ( iWorkedVerb.equals("Delete")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDelete() Begin :");
                try {
                    // The object is pruned before both the retrieve and the delete.
                    JDBCBusinessObject.prune(bo);
                } catch (AttributeNotFoundException ibExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    isDBOk = testDBStatus(sessionSvcInst);
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    }
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);   
                    		(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (WrongAttributeException watExcp) {
                    JDBCUtility.logMsg(35014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (SpecNameNotFoundException snfExcp) {
                    JDBCUtility.logMsg(90001,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                } catch (AttributeValueException avExcp) {
                        JDBCUtility.logMsg(90014,6, bo.getName());
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    	try {
                        	boolean closeStat = dbMgr.disconnect();
                            if (!closeStat) {
                            	excpObjJ.setStatus(-2);
                            	throw new ConnectionFailureException(excpObjJ);
                            }
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                    	} catch(JDBCConnectionPoolException c) {
                    		JDBCUtility.logMsg(35021,6);
                    	    isDBOk = testDBStatus(sessionSvcInst);
                    	    if (!isDBOk) {
                        		excpObjJ.setStatus(-2);                            		
                        		throw new ConnectionFailureException(excpObjJ);
                    	    }
                    	}
                        if (isDBOk)
                    		throw new VerbProcessingFailedException(excpObjJ);
                    	else {
                    		excpObjJ.setStatus(-2);            		
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                } catch (AttributeNullValueException anExcp) {
                    JDBCUtility.logMsg(90014,6, bo.getName());
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                	try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
                	    isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }

                boolean isPartial = false;
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieve() Begin :");
                try {
                    // The retrieve decides whether the delete runs; its failure can lead to a
                    // reconnect like any verb failure.
                    theStatus = doRetrieve(bo, null, isPartial, sessionSvcInst);
                } catch (JDBCRetrieveException sExcp) {
                    JDBCUtility.logMsg(35015,6, bo.getName());
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same reconnect rule as the other verbs. Attempt 1 starts again from the
                    // prune.
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        try {
                            boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        isDBOk = testDBStatus(sessionSvcInst);
                        if (isDBOk) {
                            isRetryOk = true;
                            continue;
                        }
                    } else;
                    if ( !isDBOk ) {
                        excpObjJ.setStatus(-2);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                		throw new ConnectionFailureException(excpObjJ);
                    } else;
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                    	conn.rollback();
                    } catch (SQLException dlblckExcp) {
                    	JDBCUtility.logMsg(35022,6, dlblckExcp.toString());
                    	isDBOk = testDBStatus(sessionSvcInst);
                    	if ( !isDBOk ) {
                    		excpObjJ.setStatus(-2);
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
			            try {
			                boolean closeStat = dbMgr.disconnect();
			                if (!closeStat) {
			                    excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			                ((JDBCConnPool)conPool).releaseConnection(conn);
			            } catch(JDBCConnectionPoolException c) {
		                	JDBCUtility.logMsg(35021,6);
			                isDBOk = testDBStatus(sessionSvcInst);
			                if (!isDBOk) {
			                    excpObjJ.setStatus(-2);                 		
			                    throw new ConnectionFailureException(excpObjJ);
			                }
			            }
			            if (isDBOk)
			                throw new VerbProcessingFailedException(excpObjJ);
			            else {
			                excpObjJ.setStatus(-2);
				            throw new ConnectionFailureException(excpObjJ);
			            }
			        }
                    try {
                    	boolean closeStat = dbMgr.disconnect();
                        if (!closeStat) {
                        	excpObjJ.setStatus(-2);
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                		((JDBCConnPool)conPool).releaseConnection(conn);
                	} catch(JDBCConnectionPoolException c) {
                		JDBCUtility.logMsg(35021,6);
		                isDBOk = testDBStatus(sessionSvcInst);
                	    if (!isDBOk) {
                    		excpObjJ.setStatus(-2);                            		
                    		throw new ConnectionFailureException(excpObjJ);
                	    }
                	}
                	if (isDBOk)
                		throw new VerbProcessingFailedException(excpObjJ);
                	else {
                		excpObjJ.setStatus(-2);            		
                		throw new ConnectionFailureException(excpObjJ);
                	}
                }
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieve() End :");
                if ( theStatus == 1) {// Delete once the object has been retrieved
                    // Reset so that a JDBCDeleteException reports -1 rather than the 1 left by the
                    // retrieve.
                    theStatus = -1;
                    try {
                        // A failed delete follows the same reconnect and rollback rules as the
                        // other verbs.
                        theStatus = doDelete(bo, sessionSvcInst);
                    } catch (JDBCDeleteException dExcp) {
	                	if (JavaConnectorUtil.isTraceEnabled(5))
		                	JDBCUtility.trace(5, bo.dump());
                        JDBCUtility.logMsg(35913,6);
                        isDBOk = testDBStatus(sessionSvcInst);
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
                		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                        // A retry from the delete reruns prune and doRetrieve on the new
                        // connection before deleting again.
                        if ( !isDBOk && attemptCount == 0  && !boolVal) {
                            try {
                                boolean closeStat = dbMgr.disconnect();
                        		((JDBCConnPool)conPool).releaseConnection(conn);
                            } catch(JDBCConnectionPoolException c) {}
                            try {
                                conn = ((JDBCConnPool)conPool).fetchConnection(true);
                            } catch(JDBCConnectionPoolException c) {
                            	JDBCUtility.logMsg(90006,6);
                            	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                            	excpObjJ.setStatus(-2);
                            	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                            	throw new ConnectionFailureException(excpObjJ);
                            }
                            dbMgr = new JDBCDBManager(conn);
                            sessionSvcInst.setDBManager(dbMgr);
                            isDBOk = testDBStatus(sessionSvcInst);
                            if (isDBOk) {
                                isRetryOk = true;
                                continue;
                            }
                        } else;
                        if ( !isDBOk ) {
                            excpObjJ.setStatus(-2);
                            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    		throw new ConnectionFailureException(excpObjJ);
                        } else;
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        try {
                            conn.rollback();
                        } catch (SQLException srblckExcp) {
                        	JDBCUtility.logMsg(35034,6, srblckExcp.toString());
                        	isDBOk = testDBStatus(sessionSvcInst);
                        	if ( !isDBOk ) {
                        		excpObjJ.setStatus(-2);
                        		throw new ConnectionFailureException(excpObjJ);
                        	}
				            try {
				                boolean closeStat = dbMgr.disconnect();
				                if (!closeStat) {
				                    excpObjJ.setStatus(-2);
				                    throw new ConnectionFailureException(excpObjJ);
				                }
				                ((JDBCConnPool)conPool).releaseConnection(conn);
				            } catch(JDBCConnectionPoolException c) {
				                JDBCUtility.logMsg(35021,6);
				                isDBOk = testDBStatus(sessionSvcInst);
				                if (!isDBOk) {
				                    excpObjJ.setStatus(-2);
				            		throw new ConnectionFailureException(excpObjJ);
				            	}
				            }
				            if (isDBOk)
				                throw new VerbProcessingFailedException(excpObjJ);
				            else {
				                excpObjJ.setStatus(-2);
			                    throw new ConnectionFailureException(excpObjJ);
				            }
				        }
                        try {
                        	boolean closeStat = dbMgr.disconnect();
                            if (!closeStat) {
                            	excpObjJ.setStatus(-2);
                            	throw new ConnectionFailureException(excpObjJ);
                            }
	                		((JDBCConnPool)conPool).releaseConnection(conn);
                    	} catch(JDBCConnectionPoolException c) {
                    		JDBCUtility.logMsg(35021,6);
	                		isDBOk = testDBStatus(sessionSvcInst);
                    	    if (!isDBOk) {
                        		excpObjJ.setStatus(-2);                            		
                        		throw new ConnectionFailureException(excpObjJ);
                    	    }
                    	}
                    	if (isDBOk)
                    		throw new VerbProcessingFailedException(excpObjJ);
                    	else {
                    		excpObjJ.setStatus(-2);            		
                    		throw new ConnectionFailureException(excpObjJ);
                    	}
                    }
                }
                // Logged whether or not the delete ran. No continue is needed: isRetryOk is
                // already false, so the loop ends here.
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDelete() End :");
            } else {
                // Every other verb lands here, including Create, Update, DeltaUpdate, Retrieve or
                // Delete in the wrong case. The connection is handed back, then
                // VerbProcessingFailedException is thrown with status -1.
                JDBCUtility.logMsg(35035,6, iWorkedVerb);
                isDBOk = testDBStatus(sessionSvcInst);
                excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                if ( !isDBOk ) {
                    excpObjJ.setStatus(-2);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            		throw new ConnectionFailureException(excpObjJ);
                }
                excpObjJ.setStatus(theStatus);
                (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
            	try {
                	boolean closeStat = dbMgr.disconnect();
                    if (!closeStat) {
                    	excpObjJ.setStatus(-2);
                    	throw new ConnectionFailureException(excpObjJ);
                    }
            		((JDBCConnPool)conPool).releaseConnection(conn);
            	} catch(JDBCConnectionPoolException c) {
            		JDBCUtility.logMsg(35021,6);
            	    isDBOk = testDBStatus(sessionSvcInst);
            	    if (!isDBOk) {
                		excpObjJ.setStatus(-2);                            		
                		throw new ConnectionFailureException(excpObjJ);
            	    }
            	}
            	if (isDBOk)
            		throw new VerbProcessingFailedException(excpObjJ);
            	else {
            		excpObjJ.setStatus(-2);            		
            		throw new ConnectionFailureException(excpObjJ);
            	}
            }
        }
        // Reached only after a verb branch finished without throwing. This single commit covers
        // everything the verb ran on conn, including a Delete's retrieve and delete. After a retry
        // it covers only the second attempt, since no commit was issued on the first connection
        // before it was released.
        try {
        	// Commit the work and hand the connection back to the pool
	       	JDBCUtility.trace(5, 36014);
            // If the commit throws, the catch below decides the exception type from the database
            // test.
            conn.commit();
	       	JDBCUtility.trace(5, 36015);
            try {
                boolean closeStat = dbMgr.disconnect();
                // A failed disconnect after a successful commit still ends in
                // ConnectionFailureException with status -2.
                if (!closeStat) {
                	theStatus = -2;
                	excpObjJ.setStatus(theStatus);
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
            } catch(JDBCConnectionPoolException c) {
            	  // A pool error after a successful commit is only logged, and theStatus is still
            	  // returned.
            	  JDBCUtility.logMsg(35021,6);
            }
        } catch (SQLException dcmtExcp) {
            // No RSDhashtable message is read on this path. The exception carries whatever status
            // and message it already holds.
            JDBCUtility.logMsg(90005,6, bo.getName());
            isDBOk = testDBStatus(sessionSvcInst);
            if (!isDBOk ) {
            	excpObjJ.setStatus(-2);
            	throw new ConnectionFailureException(excpObjJ);
            }
            try {
                boolean closeStat = dbMgr.disconnect();
                if (!closeStat) {
                	excpObjJ.setStatus(-2);
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
            } catch(JDBCConnectionPoolException c) {
            	JDBCUtility.logMsg(35021,6);
        	    isDBOk = testDBStatus(sessionSvcInst);
        	    if (!isDBOk) {
            		excpObjJ.setStatus(-2);                            		
            		throw new ConnectionFailureException(excpObjJ);
        	    }
        	}
        	if (isDBOk)
        		throw new VerbProcessingFailedException(excpObjJ);
        	else {
        		excpObjJ.setStatus(-2);            		
        		throw new ConnectionFailureException(excpObjJ);
        	}
        }
        // A -7 from Update or DeltaUpdate has already thrown inside the loop, so a -7 here comes
        // from another verb. It is thrown only after the commit above has run. Any other status
        // besides 1 is returned normally, and its message goes only into the exception object.
        if ( theStatus != 1 ) {
            // This is the only place a missing RSDhashtable entry is tolerated; it is traced with
            // the thread name instead.
            if (JDBCConnectorAgent.RSDhashtable.get(Thread.currentThread().getName()) != null) {
                excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                excpObjJ.setStatus(theStatus);
                (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                // The -7 throw comes after the commit and after the exit trace, unlike every other
                // throw in this method.
                if (theStatus == -7) {
                    JDBCUtility.trace(1, 90019, "doVerbFor");
                	throw new VerbProcessingFailedException(excpObjJ);
                }
            } else {
            	JDBCUtility.trace(5, 35038, Thread.currentThread().getName());
            }
        } else;
        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
        // Exit trace, matching the entry trace at the top.
        JDBCUtility.trace(1, 90019, "doVerbFor");
        return theStatus;
    }
}
