package com.valredor.connectors.mqworkflow.resmng;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.connectors.mqworkflow.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Object for managing one type of resource. Manages resource creation using
 * {@link com.valredor.connectors.mqworkflow.resmng.ResourceFactory}. Allows
 * to keep track of multiple resource groups, and to impose an upper limit on
 * number of resources to be active at any given time.
 */
public class ResourcePool {

	/**
	 * Zero turns the limit off; acquireResource compares limit against this value.
	 */
	public static final long NO_RESOURCE_LIMIT = 0;

	/**
	 * Zero turns expiry off and no cleaner thread is started.
	 */
	public static final long NO_EXPIRATION = 0;

	/**
	 * This object is used purely to synchronize access to the following
	 * resource state/management objects.
	 */
	private final Object POOL_LOCK = new Object();

	/**
	 * Weak map mapping all resources created by factory onto their creation
	 * arguments.
	 */
	private Map resourceToArgumentMap = new WeakHashMap();

	/**
	 * List of available resources, in chronological order (from head to tail,
	 * to enable removing expired timestamped resources).
	 */
	private LinkedList availableResources = new LinkedList();

	/**
	 * List used to keep threads acquiring resources in a queue, to prevent
	 * thread starvation.
	 */
	private List threadQueue = new LinkedList();

	/**
	 * String name to assign to this pool. Used for logging purposes.
	 */
	private String name;

	/**
	 * Factory object to be used for resource create operations.
	 */
	private ResourceFactory factory;

	/**
	 * Number of resources to reserve in resource pool.
	 */
	private long reserve;

	/**
	 * Max. number of resources to allow to be created at any given time.
	 */
	private long limit;

	/**
	 * Flag - if true, this pool does not re-use resources, but creates a new
	 * one every time any request is received for a resource.
	 */
	private boolean disabled;

	/**
	 * Flag used to disable clean pool.
	 */
	private volatile boolean cleanPoolFlag = true;

