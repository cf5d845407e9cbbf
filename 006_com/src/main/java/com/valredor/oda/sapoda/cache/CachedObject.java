package com.valredor.oda.sapoda.cache;

/**
 * A cache entry that never expires.
 */
public class CachedObject implements Cacheable  {
	
	/** The order of insertion. */
	private int orderOfInsertion=0;
	
	/** The identifier. */
	private Object identifier=null;
	
	/** The object. */
	public Object object=null;
	
		
	/**
	 * create CachedObject
	 * @param cacheFileObject
	 * @param identifier
	 * @param orderOfInsertion
	 */
	public CachedObject(Object cacheFileObject, Object identifier, int orderOfInsertion){
		// Stores the reference it is given.
		this.object=cacheFileObject;	
		this.identifier=identifier;
		// Supplied by the caller. CacheManager's FIFO removal takes the lowest value first.
		this.orderOfInsertion=orderOfInsertion;
	}
	
	/* (non-Javadoc)
	 * @see com.valredor.oda.sapoda.cache.Cacheable#isExpired()
	 */
	public boolean isExpired(){
		
		// Never expires, so the background sweep never removes it. Only cleanCache or FIFO removal
		// does.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.valredor.oda.sapoda.cache.Cacheable#getIdentifier()
	 */
	public Object getIdentifier(){
		return identifier;
	}
	
	/* (non-Javadoc)
	 * @see com.valredor.oda.sapoda.cache.Cacheable#getOrderOfIns()
	 */
	@Override
	public int getOrderOfIns() {
		return orderOfInsertion;
	}

}
