// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of WDIRoot of MetaSolv.CORBA.WDIPSRBilling.
package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of WDIRoot: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class WDIRootPOA extends org.omg.PortableServer.Servant implements WDIRootOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {WDIRootHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, WDIRootOperations.class, operation, in, handler);
	}

	public WDIRoot _this()
	{
		return WDIRootHelper.narrow(_this_object());
	}

	public WDIRoot _this(org.omg.CORBA.ORB orb)
	{
		return WDIRootHelper.narrow(_this_object(orb));
	}
}
