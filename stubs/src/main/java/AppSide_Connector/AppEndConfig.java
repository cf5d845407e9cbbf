// Stand-in for the broker host's connector runtime: one connector's configuration, its agent,
// its subscriptions and collaborations, and the events it delivered.
package AppSide_Connector;

import CxCommon.BusObjSpec;
import CxCommon.BusinessObjectInterface;
import CxCommon.ReturnStatusDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connector configuration file holds "Key = value" lines (java.util.Properties). All of them are
 * connector properties; these also tell the host what to run: AgentClass, ConnectorName,
 * Definitions (files or folders of definitions, comma separated, relative to the file),
 * Subscriptions ("BO.Verb", comma separated), SupportedBOs (comma separated: each is handed to
 * the agent's getBOHandlerForBO after init), TraceLevel, and Collaboration.NAME = the
 * configuration file of another connector that serves the collaboration's requests, or of a
 * collaboration class (CollaborationClass, see BaseCollaboration.execute).
 */
public class AppEndConfig {

	/** Trace level of the connector started last. */
	public static int traceLevel;

	private static final InheritableThreadLocal<AppEndConfig> CURRENT = new InheritableThreadLocal<AppEndConfig>();
	private static AppEndConfig first;

	private final File file;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final Map<String, AppEndConfig> collaborations = new HashMap<String, AppEndConfig>();
	/** The handler of each business object, asked of the agent once, as the broker does. */
	private final Map<String, BOHandlerBase> handlers = new HashMap<String, BOHandlerBase>();
	private final List<BusinessObjectInterface> delivered = new Vector<BusinessObjectInterface>();
	private final int level;
	private ConnectorBase agent;
	/** Requests run so far in this process: each runs on a new thread named after its number. */
	private static final AtomicInteger requestCount = new AtomicInteger();

	public AppEndConfig(File file) throws IOException {
		this.file = file;
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (String key : p.stringPropertyNames()) {
			properties.put(key, p.getProperty(key).trim());
		}
		String defs = getProperty("Definitions");
		if (defs != null) {
			for (String path : defs.split(",")) {
				BusObjSpec.load(resolve(path.trim()));
			}
		}
		String trace = getProperty("TraceLevel");
		level = trace == null ? 0 : Integer.parseInt(trace);
	}

	/** A path relative to the configuration file's folder. */
	public File resolve(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(file.getAbsoluteFile().getParentFile(), path);
	}

	/** The connector that runs on this thread: the one last entered here, else the first started. */
	public static AppEndConfig current() {
		AppEndConfig c = CURRENT.get();
		return c != null ? c : first;
	}

	/** Work done in the agent with this as the current connector. */
	private interface Call<T, E extends Exception> {
		T run() throws E;
	}

	/**
	 * Runs the call with this as the current connector of the calling thread and of the threads
	 * it starts.
	 */
	private <T, E extends Exception> T in(Call<T, E> call) throws E {
		AppEndConfig previous = CURRENT.get();
		CURRENT.set(this);
		if (first == null) {
			first = this;
		}
		traceLevel = level;
		try {
			return call.run();
		} finally {
			CURRENT.set(previous);
		}
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public int getTraceLevel() {
		return level;
	}

	public ConnectorBase getAgent() {
		return agent;
	}

	/**
	 * Creates the agent named by AgentClass and runs its init; returns init's result. Init runs on
	 * a daemon thread of its own, so the threads the agent starts in it end with the process.
	 */
	public int start() throws ReflectiveOperationException {
		FutureTask<Integer> init = new FutureTask<Integer>(() -> in(() -> {
			agent = (ConnectorBase) Class.forName(getProperty("AgentClass")).getDeclaredConstructor().newInstance();
			agent.connector = this;
			int ret = agent.init();
			for (String bo : ret != 0 || getProperty("SupportedBOs") == null ? new String[0] : getProperty("SupportedBOs").split("\\s*,\\s*")) {
				handlers.computeIfAbsent(bo, agent::getBOHandlerForBO);
			}
			return ret;
		}));
		try {
			return onDaemonThread("Init", init);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof ReflectiveOperationException) {
				throw (ReflectiveOperationException) e.getCause();
			}
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hands a request to the agent's handler for the object; returns the handler's status. See
	 * onRequestThread.
	 */
	public int request(BusinessObjectInterface bo, ReturnStatusDescriptor status) {
		return onRequestThread(status, () -> {
			BOHandlerBase handler = handlers.computeIfAbsent(bo.getName(), agent::getBOHandlerForBO);
			if (handler == null) {
				status.setErrorString("No business object handler for " + bo.getName());
				return -1;
			}
			return handler.doVerbFor(bo, status);
		});
	}

	/** Hands a RetrieveByContent that may find several objects to a new-style agent (see CWConnectorAgent.retrieveAll). */
	public int requestAll(BusinessObjectInterface bo, int maxObjects, ReturnStatusDescriptor status, List<BusinessObjectInterface> results) {
		return onRequestThread(status, () -> ((com.valredor.cwconnectorapi.CWConnectorAgent) agent).retrieveAll(bo, maxObjects, status, results));
	}

	/** Runs the task on a new daemon thread of that name and waits for its result. */
	private static <T> T onDaemonThread(String name, FutureTask<T> task) throws InterruptedException, ExecutionException {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
		return task.get();
	}

	/**
	 * Runs a request on a new thread of its own, apart from init and polling, as the broker does.
	 * A handler that throws fails the request with status -1 and the exception's text.
	 */
	private int onRequestThread(ReturnStatusDescriptor status, Call<Integer, RuntimeException> call) {
		try {
			return onDaemonThread("Request-" + requestCount.incrementAndGet(), new FutureTask<Integer>(() -> in(() -> {
				try {
					return call.run();
				} catch (RuntimeException e) {
					status.setStatus(-1);
					status.setErrorString(e.toString());
					return -1;
				}
			})));
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	public int poll() {
		return in(() -> agent.pollForEvents());
	}

	public int stop() {
		return in(() -> {
			int ret = agent == null ? 0 : agent.terminate();
			for (AppEndConfig c : collaborations.values()) {
				c.stop();
			}
			return ret;
		});
	}

	public boolean isSubscribed(String boName, String verb) {
		String subs = getProperty("Subscriptions");
		if (subs != null && boName != null) {
			for (String s : subs.split(",")) {
				if (s.trim().equals(boName + "." + verb)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Takes an event for the broker: prints it and keeps it. */
	int deliver(BusinessObjectInterface bo) {
		delivered.add(bo);
		System.out.println("Delivered " + bo.getName() + "." + bo.getVerb() + ":\n" + bo.dump());
		return 0;
	}

	/** The events delivered so far. */
	public List<BusinessObjectInterface> getDelivered() {
		return delivered;
	}

	/**
	 * Runs a collaboration: the connector configured under Collaboration.NAME, started once, takes
	 * the object as a request. The object is changed in place; the status is 0 on success, else
	 * the handler's negative status with its error text.
	 */
	synchronized void executeCollaboration(String name, BusinessObjectInterface bo, ReturnStatusDescriptor status) {
		String path = getProperty("Collaboration." + name);
		try {
			if (path == null) {
				throw new IllegalArgumentException("No collaboration named " + name);
			}
			AppEndConfig target = collaborations.get(name);
			if (target == null) {
				target = new AppEndConfig(resolve(path));
				if (target.getProperty("CollaborationClass") == null && target.start() != 0) {
					throw new IllegalStateException("The connector of collaboration " + name + " failed to start");
				}
				collaborations.put(name, target);
			}
			int result = target.getProperty("CollaborationClass") != null ? Collaboration.BaseCollaboration.execute(target, bo, status)
					: target.request(bo, status);
			status.setStatus(result < 0 ? result : 0);
		} catch (Exception e) {
			status.setStatus(-1);
			status.setErrorString(e.toString());
		}
	}
}
