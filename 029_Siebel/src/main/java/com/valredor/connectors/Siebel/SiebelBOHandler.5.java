package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelActivateFieldsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPickListCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelException;
import java.util.Hashtable;

public class SiebelBOHandler extends CWConnectorBOHandler {
		
	private SiebelBeanPool beanPool = null;
	
	/**
	 * The default is 7, but it is overwritten from beanPool in the finally block of
	 * doComponentRetrieveByContent before each use.
	 */
	private int siebelVersion = 7;
	
	/**
	 * Fills every child object attribute of busObj from Siebel, starting from the current record
	 * of parentComp. Each child is itself filled recursively before it is attached to busObj. A
	 * single-cardinality child is stored as a single value, and a multiple-cardinality child is
	 * stored by position starting at 0. The method returns 0 on success, and every checked failure
	 * ends in SiebelComponentRetrieveException.
	 */
	public int doChildComponentRetrieve(CWConnectorBusObj busObj, SiebelBusComp parentComp) throws SiebelComponentRetrieveException {
  	
		SiebelUtility.traceMethodEntrance();
		
		//--------------------
		// Declare variables
		//--------------------
		CWConnectorBusObj childBusObj = null;
		SiebelBusComp childComp = null,
						mvgComp = null;
		Hashtable attrASIs = null;
		String attrType = null,
			   verbAppText = null,
			   fromFieldVal = null,
			   fromField = null,
			   toField = null;
			   
		SiebelBusObject childBusObj2 = null;
			   
		SiebelAppSpecInfo ASI = null;
		
		SiebelASIRetriever asiRet = null;
		
		// -1 means no limit on the number of records
		int maxRecord = -1,
			index = 0;
		
		int i = -1;

		//----------------------------------------------------------------
		// If verb application text contains max value, get the maxRecord
		//----------------------------------------------------------------
		verbAppText = busObj.getVerbAppText("Retrieve");

		if(verbAppText != null && verbAppText.startsWith("max=")) {
			// The text after "max=" must be a plain integer. Anything else throws
			// NumberFormatException, and none of the catch blocks below handle it.
			maxRecord = Integer.parseInt(verbAppText.substring(4));
		}
	
		
		asiRet = new SiebelASIRetriever();	
				
		// get the ASI of the business object
		try {
			
			ASI = asiRet.retrieve(busObj.getName());
			
		}catch (SiebelASIRetrieverException e) {
			SiebelUtility.logMsg(35119, 6);			 
			throw new SiebelComponentRetrieveException();						 
		}
		
		try {
			
			// loop thru child component Business Objects
			for(i=0; i<busObj.getAttrCount()-1; i++) {

		    	// if child Object, use SiebelBusComp to query record related
		    	if(busObj.isObjectType(i)) {
		        	        		
					attrASIs = ASI.getAttributeInfo(i).getAttrASItable();
					// The component type decides where the child is read from: MVL and ASSOCIATE
					// use an MVG component of the parent, ASSOCNOMVF uses a component of the
					// parent's business object, PICK uses the picklist path, and SL uses the
					// source/destination field pair.
					attrType = getComponentType(attrASIs);
					
    				// if single cardinality
    				if(!busObj.isMultipleCard(i)) {				
	    				  
						// get business component based on attribute type	
						if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
							childComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN")); 		  					    			
						}
	    		 				
	    		
						if(attrType.equals("ASSOCNOMVF")) {
							// An ASSOCNOMVF child is read from a component of the parent's
							// business object, named by LFN. That component is cleared and queried
							// with no conditions before the search spec is applied to it.
							childBusObj2 = parentComp.busObject();
		    				childComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
		    		
		    				childComp.clearToQuery();
		    				// executeQuery(true) opens a forward-only cursor, so records can only
		    				// be walked with firstRecord and nextRecord.
		    				childComp.executeQuery(true);	    				    							    						    		
						} // end if	    		 				

							// if there is foreign key populate
							if (attrASIs.get("From") != null){
								// The foreign key is the value of the parent's From attribute,
								// copied into the child's To attribute so the search on the child
								// uses it. If From is ignored or blank, the whole child is skipped
								// by continue and the attribute stays unset.
								fromField = (String)attrASIs.get("From");
								
								if(busObj.isIgnore(fromField)) 
									continue;
								
								if (busObj.isBlank(fromField))
									continue;
								
								fromFieldVal = busObj.getStringValue(fromField);
								toField = (String)attrASIs.get("To");
								// if TO field is not specified
								// log the error and fail
								if (toField == null){
								   	// A From key with no matching To cannot be applied, so the
								   	// whole retrieve fails.
								   	SiebelUtility.logMsg(35103, 6, busObj.getTypeName(i));
								   	throw new SiebelComponentRetrieveException();									   				
								}
								else {
									childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
									childBusObj.setStringValue(toField,fromFieldVal);									
								}
							} // end if
							
    				        // if the child is picklist
    				        if (childBusObj != null)
	    					if(attrType.equals("PICK")) {
	    			
	    					  //------------------------
							  // Get Picklist values   
	    					  //------------------------
								try {
									doPickListComponent(parentComp, childBusObj, "Retrieve", attrASIs);
									busObj.setBusObjValue(i, childBusObj);										
								}
								catch (SiebelPickListCreateException e) {
									SiebelUtility.logMsg(35075,								
												 6,
												 childBusObj.getName(),
												 "Retrieve");
									throw new SiebelComponentRetrieveException();										 
								}																											
		    				}
		    		    	else {							
																				
		    				  try {
		    					SearchSpec(childBusObj, childComp, true);
								} catch (SiebelSearchSpecException e) {
									SiebelUtility.logMsg(35092, 6); 												 			    	
									throw new SiebelComponentRetrieveException();
								}										
		    					
								// if record is found, negotiate attributes							
		    					if (childComp.firstRecord()) {							
									childBusObj= CWConnectorUtil.createBusObj(busObj.getTypeName(i));																															
									
									GetAttrVal(childBusObj, childComp, false);

									// The child's own children are filled from childComp before
									// the child is attached to busObj.
									doChildComponentRetrieve(childBusObj, childComp);
							
									busObj.setBusObjValue(i, childBusObj);
		    					}//end if

    		    	} // end else
    			}// end if	

    			else if (busObj.isMultipleCard(i)) {				

    				// get business component based on attribute type	
    				if (attrType.equals("SL")){
    					
    					try {
   							String sf = (String)attrASIs.get("SF");
   							
	    					// get destination field
	    					String df = (String)attrASIs.get("DF");
	    					
	    					// get the source field value from the parent
	    					Hashtable attrASI = busObj.getAttrASIHashtable(sf, ";");
							String field = (String)attrASI.get("FN");
	    					String fieldVal = parentComp.getFieldValue(field);	    					
	    					
							// get the component named in the child's ASI
							childBusObj2 = parentComp.busObject();
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							childBusObj.setStringValue(df, fieldVal);
							
							
							SiebelAppSpecInfo asi = asiRet.retrieve(childBusObj.getName());
					
							Hashtable busAsiHash = asi.getBusObjASItable();
							// The component to search is named by CN in the child business
							// object's own ASI, and it is taken from the parent's business object.
							mvgComp = childBusObj2.getBusComp((String)busAsiHash.get("CN"));
							
							SearchSpecForRBC(childBusObj, mvgComp, true);
		
    				    }catch(SiebelException e) {
    				    	CWConnectorUtil.printStackTrace(e);
    				    	SiebelUtility.logMsg(35087,
    						 		             6,
    						 		             e.getErrorMessage());	   					
						    throw new SiebelComponentRetrieveException();
    				    }
						catch (SiebelASIRetrieverException e) {
							SiebelUtility.logMsg(35119, 6);	
							throw new SiebelComponentRetrieveException();
						}
    					catch(WrongASIFormatException e) {
    						SiebelUtility.logMsg(35081,
    											 6,
   												 childBusObj.getName()); 
						    throw new SiebelComponentRetrieveException();
    					}    					
   		                catch (SiebelSearchSpecException e) {
   		        			SiebelUtility.logMsg(35092, 6); 												 			    	
   		        			throw new SiebelComponentRetrieveException();
   		        		}    			    						 
    				}// end if for SL
    				
					
					if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
						mvgComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN"));
											
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							
						try {
							// Fields have to be activated before executeQuery, otherwise their
							// values cannot be read from mvgComp afterwards.
							ActivateFields(childBusObj, mvgComp);					
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();										 	    						
						}						
						mvgComp.clearToQuery();					  				   		    		  				    	
						mvgComp.executeQuery(true);
											 					 					
					}
			 					
					if(attrType.equals("ASSOCNOMVF")) {
						childBusObj2 = parentComp.busObject();
		    			mvgComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
						
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							
						
						try {													
							ActivateFields(childBusObj, mvgComp);
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();							 	    						
						}													
						mvgComp.clearToQuery();					  					    	
						mvgComp.executeQuery(true);
											 					 					
					} // end if
					
    				index = 0;
    				
    				// If the query returns no rows, this attribute is left unset and the loop
    				// moves on to the next attribute.
    				boolean foundFirst = mvgComp.firstRecord();

    				if (foundFirst){									
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
												
    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieve(childBusObj, mvgComp);							

						// The first record always takes position 0, and index is advanced past it
						// for the loop below.
						busObj.setBusObjValue(i, childBusObj, index++);
    				}// end if
    				else if (!foundFirst){
    					continue;
    				}
    					 					  				
    				while(mvgComp.nextRecord() == true) {

    					childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							

    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieve(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index);
						
    					// This caps the number of children at maxRecord. Because the first record
    					// already took index 0, "max=3" makes the loop store indexes 1 and 2 and
    					// then stop, giving three children. With -1 the test never matches, so
    					// every record is read.
    					if(index == maxRecord - 1)
    						break;
    					index++;
    				}// end while
        	     } // end else if
				} // end isObjectType
    			
			} // end for
		 	
		} catch(SiebelException e) {
			// Every checked failure is logged under its own message number and rethrown as
			// SiebelComponentRetrieveException without the original exception. Where it is known,
			// the attribute position i is logged with it.
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
		 		             6,
		 		             e.getErrorMessage());	   					
		    throw new SiebelComponentRetrieveException();
		}
		catch(AttributeNotFoundException e) {
			SiebelUtility.logMsg(35072,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		}		
		catch(WrongAttributeException e) {
			SiebelUtility.logMsg(35073,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();												
		}				
		catch(AttributeNullValueException e) {
			SiebelUtility.logMsg(35099,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();
		}	    				    		
		catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);
			
			throw new SiebelComponentRetrieveException();			
		}
		catch (SpecNameNotFoundException e){
			SiebelUtility.logMsg(35061,
							 	6, busObj.getName());
			
			throw new SiebelComponentRetrieveException();	
		}
		catch(AttributeValueException e) {
			SiebelUtility.logMsg(35098,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		} 		
		
		SiebelUtility.traceMethodExit();
        return 0;	
        	
	}


	/**
	 * This follows the same walk as doChildComponentRetrieve. The differences are that children
	 * are searched with SearchSpecForRBC and that recursion stays in this method. It returns 0 or
	 * throws SiebelComponentRetrieveException.
	 */
	public int doChildComponentRetrieveByContent(CWConnectorBusObj busObj, SiebelBusComp parentComp) throws SiebelComponentRetrieveException {
  	
		SiebelUtility.traceMethodEntrance();
		
		//--------------------
		// Declare variables
		//--------------------
		CWConnectorBusObj childBusObj = null;
		SiebelBusComp childComp = null,
						mvgComp = null;
		Hashtable attrASIs = null;
		String attrType = null,
			   verbAppText = null,
			   fromField = null,
			   toField = null,
			   fromFieldVal = null;
			   

		SiebelBusObject childBusObj2 = null;
			   
		SiebelAppSpecInfo ASI = null;
		
		SiebelASIRetriever asiRet = null;
		
		
		// -1 means no limit on the number of records
		int maxRecord = -1,
			index = 0;
		
		int i = -1;

		//----------------------------------------------------------------
		// If verb application text contains max value, get the maxRecord
		//----------------------------------------------------------------
		verbAppText = busObj.getVerbAppText("Retrieve");

		if(verbAppText != null && verbAppText.startsWith("max=")) {
			maxRecord = Integer.parseInt(verbAppText.substring(4));
		}
	
		asiRet = new SiebelASIRetriever();	
				
		// get the ASI of the business object
		try {
			
			ASI = asiRet.retrieve(busObj.getName());

		}catch (SiebelASIRetrieverException e) {
			SiebelUtility.logMsg(35119, 6);			 
			throw new SiebelComponentRetrieveException();						 
		}
		
		try {
		
			// loop thru child component Business Objects
			for(i=0; i<busObj.getAttrCount()-1; i++) {

		    	// if child Object, use SiebelBusComp to query record related
		    	if(busObj.isObjectType(i)) {
		        	        		
					attrASIs = ASI.getAttributeInfo(i).getAttrASItable();
					attrType = getComponentType(attrASIs);
					
    				// if single cardinality
    				if(!busObj.isMultipleCard(i)) {				
	    				  
						// get business component based on attribute type	
						if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {
							childComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN")); 		  					    			
						}
	    		 				
	    		
						if(attrType.equals("ASSOCNOMVF")) {
							childBusObj2 = parentComp.busObject();
		    				childComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
		    		
		    				childComp.clearToQuery();
		    				childComp.executeQuery(true);	    				    							    						    		
						} // end if	    		 				

							// if there is foreign key populate
							if (attrASIs.get("From") != null){
								fromField = (String)attrASIs.get("From");
								
								if(busObj.isIgnore(fromField)) 
									continue;
																
								// Unlike doChildComponentRetrieve, a blank From value is not
								// skipped here; it is copied into the child as it is.
								fromFieldVal = busObj.getStringValue(fromField);
								toField = (String)attrASIs.get("To");
								// if TO field is not specified
								// log the error and fail
								if (toField == null){
								   	SiebelUtility.logMsg(35103, 6, busObj.getTypeName(i));
								   	throw new SiebelComponentRetrieveException();									   				
								}
								else {
									childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
									childBusObj.setStringValue(toField,fromFieldVal);									
								}
							} // end if
							
    				        // if the child is picklist
    	    					if(attrType.equals("PICK")) {
	    			
	    					  //------------------------
							  // Get Picklist values   
	    					  //------------------------
								try {
									doPickListComponent(parentComp, childBusObj, "Retrieve", attrASIs);
									busObj.setBusObjValue(i, childBusObj);										
								}
								catch (SiebelPickListCreateException e) {
									SiebelUtility.logMsg(35075,								
												 6,
												 childBusObj.getName(),
												 "Retrieve");
									throw new SiebelComponentRetrieveException();										 
								}																											
		    				}
		    		    	else {							
																				
		    				  try {
		    					SearchSpecForRBC(childBusObj, childComp);
								} catch (SiebelSearchSpecException e) {
									SiebelUtility.logMsg(35092, 6); 												 			    	
									throw new SiebelComponentRetrieveException();
								}										
		    					
								// if record is found, negotiate attributes							
		    					if (childComp.firstRecord()) {							
									childBusObj= CWConnectorUtil.createBusObj(busObj.getTypeName(i));																															
									
									GetAttrVal(childBusObj, childComp, false);

									doChildComponentRetrieveByContent(childBusObj, childComp);
							
									busObj.setBusObjValue(i, childBusObj);
		    					}//end if

    		    	} // end else
    			}// end if	

    			else if (busObj.isMultipleCard(i)) {				

    				// get business component based on attribute type	
    				if (attrType.equals("SL")){
    					
    					try {
   							String sf = (String)attrASIs.get("SF");
   							
	    					// get destination field
	    					String df = (String)attrASIs.get("DF");
	    					
	    					// get the source field value from the parent
	    					Hashtable attrASI = busObj.getAttrASIHashtable(sf, ";");
							String field = (String)attrASI.get("FN");
	    					String fieldVal = parentComp.getFieldValue(field);	    					
	    					
							// get the component named in the child's ASI
							childBusObj2 = parentComp.busObject();
							childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							childBusObj.setStringValue(df, fieldVal);
							
							
							SiebelAppSpecInfo asi = asiRet.retrieve(childBusObj.getName());
					
							Hashtable busAsiHash = asi.getBusObjASItable();
							mvgComp = childBusObj2.getBusComp((String)busAsiHash.get("CN"));
							
							SearchSpecForRBC(childBusObj, mvgComp);
		
    				    }catch(SiebelException e) {
    				    	CWConnectorUtil.printStackTrace(e);
    				    	SiebelUtility.logMsg(35087,
    						 		             6,
    						 		             e.getErrorMessage());	   					
						    throw new SiebelComponentRetrieveException();
    				    }
    					catch(WrongASIFormatException e) {
    						SiebelUtility.logMsg(35081,
    											 6,
   												 childBusObj.getName()); 
						    throw new SiebelComponentRetrieveException();
    					}    

    					catch (SiebelASIRetrieverException e) {
    						SiebelUtility.logMsg(35119, 6);	
						 	throw new SiebelComponentRetrieveException();
    					}
   		                catch (SiebelSearchSpecException e) {
   		        			SiebelUtility.logMsg(35092, 6); 												 			    	
   		        			throw new SiebelComponentRetrieveException();
   		        		}    			    						 
    				}// end if for SL
    				
					if(attrType.equals("MVL") || attrType.equals("ASSOCIATE")) {													
						mvgComp = parentComp.getMVGBusComp((String)attrASIs.get("LFN"));
											
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							
						try {
							ActivateFields(childBusObj, mvgComp);					
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();										 	    						
						}						
						mvgComp.clearToQuery();					  				   		    		  				    	
						mvgComp.executeQuery(true);
											 					 					
					}
			 					
					if(attrType.equals("ASSOCNOMVF")) {													
						childBusObj2 = parentComp.busObject();
		    			mvgComp = childBusObj2.getBusComp((String)attrASIs.get("LFN"));
						
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							
						
						try {													
							ActivateFields(childBusObj, mvgComp);
						}catch (SiebelActivateFieldsException e) {
							SiebelUtility.logMsg(35093, 6);
							throw new SiebelComponentRetrieveException();							 	    						
						}													
						mvgComp.clearToQuery();					  					    	
						mvgComp.executeQuery(true);
											 					 					
					} // end if
					
					// retrieve query of data
    				index = 0;
    				
    				// An empty result leaves this attribute unset, and the while loop below then
    				// finds no record either.
    				if (mvgComp.firstRecord()) {									
						childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));
												
    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieveByContent(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index++);
    				}


    				while(mvgComp.nextRecord() == true) {

    					childBusObj = CWConnectorUtil.createBusObj(busObj.getTypeName(i));							

    					GetAttrVal(childBusObj, mvgComp, false);

						doChildComponentRetrieveByContent(childBusObj, mvgComp);							

						busObj.setBusObjValue(i, childBusObj, index);
						
    					// The cap works as in doChildComponentRetrieve: with "max=3" three
    					// children are stored, at positions 0, 1 and 2.
    					if(index == maxRecord - 1)
    						break;
    					index++;
    				}// end while
        	     } // end else if
				} // end isObjectType
    			
			} // end for
	 	
		} catch(SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
		 		             6,
		 		             e.getErrorMessage());	   					
		    throw new SiebelComponentRetrieveException();
		}
		catch(AttributeNotFoundException e) {
			SiebelUtility.logMsg(35072,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		}		
		catch(WrongAttributeException e) {
			SiebelUtility.logMsg(35073,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();												
		}				
		catch(AttributeNullValueException e) {
			SiebelUtility.logMsg(35099,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();
		}	    				    		
		catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);
			
			throw new SiebelComponentRetrieveException();			
		}
		catch (SpecNameNotFoundException e){
			SiebelUtility.logMsg(35061,
							 	6, busObj.getName());
			
			throw new SiebelComponentRetrieveException();	
		}
		catch(AttributeValueException e) {
			SiebelUtility.logMsg(35098,
								6, 
								busObj.getName(), 
								Integer.toString(i));
			throw new SiebelComponentRetrieveException();		
		} 		
		
        SiebelUtility.traceMethodExit();
		return 0;	
        	
	}


	/**
	 * Prunes busObj, uses what remains as the search spec on busComp, and fills busObj from the
	 * first match, including its children. With bFirst, every match is appended to parentObj's
	 * attribute at position index. Without bFirst, exactly one match is expected. The method
	 * returns 0 on success, -7 when nothing matches, and -5 when bFirst is false and more than one
	 * record matches.
	 */
	public int doComponentRetrieveByContent(CWConnectorBusObj busObj, SiebelBusComp busComp, boolean bFirst, CWConnectorBusObj parentObj, int index) throws SiebelComponentRetrieveException {
		
		SiebelUtility.traceMethodEntrance();
		int ret = 0;
		int recordCount = 0;
		
		//---------------------------------------------
		// Prune the business object
		//---------------------------------------------
    
		try {
    		
			try {
				
				prune(busObj);
				
			} catch(SiebelPruneException e) {
				// If the prune verb fails
				SiebelUtility.logMsg(35091,
									 6,
									 busObj.getName()); //BO name
				throw new SiebelComponentRetrieveException();
			}
			
			// The template is cloned after pruning but before the search and the attribute fill,
			// so it holds only the pruned request. Each extra record under bFirst starts from a
			// fresh copy of it, so values from one record never carry into the next.
			CWConnectorBusObj tmpBusObj = busObj.objectClone();
			
			//----------------------------------------
			// Build search specification and execute
			//----------------------------------------

			SearchSpecForRBC(busObj, busComp, true);
   			
			//---------------------------------------------------------------------------------------
			// If no record is found, log it and return
			//---------------------------------------------------------------------------------------
				
			if(!busComp.firstRecord()) {
				SiebelUtility.logMsg(35090,6,busObj.getName()); 			
				// busObj is left unfilled when this returns. The finally block still runs, so
				// busComp is released on Siebel 7.
				return -7;
			}     		
    		
			//-------------------------------------------
			// Build the business object for the record.
			//-------------------------------------------	 
			GetAttrVal(busObj, busComp, false);

			// Children are filled from the same record before busObj is stored in parentObj.
			doChildComponentRetrieve(busObj, busComp);
			
			//-----------------------------------------------------
			// If bFirst, add every found record to the parent Obj
			//-----------------------------------------------------
			if (bFirst) {
				try {
					// The first match goes to position 0 of parentObj's attribute at index, and
					// each further match takes the next position.
					parentObj.setBusObjValue(index, busObj, recordCount);
					
					while(busComp.nextRecord()) {
						busObj = tmpBusObj.objectClone();
						GetAttrVal(busObj, busComp, false);
						doChildComponentRetrieve(busObj, busComp);
						recordCount++;
						parentObj.setBusObjValue(index, busObj, recordCount);
					}
				} catch(AttributeNotFoundException e) {
					SiebelUtility.logMsg(35072,
										 6, 
										 busObj.getName(), 
										 Integer.toString(index));
					throw new SiebelComponentRetrieveException();		
				} catch(AttributeNullValueException e){
					SiebelUtility.logMsg(35099,
										 6, 
										 busObj.getName(), 
										 Integer.toString(index));
					throw new SiebelComponentRetrieveException();		
	    	
				} catch(SpecNameNotFoundException e){
					SiebelUtility.logMsg(35061,
										 6,
										 index);			
					throw new SiebelComponentRetrieveException();									     					
				} catch(WrongAttributeException e){
					SiebelUtility.logMsg(35073,
										 6, 
										 busObj.getName(), 
										 index);
					throw new SiebelComponentRetrieveException();	    	    				
				} catch(AttributeValueException e){
					SiebelUtility.logMsg(35098,
										 6, 
										 busObj.getName(), 
										 index);
					throw new SiebelComponentRetrieveException();	    	    				
				}     			
			}else if(busComp.nextRecord()) {
				SiebelUtility.logMsg(35112,4,busObj.getName()); 			
    			// busObj has already been filled from the first record when -5 is returned.
    			return -5;				
			}			

		} catch(SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
	        		             6,
	        		             e.getErrorMessage());
			
	        throw new SiebelComponentRetrieveException();
		} catch (SiebelGetAttrException e){
			SiebelUtility.logMsg(35089, 6);	
			throw new SiebelComponentRetrieveException();			
		} catch (SiebelSearchSpecException e){
			SiebelUtility.logMsg(35092, 6);
			throw new SiebelComponentRetrieveException();							
		}
		finally
		{
			//---------------------------------------------------
			// On Siebel 7 the business component is released
			//---------------------------------------------------
		    siebelVersion = beanPool.getSiebelVersion();
		    // Because this runs in finally, on Siebel 7 busComp is released on every exit: the -7
		    // and -5 returns, a normal return, and every rethrown failure. Callers must not use
		    // busComp after this method returns.
		    if(siebelVersion == 7)
		    	busComp.release();
		    
		    
		}

		SiebelUtility.traceMethodExit();
		return ret;	
	}

	
}
