package MetaSolv.CORBA.WDIPSRBilling;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIManager. */
public interface WDIManagerOperations
{
	public WDISignal startSignal() throws WDIExcp;
	public void destroySignal(WDISignal h) throws WDIExcp;
}
