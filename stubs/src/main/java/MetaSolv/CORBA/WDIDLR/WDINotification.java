package MetaSolv.CORBA.WDIDLR;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): an object reference type. */
public interface WDINotification extends WDINotificationOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
