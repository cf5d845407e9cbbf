// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the operations of WDIManager of MetaSolv.CORBA.WDIPSREUB.
package MetaSolv.CORBA.WDIPSREUB;

import MetaSolv.CORBA.WDI.WDIExcp;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDIManager. */
public interface WDIManagerOperations
{
	public PSREUBSession startPSREUBSession() throws WDIExcp;
}
