// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDIManager of MetaSolv.CORBA.WDILSR.
package MetaSolv.CORBA.WDILSR;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDITransaction;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDIManager: each operation is a request to the servant. */
public class _WDIManagerStub extends org.omg.CORBA.portable.ObjectImpl implements WDIManager
{
	public String[] _ids()
	{
		return new String[] {WDIManagerHelper.id()};
	}

	public WDITransaction startTransaction() throws WDIExcp
	{
		return (WDITransaction) Calls.call(this, "startTransaction", WDITransaction.class);
	}

	public void destroyTransaction(WDITransaction h) throws WDIExcp
	{
		Calls.call(this, "destroyTransaction", void.class, h);
	}

	public WDISignal startSignal() throws WDIExcp
	{
		return (WDISignal) Calls.call(this, "startSignal", WDISignal.class);
	}

	public void destroySignal(WDISignal h) throws WDIExcp
	{
		Calls.call(this, "destroySignal", void.class, h);
	}
}
