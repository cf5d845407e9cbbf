// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDINotification of MetaSolv.CORBA.WDIDLR.
package MetaSolv.CORBA.WDIDLR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDINotification: each operation is a request to the servant. */
public class _WDINotificationStub extends org.omg.CORBA.portable.ObjectImpl implements WDINotification
{
	public String[] _ids()
	{
		return new String[] {WDINotificationHelper.id()};
	}
}
