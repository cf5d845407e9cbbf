// Stand-in for the MQ client's base of queue managers and queues.
package com.ibm.mq;

public class MQManagedObject {

	public String name;
	public boolean isOpen = true;

	public void close() throws MQException {
		isOpen = false;
	}
}
