package com.valredor.connectors.MetaSolv;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIEvent;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIActivationTypes.Activation;
import MetaSolv.CORBA.WDIActivationTypes.NetworkSystem;
import MetaSolv.CORBA.WDIDLR.WDINotificationPOA;
import MetaSolv.CORBA.WDIDLRQueryTypes.DLRQuery;
import MetaSolv.CORBA.WDIDLRQueryTypes.DLRResult;
import MetaSolv.CORBA.WDIDLRTypes.ActivationCommandPlan;
import MetaSolv.CORBA.WDIDLRTypes.DLR;
import MetaSolv.CORBA.WDIDLRTypes.DLRRequest;
import MetaSolv.CORBA.WDIDLRTypes.DLRSwitchTranslation;
import MetaSolv.CORBA.WDIDLRTypes.SwitchActivation;
import MetaSolv.CORBA.WDIDLRTypes.TransportProvisioning;
import MetaSolv.CORBA.WDIDLRTypes_v2.DLREndUserSpecialTrunkTranslation;
import MetaSolv.CORBA.WDIDLRTypes_v2.EndUserSpecialTrunkActivation;
import MetaSolv.CORBA.WDIVLRTypes.VLR;
import MetaSolv.CORBA.WDIVLRTypes.VLRRequest;

import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

// Callback handler for the DLR notification interface; every callback
// stores its result in m_oCurrent and wakes up the waiting thread.
public class WDIDLRNotificationImpl extends WDINotificationPOA
{
	
	private WDITransaction 	  m_Trans;
	/**
	 * This is the single result slot the woken thread reads. On success it holds the returned
	 * payload, on failure the first WDIError, and from getCircuitByWDIEventSucceeded a boxed
	 * lookup id. Each callback overwrites it, so only the latest reply on this instance is kept.
	 */
	public  Object 	    	  m_oCurrent; 	

	/**
	 * These are the trace names used by the transport provisioning callbacks below.
	 */
	private static final String TPGS = "transportProvisioningGetSucceeded";
	private static final String TPGF = "transportProvisioningGetFailed";
	private static final String TPGS_V2 = "transportProvisioningGetSucceeded_v2";
	private static final String TPGS_V4 = "transportProvisioningGetSucceeded_v4";
	private static final String WAKEUPALL = "wakeUpAll";
	public  static final String TPGF_V4 = "transportProvisioningGetFailed_v4";

	
	// a variable used by the FOD components to indicate successful notification
	private boolean m_bReceived = false;
	
	public WDIError[]  m_aErrors = null;

	public int getMaximumReturnedRows()
	{
	   return 0;
	}

    /**
     * The transaction reference is kept as given, with no null check.
     */
    public WDIDLRNotificationImpl (WDITransaction oTxn)
	{
    	m_Trans = oTxn;

	}

    /*
     * Functions called by MetaSolv Framework
     */
	
