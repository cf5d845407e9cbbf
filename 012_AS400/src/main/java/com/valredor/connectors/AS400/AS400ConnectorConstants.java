/*
 * Defines four string constants naming the retrieve, update, create and delete operations.
 */
package com.valredor.connectors.AS400;

/**
 * This interface defines various constants.
 */

public interface AS400ConnectorConstants {

	/**
	 * Values are case-sensitive, so any string comparison must match this capitalization exactly.
	 */
	public final static String RETRIEVE = "Retrieve";
	public final static String UPDATE = "Update";
	public final static String CREATE = "Create";
	public final static String DELETE = "Delete";

	
}
