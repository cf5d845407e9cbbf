/*
 * Acts as a CORBA servant for the WDI PSR notification interface, turning each asynchronous
 * callback into a result that another thread can pick up. A typical handler traces a label and an
 * ID, then publishes its payload in the public m_oCurrent; for a failure it publishes the first
 * WDIError instead, and most failure handlers also keep the whole error array in m_aErrors. Many
 * handlers then settle the WDITransaction given at construction, committing on success and rolling
 * back on failure. They do this either directly or through the private commit and rollback
 * helpers, which log a WDIExcp instead of throwing it. Handlers finish with WakeUpAll, which sets
 * the received flag and calls notifyAll on this instance, so a thread can wait on this object's
 * monitor or poll receivedNotification and then read the public fields.
 */
package com.valredor.connectors.MetaSolv;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISearchResultsInfo;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDI.WDITransactionOperations;
import MetaSolv.CORBA.WDIPSR.WDINotificationPOA;
import MetaSolv.CORBA.WDIPSR.data.CFAInfo;
import MetaSolv.CORBA.WDIPSR.data.E911Extract;
import MetaSolv.CORBA.WDIPSR.data.MsagAddrRange;
import MetaSolv.CORBA.WDIPSR.data.PSRCktProdCLLI;
import MetaSolv.CORBA.WDIPSR.data.PSRCustomerAccount;
import MetaSolv.CORBA.WDIPSR.data.PSRLocationType;
import MetaSolv.CORBA.WDIPSR.data.PSROrderValues;
import MetaSolv.CORBA.WDIPSR.data.PSRProductCatalog;
import MetaSolv.CORBA.WDIPSR.data.PSRServItem;
import MetaSolv.CORBA.WDIPSR.data.PSRSvcLocation;
import MetaSolv.CORBA.WDIPSR.data.PSRTelephoneNumber;
import MetaSolv.CORBA.WDIPSR.data.ServItem;
import MetaSolv.CORBA.WDIPSR.data.ServiceReqInfo;
import MetaSolv.CORBA.WDIPSR.data_v2.CreditCardAuthorization;
import MetaSolv.CORBA.WDIPSR.data_v2.EMail;
import MetaSolv.CORBA.WDIPSR.data_v2.OrderStatusEnum;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerCPNIstatus;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRSearchResults;
import MetaSolv.CORBA.WDIPSR.data_v2.RegistrationData;
import MetaSolv.CORBA.WDIPSR.data_v2.ServerData;
import MetaSolv.CORBA.WDIPSR.data_v2.User;
import MetaSolv.CORBA.WDIPSR.data_v2.WebHosting;
import MetaSolv.CORBA.WDIPSR.data_v3.NGNPSRSearchResults;
import MetaSolv.CORBA.WDIPSR.data_v3.NGNPSRServItem;

import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

/**
 * Current implementation of the WDI Notification Interface
 */
public class WDINotificationImpl extends WDINotificationPOA {
  
	/**
	 * Transaction settled by the handlers. It is null after the no-argument constructor, and then
	 * commit(), rollback() and the null-checked direct calls skip any transaction work.
	 */
	private WDITransaction m_Trans;
	// The current object under investigation
	public Object m_oCurrent;
	/**
	 * Full error array from the latest failure callback that records one, or the one-element array
	 * that commit() builds when a commit throws WDIExcp. m_oCurrent gets only the first error, but
	 * this keeps every entry. No handler resets it to null, so a value can outlast the
	 * notification that set it.
	 */
	public WDIError[] m_aErrors;
	
	// Constructors
	public WDINotificationImpl()
	{
		// With no transaction bound, commit() and rollback() do nothing, so the handlers only
		// record results and wake waiters.
		m_Trans = null;
		m_aErrors = null;
	}
	
	public WDINotificationImpl(WDITransaction Trans)
	{
		// Binding a transaction lets success handlers commit, and failure handlers roll back, the
		// work it covers.
		m_aErrors = null;
		m_Trans = Trans;
	}
	
