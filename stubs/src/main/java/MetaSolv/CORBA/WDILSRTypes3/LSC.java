package MetaSolv.CORBA.WDILSRTypes3;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class LSC implements java.io.Serializable
{
}
