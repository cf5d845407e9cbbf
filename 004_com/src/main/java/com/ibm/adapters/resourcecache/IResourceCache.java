package com.ibm.adapters.resourcecache;

import java.util.List;

/**
 * 
 * A class implementing this interface is one which contains an array of IResource.
 *
 */
public interface IResourceCache {
  
	/**
	 * Retrieves a resource of a certain type from the cache. 
	 * @param capabilityId an ID to be used in finding the correct resource
	 * @return The object retrieved from the cache or null if none found
	 */
	public IResource getResourceWithCapability(Object capabilityId);
	
	/**
	 * Retrieves the most capable resource of a certain type from the cache from the list given. 
	 * @param capabilityIds A list of ID's to be used in finding the correct resource
	 * @return The object retrieved from the cache or null if none found
	 */	
	public IResource getMostCapableResource(List capabilityIds);
  
	/**
	 * Retrieves the least capable resource from the cache. 
	 * @return The object retrieved from the cache or null if none found
	 */	
	public IResource getLeastCapableResource();
	
	/**
	 * Retrieves the first resource found to be available. Useful primarily when
	 * the caches are implemented without capabilities. 
	 * @return The object retrieved from the cache or null if none found
	 */	
	public IResource getFirstAvailableResource();	
	
    /**
     * method for returning a resource to the cache. the resource is no longer used by the client
     * @param resource The resource used and released by the client
     */
	public void returnResource(IResource resource);
}
