package MetaSolv.CORBA.WDIPSR.data_v3;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class PSRSearchResults implements java.io.Serializable
{
}
