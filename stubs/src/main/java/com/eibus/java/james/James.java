// Stand-in for the eibus Java method execution server ("James") of a bus component, in this
// process: while it runs, a request pushed to its bus component runs the publish method of the
// bus component's method set, EventManager.publish(Node, XMLNodeHolder), and the answer that
// method gives goes back to the sender.
package com.eibus.java.james;

import com.eibus.util.XMLNodeHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class James {

	/** The class implementing the method set of an event bus component. */
	private static final String METHOD_SET = "com.selnedor.ta.event.EventManager";
	private static final Map<String, James> RUNNING = new HashMap<String, James>();

	private final String busComponent;

	/** Starts the server of the bus component; only one runs for a bus component. */
	public James(String busComponent, boolean start) throws Exception {
		synchronized (RUNNING) {
			if (RUNNING.containsKey(busComponent)) {
				throw new Exception("A method execution server already runs for bus component " + busComponent);
			}
			RUNNING.put(busComponent, this);
		}
		this.busComponent = busComponent;
	}

	public void stop() {
		synchronized (RUNNING) {
			RUNNING.remove(busComponent);
		}
	}

	/** Sends the request to the server of the bus component and returns its answer. */
	public static Node push(String busComponent, Node request) throws Exception {
		synchronized (RUNNING) {
			if (!RUNNING.containsKey(busComponent)) {
				throw new Exception("No method execution server runs for bus component " + busComponent);
			}
		}
		XMLNodeHolder answer = new XMLNodeHolder();
		try {
			Class.forName(METHOD_SET).getMethod("publish", Node.class, XMLNodeHolder.class).invoke(null, request, answer);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		return answer.getValue();
	}
}
