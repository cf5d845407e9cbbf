package MetaSolv.CORBA.WDI;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the operations of WDISignal. */
public interface WDISignalOperations
{
	public void eventOccurred(WDIEvent e);
	public void eventTerminated(WDIEvent e);
	public WDIStatus eventInProgress(WDITransaction t, WDIEvent e);
	public WDIStatus eventCompleted(WDITransaction t, WDIEvent e);
	public WDIStatus eventErrored(WDITransaction t, WDIEvent e, WDIError[] errorSeq);
	public WDIStatus eventInProgress2(WDIEvent e);
	public WDIStatus eventCompleted2(WDIEvent e);
	public WDIStatus eventErrored2(WDIEvent e, WDIError[] errorSeq);
}
