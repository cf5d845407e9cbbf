package com.ibm.adapters.resourcecache;

/**
 * Pairs an id with the object it provides. usedRecently is the CLOCK reference flag read by
 * CapabilityList.
 */
public class Capability implements ICapability {
    protected Object id;
    protected Object provider;
    boolean usedRecently;

    /**
     * constructor for Capability
     * @param id The ID of the capability
     * @param provider The actual object provided by this capability
     */
    public Capability(Object id, Object provider) {
        this.id = id;
        this.provider = provider;
        // A new entry starts unmarked, so it can be evicted on the next sweep unless it is fetched
        // first.
        this.usedRecently = false;
    }

    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#setCapabilityId(java.lang.Object)
     */
    public void setCapabilityId(Object id) {
        // Changing the id does not update any CapabilityList hash that still maps the old id.
        this.id = id;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#getCapabilityId()
     */
    public Object getCapabilityId() {
        return this.id;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#getProvider()
     */
    public Object getProvider() {
        return provider;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#setProvider(java.lang.Object)
     */
    public void setProvider(Object xProvider) {
        provider = xProvider;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#getUsedRecently()
     */
    public boolean getUsedRecently() {
        return this.usedRecently;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.adapters.resourcecache.ICapability#setUsedRecently(boolean)
     */
    public void setUsedRecently(boolean usedRecently) {
        this.usedRecently = usedRecently;
    }
}
