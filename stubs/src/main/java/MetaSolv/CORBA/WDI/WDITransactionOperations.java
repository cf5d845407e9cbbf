package MetaSolv.CORBA.WDI;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDITransaction. */
public interface WDITransactionOperations
{
	public void commit() throws WDIExcp;
	public void rollback() throws WDIExcp;
}
