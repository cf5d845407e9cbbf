// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDIManager of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDIManager. */
public abstract class WDIManagerHelper
{
	public static String id()
	{
		return Calls.id(WDIManager.class);
	}

	public static WDIManager narrow(org.omg.CORBA.Object obj)
	{
		return (WDIManager) Calls.narrow(obj, WDIManager.class);
	}
}
