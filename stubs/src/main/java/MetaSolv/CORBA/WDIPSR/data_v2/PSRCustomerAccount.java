package MetaSolv.CORBA.WDIPSR.data_v2;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class PSRCustomerAccount implements java.io.Serializable
{
	public int custAcctID;
	public String custName;
	public String contactPhone;
}
