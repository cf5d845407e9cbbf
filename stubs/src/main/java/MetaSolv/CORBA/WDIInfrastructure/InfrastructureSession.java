package MetaSolv.CORBA.WDIInfrastructure;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): an object reference type that no call here serves. */
public interface InfrastructureSession extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
