// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of PSRSession of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of PSRSession: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class PSRSessionPOA extends org.omg.PortableServer.Servant implements PSRSessionOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {PSRSessionHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, PSRSessionOperations.class, operation, in, handler);
	}

	public PSRSession _this()
	{
		return PSRSessionHelper.narrow(_this_object());
	}

	public PSRSession _this(org.omg.CORBA.ORB orb)
	{
		return PSRSessionHelper.narrow(_this_object(orb));
	}
}
