package com.valredor.connectors.sap.sapalemodule;

/**
 * BO : File records
 */
class FileRecord     
{
	/**
	* Name of the Source file
	*/
	String fileName = null;
	
	/**
	 * Workunit corresponding to the input file
	 */
	Workunit workunit = null;
	
	/**
	* All are default as FALSE
	*/
	boolean SUCCESS = false;
	/**
	 * Outcome flags for the file. Nothing in this class keeps them mutually exclusive.
	 */
	boolean FAILURE = false;
	boolean UNSUB = false;
	boolean PARTIAL = false ;
	

	/**
	 * Workunits corresponding to the input file
	 */
	Workunit [] workunits =  null ;	
	
}/* FileRecord */
