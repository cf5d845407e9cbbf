// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDINotification of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDINotification. */
public interface WDINotificationOperations
{
	public void PSRImportSucceeded(int code);
	public void PSRImportFailed(int errCode, WDIError[] errors);
	public void validateCustomerAccountSucceeded_v2(PSRCustomerAccount customer);
	public void validateCustomerAccountFailed_v2(int custID, WDIError[] errors);
}
