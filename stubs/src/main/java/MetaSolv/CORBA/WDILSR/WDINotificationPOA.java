// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the servant base of WDINotification of MetaSolv.CORBA.WDILSR.
package MetaSolv.CORBA.WDILSR;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the skeleton of WDINotification: a servant extends it, _this activates it on the ORB's root POA. */
public abstract class WDINotificationPOA extends org.omg.PortableServer.Servant implements WDINotificationOperations, org.omg.CORBA.portable.InvokeHandler
{
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return new String[] {WDINotificationHelper.id()};
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String operation, org.omg.CORBA.portable.InputStream in,
			org.omg.CORBA.portable.ResponseHandler handler)
	{
		return Calls.dispatch(this, WDINotificationOperations.class, operation, in, handler);
	}

	public WDINotification _this()
	{
		return WDINotificationHelper.narrow(_this_object());
	}

	public WDINotification _this(org.omg.CORBA.ORB orb)
	{
		return WDINotificationHelper.narrow(_this_object(orb));
	}
}
