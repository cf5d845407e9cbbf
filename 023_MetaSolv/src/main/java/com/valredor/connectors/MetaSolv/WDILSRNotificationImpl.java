/*
 * Receives the asynchronous CORBA callbacks of the WDI LSR notification interface and hands each
 * outcome to whoever waits on this object. Every callback traces its request id, logs either the
 * returned payload or the server's error reasons, and stores one outcome in m_oCurrent: the
 * payload, the request id as an Integer, or a WDIError. Import-success callbacks first commit the
 * transaction given to the constructor, if any. Every callback ends in WakeUpAll, which sets the
 * received flag and calls notifyAll on this object's monitor, so a waiting thread can then read
 * m_oCurrent and receivedNotification.
 */
package com.valredor.connectors.MetaSolv;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDI.WDITransactionOperations;
import MetaSolv.CORBA.WDILSR.WDINotificationPOA;
import MetaSolv.CORBA.WDILSRTypes3.ExportedDSR;
import MetaSolv.CORBA.WDILSRTypes3.ExportedLSR;
import MetaSolv.CORBA.WDILSRTypes3.LSC;
import MetaSolv.CORBA.WDILSRTypes4.CRSLSR;
import MetaSolv.CORBA.WDILSRTypes4.DSRLSR;
import MetaSolv.CORBA.WDILSRTypes4.LR;
import MetaSolv.CORBA.WDILSRTypes4.LSLSR;
import MetaSolv.CORBA.WDILSRTypes4.LSNPLSR;
import MetaSolv.CORBA.WDILSRTypes4.LSRCM;
import MetaSolv.CORBA.WDILSRTypes4.PSLSLSR;
import MetaSolv.CORBA.WDILSRTypes4.PSLSR;
import MetaSolv.CORBA.WDILSRTypes5.NPLSR;
import MetaSolv.CORBA.WDILSRTypes5.RSLSR;

import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

/**
 * A POA servant whose callbacks all write the same m_oCurrent field, so one instance keeps only
 * the outcome of the latest callback; a second callback overwrites the first before or after the
 * waiter reads it.
 */
public class WDILSRNotificationImpl extends WDINotificationPOA
{
	/**
	 * Transaction that import-success callbacks commit and LRImportFailed rolls back; when it is
	 * null those callbacks skip the commit or rollback and only record their outcome.
	 */
	private WDITransaction m_Trans;
	/**
	 * Latest callback outcome, whose type depends on the callback: an exported payload object, an
	 * Integer holding the request id for a committed import, or a WDIError for a failure or a
	 * failed commit. Readers have to test the type with instanceof to tell success from failure.
	 */
	public java.lang.Object m_oCurrent;

	private static final String LR_IMPORT_SUCCEEDED = "LRImportSucceeded";
	private static final String LSR_EXPORT_4_LS_SUCCEEDED = "LSRExport4LSSucceeded";
	private static final String LSR_EXPORT_5_LS_SUCCEEDED = "LSRExport5LSSucceeded";
	private static final String LSR_EXPORT_FAILED = "LSRExportFailed";
	private static final String LR_IMPORT_FAILED = "LRImportFailed";
	
	/**
	 * Set to true by WakeUpAll and never reset in this class, so once any callback has finished,
	 * receivedNotification keeps returning true for the life of the instance.
	 */
	private boolean m_bReceived = false;
	public WDIError[] m_aErrors = null;
	
	/**
	 * Without a transaction, import-success callbacks commit nothing and just store the request
	 * id.
	 */
	public WDILSRNotificationImpl()
	{
		super();
		m_Trans = null;
	}
	
	/**
	 * The given transaction is committed on import success, and LRImportFailed rolls it back.
	 */
	public WDILSRNotificationImpl(WDITransaction t)
	{
		super();
		m_Trans = t;
	}
	
