package com.valredor.oda.sapoda.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static cache of Cacheable objects keyed by their identifiers.
 * A low priority background thread periodically removes expired entries.
 */
public class CacheManager {
	
	/** The order of ins. */
	private static int orderOfIns=0;
	
	/** The cache hash map. */
	private static HashMap cacheHashMap=new HashMap();
    
    static{
        // Background sweeper started once when the class loads. Every 5000 ms it drops entries
        // whose isExpired returns true. Any exception escaping the loop ends the thread, and
        // sweeping then stops for the life of the class.
        Thread t;
        try{
            t=new Thread(new Runnable(){                
                int milliSecondSleepTime=5000;
                public void run(){	
                    try{
                        do{
                            synchronized(CacheManager.class){
                            Iterator keys=cacheHashMap.keySet().iterator();
                            while(keys.hasNext()){
                                Object key=keys.next();
                                Cacheable cachedObj = (Cacheable)cacheHashMap.get(key);
                                // Removing through the iterator rather than the map keeps the
                                // keySet iteration valid.
                                if(cachedObj.isExpired())
                                    keys.remove();
                            }
                            }
                            Thread.sleep(milliSecondSleepTime);
                        }while(true);
                    }
                    catch(Exception e){
                    	e.printStackTrace();
                    }
                }
            });
            // Lowest priority, so the sweep competes as little as possible with callers of the
            // cache.
            t.setPriority(Thread.MIN_PRIORITY);
            t.setDaemon(true);
            t.start();
        }
        catch(Exception e){
            System.out.println("CacheManager: "+e);
        }
    }    
    /**
     * Put an object into the cache, keyed by its identifier
     * @param cachedObj      
     */
    public static synchronized void putCache(Cacheable cachedObj){
    	// An identifier already present is replaced, yet the counter still increments. It counts
    	// insertions, not entries. The counter is not stored on cachedObj; FIFO removal reads each
    	// entry's own getOrderOfIns.
    	cacheHashMap.put(cachedObj.getIdentifier(), cachedObj);  
        orderOfIns++;
    }
    
    /**
     * Get the cache from the cache manager     *     
     * @param key      
     * @return Cacheable      
     */
    public static synchronized Cacheable getCache(Object key){
        Cacheable cachedObj=(Cacheable)cacheHashMap.get(key);
        if(cachedObj==null)
        	return null;
        else
        	return cachedObj;
    }
    
    /**
     * clean the cache
     */
    public static synchronized void cleanCache(){
       cacheHashMap.clear();
    }
    
    /**
     * get the cache 's identifiers
     */
    public static synchronized Object[] getIDs(){
    	 return cacheHashMap.keySet().toArray();
    }
    
    /**
     * get the number of insertions made into the cache.
     */
    public static int getLastOrderOfInsertion(){
    	return orderOfIns;
    }
    
    /**
     * check whether the Cache Manager is empty.
     */
    public static synchronized boolean isEmpty(){
    	if(cacheHashMap.size()>0)
    		return false;
    	else return true;
    }
    
    /**
     * Remove the oldest entries until the cache size is within the limit
     * @param maxMemoryForCache
     */
    public static synchronized void checkCacheSize(int maxMemoryForCache){
        // Each pass removes one entry and recomputes the size. maxMemoryForCache should be zero or
        // more, since an empty cache reports size 0.
        while(getCacheSize()>maxMemoryForCache){
           performFIFOonCache(getIDs());
        }
    }
    
    /**
     * Return cache size calculated as the sum of the lengths of the first
     * string array held by each cached object
     * @return cache size
     */
    public static synchronized int getCacheSize(){
         int cacheSize=0;
         final Object[] identifiers=getIDs();
         for(int p=0; p<identifiers.length; p++){
              // Every entry must be a CachedObject whose object is a Vector holding a String[] at
              // index 0, or the casts throw ClassCastException. Lookup goes by toString, so keys
              // must equal their string form. Arrays of length 3 and 5 give a size of 8.
              String[] arrayString=(String[])((Vector)((CachedObject)getCache(identifiers[p].toString())).object).get(0);
              cacheSize+=arrayString.length;
         }
         return cacheSize;
    }
    
    /**
     * Remove the entry with the lowest order of insertion from the cache
     * @param identifiers
     */
    public static synchronized void performFIFOonCache(final Object[] identifiers){
         ArrayList orderOfInsertion=new ArrayList(cacheHashMap.size());
         HashMap orderOfInsertionMap=new HashMap();
        
         Cacheable cachedObj=null;
         // The loop bound is the live map size, so identifiers must hold at least that many keys.
         for(int p=0;p < cacheHashMap.size();p++){
               cachedObj=(Cacheable)cacheHashMap.get(identifiers[p]);
               // Keyed by order, so entries sharing an order keep only the last identifier seen.
               orderOfInsertionMap.put(new Integer(cachedObj.getOrderOfIns()), identifiers[p].toString());
         }
         orderOfInsertion.addAll(orderOfInsertionMap.keySet());     
         // Ascending sort puts the lowest order first. With orders 4, 1 and 7, the entry with 1 is
         // removed.
         Collections.sort(orderOfInsertion);
         
         Object keyOfTheCacheToBeRemoved=orderOfInsertionMap.get(orderOfInsertion.iterator().next());
         cacheHashMap.remove(keyOfTheCacheToBeRemoved);
   }         
}
