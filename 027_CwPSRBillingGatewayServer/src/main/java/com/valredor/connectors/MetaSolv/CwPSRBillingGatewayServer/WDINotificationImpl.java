/*
 * Collects the asynchronous reply to one export or billing request so that a waiting thread can
 * pick it up. Each success callback commits the transaction given at construction, if any, and
 * stores the returned key, order or billing type in m_oCurrent. It then, in a finally block, sets
 * the received flag and calls notifyAll on this object. operationFailed rolls back instead and
 * stores the first error. A thread waiting on this object's monitor can then check
 * receivedResponse and read m_oCurrent, which holds either the result or a WDIError.
 */
package com.valredor.connectors.MetaSolv.CwPSRBillingGatewayServer;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIPSREUB.WDINotificationPOA;

/**
 * This is a class that implements the WDINotification interface.
 */
public class WDINotificationImpl extends WDINotificationPOA {

	/**
	 * Set to true by WakeUpAll; nothing in this class sets it back to false, so it stays true once
	 * a reply has arrived.
	 */
	private boolean m_bReceived;
	/**
	 * Committed on success or rolled back on failure; when null, as with the no-argument
	 * constructor, callbacks skip that step.
	 */
	private WDITransaction m_Trans;
	/**
	 * Result slot for the waiting side: a customer key, an order, an Integer billing type or a
	 * WDIError; it stays null until a callback stores something.
	 */
	public Object m_oCurrent;

	public WDINotificationImpl() {
		m_bReceived = false;
		m_Trans = null;
	}

	public WDINotificationImpl(WDITransaction trans) {

		m_bReceived = false;
		m_Trans = trans;

	}

	/**
	 * The flag is set before notifying, so a woken thread that checks receivedResponse sees true;
	 * notifyAll needs this object's monitor, hence the synchronized block.
	 */
	public void WakeUpAll() {
		m_bReceived = true;
		try {
			synchronized (this) {
				notifyAll();
			}
		}
		catch (Throwable t) {
			;
		}
	}

	public boolean receivedResponse() {
		return m_bReceived;
	}

	public void exportCustomerSucceeded(
		int referenceNumber,
		MetaSolv.CORBA.WDIPSREUBTypes.CustomerKey customerKey,
		MetaSolv.CORBA.WDIPSREUBTypes.UserPreference userPreference) {
		try {
			String s = "Receieved Response for API exportCustomer";

			System.out.println(s);
			if (m_Trans != null)
				m_Trans.commit();
			m_oCurrent = customerKey;
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			// Runs even when commit throws, so a waiting thread is woken in every case.
			WakeUpAll();
		}
	}
	
	/**
	 * Same steps as exportCustomerSucceeded, but the stored key is the _v2 type.
	 */
	public void exportCustomerSucceeded_v2(
		int referenceCd,
		MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey customerKey,
		MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference userPreference)
	{
		try {
			String s = "Receieved Response for API exportCustomer_v2";

			System.out.println(s);
			if (m_Trans != null)
				m_Trans.commit();
			m_oCurrent = customerKey;
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			WakeUpAll();
		}
		
	}

	public void exportOrderSucceeded(
		int referenceNumber,
		MetaSolv.CORBA.WDIPSREUBTypes.Order order,
		MetaSolv.CORBA.WDIPSREUBTypes.UserPreference userPreference) {
		try {
			System.out.println("Receieved Response for API exportOrderSucceeded");
			if (this.m_Trans != null)
				m_Trans.commit();
			m_oCurrent = order;
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			WakeUpAll();
		}
	}
	
	public void exportOrderSucceeded_v2(
		int referenceCd,
		MetaSolv.CORBA.WDIPSREUBTypes_v2.Order order,
		MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference userPreference)
	{
		try {
			System.out.println("Receieved Response for API exportOrderSucceeded_v2");
			if (this.m_Trans != null)
				m_Trans.commit();
			m_oCurrent = order;
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			WakeUpAll();
		}
		
	}
	
	/**
	 * Same pattern for a customer change; the returned key becomes the result.
	 */
	public void exportCustomerChangeSucceeded(
		int referenceCd,
		MetaSolv.CORBA.WDIPSREUBTypes.CustomerKey customerKey,
		MetaSolv.CORBA.WDIPSREUBTypes.UserPreference userPreference)
	{
		try {
			System.out.println("Receieved Response for API exportCustomerChangeSucceeded");
			if (m_Trans != null)
				m_Trans.commit();
			 m_oCurrent = customerKey;
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
			}
			
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			WakeUpAll();
		}
	}

public void exportCustomerChangeSucceeded_v2(
	int referenceCd,
	MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey customerKey,
	MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference userPreference)
	{
	try {
		System.out.println("Receieved Response for API exportCustomerChangeSucceeded_v2");
		if (m_Trans != null)
			m_Trans.commit();
	 m_oCurrent = customerKey;
	}
	catch (WDIExcp ex) {
		WDIError err = new WDIError();
		err.code = ex.code;
		err.reason = ex.reason;
		m_oCurrent = err;
		}
		
	catch (Exception ex) {
		ex.printStackTrace();
		System.out.println("Error occurred in fetching results from call");
	}
	finally {
		WakeUpAll();
	}
}

public void setBillingInterfaceCdSucceeded_v2(
	int referenceCd,
	int billingType)
	{
	try {
		System.out.println("Receieved Response for API setBillingInterfaceCdSucceeded_v2");
		if (m_Trans != null)
			m_Trans.commit();
		// The billing type is boxed because m_oCurrent holds an Object; for example, billingType 3
		// is read back as Integer 3.
		m_oCurrent = (Object)new Integer(billingType);
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
	finally {
		WakeUpAll();
	}

}

	public void operationFailed(int referenceNumber, WDIError[] wdiErrors) {
		try {
			System.out.println("Receieved Response for reference number " + referenceNumber);
			System.out.println("Operation Failed");
			if (m_Trans != null)
				m_Trans.rollback();
			// Only the first error is kept; an empty or null array throws here, which the generic
			// catch only prints, leaving m_oCurrent unchanged while waiters are still woken.
			m_oCurrent = wdiErrors[0];
		}
		catch (WDIExcp ex) {
			WDIError err = new WDIError();
			err.code = ex.code;
			err.reason = ex.reason;
			m_oCurrent = err;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally {
			WakeUpAll();
		}
	}

}
