/*
 * Turns the text of an IDoc schema into ODK business object definitions. generateBO splits the
 * buffer into trimmed lines and passes them to buildObjects. buildObjects walks the lines using
 * keyword-driven local state, calls itself at each BEGIN_GROUP and returns at the matching
 * END_GROUP. Control, data and status record blocks become definitions in gRecordList; segments
 * and a container definition go into gBoList; END_IDOC wraps the top parent with
 * createParentWrapper. Each newly registered definition is also appended to the caller's vector
 * through gBoReturnList. All parsing state is static and is reset by each generateBO call, so two
 * calls running at the same time would mix their state.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKException;
import com.valredor.ODK.ODKUtility;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   Creates Business Objects based on an SAP IDoc definition.
*/
public class SAPAleBoGen
{
	/**
	 * Assigned by the constructor and used by every static method for tracing and messages, so an
	 * instance must be constructed before generateBO is called.
	 */
	public static	ODKUtility odkUtil = null;
	/**
	 * Used by createAttribute to turn a field's TEXT value into an attribute name.
	 */
	private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();

	/**
	 * Set by BEGIN_IDOC; a LEVEL line seen while it is false fails with message 4108.
	 */
	private static boolean gIDocFound = false;
	/**
	 * True between BEGIN_SEGMENT_SECTION and END_SEGMENT_SECTION; a BEGIN_IDOC outside that span
	 * throws 4104.
	 */
	private static boolean gIDocSection = false;
	/**
	 * True between the record section markers; while it is set, createAttribute leaves the byte
	 * offset out of a field's app text.
	 */
	private static boolean gRecordSection = false;
	private static boolean gFirstSegmentFound = false;
	/**
	 * Records whether the current IDoc's container definition exists yet, so only the first
	 * BEGIN_GROUP or BEGIN_SEGMENT creates it; BEGIN_IDOC clears it.
	 */
	private static boolean gCwDataSet = false;
	
	/**
	 * Line index shared across recursion levels: a caller sets it to the line after BEGIN_GROUP,
	 * and the callee sets it to the index of its END_GROUP so the caller can resume there.
	 */
	private static int gMasterCounter = 0;
	
	/**
	 * Set from the BEGIN_IDOC value and extended by EXTENSION; for example, prefix "p_" with
	 * BEGIN_IDOC ABC01 and EXTENSION X1 gives app info "ABC01,Ext=X1", name "p_abc01_x1" and type
	 * "abc01_x1".
	 */
	private static String gIDocBoAppInfo = new String();  // header contents
	private static String gIDocBoName = new String();
	private static String gIDocType = new String();

	private static String gTopLevelAppText = new String();
	private static String gTopLevelIsRequired = new String();
	
	/**
	 * Name of the control record definition, chosen at END_CONTROL_RECORD from the field count.
	 */
	private static String gControlRecName = new String();
	/**
	 * IDoc type text plus any extensions, in original case; the container's app info is this value
	 * followed by "_CWDATA".
	 */
	private static String gCwDataAppInfo = new String();
	
	/**
	 * Segment, container and wrapper definitions keyed by name; addAttributeToParent and END_IDOC
	 * look parents up here.
	 */
	private static Hashtable gBoList = new Hashtable();
	/**
	 * generateBO points this at the caller's vector, so each add here lands directly in the
	 * caller's result list.
	 */
	private static Vector gBoReturnList = new Vector();
	/**
	 * Control, data and status record definitions keyed by name; generateBO fails if this is empty
	 * and no other definition was added.
	 */
	private static Hashtable gRecordList = new Hashtable();
	
	/**
	 * Used as the StringTokenizer delimiter set, where each character is a separate delimiter;
	 * with a two-character separator, either character splits lines and no empty tokens are
	 * produced.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Replaces the shared odkUtil with the value from ODKUtility.getODKUtility each time an
	 * instance is created.
	 */
	public SAPAleBoGen()
	{
		odkUtil = ODKUtility.getODKUtility();
	}

