package com.valredor.connectors.JMS.loadbalancer;

/** 
 *
 * <p> This class serves as a counting semaphore for the poll scheduler
 * and its worker threads.
 */
public class PollSemaphore {

    public static final String copyright =
	    "(C) Copyright Sample Software Ltd. 2005." ;

    //  counter will determine if client threads must wait for a signal
    private int counter = 0;


    /**
     * The counter holds signals not yet consumed. The methods are synchronized, so the inner
     * blocks re-enter the same monitor. wait() releases that monitor, and the loop rechecks after
     * spurious wakeups or when another waiter took the signal.
     */
    public synchronized void waitForSignal()
    	throws InterruptedException {

	    synchronized(this) {
	    	if (counter > 0) {
		    counter--;
		    return;
		}
	    }

	    while (counter < 1) {
		wait();
	    } // End while

	    synchronized(this) {
		counter--;
	    } // End synchronized

	return;
    } // End waitForSignal()

    public synchronized void waitForSignalNoCounter()
    	throws InterruptedException {

	    synchronized(this) {
	    	
	    	// Returns on a notify or after 10 ms and leaves the counter unchanged, so callers can
	    	// poll getCounter.
	    	wait(10);
		}
		return;
    } // End waitForSignalNoCounter()


    public synchronized void sendSignal() {

	synchronized(this) {	
	    counter++;
	} // End synchronized 

	 // notifyAll wakes every waiter, but only one per signal finds counter at least 1 and gets
	 // through.
	 notifyAll();
	 return;
    } // End sendSignal()


    public String getName() {
	return this.getClass().getName();
    } // End getName

    /**
     * <p> This method returns the counter value of this semaphore.
     */
    public int getCounter() {
		return counter;
    }
} // End Class PollSemaphore
