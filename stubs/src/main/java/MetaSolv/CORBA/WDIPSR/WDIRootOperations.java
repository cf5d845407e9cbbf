// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDIRoot of MetaSolv.CORBA.WDIPSR.
package MetaSolv.CORBA.WDIPSR;

import MetaSolv.CORBA.WDI.ConnectReq;
import MetaSolv.CORBA.WDI.WDIExcp;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIRoot. */
public interface WDIRootOperations
{
	public WDIManager connect(ConnectReq r) throws WDIExcp;
	public void disconnect(WDIManager h) throws WDIExcp;
}
