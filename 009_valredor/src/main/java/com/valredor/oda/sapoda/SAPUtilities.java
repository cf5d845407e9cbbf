package com.valredor.oda.sapoda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.ODKUtility;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class provides utility methods for the SapOda Agent.
 */

public class SAPUtilities {

	public final static String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved.";

	AgentProperty  objDefPrefixProp = null;
	/**
	 * Static but assigned only in the constructor, so every method except getMessage needs an
	 * instance to have been created first.
	 */
	private static ODKUtility odkUtil = null;

	/**
	 *  Constructor of this object
	 */
	public SAPUtilities () {
		odkUtil = ODKUtility.getODKUtility();
	}
	
	/**
	 * Resource bundle for this class
	 */
	public static final String RESOURCE_NAME ="com.valredor.oda.sapoda.SAPOdaMessages";

	/**
	 * Get the string for a message id from the resource bundle.
	 *
	 * @param resId : Resource ID of the string
	 *
	 * @return String from the resource bundle.
	 */
    static public String getMessage(String resId) {
        String s;

		// A missing bundle or key raises MissingResourceException rather than returning null.
		s = ResourceBundle.getBundle(RESOURCE_NAME).getString(resId);
        return s;
    }

	/**
	 * This method loads the properties that goes into the Application Specific Info value in the Meta Data.
	 *
	 * @param functionName : Function Name
	 * @return Hashtable of Property Values
	 *
	 */

	public Hashtable getFunctionProps (String functionName) throws Exception {

        // Returns a table with keys Create, Update, Delete and Retrieve, each upper-cased. Values
        // are loaded only if the prompt is answered with 6; any other answer gives four empty
        // strings.
        odkUtil.trace(1, 9000, 4, "getFunctionProps");

		String odaODKQueryFunction = null;
		String odaODKDeleteFunction = null;
		String odaODKCreateFunction = null;
		String odaODKUpdateFunction = null;
		
		Hashtable  functionProps= new Hashtable();
		AgentProperty[] objectProperties;

		// Ask whether the function information should be loaded
		String errorMsg = odkUtil.getMsg(4007, 64, functionName);
		int decision = odkUtil.sendMsg(errorMsg, 4L);
        // Empty defaults keep all four keys present when loading is declined or a value is null.
        String ret_create = "";
        String ret_Update = "";
        String ret_Delete = "";
        String ret_Retrieve = "";
        
		if ( decision == 6)	{
			// The four slots are filled as create, update, delete, retrieve, and S1 to S4 below
			// depend on that order.
			objectProperties = new AgentProperty[4];
			getObjectSpecificPropertiesExt(objectProperties);
			String tempObjectName = functionName;
			String tempConnStringName = odkUtil.getMsg(4006, 64);

			try {
			    odkUtil.getBOSpecificProps(objectProperties,tempObjectName,tempConnStringName);
		    	AgentProperty S1 = odkUtil.getBOSpecificProperty(objectProperties[0].propName);
		    	AgentProperty S2 = odkUtil.getBOSpecificProperty(objectProperties[1].propName);
		    	AgentProperty S3 = odkUtil.getBOSpecificProperty(objectProperties[2].propName);
		    	AgentProperty S4 = odkUtil.getBOSpecificProperty(objectProperties[3].propName);
		        if (S1.allValues[0] != null)
		        	ret_create = S1.allValues[0].toString();
		        if (S2.allValues[0] != null)
		        	ret_Update = S2.allValues[0].toString();
		        if (S3.allValues[0] != null)
		        	ret_Delete = S3.allValues[0].toString();
		        if (S4.allValues[0] != null)
		        	ret_Retrieve = S4.allValues[0].toString();
			}

			catch (Exception e) {
				odkUtil.trace(0,
						4000,
						6,
						functionName, e.getMessage());
				errorMsg = odkUtil.getMsg(4005, 64, functionName, e.getMessage());
				odkUtil.sendMsg(errorMsg, 0L);
				throw(e);
			}
		}//end of if 

		//property retrieved from connector list
		functionProps.put( "Create", ret_create.toUpperCase());
		functionProps.put( "Update", ret_Update.toUpperCase());
		functionProps.put( "Delete", ret_Delete.toUpperCase());
		functionProps.put( "Retrieve", ret_Retrieve.toUpperCase());
		
		return functionProps;
	}

