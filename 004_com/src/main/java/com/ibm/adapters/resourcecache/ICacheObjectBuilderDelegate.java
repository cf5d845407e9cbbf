package com.ibm.adapters.resourcecache;

/**
 * 
 * Delegate used by the ResourceCache to create the objects held by its resources
 *
 */
public interface ICacheObjectBuilderDelegate {
   /**
    * Creates the array of objects used by the ResourceCache 
    * @param size The number of elements to create
    * @return Object The array of new elements
    * @throws Exception
    */
   public Object [] buildArray(int size) throws Exception;
}