	/**
	 * Initializes a new instance.
	 *
	 * @param name
	 *            Name to assign to this pool. May be any string. Used for
	 *            logging purposes only.
	 * @param factory
	 *            Factory instance to use for creating new resources.
	 * @param reserve
	 *            Number of resources to reserve.
	 * @param limit
	 *            Max. number of resources this pool may hold. Zero means no
	 *            limit.
	 * @param expirationMillis
	 *            Maximum lifetime of any one resource. Any resource which is
	 *            not used for at least as long will be destroyed by cleaner.
	 *            Zero means no expiration.
	 */
	public ResourcePool(String name, ResourceFactory factory, long reserve,
			long limit, long expirationMillis) {
		Object[] args = new Object[] { name, factory, new Long(reserve),
				new Long(limit), new Long(expirationMillis) };
		Util.traceMethodEnter(this, "(constructor)", args);
		this.name = name;
		this.reserve = reserve;
		this.limit = limit;
		this.factory = factory;
		// Only the value "false", in any case, disables pooling. A missing or different value
		// leaves pooling on.
		disabled = "false".equalsIgnoreCase(JavaConnectorUtil
				.getConfigProp("ResourcePooling"));
		if (disabled)
			trace("Resource pooling disabled.");
		// The cleaner is always created because close and acquireResource use it even when no
		// cleaner thread runs.
		cleaner = new PoolCleaner(expirationMillis);
		if (!disabled && expirationMillis > NO_EXPIRATION) {
			Thread thread = new Thread(cleaner, "PoolCleaner");
			// Daemon, so the cleaner never keeps the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}
		Util.traceMethodExit(this, "(constructor)", args, this);
	}

	/**
	 * Acquires the next available resource from this pool. If no available
	 * resource exists, but the pool is below its resource limit, a new resource
	 * will be created. If the resource limit is reached, this pool will wait
	 * until a resource becomes available.
	 *
	 * @param args
	 *            Parameters to pass to
	 *            {@link ResourceFactory#createResource(Map)}. May be
	 *            <code>null</code>.
	 * @return Next available resource. May be created now if permitted by
	 *         resource limit. If resource limit has been reached, this method
	 *         will wait until resource becomes available. If factory reports a
	 *         failure during the creation of a resource, that failure is thrown
	 *         as an exception.
	 */
	public Object acquireResource(Map args) throws CreateResourceException,
			InterruptedException {
		Object[] enterArgs = new Object[] { args };
		Util.traceMethodEnter(this, "acquireResource", enterArgs);

		Object resource = null;

		// Replaced with an empty map so it can be stored per resource and compared with equals.
		if (args == null) {
			args = new HashMap();
		}

		// Special case: pooling disabled
		if (disabled) {
			trace("Creating new resource via factory " + factory);
			// Without pooling there is no limit, no queue and no tracking; returnResource destroys
			// whatever it receives.
			resource = factory.createResource(args);
			Util.traceMethodExit(this, "acquireResource", enterArgs, resource);
			return resource;
		}

		// else pooling enabled...

		synchronized (POOL_LOCK) {
			try {
				// Threads join at the tail and only the head may take or create a resource, so
				// waiters are served in arrival order.
				threadQueue.add(Thread.currentThread());
				while (resource == null) {
					// Only do this if currently top of queue, else skip directly
					// to end of while
					if (threadQueue.get(0) == Thread.currentThread()) {
						// First try to look for an already existing resource
						Iterator iterator = availableResources.iterator();
						while (iterator.hasNext()) {
							Object next = ((TimestampedResource) iterator
									.next()).get();
							Map thisArgs = (Map) resourceToArgumentMap.get(next);
							// Reuse needs an equal argument map. Idle resources are held strongly
							// by the list, so their weak-map entries are still present here.
							if (thisArgs.equals(args)) {
								resource = next;
								iterator.remove();
								trace("Re-using previously created resource: "
										+ resource);
								break;
							}
						}
						// The size counts both in-use and idle resources. For example, with limit
						// 2 and two existing resources, the oldest idle one of any arguments is
						// destroyed to make room. If none are idle, the thread waits.
						if (resource == null && (limit == NO_RESOURCE_LIMIT
						|| resourceToArgumentMap.size() < limit || cleaner
								.destroyNextAvailableResource())) {
							try {
								trace("Creating new resource via factory "
										+ factory);
								resource = factory.createResource(args);
								trace("Created new resource: " + resource);
								// Recorded only after a successful create, so failures never count
								// toward the limit.
								resourceToArgumentMap.put(resource, args);
							} catch (CreateResourceException e) {
								throw e; // just re-throw as-is
							} catch (Exception e) {
								throw new CreateResourceException(
										"Factory reported unchecked exception: "
												+ e);
							}
						}
					}
					// Resource cannot be found right now - wait until one
					// becomes available
					if (resource == null) {
						try {
							// wait releases POOL_LOCK. notifyAll in returnResource wakes every
							// waiter, and each one checks again whether it is at the head.
							POOL_LOCK.wait();
						} catch (InterruptedException e) {
							throw new InterruptedException(
									Thread.currentThread()
											+ " interrupted while waiting for resource from "
											+ factory);
						}
					}
				}
			} finally {
				// Runs on success, exception or interrupt, so a failing thread never stays at the
				// head of the queue.
				threadQueue.remove(Thread.currentThread());
				POOL_LOCK.notifyAll();
			}
		}

		Util.traceMethodExit(this, "acquireResource", enterArgs, resource);
		return resource;
	}

	/**
	 * Returns a resource to the pool for future use.
	 *
	 * @param resource
	 *            Resource to return to the pool. Must not be <code>null</code>.
	 */
	public void returnResource(Object resource) {
		Object[] enterArgs = new Object[] { resource };
		Util.traceMethodEnter(this, "returnResource", enterArgs);

		if (disabled) {
			trace("Destroying resource: " + resource);
			try {
				// Without pooling, a returned resource is destroyed at once and any destroy
				// failure is ignored.
				factory.destroyResource(resource);
			} catch (Throwable t) {
				// Ignored
			}
			trace("Destroyed resource.");
		} else {
			synchronized (POOL_LOCK) {
				// Rejects objects this pool never created or has already destroyed, since
				// destroying a resource also removes it from the map.
				if (!resourceToArgumentMap.containsKey(resource)) {
					throw new IllegalArgumentException(this
							+ " did not create resource: " + resource);
				}
				// Appending with the current time keeps the list oldest first, which cleanPool and
				// destroyNextAvailableResource rely on.
				availableResources.add(new TimestampedResource(resource,
						System.currentTimeMillis()));
				trace("Added resource back to pool: " + resource);
				// notifyAll rather than notify, because only the head of the queue may proceed and
				// any waiter might be the head.
				POOL_LOCK.notifyAll();
			}
		}
		Util.traceMethodExit(this, "returnResource", enterArgs, Util.NO_VALUE);
	}

	/**
	 * Provides a string representation of this object for use in exception and
	 * logging messages.
	 *
	 * @return String representation of this pool.
	 */
	public String toString() {
		return super.toString() + "(" + name + ")";
	}

	/**
	 * Traces a message, suffixed with the pool name, thread and current pool
	 * state.
	 *
	 * @param message
	 *            Message to trace.
	 */
	public void trace(String message) {
		com.valredor.connectors.mqworkflow.Util.traceInfo(this, message
				+ "; pool = '" + name + "'; thread = "
				+ Thread.currentThread() + "; state = "
				+ availableResources.size() + "/"
				+ resourceToArgumentMap.size() + " resource(s) available.",
				 5);
	}

	/**
	 * Destroys all resources currently available in this pool.
	 */
	public void close() {
		// Destroys idle resources only. Resources in use are kept and join the pool again when
		// they are returned.
		synchronized (POOL_LOCK) {
			while (!availableResources.isEmpty()) {
				cleaner.destroyNextAvailableResource();
			}
		}
	}

	/**
	 * Contains logic for maintaining the list of available resources. Keeps
	 * track of how long resources have been in pool and destroys expired ones.
	 */
	private class PoolCleaner implements Runnable {

		private long expiration;

		public PoolCleaner(long expirationMillis) {
			this.expiration = expirationMillis;
		}

		/**
		 * Destroys the oldest available resource in order to get space for
		 * another one.
		 * 
		 * @return Flag indicating if there was a resource to destroy.
		 */
		public boolean destroyNextAvailableResource() {
			boolean success = false;
			synchronized (POOL_LOCK) {
				if (!availableResources.isEmpty()) {
					// The head of the list is the oldest idle resource.
					destroyResource((TimestampedResource) availableResources
							.get(0));
					success = true;
				}
			}
			return success;
		}

		/**
		 * Destroys a timestamped resource.
		 * 
		 * @param resource
		 *            Resource to destroy.
		 */
		private void destroyResource(TimestampedResource resource) {
			// POOL_LOCK is reentrant, so callers that already hold it may call this. The entry is
			// removed even when the factory's destroy fails, so the resource stops counting toward
			// the limit.
			synchronized (POOL_LOCK) {
				try {
					factory.destroyResource(resource.get());
				} catch (Throwable t) {
					// Ignored
				}
				availableResources.remove(resource);
				resourceToArgumentMap.remove(resource.get());
				trace("Destroyed resource.");
			}
		}

		/**
		 * Go through list of available resources and clean up any that have
		 * been in pool for longer than expiration period.
		 */
		public void cleanPool() {
			// For example, with an expiration of 60000 at time 1000000 the cutoff is 940000, and
			// anything returned before that is destroyed.
			long minimumLifetime = System.currentTimeMillis() - expiration;
			// Check list of available resources from the head (oldest first)
			// and remove the expired ones.
			synchronized (POOL_LOCK) {
				int expired = 0;
				// Iterates a clone because destroyResource removes entries from the real list.
				LinkedList availableClone = (LinkedList) availableResources
						.clone();
				Iterator iterator = availableClone.iterator();
				while (iterator.hasNext()) {
					TimestampedResource next = (TimestampedResource) iterator
							.next();
					if (next.getTimestamp() < minimumLifetime) {
						destroyResource(next);
						expired++;
					} else {
						break; // Further down the list will be newer, no more
						// expired resources
					}
				}
				if (expired > 0) {
					trace("Removed " + expired + " expired resource(s).");
				}
			}
		}

		/**
		 * Method started from constructor and executed in cleaner thread.
		 */
		public void run() {
			// Sweeps run every two expirations, so an idle resource may live up to about twice the
			// expiration. For example, an expiration of 30000 ms gives a sweep every 60000 ms.
			long cleanPoolMillis = 2 * expiration;
			trace("Pool cleaner set to remove expired resources every "
					+ cleanPoolMillis + " ms.");
			while (cleanPoolFlag) {
				try {
					// An interrupt only shortens this sleep; the loop continues while
					// cleanPoolFlag is set.
					Thread.sleep(cleanPoolMillis);
				} catch (InterruptedException e) {
					// Ignore
				}
				cleanPool();
			}
		}
	}

	/**
	 * Pairs a resource with the time it was returned to the pool, which is used for expiry.
	 */
	private static class TimestampedResource {

		private Object resource;

		private long timestamp;

		public TimestampedResource(Object resource, long timestamp) {
			this.resource = resource;
			this.timestamp = timestamp;
		}

		public Object get() {
			return resource;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	/**
	 * Cleaner that destroys expired and surplus resources.
	 */
	private PoolCleaner cleaner;
}