	/**
	 *   Method called to get the header and attributes related properties.
	 *
	 * @param attrVec 				Vector of the Attributes for the current Business Object
	 * @param connectionString 		The name of the Business Object the properties are loaded for
	 * @param header_attribute_properties :<b>OUTPUT</b>  The AgentProperty's for the ALL Header And Attribute Properties.
	 * @return The Boolean: true 	 -- Properties were retrieved normally.
	 *                      false    -- Properties were not able to be retrieved.
	 */
	public boolean getAgentProps(Vector attrVec, String connectionString,
			AgentProperty[] header_attribute_properties) {
		
		// The selection runs only when all attributes together exceed 512; otherwise, or if
		// building the properties fails, false is returned and the array is left untouched.
		String errorMsg;
		String errorMsgInfo;
		String errorMsgQuery;
		boolean propertyResults = true;
		boolean hdrAttrResults = false;
		int hdr_attr_field_length = 0;
		Object [] yesValue = new Object[1];
		yesValue[0] =  new String("Yes");
		String tempObjectName = connectionString;
		Vector tempVector = new Vector();

		try {
			hdrAttrResults = getObjectSpecificPropertiesHDRAttrs(tempVector,attrVec);
		} catch (Exception e) {
			odkUtil.trace(0,
					4000,
					6,
					connectionString, e.getMessage());
			errorMsg = odkUtil.getMsg(4005, 64, connectionString, e.getMessage());
	       odkUtil.sendMsg(errorMsg, 0L);
		}

		if (hdrAttrResults) {      
            // The array must hold at least one slot per attribute, or copyInto throws
            // IndexOutOfBoundsException.
            tempVector.copyInto(header_attribute_properties);

           	boolean local_get_props_res = true;
           	errorMsgQuery = odkUtil.getMsg(4242, 64);

        	int firstInvocation = 0;

			// Repeat while the selected attributes exceed 512 bytes
			while (local_get_props_res == true) {
				int status;
				if (firstInvocation == 0){
					errorMsgInfo = odkUtil.getMsg(4241, 64, connectionString);
				
				}
				else {
					errorMsgInfo = odkUtil.getMsg(4243, 64, connectionString);
				}
				firstInvocation =1;
				
				// An answer of 6 reads the user's Yes/No choices; any other answer selects
				// automatically. The first pass uses message 4241, later passes 4243.
				status = odkUtil.sendMsg(errorMsgInfo, 4L);
				
					if ( status == 6)
					{

					try {
						hdr_attr_field_length = 0;
						odkUtil.getBOSpecificProps(header_attribute_properties,tempObjectName,errorMsgQuery);

					    String temp_str_value;
			        	for (int loop_int=0; loop_int < attrVec.size(); loop_int++) {
                            BusObjAttr tempAttr = (BusObjAttr)attrVec.elementAt(loop_int);
							String tempAttrName = tempAttr.getName();
			        		if (propertyResults) {
			        			AgentProperty LocalProperty = odkUtil.getBOSpecificProperty(tempAttrName);
			        			// A property without a value throws here; the catch reports it and
			        			// the loop then tests whatever length was summed so far.
			        			temp_str_value = LocalProperty.allValues[0].toString();
			        			header_attribute_properties[loop_int].allDefaultValues[0] = temp_str_value;
			        			if (temp_str_value.equalsIgnoreCase("Yes")) { 
	         						hdr_attr_field_length += tempAttr.getMaxLength();
	         					}
			   				}
			         		else {
	         					hdr_attr_field_length += tempAttr.getMaxLength();
			    			}    
			         	}
					}//try
					
					catch (Exception e) {
						odkUtil.trace(0,
								4000,
								6,
								connectionString, e.getMessage());
						errorMsg = odkUtil.getMsg(4005,
								64,
								connectionString, e.getMessage());
					       odkUtil.sendMsg(errorMsg, 0L);
						propertyResults = false;
					}
				} else {
					
					try {
						hdr_attr_field_length = 0; 
			        	for (int loop_int=0; loop_int < attrVec.size(); loop_int++) {
                            BusObjAttr tempAttr = (BusObjAttr)attrVec.elementAt(loop_int);
							String tempAttrName = tempAttr.getName();
         					hdr_attr_field_length += tempAttr.getMaxLength();
		        			header_attribute_properties[loop_int].allValues = new Object[1];
		         			// The running total also counts attributes already marked No, so once
		         			// 512 is passed every later attribute is No. Example: lengths 300,
		         			// 200, 100 give totals 300, 500, 600 and choices Yes, Yes, No.
		         			if(hdr_attr_field_length > 512) {
		         				header_attribute_properties[loop_int].allValues[0] = new String("No");
		         				header_attribute_properties[loop_int].allDefaultValues[0] = "No";
		    				} else {
		    					header_attribute_properties[loop_int].allValues[0] = new String("Yes");
		    					header_attribute_properties[loop_int].allDefaultValues[0] = "Yes";
		    				}
		         		}
						// Clearing the total ends the loop after an automatic selection.
						hdr_attr_field_length = 0;
					} catch (Exception e) {
						odkUtil.trace(0,
								4000,
								6,
								connectionString, e.getMessage());
						errorMsg = odkUtil.getMsg(4005, 64, connectionString, e.getMessage());
					       odkUtil.sendMsg(errorMsg, 0L);
					}
					propertyResults = true;
				}
				// Ask again while the chosen attributes still exceed 512.
				if(hdr_attr_field_length > 512)
				{
					local_get_props_res = true; 
				} 					
				else {
					local_get_props_res = false;        		
				}
			} 		
		} else {
			propertyResults = false;
		}
		return propertyResults;
	}//method ends
	
