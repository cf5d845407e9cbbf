// Stand-in for the vendor's CORBA interfaces (not available), in the Java IDL mapping: the client stub of WDISignal of MetaSolv.CORBA.WDI.
package MetaSolv.CORBA.WDI;

import MetaSolv.CORBA.Calls;

/* Stand-in for the MetaSolv CORBA interfaces (a vendor's IDL mapping, not served by any registry): the client stub of WDISignal: each operation is a request to the servant. */
public class _WDISignalStub extends org.omg.CORBA.portable.ObjectImpl implements WDISignal
{
	public String[] _ids()
	{
		return new String[] {WDISignalHelper.id()};
	}

	public void eventOccurred(WDIEvent e)
	{
		Calls.call(this, "eventOccurred", void.class, e);
	}

	public void eventTerminated(WDIEvent e)
	{
		Calls.call(this, "eventTerminated", void.class, e);
	}

	public WDIStatus eventInProgress(WDITransaction t, WDIEvent e)
	{
		return (WDIStatus) Calls.call(this, "eventInProgress", WDIStatus.class, t, e);
	}

	public WDIStatus eventCompleted(WDITransaction t, WDIEvent e)
	{
		return (WDIStatus) Calls.call(this, "eventCompleted", WDIStatus.class, t, e);
	}

	public WDIStatus eventErrored(WDITransaction t, WDIEvent e, WDIError[] errorSeq)
	{
		return (WDIStatus) Calls.call(this, "eventErrored", WDIStatus.class, t, e, errorSeq);
	}

	public WDIStatus eventInProgress2(WDIEvent e)
	{
		return (WDIStatus) Calls.call(this, "eventInProgress2", WDIStatus.class, e);
	}

	public WDIStatus eventCompleted2(WDIEvent e)
	{
		return (WDIStatus) Calls.call(this, "eventCompleted2", WDIStatus.class, e);
	}

	public WDIStatus eventErrored2(WDIEvent e, WDIError[] errorSeq)
	{
		return (WDIStatus) Calls.call(this, "eventErrored2", WDIStatus.class, e, errorSeq);
	}
}
