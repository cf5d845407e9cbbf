package com.ibm.adapters.resourcecache;

/**
 * Represents a Resource's capability to support a certain functionality.
 * The ID of the Capability is used for quick lookup
 *
 */
public interface ICapability {
    /**
     * setter method for the ID. default implementation just sets the member variable to incoming value.
     * It is up to the classes implementing ICapability to determine whether they want to update a cache.
     * @param id
     */
    public void setCapabilityId(Object id);
    
    /**
     * getter method for the ID. default implementation just returns the member variable
     * @return Object The ID of the Capability
     */
    public Object getCapabilityId();

    /** 
     * getter method for the Capability. default implementation just returns the member variable
     * @return Object The object the Capability provides
     */
    public Object getProvider();
    
    /** 
     * default setter method for the Capability. Allows a new Object to be plugged-in to the Capability.
     * It is up to the classes implementing ICapability to determine whether they want to update a cache.
     * @param newProvider The new object to be plugged-in to the Capability
     */
    public void setProvider(Object newProvider);
    
    /**
     * Returns whether the Capability has been used recently.
     * @return boolean True if the Capability has been used recently.
     */
    public boolean getUsedRecently();
    
    /**
     * Allows for the recent use of this Capability to be set. (e.g. set to true after use and
     * set to false when it is queued for replacement.)
     * @param usedRecently The value of the new 'used recently' condition
     */
    public void setUsedRecently(boolean usedRecently);
}
