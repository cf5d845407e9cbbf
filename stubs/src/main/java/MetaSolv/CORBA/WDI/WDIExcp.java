// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: a type of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the user exception that the operations raise. */
public final class WDIExcp extends org.omg.CORBA.UserException
{
	public int code;
	public String reason;

	public WDIExcp()
	{
		super(Calls.id(WDIExcp.class));
	}

	public WDIExcp(int code, String reason)
	{
		super(Calls.id(WDIExcp.class) + " " + reason);
		this.code = code;
		this.reason = reason;
	}
}
