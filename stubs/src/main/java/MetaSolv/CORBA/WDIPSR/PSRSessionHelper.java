// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the helper (narrow, insert, extract) of PSRSession of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): narrows a reference to PSRSession. */
public abstract class PSRSessionHelper
{
	public static String id()
	{
		return Calls.id(PSRSession.class);
	}

	public static PSRSession narrow(org.omg.CORBA.Object obj)
	{
		return (PSRSession) Calls.narrow(obj, PSRSession.class);
	}
}