	/**
	 * Labels handed to LogAndTrace.trace so that each trace entry names the callback that produced
	 * it. Success handlers pass them with code 600051 and failure handlers with 600050.
	 */
	private static final String PSR_IMPORT_SUCCEEDED = "PSRImportSucceeded";
  	private static final String PSR_CUSTOMER_EXPORT_SUCCEEDED = "PSRCustomerExportSucceeded";
    private static final String PSR_TEL_NBR_EXPORT_COMPLETE = "PSRTelNbrExportComplete";
    private static final String PSR_TEL_NBR_BATCH_SUCCEEDED = "PSRTelNbrBatchSucceeded";
    private static final String PSR_PROD_CAT_EXPORT_SUCCEEDED = "PSRProdCatExportSucceeded";
    private static final String PSR_EXPORT_FAILED = "PSRExportFailed";
    private static final String PSR_SVC_LOCATION_EXPORT_SUCCEEDED = "PSRSvcLocationExportSucceeded";
    private static final String PSR_SVC_LOCATION_EXPORT_SUCCEEDED_V2 = "PSRSvcLocationExportSucceeded_v2";
    private static final String PSR_IMPORT_FAILED = "PSRImportFailed";
    private static final String PSR_SERV_ITEM_SUCCEEDED = "PSRServItemSucceeded";
    private static final String PSR_ORDER_VALUES_EXPORT_SUCCEEDED = "PSROrderValuesExportSucceeded";
    private static final String PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED = "PSRExportCustomerOrdersSucceeded";
    private static final String PSR_EXPORT_ORDER_SUCCEEDED = "PSRExportOrderSucceeded";
    private static final String IMPORT_PSR_ORDER_FAILED = "importPSROrderFailed";
    private static final String IMPORT_PSR_ORDER_SUCCEEDED = "importPSROrderSucceeded";
    private static final String WEB_HOSTING_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2 = "webHostingServerDataPSRExportSucceeded_v2";
    private static final String WEB_HOSTING_SERVER_DATA_PSR_EXPORT_FAILED_V2 = "webHostingServerDataPSRExportFailed_v2";
    private static final String WEB_HOSTING_PROVISIONING_DATA_EXPORT_FAILED_V2 = "webHostingProvisioningDataExportFailed_v2";
    private static final String WEB_HOSTING_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2 = "webHostingProvisioningDataExportSucceeded_v2";
    private static final String VERIFY_SVC_LOC_FAILED = "verifySvcLocFailed";
    private static final String VERIFY_SVC_LOC_SUCCEEDED = "verifySvcLocSucceded";
    private static final String VALIDATE_CUSTOMER_ACCOUNT_FAILED_V2 = "validateCustomerAccountFailed_v2";
    private static final String VALIDATE_CUSTOMER_ACCOUNT_SUCCEEDED_V2 = "validateCustomerAccountSucceeded_v2";
    private static final String VALIDATE_CUSTOMER_ACCOUNT_EXISTS_SUCCEEDED_V2 = "validateCustomerAccountExistsSucceeded_v2";
    private static final String UPDATE_DOMAIN_PROVISIONING_FAILED_V2 = "updateDomainProvisioningFailed_v2";
    private static final String UPDATE_DOMAIN_PROVISIONING_SUCCEEDED_V2 = "updateDomainProvisioningSucceeded_v2";
    private static final String UNASSIGN_CFA_FAILED = "unassignCFAFailed";
    private static final String UNASSIGN_CFA_SUCCEEDED = "unassignCFASucceeded";
    private static final String UNASSIGN_CFA_SUCCEEDED_V2 = "unassignCFASucceeded_v2";
    private static final String UNASSIGN_CFA_FAILED_V2 = "unassignCFAFailed_v2";
    private static final String SURVEY_UPDATE_IMPACT_FAILED = "surveyUpdateImpactFailed";
    private static final String SURVEY_UPDATE_IMPACT_SUCCEEDED = "surveyUpdateImpactSucceeded";
    private static final String SURVEY_UPDATE_IMPACT_SUCCEEDED_V2 = "surveyUpdateImpactSucceeded_v2";
    private static final String SEARCH_MSAG_FAILED = "searchMsagFailed";
    private static final String SEARCH_MSAG_SUCCEEDED = "searchMsagSucceeded";
    private static final String SEARCH_MSAG_SUCCEEDED_V2 = "searchMsagSucceeded_v2";
    private static final String PROVISIONING_DATA_EXPORT_FAILED_V2 = "provisioningDataExportFailed_v2";
    private static final String PROCESS_BILLING_TELEPHONE_NUMBER_FAILED = "processBillingTelephoneNumberFailed";
    private static final String PROCESS_BILLING_TELEPHONE_NUMBER_FAILED_V2 = "processBillingTelephoneNumberFailed_v2";
    private static final String PROCESS_BILLING_TELEPHONE_NUMBER_SUCCEEDED = "processBillingTelephoneNumberSucceeded";
    private static final String PROCESS_BILLING_TELEPHONE_NUMBER_SUCCEEDED_V2 = "processBillingTelephoneNumberSucceeded_v2";
    private static final String PRE_ASSIGN_TELEPHONE_NUMBER_FAILED = "preAssignTelephoneNumberFailed";
    private static final String PRE_ASSIGN_TELEPHONE_NUMBER_SUCCEEDED = "preAssignTelephoneNumberSucceeded";
    private static final String IMPORT_PSR_ORDER_SUCCEEDED_V2 = "importPSROrderSucceeded_v2";
    private static final String IMPORT_PSR_ORDER_FAILED_V2 = "importPSROrderFailed_v2";
    private static final String GET_ORDER_STATUS_FAILED_V2 = "getOrderStatusFailed_v2";
    private static final String GET_ORDER_STATUS_SUCCEEDED_V2 = "getOrderStatusSucceeded_v2";
    private static final String EXPORT_PSR_SUCCEEDED_V2 = "exportPSRSucceeded_v2";
    private static final String EXPORT_PSR_SUCCEEDED = "exportPSRSucceeded";
    private static final String EXPORT_PSR_NO_DATA_FOUND_V2 = "exportPSRNoDataFound_v2";
    private static final String EXPORT_PSR_NO_DATA_FOUND = "exportPSRNoDataFound";
    private static final String EXPORT_PSR_FAILED_V2 = "exportPSRFailed_v2";
    private static final String EXPORT_PSR_FAILED = "exportPSRFailed";
    private static final String EXPORT_CLLI_LOCATION_FAILED = "exportCLLILocationFailed";
    private static final String EXPORT_CLLI_LOCATION_FAILED_V2 = "exportCLLILocationFailed_v2";
    private static final String EXPORT_CLLI_LOCATION_SUCCEEDED = "exportCLLILocationSucceeded";
    private static final String EXPORT_CLLI_LOCATION_SUCCEEDED_V2 = "exportCLLILocationSucceeded_v2";
    private static final String EXPORT_CFA_INFO_FAILED = "exportCFAInfoFailed";
    private static final String EXPORT_CFA_INFO_FAILED_V2 = "exportCFAInfoFailed_v2";
    private static final String EXPORT_CFA_INFO_SUCCEEDED = "exportCFAInfoSucceeded";
    private static final String EXPORT_CFA_INFO_SUCCEEDED_V2 = "exportCFAInfoSucceeded_v2";
    private static final String EMAIL_SERVER_DATA_PSR_EXPORT_FAILED_V2 = "emailServerDataPSRExportFailed_v2";
    private static final String EMAIL_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2 = "emailServerDataPSRExportSucceeded_v2";
    private static final String EMAIL_PROVISIONING_DATA_EXPORT_FAILED_V2 = "emailProvisioningDataExportFailed_v2";
    private static final String EMAIL_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2 = "emailProvisioningDataExportSucceeded_v2";
    private static final String DOMAIN_NAME_REGISTRATION_DATA_EXPORT_FAILED_V2 = "domainNameRegistrationDataExportFailed_v2";
    private static final String DOMAIN_NAME_REGISTRATION_DATA_EXPORT_SUCCEEDED_V2 = "domainNameRegistrationDataExportSucceeded_v2";
    private static final String CREDIT_CARD_AUTHORIZATION_DATA_EXPORT_FAILED_V2 = "creditCardAuthorizationDataExportFailed_v2";
    private static final String CREDIT_CARD_AUTHORIZATION_DATA_EXPORT_SUCCEEDED_V2 = "creditCardAuthorizationDataExportSucceeded_v2";
    private static final String ASSIGN_CFA_FAILED_V2 = "assignCFAFailed_v2";
    private static final String ASSIGN_CFA_FAILED = "assignCFAFailed";
    private static final String ASSIGN_CFA_SUCCEEDED_V2 = "assignCFASucceeded_v2";
    private static final String ASSIGN_CFA_SUCCEEDED = "assignCFASucceeded";
    private static final String ACCOUNT_SERVER_DATA_PSR_EXPORT_FAILED_V2 = "accountServerDataPSRExportFailed_v2";
    private static final String ACCOUNT_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2 = "accountServerDataPSRExportSucceeded_v2";
    private static final String ACCOUNT_PROVISIONING_DATA_EXPORT_FAILED_V2 = "accountProvisioningDataExportFailed_v2";
    private static final String ACCOUNT_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2 = "accountProvisioningDataExportSucceeded_v2";
    private static final String PSR_EXPORT_CPNI_CONSENTS_SUCCEEDED_V2 = "PSRExportCPNIConsentsSucceeded_v2";
    private static final String PSR_EXPORT_CPNI_CONSENTS_SUCCEEDED = "PSRExportCPNIConsentsSucceeded";
    private static final String PSR_EXPORT_CPNI_CONSENTS_FAILED = "PSRExportCPNIConsentsFailed";
    private static final String PSR_ORDER_VALUES_EXPORT_SUCCEEDED_V2 = "PSROrderValuesExportSucceeded_v2";
    private static final String PSR_IMPORT_CPNI_CONSENT_SUCCEEDED = "PSRimportCPNIConsentSucceeded";
    private static final String PSR_IMPORT_CPNI_CONSENT_FAILED = "PSRimportCPNIConsentFailed";
    private static final String EXPORT_TELEPHONE_NUMBERS_SUCCEEDED = "exportTelephoneNumbersSucceeded";
    private static final String PSR_EXPORT_ORDER_SUCCEEDED_V2 = "PSRExportOrderSucceeded_v2";
    private static final String PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED_V2 = "PSRExportCustomerOrdersSucceeded_v2";
    private static final String PSR_CUSTOMER_EXPORT_SUCCEEDED_V2 = "PSRCustomerExportSucceeded_v2";
    private static final String FTP_SERVER_DATA_PSR_EXPORT_FAILED_V2 = "FTPServerDataPSRExportFailed_v2";
    private static final String FTP_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2 = "FTPServerDataPSRExportSucceeded_v2";
    private static final String EXPORT_NGN_SERV_ITEM_FAILED = "exportNGNServItemFailed";
  
	// V3
	private static final String IMPORT_PSR_ORDER_SUCCEEDED_V3 = "importPSROrderSucceeded_v3";
	/**
	 * Labels for the third-version callbacks; EXPORT_PSR_ORDER_FAILED_V3 is the label that
	 * exportPSRFailed_v3 traces.
	 */
	private static final String EXPORT_PSR_ORDER_FAILED_V3 = "exportPSROrderFailed_v3";
	private static final String PSR_CUSTOMER_EXPORT_SUCCEEDED_V3 = "PSRCustomerExportSucceeded_v3";
	private static final String PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED_V3 = "PSRExportCustomerOrdersSucceeded_v3";
	private static final String IMPORT_PSR_ORDER_FAILED_V3 = "importPSROrderFailed_v3";
	private static final String PSR_SERV_ITEM_SUCCEEDED_V3 = "PSRServItemSucceeded_v3";
    private static final String PSR_SERV_ITEM_SUCCEEDED_V2 = "PSRServItemSucceeded_v2";
	
	
	/**
	 * Detail argument for the trace calls of the CPNI failure callbacks, which receive no
	 * identifier to report.
	 */
	private static final String NULL = "";
	
	
	// Flag used to determine if the  notification has been received
	private boolean m_bReceived = false;
  
