// Stand-in for the MQ client's JMS queue connection factory (see MQConnectionFactory).
package com.ibm.mq.jms;

public class MQQueueConnectionFactory extends MQConnectionFactory {
}
