// Stand-in for the MQ client's JMS constants.
package com.ibm.mq.jms;

public interface JMSC {

	int MQJMS_TP_BINDINGS_MQ = 0;
	int MQJMS_TP_CLIENT_MQ_TCPIP = 1;
}
