// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDIRoot of MetaSolv.CORBA.WDIPSRBilling.
package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIExcp;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDIRoot: each operation is a request to the servant. */
public class _WDIRootStub extends org.omg.CORBA.portable.ObjectImpl implements WDIRoot
{
	public String[] _ids()
	{
		return new String[] {WDIRootHelper.id()};
	}

	public WDIManager connect(ConnectReq r) throws WDIExcp
	{
		return (WDIManager) Calls.call(this, "connect", WDIManager.class, r);
	}

	public void disconnect(WDIManager h) throws WDIExcp
	{
		Calls.call(this, "disconnect", void.class, h);
	}
}
