package MetaSolv.CORBA.WDILSRTypes5;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class LSNPLSR implements java.io.Serializable
{
}
