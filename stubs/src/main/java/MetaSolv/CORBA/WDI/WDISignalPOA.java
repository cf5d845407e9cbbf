// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of WDISignal of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of WDISignal: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class WDISignalPOA extends org.omg.PortableServer.Servant implements WDISignalOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {WDISignalHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, WDISignalOperations.class, operation, in, handler);
	}

	public WDISignal _this()
	{
		return WDISignalHelper.narrow(_this_object());
	}

	public WDISignal _this(org.omg.CORBA.ORB orb)
	{
		return WDISignalHelper.narrow(_this_object(orb));
	}
}
