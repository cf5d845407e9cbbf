// Stand-in for the MQ client's JMS connection factory: connections to the queue manager it names,
// which is an embedded broker of this process (see com.ibm.mq.QueueManagerBrokers). Client and
// bindings settings are kept but reach no network.
package com.ibm.mq.jms;

import com.ibm.mq.QueueManagerBrokers;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Takes JMS_IBM_* message properties as any other property, and queue names with options such as
 * "Q?targetClient=1" (the options are dropped from the name).
 */
public class MQConnectionFactory extends ActiveMQConnectionFactory {

	private String queueManager = "";
	private String hostName = "localhost";
	private String channel = "SYSTEM.DEF.SVRCONN";
	private int port = 1414;
	private int transportType = JMSC.MQJMS_TP_BINDINGS_MQ;
	private int pollingInterval = 5000;
	private int ccsid = 819;
	private String securityExit;
	private String securityExitInit;

	/** A receive takes what is on the queue then, as an MQ get does: nothing is sent ahead. */
	public MQConnectionFactory() {
		setTrustAllPackages(true);
		getPrefetchPolicy().setAll(0);
	}

	protected ActiveMQConnection createActiveMQConnection(String userName, String password) throws JMSException {
		setBrokerURL(QueueManagerBrokers.url(queueManager));
		return super.createActiveMQConnection(userName, password);
	}

	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager == null ? "" : queueManager;
	}

	public String getQueueManager() {
		return queueManager;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}

	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public int getPollingInterval() {
		return pollingInterval;
	}

	public void setCCSID(int ccsid) {
		this.ccsid = ccsid;
	}

	public void setSecurityExit(String securityExit) {
		this.securityExit = securityExit;
	}

	public void setSecurityExitInit(String securityExitInit) {
		this.securityExitInit = securityExitInit;
	}
}
