// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDIManager of MetaSolv.CORBA.WDILSR.
package MetaSolv.CORBA.WDILSR;

import MetaSolv.CORBA.WDI.WDIExcp;
import MetaSolv.CORBA.WDI.WDISignal;
import MetaSolv.CORBA.WDI.WDITransaction;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIManager. */
public interface WDIManagerOperations
{
	public WDITransaction startTransaction() throws WDIExcp;
	public void destroyTransaction(WDITransaction h) throws WDIExcp;
	public WDISignal startSignal() throws WDIExcp;
	public void destroySignal(WDISignal h) throws WDIExcp;
}
