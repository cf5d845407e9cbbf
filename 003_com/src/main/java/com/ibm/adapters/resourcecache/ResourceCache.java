package com.ibm.adapters.resourcecache;

import java.util.List;

/**
 * Implementation of IResourceCache
 *
 */
public class ResourceCache implements IResourceCache {
	
	/** All resources in the cache */
	protected IResource[] resources;
	/** Is this a simple cache ? */
	protected boolean simpleCache;
	/** The delegate that builds the objects in the cache */
	protected ICacheObjectBuilderDelegate cacheBuilder;
	
	/**
	 * Constructor
	 * @param cacheSize		number of items in the cache
	 * @param cacheBuilder	the delegate that creates the objects in the cache
	 * @param simpleCache	true if the cache is a simple cache
	 */
	public ResourceCache(int cacheSize,ICacheObjectBuilderDelegate cacheBuilder,boolean simpleCache) throws Exception {
		// Both fields must be set before build runs, because build reads them.
		this.cacheBuilder= cacheBuilder;
		this.simpleCache = simpleCache;
		this.build(cacheSize);
	}
	
	/**
	 * Build the cache
	 * @param cacheSize	the number of items in the cache
	 * @throws Exception If an exception comes out of a delegate
	 */
	protected void build(int cacheSize) throws Exception {
		// The delegate must return at least cacheSize objects or the loop throws
		// ArrayIndexOutOfBoundsException; extra objects are ignored. A simple cache gives each
		// resource a null capability list, which is why the capability searches return early for
		// it.
		resources = new Resource[cacheSize];
		Object[] cacheObjects = cacheBuilder.buildArray(cacheSize);
		for (int i=0;i<resources.length; i++) {
			CapabilityList list = null;
			if (! simpleCache) {
				list = new CapabilityList();
			}
			resources[i] = new Resource(cacheObjects[i],list);
		}
	}
		
	/**
	 * Gets a resource from the cache that has the nominated capability
	 * and the lowest number of capabilities (thereby keeping more capable 
	 * connections available)
	 * @param capability the capability required
	 * @return a resource from the cache (or null)
	 */
	public synchronized IResource getResourceWithCapability(Object capability) {
		// simple cache 
		if (simpleCache) {
			return null;			// not supported against simple cache
		}
		
		// lowest number of capabilities, initially highest possible
		int lessCapabilities = Integer.MAX_VALUE;
		IResource candidate = null;
		for (int i=0; i<resources.length ; i++) {
			if (!resources[i].getInUse()) {
				// is desired capability present
				ICapabilityList caps = resources[i].getCapabilities();
				if (caps.hasCapability(capability)) {
					// Strict less-than keeps the earliest of equal candidates. For example, free
					// resources at indexes 0, 1 and 2 with sizes 3, 1 and 1 give the one at index
					// 1.
					if (caps.size() < lessCapabilities) {
						lessCapabilities = caps.size();
						candidate = resources[i];
					}
				} 
			} 
		}
		if (candidate != null) {
			// The slot is claimed inside the synchronized method, so two callers cannot both
			// receive it.
			candidate.setInUse(true);
		}
		return candidate;
	}
	
	/**
	 * Gets the "most capable" resource from the cache.
	 * Currently looks only at the first capability in the list.
	 * (Not a simple cache)
	 * @param l the capabilities required
	 * @return a resource from the cache (or null)
	 */
	public synchronized IResource getMostCapableResource(List l) {
		// l must be non-empty or get(0) throws, and only the first entry is used. The nested
		// synchronized call reenters the same lock.
		return this.getResourceWithCapability(l.get(0));
	}
	
	/**
	 * Gets the least "capable" resource from the cache.
	 * @return a resource from the cache (or null)
	 */
	public synchronized IResource getLeastCapableResource() {
		// shortcut for simple cache
		if (simpleCache) {
			return getFirstAvailableResource();
		}
		
		// not a simple cache
		IResource candidate = null;
		// Starting at MAX_VALUE lets any free resource qualify, so null comes back only when every
		// slot is in use or the cache is empty.
		int leastCapabilities = Integer.MAX_VALUE;
		int capsSize;
		
		// check all resources 
		for (int i=0;i<resources.length;i++) {
			if (!resources[i].getInUse()) {
				// not in use so could be a candidate
				ICapabilityList caps = resources[i].getCapabilities();
				// see if this has the least number of capabilities
				capsSize = caps.size();					// optimise by getting size once 
				if (capsSize < leastCapabilities) {
					// remember lower size
					leastCapabilities = capsSize;
					candidate = resources[i];
				}
			}
		}
		// got a resource ? mark it as in use
		if (null != candidate) {
			candidate.setInUse(true);
		}
		return candidate;
	}
	
	/**
	 * Gets the first available Resource in the cache.
	 * @return a resource from the cache (or null)
	 */
	public synchronized IResource getFirstAvailableResource() {
		// search the entire cache
		for (int i=0; i<resources.length; i++) {
			// is this connection in use
			if (!resources[i].getInUse()) {
				// not in use, so return it and mark in use
				resources[i].setInUse(true);
				return resources[i];
			}
		}
		// nothing available right now
		return null;
	}
	
	/**
	 * Return a resource in to the cache
	 * @param resource The IResource to be returned to the cache 
	 */
	public synchronized void returnResource(IResource resource) {
		if (resource != null) {
			// mark it as available (even if not part of this cache). 
			resource.setInUse(false);
		}
	}
	
	/**
	 * Checks to see if a resource is already in the cache
	 * @return true if not in the cache, false otherwise.
	 */
	protected boolean resourceNotInCache(IResource resource) {
		
		// Compares by identity, so an equal but different object counts as not in the cache.
		for (int i=0; i< resources.length; i++) {
			// this the nominated resource ? if so its in the cache
			if (resource == resources[i]) {
				return false;
			}		
		}
		// must not be in the cache
		return true;
	}
}
