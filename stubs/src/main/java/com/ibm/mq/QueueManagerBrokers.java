// Stand-in for the MQ queue managers that the MQ client connects to: each queue manager is an
// embedded broker of this process, keeping its queues on disk so that they outlive the process;
// another process that uses the same folder meanwhile connects to it on a loopback port.
package com.ibm.mq;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerPluginSupport;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.command.Message;

/**
 * A queue manager's queues live in the folder named by the system property mq.dir (default
 * java.io.tmpdir/mq), one sub-folder per queue manager. A blank queue manager name is the default
 * queue manager, DEFAULT. Plain JMS reaches a started queue manager QM at vm://QM?create=false.
 * The broker also listens on a free loopback port, written to the file QM.port in that folder: a
 * process that finds a broker answering there uses it instead of starting its own.
 */
public final class QueueManagerBrokers {

	private static final Map<String, BrokerService> brokers = new HashMap<String, BrokerService>();

	private QueueManagerBrokers() {
	}

	/** The broker name of a queue manager. */
	public static String brokerName(String queueManager) {
		String name = queueManager == null ? "" : queueManager.trim();
		return name.length() == 0 ? "DEFAULT" : name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** The URL of the queue manager's broker, which is started on first use. */
	public static synchronized String url(String queueManager) throws JMSException {
		String name = brokerName(queueManager);
		File dir = new File(System.getProperty("mq.dir", new File(System.getProperty("java.io.tmpdir"), "mq").getPath()));
		File portFile = new File(dir, name + ".port");
		if (!brokers.containsKey(name)) {
			try {
				int port = Integer.parseInt(new String(Files.readAllBytes(portFile.toPath())).trim());
				new Socket("localhost", port).close();
				return "tcp://localhost:" + port;
			} catch (IOException | NumberFormatException e) {
				// no broker of another process: this process starts one
			}
			try {
				BrokerService broker = new BrokerService();
				broker.setBrokerName(name);
				broker.setDataDirectoryFile(dir);
				broker.addConnector("tcp://localhost:0");
				broker.setUseJmx(false);
				broker.setSchedulerSupport(false);
				broker.setPlugins(new BrokerPlugin[] {new PutDate()});
				broker.start();
				broker.waitUntilStarted();
				Files.write(portFile.toPath(), String.valueOf(broker.getTransportConnectors().get(0).getConnectUri().getPort()).getBytes());
				brokers.put(name, broker);
			} catch (Exception e) {
				JMSException je = new JMSException("Queue manager " + name + " is not available: " + e);
				je.setLinkedException(e);
				throw je;
			}
		}
		return "vm://" + name + "?create=false";
	}

	/** A connection factory of the queue manager that takes one message a receive, as a get does. */
	static ActiveMQConnectionFactory factory(String queueManager) throws JMSException {
		ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(url(queueManager));
		f.getPrefetchPolicy().setAll(0);
		f.setTrustAllPackages(true);
		return f;
	}

	/** Stamps each message put with its put date, as the queue manager does. */
	static class PutDate extends BrokerPluginSupport {
		public void send(ProducerBrokerExchange exchange, Message message) throws Exception {
			message.setProperty("JMS_IBM_PutDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
			super.send(exchange, message);
		}
	}
}