	public void getDLRsByCircuitSucceeded(int documentNumber, DLRResult[] DLRResults) {
		// Every callback has the same shape: trace, dump the payload, store it in m_oCurrent, then
		// call WakeUpAll in finally. The store comes last, so if logging throws, m_oCurrent keeps
		// its earlier value but the waiter is still woken.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!

			LogAndTrace.trace(5,600051,"getDLRsByCircuitSucceeded", 
	          new Integer(documentNumber).toString());
			
			// This dumps each element separately, unlike most callbacks, which dump the array as
			// one object. A null array throws here and is caught; an empty one logs nothing.
			logAPIObjectReturn(DLRResults);

			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			// This return still passes through finally, so WakeUpAll runs on the exception path
			// too and no path leaves the waiter blocked.
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

	
	public void getDLRsByCircuitFailed(int documentNumber, WDIError[] errors) {
		// Failure callbacks have the same shape but store errors[0]. With an empty errors array
		// nothing is logged and errors[0] throws, so the catch logs that and m_oCurrent is left
		// unchanged. A null array fails the same way one step earlier. The document number is
		// appended with no separator, so document 42 traces as "getDLRsByCircuitFailed42"; success
		// callbacks pass it as a separate argument.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"getDLRsByCircuitFailed" + 
			  documentNumber);
			// Every reason is logged before only the first error is kept, so the log shows more
			// than the waiter receives.
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

	public void getDLRsByServiceRequestSucceeded(int documentNumber, DLRResult[] DLRResults) {
		// This dumps element by element, like getDLRsByCircuitSucceeded, and stores the array as
		// returned.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByServiceRequestSucceeded",
	          new Integer(documentNumber).toString());

			logAPIObjectReturn(DLRResults);

			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

	
	public void getDLRsByServiceRequestFailed(int documentNumber, WDIError[] errors) {
		// On a failed service-request lookup, m_oCurrent becomes errors[0].
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3" + 
			  documentNumber);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

	public void getDLRsByQuerySucceeded(DLRQuery DLRQuery, DLRResult[] DLRResults) {
		// Both the query and the results are dumped, but only the results reach m_oCurrent.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByQuerySucceeded");

			logAPIObjectReturnNotArray(DLRQuery);

			logAPIObjectReturnNotArray(DLRResults);


			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void getDLRsByQueryFailed(DLRQuery DLRRequest, WDIError[] errors) {
		// The failed query is logged before the errors, so the log shows what was asked.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

    /**
     * The waiter receives only lookupID, boxed as an Integer. count is neither logged nor stored,
     * and the event is only dumped.
     */
    public void getCircuitByWDIEventSucceeded(WDIEvent Event, int count, int lookupID) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getCircuitByWDIEventSucceeded");

			logAPIObjectReturnNotArray(Event);


			// assign object to display in the spy!
	        m_oCurrent = new Integer(lookupID);
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void getCircuitByWDIEventFailed(WDIEvent Event, WDIError[] errors) {
		// The event is dumped, then the errors, and m_oCurrent becomes errors[0].
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(Event);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void switchGetSucceeded(DLRRequest DLRRequest, DLRSwitchTranslation SwitchTranslation) {
		// Both the request and the translation are dumped; only the translation goes to
		// m_oCurrent.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"switchGetSucceeded");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(SwitchTranslation);


			// assign object to display in the spy!
	        m_oCurrent = SwitchTranslation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void switchGetFailed(DLRRequest DLRRequest, WDIError[] errors) {
		// The request is logged for context, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void flowThroughGetSucceeded(DLRRequest DLRRequest, ActivationCommandPlan[] ActivationCommandPlan) {
		// The whole ActivationCommandPlan array is stored, so the waiter receives an array rather
		// than a single plan.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"flowThroughGetSucceeded");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(ActivationCommandPlan);


			// assign object to display in the spy!
	        m_oCurrent = ActivationCommandPlan;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void flowThroughGetFailed(DLRRequest DLRRequest, WDIError[] errors) {
		// The request is logged, then the errors, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetSucceeded(DLRRequest DLRRequest, DLR DLR) {
		// Only the DLR goes to m_oCurrent; the request is logged for context.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"DLRGetSucceeded");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLR);


			// assign object to display in the spy!
	        m_oCurrent = DLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void DLRGetFailed(DLRRequest DLRRequest, WDIError[] errors) {
		// The request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void VLRGetSucceeded(VLRRequest VLRRequest, VLR VLR) {
		// Only the VLR goes to m_oCurrent.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"VLRGetSucceeded");

			logAPIObjectReturnNotArray(VLRRequest);

			logAPIObjectReturnNotArray(VLR);


			// assign object to display in the spy!
	        m_oCurrent = VLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void VLRGetFailed(VLRRequest VLRRequest, WDIError[] errors) {
		// The VLR request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(VLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}



	public void switchActivationGetSucceeded(WDIEvent Event, SwitchActivation SwitchActivation) {
		// The SwitchActivation is stored, and the triggering event is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"switchActivationGetSucceeded");

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(SwitchActivation);


			// assign object to display in the spy!
	        m_oCurrent = SwitchActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void switchActivationGetFailed(WDIEvent Event, WDIError[] errors) {
		// The event is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"switchActivationGetFailed");
			logAPIObjectReturnNotArray(Event);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void switchActivationGetFailed_v4(WDIEvent Event, WDIError[] errors) {
		// This handles failure the same way as switchActivationGetFailed.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"switchActivationGetFailed_v4");
			logAPIObjectReturnNotArray(Event);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetFailed_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, WDIError[] errors) {
		// The request type comes from the _v2 package; handling matches DLRGetFailed.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v2");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetFailed_v4(MetaSolv.CORBA.WDIDLRTypes_v4.DLRRequest DLRRequest, WDIError[] errors) {
		// The request type comes from the _v4 package; handling matches DLRGetFailed.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v4");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetFailed_v3(MetaSolv.CORBA.WDIDLRTypes_v3.DLRRequest DLRRequest, WDIError[] errors) {
		// The request type comes from the _v3 package; handling matches DLRGetFailed.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"DLRGetFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetSucceeded_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes_v2.DLR DLR) {
		// The _v2 DLR is stored; the request is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"DLRGetSucceeded_v2");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLR);


			// assign object to display in the spy!
	        m_oCurrent = DLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void DLRGetSucceeded_v3(MetaSolv.CORBA.WDIDLRTypes_v3.DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes_v3.DLR DLR) {
		// The _v3 DLR is stored; the request is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"DLRGetSucceeded_v3");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLR);


			// assign object to display in the spy!
	        m_oCurrent = DLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void operationFailed(int documentNumber, WDIError[] errors) {
		// This is a failure keyed only by document number, and no request object is logged.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"operationFailed" + 
			  documentNumber);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void DLRGetSucceeded_v4(MetaSolv.CORBA.WDIDLRTypes_v4.DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes_v4.DLR DLR) {
		// The _v4 DLR is stored; the request is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"DLRGetSucceeded_v4");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLR);


			// assign object to display in the spy!
	        m_oCurrent = DLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void endUserSpecialTrunkActivationGetFailed(short endUserSpecialTrunkVersion, WDIEvent event, WDIError[] errors) {
		// The version short is boxed and appended with no separator, so version 2 traces as
		// "endUserSpecialTrunkActivationGetFailed2".
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"endUserSpecialTrunkActivationGetFailed" + 
				new Integer(endUserSpecialTrunkVersion));
			logAPIObjectReturnNotArray(event);
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void endUserSpecialTrunkActivationGetFailed_v4(short endUserSpecialTrunkVersion, WDIEvent event, WDIError[] errors) {
		// Here the suffix and the version run together: version 2 traces as
		// "endUserSpecialTrunkActivationGetFailed_v42".
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"endUserSpecialTrunkActivationGetFailed_v4" + 
				new Integer(endUserSpecialTrunkVersion));
			logAPIObjectReturnNotArray(event);
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void endUserSpecialTrunkActivationGetSucceeded_v2(short endUserSpecialTrunkVersion, WDIEvent Event, EndUserSpecialTrunkActivation[] EndUserSpecialTrunkActivation) {
		// Here the version is passed as a separate trace argument rather than appended. The whole
		// activation array is stored.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"endUserSpecialTrunkActivationGetSucceeded_v2",
				new Integer(endUserSpecialTrunkVersion).toString());

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(EndUserSpecialTrunkActivation);


			// assign object to display in the spy!
	        m_oCurrent = EndUserSpecialTrunkActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void endUserSpecialTrunkActivationGetSucceeded_v4(short endUserSpecialTrunkVersion, WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes_v4.EndUserSpecialTrunkActivation[] EndUserSpecialTrunkActivation) {
		// This is the _v4 array variant; the event is only logged, and the array goes to
		// m_oCurrent.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"endUserSpecialTrunkActivationGetSucceeded_v4",
				new Integer(endUserSpecialTrunkVersion).toString());

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(EndUserSpecialTrunkActivation);


			// assign object to display in the spy!
	        m_oCurrent = EndUserSpecialTrunkActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void endUserSpecialTrunkActivationGetSucceeded(short endUserSpecialTrunkVersion, WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes.EndUserSpecialTrunkActivation[] EndUserSpecialTrunkActivation) {
		// This is the base-package array variant, handled like the _v2 one.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"endUserSpecialTrunkActivationGetSucceeded",
				new Integer(endUserSpecialTrunkVersion).toString());

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(EndUserSpecialTrunkActivation);


			// assign object to display in the spy!
	        m_oCurrent = EndUserSpecialTrunkActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void endUserSpecialTrunkTranslationGetFailed_v2(short endUserSpecialTrunkVersion, MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, WDIError[] errors) {
		// The _v2 request is logged, the version is appended to the trace name, and errors[0] is
		// stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"endUserSpecialTrunkTranslationGetFailed_v2" + 
				new Integer(endUserSpecialTrunkVersion));
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void endUserSpecialTrunkTranslationGetFailed_v4(short endUserSpecialTrunkVersion, MetaSolv.CORBA.WDIDLRTypes_v4.DLRRequest DLRRequest, WDIError[] errors) {
		// The _v4 request is logged, the version is appended to the trace name, and errors[0] is
		// stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"endUserSpecialTrunkTranslationGetFailed_v4" + 
				new Integer(endUserSpecialTrunkVersion));
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void endUserSpecialTrunkTranslationGetFailed(short endUserSpecialTrunkVersion, DLRRequest DLRRequest, WDIError[] errors) {
		// The base-package request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"endUserSpecialTrunkTranslationGetFailed" + 
				new Integer(endUserSpecialTrunkVersion));
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
			m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void endUserSpecialTrunkTranslationGetSucceeded_v2(short endUserSpecialTrunkVersion, MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, DLREndUserSpecialTrunkTranslation DLREndUserSpecialTrunkTranslation) {
		// Only the translation is stored; the request and the version are only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"endUserSpecialTrunkTranslationGetSucceeded_v2",
				new Integer(endUserSpecialTrunkVersion).toString());

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLREndUserSpecialTrunkTranslation);


			// assign object to display in the spy!
	        m_oCurrent = DLREndUserSpecialTrunkTranslation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void endUserSpecialTrunkTranslationGetSucceeded(short endUserSpecialTrunkVersion, DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes.DLREndUserSpecialTrunkTranslation DLREndUserSpecialTrunkTranslation) {
		// This is the base-package counterpart of the _v2 translation success.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"endUserSpecialTrunkTranslationGetSucceeded",
				new Integer(endUserSpecialTrunkVersion).toString());

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLREndUserSpecialTrunkTranslation);


			// assign object to display in the spy!
	        m_oCurrent = DLREndUserSpecialTrunkTranslation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void flowThroughGetFailed_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, WDIError[] errors) {
		// The _v2 request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"flowThroughGetFailed_v2");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void flowThroughGetSucceeded_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes_v2.ActivationCommandPlan[] ActivationCommandPlan) {
		// The whole _v2 plan array is stored.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"flowThroughGetSucceeded_v2");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(ActivationCommandPlan);


			// assign object to display in the spy!
	        m_oCurrent = ActivationCommandPlan;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	/**
	 * Unlike getDLRsByCircuitSucceeded, the results array is dumped as one object, not element by
	 * element.
	 */
	public void getDLRsByCircuitSucceeded_v2(int documentNumber, MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRResult[] DLRResults) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByCircuitSucceeded_v2",
	          new Integer(documentNumber).toString());

			logAPIObjectReturnNotArray(DLRResults);


			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void getDLRsByQueryFailed_v2(MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRQuery DLRRequest, WDIError[] errors) {
		// The _v2 query is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"getDLRsByQueryFailed_v2");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void getDLRsByQueryFailed_v3(MetaSolv.CORBA.WDIDLRQueryTypes_v3.DLRQuery DLRRequest, WDIError[] errors) {
		// The _v3 query is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"getDLRsByQueryFailed_v3");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	public void getDLRsByQuerySucceeded_v2(MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRQuery DLRRequest, MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRResult[] DLRResults) {
		// Only the _v2 results are stored; the query is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByQuerySucceeded_v2");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLRResults);


			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void getDLRsByQuerySucceeded_v3(MetaSolv.CORBA.WDIDLRQueryTypes_v3.DLRQuery DLRRequest, MetaSolv.CORBA.WDIDLRQueryTypes_v3.DLRResult[] DLRResults) {
		// Only the _v3 results are stored; the query is only logged.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByQuerySucceeded_v3");

			logAPIObjectReturnNotArray(DLRRequest);

			logAPIObjectReturnNotArray(DLRResults);


			// assign object to display in the spy!
	        m_oCurrent = DLRResults;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	public void getDLRsByServiceRequestSucceeded_v2(int ServiceRequestId, MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRResult[] DLRContainer) {
		// ServiceRequestId is traced, not stored; only DLRContainer reaches the waiter.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getDLRsByServiceRequestSucceeded_v2",
	          new Integer(ServiceRequestId).toString());

			logAPIObjectReturnNotArray(DLRContainer);


			// assign object to display in the spy!
	        m_oCurrent = DLRContainer;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

	public void getQueryCircuitsFailed(short queryId, WDIError[] errors) {
		// The queryId is appended with no separator, so query 7 traces as
		// "getQueryCircuitsFailed7".
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"getQueryCircuitsFailed" + 
				new Integer(queryId));
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

	public void getQueryCircuitsFailed_v2(short queryId, WDIError[] errors) {
		// Query 7 traces as "getQueryCircuitsFailed_v27", because the suffix and id run together.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"getQueryCircuitsFailed_v2" + 
				new Integer(queryId));
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

	/**
	 * This takes the _v2 DLRResult type, while getQueryCircuitsSucceeded_v2 takes the _v3 type.
	 */
	public void getQueryCircuitsSucceeded(short queryId, MetaSolv.CORBA.WDIDLRQueryTypes_v2.DLRResult[] DLRResult) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getQueryCircuitsSucceeded",
	          new Integer(queryId).toString());

			logAPIObjectReturnNotArray(DLRResult);


			// assign object to display in the spy!
	        m_oCurrent = DLRResult;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

  /**
   * The _v3 result array is stored whole in m_oCurrent.
   */
  public void getQueryCircuitsSucceeded_v2(short queryId, MetaSolv.CORBA.WDIDLRQueryTypes_v3.DLRResult[] DLRResult) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getQueryCircuitsSucceeded_v2",
	          new Integer(queryId).toString());

			logAPIObjectReturnNotArray(DLRResult);


			// assign object to display in the spy!
	        m_oCurrent = DLRResult;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

  public void switchActivationGetSucceeded_v2(WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes_v2.SwitchActivation SwitchActivation) {
		// The _v2 SwitchActivation is stored.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"switchActivationGetSucceeded_v2");

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(SwitchActivation);


			// assign object to display in the spy!
	        m_oCurrent = SwitchActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

  public void switchActivationGetSucceeded_v4(WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes_v4.SwitchActivation SwitchActivation) {
		// The _v4 SwitchActivation is stored.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"switchActivationGetSucceeded_v4");

			logAPIObjectReturnNotArray(Event);

			logAPIObjectReturnNotArray(SwitchActivation);


			// assign object to display in the spy!
	        m_oCurrent = SwitchActivation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}

  public void switchGetFailed_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, WDIError[] errors) {
		// The _v2 request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"switchGetFailed_v2");
			logAPIObjectReturnNotArray(DLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

  public void switchGetSucceeded_v2(MetaSolv.CORBA.WDIDLRTypes_v2.DLRRequest DLRRequest, MetaSolv.CORBA.WDIDLRTypes_v2.DLRSwitchTranslation DLRSwitchTranslation) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"switchGetSucceeded_v2");

			// The translation is dumped before the request, the reverse of switchGetSucceeded.
			// Only the translation is stored.
			logAPIObjectReturnNotArray(DLRSwitchTranslation);

			logAPIObjectReturnNotArray(DLRRequest);

			// assign object to display in the spy!
	        m_oCurrent = DLRSwitchTranslation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


  public void VLRGetFailed_v2(MetaSolv.CORBA.WDIVLRTypes_v2.VLRRequest VLRRequest, WDIError[] errors) {
		// The _v2 VLR request is logged, and errors[0] is stored.
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,"VLRGetFailed_v2");
			logAPIObjectReturnNotArray(VLRRequest);
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 

  public void VLRGetSucceeded_v2(MetaSolv.CORBA.WDIVLRTypes_v2.VLRRequest VLRRequest, MetaSolv.CORBA.WDIVLRTypes_v2.VLR VLR) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"VLRGetSucceeded_v2");

			// The VLR is dumped before the request, the reverse of VLRGetSucceeded. Only the VLR
			// is stored.
			logAPIObjectReturnNotArray(VLR);

			logAPIObjectReturnNotArray(VLRRequest);

			// assign object to display in the spy!
	        m_oCurrent = VLR;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


  public void getActivationInformationForNonOrderedItemSucceeded(int documentNumber, Activation Activation) {
		// The Activation is stored; the document number is only traced.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getActivationInformationForNonOrderedItemSucceeded",
	          new Integer(documentNumber).toString());

			logAPIObjectReturnNotArray(Activation);


			// assign object to display in the spy!
	        m_oCurrent = Activation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


  public void getNetworkSystemInformationSucceeded(int documentNumber, NetworkSystem NetworkSystem) {
		// The NetworkSystem is stored; the document number is only traced.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getNetworkSystemInformationSucceeded",
	          new Integer(documentNumber).toString());

			logAPIObjectReturnNotArray(NetworkSystem);


			// assign object to display in the spy!
	        m_oCurrent = NetworkSystem;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


  public void getActivationInformationForOrderSucceeded(int documentNumber, Activation Activation) {
		// The order's Activation is stored; the document number is only traced.
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,"getActivationInformationForOrderSucceeded",
	          new Integer(documentNumber).toString());

			logAPIObjectReturnNotArray(Activation);


			// assign object to display in the spy!
	        m_oCurrent = Activation;
		}
				catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	/**
	 * This method has no catch. A null Event throws at Event.documentNumber, and any exception
	 * from tracing or dumping goes back to the caller after WakeUpAll has run in finally, with
	 * m_oCurrent unchanged.
	 */
	public void transportProvisioningGetSucceeded(WDIEvent Event, TransportProvisioning TransportProvisioning) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,TPGS,
	          new Integer(Event.documentNumber).toString());

			logAPIObjectReturnNotArray(TransportProvisioning);


			// assign object to display in the spy!
	        m_oCurrent = TransportProvisioning;
		}
				finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	/**
	 * As in transportProvisioningGetSucceeded, there is no catch here, so exceptions reach the
	 * caller after WakeUpAll runs.
	 */
	public void transportProvisioningGetSucceeded_v2(WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes_v2.TransportProvisioning TransportProvisioning) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,TPGS_V2,
	          new Integer(Event.documentNumber).toString());

			logAPIObjectReturnNotArray(TransportProvisioning);


			// assign object to display in the spy!
	        m_oCurrent = TransportProvisioning;
		}
				finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	/**
	 * Unlike the two earlier versions, this one has a catch, so exceptions stay in this method.
	 */
	public void transportProvisioningGetSucceeded_v4(WDIEvent Event, MetaSolv.CORBA.WDIDLRTypes_v4.TransportProvisioning TransportProvisioning) {
		try  {
			// successfully retrieved the object. return it 
			//  to sender!
			LogAndTrace.trace(5,600051,TPGS_V4,
	          new Integer(Event.documentNumber).toString());

			logAPIObjectReturnNotArray(TransportProvisioning);


			// assign object to display in the spy!
	        m_oCurrent = TransportProvisioning;
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	}


	/**
	 * event.documentNumber is read inside the try, so a null event is caught like any other
	 * failure and the waiter is still woken.
	 */
	public void transportProvisioningGetFailed(WDIEvent event, WDIError[] errors) {
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,TPGF,
			  new Integer(event.documentNumber).toString());
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	/**
	 * This behaves like transportProvisioningGetFailed and traces under the public TPGF_V4 name.
	 */
	public void transportProvisioningGetFailed_v4(WDIEvent event, WDIError[] errors) {
		try  {
			// assign exception object to display in the spy!
			LogAndTrace.trace(5,600050,TPGF_V4,
			  new Integer(event.documentNumber).toString());
			logAPIServerError(errors);
		        m_oCurrent = errors[0];
		}
		catch (Exception e) {
			// Don't propagate an exception out to the server!!
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
			return; 
		} finally {
			WakeUpAll();	// release the listening thread!
		}
	} 


	/*
	 * Java Listening Thread "wakeUpAll" notification
	 *
	 */
	public void WakeUpAll() { 
		// This flag is set before notifyAll so that a thread checking receivedNotification before
		// it waits sees that the reply has already arrived. Nothing in this class resets the flag,
		// so it stays true after the first callback of any kind.
		m_bReceived = true;
		try  {
			// notifyAll needs this object's monitor or it throws IllegalMonitorStateException. A
			// waiter is woken only if it waits on this same instance.
			synchronized (this) {
				this.notifyAll();
			}
		}
		catch (Exception e) {
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg((e.getMessage()),6); 
		}
	}
	
	
	/*
	 * Called by the FOD Components to determine if the callback 
	 *	handler has received notification from the broker
	 */
	public boolean receivedNotification() {
		// This is true once any callback, success or failure, has reached WakeUpAll, and it never
		// goes back to false.
		return m_bReceived;
	}
	
	
	/**
	 * Each element goes on its own trace line. A null array throws to the calling callback's
	 * catch, and an empty one logs nothing.
	 */
	private void logAPIObjectReturn(Object[] Objs)
	{
		for (int n = 0; n < Objs.length; n++) {
			LogAndTrace.trace(5,600049,ObjectInspector.dumpObject(Objs[n]));
		}
	}

	/**
	 * Arrays are passed as a single object, so their log form depends on
	 * ObjectInspector.dumpObject.
	 */
	private void logAPIObjectReturnNotArray(Object Obj)
	{
		LogAndTrace.trace(5,600049,ObjectInspector.dumpObject(Obj));
	}


	/**
	 * Reasons are logged in array order. A null array or null element throws to the calling
	 * callback's catch.
	 */
	private void logAPIServerError(WDIError[] a_Errors)
	{
		for(int n = 0; n < a_Errors.length; n++) {
			LogAndTrace.logError(600014,a_Errors[n].reason);	
		}
	}
}
