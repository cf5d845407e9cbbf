// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDISignal2 of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDISignal2, which has no operations here. */
public class _WDISignal2Stub extends org.omg.CORBA.portable.ObjectImpl implements WDISignal2
{
	public String[] _ids()
	{
		return new String[] {WDISignal2Helper.id()};
	}
}
