package com.ibm.adapters.resourcecache;

/**
 * Plain holder with no locking of its own; ResourceCache guards inUse with its synchronized
 * methods.
 */
public class Resource implements IResource {
    protected boolean inUse;
    protected Object containedRes;
    protected ICapabilityList capList;
    
    /**
     * constructor for Resource. 
     * @param containedRes The object being made available by the Resource.
     * @param capList The capabilities being associated with the Resource. Setting the capList to
     * null indicates that the Resource has no Capabilities.
     */
    public Resource(Object containedRes, ICapabilityList capList) {
        // A null capList means no capabilities; ResourceCache passes null in simple mode.
        this.capList = capList;
        this.containedRes = containedRes;
        this.inUse = false;
    }

    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResource#getCapabilities()
     */
    public ICapabilityList getCapabilities() {
        return capList;
    }

    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResource#getContainedResource()
     */
    public Object getContainedResource() {
        return containedRes;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResource#setContainedResource(java.lang.Object)
     */
    public void setContainedResource(Object containedRes) {
        this.containedRes = containedRes;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResource#setInUse(boolean)
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.IResource#getInUse()
     */
    public boolean getInUse() {
        return inUse;
    }
}