	/**
	 * Failure callbacks follow one pattern: trace with code 600050, log every error reason, then
	 * store the first error. With an empty array the logging loop runs zero times and errors[0]
	 * throws, which the generic catch logs; m_oCurrent keeps its old value, yet finally still
	 * wakes the waiter.
	 */
	public void DSRExportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"DSRExportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			// The return in this catch does not skip finally, so WakeUpAll still runs and the
			// waiter is released even when the callback failed.
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
		
	}

	/**
	 * Export-success callbacks follow one pattern: dump the payload to the trace with
	 * ObjectInspector, then store it. If the dump throws, the payload is never stored, but the
	 * waiter is still woken.
	 */
	public void LSCExport3Succeeded(int requestId, LSC result) {
		try {
			LogAndTrace.trace(5, 600051,"LSCExport3Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Import-success callbacks carry no payload, so success is signalled by storing the request
	 * id. For example, request 42 with a successful commit leaves Integer 42 in m_oCurrent.
	 */
	public void DSCNImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"DSCNImportSucceeded", java.lang.Integer.toString(requestId));
			// The commit runs before the outcome is stored, so if it throws, the Integer is never
			// stored.
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			// WDIExcp is converted to a WDIError carrying the same code and reason, so the waiter
			// sees a failed commit exactly as it sees a server-reported error.
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}
	
	/**
	 * The return inside try still passes through finally, so WakeUpAll runs here just as it does
	 * on the path that falls through.
	 */
	public void DSREDImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"DSREDImportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
			return;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
		
	}

	/**
	 * Stores only the first of possibly several errors; the others reach the error log but not the
	 * waiter.
	 */
	public void LSRImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSRImportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
			return;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The third-version DSR export result is stored as delivered, after its dump to the trace.
	 */
	public void DSRExport3Succeeded(int requestId, ExportedDSR result) {
		try {
			LogAndTrace.trace(5, 600051,"DSRExport3Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void DSRExport4Succeeded(int requestId, DSRLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"DSRExport4Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSCImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSCImportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Same commit-then-store logic as DSCNImportSucceeded, under its own trace label.
	 */
	public void DSREDImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"DSREDImportSucceeded", java.lang.Integer.toString(requestId));
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;		
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Commits and then stores the request id; a commit failure is stored as a WDIError instead.
	 */
	public void LSCImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"LSCImportSucceeded", java.lang.Integer.toString(requestId));
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;		
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport3Succeeded(int requestId, ExportedLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport3Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The PSLSLSR and PSLSR variants differ only in the payload type stored in m_oCurrent.
	 */
	public void LSRExport4PSLSSucceeded(int requestId, PSLSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4PSLSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport4PSSucceeded(int requestId, PSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4PSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void DSCNImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"DSCNImportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The parameter type is written out in full because the version-2 ExportedDSR shares its
	 * simple name with the imported version-3 type.
	 */
	public void DSRExport2Succeeded(int requestId, MetaSolv.CORBA.WDILSRTypes2.ExportedDSR result) {
		try {
			LogAndTrace.trace(5, 600051,"DSRExport2Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The version-2 ExportedLSR is fully qualified for the same reason: the simple name refers to
	 * the imported version-3 type.
	 */
	public void LSRExport2Succeeded(int requestId, MetaSolv.CORBA.WDILSRTypes2.ExportedLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport2Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSCExportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSCExportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		}	finally {
			WakeUpAll();
		}
	}

	/**
	 * The trace label here is the same one LRImportSucceeded writes, so the two callbacks cannot
	 * be told apart by that label in the trace.
	 */
	public void LSRImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"LRImportSucceeded", java.lang.Integer.toString(requestId));
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSRCMExport4Succeeded(int requestId, LSRCM result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRCMExport4Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LRExport4Succeeded(int requestId, LR result) {
		try {
			LogAndTrace.trace(5, 600051,"LRExport4Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The version-5 payload types are fully qualified wherever the simple name is already taken by
	 * an imported version-4 type.
	 */
	public void LSRExport5PSLSSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.PSLSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5PSLSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSRCMExport5Succeeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.LSRCM result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRCMExport5Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport5PSSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.PSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5PSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport5NPSucceeded(int requestId, NPLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5NPSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Same failure pattern as the other export-failed callbacks: trace, log every reason, keep
	 * errors[0].
	 */
	public void LSRCMExportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSRCMExportFailed",	java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	public void DSRExport5Succeeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.DSRLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"DSRExport5Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The catch does not return, but nothing follows the try, so the result is the same as the
	 * callbacks that do return.
	 */
	public void LSRExport5RSSucceeded(int requestId, RSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5RSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			this.WakeUpAll();
		}
	}

	/**
	 * The transaction commit here also decides the outcome: Integer request id on success,
	 * WDIError on WDIExcp.
	 */
	public void LSRCMImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"LSRCMImportSucceeded",
					java.lang.Integer.toString(requestId));
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
			return;
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Without a return in the catch, control falls to the end of the method after finally, which
	 * leaves the same outcome as the returning variants.
	 */
	public void LRExportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LRExportFailed",	java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		}	finally {
			WakeUpAll();
		}
	}

	public void LRExport5Succeeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.LR result) {
		try {
			LogAndTrace.trace(5, 600051,"LRExport5Succeeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * The first error is stored for the waiter after every reason has been written to the error
	 * log.
	 */
	public void LSRCMImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSRCMImportFailed", java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally	{
			WakeUpAll();
		}
	}

	public void LSRExport4CRSSucceeded(int requestId, CRSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4CRSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport4LSNPSucceeded(int requestId, LSNPLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4LSNPSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport5LSNPSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.LSNPLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5LSNPSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport4NPSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes4.NPLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4NPSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * This callback stores its result without dumping it, so no payload dump appears in the trace
	 * for this export.
	 */
	public void LSRExport4RSSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes4.RSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport4RSSucceeded", java.lang.Integer.toString(requestId));
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * Same commit-then-store logic as the other import-success callbacks, under the same trace
	 * label that LSRImportSucceeded uses.
	 */
	public void LRImportSucceeded(int requestId) {
		try {
			LogAndTrace.trace(5, 600051,"LRImportSucceeded", java.lang.Integer.toString(requestId));
			
			if (m_Trans != null)
				m_Trans.commit();
			
			m_oCurrent = new Integer(requestId);
		} catch (WDIExcp excp) {
			WDIError tempError = new WDIError();
			tempError.code = excp.code;
			tempError.reason = excp.reason;
			m_oCurrent = tempError;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			this.WakeUpAll();
		}
	}

	/**
	 * A successful LS export stores the version-4 LSLSR payload, and LSRExport5LSSucceeded stores
	 * the version-5 one.
	 */
	public void LSRExport4LSSucceeded(int requestId, LSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,
						"LSRExport4LSSucceeded", java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	public void LSRExport5LSSucceeded(int requestId, MetaSolv.CORBA.WDILSRTypes5.LSLSR result) {
		try {
			LogAndTrace.trace(5, 600051,"LSRExport5LSSucceeded",
					java.lang.Integer.toString(requestId));
			logAPIObjectReturnNotArray(result);
			m_oCurrent = result;
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}

	/**
	 * A generic LSR export failure keeps only the first error for the waiter.
	 */
	public void LSRExportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LSRExportFailed",
					java.lang.Integer.toString(requestId));
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			WakeUpAll();
		}
	}
	
	/**
	 * The only callback that rolls the transaction back. It stores the first error before the
	 * rollback, so if the rollback throws, the error is still visible to the waiter.
	 */
	public void LRImportFailed(int requestId, WDIError[] errors) {
		try {
			LogAndTrace.trace(5, 600050,"LRImportFailed", java.lang.Integer.toString(requestId));
			m_oCurrent = errors[0];
			if (m_Trans != null)
				m_Trans.rollback();
		} catch (Exception ex) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(ex.getMessage(), 6);
		} finally {
			this.WakeUpAll();
		}
		// The reasons are logged after finally has already woken the waiter, and outside the try.
		// A waiter may therefore read the outcome before logging finishes, and an exception from
		// logging here leaves the method.
		logAPIServerError(errors);
	}

	/**
	 * The flag is set before notifyAll, so a waiter that re-checks receivedNotification after
	 * waking sees true. The synchronized block is required because notifyAll throws
	 * IllegalMonitorStateException unless the caller owns this object's monitor.
	 */
	public void WakeUpAll() {
		m_bReceived = true;
		// Any Throwable from notifying is swallowed, so the finally blocks that call this method
		// can never throw from it.
		try {
			synchronized (this) {
				this.notifyAll();
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Tells a waiter whether any callback has completed, so it can tell a real notification apart
	 * from a wait that returned for another reason.
	 */
	public boolean receivedNotification() {
		return m_bReceived;
	}

	/**
	 * Dumps each element of an array payload at trace level 5 with code 600049; a null array
	 * throws NullPointerException.
	 */
	private void logAPIObjectReturn(java.lang.Object[] oObject) {
		for (int i = 0; i < oObject.length; i++) {
			LogAndTrace.trace(5, 600049, ObjectInspector.dumpObject(oObject[i]));
		}
	}

	/**
	 * Writes one payload to the trace at level 5 with code 600049, in the text that
	 * ObjectInspector.dumpObject builds.
	 */
	private void logAPIObjectReturnNotArray(java.lang.Object oObject) {
		LogAndTrace.trace(5, 600049, ObjectInspector.dumpObject(oObject));
	}

	/**
	 * Writes each error's reason to the error log under code 600014, in array order. A null array
	 * or a null element throws here, which callers catch inside their try except LRImportFailed.
	 */
	private void logAPIServerError(WDIError[] oErrorInfo) {
		for (int i = 0; i < oErrorInfo.length; i++) {
			LogAndTrace.logError(600014, oErrorInfo[i].reason);
		}
	}
}
