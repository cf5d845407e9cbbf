// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDITransaction of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDITransaction: each operation is a request to the servant. */
public class _WDITransactionStub extends org.omg.CORBA.portable.ObjectImpl implements WDITransaction
{
	public String[] _ids()
	{
		return new String[] {WDITransactionHelper.id()};
	}

	public void commit() throws WDIExcp
	{
		Calls.call(this, "commit", void.class);
	}

	public void rollback() throws WDIExcp
	{
		Calls.call(this, "rollback", void.class);
	}
}
