package MetaSolv.CORBA.WDIPSR.data;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class PSRCustomerCPNIstatus implements java.io.Serializable
{
	public String CPNIApproval;
}
