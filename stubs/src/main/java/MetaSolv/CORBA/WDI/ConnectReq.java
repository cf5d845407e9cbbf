package MetaSolv.CORBA.WDI;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class ConnectReq implements java.io.Serializable
{
	public String userName;
	public String passWord;
}
