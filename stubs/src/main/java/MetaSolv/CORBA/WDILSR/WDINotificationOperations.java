package MetaSolv.CORBA.WDILSR;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDINotification. */
public interface WDINotificationOperations
{
}
