package MetaSolv.CORBA.WDIPSR.data_v2;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class MsagAddrRange implements java.io.Serializable
{
}