	/*
     * NOTIFICATIONS
     */
	
    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRImportSucceeded(int)
	 */
	public void PSRImportSucceeded(int code) {
		try{
			LogAndTrace.trace(5, 600051, PSR_IMPORT_SUCCEEDED,
					(new Integer(code)).toString());
			// The commit comes before the code is stored. On a WDIExcp the Integer assignment is
			// skipped and the catch below stores the error instead. With no transaction, nothing
			// is committed and the code is still stored.
			if(m_Trans!=null)
				m_Trans.commit();
			// A waiter tells the outcomes apart by type. For code 42 a clean commit leaves Integer
			// 42 here, while a commit that throws WDIExcp with code 7 leaves a WDIError carrying
			// code 7 and its reason.
			m_oCurrent = new Integer(code);
		}catch(WDIExcp e){
			// The code and reason are copied into a WDIError, the same type that the failure
			// callbacks publish from their error arrays, so readers handle one error type.
			WDIError oErr = new WDIError();
			oErr.code = e.code;
			oErr.reason = e.reason;
			m_oCurrent = oErr;
		}catch(Exception e1) { 
			// Any other exception is only logged. m_oCurrent keeps its previous value, and the
			// finally block still releases waiters.
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e1.getMessage(),6);
		}finally
		{
			// Runs on every exit from the try, so a waiter is released even when the trace or the
			// commit fails.
			WakeUpAll();
		}
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRCustomerExportSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSRCustomerAccount[] accountList)
	 */
    public void PSRCustomerExportSucceeded(int arg0,
          PSRCustomerAccount[] arg1) {
      LogAndTrace.trace(5, 600051, PSR_CUSTOMER_EXPORT_SUCCEEDED,
          (new Integer(arg0)).toString());
      try{
        // The account array is stored as received, empty or not, and no commit is made.
        // PSRCustomerExportSucceeded_v2 turns an empty array into null and commits.
        m_oCurrent = arg1;
      }catch(Exception e) { 
        LogAndTrace.traceMethodExit();
        LogAndTrace.logMsg(e.getMessage(),6);
      }finally
      {
        WakeUpAll();
      }   
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRTelNbrExportComplete(int)
	 */
    public void PSRTelNbrExportComplete(int arg0) {
      try{
        // Only traces. m_oCurrent keeps whatever an earlier notification stored, so a waiter woken
        // by this completion finds no new data there.
        LogAndTrace.trace(5, 600051, PSR_TEL_NBR_EXPORT_COMPLETE,
            (new Integer(arg0)).toString());
        }catch(Exception e) { 
          LogAndTrace.traceMethodExit();
          LogAndTrace.logMsg(e.getMessage(),6);
        }finally
        {
          WakeUpAll();
        }
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRTelNbrBatchSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSRTelephoneNumber[])
	 */
    public void PSRTelNbrBatchSucceeded(int arg0,
          PSRTelephoneNumber[] arg1) {
      try{
        LogAndTrace.trace(5, 600051, PSR_TEL_NBR_BATCH_SUCCEEDED,
            (new Integer(arg0)).toString());
        // Each telephone number is dumped before the array is stored. A null array throws in the
        // dump loop, and the catch logs it without updating m_oCurrent.
        logAPIObjectReturn(arg1);
        m_oCurrent = arg1;
      }catch(Exception e) { 
        LogAndTrace.traceMethodExit();
        LogAndTrace.logMsg(e.getMessage(),6);
      }finally
      {
        WakeUpAll();
      }
      
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRSvcLocationExportSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSRSvcLocation[])
	 */
    public void PSRSvcLocationExportSucceeded(int arg0,
          PSRSvcLocation[] arg1) {
      try{
        LogAndTrace.trace(5, 600051, PSR_SVC_LOCATION_EXPORT_SUCCEEDED,
            (new Integer(arg0)).toString());
        // Same dump-then-store order as the telephone batch. An empty array is stored as is,
        // unlike the _v2 form, which stores null.
        logAPIObjectReturn(arg1);
        m_oCurrent = arg1;
      }catch(Exception e) { 
        LogAndTrace.traceMethodExit();
        LogAndTrace.logMsg(e.getMessage(),6);
      }finally
      {
        WakeUpAll();
      }
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRProdCatExportSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSRProductCatalog)
	 */
    public void PSRProdCatExportSucceeded(int arg0, PSRProductCatalog arg1) {
      try{
        LogAndTrace.trace(5, 600051, PSR_PROD_CAT_EXPORT_SUCCEEDED,
            (new Integer(arg0)).toString());
        // Only the catalog's service items are dumped, but the whole catalog object is what
        // waiters receive. A null catalog fails at this dereference, and m_oCurrent then stays
        // unchanged.
        logAPIObjectReturn(arg1.serviceItems);
        m_oCurrent = arg1;
      }catch(Exception e) { 
        LogAndTrace.traceMethodExit();
        LogAndTrace.logMsg(e.getMessage(),6);
      }finally
      {
        WakeUpAll();
      }
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRExportFailed(int, MetaSolv.CORBA.WDI.WDIError[])
	 */
    public void PSRExportFailed(int arg0, WDIError[] arg1) {
        try{
          LogAndTrace.trace(5, 600050, PSR_EXPORT_FAILED,
              (new Integer(arg0)).toString());
          logAPIServerError(arg1);
          // Every reason is logged, but only the first error is exposed, and m_aErrors and the
          // transaction are left alone. An empty array makes arg1[0] throw after the logging, and
          // the catch leaves m_oCurrent as it was.
          m_oCurrent = arg1[0];
        }catch(Exception e) { 
          LogAndTrace.traceMethodExit();
          LogAndTrace.logMsg(e.getMessage(),6);
        }finally
          {
            WakeUpAll();
          }
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRImportFailed(int, MetaSolv.CORBA.WDI.WDIError[])
	 */
    public void PSRImportFailed(int errCode, WDIError[] arg1) {
      try{
        LogAndTrace.trace(5, 600050, PSR_IMPORT_FAILED,
            (new Integer(errCode).toString()));
        
        // The first error is published before the rollback, so waiters see it even when the
        // rollback throws. A WDIExcp from the rollback lands in the generic catch and is logged
        // there.
        m_oCurrent = arg1[0];
        if(m_Trans!=null)
        	m_Trans.rollback();
      }catch(Exception e) { 
        LogAndTrace.traceMethodExit();
        LogAndTrace.logMsg(e.getMessage(),6);
      }finally
      {
        WakeUpAll();
      }
      
      // The reasons are logged after WakeUpAll and outside any try. A woken waiter may therefore
      // run before this logging, and an exception raised here leaves the callback.
      logAPIServerError(arg1);
    }

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRServItemSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSRServItem[])
	 */
	public void PSRServItemSucceeded(int errCode, PSRServItem[] arg1) {
	    try{
	      LogAndTrace.trace(5, 600051, PSR_SERV_ITEM_SUCCEEDED,
	          (new Integer(errCode).toString()));
	      
	      // The array is stored without a dump or a commit. PSRServItemSucceeded_v2 maps an empty
	      // array to null and commits.
	      m_oCurrent = arg1;
	    }catch(Exception e) { 
	      LogAndTrace.traceMethodExit();
	      LogAndTrace.logMsg(e.getMessage(),6);
	    }finally
	    {
	      WakeUpAll();
	    }
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSROrderValuesExportSucceeded(int, MetaSolv.CORBA.WDIPSR.data.PSROrderValues)
	 */
	public void PSROrderValuesExportSucceeded(int errCode, PSROrderValues arg1) {
	    try{
	      LogAndTrace.trace(5, 600051, PSR_ORDER_VALUES_EXPORT_SUCCEEDED,
	          (new Integer(errCode).toString()));
	      
	      // The order values object is stored as received, and no transaction step is taken.
	      m_oCurrent = arg1;
	    }catch(Exception e) { 
	      LogAndTrace.traceMethodExit();
	      LogAndTrace.logMsg(e.getMessage(),6);
	    }finally
	    {
	      WakeUpAll();
	    }
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRExportCustomerOrdersSucceeded(int, MetaSolv.CORBA.WDIPSR.data.ServiceReqInfo[])
	 */
	public void PSRExportCustomerOrdersSucceeded(int errCode, ServiceReqInfo[] arg1) {
	    try{
	      LogAndTrace.trace(5, 600051, PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED,
	          (new Integer(errCode).toString()));
	      
	      // An empty array is published as null, so null means no orders: two entries publish the
	      // array and zero entries publish null. A null array throws on length, and the catch
	      // leaves m_oCurrent unchanged.
	      if(arg1.length>0) {
	    	  m_oCurrent = arg1; 
	      } else {
	    	  m_oCurrent = null; 
	      }
	    }catch(Exception e) { 
	      LogAndTrace.traceMethodExit();
	      LogAndTrace.logMsg(e.getMessage(),6);
	    }finally
	    {
	      WakeUpAll();
	    }
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#PSRExportOrderSucceeded(int, MetaSolv.CORBA.WDIPSR.data.ServiceReqInfo[])
	 */
	public void PSRExportOrderSucceeded(int errCode, ServiceReqInfo[] arg1) {
	    try{
	      LogAndTrace.trace(5, 600051, PSR_EXPORT_ORDER_SUCCEEDED,
	          (new Integer(errCode).toString()));
	      
	      // Same empty-to-null rule as the customer-orders callback, and likewise no commit.
	      if(arg1.length>0) {
	    	  m_oCurrent = arg1; 
	      } else {
	    	  m_oCurrent = null; 
	      }
	    }catch(Exception e) { 
	      LogAndTrace.traceMethodExit();
	      LogAndTrace.logMsg(e.getMessage(),6);
	    }finally
	    {
	      WakeUpAll();
	    }
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#importPSROrderSucceeded(int)
	 */
	public void importPSROrderSucceeded(int ORDID) {
		try{
			LogAndTrace.trace(5, 600051, IMPORT_PSR_ORDER_SUCCEEDED, (new Integer(ORDID).toString()));
			// Calls commit on m_Trans directly, so this handler expects a bound transaction.
			// Without one the call throws NullPointerException, which the generic catch logs while
			// m_oCurrent keeps its earlier value.
			m_Trans.commit();
			m_oCurrent = new Integer(ORDID);
		}catch (WDIExcp e) { 
			// A commit failure becomes the result, as in PSRImportSucceeded: order 42 yields
			// Integer 42 after a clean commit, and a WDIExcp yields a WDIError.
			WDIError oErr = new WDIError();
			oErr.code = e.code;
			oErr.reason = e.reason;
			m_oCurrent = oErr;
		} catch (Exception e) { 
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

    /*
	 * (non-Javadoc)
	 * @see MetaSolv.CORBA.WDIPSR.WDINotificationOperations#importPSROrderFailed(int, MetaSolv.CORBA.WDI.WDIError[])
	 */
    public void importPSROrderFailed(int ORDID, WDIError[] arg1)
    {
        try {
          LogAndTrace.trace(5, 600050, IMPORT_PSR_ORDER_FAILED,
              (new Integer(ORDID).toString()));
          
          // The first error is published and the transaction is rolled back when one is bound. A
          // failing rollback is caught and logged, and the error stays published.
          m_oCurrent = arg1[0];
          if(m_Trans!=null)
            m_Trans.rollback();
        } catch(Exception e) { 
          LogAndTrace.traceMethodExit();
          LogAndTrace.logMsg(e.getMessage(),6);
        } finally {
          WakeUpAll();
        }
        // As in PSRImportFailed, this logging follows the wake-up and sits outside the try, so it
        // runs after waiters are released, and any exception from it leaves the callback.
        logAPIServerError(arg1);
    }

    // Marks the notification as received and wakes up any thread waiting on this object
    public void WakeUpAll() {
        // The flag is set before notifying, so a thread that checks receivedNotification on
        // waking, or before it ever starts waiting, already sees true.
        m_bReceived = true;
        try{
            // notifyAll is legal only while this object's monitor is held, otherwise it throws
            // IllegalMonitorStateException. Waiters must therefore wait on this same instance.
            synchronized(this){
              notifyAll();
            }
        }catch(Throwable e){}
    }
    
    /**
     * Polling alternative to waiting on the monitor. m_bReceived starts false, and only WakeUpAll
     * writes it, always to true, so after the first notification this returns true for the rest of
     * the instance's life.
     */
    public boolean receivedNotification()
    {
    	return m_bReceived;
    }
    
    /**
     * Writes one trace entry per element with ObjectInspector's dump of that element, so a
     * three-element array gives three entries and an empty array none. A null array throws to the
     * calling handler.
     */
    private void logAPIObjectReturn(Object[] oCurrent) {
      for(int i=0;i<oCurrent.length;i++) {
        LogAndTrace.trace(5, 600049, ObjectInspector.dumpObject(oCurrent[i]));
      }
    }
    
    /**
     * Logs each error's reason under code 600014, one entry per element; the error code itself is
     * not part of the entry. A null array or element throws back to the caller.
     */
    private void logAPIServerError(WDIError[] error) {
      for(int i=0;i<error.length;i++) {
        LogAndTrace.logError(600014, error[i].reason);
      }
	}

	public void webHostingServerDataPSRExportSucceeded_v2(int errCode, char importType, ServerData server) {
		LogAndTrace.trace(5, 600051, WEB_HOSTING_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2,(new Integer(errCode)).toString());
		try {
			// Typical success shape for the later handlers: the payload is stored first and
			// commit() runs after it. A commit WDIExcp therefore goes to m_aErrors while
			// m_oCurrent still holds the payload. There is no catch, so other exceptions leave the
			// callback once the finally block has woken the waiters.
			m_oCurrent = server;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void webHostingServerDataPSRExportFailed_v2(int errCode, char importType, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, WEB_HOSTING_SERVER_DATA_PSR_EXPORT_FAILED_V2,(new Integer(errCode)).toString());
			logAPIServerError(aErrors);
			// Typical failure shape: all reasons are logged, the full array goes to m_aErrors and
			// its first entry to m_oCurrent, and then the transaction is rolled back. With an
			// empty array, aErrors[0] throws after m_aErrors is set, so the rollback is skipped
			// and the catch logs the exception.
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	/**
	 * Rolls back only when a transaction is bound. A WDIExcp is wrapped in a one-element WDIError
	 * array so that logAPIServerError can log it. It is not stored, so m_aErrors keeps the errors
	 * the failure callback already put there.
	 */
	private void rollback() {
		try {
			if (m_Trans != null) m_Trans.rollback();
		}catch(WDIExcp excp) {
			WDIError error[] = new WDIError[1];
			error[0] = new WDIError();
			error[0].code = excp.code;
			error[0].reason = excp.reason;
			logAPIServerError(error);
		}		
	}

	/**
	 * Commits only when a transaction is bound. A WDIExcp is logged and replaces m_aErrors with a
	 * one-element array holding its code and reason. m_oCurrent is not touched, so a waiter that
	 * finds a payload must check m_aErrors to learn whether the commit went through.
	 */
	private void commit() {
		try {
			if (m_Trans != null) m_Trans.commit();
		}catch(WDIExcp excp) {
			WDIError error[] = new WDIError[1];
			error[0] = new WDIError();
			error[0].code = excp.code;
			error[0].reason = excp.reason;
			logAPIServerError(error);
			m_aErrors = error;			
		}		
	}

	public void webHostingProvisioningDataExportFailed_v2(int appShellOrderID, char importType, WDIError[] aErrors) {
		try {
			// Same failure shape as the server-data callback; the trace carries the app shell
			// order ID.
			LogAndTrace.trace(5, 600050, WEB_HOSTING_PROVISIONING_DATA_EXPORT_FAILED_V2,(new Integer(appShellOrderID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}

	}

	public void webHostingProvisioningDataExportSucceeded_v2(int errCode, char importType, WebHosting[] hosting) {
		LogAndTrace.trace(5, 600051, WEB_HOSTING_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2,(new Integer(errCode)).toString());
		try {
			// Zero hosting entries publish null; one or more entries publish the array. The commit
			// follows in either case.
			if(hosting.length > 0) {
				m_oCurrent = hosting;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void verifySvcLocFailed(WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, VERIFY_SVC_LOC_FAILED, "");
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Rolls back after recording the errors; this callback carries no ID, so its trace
			// detail identifies nothing.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void verifySvcLocSucceeded(String svcAddrID) {
			LogAndTrace.trace(5, 600051, VERIFY_SVC_LOC_SUCCEEDED,svcAddrID);
			try {
				// The service address ID string is both the trace detail and the result that
				// waiters read.
				m_oCurrent = svcAddrID;
				commit();
			} finally {
				WakeUpAll();
			}
	}

	public void validateCustomerAccountFailed_v2(int custID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, VALIDATE_CUSTOMER_ACCOUNT_FAILED_V2,(new Integer(custID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Failure shape keyed in the trace by the customer ID.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void validateCustomerAccountSucceeded_v2(MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount customer) {
		// customer.custAcctID is read for the trace before the try, so a null customer throws
		// before WakeUpAll is reached.
		LogAndTrace.trace(5, 600051, VALIDATE_CUSTOMER_ACCOUNT_SUCCEEDED_V2,(new Integer(customer.custAcctID)).toString());
		try {
			m_oCurrent = customer;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void validateCustomerAccountExistsSucceeded_v2() {
		LogAndTrace.trace(5, 600051, VALIDATE_CUSTOMER_ACCOUNT_EXISTS_SUCCEEDED_V2,"");
		try {
			// No data arrives with this callback, so m_oCurrent is left as it was. Success shows
			// only as the wake-up, and a failed commit shows in m_aErrors.
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void updateDomainProvisioningFailed_v2(int appShellOrderID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, UPDATE_DOMAIN_PROVISIONING_FAILED_V2,(new Integer(appShellOrderID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void updateDomainProvisioningSucceeded_v2(int appShellOrderID) {
		LogAndTrace.trace(5, 600051, UPDATE_DOMAIN_PROVISIONING_SUCCEEDED_V2,(new Integer(appShellOrderID)).toString());
		try {
			// The app shell order ID is boxed as the result, for example 1234 becomes Integer
			// 1234, and then the commit runs.
			m_oCurrent = new Integer(appShellOrderID);
			commit();			
		} finally {
			WakeUpAll();			
		}

	}

	public void unassignCFAFailed(int cfaID, int cfaSeqID, PSRLocationType locType, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, UNASSIGN_CFA_FAILED,(new Integer(cfaID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Failure shape keyed in the trace by cfaID.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void unassignCFAFailed_v2(int cfaID, int cfaSeqID, MetaSolv.CORBA.WDIPSR.data_v2.PSRLocationType locType, WDIError[] aErrors) {		
		try {
			LogAndTrace.trace(5, 600050, UNASSIGN_CFA_FAILED_V2,(new Integer(cfaID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Same handling as unassignCFAFailed; only the PSRLocationType comes from the data_v2
			// package.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void unassignCFASucceeded(int cfaID, int cfaSeqID, PSRLocationType locType) {
		LogAndTrace.trace(5, 600051, UNASSIGN_CFA_SUCCEEDED,(new Integer(cfaID)).toString());
		try {
			// The location type passed back, rather than either CFA ID, becomes the result.
			m_oCurrent = locType;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void unassignCFASucceeded_v2(int cfaID, int cfaSeqID, MetaSolv.CORBA.WDIPSR.data_v2.PSRLocationType locType) {
		LogAndTrace.trace(5, 600051, UNASSIGN_CFA_SUCCEEDED_V2,(new Integer(cfaID)).toString());
		try {
			// Same as the first version, with the data_v2 location type as the result.
			m_oCurrent = locType;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void surveyUpdateImpactFailed(WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, SURVEY_UPDATE_IMPACT_FAILED, "");
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void surveyUpdateImpactSucceeded(ServItem[] serviceItem, E911Extract[] extract) {
		LogAndTrace.trace(5, 600051, SURVEY_UPDATE_IMPACT_SUCCEEDED,"");
		try {
			// Only the E911 extracts are published. An empty extract array gives null even when
			// service items arrived.
			if(extract.length > 0) {
				m_oCurrent = extract;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void surveyUpdateImpactSucceeded_v2(MetaSolv.CORBA.WDIPSR.data_v2.ServItem[] serviceItem, MetaSolv.CORBA.WDIPSR.data_v2.E911Extract[] extract) {
		LogAndTrace.trace(5, 600051, SURVEY_UPDATE_IMPACT_SUCCEEDED_V2,"");
		try {
			// Same extract-only, empty-to-null rule for the data_v2 types.
			if(extract.length > 0) {
				m_oCurrent = extract;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void searchMsagFailed(WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, SEARCH_MSAG_FAILED, "");
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Rollback follows the usual error recording; no identifier is traced for this search.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void searchMsagSucceeded(MsagAddrRange[] addrRange, String EDSAddressKey) {
		LogAndTrace.trace(5, 600051, SEARCH_MSAG_SUCCEEDED,EDSAddressKey);
		try {
			// The EDS address key is traced; the address ranges are published, or null when there
			// are none.
			if(addrRange.length > 0) {
				m_oCurrent = addrRange;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void searchMsagSucceeded_v2(MetaSolv.CORBA.WDIPSR.data_v2.MsagAddrRange[] arg0, String arg1) {
		LogAndTrace.trace(5, 600051, SEARCH_MSAG_SUCCEEDED_V2,arg1);
		try {
			// Same rule for the data_v2 ranges, with the key again used only as the trace detail.
			if(arg0.length > 0) {
				m_oCurrent = arg0;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void provisioningDataExportFailed_v2(int appShellOrderID, char importType, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, PROVISIONING_DATA_EXPORT_FAILED_V2,(new Integer(appShellOrderID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Failure shape keyed in the trace by the app shell order ID.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void provisioningDataExportSucceeded_v2(int arg0, char arg1, CreditCardAuthorization arg2, RegistrationData arg3, User[] arg4, EMail[] arg5, WebHosting[] arg6) {
	}

	public void processBillingTelephoneNumberFailed(int batchPurgeID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, PROCESS_BILLING_TELEPHONE_NUMBER_FAILED,(new Integer(batchPurgeID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Publishes the first error as usual, keyed in the trace by the batch ID.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void processBillingTelephoneNumberFailed_v2(int batchPurgeID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, PROCESS_BILLING_TELEPHONE_NUMBER_FAILED_V2,(new Integer(batchPurgeID)).toString());
			logAPIServerError(aErrors);
			// Unlike the first-version handler above, this one fills only m_aErrors. m_oCurrent
			// keeps its earlier value, and an empty array still reaches the rollback because
			// nothing indexes it.
			m_aErrors = aErrors;
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void processBillingTelephoneNumberSucceeded(int batchPurgeID) {
		LogAndTrace.trace(5, 600051, PROCESS_BILLING_TELEPHONE_NUMBER_SUCCEEDED,(new Integer(batchPurgeID)).toString());
		try {
			// Publishes the batch ID before committing, for example 55 becomes Integer 55.
			m_oCurrent = new Integer(batchPurgeID);
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void processBillingTelephoneNumberSucceeded_v2(int batchPurgeID) {
		LogAndTrace.trace(5, 600051, PROCESS_BILLING_TELEPHONE_NUMBER_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
		try {
			// Same as the first version: the boxed batch ID, then commit().
			m_oCurrent = new Integer(batchPurgeID);
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void preAssignTelephoneNumberFailed(int orderID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, PRE_ASSIGN_TELEPHONE_NUMBER_FAILED,(new Integer(orderID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			// Failure shape keyed in the trace by the order ID.
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void preAssignTelephoneNumberSucceeded(int orderID, PSRTelephoneNumber[] phoneNumber) {
		LogAndTrace.trace(5, 600051, PRE_ASSIGN_TELEPHONE_NUMBER_SUCCEEDED,(new Integer(orderID)).toString());
		try {
			// Zero pre-assigned numbers publish null, otherwise the array, and then the commit
			// runs.
			if(phoneNumber.length > 0) {
				m_oCurrent = phoneNumber;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void importPSROrderSucceeded_v2(int ORDID) {
		try {
			LogAndTrace.trace(5, 600051, IMPORT_PSR_ORDER_SUCCEEDED_V2, (new Integer(ORDID).toString()));
			// Unlike importPSROrderSucceeded, a failed commit does not replace the Integer result
			// here; commit() records the failure in m_aErrors instead.
			m_oCurrent = new Integer(ORDID);
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void importPSROrderFailed_v2(int ORDID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, IMPORT_PSR_ORDER_FAILED_V2,(new Integer(ORDID).toString()));
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			// Records the errors and rolls back through the helper, so a WDIExcp from the rollback
			// is logged rather than reaching the catch.
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}
	
	public void getOrderStatusFailed_v2(int orderID, WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, GET_ORDER_STATUS_FAILED_V2,(new Integer(orderID).toString()));
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			// Failure shape keyed in the trace by the order ID.
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void getOrderStatusSucceeded_v2(int orderID, OrderStatusEnum status) {
		LogAndTrace.trace(5, 600051, GET_ORDER_STATUS_SUCCEEDED_V2,(new Integer(orderID).toString()));
		try {
			// The OrderStatusEnum value is the result; the order ID appears only in the trace.
			m_oCurrent = status;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void exportPSRSucceeded_v2(PSRSearchResults search, WDISearchResultsInfo info) {
		LogAndTrace.trace(5, 600051, EXPORT_PSR_SUCCEEDED_V2,"");
		try {
			// The search results are published, and then the commit runs.
			m_oCurrent = search;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void exportPSRSucceeded(MetaSolv.CORBA.WDIPSR.data.PSRSearchResults search, WDISearchResultsInfo info) {
		LogAndTrace.trace(5, 600051, EXPORT_PSR_SUCCEEDED,"");
		try {
			// Here the WDISearchResultsInfo argument, not the search results, is what waiters
			// receive in m_oCurrent.
			m_oCurrent = info;
			commit();
		} finally {
			WakeUpAll();
		}
	}
	
	public void exportPSRNoDataFound_v2() {
		try {
			// Signals an empty search only through the wake-up. m_oCurrent and m_aErrors keep
			// their earlier values, and the transaction is neither committed nor rolled back.
			LogAndTrace.trace(5, 600050, EXPORT_PSR_NO_DATA_FOUND_V2,"");
		} finally {
			WakeUpAll();
		}
	}

	public void exportPSRNoDataFound() {
		try {
			// Same handling as the _v2 form: trace, then wake-up, with no state changed.
			LogAndTrace.trace(5, 600050, EXPORT_PSR_NO_DATA_FOUND,"");
		} finally {
			WakeUpAll();
		}
	}
	
	public void exportPSRFailed_v2(WDIError[] aErrors) {
		try {
			LogAndTrace.trace(5, 600050, EXPORT_PSR_FAILED_V2,"");
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			// Failure shape with no identifier in the trace.
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void exportPSRFailed(WDIError[] aErrors) {
		try{
			LogAndTrace.trace(5, 600050, EXPORT_PSR_FAILED,"");
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			// Same failure shape as the _v2 form.
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		}finally{
			WakeUpAll();
		}
	}

	public void exportCLLILocationFailed(String clli, WDIError[] aErrors) {
		try {
			// The CLLI code string is the trace detail for this failure.
			LogAndTrace.trace(5, 600050, EXPORT_CLLI_LOCATION_FAILED,clli);
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
		
	}

	public void exportCLLILocationFailed_v2(String clli, WDIError[] aErrors) {
		try {
			// Same as the first version, traced with the CLLI code.
			LogAndTrace.trace(5, 600050, EXPORT_CLLI_LOCATION_FAILED_V2,clli);
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void exportCLLILocationSucceeded(String clli, PSRCktProdCLLI[] cktProdCLLI) {
		LogAndTrace.trace(5, 600051, EXPORT_CLLI_LOCATION_SUCCEEDED,clli);
			try {
				// Zero circuit rows publish null, otherwise the array; the CLLI code is only
				// traced.
				if(cktProdCLLI.length > 0) {
					m_oCurrent = cktProdCLLI;  
				} else {
					m_oCurrent = null; 
				}
				commit();
			} finally {
				WakeUpAll();
			}
	}

	public void exportCLLILocationSucceeded_v2(String clli, MetaSolv.CORBA.WDIPSR.data_v2.PSRCktProdCLLI[] cktProdCLLI) {
		LogAndTrace.trace(5, 600051, EXPORT_CLLI_LOCATION_SUCCEEDED_V2,clli);
		try {
			// Same empty-to-null rule for the data_v2 rows.
			if(cktProdCLLI.length > 0) {
				m_oCurrent = cktProdCLLI;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void exportCFAInfoFailed(int cfaID, int cfaSeqID, PSRLocationType locType, WDIError[] aErrors) {
		try {
			// Failure shape keyed in the trace by cfaID.
			LogAndTrace.trace(5, 600050, EXPORT_CFA_INFO_FAILED,(new Integer(cfaID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
		
	}

	public void exportCFAInfoFailed_v2(int cfaID, int cfaSeqID, MetaSolv.CORBA.WDIPSR.data_v2.PSRLocationType locType, WDIError[] aErrors) {
		try {
			// Same handling, with the data_v2 location type in the signature.
			LogAndTrace.trace(5, 600050, EXPORT_CFA_INFO_FAILED_V2,(new Integer(cfaID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void exportCFAInfoSucceeded(int cfaID, int cfaSeqID, PSRLocationType locType, CFAInfo info) {
		LogAndTrace.trace(5, 600051, EXPORT_CFA_INFO_SUCCEEDED,(new Integer(cfaID)).toString());
		try {
			// The CFAInfo record is the result, and cfaID appears only in the trace.
			m_oCurrent = info;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void exportCFAInfoSucceeded_v2(int cfaID, int cfaSeqID, MetaSolv.CORBA.WDIPSR.data_v2.PSRLocationType locType, MetaSolv.CORBA.WDIPSR.data_v2.CFAInfo info) {
		LogAndTrace.trace(5, 600051, EXPORT_CFA_INFO_SUCCEEDED_V2,(new Integer(cfaID)).toString());
		try {
			// Same as the first version, publishing the data_v2 CFAInfo.
			m_oCurrent = info;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void emailServerDataPSRExportFailed_v2(int affectedID, char importType, WDIError[] aErrors) {
		try {
			// Failure shape keyed in the trace by the affected ID.
			LogAndTrace.trace(5, 600050, EMAIL_SERVER_DATA_PSR_EXPORT_FAILED_V2,(new Integer(affectedID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void emailServerDataPSRExportSucceeded_v2(int affectedID, char importType, ServerData[] servers) {
		LogAndTrace.trace(5, 600051, EMAIL_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2,(new Integer(affectedID)).toString());
		try {
			// Zero server entries publish null, otherwise the array, and then the commit runs.
			if(servers.length > 0) {
				m_oCurrent = servers;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void emailProvisioningDataExportFailed_v2(int affectedID, char importType, WDIError[] aErrors) {
		try {
			// Failure shape keyed in the trace by the affected ID.
			LogAndTrace.trace(5, 600050, EMAIL_PROVISIONING_DATA_EXPORT_FAILED_V2,(new Integer(affectedID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		} catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(), 6);
		} finally{
			WakeUpAll();
		}
	}

	public void emailProvisioningDataExportSucceeded_v2(int affectedID, char importType, EMail[] email) {
		LogAndTrace.trace(5, 600051, EMAIL_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2,(new Integer(affectedID)).toString());
		try {
			// Zero e-mail entries publish null, otherwise the array, and then the commit runs.
			if(email.length > 0) {
				m_oCurrent = email;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void domainNameRegistrationDataExportFailed_v2(int orderID, WDIError[] aErrors) {
		try{
			// Failure shape keyed in the trace by the order ID.
			LogAndTrace.trace(5, 600050, DOMAIN_NAME_REGISTRATION_DATA_EXPORT_FAILED_V2,(new Integer(orderID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void domainNameRegistrationDataExportSucceeded_v2(int orderID, RegistrationData reg) {
		LogAndTrace.trace(5, 600051, DOMAIN_NAME_REGISTRATION_DATA_EXPORT_SUCCEEDED_V2, (new Integer(orderID).toString()));
		try {
			// The registration data object is the result, followed by the commit.
			m_oCurrent = reg;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void creditCardAuthorizationDataExportFailed_v2(int batchPurgeID, boolean credit, WDIError[] aErrors) {
		try{
			// Failure shape keyed in the trace by the batch ID.
			LogAndTrace.trace(5, 600050, CREDIT_CARD_AUTHORIZATION_DATA_EXPORT_FAILED_V2,(new Integer(batchPurgeID).toString()));
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void creditCardAuthorizationDataExportSucceeded_v2(int batchPurgeID, boolean credit, CreditCardAuthorization auth) {
		LogAndTrace.trace(5, 600051, CREDIT_CARD_AUTHORIZATION_DATA_EXPORT_SUCCEEDED_V2, (new Integer(batchPurgeID).toString()));
		try {
			// Publishes the authorization record and commits; the batch ID goes to the trace.
			m_oCurrent = auth;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void assignCFAFailed(CFAInfo info, WDIError[] aErrors) {
		try{
			// info.documentNumber is read inside the try, so a null info is caught and logged, and
			// then the errors are neither recorded nor rolled back.
			LogAndTrace.trace(5, 600050, ASSIGN_CFA_FAILED,(new Integer(info.documentNumber)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
		
	}

	public void assignCFAFailed_v2(MetaSolv.CORBA.WDIPSR.data_v2.CFAInfo info, WDIError[] aErrors) {
		try{
			// Same as the first version, reading documentNumber from the data_v2 CFAInfo.
			LogAndTrace.trace(5, 600050, ASSIGN_CFA_FAILED_V2,(new Integer(info.documentNumber)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void assignCFASucceeded(CFAInfo info) {
		LogAndTrace.trace(5, 600051, ASSIGN_CFA_SUCCEEDED,(new Integer(info.documentNumber)).toString());
		try {
			// The same CFAInfo that arrived is published before the commit.
			m_oCurrent = info;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void assignCFASucceeded_v2(MetaSolv.CORBA.WDIPSR.data_v2.CFAInfo info) {
		LogAndTrace.trace(5, 600051, ASSIGN_CFA_SUCCEEDED_V2,(new Integer(info.documentNumber)).toString());
		try {
			// Same as the first version for the data_v2 record.
			m_oCurrent = info;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void accountServerDataPSRExportFailed_v2(int custAcctID, char importType, WDIError[] aErrors) {
		try{
			// Failure shape keyed in the trace by the customer account ID.
			LogAndTrace.trace(5, 600050, ACCOUNT_SERVER_DATA_PSR_EXPORT_FAILED_V2,(new Integer(custAcctID)).toString());
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void accountServerDataPSRExportSucceeded_v2(int custAcctID, char importType, ServerData server) {
		LogAndTrace.trace(5, 600051, ACCOUNT_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2, (new Integer(custAcctID).toString()));
		try {
			// The single server data object is published, then the commit runs.
			m_oCurrent = server;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void accountProvisioningDataExportFailed_v2(int custAcctID, char importType, WDIError[] aErrors) {
		try{
			// Failure shape keyed in the trace by the customer account ID.
			LogAndTrace.trace(5, 600050, ACCOUNT_PROVISIONING_DATA_EXPORT_FAILED_V2,(new Integer(custAcctID).toString()));
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void accountProvisioningDataExportSucceeded_v2(int custAcctID, char importType, User[] user) {
		LogAndTrace.trace(5, 600051, ACCOUNT_PROVISIONING_DATA_EXPORT_SUCCEEDED_V2, (new Integer(custAcctID).toString()));
		try {
			// Zero users publish null, otherwise the array, and then the commit runs.
			if(user.length > 0) {
				m_oCurrent = user;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRexportCPNIConsentsSucceeded_v2(PSRCustomerCPNIstatus customerCPNIstatus) {
		// The status's own CPNI approval field is the trace detail, so a null status throws before
		// the try and before any wake-up.
		LogAndTrace.trace(5, 600051, PSR_EXPORT_CPNI_CONSENTS_SUCCEEDED_V2, customerCPNIstatus.CPNIApproval);
		try {
			m_oCurrent = customerCPNIstatus;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRexportCPNIConsentsSucceeded(MetaSolv.CORBA.WDIPSR.data.PSRCustomerCPNIstatus customerCPNIstatus) {
		LogAndTrace.trace(5, 600051, PSR_EXPORT_CPNI_CONSENTS_SUCCEEDED, customerCPNIstatus.CPNIApproval);
		try {
			// Same as the _v2 form for the first-version status type.
			m_oCurrent = customerCPNIstatus;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRexportCPNIConsentsFailed(WDIError[] aErrors) {
		try{
			// No identifier arrives with this failure, so the NULL constant fills the trace
			// detail.
			LogAndTrace.trace(5, 600050, PSR_EXPORT_CPNI_CONSENTS_FAILED, NULL);
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void PSRSvcLocationExportSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.PSRSvcLocation[] svcLoc) {
		try {
			LogAndTrace.trace(5, 600051, PSR_SVC_LOCATION_EXPORT_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
			// Dumps each location, then applies the empty-to-null rule. A null array throws in the
			// dump loop, and because there is no catch the exception leaves the callback after the
			// finally block has woken the waiters, with m_oCurrent unchanged.
			logAPIObjectReturn(svcLoc);
			if (svcLoc.length > 0) {
				m_oCurrent = svcLoc;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}	
	}

	public void PSRServItemSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.PSRServItem[] servItem) {
		try{
			LogAndTrace.trace(5, 600051, PSR_SERV_ITEM_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
			// Zero service items publish null, otherwise the array, and then the commit runs.
			if(servItem.length > 0) {
				m_oCurrent = servItem;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSROrderValuesExportSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.PSROrderValues orderValues) {
		try {
			LogAndTrace.trace(5, 600051, PSR_ORDER_VALUES_EXPORT_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
			// The order values are published, then the commit runs; there is no empty check
			// because this is a single object.
			m_oCurrent = orderValues;
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRImportCPNIconsentSucceeded(int batchPurgeID) {
		try {
			LogAndTrace.trace(5, 600051, PSR_IMPORT_CPNI_CONSENT_SUCCEEDED, (new Integer(batchPurgeID)).toString());
			// The batch ID is published as an Integer, then the commit runs.
			m_oCurrent = new Integer(batchPurgeID);
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRImportCPNIconsentFailed(WDIError[] aErrors) {
		try{
			// Failure shape with the NULL constant as trace detail.
			LogAndTrace.trace(5, 600050, PSR_IMPORT_CPNI_CONSENT_FAILED, NULL);
			logAPIServerError(aErrors);
			m_aErrors = aErrors;
			m_oCurrent = aErrors[0];
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void PSRExportTelephoneNumbersSucceeded(int batchPurgeID, PSRTelephoneNumber[] phoneNumber, int phoneFeature) {
		LogAndTrace.trace(5, 600051, EXPORT_TELEPHONE_NUMBERS_SUCCEEDED, (new Integer(batchPurgeID)).toString());
		try {
			// Zero numbers publish null, otherwise the array, and then the commit runs; the label
			// traced is EXPORT_TELEPHONE_NUMBERS_SUCCEEDED.
			if(phoneNumber.length > 0) {
				m_oCurrent = phoneNumber;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRExportOrderSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.ServiceReqInfo[] serviceReqInfo) {
		try {
			LogAndTrace.trace(5, 600051, PSR_EXPORT_ORDER_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
			// Empty-to-null rule for the data_v2 service requests, followed by the commit.
			if(serviceReqInfo.length > 0) {
				m_oCurrent = serviceReqInfo;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRExportCustomerOrdersSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.ServiceReqInfo[] serviceReqInfo) {
		try {
			LogAndTrace.trace(5, 600051, PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
			// Same empty-to-null rule and commit as PSRExportOrderSucceeded_v2.
			if(serviceReqInfo.length > 0) {
				m_oCurrent = serviceReqInfo;  
			} else {
				m_oCurrent = null; 
			}
			commit();		
		} finally {
			WakeUpAll();
		}
	}

	public void PSRCustomerExportSucceeded_v2(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount[] customerAccount) {
		LogAndTrace.trace(5, 600051, PSR_CUSTOMER_EXPORT_SUCCEEDED_V2,(new Integer(batchPurgeID)).toString());
		try {
			// Zero accounts publish null, otherwise the array, and then the commit runs.
			if(customerAccount.length > 0) {
				m_oCurrent = customerAccount;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void FTPServerDataPSRExportFailed_v2(int nodeID, char importType, WDIError[] aErrors) {
		try{
			LogAndTrace.trace(5, 600050, FTP_SERVER_DATA_PSR_EXPORT_FAILED_V2,(new Integer(nodeID).toString()));
			logAPIServerError(aErrors);
			// The first error is stored before the array. With an empty array, aErrors[0] throws
			// first, so neither field changes before the catch logs the exception.
			m_oCurrent = aErrors[0];
			m_aErrors = aErrors;
			rollback();
			
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}

	public void FTPServerDataPSRExportSucceeded_v2(int nodeID, char importType, ServerData serverData) {
		LogAndTrace.trace(5, 600051, FTP_SERVER_DATA_PSR_EXPORT_SUCCEEDED_V2,(new Integer(nodeID).toString()));
		try {
			// The server data is published and waiters are woken; no transaction step is taken
			// here.
			m_oCurrent = serverData;
		}finally {
			WakeUpAll();
		}
	}	

	public void exportNGNServItemFailed(int batchPurgeID, WDIError[] aErrors) {
		try{
			LogAndTrace.trace(5, 600050, EXPORT_NGN_SERV_ITEM_FAILED,(new Integer(batchPurgeID)).toString());
			logAPIServerError(aErrors);
			// Same ordering as the FTP failure handler: the first error, then the full array, then
			// the rollback.
			m_oCurrent = aErrors[0];
			m_aErrors = aErrors;
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		} finally {
			WakeUpAll();
		}
	}	
  
	//v3 implementations
	
	public void importPSROrderSucceeded_v3(int orderId) {
		// Runs in sequence with no finally block, so WakeUpAll is reached only when the trace and
		// commit() return normally. commit() itself absorbs a WDIExcp into m_aErrors.
		LogAndTrace.trace(5, 600051, IMPORT_PSR_ORDER_SUCCEEDED_V3,(new Integer(orderId)).toString());
		m_oCurrent = new Integer(orderId);
		commit();
		WakeUpAll();
	}
	
	public void exportPSRFailed_v3(WDIError[] aErrors) {
		try{
			LogAndTrace.trace(5, 600050,EXPORT_PSR_ORDER_FAILED_V3,"");
			logAPIServerError(aErrors);
			// Same ordering as the FTP failure handler: the first error, then the array, then the
			// rollback through the helper.
			m_oCurrent = aErrors[0];
			m_aErrors = aErrors;
			rollback();
		}catch(Exception e){
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(e.getMessage(),6);
		}finally{
			WakeUpAll();
		}
	}
	
	public void PSRCustomerExportSucceeded_v3(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v3.PSRCustomerAccount[] customerAccount) {
		LogAndTrace.trace(5, 600051, PSR_CUSTOMER_EXPORT_SUCCEEDED_V3,(new Integer(batchPurgeID)).toString());
		try {
			// Zero data_v3 accounts publish null, otherwise the array, and then the commit runs.
			if(customerAccount.length > 0) {
				m_oCurrent = customerAccount;  
			} else {
				m_oCurrent = null; 
			}
			commit();
		} finally {
			WakeUpAll();
		}
	}

	public void PSRExportCustomerOrdersSucceeded_v3(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v3.ServiceReqInfo[] serviceReqInfo) {
		try {
			LogAndTrace.trace(5, 600051, PSR_EXPORT_CUSTOMER_ORDERS_SUCCEEDED_V3,(new Integer(batchPurgeID)).toString());
			// Empty-to-null rule for the data_v3 service requests, followed by the commit.
			if(serviceReqInfo.length > 0) {
				m_oCurrent = serviceReqInfo;  
			} else {
				m_oCurrent = null; 
			}
			commit();		
		} finally {
			WakeUpAll();
		}
	}

	public void importPSROrderFailed_v3(int errCode, WDIError[] arg1) {
	    try{
	      LogAndTrace.trace(5, 600050, IMPORT_PSR_ORDER_FAILED_V3, (new Integer(errCode)).toString());
	      
	      // Follows PSRImportFailed: the first error is published, then a direct rollback runs
	      // when a transaction is bound.
	      m_oCurrent = arg1[0];
	      if(m_Trans!=null) {
	    	  m_Trans.rollback();
	      }
	    }catch(Exception e) { 
	    	// Exceptions here, including a WDIExcp from the rollback or an empty error array, are
	    	// printed to standard error rather than passed to LogAndTrace.
	    	e.printStackTrace();
	    }finally
	    {
	      WakeUpAll();
	    }
	    // Logging runs after the wake-up, as in PSRImportFailed, but here its exceptions are
	    // caught and logged, so they do not leave the callback.
	    try {
	    	logAPIServerError(arg1);
	    } catch(Exception e) { 
		      LogAndTrace.traceMethodExit();
		      LogAndTrace.logMsg(e.getMessage(),6);
		}
	}
	
	public void exportNGNPSRSucceeded(NGNPSRSearchResults ngnPsrSearchResults, WDISearchResultsInfo msSearchResultsInfo) {

	}

	public void exportNGNPSRFailed(WDIError[] msErrors) {

	}

	public void exportNGNPSRNoDataFound() {

	}

	public void exportNGNServItemSucceeded(int ordID, NGNPSRServItem[] ngnPsrServItem) {

	}

	public void PSRServItemSucceeded_v3(int errCode, MetaSolv.CORBA.WDIPSR.data_v3.PSRServItem[] arg1) {
	    try{
	      LogAndTrace.trace(5, 600051, PSR_SERV_ITEM_SUCCEEDED_V3,
	          (new Integer(errCode).toString()));
	      
	      // commit() runs before the array is stored, so the result appears in m_oCurrent only
	      // after the commit attempt. An empty array is stored as is rather than as null.
	      commit();
	      m_oCurrent = arg1;
	    }catch(Exception e) { 
	      LogAndTrace.traceMethodExit();
	      LogAndTrace.logMsg(e.getMessage(),6);
	    }finally
	    {
	      WakeUpAll();
	    }
	}

	public void PSRExportOrderSucceeded_v3(int batchPurgeID, MetaSolv.CORBA.WDIPSR.data_v3.ServiceReqInfo[] serviceReqInfo) {

	}

	public void exportPSRSucceeded_v3(MetaSolv.CORBA.WDIPSR.data_v3.PSRSearchResults psrSearchResults, WDISearchResultsInfo msSearchResultsInfo) {

	}

	public void exportPSRNoDataFound_v3() {

	}
	
}
