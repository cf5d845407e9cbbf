// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of PSREUBSession of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIExcp;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of PSREUBSession: each operation is a request to the servant. */
public class _PSREUBSessionStub extends org.omg.CORBA.portable.ObjectImpl implements PSREUBSession
{
	public String[] _ids()
	{
		return new String[] {PSREUBSessionHelper.id()};
	}

	public void exportCustomer_v2(WDINotification n, int custAcctId, int referenceCd) throws WDIExcp
	{
		Calls.call(this, "exportCustomer_v2", void.class, n, custAcctId, referenceCd);
	}
}
