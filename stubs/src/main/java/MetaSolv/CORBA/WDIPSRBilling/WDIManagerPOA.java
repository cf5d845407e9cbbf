// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of WDIManager of MetaSolv.CORBA.WDIPSRBilling.
package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of WDIManager: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class WDIManagerPOA extends org.omg.PortableServer.Servant implements WDIManagerOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {WDIManagerHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, WDIManagerOperations.class, operation, in, handler);
	}

	public WDIManager _this()
	{
		return WDIManagerHelper.narrow(_this_object());
	}

	public WDIManager _this(org.omg.CORBA.ORB orb)
	{
		return WDIManagerHelper.narrow(_this_object(orb));
	}
}
