// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDIManager of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDITransaction;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIManager. */
public interface WDIManagerOperations
{
	public PSRSession startPSRSession() throws WDIExcp;
	public void destroyPSRSession(PSRSession h) throws WDIExcp;
	public WDITransaction startTransaction() throws WDIExcp;
	public void destroyTransaction(WDITransaction h) throws WDIExcp;
	public WDISignal startSignal() throws WDIExcp;
	public void destroySignal(WDISignal h) throws WDIExcp;
}
