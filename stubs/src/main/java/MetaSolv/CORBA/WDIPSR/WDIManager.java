package MetaSolv.CORBA.WDIPSR;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): an object reference type. */
public interface WDIManager extends WDIManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
