// Stand-in for the MQ client's get options.
package com.ibm.mq;

public class MQGetMessageOptions {

	public int options = 0;
	/** Milliseconds to wait with MQGMO_WAIT; MQWI_UNLIMITED waits for ever. */
	public int waitInterval = 0;
	public int matchOptions = MQC.MQMO_MATCH_MSG_ID | MQC.MQMO_MATCH_CORREL_ID;
}
