package MetaSolv.CORBA.WDIDLRQueryTypes_v3;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class DLRQuery implements java.io.Serializable
{
}
