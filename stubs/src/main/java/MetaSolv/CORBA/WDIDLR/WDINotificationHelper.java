// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDINotification of MetaSolv.CORBA.WDIDLR.
package MetaSolv.CORBA.WDIDLR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDINotification. */
public abstract class WDINotificationHelper
{
	public static String id()
	{
		return Calls.id(WDINotification.class);
	}

	public static WDINotification narrow(org.omg.CORBA.Object obj)
	{
		return (WDINotification) Calls.narrow(obj, WDINotification.class);
	}
}
