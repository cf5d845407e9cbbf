// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDIManager of MetaSolv.CORBA.WDIPSRBilling.
package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIManager. */
public interface WDIManagerOperations
{
	public WDISignal startSignal() throws WDIExcp;
	public void destroySignal(WDISignal h) throws WDIExcp;
}
