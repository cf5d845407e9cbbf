package com.valredor.connectors.jtext;

import CxCommon.BusinessObjectInterface;

/**
 * Represents the Workunit i.e. unit of data that is processed by Jtext
 **/
public class Workunit {

	public static final String COPYRIGHT =
	    "(C) Copyright IBM Corporation 2003.";

  public BusinessObjectInterface bo;
  public String boName;		// Name of the Business Object

  /** boString is the string of data formatted into a business object */
  public String boString;

  /** source is the data read from the drop in directory but used when
     management object is a non-formatter, read as raw data when
     management object is a formatter **/
  public String source;

  /** Data from the application that is to be added to the work item
      before being sent back to the connector controller. **/
  public String endBO;

  /** error messages - when status is not success **/
  public String comment;

  /** work unit status **/
  public int status;
    /**
     * Status codes for the status field. The constructor uses -1 to mean no status has been set
     * yet.
     */
    public static final int STATUS_RAW = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL_FORMATTER = 2;
    public static final int STATUS_FAIL_SUBSCRIPTION = 3;
    public static final int STATUS_FORMATTED_SUCCESS = 4;
  
  public int seq;		// sequence number

  /** totalBOs is the total number of BOs in a workunit
   *	This value is set at the time when a file is opened. */
  public int totalBOs;	// Total no of BOs
  
  /** noOfEOL indicates the extraneous EOLs read in the InputStream 
   *	and to be reused for the next workunit */
  public int noOfEOL;	// No. of extraneous EOLs read

  /** Last processed work unit. This indicates if all workunits are
      complete so the file can be closed. */
  public boolean lastWorkUnit;

  /** Determines whether to add the workunit to the ASI Post list */
  public boolean post;
  
  /**
   * this determines if it is normal or special BO representation
   * normal implies that the attribute is flat
   * eg. {Attr1, Attr2}
   * It is assumed that the attributes are all at the same level
   * special implies that the attribute is non flat
   * eg. {Parent.Attr1, Parent.Attr2}
   * also {Parent.Attr3.Attr4, Attr1}
   */
  public int listType;

  /**
   * Status starts at -1, which matches none of the STATUS_ constants, so an untouched workunit can
   * be told apart from a raw one. Post defaults to true, so a workunit goes on the post list
   * unless a caller clears it.
   */
  public Workunit()
  {
    status = -1;
    lastWorkUnit = false;
    totalBOs = 0;
    noOfEOL = 0;
    post = true;
  }
  
  /**
   * Stays null until a caller fills it.
   */
  public byte[] arrBOBytes = null;

  public boolean isLargeObject = false; 	// if it is a large object
  public boolean archiveOnly = false;	// if only archival is needed
}
