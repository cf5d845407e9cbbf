// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of PSREUBSession of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to PSREUBSession. */
public abstract class PSREUBSessionHelper
{
	public static String id()
	{
		return Calls.id(PSREUBSession.class);
	}

	public static PSREUBSession narrow(org.omg.CORBA.Object obj)
	{
		return (PSREUBSession) Calls.narrow(obj, PSREUBSession.class);
	}
}
