/*
 * Carries out a business object's verb on a pooled JDBC connection. doVerbFor takes a connection
 * and loads stored procedure and application specific info. It then runs the create, update, delta
 * update, retrieve, retrieve-by-content or retrieve-then-delete helper, commits, and returns the
 * connection to the pool. On failure it usually rolls back, releases the connection and throws a
 * verb failure, or a connection failure when a ping finds the database unreachable. The helpers
 * walk the object tree: single children go through doChild* and doRecursive*, multi-cardinality
 * children through doContainer*, and each calls back into the per-object operations. Shared state
 * is the per-request spRtrvr field, the session's current JDBCDBManager and the per-thread message
 * in JDBCConnectorAgent.RSDhashtable.
 */
package com.valredor.connectors.JDBC;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.JDBC.exceptions.JDBCASIRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCChildUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCConnectionPoolException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCompareException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCContainerUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBGenericException;
import com.valredor.connectors.JDBC.exceptions.JDBCDBManagerException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCDeltaUpdateException;
import com.valredor.connectors.JDBC.exceptions.JDBCNoOwnershipCreateException;
import com.valredor.connectors.JDBC.exceptions.JDBCQueryBuilderException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCRecursiveSoftDeleteException;
import com.valredor.connectors.JDBC.exceptions.JDBCRetrieveException;
import com.valredor.connectors.JDBC.exceptions.JDBCSPRetrieverException;
import com.valredor.connectors.JDBC.exceptions.JDBCSoftDeleteException;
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
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.VerbProcessingFailedException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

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
    /**
     * Matched case-sensitively in doVerbFor, while VERB_RETRIEVEBYCONTENT is matched ignoring
     * case. doDeltaUpdate compares each object's own verb against the literal "DeltaUpdate" rather
     * than this constant.
     */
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
        // The matching exit trace is written only before a normal return or before the -7 failure
        // at the end. Every other throw leaves this entry trace without a matching exit.
        JDBCUtility.trace( 1, 90018, "doVerbFor");

        // The dump is built only when level-5 tracing is enabled and the object is non-null. The
        // null case is rejected just below, before any connection is taken.
        if (bo != null && JavaConnectorUtil.isTraceEnabled(5))
        	JDBCUtility.trace(5, bo.dump());
        // theStatus starts at -1 and is the status put into the exception object for verb failures
        // until a do* helper assigns its own result. Connection failures use -2 instead. Whatever
        // it holds after the verb loop and the commit becomes the method's return value.
        int theStatus = -1;
        // isDBOk holds the latest testDBStatus ping result. Every failure path uses it to choose
        // the exception. ConnectionFailureException with status -2 means the database did not
        // answer. VerbProcessingFailedException means the database answered and the verb itself
        // failed.
        boolean isDBOk = true;
        // One exception object is reused on every failure path. Its message comes from the
        // RSDhashtable entry stored under the current thread's name. That entry must exist
        // whenever a failure path calls get(...).toString(), or the call itself fails with a
        // NullPointerException.
        CWConnectorExceptionObject excpObjJ = new CWConnectorExceptionObject();
        // A null object is rejected before any connection is taken, so nothing needs releasing.
        // The thread's RSDhashtable entry is removed so a later request on the same thread does
        // not pick up this message.
        if ( bo == null ) {
            JDBCUtility.logMsg(35109, 6);
            excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            excpObjJ.setStatus(theStatus);
            (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());

            throw new VerbProcessingFailedException(excpObjJ);
        }

        // Check to see if user specified a custom verb if so call it
        String customVerbText = bo.getVerbAppText(bo.getVerb());
        String customBOH = null;
        // When the verb's application text contains CustomBOH=, the named handler takes over the
        // whole request. No pooled connection, stored procedure retriever or commit from this
        // method is used, and the handler's return value is returned unchanged.
        if (customVerbText != null && (customVerbText.indexOf("CustomBOH=") != -1)) {
            // The class name is everything after the first '=' in the whole text, not necessarily
            // the '=' of the marker. Example: "CustomBOH=MyHandler" loads
            // com.valredor.connectors.JDBC.MyHandler.
            customBOH = customVerbText.substring(customVerbText.indexOf("=")+1, customVerbText.length());
            // The class is always looked up in this package. It must implement
            // JDBCBOhandlerInterface and be instantiable through an accessible no-argument
            // constructor. If the cast fails, the resulting ClassCastException falls into the
            // generic Exception handler below.
            String className = "com.valredor.connectors.JDBC." + customBOH;
            try {
            	Class cls = Class.forName(className);
            	JDBCBOhandlerInterface bohInterface = (JDBCBOhandlerInterface)cls.newInstance();
            	return bohInterface.doVerbForCustom(bo);
		}catch (ClassNotFoundException e) {
            // Class-not-found, access and instantiation failures are all reported as connection
            // failures with status -2. The exception text is the message, not an RSDhashtable
            // entry, and the entry is not removed on these paths.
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
            // A verb failure raised by the custom handler is rethrown as a new
            // VerbProcessingFailedException that carries only its text. Its status is theStatus,
            // still at its initial -1.
            JDBCUtility.logMsg(35918, 6, e.toString());
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new VerbProcessingFailedException(excpObjJ);
		} catch (ConnectionFailureException e) {
            // A connection failure from the custom handler is rewrapped with status -2 and the
            // original exception's text as its message.
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		} catch (Exception e) {
            // Any other exception from the custom handler ends as a connection failure with status
            // -2. This includes runtime exceptions and a ClassCastException from the interface
            // cast.
            JDBCUtility.logMsg(35918, 6, e.toString());
            theStatus = -2;
            excpObjJ.setMsg(e.toString());
            excpObjJ.setStatus(theStatus);
            throw new ConnectionFailureException(excpObjJ);
		}
        }
        // The pool is the static JDBCConnectorAgent.conPool. It is held here as Object, cast to
        // JDBCConnPool at each use, and shared by all requests.
        Object conPool = null;
        // The session services object carries the JDBCDBManager that every do* helper reads. After
        // a reconnect a new manager is set into it, so the helpers always work on the current
        // connection.
        JDBCSessionServices sessionSvcInst = new JDBCSessionServices();
        JDBCDBManager dbMgr = null;
        Connection conn = null;

        // Fetch a connection from the pool
        try {
        	conPool = JDBCConnectorAgent.conPool;
	        // The first fetch passes false, while the reconnect path inside the verb loop passes
	        // true. A pool exception here ends the request with status -2. A null connection drops
	        // into the retry loop below.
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
            // Each pass traces and asks the pool again with no pause between attempts. The loop
            // ends only when a connection is returned or the pool throws, and a throw is reported
            // as a connection failure with status -2.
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
        sessionSvcInst.setDBManager(dbMgr);
        // A fresh retriever is stored in the spRtrvr field for this request. doCreate, doUpdate,
        // doRetrieve and the other helpers read stored procedure info from that field, so it must
        // be set before any of them runs.
        spRtrvr = new JDBCSPRetriever();
        try {
            // Loads the stored procedure info for this object. On failure the handler follows the
            // pattern used by every later failure: ping the database and throw a status -2
            // connection failure if it is down. Otherwise it rolls back, disconnects, releases,
            // and throws a verb failure carrying theStatus.
            spRtrvr.retrieve(bo);
        } catch (JDBCSPRetrieverException sprtrvrExcp) {
            JDBCUtility.logMsg(90008,6);
	        if (JavaConnectorUtil.isTraceEnabled(5))
	        	JDBCUtility.trace(5, bo.dump());
            // The ping runs before the message is read from RSDhashtable. When the ping fails, the
            // connection is neither rolled back nor released before the connection failure is
            // thrown.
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
            	// Rollback undoes whatever was done on this connection before the failure. If
            	// rollback itself throws, the nested handler pings again and still disconnects and
            	// releases the connection when the database answers.
            	conn.rollback();
            } catch (SQLException srblckExcp) {
            	JDBCUtility.logMsg(35022,6, srblckExcp.toString());
            	isDBOk = testDBStatus(sessionSvcInst);
            	if ( !isDBOk ) {
            		excpObjJ.setStatus(-2);
            		throw new ConnectionFailureException(excpObjJ);
            	}
            	try {
                	// A false result from disconnect counts as a connection failure and skips
                	// releaseConnection. On that path the connection is not handed back to the
                	// pool.
                	boolean closeStat = dbMgr.disconnect();
                    if (!closeStat) {
                    	excpObjJ.setStatus(-2);
                    	throw new ConnectionFailureException(excpObjJ);
                    }
            		((JDBCConnPool)conPool).releaseConnection(conn);
            	} catch(JDBCConnectionPoolException c) {
            		// A pool release failure is only logged when the ping still succeeds. The verb
            		// failure built above is thrown afterwards.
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
        	// Normal failure exit after a successful rollback: disconnect, release, then throw the
        	// verb failure built above with theStatus -1.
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

        // The application specific info is loaded here only so that a missing definition fails
        // early. Each do* helper loads it again by object name with its own retriever.
        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	    try {
	        asiRtrvr.retrieve(bo.getName());
	    } catch (JDBCASIRetrieverException asiExcp) {
	        // Handled with the same ping, rollback, disconnect, release and throw sequence as a
	        // stored procedure info failure.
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
        // The verb chooses one branch of the loop below. Names are matched exactly, except
        // RetrieveByContent, which ignores case.
        iWorkedVerb = bo.getVerb();
        JDBCUtility.trace(5, 35962, iWorkedVerb);
        // A missing or empty verb fails the request. This path pings, disconnects and releases the
        // connection without calling rollback.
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
        // The loop runs at most twice. Each pass clears isRetryOk, and only a successful reconnect
        // after a failure sets it again. Example: on attempt 0 doCreate throws, the ping fails and
        // AutoCommit is off, so a new connection is fetched, pinged successfully and the pass
        // continues. Attempt 1 runs Create again from the start. A second failure is reported
        // normally because attemptCount is then 1.
        boolean isRetryOk = true;
        for ( int attemptCount = 0; attemptCount < 2 && isRetryOk; attemptCount++ ) {
            isRetryOk = false;
            // Create first applies default values and validates the attributes through
            // CWConnectorUtil. A failure in either step is reported like any other verb failure,
            // and doCreate is not called.
            if (iWorkedVerb.equals("Create")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doCreate() Begin :");
                try {
                    CWConnectorUtil.initAndValidateAttributes(bo);
                } catch (DefaultSettingFailedException exp) {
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
                    // doCreate returns 1, or -1 when application specific info is missing. Both
                    // results continue to the commit below, and -1 is then returned to the caller
                    // as the final status.
                    theStatus = doCreate(bo, sessionSvcInst);
                } catch (JDBCCreateException cExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35903,6);
                    // The ping after a failed create tells whether the connection itself was lost,
                    // which is the only case that can lead to a retry below.
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		// AutoCommit is read from the configuration on each failure. Boolean.valueOf
            		// returns false for a missing property, so a missing AutoCommit setting still
            		// allows the retry.
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // A retry happens only on the first attempt, only when the ping failed, and
                    // only when AutoCommit is off. The old connection is dropped and the whole
                    // verb runs again on a new one.
                    if ( !isDBOk && attemptCount == 0  && !boolVal) {
                        try {
                        	// The disconnect result is ignored and a pool exception is swallowed,
                        	// because the old connection is discarded either way.
                        	boolean closeStat = dbMgr.disconnect();
                    		((JDBCConnPool)conPool).releaseConnection(conn);
                        } catch(JDBCConnectionPoolException c) {}
                        try {
                            // The replacement connection is fetched with true, unlike the first
                            // fetch, which passes false. A pool exception here ends the request
                            // with status -2.
                            conn = ((JDBCConnPool)conPool).fetchConnection(true);
                        } catch(JDBCConnectionPoolException c) {
                        	JDBCUtility.logMsg(90006,6);
                        	excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        	excpObjJ.setStatus(-2);
                        	(JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        	throw new ConnectionFailureException(excpObjJ);
                        }
                        // The new manager must go into sessionSvcInst, since the helpers take
                        // their manager from the session rather than from conn.
                        dbMgr = new JDBCDBManager(conn);
                        sessionSvcInst.setDBManager(dbMgr);
                        // Only a successful ping on the new connection sets isRetryOk and restarts
                        // the loop. Otherwise isDBOk stays false and the check below throws a
                        // status -2 connection failure.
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
                    // theStatus is still -1 here, because doCreate threw before it could assign a
                    // result.
                    excpObjJ.setStatus(theStatus);
                    (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                    try {
                    	// Rollback undoes the partial create, including child rows already
                    	// inserted, before the connection goes back to the pool.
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
                // Reaching continue with isRetryOk still false ends the loop after this single
                // pass.
                JDBCUtility.TimingStats(TIMSTATLVL1, "doCreate() End :");
                continue;
            }
            // Update passes a null old object, so doUpdate reads the current row itself, for
            // update, before changing anything.
            if (iWorkedVerb.equals("Update")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doUpdate() Begin :");
                try {
                    theStatus = doUpdate(bo, null, sessionSvcInst);

                    // doUpdate returns -7 when the current row was not found. The connection is
                    // released without a rollback or commit. The ping result, which is true when
                    // the database answers despite the variable name, picks
                    // VerbProcessingFailedException over ConnectionFailureException.
                    if (theStatus == -7) {
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                        excpObjJ.setStatus(theStatus);
                        (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                        boolean isNoRetry = testDBStatus(sessionSvcInst);

                        try {
                            // The disconnect result is ignored here, unlike on the other release
                            // paths. A pool failure is logged and the thread's entry is removed
                            // again.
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
                } catch (JDBCUpdateException dExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35904,6);
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		// Same retry rule as for Create: one reconnect on the first attempt when the
            		// ping fails and AutoCommit is off. The retried pass calls doUpdate from the
            		// start, including its own read of the current row.
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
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
                    // With theStatus still -1, the failure is reported as a verb failure after
                    // rollback, disconnect and release.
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
            // DeltaUpdate follows the same structure as Update. Inside doDeltaUpdate, the verb
            // carried by the object and by each of its children decides whether a row is created,
            // updated or deleted.
            if (iWorkedVerb.equals(VERB_DELTAUPDATE)) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDeltaUpdate() Begin :");
                try {
                    theStatus = doDeltaUpdate(bo, sessionSvcInst);

                    // Handled like the Update case: the connection is released without a rollback,
                    // and the ping result picks the exception type.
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
                    // Same single-reconnect rule as the other verbs: first attempt only, ping
                    // failed, and AutoCommit off.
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
            // Retrieve prunes the object before reading. Each prune failure releases the
            // connection and fails the verb.
            if (iWorkedVerb.equals("Retrieve")) {
                // Prune the business object before retrieving it
                try {
                    JDBCBusinessObject.prune(bo);
                } catch (AttributeNotFoundException ibExcp) {
                    // This handler pings before choosing the exception. The handlers for the other
                    // prune failures set status -1 first and ping only if releasing the connection
                    // fails.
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
                // isPartial false makes doRetrieve use the plain before, main and after retrieve
                // procedures. A query error fails at once, without the for-update retry.
                boolean isPartial = false;
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieve() Begin :");
                try {
                    // doRetrieve returns 1 when one row was read, -7 when none matched, and -1
                    // when application specific info is missing. The last two are not handled
                    // here; they are handled after the commit at the end.
                    theStatus = doRetrieve(bo, null, isPartial, sessionSvcInst);
                } catch (JDBCRetrieveException sExcp) {
                    JDBCUtility.logMsg(35015,6, bo.getName());
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same single-reconnect rule: a retry happens only on the first attempt, when
                    // the ping failed and AutoCommit is off.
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
                    	// Rollback also runs after a failed read, so any work done on this
                    	// connection by the before-retrieve procedure is undone.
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
            // RetrieveByContent is matched ignoring case. Its prune handlers all ping before
            // choosing the exception, unlike those in the Retrieve and Delete branches.
            if ( iWorkedVerb.equalsIgnoreCase(VERB_RETRIEVEBYCONTENT)) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doRetrieveByContent() Begin :");
                try {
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
                	// doRetrieveByContent returns 1, -7 when no row matched, -5 when more than one
                	// row matched, and -1 when application specific info is missing. After the
                	// commit, -5 and -1 are returned to the caller and -7 is thrown.
                	theStatus = doRetrieveByContent(bo, sessionSvcInst);
                } catch (JDBCRetrieveException sExcp) {
	                if (JavaConnectorUtil.isTraceEnabled(5))
	                	JDBCUtility.trace(5, bo.dump());
                    JDBCUtility.logMsg(35015,6, bo.getName());
                    isDBOk = testDBStatus(sessionSvcInst);
                    excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
            		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
            		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                    // Same single-reconnect rule as the other verbs.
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
                    // This failure path disconnects and releases the connection directly, without
                    // calling rollback first.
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
            // Delete reads the object first and deletes only when exactly one row was found. A
            // delete of a missing row therefore ends with status -7 instead of a delete statement,
            // and a second matching row fails the read.
            if ( iWorkedVerb.equals("Delete")) {
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDelete() Begin :");
                try {
                    JDBCBusinessObject.prune(bo);
                } catch (AttributeNotFoundException ibExcp) {
                    // As in the Retrieve branch, only the AttributeNotFoundException handler pings
                    // before choosing the exception.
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

                // The read is not for update, so a query error is not retried and the plain
                // retrieve procedures run.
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
                // theStatus is reset to -1 before the delete. If doDelete throws, the exception
                // carries -1 rather than the 1 from the read.
                if ( theStatus == 1) {// Delete once the object has been retrieved
                    theStatus = -1;
                    try {
                        // doDelete returns 1, or -1 when application specific info is missing.
                        // Both results reach the commit.
                        theStatus = doDelete(bo, sessionSvcInst);
                    } catch (JDBCDeleteException dExcp) {
	                	if (JavaConnectorUtil.isTraceEnabled(5))
		                	JDBCUtility.trace(5, bo.dump());
                        JDBCUtility.logMsg(35913,6);
                        isDBOk = testDBStatus(sessionSvcInst);
                        excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                		String bFalse = JDBCConfigProps.config.getProperty("AutoCommit");
                		boolean boolVal = Boolean.valueOf(bFalse).booleanValue();
                        // A reconnect here restarts the whole Delete branch, so the object is
                        // pruned and read again before the second delete attempt.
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
                            // Rollback undoes rows already deleted by doDelete, such as container
                            // children removed before a later step failed.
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
                // No continue is needed here: isRetryOk is false on this path, so the loop ends on
                // its own.
                JDBCUtility.TimingStats(TIMSTATLVL1, "doDelete() End :");
            } else {
                // Reached only when no branch matched, since every earlier branch ends with
                // continue. The unknown verb fails after the connection is released.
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
        try {
        	// Commit the work and hand the connection back to the pool
	       	JDBCUtility.trace(5, 36014);
            // The commit runs after every successful pass, including reads, so work done by before
            // and after retrieve procedures is committed too.
            conn.commit();
	       	JDBCUtility.trace(5, 36015);
            try {
                // A false disconnect after a successful commit still throws a connection failure
                // with status -2, even though the work has already been committed.
                boolean closeStat = dbMgr.disconnect();
                if (!closeStat) {
                	theStatus = -2;
                	excpObjJ.setStatus(theStatus);
                	throw new ConnectionFailureException(excpObjJ);
                }
        		((JDBCConnPool)conPool).releaseConnection(conn);
            } catch(JDBCConnectionPoolException c) {
            	  // A pool release failure after the commit is only logged, and the verb result is
            	  // still returned.
            	  JDBCUtility.logMsg(35021,6);
            }
        } catch (SQLException dcmtExcp) {
            // A failed commit pings first and throws a status -2 connection failure if the
            // database is down. Otherwise it disconnects, releases and throws a verb failure. This
            // handler does not copy a message from RSDhashtable.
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
        // A status of 1 skips this block. Example: Retrieve matches no row, doRetrieve returns -7,
        // the loop ends and the commit runs. Here the thread's message is then copied and a
        // VerbProcessingFailedException with status -7 is thrown. When no message is stored for
        // the thread, only a trace is written and -7 is returned.
        if ( theStatus != 1 ) {
            if (JDBCConnectorAgent.RSDhashtable.get(Thread.currentThread().getName()) != null) {
                excpObjJ.setMsg((JDBCConnectorAgent.RSDhashtable).get(Thread.currentThread().getName()).toString());
                excpObjJ.setStatus(theStatus);
                (JDBCConnectorAgent.RSDhashtable).remove(Thread.currentThread().getName());
                // -7 is the only result thrown after the commit. Other results that are not 1,
                // such as -1 or -5, are returned, and the message copied into excpObjJ is not
                // passed on.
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
        // The thread's RSDhashtable entry has been removed on this normal path, so the next
        // request on this thread starts without a stale message.
        JDBCUtility.trace(1, 90019, "doVerbFor");
        return theStatus;
    }

	/**
	 * Reads one row matching whatever attributes of busObject are set. The before-procedure and
	 * copy attributes run first. Then either the retrieve-by-content procedure runs, or a
	 * generated query runs and its first row is copied into the attributes. The after-procedure
	 * and a recursive retrieve of the children follow. Returns 1, -7 when no row matched, -5 when
	 * more than one matched, and -1 when application specific info is missing. Other failures
	 * throw JDBCRetrieveException.
	 */
	private int doRetrieveByContent(CWConnectorBusObj busObject,
			                        JDBCSessionServices cspSession) 
			throws JDBCRetrieveException
	{
		JDBCUtility.trace(1, 90018, "doRetrieveByContent");
		ResultSet resultSet = null;
		// set to 1 when more than one row matched the content
		int blankRowRet = 0;
		JDBCConfigProps.config.getProperty("DateFormat");
		// status stays 1. Every other result, whether -7, -5 or -1, is returned directly from its
		// own path.
		int status = 1;
		// isStrictSyntax holds the result of the first next() call, which is true when the query
		// matched at least one row.
		boolean isStrictSyntax = false;
		Vector preparedStmtValues = null;
		JDBCStoredProcedureInfo spInfo = null;
		JDBCDBManager dbManager = cspSession.getDBManager();
		try
		{
        	// The SINGLE mode is passed for this object, as in doRetrieve; doContainerRetrieve
        	// passes CONTAINER for container children.
        	dbManager.execSP(spRtrvr.getSPBeforeRetrieveByContent(busObject.getName()), 
        			        busObject, "SINGLE");
		}
		catch (JDBCDBManagerException e)
		{
			JDBCUtility.logMsg(37005, 6);
			throw new JDBCRetrieveException();
		}
		
		try
		{
			// Copy attributes are set with no parent object before the query is built or the
			// procedure runs.
			JDBCBusinessObject.setCopyAttributes(busObject, null);
		}
		catch (WrongAttributeException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeNotFoundException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeNullValueException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}
		catch (AttributeValueException e)
		{
			JDBCUtility.logMsg(90000, 6,
					           String.valueOf(0), busObject.getName());
			throw new JDBCRetrieveException();
		}

		// A configured retrieve-by-content procedure replaces the generated query. On that path no
		// row checks are made, so the method then returns neither -7 nor -5.
		spInfo = spRtrvr.getSPForRetrieveByContent(busObject.getName());
		if (spInfo == null)
		{
			try
			{
				preparedStmtValues = JDBCQueryBuilder.retrieveByContentSQL(busObject);
			}
	        catch (JDBCQueryBuilderException e)	
			{
	        	JDBCUtility.logMsg(35026, 6);
	        	throw new JDBCRetrieveException();
			}
			try
			{
				// The vector from the query builder is applied to the manager's prepared
				// statement, and execPrepStmt then runs it and returns the result set.
				dbManager.setValuesOnPrepStmt(preparedStmtValues);
				resultSet = dbManager.execPrepStmt();
			}
			catch (JDBCDBManagerException e)
			{
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCRetrieveException();
			}
			try
			{
				isStrictSyntax = resultSet.next();
			}
			catch (SQLException e)
			{
				JDBCUtility.logMsg(35016, 
		                           6, busObject.getName(), e.getMessage());
				throw new JDBCRetrieveException();
			}
			// No matching row: the result set and the statement are closed, and -7 is returned
			// without running the after-procedure or the recursive retrieve.
			if (!isStrictSyntax)
	        {
	        	JDBCUtility.logMsg(35030, 
	        			           6, busObject.getName());
	        	try
	            {
	        		if (resultSet != null)
	        		{
	        			resultSet.close();
	        			try
	        			{
	        				dbManager.closePrepStmt();
	        			}
	        			catch (JDBCDBManagerException e)
	        			{
	        				JDBCUtility.logMsg(37012,
	        						           6);	            	
	        				throw new JDBCRetrieveException();
	        			}
	        		}
	            	return -7;
	            }
	            catch (SQLException e)
	            {
	            	JDBCUtility.logMsg(37000, 6, e.toString());	            	
	            	throw new JDBCRetrieveException();
	            }
	        }
			boolean rowsLeft = true;
			int i = 0;
			try
			{
				JDBCASIRetriever asiRetriever = new JDBCASIRetriever();
				JDBCAppSpecInfo appSpecInfo = asiRetriever.retrieve(busObject.getName());		
				// blankRowCol is the 1-based result column and advances only for attributes that
				// are actually read. Example: for attributes [id, orders child, name, spParam], id
				// reads column 1, the child and the procedure attribute are skipped, and name
				// reads column 2.
				int blankRowCol = 1;
				// The last attribute is never read. Every attribute loop in this handler stops at
				// getAttrCount() - 1.
				for (i = 0; i < busObject.getAttrCount() - 1; i++)
				{
					if((JDBCBusinessObject.isSPAttribute(busObject, i) == true) ||
					   (JDBCBusinessObject.isPlaceHolder(busObject, i) == true))
					{
						// Ignore stored procedure attributes and HLO place holders
						continue;
					}
					Date attrValueDate = null;
					java.sql.Timestamp sqlAttrValueTimestamp = null;
					Clob clobAttr = null;
					String attrValueStr = null;
					// Child object attributes consume no column; doRecursiveRetrieve fills them
					// later.
					if (!busObject.isObjectType(i))
					{
						// if attribute is not an ABO
						// checking if it is of date type
						if(busObject.getTypeNum(i) == 6)
						{
							// A non-timestamp date uses only the first whitespace-separated token
							// of DateFormat. Example: "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd",
							// so no time part is written.
							String tmpStr = JDBCConfigProps.config.getProperty("DateFormat");
		                    DateFormat df;
		                    if (appSpecInfo.getAttributeInfo(i).getIsTimeStamp())
		                    {
			                    df = new SimpleDateFormat(tmpStr);		                    	
		                    }
		                    else
		                    {
		                    	// If date format from configuration file (passed to Connector at startup)
		                    	// has date and time, but the date/time here does not have time, then use
		                    	// only the date part of the date format from configuration file.
		                    	StringTokenizer tok = new StringTokenizer(tmpStr);
		                    	tmpStr = tok.nextToken();
		                    	df = new SimpleDateFormat(tmpStr);
		                    }
							// A date column is read with getDate and a timestamp column with
							// getTimestamp. Either way exactly one column is consumed.
							if (!appSpecInfo.getAttributeInfo(i).getIsTimeStamp())
							{
								attrValueDate = resultSet.getDate(blankRowCol);
								blankRowCol++;
							}
							else
							{
								sqlAttrValueTimestamp = resultSet.getTimestamp(blankRowCol);
								blankRowCol++;
							}
							if (sqlAttrValueTimestamp != null)
							{
								// The timestamp is turned into a java.util.Date so that both kinds
								// go through the same formatter below.
								attrValueDate = new Date(sqlAttrValueTimestamp.getTime());
							}
	                        if (attrValueDate != null)
	                        {
		                        try
		                        {
		                        	attrValueStr = df.format(attrValueDate);
		                        }
		                        catch (IllegalArgumentException ex)
		                        {
		                        	JDBCUtility.logMsg(90013,
		                                       6, String.valueOf(i), busObject.getName());	
		                        	throw new JDBCRetrieveException();
		                        }
	                        }
						}
						else
						{
							// Byte array columns are read as bytes and turned into a string by
							// JDBCUtility. CLOB columns are read whole through getClobData, and a
							// null CLOB stays null.
							if (appSpecInfo.getAttributeInfo(i).isByteArray())
							{
								attrValueStr = JDBCUtility.byteArray2String(resultSet.getBytes(blankRowCol));	
								blankRowCol++;
							}
							else
							{
								if (appSpecInfo.getAttributeInfo(i).getCLOBType())
								{
									clobAttr = resultSet.getClob(blankRowCol);
									blankRowCol++;
									attrValueStr = (clobAttr != null) ? getClobData(clobAttr, clobAttr.length()) : null;
								}
								else
								{
									attrValueStr = resultSet.getString(blankRowCol);
									blankRowCol++;
								}
							}
					    }
						// if a column has null value, check for a database specific
						// null value, and if none, use default null value
	                    if (attrValueStr == null)
	                    {
	                        // A null column becomes either the attribute's database-specific null
	                        // string or the connector's ignore value, as the attribute info
	                        // chooses. The info is loaded again here by object name.
	                        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	                        JDBCAppSpecInfo specInfo = asiRtrvr.retrieve(busObject.getName());
	                        JDBCAttributeInfo objAttrInfo = specInfo.getAttributeInfo(i);
	                        if (objAttrInfo.getUseNullValue() == true)
	                        {
                            	attrValueStr = objAttrInfo.getNullValueStr(); // use the DB Specific null value
                            }
                            else
                            {
                            	attrValueStr = JavaConnectorUtil.getIgnoreValue(); // use CW DEFAULT null value
                            }
                        }
						JDBCUtility.trace(5,
					                      90009, busObject.getAttrName(i), attrValueStr);
						busObject.setStringValue(i, attrValueStr);	
					}
				}
			}
			catch (JDBCASIRetrieverException e)
			{
				JDBCUtility.logMsg(90007, 6);
				// Missing application specific info ends the method with -1, but the finally block
				// below still runs first.
				return -1;
			}
			catch (AttributeNotFoundException e)
			{
				JDBCUtility.logMsg(34009,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (AttributeValueException e)
			{
				JDBCUtility.logMsg(90000,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (WrongAttributeException e)
			{
				JDBCUtility.logMsg(34019,
						           6, String.valueOf(i), busObject.getName());
				throw new JDBCRetrieveException();
			}
			catch (SQLException e)
			{
				JDBCUtility.logMsg(35016, 6,
						           busObject.getName(), e.getMessage());
				throw new JDBCRetrieveException();
			}
			finally
			{
				try
				{
					// This runs on every exit from the block above, including the -1 return. A
					// second row keeps rowsLeft true; otherwise the result set is closed here.
					if (!resultSet.next())
					{
						rowsLeft = false;
						if (resultSet != null)
						{
							resultSet.close();
						}
					}
				}
				catch(SQLException e)
				{
					JDBCUtility.logMsg(37000, 6, e.toString());
					throw new JDBCRetrieveException();
				}
			}
			// A second row sets blankRowRet. The method still runs the after-procedure and the
			// recursive retrieve with the first row's values before returning -5.
			if (rowsLeft == true)
			{
				JDBCUtility.trace(4,
						          35017);
				blankRowRet = 1;
				try
				{
					if (resultSet != null)
					{
						resultSet.close();
					}
				}
				catch (SQLException e)
				{
					JDBCUtility.logMsg(37000, 6, e.toString());	
					throw new JDBCRetrieveException();
				}					
			}
		}
		else
		{
			try
			{
				// The procedure is expected to fill busObject itself; its result is not inspected
				// here.
				dbManager.execSP(spInfo, busObject, "SINGLE");
			}
			catch (JDBCDBManagerException e)
			{
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCRetrieveException();					
			}
		}			
		try
		{
			// The after-procedure runs on both the query and the procedure paths, before the
			// children are retrieved.
			dbManager.execSP(spRtrvr.getSPAfterRetrieveByContent(busObject.getName()), 
					        busObject, "SINGLE");
		}
		catch (JDBCDBManagerException e)
		{
			JDBCUtility.logMsg(37005, 6);
			throw new JDBCRetrieveException();
		}			

		try
		{
			// Children are retrieved with forUpdate false, so the plain before and after retrieve
			// procedures apply to them.
			doRecursiveRetrieve(busObject, false, cspSession);
		}
		catch (JDBCRecursiveRetrieveException e)
		{
			JDBCUtility.logMsg(35901, 6);
			throw new JDBCRetrieveException();
		}
		JDBCUtility.trace(1,
				          90019, "doRetrieveByContent");
		if (blankRowRet == 1)
		{
			JDBCUtility.logMsg(35017, 6);
			return -5;
		}
		return status;		
	}

    /**
    * private class method to retrieve an object.
    * Returns -7 when no row was found, -1 when the application specific info could not be loaded.
    */
    private int doRetrieve(CWConnectorBusObj cw_bo,	CWConnectorBusObj cw_bo_parent, final boolean forUpdate,  JDBCSessionServices sessionService) throws JDBCRetrieveException	{
        String tmpStr = null;


        //Trace 1 Monitoring Point
        JDBCUtility.trace(1,90018, "doRetrieve");

        // Reads the row identified by cw_bo's keys into cw_bo and then retrieves its children.
        // Returns 1 on success, -7 when no row matched, and -1 when application specific info is
        // missing. A second matching row throws JDBCRetrieveException.
        JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
        JDBCAppSpecInfo asi = null;

        try	{
            // -1 is returned rather than thrown. doVerbFor passes it on as its result, and
            // doNoOwnershipCreate fails because the result is not 1.
            asi = asiRtrvr.retrieve(cw_bo.getName());
        } catch (JDBCASIRetrieverException e)	{
            JDBCUtility.logMsg(90007, 6);
            return -1;
        }
        // Every active primary or foreign key must be set before the read; otherwise the retrieve
        // fails.
        if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(cw_bo) == -1)	{
            JDBCUtility.logMsg(35018, 6, cw_bo.getName());
            throw new JDBCRetrieveException();
        }

        // A wrapper has no row of its own. Its procedures and query are skipped, and only its
        // children are retrieved.
        if (!asi.getIsWrapper())
        {
            ResultSet rsSet = null;
            int offset = 1;
            // retrieveSPFlag stays 1 when a retrieve procedure exists. A value of 0 means the
            // generated query below is used instead.
            int retrieveSPFlag = 1;
            Vector queryInfo = null;
            String retryCntStr  = null;
            String retryIntStr  = null;
            int retryCnt = 0;
            int retryInt = 0;
            int retryFlag = 0;
            boolean retry = false;
            int retryCounter = 0;
            int retryCounterHardCk = 0;

            JDBCDBManager dbMgr = sessionService.getDBManager();
            try	{
                // forUpdate selects the ForUpdate variants of the before, main and after
                // procedures, and it is the only case in which a failed query is retried.
                if (forUpdate)	{
                    dbMgr.execSP(spRtrvr.getSPBeforeRetrieveForUpdate(cw_bo.getName()), cw_bo, "SINGLE");
                }
                else	{
                    dbMgr.execSP(spRtrvr.getSPBeforeRetrieve(cw_bo.getName()), cw_bo, "SINGLE");
                }
            }
            catch(JDBCDBManagerException e)	{
                JDBCUtility.logMsg(37005, 6);
                throw new JDBCRetrieveException();
            }

            try	{
                // Copy attributes are set with the parent passed in, which is null at top level,
                // before the query is built.
                JDBCBusinessObject.setCopyAttributes(cw_bo, cw_bo_parent);
            }  catch (WrongAttributeException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeNotFoundException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeNullValueException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            } catch (AttributeValueException e)	{
                JDBCUtility.logMsg(90000, 6, Integer.toString(0), cw_bo.getName());
                throw new JDBCRetrieveException();
            }

            // Without a retrieve stored procedure the retrieve is done by a query
            if (forUpdate)	{
                JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieveForUpdate(cw_bo.getName());
                if (spInfo == null)	{
                    retrieveSPFlag = 0;
                }
                try	{
                    // execSP is called even when spInfo is null. Only the flag decides whether the
                    // generated query runs afterwards.
                    dbMgr.execSP(spInfo, cw_bo, "SINGLE");
                }
                catch(JDBCDBManagerException e)	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }
            }
            else	{
                JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieve(cw_bo.getName());
                if (spInfo == null)	{
                    retrieveSPFlag = 0;
                }
                try	{
                    dbMgr.execSP(spInfo, cw_bo, "SINGLE");
                }
                catch(JDBCDBManagerException e)	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }
            }

            if (retrieveSPFlag == 0)	{
                /*  This retrieve is a regular retrieve by use of prepared statement
                created in JDBCQueryBuilder. */

                try	{
                    // The query is built once with the parent's values. Each retry applies the
                    // same vector to the prepared statement again.
                    queryInfo = JDBCQueryBuilder.retrieveSQL(cw_bo, cw_bo_parent, forUpdate);
                }
                catch(JDBCQueryBuilderException e)	{
                    JDBCUtility.logMsg(35027, 6);
                    throw new JDBCRetrieveException();
                }

                // retryCount defaults to "0" and retryInterval to "1" second. A non-numeric value
                // makes parseInt throw NumberFormatException, which is not caught here.
                retryCntStr  = JDBCConfigProps.config.getProperty("retryCount", "0");
                retryIntStr  = JDBCConfigProps.config.getProperty("retryInterval", "1");

                retryCnt = Integer.parseInt(retryCntStr);
                retryInt = Integer.parseInt(retryIntStr);

                if (retryCnt > 0)
                    retry = true;

                // A failed query is only retried for a retrieve for update
                do  {
                    // Example with retryCount 2 and forUpdate true, where every attempt fails.
                    // Attempt 1 fails, retryCounter becomes 1, the loop sleeps, and the hard
                    // counter becomes 1. Attempt 2 fails, retryCounter 2, hard counter 2, still at
                    // most 2. Attempt 3 fails, retryCounter 3, and the hard counter 3 ends the
                    // loop. The check after the loop then throws, after three attempts and three
                    // sleeps.
                    retryFlag = 0;
                    try	{
                        dbMgr.setValuesOnPrepStmt(queryInfo);
                        rsSet = dbMgr.execPrepStmt();

                    }
                    catch(JDBCDBManagerException e)	{


                        try	{
                            if (rsSet != null)	{
                                rsSet.close();
                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch (JDBCDBManagerException e1)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        } catch (SQLException e2)	{
                            JDBCUtility.logMsg(37000, 6, e2.toString());
                            throw new JDBCRetrieveException();
                        }

                        retryFlag = 1;
                        // A failure ends the retrieve at once unless retries are enabled and the
                        // read is for update. The bitwise | evaluates both sides but gives the
                        // same result as ||.
                        if ((!retry) | (!forUpdate))	{
                            JDBCUtility.logMsg(37005, 6);
                            try	{
                                if (rsSet != null)	{
                                    rsSet.close();

                                    try	{
                                        dbMgr.closePrepStmt();
                                    }
                                    catch(JDBCDBManagerException e1)	{
                                        JDBCUtility.logMsg(37012, 6);
                                        throw new JDBCRetrieveException();
                                    }
                                }
                            } catch (SQLException e2)	{
                                JDBCUtility.logMsg(37000, 6, e2.toString());
                                throw new JDBCRetrieveException();
                            }
                            throw new JDBCRetrieveException();
                        }
                        retryCounter = retryCounter + 1;
                        // Waits retryInterval seconds on this handler's monitor before the next
                        // attempt.
                        justSleep(retryInt);
                    }
                } while (retryFlag != 0 && ++retryCounterHardCk <= retryCnt);

                // After the loop, retryCounter exceeds retryCnt only when every allowed attempt
                // failed. A success on any attempt leaves it at or below retryCnt.
                if (retry & (retryCounter > retryCnt))	{
                    JDBCUtility.logMsg(37005, 6);
                    throw new JDBCRetrieveException();
                }

                try	{
                    // No matching row: the result set and the statement are closed, and -7 is
                    // returned before the after-procedure and the children are processed.
                    if (! rsSet.next())	{
                        JDBCUtility.logMsg(35030, 6, cw_bo.getName());
                        try	{
                            if (rsSet != null)	{
                                rsSet.close();

                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch(JDBCDBManagerException e1)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        } catch (SQLException e2)	{
                            JDBCUtility.logMsg(37000, 6, e2.toString());
                            throw new JDBCRetrieveException();
                        }
                        return -7;
                    }
                } catch (SQLException e)	{
                    JDBCUtility.logMsg(35016, 6, cw_bo.getName());
                    throw new JDBCRetrieveException();
                }



                String	columnValue = null;
                // i walks the attributes and offset walks the result columns. They diverge because
                // procedure attributes, placeholders and child objects consume no column.
                int i = 0;
                boolean extraRow = true;


                try	{
                    while (i < cw_bo.getAttrCount() - 1)	{
                        try	{
                            if (!JDBCBusinessObject.isSPAttribute(cw_bo, i))	{
                                boolean isPlaceHolder = false;
                                isPlaceHolder = JDBCBusinessObject.isPlaceHolder(cw_bo, i);
                                // Only attributes that are neither child objects nor placeholders
                                // consume a column. The outer test lets child objects through, but
                                // the inner test then skips them.
                                if ((!isPlaceHolder) || (cw_bo.isObjectType(i)))	{
                                    Date d = null;
                                    Timestamp ts = null;
                                    if ((!cw_bo.isObjectType(i)) && (!isPlaceHolder))	{
                                        try	{
                                            // type 6 is a date attribute
                                            if (cw_bo.getTypeNum(i) == 6)	{
                                                tmpStr = JDBCConfigProps.config.getProperty("DateFormat");
                                                SimpleDateFormat sdf = null;
                                                if (asi.getAttributeInfo(i).getIsTimeStamp())	{
                                                    sdf = new SimpleDateFormat(tmpStr);
                                                }
                                                else	{
                                                    // A non-timestamp date keeps only the first
                                                    // whitespace token of DateFormat, dropping the time
                                                    // part.
                                                    sdf = new SimpleDateFormat((new StringTokenizer(tmpStr)).nextToken());
                                                }

                                                if (!asi.getAttributeInfo(i).getIsTimeStamp())	{
                                                    // Exactly one column is consumed per date attribute,
                                                    // through getDate or getTimestamp depending on the
                                                    // attribute info.
                                                    d = rsSet.getDate(offset++);
                                                }
                                                else	{
                                                    ts = rsSet.getTimestamp(offset++);
                                                }


                                                if (ts != null)	{

                                                    d = new Date(ts.getTime());
                                                }

                                                try	{
                                                    if (d != null)	{
                                                        columnValue = sdf.format(d);
                                                    }
                                                    else	{
                                                        columnValue = null;
                                                    }
                                                }	catch (IllegalArgumentException e)	{
                                                    JDBCUtility.logMsg(90013, 6,
                                                                       Integer.toString(i), cw_bo.getName());
                                                    throw new JDBCRetrieveException();
                                                }
                                            }
                                            else if (asi.getAttributeInfo(i).isByteArray())	{
                                                byte[] bytes = rsSet.getBytes(offset);
                                                offset++;
                                                columnValue = JDBCUtility.byteArray2String(bytes);
                                            } else if (asi.getAttributeInfo(i).getCLOBType()) {

                                                Clob aClob = rsSet.getClob(offset++);
                                                columnValue = (aClob != null) ? getClobData(aClob, aClob.length()) : null;

                                            }

                                            else	{
                                                columnValue = rsSet.getString(offset++);

                                            }
                                            // A null column becomes the attribute's
                                            // database-specific null string or the connector's
                                            // ignore value, as the attribute info chooses.
                                            if (columnValue == null)	{

                                                JDBCAttributeInfo attrInfo = asi.getAttributeInfo(i);
                                                if (attrInfo.getUseNullValue())	{
                                                    columnValue = attrInfo.getNullValueStr();
                                                }
                                                else	{
                                                    columnValue = JavaConnectorUtil.getIgnoreValue();
                                                }
                                            }

                                            JDBCUtility.trace(5, 90009,    cw_bo.getAttrName(i), columnValue);

                                            cw_bo.setStringValue(i, columnValue);
                                        } catch (AttributeNotFoundException e)	{
                                            JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (WrongAttributeException e)	{
                                            JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (AttributeValueException e)	{
                                            JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                            throw new JDBCRetrieveException();
                                        } catch (SQLException e)	{
                                            JDBCUtility.logMsg(35016, 6, e.toString());
                                            throw new JDBCRetrieveException();
                                        }
                                    }
                                }
                            }

                            i++;
                        }	catch (AttributeNotFoundException e)	{
                            JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                            throw new JDBCRetrieveException();
                        }
                    }
                } finally	{
                    try	{

                        // This runs after the attribute loop, even if the loop threw. A further
                        // row keeps extraRow true; otherwise the result set and statement are
                        // closed.
                        if (!rsSet.next())	{
                            extraRow = false;
                            if (rsSet != null)	{
                                rsSet.close();
                                try	{
                                    dbMgr.closePrepStmt();
                                }
                                catch(JDBCDBManagerException e)	{
                                    JDBCUtility.logMsg(37012, 6);
                                    throw new JDBCRetrieveException();
                                }
                            }
                        }
                    } catch (SQLException e)	{
                        JDBCUtility.logMsg(37000, 6, e.toString());
                        throw new JDBCRetrieveException();
                    }
                }
                try	{
                    // Exactly one row is allowed. A second row fails the retrieve after closing
                    // the result set, whereas doRetrieveByContent reports it as -5.
                    if (extraRow == true)	{
                        JDBCUtility.logMsg(35019, 6, cw_bo.getName());
                        if (rsSet != null)	{
                            rsSet.close();
                            try	{
                                dbMgr.closePrepStmt();
                            }
                            catch(JDBCDBManagerException e)	{
                                JDBCUtility.logMsg(37012, 6);
                                throw new JDBCRetrieveException();
                            }
                        }

                        throw new JDBCRetrieveException();
                    }
                }	catch (SQLException e)	{
                    JDBCUtility.logMsg(35016, 6, cw_bo.getName(), e.toString());
                    throw new JDBCRetrieveException();
                }
            }

            try	{
                if (forUpdate)	{
                    // The after-procedure runs only when a row was read, since the -7 path returns
                    // before this point.
                    dbMgr.execSP(spRtrvr.getSPAfterRetrieveForUpdate(cw_bo.getName()), cw_bo, "SINGLE");
                }
                else	{
                    dbMgr.execSP(spRtrvr.getSPAfterRetrieve(cw_bo.getName()), cw_bo, "SINGLE");
                }
            }
            catch(JDBCDBManagerException e)	{
                JDBCUtility.logMsg(37005, 6);
                throw new JDBCRetrieveException();
            }


        }


        try	{
            // Children are retrieved for wrappers too, with the same forUpdate setting as the
            // parent.
            doRecursiveRetrieve(cw_bo, forUpdate, sessionService);
        } catch (JDBCRecursiveRetrieveException e)	{
            JDBCUtility.generateMsg(35901, 6);
            throw new JDBCRetrieveException();
        }




        //Trace 1 Monitoring Point
        JDBCUtility.trace(1,90019, "doRetrieve");

        return 1;
    }

    /**
    * private class method to perform the recursive part of a retrieve.
    */
    private int doRecursiveRetrieve(CWConnectorBusObj cw_bo, final boolean forUpdate, JDBCSessionServices sessionService)
    throws JDBCRecursiveRetrieveException	{
        // Fills cw_bo's child object attributes after its own row has been read. Containers go to
        // doContainerRetrieve. A single child is built empty, keyed from the parent, and read
        // through doRetrieve, which recurses into the child's own children. Returns 0; every
        // failure throws JDBCRecursiveRetrieveException.
        CWConnectorBusObj dep_cw_bo = null;

        //Trace 4 Monitoring Point
        JDBCUtility.trace(4,90018, "doRecursiveRetrieve");
        JDBCUtility.TimingStats( 3,"doRecursiveRetrieve Begin :");

        for (int i = 0; i < (cw_bo.getAttrCount() - 1); i++)	{
            try	{
                if (cw_bo.isObjectType(i))	{

                    try	{
                        // The object must arrive with its single-cardinality children unset. Any
                        // value already present aborts the retrieve.
                        if (! cw_bo.isMultipleCard(i))	{
                            if (cw_bo.getBusObjValue(i) != null)	{
                                JDBCUtility.logMsg(35020, 6, cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }
                        }
                    }  catch (AttributeNotFoundException e)	{
                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    } catch (WrongAttributeException e)	{
                        JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    }

                    try	{

                        if (cw_bo.isMultipleCard(i))	{
                            try	{
                                // A container is read whole by doContainerRetrieve, which also
                                // recurses into each child it stores.
                                doContainerRetrieve(cw_bo, i, forUpdate, sessionService);
                            } catch (JDBCContainerRetrieveException e)	{
                                JDBCUtility.logMsg(35902, 6);
                                throw new JDBCRecursiveRetrieveException();
                            }
                        } else	{
                            /* First construct the child business object, then call doRetrieve
                            with this child business object  */

                            dep_cw_bo = null;
                            try	{
                                // A new empty child of the attribute's type is created. Only the
                                // keys copied from the parent are set on it before the read.
                                dep_cw_bo = CWConnectorUtil.createBusObj(cw_bo.getTypeName(i));
                            }	catch (SpecNameNotFoundException e)	{
                                JDBCUtility.logMsg(90003, 6);
                                throw new JDBCRecursiveRetrieveException();
                            }
                            int numKeys = 0;
                            try	{
                                // The second entry of the returned array decides the read. When it
                                // is -1 no retrieve is done and the attribute stays empty.
                                int [] arrKeys = JDBCBusinessObject.setPrimaryKeys(dep_cw_bo, cw_bo);
                                numKeys = arrKeys[1];
                            } catch (AttributeNotFoundException e)	{
                                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (WrongAttributeException e)	{
                                JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i),
                                                   cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }

                            if (numKeys != -1)	{
                                int rtrvResult;
                                try	{
                                    // The child is read with cw_bo as its parent, so copy
                                    // attributes and the query can use the parent's values.
                                    rtrvResult = doRetrieve(dep_cw_bo, cw_bo, forUpdate, sessionService);
                                } catch (JDBCRetrieveException e)	{
                                    JDBCUtility.logMsg(35900, 6);
                                    throw new JDBCRecursiveRetrieveException();
                                }
                                // -7: no row found for the child
                                if (rtrvResult == -7)	{
                                    // A child with no row (-7) fails the parent's retrieve when
                                    // the attribute is required or its ownership flag is -1.
                                    // Otherwise the attribute is simply left empty.
                                    int depOwnershipFlag = -1;
                                    try {
                                        depOwnershipFlag = JDBCBusinessObject.isOwnership(cw_bo, i);
                                    } catch (AttributeNotFoundException e) {
                                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                        throw new JDBCRecursiveRetrieveException();
                                    }

                                    if ((cw_bo.isRequiredAttr(i)) || (depOwnershipFlag == -1))	{
                                        JDBCUtility.logMsg(90004,
                                                           6, Integer.toString(i), cw_bo.getName());
                                        throw new JDBCRecursiveRetrieveException();
                                    }
                                    dep_cw_bo = null;
                                }
                            }
                            else	{
                                dep_cw_bo = null;
                            }
                            try	{
                                // Only a child that was found is stored. A missing optional child
                                // leaves the attribute unset.
                                if (dep_cw_bo != null) {
                                    cw_bo.setBusObjValue(i, dep_cw_bo);
                                }
                            } catch (AttributeNotFoundException e)	{
                                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (WrongAttributeException e)	{
                                JDBCUtility.logMsg(34020, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            } catch (AttributeNullValueException e)	{
                                JDBCUtility.logMsg(90000, 6, Integer.toString(i), cw_bo.getName());
                                throw new JDBCRecursiveRetrieveException();
                            }
                        }
                    }	catch (AttributeNotFoundException e)	{
                        JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                        throw new JDBCRecursiveRetrieveException();
                    }
                }
            }	catch (AttributeNotFoundException e)	{
                JDBCUtility.logMsg(34009, 6, Integer.toString(i), cw_bo.getName());
                throw new JDBCRecursiveRetrieveException();
            }
        }
        JDBCUtility.TimingStats( 3,"doRecursiveRetrieve End :");
        //Trace 4 Monitoring Point
        JDBCUtility.trace(4,90019, "doRecursiveRetrieve");
        return 0;
    }

  /**
   * <code>doContainerRetrieve</code> method
   * 
   * @param jdbcBusinessObject
   *          <code>JDBCBusinessObject</code> The value of
   *          <code>jdbcBusinessObject</code>.
   * @param forUpdate
   *          Whether or not the object must be retrieved for update
   * @exception JDBCContainerRetrieveException
   *              JDBCContainerRetrieveException
   */
  private int doContainerRetrieve(CWConnectorBusObj jdbcBusinessObject, int i, boolean forUpdate, JDBCSessionServices sess) 
                    throws JDBCContainerRetrieveException
  {
    // Retrieves every row for container attribute i of jdbcBusinessObject, stores one child per
    // row in slots 0, 1, 2..., then retrieves each child's own containers. It returns 0 on success;
    // every failure is logged and thrown as JDBCContainerRetrieveException.
    JDBCUtility.TimingStats(2, "doContainerRetrieve Begin :"); 
    
    // childBO first serves as a template holding the keys and copy attributes used for the query
    // or procedure. Each row later gets its own fresh object.
    JDBCUtility.trace(4, 90018, "doContainerRetrieve"); 

    Vector spVec;
    JDBCDBManager ds = sess.getDBManager();
    ResultSet rs = null;
    CallableStatement csm = null;

    Date d;

    CWConnectorBusObj childBO = null;
    
    // get the jdbcBusinessObject's type
    String busObjType;

    try
    {
      childBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
    }
    catch (SpecNameNotFoundException e)
    {
      JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    catch (AttributeNotFoundException e)
    {
      JDBCUtility.logMsg(34009, 6, jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }

    if(childBO == null)
    {
      JDBCUtility.logMsg(90010, 6, jdbcBusinessObject.getName(), Integer.toString(i));
      throw new JDBCContainerRetrieveException();
    }

    busObjType = childBO.getName();
    // The procedure is looked up with getSPForRetrieve whatever forUpdate is. forUpdate only
    // chooses the before and after procedures and the generated query.
    JDBCStoredProcedureInfo spInfo = spRtrvr.getSPForRetrieve(busObjType);
    int keyCount = 0;
    int noOfKeys = 0;
    
    try
    {
      // set primary key
      int[] keys = JDBCBusinessObject.setPrimaryKeys(childBO,jdbcBusinessObject);
      keyCount = keys[0];
      noOfKeys = keys[1];
    }
    catch(AttributeNotFoundException e)
    {
      JDBCUtility.logMsg(90000, 6, busObjType);
      throw new JDBCContainerRetrieveException();
    }
    catch(WrongAttributeException e)
    {
      JDBCUtility.logMsg(90000, 6, busObjType);
      throw new JDBCContainerRetrieveException();
    }
    catch (AttributeValueException e)
    {
       JDBCUtility.logMsg(90000, 6, busObjType);
       throw new JDBCContainerRetrieveException();
    }
    
    if(keyCount == -1)
    {
      JDBCUtility.logMsg(35028, 6);
      throw new JDBCContainerRetrieveException();
    }

    // if there is a before retrieve stored procedure execute it
    try
    {
      // The before-procedure runs once on the template child, not once per row.
      if(forUpdate)
        ds.execSP(spRtrvr.getSPBeforeRetrieveForUpdate(busObjType), childBO,"CONTAINER");
      else
        ds.execSP(spRtrvr.getSPBeforeRetrieve(busObjType), childBO,"CONTAINER");
    }
    catch(JDBCDBManagerException e)
    {
      JDBCUtility.logMsg(37005, 6);
      throw new JDBCContainerRetrieveException();
    }

    try
    {
    	JDBCBusinessObject.setCopyAttributes(childBO,jdbcBusinessObject);
    }
    catch(WrongAttributeException wae)
    {
	  JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }
    catch(AttributeNotFoundException anfe)
    {
	  JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }
    catch(AttributeNullValueException anve)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	 	  
    }
    catch(AttributeValueException avx)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
	  throw new JDBCContainerRetrieveException();        	
    }

    
    CWConnectorBusObj dummyBO = null;
    boolean boolColommned = false;
    if (spInfo != null)
    {
      try
      {
        // In CONTAINER mode execSP returns a vector holding the result set first and the callable
        // statement second. Both are kept for reading rows and output parameters.
        spVec = ds.execSP(spInfo, childBO, "CONTAINER");
        rs = (ResultSet)spVec.elementAt(0);
        csm = (CallableStatement)spVec.elementAt(1);

        boolColommned = false;
        if (rs != null)
        {
          try
          {
            // The first next() is done here. boolColommned records whether the procedure returned
            // at least one row, and the row-reading loop later starts on that row.
            boolColommned = rs.next();
          }
          catch(SQLException e)
          {
            JDBCUtility.logMsg(37000, 6, e.toString());
            throw new JDBCContainerRetrieveException();
          }
        }
        
        // ReturnDummyBOForSP must be set, since equalsIgnoreCase is called on its value. With
        // "true" and no rows, a dummy child is built from the procedure's output parameters.
        String returnyDummy = JDBCConfigProps.config.getProperty("ReturnDummyBOForSP");
        if ((rs == null || !boolColommned) && returnyDummy.equalsIgnoreCase("true"))
        {
          dummyBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
          // take the values of this object from the output parameters of the sp for retrieve
          setAttrFromOPofSP(dummyBO, csm, spInfo);
          if(JavaConnectorUtil.isTraceEnabled(5))
          {
            JDBCUtility.trace(5, "Business Object with OP when RS=true and empty");
            JDBCUtility.trace(5, dummyBO.dump());
          }
        }
      }
      catch(JDBCDBManagerException e)
      {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCContainerRetrieveException();
      }
      catch(SpecNameNotFoundException snnf)
      {
        JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
        throw new JDBCContainerRetrieveException();
      }
      catch(AttributeNotFoundException anfe)
      {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
        throw new JDBCContainerRetrieveException();        	
      }
    }
    else
    {
      // Without a procedure and without keys no where clause can be built, so the container stays
      // empty and 0 is returned.
      if (noOfKeys == -1)
      {
         // There are no predefined sps and no keys, so no where clause
         // can be built to perform the retrieve.

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
      else
      {
        Vector v;
        try
        {
          v = JDBCQueryBuilder.retrieveSQL(childBO, jdbcBusinessObject, forUpdate);
        }
        catch(JDBCQueryBuilderException e)
        {
          JDBCUtility.logMsg(35027, 6);
          throw new JDBCContainerRetrieveException();
        }
       
        // Same retry scheme as doRetrieve. Example: with retryCount 1, a for-update query that
        // keeps failing runs twice, sleeping retryInterval seconds after each failure, and then
        // fails because retryCounter 2 exceeds 1.
        int retryCount = 0;
        int sleepTime = 0;
        String retryc = JDBCConfigProps.config.getProperty("retryCount", "0");
        String sleept = JDBCConfigProps.config.getProperty("retryInterval", "1");
        retryCount = Integer.parseInt(retryc);
        sleepTime = Integer.parseInt(sleept);
        
        int loopCount = 0;
        boolean errorOnQuery = false;
        int retryCounter = 0;
        boolean retryEnabled = false;
        if (retryCount > 0)
          retryEnabled = true;
        // execute the query, retrying on failure when retrieving for update
        do
        {
          errorOnQuery = false;
          try
          {
            ds.setValuesOnPrepStmt(v);
            rs = ds.execPrepStmt();
          }
          catch(JDBCDBManagerException e)
          {
            try
            {
              if (rs != null)
              {
                rs.close();
                try
                {
                  ds.closePrepStmt();
                }
                catch(JDBCDBManagerException ne)
                {
                  JDBCUtility.logMsg(37012, 6); 
                  throw new JDBCContainerRetrieveException();
                }
              }
            }
            catch(SQLException nex)
            {
              JDBCUtility.logMsg(37000, 6, nex.toString());
              throw new JDBCContainerRetrieveException();
            }
            errorOnQuery = true;
            // A failed query ends the retrieve at once unless retries are enabled and the read is
            // for update.
            if (!retryEnabled || !forUpdate)
            {
              JDBCUtility.logMsg(37005, 6);
              try
              {
                if (rs != null)
                {
                  rs.close();
                  try
                  {
                    ds.closePrepStmt();
                  }
                  catch(JDBCDBManagerException ne)
                  {
                    JDBCUtility.logMsg(37012, 6); 
                    throw new JDBCContainerRetrieveException();
                  }
                }
              }
              catch(SQLException nex)
              {
                JDBCUtility.logMsg(37000, 6, nex.toString());
                throw new JDBCContainerRetrieveException();
              }
              throw new JDBCContainerRetrieveException();
            }
            retryCounter++;
            justSleep(sleepTime);
          }
        } while (errorOnQuery && ++loopCount <= retryCount);

        if (retryEnabled && retryCounter > retryCount)
        {
          JDBCUtility.logMsg(37005, 6); 
          throw new JDBCContainerRetrieveException();
        }
      }
    }

    String returnDummy = null;
    // CloseStatement must be set. When it is "true", the statement behind the result set is closed
    // through the manager before the result set itself is closed.
    String closeStatement = JDBCConfigProps.config.getProperty("CloseStatement");
    try
    {
      returnDummy = JDBCConfigProps.config.getProperty("ReturnDummyBOForSP");
      // Rows are read below only when rs is non-null and ReturnDummyBOForSP equals "false" in any
      // case. Otherwise the method stops here. With "true" it stores dummyBO in slot 0, and
      // dummyBO stays null unless it was built from output parameters above; with any other value
      // it stores nothing.
      if ((rs == null) || (!returnDummy.equalsIgnoreCase("false")))
      {
        if (returnDummy.equalsIgnoreCase("true"))
        {
          try
          {
            jdbcBusinessObject.setBusObjValue(i, dummyBO, 0);
          }
          catch(AttributeNotFoundException anfe)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(WrongAttributeException wae)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(AttributeValueException avx)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(SpecNameNotFoundException e)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
          catch(AttributeNullValueException e)
          {
            JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
            throw new JDBCContainerRetrieveException();
          }
        }

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
      // The procedure path reuses the earlier next() result, while the query path advances the
      // cursor now. On success the cursor sits on the first row for the loop below.
      if (spInfo != null ? !boolColommned : !rs.next())
      {
        if (rs != null)
        {
          if(closeStatement.equalsIgnoreCase("true"))
            ds.closeStmt(rs);
          rs.close();
        }

        JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
        JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
        return 0;
      }
    }
    catch(SQLException e)
    {
      JDBCUtility.logMsg(37000, 6, e.toString());
      throw new JDBCContainerRetrieveException();
    }
    catch(JDBCDBManagerException e)
    {
      JDBCUtility.logMsg(35016, 6, jdbcBusinessObject.getName(),  e.getMessage());
      throw new JDBCContainerRetrieveException();
    }

    // the child holding the keys, used for the column to attribute mapping
    CWConnectorBusObj templateBO = childBO;
    try
    {
      String s = null;
      
      int j = 0;
      do 
      {
        try
        {
          d = null;
          // initialize the object correctly
          childBO = CWConnectorUtil.createBusObj(jdbcBusinessObject.getTypeName(i));
        }
        catch (SpecNameNotFoundException e)
        {
          JDBCUtility.logMsg(90003, 6, jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }

        try
        
        {
          // Copy attributes are set from the parent on every row's child before its columns are
          // read.
          JDBCBusinessObject.setCopyAttributes(childBO,jdbcBusinessObject);
        }
        catch(WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        catch(AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        catch(AttributeNullValueException anve)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	 	  
        }
        catch(AttributeValueException avx)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(0), childBO.getName());
          throw new JDBCContainerRetrieveException();        	
        }
        
        JDBCASIRetriever appSpecRtrv = new JDBCASIRetriever();
        JDBCAppSpecInfo asInfo = null;
        try
        {
          // The application specific info is reloaded for each row. A failure closes the result
          // set, and its statement when CloseStatement is true, before throwing.
          asInfo = appSpecRtrv.retrieve(childBO.getName());
        }
        catch (JDBCASIRetrieverException e1)
        {
          JDBCUtility.logMsg(90007, 6);
          // The result set is closed before the failure is thrown.
          try
          {
            if(closeStatement.equalsIgnoreCase("true"))
              ds.closeStmt(rs);
          }
          catch (JDBCDBManagerException e2)
          {
            JDBCUtility.logMsg(35016, 6, jdbcBusinessObject.getName(), e2.getMessage());
          }
          rs.close();
          throw new JDBCContainerRetrieveException();
        }

        //If there are predefined SPs for retrieve, then we use the Columns
        // information for the attributes, else we need to use the attribute
        // names
        if (spInfo == null)
        {
          // loopIndex is the 1-based result column and advances only for attributes that are read.
          // This matches the column order the query builder is expected to produce.
          int loopIndex = 1;
          int attrIndex;
          
          for (attrIndex = 0; attrIndex < childBO.getAttrCount() - 1; attrIndex++)
            try
            {
              // First check if it is a place holder for RootKey
              boolean placeHolder = JDBCBusinessObject.isPlaceHolder(childBO, attrIndex);
              
              // Procedure attributes, child objects and placeholders are skipped without consuming
              // a column.
              if (
                  //Should not want to set the attributes, which belong to the before
                  //copy sp
                    !JDBCBusinessObject.isSPAttribute(childBO, attrIndex)
                  )
              {
                if (!childBO.isObjectType(attrIndex) && !placeHolder)
                {
                    String t = null;
                    d = null;
                    String format = null;
                    try
                    {
  
                      // type number 6 is the date type
                      if (childBO.getTypeNum(attrIndex) == 6)
                      {
                        // For a non-timestamp date only the first whitespace token of DateFormat
                        // is kept, dropping any time part.
                        format = JDBCConfigProps.config.getProperty("DateFormat");
                        StringTokenizer st;
                        //check if it is timestamp and adjust format appropriately
                        if (asInfo.getAttributeInfo(attrIndex).getIsTimeStamp() == false)
                        {
                          st = new StringTokenizer(format);
                          format = st.nextToken();
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
  
                        // A non-timestamp date is read with getDate. A timestamp is read with
                        // getTimestamp and converted to a Date. Either way exactly one column is
                        // consumed.
                        if (asInfo.getAttributeInfo(attrIndex).getIsTimeStamp() == false)
                          d = rs.getDate(loopIndex++);
  
                        
                        Timestamp ts = (asInfo.getAttributeInfo(attrIndex).getIsTimeStamp() == false) ? null : rs.getTimestamp(loopIndex++);
                        if (ts != null)
                          d = new Date(ts.getTime());
                          
                          
                          try
                          {
                            if (d != null)
                              t = sdf.format(d);
                            else
                              t = null;
                          }
                          catch(IllegalArgumentException ie)
                          {
                            JDBCUtility.logMsg(90013, 6, Integer.toString(attrIndex), childBO.getName());
                            throw new JDBCContainerRetrieveException();
                          }
                      }
                      else
                      {
                        // Byte array columns are converted by JDBCUtility, and CLOBs are read
                        // whole through getClobData. All other columns are read as strings.
                        if (asInfo.getAttributeInfo(attrIndex).isByteArray() == true)
                        	t = JDBCUtility.byteArray2String(rs.getBytes(loopIndex++));
                        else if(asInfo.getAttributeInfo(attrIndex).getCLOBType() == true)
                        {
                          Clob cl = rs.getClob(loopIndex++);
                          t = (cl != null) ? getClobData(cl, cl.length()) : null;
                        }
                        else
                          t = rs.getString(loopIndex++);
                      }
  
                      JDBCAttributeInfo att = asInfo.getAttributeInfo(attrIndex);
                      // A null column becomes the attribute's database-specific null string or the
                      // ignore value, as on the single-object paths.
                      if (t == null)
                      {
                        if(att.getUseNullValue() == true)
                        	t = att.getNullValueStr();
                        else
                          t = JavaConnectorUtil.getIgnoreValue();                       	
                      }
                      
                      JDBCUtility.trace(5, 90009, childBO.getAttrName(attrIndex), t);
                      childBO.setStringValue(attrIndex, t);
                    }
                    catch(AttributeNotFoundException anfe)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();
                    }
                    catch(WrongAttributeException wae)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();
                    }
                    catch (AttributeValueException e)
                    {
                      JDBCUtility.logMsg(90000, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
                      throw new JDBCContainerRetrieveException();    
                    }
                }
              } 
            }
            catch (AttributeNotFoundException e)
            {
              JDBCUtility.logMsg(34009, 6, Integer.toString(attrIndex), jdbcBusinessObject.getName());
              throw new JDBCContainerRetrieveException();
            }
        }
        else
        {
          // if predefined stored procedures are present

          Hashtable colNamesVsAttrNames = null;
          String colName = null;
          try
          {
            // With a procedure, columns are mapped to attributes by name rather than by position,
            // using the template child's column-to-attribute table.
            colNamesVsAttrNames = JDBCBusinessObject.columnNamesVsAttrNames(templateBO);
          }
          catch (AttributeNotFoundException anfe)
          {
            JDBCUtility.logMsg(34009, 6, Integer.toString(0), templateBO.getName());
            throw new JDBCContainerRetrieveException();
          }

          ResultSetMetaData rsm = rs.getMetaData();
            
          int m;
          int count = 0;
          count = rsm.getColumnCount();

          for (m = 1; m <= rsm.getColumnCount(); m++)
          {
              colName = rsm.getColumnName(m);
              // The column name is upper-cased before the lookup, so the table must be keyed in
              // upper case.
              colName = colName.toUpperCase();
              
            String attrName = (String)colNamesVsAttrNames.get(colName);
            try
            {
              // type number 6 is the date type
              if (childBO.getTypeNum(attrName) == 6)
              {
                String strValue = "";
                d = null;
                SimpleDateFormat sdf = null;
                StringTokenizer st;
                String format = JDBCConfigProps.config.getProperty("DateFormat");
                  int ind = childBO.getAttrIndex(attrName);
                  //check if it is timestamp and adjust format appropriately
                  if (asInfo.getAttributeInfo(ind).getIsTimeStamp() == false)
                  {
                    st = new StringTokenizer(format);
                    format = st.nextToken();
                  } 
                  sdf = new SimpleDateFormat(format);

                  // Here getTimestamp is also called for every date column, and a non-null
                  // timestamp replaces the getDate value.
                  if (asInfo.getAttributeInfo(ind).getIsTimeStamp() == false)
                    d = rs.getDate(m);
                    
                  Timestamp ts1 = rs.getTimestamp(m);
                  if (ts1 != null)
                    d = new Date(ts1.getTime());
                  
                  try
                  {
                    if (d != null)
                      strValue = sdf.format(d);
                    else 
                      strValue = null;
                  }
                  catch(IllegalArgumentException ie)
                  {
                    JDBCUtility.logMsg(90013, 6, Integer.toString(m), templateBO.getName());
                    throw new JDBCContainerRetrieveException();
                  }
                  
                  // Unlike the query path, null values are set as they are here; no
                  // database-specific null string or ignore value is applied.
                  childBO.setStringValue(attrName, strValue);
              }
              else
              {//end if datetime check
                int attrNum = childBO.getAttrIndex(attrName);
                if(asInfo.getAttributeInfo(attrNum).isByteArray() == true)
                	s = JDBCUtility.byteArray2String(rs.getBytes(m));
                else if(asInfo.getAttributeInfo(attrNum).getCLOBType() == true)
                {
                  Clob cl = rs.getClob(m);
                  s = (cl != null) ? getClobData(cl, cl.length()) : null;
                }
                else
                  s = rs.getString(m);
                
                // The same as for dates: a null column value is stored as null, without
                // substitution.
                childBO.setStringValue(attrName, s);
              }
            }
            catch(AttributeValueException e)
            {
              JDBCUtility.logMsg(34020, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
            catch(AttributeNotFoundException anfe)
            {
              JDBCUtility.logMsg(34009, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
            catch(WrongAttributeException wae)
            {
              JDBCUtility.logMsg(34019, 6, attrName, templateBO.getName());
              throw new JDBCContainerRetrieveException();
            }
          }
        }
	
        // set retreived business object to return business object
        try
        {
          jdbcBusinessObject.setBusObjValue(i, childBO, j++);
        }
        catch (AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeValueException avx)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (SpecNameNotFoundException e)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (AttributeNullValueException e)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }

        // read the next row
      }while (rs.next());
    }
    catch (SQLException e)
    {
      JDBCUtility.logMsg(35016, 6, e.getMessage());
      throw new JDBCContainerRetrieveException();
    }

    try
    {
      int k = 0;
      // After all rows are stored, each child is processed in slot order. On the procedure path
      // every child receives the same output parameter values from csm, and then the
      // after-procedure runs for it.
      for (k = 0; k < jdbcBusinessObject.getObjectCount(i); k++)
      {
        try
        {
        	CWConnectorBusObj temp = jdbcBusinessObject.getBusObjValue(i, k);
          if (spInfo != null)
            setAttrFromOPofSP(temp, csm, spInfo);
          // if sp for after retrieve available invoke it
          if(forUpdate)
            ds.execSP(spRtrvr.getSPAfterRetrieveForUpdate(temp.getName()), temp,"CONTAINER");
          else
            ds.execSP(spRtrvr.getSPAfterRetrieve(temp.getName()), temp,"CONTAINER");
        }
        
        catch(AttributeNotFoundException anfe)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch(WrongAttributeException wae)
        {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch(JDBCDBManagerException e)
        {
          JDBCUtility.logMsg(37005, 6);
          throw new JDBCContainerRetrieveException();
        }
      }
    }
    catch (AttributeNotFoundException anfe)
    {
      JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    finally
    {
      try
      {
        // The result set is closed, and its statement when CloseStatement is true, whether or not
        // the post-processing above threw.
        if (rs != null)
        {
          if(closeStatement.equalsIgnoreCase("true"))
            ds.closeStmt(rs);
          rs.close();
        }
      }
      catch (SQLException e)
      {
        JDBCUtility.logMsg(37000, 6, e.toString());
        throw new JDBCContainerRetrieveException();
      }
      catch (JDBCDBManagerException e)
      {
        JDBCUtility.logMsg(35016, 6, jdbcBusinessObject.getName(), e.getMessage());
        throw new JDBCContainerRetrieveException();
      }
    }
    
    // recursively retrieve all container children business objects
    CWConnectorBusObj objTemp = null;
    try
    {
      // Each stored child then has its own child attributes retrieved, recursing with the same
      // forUpdate setting.
      for (int j = 0; j < jdbcBusinessObject.getObjectCount(i); j++)
      {
        try
        {
          objTemp = jdbcBusinessObject.getBusObjValue(i, j);
        }
        catch (AttributeNotFoundException anfe) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        catch (WrongAttributeException wae) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
          throw new JDBCContainerRetrieveException();
        }
        try
        {
          doRecursiveRetrieve(objTemp, forUpdate, sess);
        }
        catch (JDBCRecursiveRetrieveException e)
        {
          JDBCUtility.logMsg(35901, 6);
          throw new JDBCContainerRetrieveException();
        }
      }
    }
    catch (AttributeNotFoundException e) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(i), jdbcBusinessObject.getName());
      throw new JDBCContainerRetrieveException();
    }
    JDBCUtility.trace(4, 90019, "doContainerRetrieve"); 
    
    JDBCUtility.TimingStats(2, "doContainerRetrieve End :"); 
    return 0;
  }

	/**
	 * Inserts prevBo and its children. For a non-wrapper it runs the before-procedure,
	 * doChildCreate, setForeignKeys, setUID, copy attributes, the create procedure or a generated
	 * insert, getUID and setChildForeignKeys. Then every object creates its containers and its
	 * ownership-1 children, and a non-wrapper runs the after-procedure. Example: for a parent with
	 * an ownership-0 child and a two-item container, the order is child insert, parent insert,
	 * item 1, item 2. Returns 1, or -1 when application specific info is missing.
	 */
	private int doCreate(CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCCreateException {
		
		// Trace method entry
		JDBCUtility.trace(1, 90018, "doCreate");
		
		JDBCDBManager dbm = session.getDBManager();
		
		//	Get the Application specific information
		JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
		JDBCAppSpecInfo asi = null;
		JDBCStoredProcedureInfo spinfo = null;

		try {
			// RETRIEVE THE APPLICATION SPECIFIC INFO FROM THE META DATA OF THE BO
			asi = asiRtrvr.retrieve(prevBo.getName());
		} catch (JDBCASIRetrieverException e) {
			// LOG THE ERROR AND RETURN FAILURE CODE
			JDBCUtility.logMsg(90007, 6);
			// -1 is returned rather than thrown. Only doVerbFor uses the returned value; the
			// recursive callers ignore it.
			return -1;
		}
		
		//If the BO is a wrapper then don't do before/after creates.
		if (!asi.getIsWrapper()){
			/**************************************/
			/**   Call SP Before insert          */
			/**************************************/

			// Retrieve the info for calling the stored proc before insert
			// using the BO name
			spinfo = spRtrvr.getSPBeforeCreate(prevBo.getName());
			
			try {
				// The DUMMY mode is passed for the create, update and delete procedures, as
				// opposed to SINGLE and CONTAINER in the retrieve methods.
				dbm.execSP(spinfo, prevBo, "DUMMY");
			} catch (JDBCDBManagerException e1) {
				// Error in executing a sp
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCCreateException();
			}

			try {
				// Ownership-0 children are inserted before the parent, and ownership -1 children
				// are only checked to exist, all before setForeignKeys runs on the parent.
				doChildCreate(prevBo, session);
			} catch (JDBCChildCreateException e1) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						35906, 6);
				throw new JDBCCreateException();
			}
			
			try {
				JDBCBusinessObject.setForeignKeys(prevBo);
			} catch (WrongAttributeException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNotFoundException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNullValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			}
			
			// Set the UID of this object
			JDBCDBGeneric dbgeneric= new JDBCDBGeneric();
			try {
				// setUID runs before the insert and getUID after it. Both go through the same
				// JDBCDBGeneric instance and session.
				dbgeneric.setUID(prevBo, session);
			} catch (JDBCDBGenericException e) {
				JDBCUtility.logMsg(38004, 6);
				throw new JDBCCreateException();				
			}
			
			// Set the copy attributes
			try {
				// Copy attributes are set after the keys and UID, just before the values are used
				// by the procedure or the insert.
				JDBCBusinessObject.setCopyAttributes(prevBo, null);
			} catch (WrongAttributeException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNotFoundException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeNullValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			} catch (AttributeValueException e) {
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(
						90000,
						6, Integer.toString(0), prevBo.getName());
				throw new JDBCCreateException();
			}
			
			// Check if SP exist to Create
			spinfo = spRtrvr.getSPForCreate(prevBo.getName());
			
			// A create procedure replaces the generated insert entirely.
			if (spinfo != null) {
				/*****************************************/
				/** Call the execSP on the dbm object **/
				/*****************************************/
				try {
					dbm.execSP(spinfo,prevBo, "DUMMY");
				} catch (JDBCDBManagerException e1) {
					// Error in executing a sp
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCCreateException();
				}
			} else {
				/*****************************************/
				/** Creating an SQL Statement **/
				/*****************************************/
				Vector<Object> vSQLStatement = null;
				
				// Get the JDBCQueryBuilder to generate the sql query
				try {
					vSQLStatement = JDBCQueryBuilder.createSQL(prevBo);
				} catch (JDBCQueryBuilderException e2) {
					// Error in SQL generation
					JDBCUtility.logMsg(35027, 6);
					throw new JDBCCreateException();
				}
				
				try{
					// The affected row count from execPrepCUDStmt is not checked for a create,
					// unlike an update, which requires exactly one row.
					dbm.setValuesOnPrepStmt(vSQLStatement);
					// execute the statement
					dbm.execPrepCUDStmt();
				} catch (JDBCDBManagerException e1) {
					// Error in executing the statement
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCCreateException();
				}

				// Close the prepared statment
				try {
					// The prepared statement is closed after each insert. A close failure fails
					// the create, and doVerbFor then rolls back the inserted row.
					dbm.closePrepStmt();
				} catch (JDBCDBManagerException e1) {
					// Error in Closing the statemnt
					JDBCUtility.logMsg(37012, 6);
					throw new JDBCCreateException();
				}
			}

			// retrieve the PK for this object
			try {
				dbgeneric.getUID(prevBo, session);
			} catch (JDBCDBGenericException e1) {
				throw new JDBCCreateException();
			}
			
			// set FK for the child objects which
			// require foreign key
			if (JDBCBusinessObject.setChildForeignKeys(prevBo)==-1) {
				// Error when setting FK of the child
				JDBCUtility.logMsg(35029, 6);
				throw new JDBCCreateException();
			}
		}
		
		// This loop runs for wrappers as well. For a wrapper only this loop does work, so its
		// ownership-0 children, which doChildCreate would handle, are not created.
		for (int index = 0; index < prevBo.getAttrCount() - 1; index++) {
			try {
				if (prevBo.isObjectType(index)) {
					// It is is a BO, then check if it is Ownership or not. It can be any one
					// a) Multi-cardinality child
					// b) Single child - ownership. Hence needs to be created here
					// c) No ownership - No action needed here

					if (prevBo.isMultipleCard(index)) {
						// Containers are created child by child in doContainerCreate, which skips
						// an ignored container attribute.
						try {
							doContainerCreate(prevBo, index, session);
						} catch (JDBCContainerCreateException e) {
							/*****************************************/
							/** Check and Log the Exception **/
							/*****************************************/
							JDBCUtility.logMsg(35908, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
					} else {
						CWConnectorBusObj boValue = null;
						try {
							boValue = prevBo.getBusObjValue(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						} catch (WrongAttributeException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
						
						// check if attr value is null and if it is null then
						// if it is mandatory attr then error
						boolean isReqAttr = false;
						try {
							isReqAttr = prevBo.isRequiredAttr(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}

						// A null required child fails the create. A null optional child is passed
						// over.
						if (isReqAttr && (boValue == null)) {
							JDBCUtility.logMsg(20055, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}

						int OSInfoRetVal = -1;
						// check if the child BO present is not null,
						// get OS info
						// if OS is applicable then call doCreate
						// else do nothing
						try {
							OSInfoRetVal = JDBCBusinessObject.isOwnership(
									prevBo, index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCCreateException();
						}
						// Only ownership-1 children are created here, after the parent row.
						// Ownership-0 and -1 children were already handled by doChildCreate.
						if (OSInfoRetVal == 1) {
							if (boValue != null)
								try {
									doCreate(boValue, session);
								} catch (JDBCCreateException e) {
									/*****************************************/
									/** Check and Log the Exception **/
									/*****************************************/
									JDBCUtility.logMsg(35903, 6);
									throw new JDBCCreateException();
								}
						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
				throw new JDBCCreateException();
			}
		}
		
		//If the BO is a wrapper then don't do before/after creates.
		if (!asi.getIsWrapper()){
			/*************************************/
			/** Call SP AfterCreate ***/
			/*************************************/

			// Retrieve the info for caling the stored proc after insert
			// using the BO name
			spinfo = spRtrvr.getSPAfterCreate(prevBo.getName());

			try {
				// The after-procedure runs once everything below prevBo has been created.
				dbm.execSP(spinfo, prevBo, "DUMMY");
			} catch (JDBCDBManagerException e1) {
				// Error in executing a sp
				/*****************************************/
				/** Check and Log the Exception **/
				/*****************************************/
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCCreateException();
			}
		}

		// Trace method exit
		JDBCUtility.trace(1, 90019, "doCreate");

		return 1;
	}
	

	
	/**
	 * Handles the single-cardinality children that must be dealt with before the parent row.
	 * Ownership-0 children are created through doCreate, ownership -1 children are checked through
	 * doNoOwnershipCreate, and other flags are left to doCreate's own loop. A null required child
	 * fails; a null optional child is skipped. Returns 1; every failure becomes
	 * JDBCChildCreateException.
	 */
	private int doChildCreate(
			CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCChildCreateException {

		// Trace method entry
		JDBCUtility.trace(4, 90018, "doChildCreate");

		JDBCUtility.TimingStats(2, "doChildCreate() Begin :");
		session.getDBManager();

		CWConnectorBusObj boValue = null;


		// get all the child objects(i.e. Single cardinalty only, Multi caridninality is
		// handled in a saperate method) 
		// if the child is OS then call doCreate,
		// if it has no ownership then call doNoOwnershipCreate

		for (int index = 0; index < prevBo.getAttrCount() - 1; index++)
			try {
				// If it is a child BO then extract the BO
				if (prevBo.isObjectType(index)) {
					// Containers are skipped here; doCreate's loop creates them after the parent
					// row.
					if (!prevBo.isMultipleCard(index)) {
						try {
							boValue = prevBo.getBusObjValue(index);
						} catch (AttributeNotFoundException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCChildCreateException();
						} catch (WrongAttributeException e2) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
							throw new JDBCChildCreateException();
						}

						// Get the child object from the BO. If it
						// is not null then process it.
						// If it is null then just skip it.
						// If it is null and the attr is mandatory attr
						// then throw an error
						if (boValue != null) {
							// check the ownership of the child

							int OSInfoRetVal = -1;
							try {
								OSInfoRetVal = JDBCBusinessObject.isOwnership(prevBo, index);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}
							// An ownership-0 child is inserted fully, recursing through its own
							// children.
							if (OSInfoRetVal == 0) { /* Has OS and hence create it */ 
								
								try {
									doCreate(boValue, session);
								} catch (JDBCCreateException e) {
									JDBCUtility.logMsg(35903, 6);
									throw new JDBCChildCreateException();
								}
							} else if (OSInfoRetVal == -1) {
								// Retrieve the referenced object that is not owned

								/****************************************/
								/** Call doNoOwnershipCreate method ****/
								/****************************************/
								try {
									// An ownership -1 child is not inserted; it only has to exist
									// already.
									doNoOwnershipCreate(boValue, session);
								} catch (JDBCNoOwnershipCreateException e1) {
									JDBCUtility.logMsg(35907, 6);
									throw new JDBCChildCreateException();
								}
							 }
						} else { // boValue is null
							boolean isReqAttr = false;
							try {
								isReqAttr = prevBo.isRequiredAttr(index);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}

							// A required child attribute with no value fails before the parent is
							// inserted.
							if (isReqAttr) {
								JDBCUtility.logMsg(20055, 6, Integer.toString(index), prevBo.getName());
								throw new JDBCChildCreateException();
							}
						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(index), prevBo.getName());
				throw new JDBCChildCreateException();
			}

		JDBCUtility.TimingStats(2, "doChildCreate() End :");
		// Trace method exit
		JDBCUtility.trace(4, 90019, "doChildCreate");

		return 1;
	}
	
	
	/**
	 * Inserts nothing for a referenced child. A shallow copy with verb Retrieve is read with the
	 * original child passed as parent, and the call succeeds only when exactly one row matches.
	 * Returns 0 on success. A missing row (-7), missing application specific info (-1) or a second
	 * row fails with JDBCNoOwnershipCreateException.
	 */
	private int doNoOwnershipCreate(
			CWConnectorBusObj prevBo,
			JDBCSessionServices session) 
			throws JDBCNoOwnershipCreateException {
		
		// Trace method entry
		JDBCUtility.trace(4, 90018, "doNoOwnershipCreate");
	
		// retrieve for this reference object
		int retVal = -1;
		CWConnectorBusObj newBO = null;
		JDBCUtility.TimingStats(3, "doNoOwnerShipCreate() Begin :");
		// create a BO with whatever attributes are set
		try {
			newBO = JDBCBusinessObject.shallowClone(prevBo, "Retrieve");
		} catch (SpecNameNotFoundException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90003, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (WrongAttributeException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), prevBo.getName());
			throw new JDBCNoOwnershipCreateException();				
		} catch (AttributeNotFoundException e1) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (InvalidVerbException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(20036, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (AttributeNullValueException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(20036, 6, prevBo.getName());
			throw new JDBCNoOwnershipCreateException();
		} catch (AttributeValueException e) {
			/*****************************************/
			/** Check and Log the Exception **/
            /*****************************************/
            JDBCUtility.logMsg(20036, 6, prevBo.getName());
            throw new JDBCNoOwnershipCreateException();
		} 
		
		try {
			// The read is not for update, so a query error is not retried. The clone receives the
			// row's values, and the original child is left as it came in.
			retVal = doRetrieve(newBO, prevBo, false, session);
		} catch (JDBCRetrieveException e) {
			/*****************************************/
			/** Check and Log the Exception **/
			/*****************************************/
			JDBCUtility.logMsg(35900, 6, prevBo.getName());
		
			throw new JDBCNoOwnershipCreateException();
		}
		

		// Any result other than 1 fails, including -7 for a missing row and -1 for missing
		// application specific info.
		if (retVal != 1) {
			// Retrieve of the reference object did not succeed
			JDBCUtility.logMsg(35907, 6);
			throw new JDBCNoOwnershipCreateException();
		}
		
		JDBCUtility.TimingStats(3, "doNoOwnerShipCreate() End :");
		
		// Trace method exit
		JDBCUtility.trace(4, 90019, "doNoOwnershipCreate");
	
		return 0; // return 0 (success)
	}
	
	/**
	 * Creates every child of container attribute index in order, skipping the attribute entirely
	 * when it is ignored. A null entry fails the create. With UseDefaultsForCreatingChildBOs true,
	 * each child gets defaults and validation first. Returns 1.
	 */
	private int doContainerCreate(CWConnectorBusObj prevBO, int index,
			JDBCSessionServices session) 
			throws JDBCContainerCreateException {

		// Trace method entry
		JDBCUtility.trace(4, 90018, "doContainerCreate");

		JDBCUtility.TimingStats(2, "doContainerCreate() Begin :");

		CWConnectorBusObj boValue = null;

		if (!prevBO.isIgnore(index)) { // Attribute is not ignored for
			// process

			try {
				for (int i = 0; i < prevBO.getObjectCount(index); i++) {
					// check for null, if it is null then log error and return
					// failure
					try {
						boValue = prevBO.getBusObjValue(index, i);
					} catch (AttributeNotFoundException e2) {
						JDBCUtility.logMsg(90000, 6, Integer.toString(i), prevBO.getName());
						throw new JDBCContainerCreateException();						
					} catch (WrongAttributeException e2) {
						JDBCUtility.logMsg(90000, 6, Integer.toString(i), prevBO.getName());
						throw new JDBCContainerCreateException();						
					}

					// A null entry inside the container fails the whole create; nothing is
					// skipped.
					if (boValue == null) {
						JDBCUtility.logMsg(35108, 6, Integer.toString(i));
						throw new JDBCContainerCreateException();
					} else {
						
						// Applying default values for children BO's when the property
						// "UseDefaultsForCreatingChildBOs" is set to true.
						boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs")).booleanValue();
						if (useDefaults) {
							try {
								CWConnectorUtil.initAndValidateAttributes(boValue);
							} catch (DefaultSettingFailedException e) {
								JDBCUtility.logMsg(35023, 6);
								throw new JDBCContainerCreateException();
							} catch (SpecNameNotFoundException e) {
								JDBCUtility.logMsg(90003, 6, boValue.getName());
								throw new JDBCContainerCreateException();								
							}
						}

						// Call doCreate on the child object
						try {
							// Each child goes through the full create, including its own
							// procedures, children and containers.
							doCreate(boValue, session);
						} catch (JDBCCreateException e) {
							/*****************************************/
							/** Check and Log the Exception **/
							/*****************************************/
							JDBCUtility.logMsg(35903, 6);
							throw new JDBCContainerCreateException();

						}
					}
				}
			} catch (AttributeNotFoundException e2) {
				JDBCUtility.logMsg(35903, 6);
				throw new JDBCContainerCreateException();
			}

		}
		JDBCUtility.TimingStats(2, "doContainerCreate() End :");

		// Trace method exit
		JDBCUtility.trace(4, 90019, "doContainerCreate");

		return 1;
	}

	/** doUpdate
	 * entry for doUpdate
	 * @param  busObj
	 * @param  oldBusObj
	 *=======================================================
	 *1) Get Application Specific info for this BO
	 *2) Get DB Mgr from Container manager
	 *3) Invoke before update SP
	 *4) Create oldBO if it is null
	 *5) Do update of child business object(objects contained in embedded object)
	 *6) Invoke update on current business object if there are active query attributes
	 *7) Do container update
 	*=======================================================
	 * @return int
	 * @throws JDBCUpdateException
	 */
	private int doUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, JDBCSessionServices sessionSvcs) throws JDBCUpdateException {
		// Returns 1 on success, -1 when application specific info is missing, and -7 when the
		// current row was not found while reading the old object. Other failures throw
		// JDBCUpdateException.
		JDBCUtility.trace(4, 90018, "doUpdate");
		int retVal = 0;

		//Step 1: Get Application Specific info for this BO
		JDBCASIRetriever asiRtrvr = new JDBCASIRetriever();
	    JDBCAppSpecInfo asi = null;
	    
	    try {
	    	asi = asiRtrvr.retrieve(busObj.getName());
	    } catch (JDBCASIRetrieverException e) {
			JDBCUtility.logMsg(90007, 6);
			// -1 is returned rather than thrown, and doVerbFor passes it on as its result.
			return -1;
		}

		//Get a handle to the connection Object. 
		//Step 2:Get DB Mgr from Container manager and execute before Update SP
		JDBCDBManager dbManager = sessionSvcs.getDBManager();
		
		//=========================================== 
		//validate business Obj
		//Check if ServiceGeneralUpdate comes with at least one PK.
		if (JDBCBusinessObject.hasAtLeastOnePrimaryKey(busObj) == -1) {
			// At least one primary key must be set, and every active key must be set, before
			// anything runs.
			JDBCUtility.logMsg(35018, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Check if we have ALL active Pks & Fks
		if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(busObj) == -1) {
			JDBCUtility.logMsg(35018, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step that checks if incoming & existing object are same?
		try {
			//Oldbusobj is null for child doUpdate
			if (oldBusObj != null) {
				// When an old object is supplied, as in child and container updates, it must be
				// the same object as the new one according to isSameObject. Any non-zero result
				// fails the update.
				if (JDBCBusinessObject.isSameObject(busObj, oldBusObj) != 0) {
					JDBCUtility.logMsg(35111,6);
					throw new JDBCUpdateException();
				}
			}
		} catch (AttributeNotFoundException e) {
			JDBCUtility.logMsg(90014, 6, busObj.getName());
			throw new JDBCUpdateException();
		} catch (WrongAttributeException e1) {
			JDBCUtility.logMsg(90015, 6, busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeValueException e2) {
			JDBCUtility.logMsg(90014, 6, busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step 3:Invoke before update SP
		if (!asi.getIsWrapper()) {
			// Wrappers skip the before and after update procedures and their own row update, but
			// their children and containers are still updated.
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPBeforeUpdate(busObj.getName());
			try {
				dbManager.execSP(jsp,busObj,"DUMMY");
			} catch (JDBCDBManagerException e3) {
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCUpdateException();
			}
		}
		//===========================================
		try {
			// Copy attributes are set before the old object is read and before the update is
			// built.
			JDBCBusinessObject.setCopyAttributes(busObj, null);
		} catch (WrongAttributeException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeNotFoundException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeNullValueException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		} catch (AttributeValueException e) {
			JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		}
		//===========================================
		//Step 4: Create oldBO if it is null
		if (oldBusObj == null) {
			CWConnectorBusObj tempOldBusObj = null;
			try {
				// With no old object, a shallow copy with verb Retrieve is read from the database
				// and serves as the old state for the child and container comparisons.
				tempOldBusObj = JDBCBusinessObject.shallowClone(busObj, "Retrieve");
			} catch (SpecNameNotFoundException e1) {
				JDBCUtility.logMsg(90003, 6,busObj.getName());
				throw new JDBCUpdateException();
			} catch (InvalidVerbException e2) {
				JDBCUtility.logMsg(20036, 6,busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNotFoundException e5) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (WrongAttributeException e6) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeValueException e3) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNullValueException e4) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			}
			if (tempOldBusObj == null) {
				JDBCUtility.logMsg(20037, 6, Integer.toString(0), busObj.getName());
				throw new JDBCUpdateException();
			}
			boolean truncateObject = true;
			int retVal1 = 0;
			try {
				// truncateObject is passed as forUpdate, so the current row is read with the
				// ForUpdate procedures and the retry scheme.
				retVal1 = doRetrieve(tempOldBusObj, null, truncateObject, sessionSvcs);
			} catch (JDBCRetrieveException e) {
				JDBCUtility.logMsg(35900, 6);
				throw new JDBCUpdateException();
			}
			// -7 is passed up so that doVerbFor can report the missing row.
			if (retVal1 == -7) {
				return -7;
			}
			oldBusObj = tempOldBusObj;
			if (JavaConnectorUtil.isTraceEnabled(5)) {
				JDBCUtility.trace(5, "Representation of BusinessObject retrieved from Database"); 
				JDBCUtility.trace(5, oldBusObj.dump());
			}
		}
		//===========================================
		//Step 5: Do update of child bus objects
		int retVal2 = 0;
		try {
			// Single children are updated before the parent row, so their keys are settled before
			// setForeignKeys runs below.
			retVal2 = doChildUpdate(busObj, oldBusObj, sessionSvcs);
		} catch (JDBCChildUpdateException e1) {
			JDBCUtility.logMsg(35909, 6, Integer.toString(0), busObj.getName());
			throw new JDBCUpdateException();
		}
		if (retVal2 == -1) {
			return -1;
		}
		//===========================================
		//when the application specific info says we're a wrapper
		//the foreign keys and the update of the current BO are skipped
		if (!asi.getIsWrapper()) {
			try {
				// The foreign keys are taken after the children have been created, updated or
				// replaced.
				JDBCBusinessObject.setForeignKeys(busObj);
			} catch (AttributeNotFoundException e9) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
					busObj.getName());
				throw new JDBCUpdateException();
			} catch (WrongAttributeException e10) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeValueException e4) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			} catch (AttributeNullValueException e5) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(0),
						busObj.getName());
				throw new JDBCUpdateException();
			}
			//Step 6: Do update on current BO if it has query attributes
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPForUpdate(busObj.getName());
			if (jsp != null) {
				try {
				dbManager.execSP(jsp,busObj,"DUMMY");
				} catch (JDBCDBManagerException e2) {
					JDBCUtility.logMsg(37005, 6);
					throw new JDBCUpdateException();
				}
			} else {
				boolean foundAnyQueryAttribs;
				try {
					// Without query attributes no statement is run and the update still counts as
					// done.
					foundAnyQueryAttribs = JDBCBusinessObject.hasAnyQueryAttribs(busObj);
				} catch (AttributeNotFoundException e1) {
					JDBCUtility.logMsg(9000, 6);
					throw new JDBCUpdateException();
				}
				if (foundAnyQueryAttribs) {
					Vector updateValues = null;//Values to be set in Prepared Stmnt
					int countOfRecsUpdated=0;
					try{ 
						updateValues = JDBCQueryBuilder.updateSQL(busObj);
					} catch (JDBCQueryBuilderException e) {
						JDBCUtility.logMsg(35027,6);
						throw new JDBCUpdateException();
					}
					//Set values on prepared Stmnt & Execute Prep CUD Statement
					try{
						dbManager.setValuesOnPrepStmt(updateValues);
						countOfRecsUpdated = dbManager.execPrepCUDStmt();
					} catch (JDBCDBManagerException e) {
						JDBCUtility.logMsg(37005,6);
						throw new JDBCUpdateException();
					}
					//close the prepared statement
					try {
						dbManager.closePrepStmt();
					} catch (JDBCDBManagerException e3) {
						JDBCUtility.logMsg(37012, 6);
						throw new JDBCUpdateException();
					}
					//Check the countOfRecsUpdated variable, spit out error if != 1
					if (countOfRecsUpdated == 0 || countOfRecsUpdated > 1) {
						JDBCUtility.logMsg(35031,6);
						throw new JDBCUpdateException();
					}
				}//query attribs update ends
			}//else ends
			// The child foreign keys are set before the containers are processed, so container
			// children can pick them up.
			JDBCBusinessObject.setChildForeignKeys(busObj);
		}//before going to doContainerUpdate
		//===========================================
		//Step 7: Do container updates
		for(int i = 0 ; i < busObj.getAttrCount()-1 ; i++) {
			try {
				if (busObj.isObjectType(i)) {
					if (busObj.isMultipleCard(i)) {
						String appText = null;
						// The attribute's application text is passed on. doContainerUpdate
						// upper-cases it, so it must not be null.
						appText = busObj.getAppText(i);
						try {
							doContainerUpdate(busObj, oldBusObj, appText, i, sessionSvcs);
						} catch (JDBCContainerUpdateException e1) {
							JDBCUtility.logMsg(35905, 6);
							throw new JDBCUpdateException();	
						}
					}
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(i),
					busObj.getName());
				throw new JDBCUpdateException();
			}
		}//End Container Update
		//Invoke after update SP
		if (!asi.getIsWrapper()){
			// The after-procedure runs once the containers have been handled.
			JDBCStoredProcedureInfo jsp = spRtrvr.getSPAfterUpdate(busObj.getName());
			try {
				dbManager.execSP(jsp,busObj,"DUMMY");
			} catch (JDBCDBManagerException e) {
				JDBCUtility.logMsg(37005, 6);
				throw new JDBCUpdateException();
			}
		}
		JDBCUtility.trace(4, 90019, "doUpdate");
		return 1;
	}//doUpdate ends
	
	/**
	 * Reconciles each single-cardinality child of busObj with the child at the same index in
	 * oldBusObj. A removed owned child is deleted or soft-deleted. A non-owned child only has to
	 * exist. An added child is created. A child present in both is updated when it is the same
	 * object, and otherwise the old one is deleted and the new one created. Returns 1; every
	 * failure throws JDBCChildUpdateException.
	 */
	public int doChildUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, JDBCSessionServices sessionSvcs) throws JDBCChildUpdateException{
		JDBCUtility.trace(4, 90018, "doChildUpdate");
		JDBCUtility.TimingStats(2, "ChildUpdate Begin :");
		
		CWConnectorBusObj chldBoFrmNewBo = null;
		CWConnectorBusObj chldBoFrmOldBo = null;
		int pos = -1;
		
		for(int i = 0 ; i < busObj.getAttrCount()-1 ; i++) {
			try {
				if (busObj.isObjectType(i)) {	
					//2.Handle Special objects
					if (!busObj.isMultipleCard(i)) {
						//3.Get oldchild obj and new Child obj
						try{
							// oldBusObj must have the same attribute layout, since the same index
							// is read from both objects.
							chldBoFrmNewBo = busObj.getBusObjValue(i);
							chldBoFrmOldBo = oldBusObj.getBusObjValue(i);
						} catch (AttributeNotFoundException e1) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						} catch (WrongAttributeException e1) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						}
						//4.Required child missing in new obj or old obj, error out
						try {
							// A required child missing from either object fails. The
							// non-short-circuit & and | give the same result as && and ||.
							if (((busObj.isRequiredAttr(i))) & ((chldBoFrmNewBo == null) | 
										(chldBoFrmOldBo == null))) {
								JDBCUtility.logMsg(20037, 6, Integer.toString(i));
								throw new JDBCChildUpdateException();
							}
						} catch (AttributeNotFoundException e) {
							JDBCUtility.logMsg(90000, 6, Integer.toString(i),
								busObj.getName());
							throw new JDBCChildUpdateException();
						}
						pos = -1;
						//5.Newobj=null
						if (chldBoFrmNewBo == null) {
							int holdOwing;
							try { 
								holdOwing = JDBCBusinessObject.isOwnership(busObj, i);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(i),
									busObj.getName());
								throw new JDBCChildUpdateException();
							}
							//actual physical or soft delete
							String phyDeleteString = JDBCConfigProps.config.getProperty("chldUpdPhyDel");
							// Only an ownership-0 child present in the old object is removed.
							// Other ownership flags leave the old row untouched.
							if (chldBoFrmOldBo != null && holdOwing==0) {
								if (phyDeleteString.equalsIgnoreCase("true")) {
									try {
										doDelete(chldBoFrmOldBo, sessionSvcs);
									} catch (JDBCDeleteException e3) {
										JDBCUtility.logMsg(35913, 6, Integer.toString(i),
												busObj.getName());
										throw new JDBCChildUpdateException();	
									}
								} else {
									try {
										doSoftDelete(chldBoFrmOldBo, sessionSvcs);
									} catch (JDBCSoftDeleteException e4) {
										JDBCUtility.logMsg(35916, 6, Integer.toString(i),
											busObj.getName());
										throw new JDBCChildUpdateException();
									}
								}
							}
						//6.Newobj != null	
						} else {
							int r;
							try {
								r = JDBCBusinessObject.isOwnership(busObj, i);
							} catch (AttributeNotFoundException e2) {
								JDBCUtility.logMsg(90000, 6, Integer.toString(i),
									busObj.getName());
								throw new JDBCChildUpdateException();
							}
							// A child whose ownership flag is neither 0 nor 1 is not written. A
							// copy of it is read for update with busObj as parent, and it must be
							// found exactly once.
							if (r != 0 && r != 1) {
								//child is not owned: it only has to exist in the database
								CWConnectorBusObj tempChldBo;
								boolean truncateObject;
								try {
									tempChldBo = JDBCBusinessObject.shallowClone(chldBoFrmNewBo, "Retrieve");
									truncateObject = true;
								} catch (SpecNameNotFoundException e1) {
									JDBCUtility.logMsg(90003, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (InvalidVerbException e2) {
									JDBCUtility.logMsg(20036, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeNotFoundException e5) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (WrongAttributeException e6) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeValueException e3) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeNullValueException e4) {
									JDBCUtility.logMsg(90000, 6, Integer.toString(0), chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								}
								int retVal;
								try {
									retVal = doRetrieve(tempChldBo, busObj, truncateObject, sessionSvcs);
								} catch (JDBCRetrieveException e) {
									JDBCUtility.logMsg(35900, 6);
									throw new JDBCChildUpdateException();
								}
								// Any result other than 1 fails, which already covers -7.
								if (retVal != 1 || retVal == -7) {
									JDBCUtility.logMsg(35030, 6, busObj.getName());
									throw new JDBCChildUpdateException();
								}
							} else if (chldBoFrmOldBo == null) {
								// Boolean.valueOf gives false for a missing property, and the
								// Boolean is unboxed in the test.
								Boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs"));
								if (useDefaults) {
									try {
										CWConnectorUtil.initAndValidateAttributes(chldBoFrmNewBo);
									} catch (DefaultSettingFailedException e11) {
									 	JDBCUtility.logMsg(35023, 6);
										throw new JDBCChildUpdateException();
									} catch (SpecNameNotFoundException e12) {
									 	JDBCUtility.logMsg(90003, 6,chldBoFrmNewBo.getName());
										throw new JDBCChildUpdateException();
									}
								}
								try {
									doCreate(chldBoFrmNewBo, sessionSvcs);
								} catch (JDBCCreateException e1) {
									JDBCUtility.logMsg(35903, 6, Integer.toString(i),
										busObj.getName());
									throw new JDBCChildUpdateException();
								}
							} else {
								try {
									// The same object in both versions is updated in place. The
									// old child is passed along, so doUpdate does not read it
									// again.
									if (JDBCBusinessObject.isSameObject(chldBoFrmNewBo, chldBoFrmOldBo) == 0) {
										try {
											doUpdate(chldBoFrmNewBo, chldBoFrmOldBo, sessionSvcs);
										} catch (JDBCUpdateException e2) {
											JDBCUtility.logMsg(35904, 6, Integer.toString(i),
												busObj.getName());
											throw new JDBCChildUpdateException();
										}
									} else {
										try {
											// A different object replaces the old one: the old
											// child is deleted first, then the new one is created.
											doDelete(chldBoFrmOldBo, sessionSvcs);
										} catch (JDBCDeleteException e2) {
											JDBCUtility.logMsg(35913, 6, Integer.toString(i),
												busObj.getName());
											throw new JDBCChildUpdateException();
										}
										
										Boolean useDefaults = Boolean.valueOf(JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs"));
										if (useDefaults) {
											try {
												CWConnectorUtil.initAndValidateAttributes(chldBoFrmNewBo);
											} catch (DefaultSettingFailedException e11) {
											 	JDBCUtility.logMsg(35023, 6);
												throw new JDBCChildUpdateException();
											} catch (SpecNameNotFoundException e12) {
											 	JDBCUtility.logMsg(90003, 6,chldBoFrmNewBo.getName());
												throw new JDBCChildUpdateException();
											}
										}
									try {
										doCreate(chldBoFrmNewBo, sessionSvcs);
									} catch (JDBCCreateException e1) {
										JDBCUtility.logMsg(35903, 6, Integer.toString(i),
											busObj.getName());
										throw new JDBCChildUpdateException();
									}
									}
								} catch (AttributeNotFoundException e21) {
									JDBCUtility.logMsg(90014, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (WrongAttributeException e22) {
									JDBCUtility.logMsg(90015, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								} catch (AttributeValueException e3) {
									JDBCUtility.logMsg(90014, 6, chldBoFrmNewBo.getName());
									throw new JDBCChildUpdateException();
								}
							}	
						}
					}//if i is not multiple
				}//if i is of type ObjectType
			}//try ends
			catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(90000, 6, Integer.toString(i),
					busObj.getName());
				throw new JDBCChildUpdateException();
			}
		}//for ends
		JDBCUtility.TimingStats(2, "ChildUpdate End :");
		JDBCUtility.trace(4, 90019, "doChildUpdate");
		return 1;
	} //doChildUpdate ends
    
	/** doContainerUpdate
	 * entry for doContainerUpdate in JDBCBOHandler
	 *
	 * @return void
	 * @param CWConnectorBusObj busObj
	 * @param CWConnectorBusObj oldBusObj
	 * @param String appText
	 * @param int attrIndex
	 * 
	 * @throws JDBCContainerUpdateException
	 */
	public void doContainerUpdate(CWConnectorBusObj busObj, CWConnectorBusObj oldBusObj, String appText, int attrIndex, JDBCSessionServices sessionSvcs) throws JDBCContainerUpdateException{
		// Handles container attribute attrIndex according to which side is ignored. If neither is
		// ignored, the containers are compared. If only the old one is ignored, all new children
		// are created. If only the new one is ignored and the old one has children, they are
		// deleted or soft-deleted unless KEEP_RELATIONSHIP=TRUE is in appText. If both are
		// ignored, nothing happens.
		JDBCUtility.trace(4, 90018, "doContainerUpdate");
		JDBCUtility.TimingStats(2, "ContainerUpdate Begin :");
		
		CWConnectorBusObj chldBoFrmOldBo = null;
		int j = 0;
		boolean keepRelationship = false;
		
		//KEEP_RELATIONSHIP=TRUE in the app text keeps the old children from being deleted
		if (appText.toUpperCase().indexOf("KEEP_RELATIONSHIP=TRUE") != -1) {
			keepRelationship= true;
		}
		//If newBo is in Ignore & oldBo is not in Ignore & oldBo has child BOs
		//then the first child BO of oldBo must not be null
		if((busObj.isIgnore(attrIndex)) && (!oldBusObj.isIgnore(attrIndex))){
			try {
				if (oldBusObj.getObjectCount(attrIndex) > 0) {
					try {
						chldBoFrmOldBo = oldBusObj.getBusObjValue(attrIndex, 0);
					} catch (AttributeNotFoundException e1) {
						JDBCUtility.logMsg(35036, 6);
						throw new JDBCContainerUpdateException();
					} catch (WrongAttributeException e1) {
						JDBCUtility.logMsg(35036, 6);	
						throw new JDBCContainerUpdateException();
					}				
					if ((chldBoFrmOldBo == null)) {
						JDBCUtility.logMsg(35108,6, Integer.toString(0));
						throw new JDBCContainerUpdateException();
					}
				}
			} catch (AttributeNotFoundException e1) {
				JDBCUtility.logMsg(35036, 6);
				throw new JDBCContainerUpdateException();
			}
		}
		if (!busObj.isIgnore(attrIndex)) {
			if (!oldBusObj.isIgnore(attrIndex)) {
				/************Updating both*********/
				try {
					// doContainerCompare updates matching children, creates new ones, and removes
					// old ones missing from the new container.
					doContainerCompare(busObj,oldBusObj,attrIndex, sessionSvcs);
				} catch (JDBCContainerCompareException e2) {
					JDBCUtility.logMsg(35911, 6);
					throw new JDBCContainerUpdateException();
				}
			} else {
				/***********Creating a Link********/
				try {
					doContainerCreate(busObj,attrIndex, sessionSvcs);
				} catch (JDBCContainerCreateException e1) {
					JDBCUtility.logMsg(35908, 6);
					throw new JDBCContainerUpdateException();
				}
			}
		} else {	
			//If newBo in Ignore & oldBo in not in Ignore & oldBo has atleast one Child BO
			//then doContainerSoftDelete/doContainerDelete should be called only if flag
			//keeprelationship is false i.e its not set true
			try {
				// The old children are removed only when the old container is not ignored, holds
				// at least one child, and keepRelationship is false.
				if (!oldBusObj.isIgnore(attrIndex) && oldBusObj.getObjectCount(attrIndex) > 0 && !keepRelationship) {
					String phyDeleteString = JDBCConfigProps.config.getProperty("chldUpdPhyDel");
					if (phyDeleteString.equalsIgnoreCase("true")) {
						/***************Actual physical delete************/
						try {
							doContainerDelete(oldBusObj, attrIndex, sessionSvcs);
						} catch (JDBCContainerDeleteException e1) {
							JDBCUtility.logMsg(35915, 6);
							throw new JDBCContainerUpdateException();
						}
					} else {
						/****************Soft Deleting a Link*************/
						try {
							doContainerSoftDelete(oldBusObj,attrIndex, sessionSvcs);
						} catch (JDBCContainerSoftDeleteException e) {
							JDBCUtility.logMsg(35910, 6);
							throw new JDBCContainerUpdateException();	
						}
					}
				}
			} catch (AttributeNotFoundException e) {
				JDBCUtility.logMsg(35036, 6);
				throw new JDBCContainerUpdateException();
			}
		}
		JDBCUtility.TimingStats(2, "doContainerUpdate End :");
		JDBCUtility.trace(4, 90019, "doContainerUpdate");
	} //doContainerUpdate ends

  /**
   * Compares container pAttrIndex of the new object CWBusObj with the same container of the old
   * object pTmpBusObj, in two passes. The first pass updates each new child that has a match and
   * creates each one that does not. The second pass deletes or soft-deletes each old child missing
   * from the new container, unless its attribute keeps the relation. Returns 0; failures throw
   * JDBCContainerCompareException.
   */
  public int doContainerCompare(CWConnectorBusObj CWBusObj,
    CWConnectorBusObj pTmpBusObj,
    int pAttrIndex,
    JDBCSessionServices services) throws JDBCContainerCompareException {
    JDBCUtility.trace(4, 90018, "doContainerCompare");
    JDBCUtility.TimingStats(3, "doContainerCompare Begin :");

    CWConnectorBusObj TmpBusObj = null;
    CWConnectorBusObj ContainedObj = null;

    int isCont;
    int ContainedObjIndex = 0;
    int objcnt;

    try {
      objcnt = CWBusObj.getObjectCount(pAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(pAttrIndex));
      throw new JDBCContainerCompareException();
    }

    for (int i = 0; i < objcnt; i++) {
      try {
        TmpBusObj = CWBusObj.getBusObjValue(pAttrIndex, i);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      }
      // A null entry in the new container fails the comparison.
      if (TmpBusObj == null) {
        JDBCUtility.logMsg(20037, 6, Integer.toString(i));
        throw new JDBCContainerCompareException();
      }

      // check whether the TmpBusObj is contained
      isCont = -1;
      try {
        // The result is used as the index of the matching child in the old container. -7 means no
        // match was found, and -1 fails the comparison.
        isCont = JDBCBusinessObject.isContainedIn(pTmpBusObj, TmpBusObj, pAttrIndex);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeNullValueException attNullEx) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeValueException eValueException) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), TmpBusObj.getName());
        throw new JDBCContainerCompareException();
      }
      if (isCont == -1) {
        JDBCUtility.logMsg(35032, 6);
        throw new JDBCContainerCompareException();
      }
      else if (isCont >= 0) {
        try {
          ContainedObj = pTmpBusObj.getBusObjValue(pAttrIndex, isCont);
        } catch (AttributeNotFoundException eAtt) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(isCont));
          throw new JDBCContainerCompareException();
        } catch (WrongAttributeException eWrgAtt) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(isCont));
          throw new JDBCContainerCompareException();
        }
        try {
          // The new child is updated with its old counterpart as the old object, so doUpdate does
          // not read the row again.
          doUpdate(TmpBusObj, ContainedObj, services);
        } catch (JDBCUpdateException eCreate) {
          JDBCUtility.logMsg(35904, 6);
          throw new JDBCContainerCompareException();
        }
      } // isCont >= 0, i.e. index of the matching object
      else if (isCont == -7) {
        // The property may be absent here. Null is checked explicitly and gives false.
        String useDefaultForChild = JDBCConfigProps.config.getProperty("UseDefaultsForCreatingChildBOs");
        boolean useDefaultForChildBO = false;

        if (useDefaultForChild != null) {
          useDefaultForChildBO = Boolean.valueOf(useDefaultForChild).booleanValue();
        }
        if (useDefaultForChildBO) {
          try {
            CWConnectorUtil.initAndValidateAttributes(TmpBusObj);
          } catch (DefaultSettingFailedException e) {
            JDBCUtility.logMsg(35023, 6);
            throw new JDBCContainerCompareException();
          } catch (SpecNameNotFoundException specEx) {
            JDBCUtility.logMsg(90003, 6, TmpBusObj.getName());
            throw new JDBCContainerCompareException();
          }
        }
        try {
          // An unmatched new child is created with its full subtree.
          doCreate(TmpBusObj, services);
        } catch (JDBCCreateException eCreate) {
          JDBCUtility.logMsg(35903, 6);
          throw new JDBCContainerCompareException();
        }
      } // isCont == -7, i.e. not contained
    }

    // Children of the second object that are missing in the first one are deleted
    // (physically or softly), unless their relation is kept.
    try {
      // Second pass: every old child is looked for in the new container, and the ones not found
      // are removed below.
      objcnt = pTmpBusObj.getObjectCount(pAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(pAttrIndex), ContainedObj.getName());
      throw new JDBCContainerCompareException();
    }

    for (int i = 0; i < objcnt; i++) {
      try {
        ContainedObj = pTmpBusObj.getBusObjValue(pAttrIndex, i);
        isCont = JDBCBusinessObject.isContainedIn(CWBusObj, ContainedObj, pAttrIndex);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (AttributeNullValueException eAttNull) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      } catch (com.valredor.cwconnectorapi.exceptions.AttributeValueException eAttValue) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i), ContainedObj.getName());
        throw new JDBCContainerCompareException();
      }

      if (isCont == -7) {
        //First get the name
        String name = ContainedObj.getName();

        //get the parent container BO.
        CWConnectorBusObj container = ContainedObj.getParentBusinessObject();

        //scan for the attribute whose type name is the object's name
        for (int j = 0; j < container.getAttrCount() - 1; j++) {
          try {
            if (container.isObjectType(j)) {
              try {
                String typeName = container.getTypeName(j);

                if (typeName.equals(name)) {
                  // Unless that attribute keeps the relation, chldUpdPhyDel chooses between a
                  // physical delete and a soft delete. The property must be set when this branch
                  // is reached.
                  if (!JDBCBusinessObject.isKeepRelation(container, j)) {
                    if (
                      JDBCConfigProps.config.getProperty("chldUpdPhyDel").equalsIgnoreCase("true")) {
                      try {
                        doDelete(ContainedObj, services);
                      } catch (JDBCDeleteException exc) {
                        JDBCUtility.logMsg(35913, 6);
                        throw new JDBCContainerCompareException();
                      }
                    }
                    else {
                      try {
                        doSoftDelete(ContainedObj, services);
                      } catch (JDBCSoftDeleteException exc) {
                        JDBCUtility.logMsg(35916, 6);
                        throw new JDBCContainerCompareException();
                      }
                    }
                  }
                  // The scan stops at the first attribute with a matching type name, whether or
                  // not anything was deleted.
                  break;
                }
              } catch (AttributeNotFoundException eAtt) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(j), container.getName());
                throw new JDBCContainerCompareException();
              }
            }
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), container.getName());
            throw new JDBCContainerCompareException();
          }

        } //eof for loop
      } //eof if (isCont == -7)
    } //eof for (int i = 0; i < objcnt; i++)

    JDBCUtility.TimingStats(3, "doContainerCompare End :");
    JDBCUtility.trace(4, 90019, "doContainerCompare");

    return 0;
  }

  /**
   * Applies a delta update in which each object carries its own verb: Create, Delete or
   * DeltaUpdate. All primary keys must be set. Single children are handled first, then the
   * object's own row according to its verb, then every container child through its own verb.
   * Returns 1, or -1 when application specific info is missing. Other failures throw
   * JDBCDeltaUpdateException.
   */
  private int doDeltaUpdate(CWConnectorBusObj pCWBusObj, JDBCSessionServices services) throws JDBCDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doDeltaUpdate");

    int status = 0;
    int result;
    JDBCAppSpecInfo asinfo = null;

    JDBCASIRetriever aASIRetriever = new JDBCASIRetriever();
    try {
      asinfo = aASIRetriever.retrieve(pCWBusObj.getName());
    } catch (JDBCASIRetrieverException ee) {
      JDBCUtility.logMsg(90007, 6);
      return -1;
    }

    JDBCDBManager aDBManager = services.getDBManager();

    // A delta update requires every primary key to be set, which is stricter than the at-least-one
    // rule of doUpdate, and every active key as well.
    if (JDBCBusinessObject.hasAllPrimaryKeys(pCWBusObj) == -1) {
      JDBCUtility.logMsg(35018, 6, pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }
    if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(pCWBusObj) == -1) {
      JDBCUtility.logMsg(35018, 6, pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      JDBCStoredProcedureInfo spiobj;
      // Wrappers skip the before and after delta-update procedures and their own row operation,
      // but their children and containers are still processed.
      spiobj = spRtrvr.getSPBeforeDeltaUpdate(pCWBusObj.getName());
      try {
        aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
      } catch (JDBCDBManagerException e) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCDeltaUpdateException();
      }
    }
    try {
      JDBCBusinessObject.setCopyAttributes(pCWBusObj, null);
    } catch (WrongAttributeException wrgAttE) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeNotFoundException attNotFoundE) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeNullValueException attNullExcep) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    } catch (AttributeValueException e) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    try {
      // Single children are handled before the object's own row, so their keys exist when
      // setForeignKeys runs below.
      status = doChildDeltaUpdate(pCWBusObj, services);
    } catch (JDBCChildDeltaUpdateException eChldDelUpat) {
      JDBCUtility.logMsg(35959, 6, Integer.toString(0), pCWBusObj.getName());
      throw new JDBCDeltaUpdateException();
    }

    // check the status
    if (status == -1) {
      return -1;
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      try {
        JDBCBusinessObject.setForeignKeys(pCWBusObj);
      } catch (AttributeNotFoundException ee) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (WrongAttributeException ew) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (AttributeValueException ev) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      } catch (AttributeNullValueException attNullExcep) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(0), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      // The object's own verb decides its row operation. An empty verb or any verb other than
      // Create, Delete or DeltaUpdate fails.
      String verb = pCWBusObj.getVerb();
      if (verb.equals("")) {
        JDBCUtility.logMsg(20036, 6, pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      else if (verb.equals("Create")) {
        try {
          // A Create runs the full doCreate, including the create procedures, in addition to the
          // delta-update procedures around it.
          doCreate(pCWBusObj, services);
        } catch (JDBCCreateException eCreate) {
          JDBCUtility.logMsg(35903, 6, Integer.toString(0), pCWBusObj.getName());
          throw new JDBCDeltaUpdateException();
        }
      }
      else if (verb.equals("Delete")) {
        try {
          doDelete(pCWBusObj, services);
        } catch (JDBCDeleteException eCreate) {
          JDBCUtility.logMsg(35913, 6, Integer.toString(0), pCWBusObj.getName());
          throw new JDBCDeltaUpdateException();
        }
      }
      else if (verb.equals("DeltaUpdate")) {
        // A delta-update procedure replaces the generated update statement.
        JDBCStoredProcedureInfo spiobj = spRtrvr.getSPForDeltaUpdate(pCWBusObj.getName());
        if (spiobj != null) {
          try {
            aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
          } catch (JDBCDBManagerException eDBManager) {
            JDBCUtility.logMsg(37005, 6);
            throw new JDBCDeltaUpdateException();
          }
        }
        else {
          boolean hasAnyQAtt = false;
          try {
            hasAnyQAtt = JDBCBusinessObject.hasAnyQueryAttribs(pCWBusObj);
          } catch (AttributeNotFoundException attError) {
            JDBCUtility.logMsg(90000, 6);
            throw new JDBCDeltaUpdateException();
          }
          // without query attributes there is nothing to update
          if (hasAnyQAtt) {
            Vector stVect;
            try {
              stVect = JDBCQueryBuilder.updateSQL(pCWBusObj);
            } catch (JDBCQueryBuilderException qbE) {
              JDBCUtility.logMsg(35027, 6);
              throw new JDBCDeltaUpdateException();
            }
            try {
              aDBManager.setValuesOnPrepStmt(stVect);
              // The row count is checked below; exactly one row must change.
              result = aDBManager.execPrepCUDStmt();
            } catch (JDBCDBManagerException eCreate) {
              JDBCUtility.logMsg(37005, 6);
              throw new JDBCDeltaUpdateException();
            }
            try {
              aDBManager.closePrepStmt();
            } catch (JDBCDBManagerException dbMan) {
              JDBCUtility.logMsg(37012, 6);
              throw new JDBCDeltaUpdateException();
            }

            // exactly one row is expected to be updated
            if (result == 0 || result > 1) {
              JDBCUtility.logMsg(35031, 6);
              throw new JDBCDeltaUpdateException();
            }
          }
        }

      }
      else {
        JDBCUtility.logMsg(10503, 6, verb, pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
      // set the foreign key values in the child BOs
      JDBCBusinessObject.setChildForeignKeys(pCWBusObj);
    }

    // Every container child is then delta-updated through its own verb, after the parent row has
    // been handled and the child foreign keys set.
    for (int j = 0; j < pCWBusObj.getAttrCount() - 1; j++) {
      try {
        if (pCWBusObj.isObjectType(j) && pCWBusObj.isMultipleCard(j)) {
          String parentID = "";
          parentID = pCWBusObj.getAppText(j);
          try {
            doContainerDeltaUpdate(pCWBusObj, parentID, j, services);
          } catch (JDBCContainerDeltaUpdateException eDelUpat) {
            JDBCUtility.logMsg(35955, 6);
            throw new JDBCDeltaUpdateException();
          }
        }
      } catch (AttributeNotFoundException att_Error) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
        throw new JDBCDeltaUpdateException();
      }
    }

    // wrapper BO support
    if (!asinfo.getIsWrapper()) {
      JDBCStoredProcedureInfo spiobj;
      // The after-procedure runs after the containers, as the last step.
      spiobj = spRtrvr.getSPAfterDeltaUpdate(pCWBusObj.getName());
      try {
        aDBManager.execSP(spiobj, pCWBusObj, "DUMMY");
      } catch (JDBCDBManagerException eDBManager) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCDeltaUpdateException();
      }
    }

    JDBCUtility.trace(4, 90019, "doDeltaUpdate");
    return 1;
  }

  /**
   * Handles each single-cardinality child of pCWBusObj by its own verb. For ownership flags 0 and
   * 1, Create, DeltaUpdate and Delete are dispatched, and any other verb fails. A non-null child
   * with any other ownership flag makes the delta update fail. A null required child fails.
   * Returns 1; failures throw JDBCChildDeltaUpdateException.
   */
  public int doChildDeltaUpdate(CWConnectorBusObj pCWBusObj,
    JDBCSessionServices services
    ) throws JDBCChildDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doChildDeltaUpdate");
    JDBCUtility.TimingStats(2, "ChildDeltaUpdate Begin :");

    CWConnectorBusObj TmpBusObj = null;
    int isOwner = -1;

    for (int j = 0; j < (pCWBusObj.getAttrCount() - 1); j++) {
      try {
        if ((pCWBusObj.isObjectType(j)) && !(pCWBusObj.isMultipleCard(j))) { //single cardinality
          //get the value
          try {
            TmpBusObj = pCWBusObj.getBusObjValue(j);
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          } catch (WrongAttributeException eWrgAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          }
          boolean isRequired = false;

          try {
            isRequired = pCWBusObj.isRequiredAttr(j);
          } catch (AttributeNotFoundException eAtt) {
            JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
            throw new JDBCChildDeltaUpdateException();
          }

          // A required child attribute with no value fails before any row is touched.
          if (isRequired && TmpBusObj == null) {
            JDBCUtility.logMsg(20037, 6, Integer.toString(j));
            throw new JDBCChildDeltaUpdateException();
          }

          int ownershipLevelAft = -1;

          if (TmpBusObj != null) {
            try {
              // The ownership flag decides whether the child's own verb is carried out.
              ownershipLevelAft = JDBCBusinessObject.isOwnership(pCWBusObj, j);
            } catch (AttributeNotFoundException eAtt) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
              throw new JDBCChildDeltaUpdateException();
            }

            if (ownershipLevelAft == 0 || ownershipLevelAft == 1) {
              // The child's verb is read on each test and compared exactly; an empty verb fails.
              if (TmpBusObj.getVerb().equals("")) {
                JDBCUtility.logMsg(20036, 6, pCWBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
              else if (TmpBusObj.getVerb().equals("Create")) {
                try {
                  doCreate(TmpBusObj, services);
                } catch (JDBCCreateException eWrite) {
                  JDBCUtility.logMsg(35903, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
              else if (TmpBusObj.getVerb().equals("DeltaUpdate")) {
                try {
                  // A DeltaUpdate child recurses through doDeltaUpdate with its own children and
                  // containers.
                  doDeltaUpdate(TmpBusObj, services);
                } catch (JDBCDeltaUpdateException eDelUpat) {
                  JDBCUtility.logMsg(35954, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }

              else if (TmpBusObj.getVerb().equals("Delete")) {
                try {
                  doDelete(TmpBusObj, services);
                } catch (JDBCDeleteException eDelAtt) {
                  JDBCUtility.logMsg(35913, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }

              else {
                JDBCUtility.logMsg(10503, 6, TmpBusObj.getVerb(), TmpBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
            }
            else {
              // With isOwner at -1, this test is true, so a non-null child with ownership other
              // than 0 or 1 fails here.
              if ((isOwner != 1) || (isOwner == -7)) {
                JDBCUtility.logMsg(35030, 6, pCWBusObj.getName());
                throw new JDBCChildDeltaUpdateException();
              }
            }
          }

          else { //TmpBusObj is NULL
            try {
              ownershipLevelAft = JDBCBusinessObject.isOwnership(pCWBusObj, j);
            } catch (AttributeNotFoundException eAtt) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
              throw new JDBCChildDeltaUpdateException();
            }

            String useDefaultForChild = JDBCConfigProps.config.getProperty("chldUpdPhyDel");

            if ((TmpBusObj != null) && (ownershipLevelAft == 0)) {
              if (useDefaultForChild.equalsIgnoreCase("true")) {
                try {
                  doDelete(TmpBusObj, services);
                } catch (JDBCDeleteException eDelBO) {
                  JDBCUtility.logMsg(35913, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
              else {
                try {
                  doSoftDelete(TmpBusObj, services);
                } catch (JDBCSoftDeleteException eDelBO) {
                  JDBCUtility.logMsg(35916, 6, Integer.toString(j), pCWBusObj.getName());
                  throw new JDBCChildDeltaUpdateException();
                }
              }
            }
          }
        } //if(pCWBusObj.isObjectType(j) && !(pCWBusObj.isMultipleCard(j))) //BO & single cardinality
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(j), pCWBusObj.getName());
        throw new JDBCChildDeltaUpdateException();
      }
    }

    JDBCUtility.TimingStats(2, "ChildDeltaUpdate End :");
    JDBCUtility.trace(4, 90019, "doChildDeltaUpdate");
    return 1;
  }

  /**
   * Delta-updates every child of container ChildAttrIndex in slot order, each according to its own
   * verb. A null entry fails. A child's failure is rethrown as JDBCContainerDeltaUpdateException
   * without logging here.
   */
  public void doContainerDeltaUpdate(CWConnectorBusObj pCWBusObj,
    String ParentID,
    int ChildAttrIndex,
    JDBCSessionServices services) throws JDBCContainerDeltaUpdateException {
    JDBCUtility.trace(4, 90018, "doContainerDeltaUpdate");
    JDBCUtility.TimingStats(2, "ContainerDeltaUpdate Begin :");

    CWConnectorBusObj TmpBusObj = null;

    int i = 0;
    int objCount = 0;
    try {
      objCount = pCWBusObj.getObjectCount(ChildAttrIndex);
    } catch (AttributeNotFoundException eAtt) {
      JDBCUtility.logMsg(90000, 6, Integer.toString(ChildAttrIndex));
      throw new JDBCContainerDeltaUpdateException();
    }

    while (i < objCount) {
      try {
        TmpBusObj = pCWBusObj.getBusObjValue(ChildAttrIndex, i);
      } catch (AttributeNotFoundException eAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      } catch (com.valredor.cwconnectorapi.exceptions.WrongAttributeException eWrgAtt) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      }

      if (TmpBusObj == null) {
        JDBCUtility.logMsg(20037, 6, Integer.toString(i));
        throw new JDBCContainerDeltaUpdateException();
      }
      try {
        // i advances only after a successful child, so the first failure ends the loop.
        doDeltaUpdate(TmpBusObj, services);
        i++;
      } catch (JDBCDeltaUpdateException eDelUpat) {
        throw new JDBCContainerDeltaUpdateException();
      }
    }
    JDBCUtility.TimingStats(2, "doContainerDeltaUpdate End :");
    JDBCUtility.trace(4, 90019, "doContainerDeltaUpdate");
  }

  /**
   * Soft-deletes Obj with the query builder's logical delete statement and then soft-deletes its
   * children. All active keys must be set. Unlike doDelete, no procedures run, the wrapper flag is
   * not checked, the parent row is handled before its children, and the affected row count is
   * ignored. Returns 1; failures throw JDBCSoftDeleteException.
   */
  private int doSoftDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCSoftDeleteException {
      JDBCUtility.trace(4, 90018, "doSoftDelete");
      if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(Obj) == -1) {
        JDBCUtility.logMsg(35018, 6, Obj.getName());
        throw new JDBCSoftDeleteException();
      } 
      JDBCDBManager DBMgr = SessionServ.getDBManager();
      Vector Params = null;
      try {
        // The logical delete statement is used whether or not a status column is configured.
        Params = JDBCQueryBuilder.logicalDeleteSQL(Obj);
      } catch (JDBCQueryBuilderException e2) {
        JDBCUtility.logMsg(35027, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        DBMgr.setValuesOnPrepStmt(Params);
        DBMgr.execPrepCUDStmt();
      } catch (JDBCDBManagerException e1) {
        JDBCUtility.logMsg(37005, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        DBMgr.closePrepStmt();
      } catch (JDBCDBManagerException e) {
        JDBCUtility.logMsg(37012, 6);
        throw new JDBCSoftDeleteException();
      } 
      try {
        // Children are soft-deleted after the parent row, on the same connection.
        doRecursiveSoftDelete(Obj, SessionServ);
      } catch (JDBCRecursiveSoftDeleteException e) {
        JDBCUtility.logMsg(35912, 6);
        throw new JDBCSoftDeleteException();
      } 
      JDBCUtility.trace(4, 90019, "doSoftDelete");
      return 1;
    }
      
  /**
   * Soft-deletes Obj's children. Every container goes to doContainerSoftDelete whatever its
   * ownership. A non-ignored single child is soft-deleted only when its ownership flag is 0. An
   * ignored required single child fails. Returns 0; failures throw
   * JDBCRecursiveSoftDeleteException.
   */
  private int doRecursiveSoftDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCRecursiveSoftDeleteException {
      JDBCUtility.trace(4, 90018, "doRecursiveSoftDelete");
      JDBCUtility.TimingStats(2, "doRecursiveSoftDelete Begin :");
      CWConnectorBusObj cBO = null;
      for (int i = 0; i < Obj.getAttrCount() - 1; i++) {
        try {
          if (Obj.isObjectType(i)) {
            try {
              if (!Obj.isMultipleCard(i))
                cBO = Obj.getBusObjValue(i); 
            } catch (AttributeNotFoundException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } catch (WrongAttributeException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } 
            // Containers are handed over regardless of the ownership flag; doContainerSoftDelete
            // skips an ignored container.
            if (Obj.isMultipleCard(i)) {
              try {
                doContainerSoftDelete(Obj, i, SessionServ);
              } catch (JDBCContainerSoftDeleteException e) {
                JDBCUtility.logMsg(35910, 6);
                throw new JDBCRecursiveSoftDeleteException();
              } 
              continue;
            } 
            // A child attribute that is not ignored is soft-deleted only when its ownership flag
            // is 0, and the loop then moves on.
            if (!Obj.isIgnore(i)) {
              try {
                if (JDBCBusinessObject.isOwnership(Obj, i)==0)
                  doSoftDelete(cBO, SessionServ); 
              } catch (AttributeNotFoundException e) {
                JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                throw new JDBCRecursiveSoftDeleteException();
              } catch (JDBCSoftDeleteException e) {
                JDBCUtility.logMsg(35916, 6);
                throw new JDBCRecursiveSoftDeleteException();
              } 
              continue;
            } 
            try {
              // An ignored child attribute fails only when it is required. An ignored optional one
              // is passed over.
              if (Obj.isRequiredAttr(i)) {
                JDBCUtility.logMsg(90004, 6, Integer.toString(i), Obj.getName());
                throw new JDBCRecursiveSoftDeleteException();
              } 
            } catch (AttributeNotFoundException e) {
              JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
              throw new JDBCRecursiveSoftDeleteException();
            } 
          } 
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
          throw new JDBCRecursiveSoftDeleteException();
        } 
      } 
      JDBCUtility.TimingStats(2, "doRecursiveSoftDelete End :");
      JDBCUtility.trace(4, 90019, "doRecursiveSoftDelete");
      return 0;
    }
    
  /**
   * Soft-deletes every child of container pos in slot order, unless the attribute is ignored. A
   * null entry fails. Returns 0.
   */
  private int doContainerSoftDelete(CWConnectorBusObj Obj, int pos, JDBCSessionServices SessionServ)
      throws JDBCContainerSoftDeleteException {
    JDBCUtility.trace(4, 90018, "doContainerSoftDelete");
    JDBCUtility.TimingStats(2, "doContainerSoftDelete Start :");
    CWConnectorBusObj cBO = null;
    if (!Obj.isIgnore(pos)) {
      int numBO = 0;
      try {
        numBO = Obj.getObjectCount(pos);
      } catch (AttributeNotFoundException e) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(pos));
        throw new JDBCContainerSoftDeleteException();
      }
      for (int j = 0; j < numBO; j++) {
        try {
          cBO = Obj.getBusObjValue(pos, j);
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } catch (WrongAttributeException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } 
        if (cBO == null) {
          JDBCUtility.logMsg(20037, 6, Integer.toString(j));
          throw new JDBCContainerSoftDeleteException();
        } 
        try {
          // Each child is soft-deleted together with its own children.
          doSoftDelete(cBO, SessionServ);
        } catch (JDBCSoftDeleteException e) {
          JDBCUtility.logMsg(35916, 6);
          throw new JDBCContainerSoftDeleteException();
        } 
      } 
    } 
    JDBCUtility.TimingStats(2, "doContainerSoftDelete End :");
    JDBCUtility.trace(4, 90019, "doContainerSoftDelete");
    return 0;
  }


  /**
   * Deletes Obj and its subtree. For a non-wrapper, with all active keys set, the order is:
   * containers, before-procedure, delete procedure or generated statement, owned single children,
   * after-procedure. Example: a parent with a two-item container and an ownership-0 child deletes
   * item 1, item 2, the parent row, then the child. A wrapper deletes its single children, then
   * its containers. Returns 1, or -1 when application specific info is missing.
   */
  private int doDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ)
    throws JDBCDeleteException {
      JDBCUtility.trace(4, 90018, "doDelete");
      JDBCASIRetriever ASIRtrvr = new JDBCASIRetriever();
      JDBCAppSpecInfo ASI = null;
      JDBCStoredProcedureInfo SPInfo = null;
      try {
        ASI = ASIRtrvr.retrieve(Obj.getName());
      } catch (JDBCASIRetrieverException e1) {
        JDBCUtility.logMsg(90007, 6);
        return -1;
      } 
      if (!ASI.getIsWrapper()) {
        // Every active key must be set before any child or row is deleted.
        if (JDBCBusinessObject.hasActivePrimaryOrForeignKeys(Obj) == -1) {
          JDBCUtility.logMsg(35018, 6, Obj.getName());
          throw new JDBCDeleteException();
        } 
        try {
          // Passing false deletes only the containers, before the parent row.
          doRecursiveDelete(Obj, SessionServ, false);
        } catch (JDBCRecursiveDeleteException e2) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        } 
		JDBCDBManager DBMgr = SessionServ.getDBManager();
        // The before-procedure runs after the containers are gone and before the parent row.
        SPInfo = spRtrvr.getSPBeforeDelete(Obj.getName());
        try {
           DBMgr.execSP(SPInfo , Obj, "DUMMY");
        } catch (JDBCDBManagerException e1) {
           JDBCUtility.logMsg(37005, 6);
           throw new JDBCDeleteException();
        } 
        Vector Params = null;
        int retcode = 0;
        // A delete procedure replaces the generated statement.
        SPInfo = spRtrvr.getSPForDelete(Obj.getName());
        if(SPInfo != null){
          try {
            DBMgr.execSP(SPInfo , Obj, "DUMMY");
          } catch (JDBCDBManagerException e1) {
             JDBCUtility.logMsg(37005, 6);
             throw new JDBCDeleteException();
          } 

      	} else {
      	  // With no status column configured the query builder's deleteSQL is used. With a status
      	  // column its logicalDeleteSQL is used instead.
      	  if (ASI.getStatusColName() == null || ASI.getStatusColName().equals("")) {
      		try {
      		  	Params = JDBCQueryBuilder.deleteSQL(Obj);
      		    } catch (JDBCQueryBuilderException e1) {
      		      JDBCUtility.logMsg(35027, 6);
      		      throw new JDBCDeleteException();
      		} 		    
              } else if (ASI.getStatusColName() != null && ASI.getStatusColName().length() > 0) {
                  try {
                    Params = JDBCQueryBuilder.logicalDeleteSQL(Obj);
                  } catch (JDBCQueryBuilderException e) {
                    JDBCUtility.logMsg(35027, 6);
                    throw new JDBCDeleteException();
                  } 
                } 
	      try {
	        DBMgr.setValuesOnPrepStmt(Params);
	        retcode = DBMgr.execPrepCUDStmt();
	      } catch (JDBCDBManagerException e) {
	        JDBCUtility.logMsg(37005, 6);
	        throw new JDBCDeleteException();
	      } 
	      try {
	        DBMgr.closePrepStmt();
	      } catch (JDBCDBManagerException e) {
	        JDBCUtility.logMsg(37012, 6);
	        throw new JDBCDeleteException();
	      } 
	  
          // Zero affected rows are only logged and do not fail the delete. Counts above one are
          // not checked.
          if(retcode == 0)
            JDBCUtility.logMsg(35917, 2, 2);
        }
        try {
          // Passing true deletes the ownership-0 single children, after the parent row.
          doRecursiveDelete(Obj, SessionServ, true);
        } catch (JDBCRecursiveDeleteException e3) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        }  

   	    SPInfo = spRtrvr.getSPAfterDelete(Obj.getName());
   	    try {
   	        DBMgr.execSP(SPInfo , Obj, "DUMMY");
   	    } catch (JDBCDBManagerException e1) {
   	        JDBCUtility.logMsg(37005, 6);
   	        throw new JDBCDeleteException();
   	    } 
      } else {
      	// If it is wrapper, delete children
        try {
          // A wrapper has no row or procedures of its own, so only its single children and then
          // its containers are deleted.
          doRecursiveDelete(Obj, SessionServ, true);
          doRecursiveDelete(Obj, SessionServ, false);
        } catch (JDBCRecursiveDeleteException e2) {
          JDBCUtility.logMsg(35914, 6);
          throw new JDBCDeleteException();
        }         
      }
      JDBCUtility.trace(4, 90019, "doDelete");
      return 1;
  }
  
  /**
   * Deletes Obj's children, with singleCard choosing which kind. With false, only containers are
   * handed to doContainerDelete. With true, only single children are handled: an ownership-0 child
   * is deleted, other flags are left alone, and a null required child fails. Returns 0.
   */
  private int doRecursiveDelete(CWConnectorBusObj Obj, JDBCSessionServices SessionServ, boolean singleCard)
    throws JDBCRecursiveDeleteException {
      JDBCUtility.trace(4, 90018, "doRecursiveDelete");
      JDBCUtility.TimingStats(2, "doRecursiveDelete Begin :");
      CWConnectorBusObj cBO = null;
      for (int i = 0; i < Obj.getAttrCount() - 1; i++) {
        try {
          if (Obj.isObjectType(i)) {
            if (!Obj.isMultipleCard(i))
              if(singleCard) {
                try {
                  cBO = Obj.getBusObjValue(i);
                } catch (AttributeNotFoundException e) {
                  JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                  throw new JDBCRecursiveDeleteException();
                } catch (WrongAttributeException e) {
                  JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                  throw new JDBCRecursiveDeleteException();
                } 
              } 
            // When singleCard is true, containers pass this test but the inner test excludes them.
            // When it is false, single children pass but do nothing, so only containers reach the
            // else branch.
            if (!Obj.isMultipleCard(i) || singleCard) {
              if(singleCard && !Obj.isMultipleCard(i)) {
                if (cBO != null) {
                  try {
                    if (JDBCBusinessObject.isOwnership(Obj, i)==0)
                      doDelete(cBO, SessionServ);
                  } catch (AttributeNotFoundException e) {
                    JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                    throw new JDBCRecursiveDeleteException();
                  } catch (JDBCDeleteException e) {
                    JDBCUtility.logMsg(35913, 6);
                    throw new JDBCRecursiveDeleteException();
                  } 
                } else {
                  try {
                    // A required single child with no value fails the delete before anything
                    // further is removed.
                    if (Obj.isRequiredAttr(i)) {
                      JDBCUtility.logMsg(90004, 6, Integer.toString(i), Obj.getName());
                      throw new JDBCRecursiveDeleteException();
                    } 
                  } catch (AttributeNotFoundException e) {
                    JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
                    throw new JDBCRecursiveDeleteException();
                  } 
                } 
              }
            } else {
              try {
                doContainerDelete(Obj, i, SessionServ);
              } catch (JDBCContainerDeleteException e) {
                JDBCUtility.logMsg(35915, 6);
                throw new JDBCRecursiveDeleteException();
              } 
            } 
          } 
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(i), Obj.getName());
          throw new JDBCRecursiveDeleteException();
        } 
      } 
      JDBCUtility.TimingStats(2, "doRecursiveDelete End :");
      JDBCUtility.trace(4, 90019, "doRecursiveDelete");
      return 0;
    }
  
  /**
   * Deletes every child of container pos in slot order, unless the attribute is ignored. A null
   * entry fails. Returns 0.
   */
  private int doContainerDelete(CWConnectorBusObj Obj, int pos, JDBCSessionServices SessionServ)
      throws JDBCContainerDeleteException {
    JDBCUtility.trace(4, 90018, "doContainerDelete");
    JDBCUtility.TimingStats(2, "doContainerDelete Start :");
    CWConnectorBusObj cBO = null;
    if (!Obj.isIgnore(pos)) {
      int numBO = 0;
      try {
        numBO = Obj.getObjectCount(pos);
      } catch (AttributeNotFoundException e) {
        JDBCUtility.logMsg(90000, 6, Integer.toString(pos));
        throw new JDBCContainerDeleteException();
      } 
      for (int j = 0; j < numBO; j++) {
        try {
          cBO = Obj.getBusObjValue(pos, j);
        } catch (AttributeNotFoundException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } catch (WrongAttributeException e) {
          JDBCUtility.logMsg(90000, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } 
        if (cBO == null) {
          JDBCUtility.logMsg(20037, 6, Integer.toString(j));
          throw new JDBCContainerDeleteException();
        } 
        try {
          // Each child is deleted with its own subtree through doDelete.
          doDelete(cBO, SessionServ);
        } catch (JDBCDeleteException e) {
          JDBCUtility.logMsg(35913, 6);
          throw new JDBCContainerDeleteException();
        } 
      } 
    } 
    JDBCUtility.TimingStats(2, "doContainerDelete End :");
    JDBCUtility.trace(4, 90019, "doContainerDelete");
    return 0;
  }

  
  /**
   * Blocks on this handler's own monitor for timeoutInSecs seconds and may return early if another
   * thread calls notify on the handler. A value of 0 makes wait block until notified, since
   * wait(0) has no timeout. Values above 2147483 overflow the int product. An interrupt is only
   * logged, and the interrupt flag is not restored.
   */
  public synchronized void justSleep(int timeoutInSecs) {
    try {
      wait(timeoutInSecs * 1000);
    } catch (InterruptedException ie) {
      JDBCUtility.logMsg(35033, 6);
    } 
  }
  
  /**
   * Returns false when there is no manager or the ping query fails, and true otherwise. An empty
   * pingQuery counts as success without touching the database. The pingQuery property must be set,
   * since length() is called on it. The query runs through the manager's prepared statement, built
   * from a vector holding the query text and a null entry, and the statement is closed afterwards
   * without its rows being read.
   */
  public boolean testDBStatus(JDBCSessionServices SessionServ) {
    JDBCUtility.trace(4, 90018, "testDBStatus");
    JDBCDBManager DBMgr = SessionServ.getDBManager();
    if (DBMgr == null)
      return false; 
    try {
      String pingQuery = JDBCConfigProps.config.getProperty("pingQuery");
      if (pingQuery.length() > 0) {
        JDBCUtility.trace(5, 35960);
        JDBCUtility.trace(5, 35961, pingQuery);
        Vector<String> pingQryParams = new Vector<>();
        pingQryParams.addElement(pingQuery);
        pingQryParams.addElement(null);
        DBMgr.setValuesOnPrepStmt(pingQryParams);
        DBMgr.execPrepStmt();
        DBMgr.closePrepStmt();
      } 
    } catch (JDBCDBManagerException e) {
      JDBCUtility.logMsg(35921, 6);
      return false;
    } 
    JDBCUtility.trace(4, 90019, "testDBStatus");
    return true;
  }

  
  /**
   * Reads a CLOB in chunks of at most 30000 characters, using 1-based positions. Example: for
   * length 65000, it reads positions 1 to 30000, then 30001 to 60000, then 5000 characters from
   * 60001; the remaining count goes 65000, 35000, 5000, then -25000 and the loop stops. A zero
   * length returns an empty string.
   */
  private String getClobData(Clob aClob, long clobLen) throws SQLException {
    long substringReadSize = 1L;
    String tattrval = "";
    long clobLenExp = clobLen;
    while (clobLenExp > 0L) {
      if (clobLenExp <= 30000L) {
        tattrval = tattrval.concat(aClob.getSubString(substringReadSize, (int)clobLenExp));
      } else {
        tattrval = tattrval.concat(aClob.getSubString(substringReadSize, 30000));
      } 
      substringReadSize += 30000L;
      clobLenExp -= 30000L;
    } 
    return tattrval;
  }
  
  /**
   * Copies a procedure's output and in-out parameters into BusObj. Parameter i, counted from 1, is
   * entry i-1 of spinfo's parameter list, whose element 0 is the direction and element 1 the
   * attribute name. The name RS is skipped. A SQL NULL sets the attribute to null. Attribute
   * errors close Stmt before throwing, and every failure becomes JDBCContainerRetrieveException.
   */
  public void setAttrFromOPofSP(CWConnectorBusObj BusObj, CallableStatement Stmt, JDBCStoredProcedureInfo spinfo) throws JDBCContainerRetrieveException {
      int _attrPos = -1;
      // SP parameters may not be set; treat them as none
      Vector _spParams = spinfo.getSPParams();
      // A missing parameter list counts as zero parameters, so nothing is copied.
      int _nSPParams = (_spParams == null) ? 0 : _spParams.size();
      String tattrName = "";
      String tattrVal = "";
      String tattrrefernce = "";
      int tattrtype = 0;
      JDBCAppSpecInfo _tASI = null;
      try {
        Vector tattrVector = null;
        for (int i = 1; i <= _nSPParams; i++) {
          tattrVector = (Vector)_spParams.get(i - 1);
          // Only parameters marked OP or IO are read; input-only parameters have no value to copy
          // back.
          if (tattrVector.get(0).equals("OP") || tattrVector.get(0).equals("IO")) {
            tattrName = (String)tattrVector.get(1);
            if(!tattrName.equals("RS")) {
              try {
                // _attrPos holds the attribute's type number, not a position. Types 5 and 7 are
                // read as strings, 2 as int, 4 as double, 1 as boolean, 3 as float and 6 as a
                // timestamp. 0 is skipped, and any other number is only traced.
                _attrPos = BusObj.getTypeNum(tattrName);
                switch (_attrPos) {
                  case 0:
                	break;
                  case 5:
                	BusObj.setStringValue(tattrName, Stmt.getString(i));
                	break;
                  case 7:
                	BusObj.setStringValue(tattrName, Stmt.getString(i));
                	break;
                  case 6:
                	java.util.Date ud;
                        java.sql.Timestamp sts = Stmt.getTimestamp(i);
                        if (sts != null) {
                            ud = new java.util.Date(sts.getTime());
                            // The full DateFormat is used here for every date attribute, so the
                            // time part is kept, unlike the column reads, which trim the format
                            // for non-timestamp attributes.
                            DateFormat dateFormatDB = new SimpleDateFormat(JDBCConfigProps.config.getProperty("DateFormat"));
                            try {
                              tattrVal = dateFormatDB.format(ud);
                            } catch (IllegalArgumentException iae) {
                              JDBCUtility.logMsg(90013, 6, Integer.toString(i), BusObj.getName());
                              throw new JDBCContainerRetrieveException();
                            } 
                        } else {
                            // a NULL timestamp leaves the attribute null
                            tattrVal = null;
                        }
                        BusObj.setStringValue(tattrName, tattrVal);
                	break;
                  case 2:
                	int intvalue = Stmt.getInt(i);
                	// wasNull must be checked after the typed getter, because a SQL NULL reads as
                	// 0 or false; it is stored as a null attribute instead.
                	if (Stmt.wasNull()) {
                	  BusObj.setStringValue(tattrName, null);
                	} else {
                	    BusObj.setintValue(tattrName, intvalue);
                	}
                	break;
                  case 4:
                	double doublevalue = Stmt.getDouble(i);
                	if (Stmt.wasNull()) {
                	  BusObj.setStringValue(tattrName, null);
                	} else {
                	  BusObj.setdoubleValue(tattrName, doublevalue);
                	}
                	break;
                  case 1:
                	boolean boolvalue = Stmt.getBoolean(i);
                	if (Stmt.wasNull()) {
                      BusObj.setStringValue(tattrName, null);
            		} else {
            		  BusObj.setbooleanValue(tattrName, boolvalue);
            		}
                	break;
                  case 3:
                	float floatvalue = Stmt.getFloat(i);
                	if (Stmt.wasNull()) {
                  	  BusObj.setStringValue(tattrName, null);
                  	} else {
                	    BusObj.setfloatValue(tattrName, floatvalue);
                  	}
                	break;
                  default:
                    JDBCUtility.trace(4, 37015, Integer.toString(_attrPos));
                }
              } catch (AttributeNotFoundException anfe) {
                JDBCUtility.logMsg(34009, 6, Integer.toString(i), BusObj.getName());
                // The statement is closed before throwing on attribute errors. On a SQLException
                // it is left open.
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (WrongAttributeException wae) {
                JDBCUtility.logMsg(34019, 6, Integer.toString(i), BusObj.getName());
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (AttributeValueException ave) {
                JDBCUtility.logMsg(34020, 6, Integer.toString(i), BusObj.getName());
                Stmt.close();
                Stmt = null;
                throw new JDBCContainerRetrieveException();
              } catch (SQLException se) {
                JDBCUtility.logMsg(37010, 6, se.toString());
                throw new JDBCContainerRetrieveException();
              } 
            }
          } 
      } 
      } catch (SQLException se) {
        JDBCUtility.logMsg(37010, 6, se.toString());
        throw new JDBCContainerRetrieveException();
      } 
    }
}
