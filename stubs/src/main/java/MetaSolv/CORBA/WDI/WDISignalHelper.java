// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDISignal of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDISignal. */
public abstract class WDISignalHelper
{
	public static String id()
	{
		return Calls.id(WDISignal.class);
	}

	public static WDISignal narrow(org.omg.CORBA.Object obj)
	{
		return (WDISignal) Calls.narrow(obj, WDISignal.class);
	}
}
