// Stand-in for the i2 CIS agent that the i2 CIS SDK (com.i2.cis.*) connects to. The SDK is a
// vendor's and is not served; this agent runs in the process, with no network.
package com.i2.cis.api.connector;

import com.i2.cis.api.connector.exceptions.AgentException;
import com.i2.cis.api.connector.exceptions.AgentNotRunningException;
import com.i2.cis.api.connector.exceptions.InteractionException;
import com.i2.cis.api.connector.exceptions.NoSuchOperationException;
import com.i2.cis.api.connector.exceptions.NoSuchPortTypeException;
import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.operation.xml.metadata.beans.SegInputOutputSchemas;
import com.i2.cis.operation.xml.metadata.beans.SegOperation;
import com.i2.cis.operation.xml.metadata.beans.SegOperationID;
import com.i2.cis.operation.xml.metadata.beans.SegPortType;
import com.i2.cis.operation.xml.metadata.beans.SegPortTypes;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The CIS agent of host NAME is described by the file NAME.xml in the folder named by the Java
 * system property i2.cis.agents (the working folder when unset):
 * <pre>
 * &lt;agent&gt;
 *   &lt;port name="OrderPort"&gt;
 *     &lt;operation name="getOrderStatus" input="tns:OrderQuery" output="tns:OrderStatus"&gt;
 *       &lt;inputSchema&gt;schema text&lt;/inputSchema&gt; &lt;outputSchema&gt;schema text&lt;/outputSchema&gt;
 *       &lt;xsl:stylesheet ...&gt; the output from the input XML &lt;/xsl:stylesheet&gt;
 *     &lt;/operation&gt;
 *   &lt;/port&gt;
 * &lt;/agent&gt;
 * </pre>
 * An operation may also name an inputFormat and an outputFormat. Running an operation (send, or
 * send and receive) turns its input XML into its output by its stylesheet (without one the input
 * is passed on as it is), answers the output to a send and receive, and queues it as an event of
 * the operation while receivers are registered for it; a receive takes the next event. The port
 * MetadataService answers getPortTypes (the ports with their operations and types) and
 * getSchemasForOperation (the schemas of the operation a SegOperationID names). Connection and
 * interaction ids are unique in the process. A persistent connection's receivers stay registered
 * under its id when it is closed, until it is destroyed; an event received with manual
 * acknowledgement goes back to the queue when its interaction is closed unacknowledged.
 */
public class CISAgent {

	static final String METADATA_PORT = "MetadataService";

	private static final Hashtable agents = new Hashtable();

	private static int lastId;

	/** Port name to a map of operation name to its element, in the file's order. */
	private final LinkedHashMap ports = new LinkedHashMap();

	/** Operation element to its stylesheet. */
	private final Hashtable stylesheets = new Hashtable();

	/** "port:operation" to the connection ids registered as its receivers. */
	private final Hashtable receivers = new Hashtable();

	/** "port:operation" to its queued events (XML text). */
	private final Hashtable queues = new Hashtable();

	/** Ids of the open connections. */
	private final Vector open = new Vector();

