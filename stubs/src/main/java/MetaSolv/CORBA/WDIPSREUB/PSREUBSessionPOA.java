// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of PSREUBSession of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of PSREUBSession: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class PSREUBSessionPOA extends org.omg.PortableServer.Servant implements PSREUBSessionOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {PSREUBSessionHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, PSREUBSessionOperations.class, operation, in, handler);
	}

	public PSREUBSession _this()
	{
		return PSREUBSessionHelper.narrow(_this_object());
	}

	public PSREUBSession _this(org.omg.CORBA.ORB orb)
	{
		return PSREUBSessionHelper.narrow(_this_object(orb));
	}
}
