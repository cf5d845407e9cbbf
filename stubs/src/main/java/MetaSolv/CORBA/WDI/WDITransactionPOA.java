// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of WDITransaction of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of WDITransaction: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class WDITransactionPOA extends org.omg.PortableServer.Servant implements WDITransactionOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {WDITransactionHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, WDITransactionOperations.class, operation, in, handler);
	}

	public WDITransaction _this()
	{
		return WDITransactionHelper.narrow(_this_object());
	}

	public WDITransaction _this(org.omg.CORBA.ORB orb)
	{
		return WDITransactionHelper.narrow(_this_object(orb));
	}
}
