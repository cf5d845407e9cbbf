package com.ibm.adapters.resourcecache;

/**
 * ICapabilityList
 * 
 * Represents an instance of a capability list. It implements the notion of an ability to place
 * Capabilities (which may represent any thing for which a functional Capability is supported) 
 * into a list. The base class does not deal with the concept of eviction when the Capability
 * list is full. classes that override this might choose various different mechanisms for evicting
 * one Capability from the list in order to make room for another.  
 *
 */
public interface ICapabilityList {
    /**
     * Method for getting a capability for a given capabilityId
     * @param capabilityId The ID of the capability wanted
     * @return ICapability the requested capability. null if not found
     */
	public ICapability getCapability(Object capabilityId);
	
	/**
	 * Whether the Resource has a given capability or not
	 * @param capabilityId The id of the capability we are looking for
	 * @return true if resource has a capability for the capabilityId given. false otherwise
	 */
	public boolean hasCapability(Object capabilityId);
		
	/**
	 * inserts a capability into the list when the list is not full. method for inserting the capability 
	 * when the CapabilityList is full is denoted by makeRoom()
	 * @param insertCapability The capability to be inserted
	 */
	public void insert(ICapability insertCapability);
	
	/**
	 * Returns the current number of capabilities in use.
	 * @return the size of the list as an integer
	 */	
	public int size();
	
	/**
	 * returns the capacity of the array being used to store the capabilities
	 * @return arrayCapacity the size of the array when full as an integer
	 */
	public int capacity();
}
