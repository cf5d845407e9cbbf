package MetaSolv.CORBA.WDIActivationTypes;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class Activation implements java.io.Serializable
{
}
