// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDIManager of MetaSolv.CORBA.WDIPSRBilling.
package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDIManager: each operation is a request to the servant. */
public class _WDIManagerStub extends org.omg.CORBA.portable.ObjectImpl implements WDIManager
{
	public String[] _ids()
	{
		return new String[] {WDIManagerHelper.id()};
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
