// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDISignal2 of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDISignal2. */
public abstract class WDISignal2Helper
{
	public static String id()
	{
		return Calls.id(WDISignal2.class);
	}

	public static WDISignal2 narrow(org.omg.CORBA.Object obj)
	{
		return (WDISignal2) Calls.narrow(obj, WDISignal2.class);
	}
}
