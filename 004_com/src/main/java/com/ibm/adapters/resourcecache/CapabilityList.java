package com.ibm.adapters.resourcecache;

import java.util.HashMap;

/**
 * @see com.ibm.adapters.resourcecache.ICapabilityList
 * 
 * Implements a CapabilityList based on the CLOCK algorithm, An array is used to represent a
 * a cycle. a flag is associated indicating whether each entry has been recently used.
 * A clock pointer keeps track of the current position in the cycle.  The pointer is advanced around the
 * clock cycle when eviction is necessary until it finds an entry whose usedRecently flag is false.
 * The old entry is evicted and is replaced by the new one.
 *
 */

public class CapabilityList implements ICapabilityList { 
	protected ICapability[] capArray;
	protected HashMap capHash;
	
	protected int clkPtr; //clock pointer
	/**
	 * Static, so the capacity is shared by every list; changing it resizes all lists created
	 * afterwards.
	 */
	protected static int capacity = 64;
	/**
	 * Until the list is full, clkPtr also counts the entries. Once isFull is set, it acts only as
	 * the clock hand.
	 */
	protected boolean isFull; //Boolean to indicate if list is full. if array is full: true if size == capacity
	
	/**
	 * constructor for CapabilityList.
	 */
	public CapabilityList() {
		// The runtime array type is Capability[], so inserting any other ICapability
		// implementation throws ArrayStoreException.
		capArray = new Capability[CapabilityList.capacity];
		capHash = new HashMap();
		clkPtr = 0;
		isFull = false;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.ICapabilityList#getCapability(java.lang.Object)
	 */
	public ICapability getCapability(Object capabilityId) {
		Integer capIndex = (Integer) capHash.get(capabilityId);
		if (capIndex == null) {
			return null;
		}
				
		ICapability retVal = capArray[capIndex.intValue()];
		// Only getCapability marks an entry as used; hasCapability leaves the flag alone.
		retVal.setUsedRecently(true);
		return retVal;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.ICapabilityList#hasCapability(java.lang.Object)
	 */
	public boolean hasCapability(Object capabilityId) {		
		Integer capIndex = (Integer) capHash.get(capabilityId);		
		if (capIndex == null) {
			return false;
		}
		return true;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.ICapabilityList#insert(com.ibm.adapters.resourcecache.ICapability)
	 */
	public void insert(ICapability insertCapability) {
		int index;
		if (isFull) {					
			index = makeRoom();
		}
		else {
			index = size();
		}
		// Inserting an id that is already present remaps it to the new slot, while the earlier
		// slot stays occupied.
		capHash.put(insertCapability.getCapabilityId(), new Integer(index));			
		capArray[index] = insertCapability;
		
		//keep track of the clock pointer position, wrap around if necessary
		clkPtr = clkPtr+1;
		//is full after clock pointer goes through array one time
		if (clkPtr == capacity()) {
			// With capacity 64, the 64th insert wraps clkPtr to 0. From then on each insert
			// replaces the slot makeRoom chose and moves the hand one past it.
			isFull = true;
			clkPtr = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.ICapabilityList#size()
	 */
	public int size() {
		return (isFull? capacity() : clkPtr);
	}

	/* (non-Javadoc)
	 * @see com.ibm.adapters.resourcecache.ICapabilityList#capacity()
	 */
	public int capacity() {
		return capacity;
	}

	/**
	 * remove the capability at the given index
	 * @param index
	 */
	protected void eject(int index) {
		//It is possible to check the capability being ejected to see if it should be persisted here.
		Object capId = this.capArray[index].getCapabilityId();
		// Only the hash mapping that points at this slot is removed; insert overwrites the array slot.
		if (new Integer(index).equals(capHash.get(capId))) {
			capHash.remove(capId);
		}
	}
	
	/**
	 * method for finding room in the capability list when capacity has been reached and
	 * a new capability is being inserted.
	 * @return The index at which the new capability should be inserted
	 */
	protected int makeRoom() {
		
		//Traverse clock until a capability with usedRecently = false is found
		while(this.capArray[clkPtr].getUsedRecently()) {						
			// Clearing flags as the hand passes guarantees the loop stops within one full cycle.
			this.capArray[clkPtr].setUsedRecently(false);
			clkPtr = (clkPtr + 1) % capacity();
		}
		
		//Found an entry with it's usedRecently == false
        //eject it
        eject(clkPtr);
		
		return clkPtr;
	}
	
    /**
     * Returns the internal array itself, so changes made by the caller alter the list.
     */
    public ICapability[] getCapabilityArray() {
    	return capArray;
    }

}