	/** The agent of the host, started from its file on first use. */
	static synchronized CISAgent forHost(String host) throws ResourceException {
		CISAgent agent = (CISAgent) agents.get(host);
		if (agent == null) {
			File file = new File(System.getProperty("i2.cis.agents", "."), host + ".xml");
			if (!file.isFile()) {
				throw new AgentNotRunningException("No CIS agent runs on host " + host + ": no file " + file.getAbsolutePath());
			}
			agent = new CISAgent();
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				for (Element port : children(builder.parse(file).getDocumentElement(), "port")) {
					LinkedHashMap operations = new LinkedHashMap();
					for (Element operation : children(port, "operation")) {
						operations.put(operation.getAttribute("name"), operation);
						for (Element xsl : children(operation, "stylesheet")) {
							Document stylesheet = builder.newDocument();
							stylesheet.appendChild(stylesheet.importNode(xsl, true));
							agent.stylesheets.put(operation, TransformerFactory.newInstance().newTemplates(new DOMSource(stylesheet)));
						}
					}
					agent.ports.put(port.getAttribute("name"), operations);
				}
			} catch (Exception e) {
				throw new AgentException("The CIS agent of host " + host + " did not start: " + e.getMessage());
			}
			agents.put(host, agent);
		}
		return agent;
	}

	private static Vector<Element> children(Element parent, String localName) {
		Vector<Element> found = new Vector<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				found.add((Element) n);
			}
		}
		return found;
	}

	/** A new id, unique in the process. */
	static synchronized String newId(String kind) {
		return kind + "-" + (++lastId);
	}

	/** Opens the connection: its port must exist and its id must not be open already. */
	public synchronized String open(String portType, String connectionID) throws ResourceException {
		if (!METADATA_PORT.equals(portType) && !ports.containsKey(portType)) {
			throw new NoSuchPortTypeException("No port " + portType);
		}
		if (connectionID == null || connectionID.length() == 0) {
			connectionID = newId("CONN");
		} else if (open.contains(connectionID)) {
			throw new ResourceException("Connection ID " + connectionID + " is in use");
		}
		open.add(connectionID);
		return connectionID;
	}

	synchronized void close(CISConnection connection) {
		open.remove(connection.connectionID);
	}

	/** Drops the receivers the connection id registered. */
	public synchronized void destroy(String connectionID) {
		for (Enumeration e = receivers.elements(); e.hasMoreElements();) {
			((Vector) e.nextElement()).remove(connectionID);
		}
	}

	public synchronized void register(CISConnection connection, String operationName, boolean register)
			throws ResourceException {
		operation(connection, operationName);
		String key = connection.portType + ":" + operationName;
		Vector ids = (Vector) receivers.get(key);
		if (ids == null) {
			receivers.put(key, ids = new Vector());
		}
		ids.remove(connection.connectionID);
		if (register) {
			ids.add(connection.connectionID);
		}
	}

	private Element operation(CISConnection connection, String name) throws ResourceException {
		if (!open.contains(connection.connectionID)) {
			throw new InteractionException("Connection " + connection.connectionID + " is closed");
		}
		LinkedHashMap operations = (LinkedHashMap) ports.get(connection.portType);
		Element operation = operations == null ? null : (Element) operations.get(name);
		if (operation == null) {
			throw new NoSuchOperationException("No operation " + name + " on port " + connection.portType);
		}
		return operation;
	}

	/** Runs the interaction's operation: send, send and receive, or receive. */
	synchronized CISRecord execute(CISInteraction interaction, CISInteractionSpec spec, CISRecord input)
			throws ResourceException {
		CISConnection connection = interaction.connection;
		interaction.spec = spec;
		interaction.status = CISInteraction.FAILED;
		String name = spec.getFunctionName();
		if (METADATA_PORT.equals(connection.portType)) {
			interaction.record = new CISRecord(metadata(name, input == null ? null : input.getAsObject()));
		} else if (spec.getInteractionVerb() == InteractionSpec.SYNC_RECEIVE) {
			operation(connection, name);
			String key = connection.portType + ":" + name;
			Vector ids = (Vector) receivers.get(key);
			if (ids == null || !ids.contains(connection.connectionID)) {
				throw new InteractionException("Connection " + connection.connectionID + " is no receiver of " + key);
			}
			LinkedList queue = (LinkedList) queues.get(key);
			interaction.record = queue == null || queue.isEmpty() ? null : new CISRecord(queue.removeFirst());
			interaction.delivered = interaction.record != null;
			interaction.acknowledged = connection.autoAcknowledge;
			if (interaction.delivered && !connection.autoAcknowledge) {
				interaction.status = CISInteraction.UNCONFIRMED;
				return interaction.record;
			}
		} else {
			Element operation = operation(connection, name);
			Object body = input == null ? null : input.getAsObject();
			if (!(body instanceof String)) {
				throw new InteractionException("Operation " + name + " takes XML text");
			}
			String output = (String) body;
			Templates stylesheet = (Templates) stylesheets.get(operation);
			if (stylesheet != null) {
				try {
					StringWriter text = new StringWriter();
					stylesheet.newTransformer().transform(new StreamSource(new StringReader(output)), new StreamResult(text));
					output = text.toString();
				} catch (Exception e) {
					throw new InteractionException("Operation " + name + " failed: " + e.getMessage());
				}
			}
			String key = connection.portType + ":" + name;
			Vector ids = (Vector) receivers.get(key);
			if (ids != null && !ids.isEmpty()) {
				LinkedList queue = (LinkedList) queues.get(key);
				if (queue == null) {
					queues.put(key, queue = new LinkedList());
				}
				queue.addLast(output);
			}
			interaction.record = new CISRecord(output);
		}
		interaction.status = CISInteraction.COMPLETED;
		return spec.getInteractionVerb() == InteractionSpec.SYNC_SEND ? null : interaction.record;
	}

	private Object metadata(String name, Object input) throws ResourceException {
		if ("getPortTypes".equals(name)) {
			Vector portTypes = new Vector();
			for (Object port : ports.keySet()) {
				Vector operations = new Vector();
				for (Object o : ((LinkedHashMap) ports.get(port)).values()) {
					Element operation = (Element) o;
					operations.add(new SegOperation(operation.getAttribute("name"), value(operation, "input"),
							value(operation, "output"), value(operation, "inputFormat"), value(operation, "outputFormat")));
				}
				portTypes.add(new SegPortType((String) port, (SegOperation[]) operations.toArray(new SegOperation[0])));
			}
			return new SegPortTypes((SegPortType[]) portTypes.toArray(new SegPortType[0]));
		}
		if ("getSchemasForOperation".equals(name) && input instanceof SegOperationID) {
			SegOperationID id = (SegOperationID) input;
			LinkedHashMap operations = (LinkedHashMap) ports.get(id.getPortType());
			Element operation = operations == null ? null : (Element) operations.get(id.getOperation());
			if (operation == null) {
				throw new NoSuchOperationException("No operation " + id.getOperation() + " on port " + id.getPortType());
			}
			return new SegInputOutputSchemas(schema(operation, "inputSchema"), schema(operation, "outputSchema"));
		}
		throw new NoSuchOperationException("No operation " + name + " on port " + METADATA_PORT);
	}

	private static String value(Element operation, String attribute) {
		return operation.hasAttribute(attribute) ? operation.getAttribute(attribute) : null;
	}

	/** The schema as the metadata bean carries it: its text in a CDATA section. */
	private static String schema(Element operation, String kind) {
		Vector<Element> schema = children(operation, kind);
		return schema.isEmpty() ? null : "<![CDATA[" + schema.get(0).getTextContent().trim() + "]]>";
	}

	/** Confirms the event the interaction received. */
	public synchronized void acknowledge(CISInteraction interaction) throws ResourceException {
		if (interaction.status != CISInteraction.UNCONFIRMED) {
			throw new InteractionException("Interaction " + interaction.interactionID + " holds no event to acknowledge");
		}
		interaction.acknowledged = true;
		interaction.status = CISInteraction.COMPLETED;
	}

	/** The record the interaction holds again: an unconfirmed event is delivered anew. */
	public synchronized CISRecord resolve(CISInteraction interaction) throws ResourceException {
		if (interaction.record == null) {
			throw new InteractionException("Interaction " + interaction.interactionID + " holds nothing to resolve");
		}
		return interaction.record;
	}

	/** An event not acknowledged goes back to the head of its queue. */
	public synchronized void close(CISInteraction interaction) {
		if (interaction.status == CISInteraction.UNCONFIRMED) {
			String key = interaction.connection.portType + ":" + interaction.spec.getFunctionName();
			((LinkedList) queues.get(key)).addFirst(interaction.record.getAsObject());
			interaction.status = CISInteraction.COMPLETED;
		}
	}
}
