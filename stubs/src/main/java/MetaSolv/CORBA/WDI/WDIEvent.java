package MetaSolv.CORBA.WDI;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class WDIEvent implements java.io.Serializable
{
	public String eventName;
	public int documentNumber;
	public int taskNumber;
	public int servItemID;
}
