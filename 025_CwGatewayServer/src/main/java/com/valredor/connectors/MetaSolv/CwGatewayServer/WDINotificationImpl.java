/*
 * Collects the single result of an asynchronous API call. Each success callback commits the
 * transaction given at construction, if there is one, and stores its payload in m_oCurrent;
 * operationFailed rolls back instead and stores the first error. When commit or rollback throws
 * WDIExcp, a WDIError copying its code and reason replaces the payload. Every callback ends in
 * WakeUpAll, which sets the received flag and wakes threads waiting on this object. Those threads
 * can then check receivedResponse and read m_oCurrent.
 */
package com.valredor.connectors.MetaSolv.CwGatewayServer;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIPSREUB.WDINotificationPOA;
import MetaSolv.CORBA.WDIPSREUBTypes.CustomerKey;
import MetaSolv.CORBA.WDIPSREUBTypes.Order;
import MetaSolv.CORBA.WDIPSREUBTypes.UserPreference;

public class WDINotificationImpl extends WDINotificationPOA
{
		
	/**
	 * When null, the callbacks skip commit and rollback and only record the result.
	 */
	private WDITransaction m_Trans=null;
	   //Result from api call.
	public Object m_oCurrent;
	/**
	 * Becomes true once and is never reset, so one instance serves one response.
	 */
	private boolean m_bReceived=false;
	
	public WDINotificationImpl()
	{
		m_Trans = null;
	}
	
	public WDINotificationImpl(WDITransaction trans)
	{
		m_Trans = trans;		
	}
	
	public void WakeUpAll()
	{
		// Set before notifying, so a thread woken by notifyAll finds receivedResponse returning
		// true.
		m_bReceived = true;
		try
		{
			// notifyAll must be called while holding this object's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized(this)
			{
				this.notifyAll();
			}
		
		}
		catch(Throwable t)
		{}

	}
	
	public boolean receivedResponse()
	{
		return m_bReceived;
	}
	
	public void exportCustomerSucceeded(int referenceNumber, CustomerKey customerKey, UserPreference preference) 
	{
		try
		{
			System.out.println("Receieved Response for API exportCustomer");
	
			if (m_Trans != null)
			{
				// Commit runs before the payload is stored; if it throws WDIExcp, the payload is
				// never assigned and the catch stores an error instead.
				m_Trans.commit();
			}
			m_oCurrent = customerKey;

		}
		catch(WDIExcp e)
		{
			// Copies the exception's code and reason into a WDIError so waiters see one result
			// type for failures.
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			// Any other exception is reported as a WDIError carrying the exception's text.
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
			WDIError error = new WDIError();
			error.reason = e1.toString();
			m_oCurrent=error;
		}
		finally
		{
			// Runs in finally, so waiters are woken whatever the outcome of commit.
			this.WakeUpAll();
		}
	}
	
	public void exportCustomerSucceeded_v2(int referenceNumber, MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey customerKey, MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference preference) 
	{
		try
		{
			System.out.println("Receieved Response for API exportCustomer_v2");
	
			if (m_Trans != null)
			{
				m_Trans.commit();
			}
			// Stores the _v2 CustomerKey type, which differs from the one stored by
			// exportCustomerSucceeded.
			m_oCurrent = customerKey;

		}
		catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally
		{
			this.WakeUpAll();
		}
	}
	
	public void exportOrderSucceeded(int referenceNumber, Order order, UserPreference preference)
	{
 		try
		{
			System.out.println("Receieved Response for API exportOrderSucceeded");
	
			if (m_Trans != null)
			{
				m_Trans.commit();
			}
			// The Order is stored only after a successful commit.
			m_oCurrent = order;
 

		}
		catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally
		{
 			this.WakeUpAll();
		}
	}

	public void exportOrderSucceeded_v2(int referenceNumber, MetaSolv.CORBA.WDIPSREUBTypes_v2.Order order, MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference preference)
	{
 		try
		{
			System.out.println("Receieved Response for API exportOrderSucceeded_v2");
	
			if (m_Trans != null)
			{
				m_Trans.commit();
			}
			// Stores the _v2 Order type.
			m_oCurrent = order;
 

		}
		catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
		finally
		{
 			this.WakeUpAll();
		}
	}
	
    public void exportCustomerChangeSucceeded(
		int referenceNumber, 
		CustomerKey  customerKey, 
		UserPreference preference)
	{	
	    try
	    {
		    System.out.println("Receieved Response for API exportCustomerChangeSucceeded");	    
			if (m_Trans != null)
			{
		    	m_Trans.commit();
			}
		    // Same pattern as exportCustomerSucceeded: commit, then store the key.
		    m_oCurrent = customerKey;
	    }
	    catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
	    finally
	    {
			this.WakeUpAll();
	    }
			
	}

    public void exportCustomerChangeSucceeded_v2(
		int referenceNumber, 
		MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey  customerKey, 
		MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference preference)
	{	
	    try
	    {
		    System.out.println("Receieved Response for API exportCustomerChangeSucceeded_v2");	    
			if (m_Trans != null)
			{
		    	m_Trans.commit();
			}
		    // Stores the _v2 CustomerKey for a change notification.
		    m_oCurrent = customerKey;
	    }
	    catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
	    finally
	    {
			this.WakeUpAll();
	    }
			
	}

    public void setBillingInterfaceCdSucceeded_v2(
		int referenceNumber, 
		int billingInterfaceCd)
	{	
	    try
	    {
		    System.out.println("Receieved Response for API setBillingInterfaceCdSucceeded_v2");	    
			if (m_Trans != null)
			{
		    	m_Trans.commit();
			}
			// Boxes the code so it fits the Object field; for example 5 becomes an Integer holding
			// 5.
			m_oCurrent = new Integer(billingInterfaceCd);
	    }
	    catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
	    finally
	    {
			this.WakeUpAll();
	    }
			
	}

	public void operationFailed(
		int referenceNumber,
		WDIError[] errors)
	{
	    try
	    {
		    System.out.println("Receieved Response for reference number "+referenceNumber);	    
		    System.out.println("Operation Failed");	    
			if (m_Trans != null)
			{
		    	// On failure the transaction is rolled back rather than committed.
		    	m_Trans.rollback();
			}			
			// Only the first error is kept; any further entries in the array are dropped.
			m_oCurrent=errors[0];
	    }
	    catch(WDIExcp e)
		{
			WDIError error = new WDIError();
			error.code=e.code;
			error.reason = e.reason;
			m_oCurrent=error;
		}
		catch(Exception e1){
			e1.printStackTrace();
			System.out.println("Error occurred in fetching results from call");
		}
	    finally
	    {
			// Wakes waiters after a failure too, so they never wait on an operation that has
			// already ended.
			this.WakeUpAll();
	    }
	}
}
