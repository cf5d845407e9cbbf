// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDIRoot of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDIRoot. */
public abstract class WDIRootHelper
{
	public static String id()
	{
		return Calls.id(WDIRoot.class);
	}

	public static WDIRoot narrow(org.omg.CORBA.Object obj)
	{
		return (WDIRoot) Calls.narrow(obj, WDIRoot.class);
	}
}
