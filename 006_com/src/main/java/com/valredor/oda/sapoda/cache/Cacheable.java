package com.valredor.oda.sapoda.cache;

/**
 * An object that can be held by the CacheManager.
 */
public interface Cacheable {
	
	/**
	 * Method isExpired.
	 * @return If the object should be removed from the cache.
	 */
	public boolean isExpired();
	
	/**
	 * get object identifier.
	 * @return object identifier
	 */
	public Object getIdentifier();
	
	/**
	 * get order of insertion int value
	 * @return integer value of order of insertion
	 */
	public int getOrderOfIns();
}
