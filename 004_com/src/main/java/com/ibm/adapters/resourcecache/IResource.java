package com.ibm.adapters.resourcecache;

/**
 * A resource is an object to which the IResourceCache 'owns' access to. When reserved for use by
 * a thread they should not be able to be reserved by any other thread until they have been returned
 * to the IResourceCache.
 * A combination of the elements returned by getContainedResource, getCapabilities, setInUse, and 
 * getInUse should allow for the complete specification of the object in the cache if that is 
 * necessary. If a cacheBuilder is implemented for the ResourceCache which can work independent of
 * manually coded receipes what is needed is an ability to get a serialized version of the 
 * IResource and all the objects it contains including the object returned from
 * getContainedResource and all the object's in the IResource's CapabilityList.
 *
 */
public interface IResource {
    /**
     * method for access to any Capabilities which this resource supports.
     * @return ICapabilityList the capability list object associated with the given resource
     */
    public ICapabilityList getCapabilities();
    
    /**
     * method for access to the resource which is cached
     * @return Object
     */
    public Object getContainedResource();
    
    /**
     * Method for setting the contained resource. Allows for a new object to be plugged-in
     * to the Resource.
     * @param cacheable The new object to be contained by the Resource
     */
    public void setContainedResource(Object cacheable);
    
    /**
     * Set the in-use state of the Resource (for use by the owner of this Resource)
     * @param inUse boolean value to indicate whether the Resource is in-use or not
     */
    public void setInUse(boolean inUse); //should be synchronized by owner
    
    /**
     * Get the in-use state of the Resource
     * @return boolean value to indicate whether the Resource is in-use or not
     */
    public boolean getInUse(); //should be synchronized by owner or by implementation
}
