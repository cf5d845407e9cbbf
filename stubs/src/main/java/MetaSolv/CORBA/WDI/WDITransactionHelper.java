// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of WDITransaction of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to WDITransaction. */
public abstract class WDITransactionHelper
{
	public static String id()
	{
		return Calls.id(WDITransaction.class);
	}

	public static WDITransaction narrow(org.omg.CORBA.Object obj)
	{
		return (WDITransaction) Calls.narrow(obj, WDITransaction.class);
	}
}
