package MetaSolv.CORBA.WDIPSREUB;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): an object reference type. */
public interface PSREUBSession extends PSREUBSessionOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
