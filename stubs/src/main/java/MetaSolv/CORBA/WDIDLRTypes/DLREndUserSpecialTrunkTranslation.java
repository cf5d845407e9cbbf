package MetaSolv.CORBA.WDIDLRTypes;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): a struct, public fields. */
public final class DLREndUserSpecialTrunkTranslation implements java.io.Serializable
{
}