	/**
	* This method builds the ASI Business Objects.
	*/
	public static int generateBO(byte[] aBOSchemaBuffer , String aAsiPrefix, Vector aAceBoReturnList) throws Exception
	{
    	odkUtil.trace(1,9000,4, "generateBO for IDoc");
        
		Object lTextFile = null;
		Object lReader = null;

		//init the sent in vector (list of ace bo definitions)
		gBoReturnList = aAceBoReturnList;
		// Size before parsing, so the final check can tell whether parsing appended anything to
		// the caller's vector.
		int lBoCount = aAceBoReturnList.size();
		// Clears all parse state left by an earlier call, since every field is static.
		gMasterCounter = 0;
		gBoList = new Hashtable();
		gRecordList = new Hashtable();
		gIDocFound = false;
		gIDocSection = false;
		gRecordSection = false;
		gCwDataSet = false;

		try
		{
			Vector lLines = new Vector();
            String lLine = new String();

			// Decodes the bytes with the platform default charset.
			String text = new String(aBOSchemaBuffer);

        	StringTokenizer st = new StringTokenizer( text , NEWLINE);
			while(st.hasMoreTokens())
			{
            	// Trimming removes indentation so that keyword matching and the check for a space
            	// both look only at the line content.
            	lLines.addElement(st.nextToken().toString().trim());
			}	
				
			/*
				Process the schema file
			*/
			try
			{
				// Parsing starts at gMasterCounter, reset above. gBoList and gRecordList are reset
				// for each call, and a name already present is not added again.
				buildObjects(lLines, gMasterCounter, aAsiPrefix);
			}
			catch (Exception ePBO)
			{
				// Rethrown unchanged; the message was already built where the failure happened.
				throw ePBO;
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		/*
		   If no business objects are found, fail
		*/
		if ((gRecordList.size() == 0)&&(gBoReturnList.size() == lBoCount))
		{
			// Fails only when no record definitions exist and the vector is unchanged; a schema
			// that yields segment definitions but no record blocks still succeeds.
			throw new Exception(odkUtil.getMsg(4111,6));
		}

    	odkUtil.trace(1,9001,4, "generateBO for IDoc");
		// Success always returns 1; any failure is reported as an exception.
		return 1;
	}		



	/**
	   Creates Business Objects that model the IDoc definition
	*/
	private static BusObjAttr buildObjects(Vector aLines , int aCounter, String aAsiPrefix)
		             throws Exception
	{
			odkUtil.trace(1,9000,4, "buildObjects");
			
			Object lSchemaFile = null;
			Object lReader = null;

			// Attribute describing the segment that became this call's parent; END_GROUP returns
			// it so the caller can attach the whole group through it.
			BusObjAttr lReturnAttr = null;

			// attributes of the current Business Object
			Vector lAttributes = new Vector();
			// Lowercased field names mapped to counters for renaming duplicates; a new one is
			// created at each record block and each BEGIN_SEGMENT.
			Hashtable lAttrDupNameHash = null;

			// Parent values for this call: the first STATUS and the first LOOPMAX seen in the call
			// fill them, and BEGIN_IDOC clears them.
			String lParentName = new String();
			String lParentCardinality = new String();
			String lParentArraySpecification = new String();
			String lParentIsRequired = new String();
			
			// First LEVEL value seen in this call: 0 means none seen yet, and -1 means this call
			// created the container, after which every segment and group is attached to the
			// container.
			int lFisrtLevel = 0;
			int lCurrentLevel = 0;
			String lLevelText = null;
			// Number of groups finished in this call; once it is non-zero, a later BEGIN_SEGMENT
			// no longer makes itself the parent.
			int lSegmentCount = 0;

			String lBoName = new String();
			String lBoAppText = new String();
			String lSiblingCardinality = new String();
			String lSiblingArraySpecification = new String();
			String lCurrentIsRequired = new String();
			String lAttrText = new String();
			String lAttrDupName = new String();
			int lElementTextLength = 0;

			String lElementText = new String();
			int lFieldPosition = 0;
			// BYTE_FIRST of the current field, and the BYTE_FIRST of the segment's first field,
			// used together to compute the field's offset within the segment.
			int lByteFirst = 0;
			int lByteFirstStartForSegment = 0;
			// Whether a NAME has been seen in the current field block; each later NAME first
			// flushes the field collected so far.
			boolean lAttributeNamePrinted = false;
			// True between BEGIN_FIELDS and END_FIELDS, where a separate set of field keywords is
			// matched.
			boolean lOnFields = false;
			boolean lSegmentFound = false;
			long lLoopMin = 0;
			long lLoopMax = 0;

			Object lXmlClass = null;

			// Passed to createAttribute as its three optional texts and reset to empty after each
			// field.
			String lMaxLength = new String();
			String lEnumerationWhichFollows = new String();
			String lValue = new String();

			/*
			   We process each line of the IDoc definition.  
			   Groups are processed recursively.
			*/
			for (int lCounter = aCounter; lCounter < aLines.size(); lCounter++)
			{
				// The loop starts at aCounter, so a recursive call handles only the lines after
				// its BEGIN_GROUP and stops at its END_GROUP.
				String lCurrentLine;
				String lData;

				try { 
					lCurrentLine = (String)aLines.get(lCounter);
				}
				catch (Exception e) { 
					// Wrapped as message 4100 carrying the original message.
					throw new Exception(odkUtil.getMsg(4100,6, e.getMessage()));
				}

  				// A trimmed line with no space is a bare keyword; block markers are handled here,
  				// and other bare keywords such as END_SEGMENT or BEGIN_FIELDS fall through to the
  				// dispatch below.
  				if (lCurrentLine.indexOf(" ") == -1)
				{
					/*
					   Lines without a value: section and record markers
					   or keywords without an argument
					*/
       					if (lCurrentLine.equalsIgnoreCase(""))
						continue;
					else if (lCurrentLine.startsWith("BEGIN_SEGMENT_SECTION"))
					{
						gIDocSection = true;
						continue;
					}
					else if (lCurrentLine.startsWith("END_SEGMENT_SECTION"))
					{
						gIDocSection = false;
						continue;
					}
					else if (lCurrentLine.startsWith("BEGIN_RECORD_SECTION"))
					{
						gRecordSection = true;
						continue;
					}
					else if (lCurrentLine.startsWith("END_RECORD_SECTION"))
					{
						gRecordSection = false;
						continue;
					}
					else if (lCurrentLine.startsWith("BEGIN_CONTROL_RECORD"))
					{
						// Each record block starts with a fresh attribute list and duplicate-name
						// table.
						lAttributes = new Vector();
						lAttrDupNameHash = new Hashtable();
						continue;
					}
					else if (lCurrentLine.startsWith("END_CONTROL_RECORD"))
					{
						//General Processing of Control Record
					   	try
					   	{	
							((BusObjAttr)lAttributes.get(0)).setIsKey(true);
							
							// The first field has just been marked as the key, and an empty list
							// throws from get(0). The version is chosen by field count: 38 fields
							// give edidc, 37 give edidc40, and any other count gives the unknown
							// name.
							if (lAttributes.size() == 38)
							{
								gControlRecName = aAsiPrefix+"idoc_edidc_control";
								lBoAppText = "Control record for the EDI_DC structure";
							}
							else if (lAttributes.size() == 37)
							{
								gControlRecName = aAsiPrefix+"idoc_edidc40_control";
								lBoAppText = "Control record for the EDI_DC40 structure";
							}
							else
							{
								gControlRecName = aAsiPrefix+"idoc_unknown_control";
								lBoAppText = "Unknown Control record version";                        
							}


					   		BusObjDef lRecord = null;

							try
							{
								odkUtil.trace(3,4230,4, gControlRecName);
								lRecord = new BusObjDef(gControlRecName);
								lRecord.setAttributeList(lAttributes);
								lRecord.addDefaultVerbs();
								lRecord.setAppInfo(lBoAppText);
							}
							catch (BusObjInvalidDefException eBOIDEControl)
							{
								throw new Exception(odkUtil.getMsg(4105,6,gControlRecName,"END_CONTROL_RECORD",eBOIDEControl.getMessage()));
							}

							// The first definition registered under a name is kept; a later block
							// with the same name is built but not registered.
							if(!(gRecordList.containsKey(gControlRecName)))
							{
					       	gRecordList.put(gControlRecName,lRecord);
					       	gBoReturnList.add(lRecord);
							}

					   }

      					catch (ODKException eo)
					   	{
							// The wrapped 4105 exception thrown above is also an Exception, so it
							// is caught by the general handler here and wrapped again as 4102.
							throw new Exception(odkUtil.getMsg(4101,6,"END_CONTROL_RECORD",eo.getMessage()));
					   	}
					   	catch (Exception e)
					   	{
							throw new Exception(odkUtil.getMsg(4102,6,"END_CONTROL_RECORD",e.getMessage()));
					   	}
					}
					else if (lCurrentLine.startsWith("BEGIN_DATA_RECORD"))
					{
						lAttributes = new Vector();
						lAttrDupNameHash = new Hashtable();
						continue;
					}
					else if (lCurrentLine.startsWith("END_DATA_RECORD"))
					{
						//General Processing of Data Record
					   	try
					   	{	
							((BusObjAttr)lAttributes.get(0)).setIsKey(true);
							
							// Data record version by field count: 10 gives edidd, 8 gives edidd40,
							// and anything else gives the unknown name.
							if (lAttributes.size() == 10)
							{
								lBoName = aAsiPrefix+"idoc_edidd_data";								
								lBoAppText = "Data record for the EDI_DD structure";
							}
							else if (lAttributes.size() == 8)
							{
								lBoName = aAsiPrefix+"idoc_edidd40_data";								
								lBoAppText = "Data record for the EDI_DD40 structure";
							}
							else
							{
								lBoName = aAsiPrefix+"idoc_unknown_data";								
								lBoAppText = "Unknown Data record version";                        
							}


					   		BusObjDef lRecord = null;

							try
							{
								odkUtil.trace(3,4230,4, lBoName);
								lRecord = new BusObjDef(lBoName);
								lRecord.setAttributeList(lAttributes);
								lRecord.addDefaultVerbs();
								lRecord.setAppInfo(lBoAppText);
							}
							catch (BusObjInvalidDefException eBOIDEData)
							{
								throw new Exception(odkUtil.getMsg(4105,6,lBoName,"END_CONTROL_RECORD",eBOIDEData.getMessage()));
							}

							if(!(gRecordList.containsKey(lBoName)))
							{
					       	gRecordList.put(lBoName,lRecord);
					       	gBoReturnList.add(lRecord);
							}

					   }

      					catch (ODKException eo)
					   	{
							throw new Exception(odkUtil.getMsg(4101,6,"END_DATA_RECORD",eo.getMessage()));
					   	}
					   	catch (Exception e)
					   	{
							throw new Exception(odkUtil.getMsg(4102,6,"END_DATA_RECORD",e.getMessage()));
					   	}
					}
					else if (lCurrentLine.startsWith("BEGIN_STATUS_RECORD"))
					{
						lAttributes = new Vector();
						lAttrDupNameHash = new Hashtable();
						continue;
					}
					else if (lCurrentLine.startsWith("END_STATUS_RECORD"))
					{
						//General Processing of Status Record
					   	try
					   	{	
							((BusObjAttr)lAttributes.get(0)).setIsKey(true);
							
							// Status record version by field count: 23 gives edids, 25 gives
							// edids40, and anything else gives the unknown name.
							if (lAttributes.size() == 23)
							{
								lBoName = aAsiPrefix+"idoc_edids_status";								
								lBoAppText = "Status record for the EDI_DS structure";
							}
							else if (lAttributes.size() == 25)
							{
								lBoName = aAsiPrefix+"idoc_edids40_status";								
								lBoAppText = "Status record for the EDI_DS40 structure";
							}
							else
							{
								lBoName = aAsiPrefix+"idoc_unknown_status";								
								lBoAppText = "Unknown Status record version";                        
							}


					   		BusObjDef lRecord = null;

							try
							{
								odkUtil.trace(3,4230,4, lBoName);
								lRecord = new BusObjDef(lBoName);
								lRecord.setAttributeList(lAttributes);
								lRecord.addDefaultVerbs();
								lRecord.setAppInfo(lBoAppText);
							}
							catch (BusObjInvalidDefException eBOIDEStatus)
							{
								throw new Exception(odkUtil.getMsg(4105,6,lBoName,"END_STATUS_RECORD",eBOIDEStatus.getMessage()));
							}

							if(!(gRecordList.containsKey(lBoName)))
							{
					       	gRecordList.put(lBoName,lRecord);
					       	gBoReturnList.add(lRecord);
							}

					   }

      					catch (ODKException eo)
					   	{
							throw new Exception(odkUtil.getMsg(4101,6,"END_STATUS_RECORD",eo.getMessage()));
					   	}
					   	catch (Exception e)
					   	{
							throw new Exception(odkUtil.getMsg(4102,6,"END_STATUS_RECORD",e.getMessage()));
					   	}
					}
					// For a bare keyword, lElementText keeps the value from the last keyword line
					// that had one.
					lData = lCurrentLine;
				}
				else 
				{
					/*	Each component exists on a separate line as
						a keyword followed by its value
					*/

					try
					{
						// Splits at the first space: "TEXT Order number" gives keyword "TEXT" and
						// value "Order number", with the inner space kept.
						lData = lCurrentLine.substring(0 , lCurrentLine.indexOf(" "));
						lElementText = lCurrentLine.substring(lCurrentLine.indexOf(" "));
						lElementText = lElementText.trim();
					}
					catch (Exception e)
					{
						throw new Exception(odkUtil.getMsg(4103,6, e.getMessage()));
					}				
				}

				if (lOnFields == false)
				{			
          	          	        // Resets the per-IDoc names and this call's parent values before
          	          	        // reading the new IDoc's type.
          	          	        if (lData.equalsIgnoreCase("BEGIN_IDOC"))
					{
						gIDocFound = false;
						gIDocBoAppInfo = "";
						gIDocBoName = "";
						gIDocType = "";
						gTopLevelAppText = "";
						gTopLevelIsRequired = "";
						lParentIsRequired = "";
						lParentCardinality = "";
						lParentName = "";
						lParentArraySpecification = "";
						gCwDataSet = false;
						gCwDataAppInfo = "";
						
						if (gIDocSection == false)
							throw new Exception(odkUtil.getMsg(4104,6));

						gIDocFound = true;

						gIDocBoAppInfo = lElementText;
						// The definition name is prefixed and lowercased; the app info keeps the
						// original case.
						gIDocBoName = aAsiPrefix+lElementText.toLowerCase();
						gIDocType = lElementText.toLowerCase();
						gCwDataAppInfo = lElementText;																	
											
					}
					else if (lData.equalsIgnoreCase("END_IDOC"))
					{
						// wrap the collected segments in the IDoc business object
						try
						{
							// Builds the IDoc definition, whose Data_record attribute contains the
							// current parent, which is normally the container.
							createParentWrapper(lParentName, false, "");
						}
						catch (Exception e)
						{
							throw e;
						}

						try
						{
							// Marks the parent's first attribute as the key; a missing parent or
							// an empty list ends up as message 4102.
							lAttributes = ((BusObjDef)gBoList.get(lParentName)).getAttributeList();
							((BusObjAttr)lAttributes.get(0)).setIsKey(true);
						}
						catch (Exception e)
						{
							throw new Exception(odkUtil.getMsg(4102,6,"END_IDOC",e.getMessage()));
						}
					}

				 	/*
        				LOGICAL EXTENSION
        				****************************************
				 	*/
					else if (lData.equalsIgnoreCase("EXTENSION"))
					{
						gIDocBoAppInfo = gIDocBoAppInfo+",Ext="+lElementText;
						gIDocBoName = gIDocBoName+"_"+lElementText.toLowerCase();
						gIDocType = gIDocType+"_"+lElementText.toLowerCase();
						gCwDataAppInfo = gCwDataAppInfo+"_"+lElementText;																	
					}
					else if (lData.equalsIgnoreCase("LEVEL"))
					{
						if (gIDocFound == false)
						{
							throw new Exception(odkUtil.getMsg(4108,6));
						}								

						// Kept as raw text so the array specification shows the level exactly as
						// written, for example "02".
						lLevelText = lElementText;

						try
						{
							lCurrentLevel = Integer.valueOf(lElementText).intValue();
						}
						catch (Exception ecl)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"LEVEL",ecl.getMessage()));
						}								

						// Only the first LEVEL counts, and once the container sets -1 this no
						// longer changes.
						if (lFisrtLevel == 0)
							lFisrtLevel = lCurrentLevel;
													
					}
					else if (lData.equalsIgnoreCase("STATUS"))
					{
						// Required = mandatory; the first status found belongs to the parent
						if (lElementText.equalsIgnoreCase("MANDATORY"))
							lCurrentIsRequired = "true";
						else
							lCurrentIsRequired = "false";

						// The first STATUS seen in the call decides whether the parent is
						// required.
						if (lParentIsRequired.equalsIgnoreCase(""))		
							lParentIsRequired = lCurrentIsRequired;
					}
					else if (lData.equalsIgnoreCase("LOOPMIN"))
					{	
						try
						{
							lLoopMin = Long.valueOf(lElementText).longValue();
						}
						catch (Exception elm)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"LOOPMIN",elm.getMessage()));
						}	
					}
					else if (lData.equalsIgnoreCase("LOOPMAX"))
					{	
						try
						{
							lLoopMax = Long.valueOf(lElementText).longValue();
						}
						catch (Exception elm)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"LOOPMAX",elm.getMessage()));
						}	

						// Cardinality is "n" only when max exceeds 1. Min 1 and max 99, or min 1
						// and max 2, give "n"; min 0 and max 1 give "1".
						if (lLoopMax > 1)
							lSiblingCardinality = "n";
						else
							lSiblingCardinality = "1";
																	
						// Built as "level,min,max"; for example, LEVEL 02, LOOPMIN 1 and LOOPMAX
						// 99 give "02,1,99".
						lSiblingArraySpecification = lLevelText+","+Long.toString(lLoopMin).trim()+","+Long.toString(lLoopMax).trim();

						if (lParentCardinality.equalsIgnoreCase(""))
						{		
							lParentCardinality = lSiblingCardinality;
							lParentArraySpecification = lSiblingArraySpecification;
						}		
					}
					else if (lData.equalsIgnoreCase("BEGIN_GROUP"))
					{
						// The first group of an IDoc, unless a segment came first, creates the
						// empty container that later receives segments and groups.
						if (gCwDataSet == false)
						{
							/*
								We create a container data segment that becomes the parent.
							*/

							gCwDataSet = true;

							lParentName = gIDocBoName+"_cwdata";

							lSiblingArraySpecification = gCwDataAppInfo + "_CWDATA";

							lAttributes = new Vector();

							BusObjDef lCwSegment = null;

							try
							{
								odkUtil.trace(3,4230,4, lParentName);
								lCwSegment = new BusObjDef(lParentName);
								lCwSegment.setAttributeList(lAttributes);
								lCwSegment.addDefaultVerbs();
								lCwSegment.setAppInfo(lSiblingArraySpecification);
							}
							catch (BusObjInvalidDefException eBOIDESeg)
							{
								throw new Exception(odkUtil.getMsg(4105,6,lParentName,"BEGIN_GROUP",eBOIDESeg.getMessage()));
							}

							// Registered only once per name, even if several IDocs share it.
							if(!(gBoList.containsKey(lParentName)))
							{
								gBoList.put(lParentName,lCwSegment);
								gBoReturnList.add(lCwSegment);
							}

							// Marks this call as the container's owner, so END_SEGMENT and
							// finished groups are attached to the container instead of to a first
							// segment.
							lFisrtLevel = -1;												

						}
						// process the group recursively, starting at the next line

						gMasterCounter = lCounter;
						// The recursive call starts at the line after BEGIN_GROUP; its locals
						// start fresh, so the group chooses its own parent.
						gMasterCounter++;

						BusObjAttr lGroupAttr = null;
						try
						{
							lGroupAttr = buildObjects(aLines, gMasterCounter, aAsiPrefix);
						}
						catch (Exception e)
						{
							throw e;
						}

						// The callee has left gMasterCounter at its END_GROUP line; assigning it
						// to lCounter below makes the loop's increment resume on the line after
						// that.
						lSegmentCount = lSegmentCount + 1;							

						// no segment found yet at this level: the group becomes the parent
						if ((lSegmentFound == false)&&(lFisrtLevel != -1))
						{
							// With no segment yet at this level and no container, the group's
							// returned attribute names the parent; a null return here would throw.
							lParentName = lGroupAttr.getName();
						}
						else
						{
							// add the group to the list of components of the parent
							try
							{
								((BusObjDef)(gBoList.get(lParentName))).insertAttribute(lGroupAttr);
							}
							catch (Exception ea)
							{
								throw new Exception(odkUtil.getMsg(4102,6,"Parent Level",ea.getMessage()));                        
							}
						}

						// continue after the END_GROUP line of the processed group
						lCounter = gMasterCounter;											

					}
					else if (lData.equalsIgnoreCase("END_GROUP"))
					{
						// return to the caller with the position of the END_GROUP line
						gMasterCounter = lCounter;
						// gMasterCounter now points at this END_GROUP so the caller can skip past
						// the whole group.
						return lReturnAttr;
					}
					else if (lData.equalsIgnoreCase("BEGIN_SEGMENT"))
					{

						// Same container creation as for BEGIN_GROUP, for an IDoc whose first
						// element is a segment.
						if (gCwDataSet == false)
						{
							/*
								We create a container data segment that becomes the parent.
							*/

							gCwDataSet = true;

							lParentName = gIDocBoName+"_cwdata";

							lSiblingArraySpecification = gCwDataAppInfo + "_CWDATA";

							Vector lCwAttributes = new Vector();

		        					BusObjDef lCwSegment = null;

							try
							{
								odkUtil.trace(3,4230,4, lParentName);
								lCwSegment = new BusObjDef(lParentName);
								lCwSegment.setAttributeList(lCwAttributes);
								lCwSegment.addDefaultVerbs();
								lCwSegment.setAppInfo(lSiblingArraySpecification);
							}
							catch (BusObjInvalidDefException eBOIDESeg)
							{
								throw new Exception(odkUtil.getMsg(4105,6,lParentName,"BEGIN_GROUP",eBOIDESeg.getMessage()));
							}

							if(!(gBoList.containsKey(lParentName))) {
								try {
									gBoList.put(lParentName,lCwSegment);
									gBoReturnList.add(lCwSegment);
									}
								catch (Exception eb)
								{
									throw new Exception(odkUtil.getMsg(4102,6,"BEGIN_GROUP",eb.getMessage()));

								}
							}
							lFisrtLevel = -1;												
						
						}
						// begin a segment field by field
						lAttributes = new Vector();
						lAttrDupNameHash = new Hashtable();
						lBoAppText = lElementText;
						// Segment names combine prefix, IDoc type and segment text; prefix "p_",
						// type "abc01" and E1XY give "p_abc01_e1xy".
						lBoName = aAsiPrefix+gIDocType+"_"+lElementText.toLowerCase();

						// the first segment of this level becomes the parent
						if (lSegmentFound == false)
						{
							lSegmentFound = true;
							// Only the first segment of a call, met before any group and without a
							// container, becomes the parent.
							if ((lSegmentCount == 0)&&(lFisrtLevel != -1))
							{
								lParentName = lBoName;
							}
						}

					}
					else if (lData.equalsIgnoreCase("SEGMENTTYPE"))
					{
						// not used in processing
					}
					else if (lData.equalsIgnoreCase("END_SEGMENT"))
					{
						// at the top level (or below the container) the segment is either
						// returned as the parent or added to the parent
						if ((lFisrtLevel == lCurrentLevel)||(lFisrtLevel == -1))
						{
							// At the first level, or under the container, the parent segment
							// itself produces the attribute returned at END_GROUP using the
							// parent's values, and any other segment is attached to the parent
							// with its own values. The parent must already be in gBoList.
							try
							{
								if (lParentName.equalsIgnoreCase(lBoName)) {// same creating bo (same segment)
									lReturnAttr  = createChildAttribute(lParentName, lParentName, lParentCardinality, lParentIsRequired, lParentArraySpecification);
									}
								else {	// different segment, create a child
									addAttributeToParent(lParentName, createChildAttribute(lBoName, lBoName, lSiblingCardinality, lCurrentIsRequired, lSiblingArraySpecification));
									}
							}
							catch (Exception ea)
							{
								throw ea;
							}
						}

						// now create it
    		   		BusObjDef lSegment = null;

						// The segment's app text is its BEGIN_SEGMENT text; marking its first
						// field as the key throws for a segment without fields.
						String lCompInfo = lBoAppText;

						try
						{
							((BusObjAttr)lAttributes.get(0)).setIsKey(true);
							lXmlClass = null;
						}
						catch (Exception e)
						{
							throw new Exception(odkUtil.getMsg(4102,6,"END_SEGMENT",e.getMessage()));
						}

				   		try
				   		{	
							odkUtil.trace(3,4230,4, lBoName);
							lSegment = new BusObjDef(lBoName);
							lSegment.setAttributeList(lAttributes);
							lSegment.addDefaultVerbs();
							lSegment.setAppInfo(lCompInfo);

						}
						catch (BusObjInvalidDefException eBOIDESeg)
						{
							throw new Exception(odkUtil.getMsg(4105,6,lBoName,"END_SEGMENT",eBOIDESeg.getMessage()));
						}


						// If the same segment appears again, the first definition is kept and the
						// new one is dropped.
						if(!(gBoList.containsKey(lBoName))) {
							try {
								gBoList.put(lBoName,lSegment);
								gBoReturnList.add(lSegment);
								}
							catch (Exception eb)
							{
								throw new Exception(odkUtil.getMsg(4102,6,"END_SEGMENT",eb.getMessage()));

							}
						}

						// Deeper segments are attached to the parent after their own definition is
						// registered; container-owned calls skip this because the branch above
						// already attached them.
						if ((lFisrtLevel != lCurrentLevel)&&(lFisrtLevel != -1)) {
						   // add this segment as a child of the parent segment

						   try
						   {								
							addAttributeToParent(lParentName, createChildAttribute(lBoName, lBoName, lSiblingCardinality, lCurrentIsRequired, lSiblingArraySpecification));
						   }
						   catch (Exception ea)
						   {	
							throw ea;
						   }
                                                
						   }
                                                                                                                                     

					}
					else if (lData.equalsIgnoreCase("BEGIN_FIELDS"))
					{
						// From here until END_FIELDS only field keywords are matched.
						lOnFields = true;
						lAttributeNamePrinted = false;
					}
				}
				else
				{
					if (lData.equalsIgnoreCase("NAME"))
					{
						if (lAttributeNamePrinted == false)
						{
							lAttributeNamePrinted = true;
						}
						else
						{
							// the previous field is complete, add it to the attribute list
							BusObjAttr lAttr = null;
							try
							{
								// LENGTH, BYTE_FIRST and FIELD_POS keep their previous values, so
								// a field that omits one of them reuses the earlier field's value.
								lAttr = createAttribute(lAttrText, lElementTextLength, lAttrDupName, lByteFirst, lByteFirstStartForSegment, lMaxLength, lEnumerationWhichFollows, lValue);
								lMaxLength = "";
								lEnumerationWhichFollows = "";
								lValue = "";
							}
							catch (Exception ecr)
							{
								throw ecr;
							}
							// attributes is a Vector of busobjattr objects
							try
							{
								addAttrToAttrList(lAttr, lAttributes, lAttrDupNameHash);
							}
							catch (Exception ecl)
							{
								throw ecl;
							}
						}
	
						// The NAME value becomes the part of the app text after the offset; the
						// attribute's own name comes from TEXT through formatAttr.
						lAttrDupName = lElementText;
					}
					else if (lData.equalsIgnoreCase("TEXT"))
					{
						lAttrText = lElementText;
					}
					else if (lData.equalsIgnoreCase("LENGTH"))
					{
						try
						{
							// A zero length is later replaced by 255 in createAttribute.
							lElementTextLength = Integer.valueOf(lElementText).intValue();
						}
						catch (Exception el)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"LENGTH",el.getMessage()));
						}	
					}
					else if (lData.equalsIgnoreCase("FIELD_POS"))
					{							
						try
						{
							lFieldPosition = Integer.valueOf(lElementText).intValue();
						}
						catch (Exception el)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"FIELD_POS",el.getMessage()));
						}
					}
					else if (lData.equalsIgnoreCase("BYTE_FIRST"))
					{							
						try
						{
							lByteFirst = Integer.valueOf(lElementText).intValue();							
						}
						catch (Exception el)
						{
							throw new Exception(odkUtil.getMsg(4109,6,"BYTE_FIRST",el.getMessage()));
						}
						// the first field marks the start offset of the segment
						if (lFieldPosition == 1)
						{							
							// FIELD_POS must come before BYTE_FIRST for this check; for example,
							// first-field BYTE_FIRST 64 and a later field at 74 give offset 10 in
							// that field's app text.
							lByteFirstStartForSegment = lByteFirst;
						}
					}
					else if (lData.equalsIgnoreCase("END_FIELDS"))
					{
                         			odkUtil.trace(1,9000,4, "inside end fields");
						
						BusObjAttr lAttr = null;
						try
						{
							// The last field of the block has no following NAME, so END_FIELDS
							// flushes it here.
							lAttr = createAttribute(lAttrText, lElementTextLength, lAttrDupName, lByteFirst, lByteFirstStartForSegment, lMaxLength, lEnumerationWhichFollows, lValue);
								
							lMaxLength = "";
							lEnumerationWhichFollows = "";
							lValue = "";
						}
						catch (Exception ea)
						{
							throw ea;
						}

						try
						{
							addAttrToAttrList(lAttr, lAttributes, lAttrDupNameHash);
							// Field mode ends only after the last field has been added.
							lOnFields=false;
						}
						catch (Exception ea)
						{
							throw ea;
						}

					}
				}

			} //end of for loop
					
			// Reached when the lines run out; generateBO ignores the value returned from the
			// top-level call.
			return lReturnAttr;
	}

		
	/**
	  Creates a wrapper Business Object and appends it to the gBoList.
	*/
	private static void createParentWrapper(String aDataRecordName,
						boolean aRequired,
						String aDataRecordAppInfo)
				   throws Exception
	{
			Object lTempVerbSpec = null;
			// Set before each verb is built so an invalid-verb message names the verb that failed.
			String lTempVerbName = null;

			BusObjDef lTempBO = null;
			// The map key is taken from gIDocBoName, the same name the definition is created with.
			String lBoName = gIDocBoName;
		    
			try
			{
				odkUtil.trace(3,4230,4, gIDocBoName);
				lTempBO = new BusObjDef(gIDocBoName);
			
				lTempBO.setAppInfo(gIDocBoAppInfo);

			}
			catch (BusObjInvalidDefException eTBO1)
			{
				throw new Exception(odkUtil.getMsg(4105,6,gIDocBoName,"createParentWrapper",eTBO1.getMessage()));
			}

			BusObjAttr lBoAttr = null;
			String lAttrName = null;

			try
			{
				// lAttrName is updated before each step so that message 4106 names the attribute
				// that failed; Dummy_key is the key, and it and TransactionId use type code 5.
				lAttrName = "Dummy_key";
				lBoAttr = createSimpleAttribute(5, lAttrName, 255, "DummyKey");
				lBoAttr.setIsKey(true);
				lTempBO.insertAttribute(lBoAttr);

				lAttrName = "TransactionId";
				lBoAttr = createSimpleAttribute(5, lAttrName, 24, "ValreDor TID");
				lTempBO.insertAttribute(lBoAttr);
	
				// Control_record always contains the fixed type name "sap_idoccontrol", whatever
				// aAsiPrefix is.
				String lTempContainer = "sap_idoccontrol";
				lAttrName = "Control_record";
				lBoAttr = new BusObjAttr(lAttrName,
							  0,                // attribute type
							  lTempContainer, 
							  false,            // internal
							  false,            // isKey
							  aRequired,        // required
							  "",               // appText
							  255, // ignored
							  "", // appType
							  "1.0.0",          // otherInfo (version)
							  "1", // cardinality 
							  "Containment", // relationship
							  false,            // array
							  ""); // foreignKeyRefExpr
				lTempBO.insertAttribute(lBoAttr);

				lAttrName = "Data_record";
				// Data_record contains the definition named by the caller; the only call passes
				// false and an empty app text.
				lBoAttr = new BusObjAttr(lAttrName,
							  0,                // attribute type
							  aDataRecordName, 
							  false,            // internal
							  false,            // isKey
							  aRequired,        // required
							  aDataRecordAppInfo,        // appText
							  255, // ignored
							  "", // appType
							  "1.0.0",          // otherInfo (version)
							  "1", // cardinality 
							  "Containment", // relationship
							  false,            // array
							  ""); // foreignKeyRefExpr
				lTempBO.insertAttribute(lBoAttr);

			}
			catch (Exception e)
			{
				throw new Exception(odkUtil.getMsg(4106,6,lAttrName,"createParentWrapper",e.getMessage()));
			}

			try
			{
				Vector lVerbVector = new Vector();
				// Create, Update, Delete and Retrieve share one verb spec, and AleOutboundVerbs
				// lists those four verb names as its value.
				String lVerbSpec = "sap.sapalemodule.VSapALEBOHandler,MsgType=;MsgCode=;MsgFunction=";
				lTempVerbName = "Create";
				lVerbVector.add(new BusObjVerb(lTempVerbName, lVerbSpec));
				lTempVerbName = "Update";
				lVerbVector.add(new BusObjVerb(lTempVerbName, lVerbSpec));
				lTempVerbName = "Delete";
				lVerbVector.add(new BusObjVerb(lTempVerbName, lVerbSpec));
				lTempVerbName = "Retrieve";
				lVerbVector.add(new BusObjVerb(lTempVerbName, lVerbSpec));
				lTempVerbName = "AleOutboundVerbs" ;
				lVerbVector.add(new BusObjVerb(lTempVerbName, "Create,Update,Delete,Retrieve"));
				lTempBO.setVerbList(lVerbVector);
			}
			catch (BusObjInvalidVerbException eVE)
			{
				throw new Exception(odkUtil.getMsg(4107,6,lTempVerbName, "createParentWrapper",eVE.getMessage()));
			}

			try
			{
				// Stored without a containsKey check, so a later IDoc with the same name replaces
				// the map entry and is appended to the caller's vector again.
				gBoList.put(lBoName, lTempBO);
				gBoReturnList.add(lTempBO);
			}
			catch (Exception eb)
			{
			throw new Exception(odkUtil.getMsg(4102,6,"createParentWrapper",eb.getMessage()));
			}
				
	}

	/**
	 * Inserts the attribute into the parent definition named in gBoList; if no such parent exists,
	 * the lookup yields null, insertAttribute throws, and the failure becomes message 4110 naming
	 * the attribute.
	 */
	private static void addAttributeToParent(String aParentName, 
						  BusObjAttr aAttribute)
				   throws Exception
	{
			try
			{
				BusObjDef lCurrentBoDef = (BusObjDef)gBoList.get(aParentName);
			lCurrentBoDef.insertAttribute(aAttribute);

			}
			catch (Exception e)
			{
			throw new Exception(odkUtil.getMsg(4110,6,aAttribute.getName(),"addAttributeToParent", e.getMessage()));
			} // try

	}

                              
	/**
	   Creates a BusObjAttr object that represents an IDoc
	   segment field. The app text holds the field offset
	   within the segment and the field name.
	*/
                        
	private static BusObjAttr createAttribute( 
		String aAttrName,
		int lMaxLength,
		String lRecord,
		int lByteFirst,
		int lByteFirstAtSegmentStart,
		String aMinxOcc,
		String aMaxxOcc,
		String aValue)
		                                 throws Exception
	{

		// Builds the field's app text: inside the record section it is just the trimmed NAME, and
		// otherwise it is the offset from the segment start, a "+", and the NAME.
		String lAttributeName = new String();
		String lOldAttributeNameSpace = new String();
		String lStr = null;
		String lStr2 = new String();
		String lCount2 = new String();
		int count2 = 0;
		
		try
		{
			
			// A missing TEXT gets a placeholder name before formatting.
			if (aAttrName == null)
				aAttrName = "No attribute name";
            
			lAttributeName = formatAttr.formatAttributeName(aAttrName);


			// A length of 0, from a missing or zero LENGTH, becomes 255.
			if (lMaxLength == 0)
				lMaxLength = 255;

			if (lRecord == null)
				lRecord = "";

			if (gRecordSection == true) {
			   lStr = lRecord.trim();
			} else {
			   // For example, BYTE_FIRST 74 with the segment starting at 64 and NAME FIELD1 gives
			   // "10+FIELD1".
			   lStr = String.valueOf(lByteFirst-lByteFirstAtSegmentStart);
			   lStr = lStr+"+"+lRecord.trim();
			   }

			if (aMinxOcc.equalsIgnoreCase("")==false) {
				lStr2 = "+[" + aMinxOcc;
			}

			if (aMaxxOcc.equalsIgnoreCase("")==false) {
				if (aMinxOcc.equalsIgnoreCase("")) {
				    lStr2 = lStr2 + "+[";
				}
				lStr2 = lStr2+aMaxxOcc;
			}

			if (aValue.equalsIgnoreCase("")==false) {
				if ((aMinxOcc.equalsIgnoreCase(""))&&
					(aValue.equalsIgnoreCase("")))
				{
				lStr2 = lStr2 + "+[";
			}
			    lStr2 = lStr2+aValue;
			}

			// The bracketed suffix is appended only when at least one of the three optional texts
			// is non-empty; otherwise lStr stays as built above.
			if ((aMinxOcc.equalsIgnoreCase("")==false)||
				(aMaxxOcc.equalsIgnoreCase("")==false)||
				(aValue.equalsIgnoreCase("")==false)) {
				lStr2 = lStr2.substring(0,(int)(lStr2.length()-1));
				lStr2 = lStr2 + "]";
				lStr = lStr + lStr2;
			}
					
		}
		catch (Exception ecs)
		{
			throw new Exception (odkUtil.getMsg(4110,6,lAttributeName,"createAttribute",ecs.getMessage()));
		}
		
		BusObjAttr lAttribute = null;
		try
		{
			// Uses type code 5, the same code the wrapper uses for Dummy_key and TransactionId.
			lAttribute = createSimpleAttribute(5, lAttributeName, lMaxLength, lStr);

		}
		catch (Exception ecost)
		{	
			throw new Exception(odkUtil.getMsg(4106,6,lAttributeName,"createAttribute",ecost.getMessage()));
		}

		odkUtil.trace(1,9000,4, "end createAttribute");
		
		return lAttribute;
	}

	/**
	   Adds the attribute to the list; duplicate names get a counter appended.
	*/
	private static void addAttrToAttrList(BusObjAttr aBusObjAttr, Vector aAttributesVector, Hashtable aBusObjAttrHash) 
		                             throws Exception
	{
		String lFormattedOldAttributeName  = new String();

		lFormattedOldAttributeName = aBusObjAttr.getName().toLowerCase();

		// The table maps a lowercased name to the last suffix used for it, so matching ignores
		// case while the new suffix goes on the original spelling.
		if (aBusObjAttrHash.containsKey(lFormattedOldAttributeName))
		{
			// For example, "Qty" stores qty→0; a second "QTY" gets counter 1, is renamed "QTY1",
			// and leaves qty→1 and qty1→0; a third becomes "QTY2". If "qty1" already exists, the
			// counter is raised until the name is free.
			int lcount = ((Integer)aBusObjAttrHash.get(lFormattedOldAttributeName)).intValue() + 1;
			while (aBusObjAttrHash.containsKey(lFormattedOldAttributeName+String.valueOf(lcount)))
				lcount++;
			aBusObjAttrHash.remove(lFormattedOldAttributeName);
			aBusObjAttrHash.put(lFormattedOldAttributeName, new Integer(lcount));

			try
			{
				// A rename failure is reported as 4106 with the attribute name.
				aBusObjAttr.setName(aBusObjAttr.getName()+String.valueOf(lcount));
				lFormattedOldAttributeName = lFormattedOldAttributeName+String.valueOf(lcount);

			}
			catch (Exception ce)
			{
				throw new Exception(odkUtil.getMsg(4106,6,aBusObjAttr.getName(),"addAttrToAttrList",ce.getMessage()));
			} // try
		}

		// add it to Hashtable
		aBusObjAttrHash.put(lFormattedOldAttributeName, new Integer(0));
		// add to the list of attributes
		aAttributesVector.add(aBusObjAttr);
	}  

	/**
	 * Builds a containment attribute; at every call site the name and the contained type are the
	 * same segment name. The third argument carries the "1" or "n" cardinality into the
	 * cardinality slot, the fifth puts the "level,min,max" text into the app text, and required is
	 * true only for the text "true", ignoring case.
	 */
	private static BusObjAttr createChildAttribute(String lBoName, 
                            String lContainedBoName, 
                            String lSiblingArraySpecification,
                            String lParentIsRequired,
                            String lBoCompInfo)
            		      throws Exception
	{
		BusObjAttr lSchemaAttr = null;
                
		boolean lSegRequired = false;

		if (lParentIsRequired.equalsIgnoreCase("true"))
			lSegRequired = true;
			
		try
		{
			lSchemaAttr = new BusObjAttr(lBoName, 
				0, // attribute type
				lContainedBoName,  // container
				false, // internal 
				false, // isKey
				lSegRequired,  // required
				lBoCompInfo, // appText 
				255, // ignored
				"", // app type
				"1.0.0", 
				lSiblingArraySpecification, 
				"Containment",
				false,  // isArray
				"" );
		}
		catch (Exception e)
		{
			throw new Exception(odkUtil.getMsg(4106,6,lBoName,"createChildAttribute",e.getMessage()));
		}
	
		return lSchemaAttr;
	}

       	/*
       	* This method creates the attribute
       	*/
	private static BusObjAttr createSimpleAttribute(int aAttrType, 
						 String aAttrName, 
						 int aAttrMaxLength, 
						 String aAppTextValue) 
		                                    throws Exception
	{

		BusObjAttr lNewAttribute = null;
		try
		{
			// Any failure while creating the attribute or setting its length or app text is
			// reported as 4106 with the attribute name.
			lNewAttribute = new BusObjAttr(aAttrName, aAttrType);
			lNewAttribute.setMaxLength(aAttrMaxLength);
			lNewAttribute.setAppText(aAppTextValue);
		 }
		 catch (Exception ecs)
		 {	
			throw new Exception(odkUtil.getMsg(4106,6,aAttrName,"createSimpleAttribute",ecs.getMessage()));
		 }
		 return lNewAttribute;
	}
}
