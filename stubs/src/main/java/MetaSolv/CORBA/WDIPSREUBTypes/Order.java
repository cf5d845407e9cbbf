package MetaSolv.CORBA.WDIPSREUBTypes;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class Order implements java.io.Serializable
{
}
