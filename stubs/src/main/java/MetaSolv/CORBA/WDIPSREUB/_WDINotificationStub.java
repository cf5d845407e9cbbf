// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDINotification of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDINotification: each operation is a request to the servant. */
public class _WDINotificationStub extends org.omg.CORBA.portable.ObjectImpl implements WDINotification
{
	public String[] _ids()
	{
		return new String[] {WDINotificationHelper.id()};
	}

	public void exportCustomerSucceeded_v2(int referenceCd, CustomerKey customerKey, UserPreference userPreference)
	{
		Calls.call(this, "exportCustomerSucceeded_v2", void.class, referenceCd, customerKey, userPreference);
	}

	public void operationFailed(int referenceNumber, WDIError[] wdiErrors)
	{
		Calls.call(this, "operationFailed", void.class, referenceNumber, wdiErrors);
	}
}
