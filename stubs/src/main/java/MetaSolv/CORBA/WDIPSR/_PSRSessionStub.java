// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of PSRSession of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of PSRSession: each operation is a request to the servant. */
public class _PSRSessionStub extends org.omg.CORBA.portable.ObjectImpl implements PSRSession
{
	public String[] _ids()
	{
		return new String[] {PSRSessionHelper.id()};
	}

	public void importCustomerAccount_v2(WDITransaction t, WDINotification n, PSRCustomerAccount customer) throws WDIExcp
	{
		Calls.call(this, "importCustomerAccount_v2", void.class, t, n, customer);
	}

	public void updateCustomerAccount_v2(WDITransaction t, WDINotification n, PSRCustomerAccount customer) throws WDIExcp
	{
		Calls.call(this, "updateCustomerAccount_v2", void.class, t, n, customer);
	}

	public void validateCustomerAccount_v2(WDITransaction t, WDINotification n, int custAcctID) throws WDIExcp
	{
		Calls.call(this, "validateCustomerAccount_v2", void.class, t, n, custAcctID);
	}
}