	/**
	 *   Fills the given array with the create, update, delete and retrieve
	 *   function properties.
	 *
	 * @param bo_attr_props     <b>OUTPUT</b> Array of at least four Agent Properties.
	 *
	 */
	 	 
	public void getObjectSpecificPropertiesExt(AgentProperty[] bo_attr_props) {

        // The array needs at least four slots; create, update, delete and retrieve are written to
        // indices 0 to 3 in that order.
        odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesExt");	
		
		int count = 0;
		
		bo_attr_props[count++] =
                new AgentProperty("CreateFunction", 
                                    5, 							
                                    getMessage("6005"), 				
                                    false, false, "1",
                                    null, null);
		bo_attr_props[count++] =
                new AgentProperty("UpdateFunction", 
                                    5, 								
                                    getMessage("6006"), 				
                                    false, false, "1",
                                    null, null);
		bo_attr_props[count++] =
                new AgentProperty("DeleteFunction", 5, 												
                                    getMessage("6007"),
                                    false, false, "1",
                                    null, null);
		bo_attr_props[count++] =
                new AgentProperty("RetrieveFunction", 5,
                                    getMessage("6008"), 
                                    false, false, "1",
                                    null, null);		
		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesExt");
		return;
	}
	/**
	 *   Creates one Yes/No Agent Property for each attribute.
	 *
	 * @param header_attribute_properties     <b>OUTPUT</b> Vector receiving the created Agent Properties.
	 * @param attrVec                         Vector of the Attributes for the current Business Object.
	 * @return true if the accumulated attribute length exceeds 512 at the last attribute.
	 *
	 */
	public boolean getObjectSpecificPropertiesHDRAttrs(Vector header_attribute_properties, Vector attrVec) throws Exception{

        // Each attribute becomes a Yes/No property labelled with its maximum length and message
        // 6009 in parentheses, then its name without the last underscore suffix.
        odkUtil.trace(1, 9000, 4, "getObjectSpecificPropertiesHDRAttrs");
		
		boolean status = false;
		boolean cannot_change = false;      		
		int length = 0;
		
		Object []yesNoArray = new Object[2];
		yesNoArray[0] =  new String("Yes");
		yesNoArray[1] =  new String("No");
		
		Object [] yesValue = new Object[1];
		yesValue[0] =  new String("Yes");
		
		for (int i = 0; i < attrVec.size();  i++) {
			BusObjAttr tempAttr = (BusObjAttr)attrVec.elementAt(i);

			// Get out the data from the attributes. 
		  	String name_no_Util = tempAttr.getName();
			Object [] temp_array = yesNoArray;
			// Example: Cust_Name_1 becomes Cust Name. A name without an underscore makes
			// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
			String temp_display_name = name_no_Util.substring(0, name_no_Util.lastIndexOf("_")).replace('_', ' ');
         	length += tempAttr.getMaxLength();
	         		
         	if(length > 512) {
         		// yesValue is never set back to Yes, so every attribute after the one that passes
         		// 512 also gets No.
         		yesValue[0] = "No";
         		// After the loop status holds whether the total of all maximum lengths exceeds
         		// 512; with no attributes it stays false.
         		status = true;  
    		} else {
				status = false;
			}

			
  			temp_display_name = "(" +tempAttr.getMaxLength() +" " + getMessage("6009") + ") " + temp_display_name;	

  			
   	 		AgentProperty LocalProperty = new AgentProperty(name_no_Util, 
   						 	 														5, 
   																					true, 
																					false, 
																					cannot_change,
																					temp_display_name, 
																					true, 
																					"1",
																					temp_array, 
																					new Object[] {yesValue[0]});
																					
			header_attribute_properties.add(LocalProperty);
			
		}
		odkUtil.trace(1, 9001, 4, "getObjectSpecificPropertiesHDRAttrs");
		
		return status;
	}
}
