// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDINotification of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.CustomerKey;
import MetaSolv.CORBA.WDIPSREUBTypes_v2.UserPreference;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDINotification. */
public interface WDINotificationOperations
{
	public void exportCustomerSucceeded_v2(int referenceCd, CustomerKey customerKey, UserPreference userPreference);
	public void operationFailed(int referenceNumber, WDIError[] wdiErrors);
}
