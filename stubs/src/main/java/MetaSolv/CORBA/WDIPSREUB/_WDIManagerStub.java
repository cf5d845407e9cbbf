// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDIManager of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIExcp;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDIManager: each operation is a request to the servant. */
public class _WDIManagerStub extends org.omg.CORBA.portable.ObjectImpl implements WDIManager
{
	public String[] _ids()
	{
		return new String[] {WDIManagerHelper.id()};
	}

	public PSREUBSession startPSREUBSession() throws WDIExcp
	{
		return (PSREUBSession) Calls.call(this, "startPSREUBSession", PSREUBSession.class);
	}
}
