package com.valredor.connectors.mqworkflow.resmng;

import java.util.Map;

/**
 * Creates and destroys the resources that a {@link ResourcePool} hands out.
 */
public interface ResourceFactory {

	/**
	 * Creates a new resource from the given name-value pairs.
	 */
	Object createResource(Map args) throws CreateResourceException;

	/**
	 * Releases a resource that the pool no longer keeps.
	 */
	void destroyResource(Object resource) throws Throwable;
}
