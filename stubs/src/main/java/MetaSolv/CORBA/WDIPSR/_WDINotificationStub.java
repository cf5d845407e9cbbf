// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDINotification of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.Calls;
import MetaSolv.CORBA.WDI.WDIError;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDINotification: each operation is a request to the servant. */
public class _WDINotificationStub extends org.omg.CORBA.portable.ObjectImpl implements WDINotification
{
	public String[] _ids()
	{
		return new String[] {WDINotificationHelper.id()};
	}

	public void PSRImportSucceeded(int code)
	{
		Calls.call(this, "PSRImportSucceeded", void.class, code);
	}

	public void PSRImportFailed(int errCode, WDIError[] errors)
	{
		Calls.call(this, "PSRImportFailed", void.class, errCode, errors);
	}

	public void validateCustomerAccountSucceeded_v2(PSRCustomerAccount customer)
	{
		Calls.call(this, "validateCustomerAccountSucceeded_v2", void.class, customer);
	}

	public void validateCustomerAccountFailed_v2(int custID, WDIError[] errors)
	{
		Calls.call(this, "validateCustomerAccountFailed_v2", void.class, custID, errors);
	}
}
