// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of PSRSession of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDITransaction;
import MetaSolv.CORBA.WDIPSR.data_v2.PSRCustomerAccount;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of PSRSession. */
public interface PSRSessionOperations
{
	public void importCustomerAccount_v2(WDITransaction t, WDINotification n, PSRCustomerAccount customer) throws WDIExcp;
	public void updateCustomerAccount_v2(WDITransaction t, WDINotification n, PSRCustomerAccount customer) throws WDIExcp;
	public void validateCustomerAccount_v2(WDITransaction t, WDINotification n, int custAcctID) throws WDIExcp;
}
