package com.ibm.adapters.resourcecache;

import AppSide_Connector.JavaConnectorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fixed-size pool. Every reservation method is synchronized on the cache, so a free resource is
 * marked in use before another thread can claim it.
 */
public class ResourceCache implements IResourceCache {
    protected IResource [] resources;
    protected boolean simpleCache; //true means treat each resource as having no capabilities
    protected ICacheObjectBuilderDelegate cacheBuilder;
    
    /**
     * Constructor for the ResourceCache. Takes a
     * class and a flag that determines whether each object is treated as having capabilities
     * and parameters necessary for construction or not.
     * @param size The maximum number of items in the cache
     * @param simpleCache If true each resource is treated as having no capabilities and all invocations of methods which get resources by 
     * capability will treat capability id's param as irrelevant.
     * @param cacheBuilder Used to build elements in the cache array
     */
    public ResourceCache(int size, ICacheObjectBuilderDelegate cacheBuilder, boolean simpleCache) throws Exception {
        this.cacheBuilder = cacheBuilder;
        this.simpleCache = simpleCache;
        // The builder must return at least size elements, or build throws
        // ArrayIndexOutOfBoundsException.
        build(size);
    }
    
    /**
     * Builds the cache array with the size passed in
     * @param size number of items in the cache
     */
    protected void build(int size) throws Exception {
       // The runtime type is Resource[], so only Resource instances can be stored here.
       resources = new Resource[size];
       Object[] cacheObjects = cacheBuilder.buildArray(size);
       for (int i = 0; i < resources.length; i++) {
           ICapabilityList xList = null;
           // In simple mode capability lists are null, so capability lookups must check
           // simpleCache before dereferencing them.
           if (!simpleCache) xList = new CapabilityList(); //the list of capabilities associated with the object
           resources[i] = new Resource(cacheObjects[i], xList);
       }
    }
        
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResourceCache#getResourceWithCapability(java.lang.Object)
     */
    public synchronized IResource getResourceWithCapability(Object capabilityId) {
        // A simple cache never matches by capability; callers get null and must use another
        // getter.
        if(simpleCache) { //each resource has no capabilities.
           return null;
        }
        //find the most homogeneous not in use resource for the capability passed in
        int reqSize = Integer.MAX_VALUE; //the minimum capability size found so far
        IResource currResource = null;
        IResource foundResource = null;
		
        for (int i = 0; i < resources.length; i++) {
           currResource = this.resources[i];
           if (!currResource.getInUse()){
              ICapabilityList capabilityList = currResource.getCapabilities();
              // Picks the free resource holding the id with the fewest capabilities; with sizes 5
              // and 3, the size-3 resource wins. The strict comparison sends ties to the lowest
              // index.
              if (capabilityList.hasCapability(capabilityId) && capabilityList.size() < reqSize) {
                 reqSize = capabilityList.size();
                 foundResource = currResource;
              }//if capabilityList found
           }//if not in use
        }//for each resource
		
        if(foundResource != null){ //found a suitable item and haven't returned 
           // Reserved while still holding the cache lock, so no other caller can take it.
           foundResource.setInUse(true);
        }
        return foundResource;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResourceCache#getMostCapableResource(java.util.List)
     */
    public synchronized IResource getMostCapableResource(List capabilityIds) {
       // Only the first id is used; an empty list throws IndexOutOfBoundsException.
       return getResourceWithCapability(capabilityIds.get(0)); //TODO: modify to traverse list of ids
    }

    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResourceCache#getLeastCapableResource()
     */    
    public synchronized IResource getLeastCapableResource() {
        if(simpleCache) {
          // The nested call is also synchronized; Java locks are reentrant, so this cannot
          // deadlock.
          return getFirstAvailableResource(); //caller doesn't care which resource they get
        }

        //find the not in use resource with the fewest capabilities
        IResource retResource = null;        
        int minCapSize = Integer.MAX_VALUE; //the minimum capability size found so far
        IResource currResource = null;        
        for (int i = 0; i < resources.length; i++) {
           currResource = this.resources[i];
           if (!currResource.getInUse()){
              ICapabilityList capabilityList = currResource.getCapabilities();
              // Ties go to the lowest index; null is returned only when every resource is in use.
              if (capabilityList.size() < minCapSize) {
                 minCapSize = capabilityList.size();
                 retResource = currResource;
              }
           }
        }
        if(retResource != null){ //have a suitable item and haven't returned 
           retResource.setInUse(true);
        }    
        return retResource;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResourceCache#getFirstAvailableResource()
     */
    public synchronized IResource getFirstAvailableResource() {
        for (int i = 0; i < resources.length; i++) {
            if (!(this.resources[i]).getInUse()){
               this.resources[i].setInUse(true);
               return resources[i];
            }
        }
        return null; //no resource available
    }    
    
	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.IResourceCache#returnResource(com.ibm.adapters.resourcecache.IResource)
	 */
	public synchronized void returnResource(IResource resource) {
		//ensure the resource being returned is in this cahce? -- It is easier to check for null --
		//it isn't clear that input validation here is a necessary expense.
		if(resource != null) {
		  // Any non-null resource is marked free without checking that it belongs to this cache;
		  // null is ignored.
		  resource.setInUse(false);
		}
	}      
    
    /**
     * returns true if the resource is not in the array of resources
     * @param resource
     * @return boolean
     */
    protected boolean resourceNotInCache(IResource resource){
      for (int i = 0; i < resources.length; i++) {
         // Identity comparison, so an equal but distinct object counts as not cached.
         if(resource == resources[i]){ //found a match - instances are equal
            return false;
         }
      }
      return true; //none of the resources in array were a match
    }
    
    /**
     * Reads another cache's fields without its lock. Capability ids of any type are traced through
     * their string form. Each getCapability call also marks that entry used, which
     * shifts eviction order.
     */
    public void printResources(ResourceCache resourceCache){
        ICapability capability = null;
        IResource resource = null;
        IResource[] resourceLocal = resourceCache.resources;
        HashMap capHash = null;
        CapabilityList capList = null;
        Object capabilityId = null;
        Object capabilityProvider = null;
        String lineSeparator = System.getProperty("line.separator");
                                
        StringBuffer messageBuf = new StringBuffer();
        
        messageBuf.append("Started printing ResourceCache");
        
        // Nothing is traced when the array is null.
        if(resourceLocal == null) return;
        
        for (int i = 0; i < resourceLocal.length; i++) {
            resource  = resourceLocal[i];
            boolean inUse = resource.getInUse();
            Object object = resource.getContainedResource();
            // Resources holding a null object are skipped, together with their capabilities.
            if(object != null){
                messageBuf.append("_______________________________________________" + lineSeparator);
                messageBuf.append("" + object + ":inUse:" + inUse + lineSeparator); 
                capList = (CapabilityList)resource.getCapabilities();
                if(capList != null){
                    capHash = capList.capHash;
                    if(capHash != null){
                        Set capIdKeys = capHash.keySet();
                        for (Iterator iter = capIdKeys.iterator(); iter.hasNext();) {
                            capabilityId = iter.next();
                            capability = capList.getCapability(capabilityId);
                            capabilityProvider = capability.getProvider();
                            messageBuf.append("" + capabilityId + ":" + capabilityProvider + " ," + lineSeparator);
                       }                       
                    }
                }
            }
        }
        messageBuf.append("_______________________________________________" + lineSeparator);                           
        messageBuf.append("Finished printing ResourceCache");        
        messageBuf.append(lineSeparator);        
        JavaConnectorUtil.traceWrite(5, messageBuf.toString());    
    }
}
