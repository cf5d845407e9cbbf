// Stand-in for the workflow server that the workflow connector talks to over MQ: it takes the XML
// requests from its input queue, keeps the process instances in the execution service's table
// (-Dworkflow.instances, see ExecutionService) and answers on each request's reply-to queue.
// ProcessTemplateExecute finishes the new instance at once, its output container being its input;
// ProcessTemplateCreateAndStartInstance leaves it running and invokes its one program activity:
// an ActivityImplInvoke message to the activity queue, whose ActivityImplInvokeResponse (on the
// input queue) finishes the instance. ProcessInstanceSuspend, Resume and Terminate change the
// state of the instance named. Settings (a properties file): QueueManager, InputQueue,
// ActivityQueue, ActivityName, ProgramParameters and ResponseRequired (each also as KEY.TEMPLATE,
// for one process template).
package com.ibm.workflow.api;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WorkflowServer implements Runnable {

	private final Properties settings;
	private final ExecutionService table;
	private final MQQueueManager queueManager;
	private final MQQueue input;
	private volatile boolean stopped;

	public WorkflowServer(Properties settings) throws MQException {
		this.settings = settings;
		table = new ExecutionService(new File(System.getProperty("workflow.instances")));
		queueManager = new MQQueueManager(settings.getProperty("QueueManager"));
		input = queueManager.accessQueue(settings.getProperty("InputQueue"), MQC.MQOO_INPUT_SHARED);
	}

	/** Serves until stop is called. */
	public void run() {
		while (!stopped) {
			serve(1000);
		}
	}

	public void stop() {
		stopped = true;
	}

	/** Answers the next request, waiting up to the given milliseconds; false when none came. */
	public boolean serve(int waitMillis) {
		MQMessage request = new MQMessage();
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = MQC.MQGMO_WAIT;
		gmo.waitInterval = waitMillis;
		try {
			input.get(request, gmo);
		} catch (MQException e) {
			return false;
		}
		String name = "";
		try {
			byte[] data = new byte[request.getMessageLength()];
			request.readFully(data);
			Element body = firstElement(parse(new String(data, "UTF-8")).getDocumentElement().getFirstChild(), null);
			if (body != null && body.getTagName().equals("WfMessageHeader")) {
				body = firstElement(body.getNextSibling(), null);
			}
			name = body == null ? "" : body.getTagName();
			System.out.println("Workflow server: " + name);
			String reply;
			if (name.startsWith("ProcessTemplate")) {
				reply = startInstance(body, name.endsWith("Execute"), request.userId);
			} else if (name.startsWith("ProcessInstance")) {
				reply = changeInstance(body, name);
			} else if (name.equals("ActivityImplInvokeResponse")) {
				String oid = text(body, "ActImplCorrelID");
				reply = null;
				instance(oid);
				table.store(oid, "state", "0".equals(text(body, "ProgramRC")) ? "FINISHED" : "TERMINATED");
			} else {
				throw new FmcException(1102, "WorkflowServer", null, "Unknown request " + name);
			}
			if (reply != null) {
				reply(request, "<" + name + "Response>" + reply + "</" + name + "Response>");
			}
		} catch (Exception e) {
			FmcException f = e instanceof FmcException ? (FmcException) e : new FmcException(1107, "WorkflowServer", null, e.toString());
			String answer = name.startsWith("Process") ? name + "Response" : "GeneralError";
			reply(request, "<" + answer + "><Exception><RC>" + f.rc + "</RC><MessageText>" + escape(f.messageText)
				+ "</MessageText><Origin>" + f.origin + "</Origin></Exception></" + answer + ">");
		}
		return true;
	}

	/**
	 * A new instance of the template, named as asked when KeepName is true, else made unique;
	 * its process instance element, and for Execute its output container.
	 */
	private String startInstance(Element request, boolean execute, String starter) throws Exception {
		String template = text(request, "ProcTemplName");
		String oid = "PI" + System.currentTimeMillis() + Integer.toHexString(request.hashCode());
		String name = text(request, "ProcInstName");
		if (name == null || !"true".equals(text(request, "KeepName"))) {
			name = (name == null ? template : name) + "#" + oid.substring(2);
		}
		table.store(oid, "name", name);
		table.store(oid, "template", template);
		table.store(oid, "state", execute ? "FINISHED" : "RUNNING");
		table.store(oid, "stateChanged", String.valueOf(System.currentTimeMillis()));
		Element data = firstElement(firstElement(request.getFirstChild(), "ProcInstInputData").getFirstChild(), null);
		String container = data == null ? "" : serialize(data);
		if (!execute) {
			MQMessage invoke = new MQMessage();
			invoke.format = MQC.MQFMT_STRING;
			invoke.messageType = MQC.MQMT_REQUEST;
			invoke.replyToQueueName = settings.getProperty("InputQueue");
			invoke.writeString("<WfMessage><WfMessageHeader><ResponseRequired>" + setting("ResponseRequired", template)
				+ "</ResponseRequired></WfMessageHeader><ActivityImplInvoke><ActImplCorrelID>" + oid + "</ActImplCorrelID><Starter>"
				+ escape(starter.trim()) + "</Starter><ProgramID><ProcTemplID>" + escape(template)
				+ "</ProcTemplID><ProgramName>" + escape(settings.getProperty("ActivityName", "")) + "</ProgramName></ProgramID>"
				+ "<ImplementationData><ProgramParameters>" + escape(setting("ProgramParameters", template))
				+ "</ProgramParameters></ImplementationData><ProgramInputData><_PROCESS>" + escape(name) + "</_PROCESS><_ACTIVITY>"
				+ escape(settings.getProperty("ActivityName", "")) + "</_ACTIVITY>" + container + "</ProgramInputData></ActivityImplInvoke></WfMessage>");
			MQQueue activities = queueManager.accessQueue(settings.getProperty("ActivityQueue"), MQC.MQOO_OUTPUT);
			activities.put(invoke);
			activities.close();
		}
		return instance(instance(oid)) + (execute ? "<ProcInstOutputData>" + container + "</ProcInstOutputData>" : "");
	}

	/** The setting for the process template, else the setting for all. */
	private String setting(String key, String template) {
		return settings.getProperty(key + "." + template, settings.getProperty(key, ""));
	}

	/** Suspends, resumes or terminates the instance that the ProcInstName in the request's object names. */
	private String changeInstance(Element request, String name) throws Exception {
		Node named = request.getElementsByTagName("ProcInstName").item(0);
		String instanceName = named == null ? null : named.getTextContent();
		Properties rows = table.load();
		for (String key : rows.stringPropertyNames()) {
			if (key.endsWith(".name") && rows.getProperty(key).equals(instanceName)) {
				ProcessInstance instance = new ProcessInstance(table, key.substring(9, key.length() - 5), rows);
				if (name.endsWith("Suspend")) {
					instance.suspend(true);
				} else if (name.endsWith("Resume")) {
					instance.resume(true);
				} else if (name.endsWith("Terminate")) {
					instance.terminate();
				} else {
					throw new FmcException(1102, "WorkflowServer", null, "Unknown request " + name);
				}
				return instance(instance);
			}
		}
		throw new FmcException(ExecutionService.NOT_FOUND, "WorkflowServer", null, "Process instance " + instanceName + " does not exist.");
	}

	private ProcessInstance instance(String oid) throws FmcException {
		Properties rows = table.load();
		if (rows.getProperty("instance." + oid + ".name") == null) {
			throw new FmcException(ExecutionService.NOT_FOUND, "WorkflowServer", null, "Process instance " + oid + " does not exist.");
		}
		return new ProcessInstance(table, oid, rows);
	}

	private static String instance(ProcessInstance p) {
		return "<ProcessInstance><ProcInstID>" + p.persistentOid() + "</ProcInstID><ProcInstName>" + escape(p.name())
			+ "</ProcInstName><ProcTemplName>" + escape(p.processTemplateName()) + "</ProcTemplName><ProcInstState>" + p.state()
			+ "</ProcInstState></ProcessInstance>";
	}

	/** Puts the answer on the request's reply-to queue when it has one, with its correlation id. */
	private void reply(MQMessage request, String body) {
		if (request.replyToQueueName.trim().length() == 0) {
			return;
		}
		try {
			MQMessage reply = new MQMessage();
			reply.format = MQC.MQFMT_STRING;
			reply.messageType = MQC.MQMT_REPLY;
			reply.correlationId = request.correlationId;
			reply.writeString("<WfMessage>" + body + "</WfMessage>");
			MQQueue queue = queueManager.accessQueue(request.replyToQueueName, MQC.MQOO_OUTPUT);
			queue.put(reply);
			queue.close();
		} catch (Exception e) {
			System.err.println("Workflow server: no reply to " + request.replyToQueueName + ": " + e);
		}
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The first element from this node on, of the given name or of any name. */
	private static Element firstElement(Node node, String name) {
		for (; node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || node.getNodeName().equals(name))) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = firstElement(parent.getFirstChild(), name);
		return e == null ? null : e.getTextContent();
	}

	private static String serialize(Element e) throws Exception {
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(e), new StreamResult(out));
		return out.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Serves with the settings of the file given until no request has come for the given seconds
	 * (default 60).
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		FileReader in = new FileReader(args[0]);
		settings.load(in);
		in.close();
		WorkflowServer server = new WorkflowServer(settings);
		long idle = 1000L * (args.length > 1 ? Integer.parseInt(args[1]) : 60);
		for (long last = System.currentTimeMillis(); System.currentTimeMillis() - last < idle;) {
			if (server.serve(1000)) {
				last = System.currentTimeMillis();
			}
		}
		System.exit(0);
	}
}
