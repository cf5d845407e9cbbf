package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelAssociationException;
import com.valredor.connectors.Siebel.Exceptions.SiebelChildVerbProcessingException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPickListCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Applies a child business object's verb to a Siebel business component. The component type from
 * the child's ASI selects the component used: NOMVL, PICK, SL, MVL, ASSOCIATE or ASSOCNOMVF.
 */
public class SiebelBOHandler extends CWConnectorBOHandler {
    /**
     * Starts at 1 and changes only through setStatus.
     */
    private int retStatus = 1;

    public int getStatus(){
        return retStatus;
    }
    public void setStatus(int status){
        retStatus = status;
    }
    /**
     * Both the message and each entry are reduced to letters and digits before the prefix test.
     * Returns -2 on the first match and -1 when none match or the vector is empty. An entry that
     * reduces to an empty string matches every message.
     */
    public int checkConnectErrors(Vector errorStrings, String msg){
        int size = errorStrings.size();
        msg = removeAllControlChars(msg);
        for ( int i = 0; i < size; i++)
            if (msg.startsWith(removeAllControlChars((String)errorStrings.get(i))))
                return -2;
        return -1;
    }
    /**
     * Keeps only characters that Character.isLetter or Character.isDigit accept, so spaces and
     * punctuation go too and the trim finds nothing left to strip. For example, "Err 42: no link"
     * becomes "Err42nolink".
     */
    public  String removeAllControlChars( String msg ){
        String removeChars = "";
        for ( int i = 0; i < msg.length(); i++ ){
            char ch = msg.charAt(i);
            if ( ( Character.isLetter( ch ) || Character.isDigit( ch ) ) ){
                Character ch2 = new Character( ch );
                removeChars += ch2.toString();
            }
        }
        removeChars = removeChars.trim();
        return removeChars;
    }

    /**
     * String.replaceAll treats from as a regular expression and to as a replacement pattern, so
     * characters such as ".", "*" or "$" are not taken literally.
     */
    public  String replaceSpecialChars( String msg, String from, String to ){
        String removeChars = "";
        removeChars = msg.replaceAll( from, to );
        return removeChars;
    }

    // Number of business objects retrieved.
    private int numOfRetrievedBOs = 1;
    /**
     * When set, this holds in order: the child business object, its verb, and its MVG business
     * component.
     */
    private Vector noMVLvector = null;
    
    public void incrementNumofRetrievedBOs(){
    	numOfRetrievedBOs++;
    }
    
    public int getNumOfRetrievedBOs(){
    	return numOfRetrievedBOs;
    }
    
    public void setNumOfRetrievedBOs(int num){
    	numOfRetrievedBOs = num;
    }
    
    /**
     * Attempts to execute the child business object (i.e. do a component "create", "delete", etc. operation.
     * @param pComp the parent business component
     * @param pBusObj the child business object
     * @param pCompASItable the child's application-specific info
     * @return The status code of the performed operation.
     * @throws SiebelChildVerbProcessingException
     */
    public int doVerbForChild(SiebelBusComp pComp, CWConnectorBusObj pBusObj, Hashtable pCompASItable) throws SiebelChildVerbProcessingException{
        // Returns 0 for NOMVL and PICK Delete, the pick-list status for other PICK verbs, and the
        // create or associate status for Create. Update, Delete and any other verb return 0.
        SiebelUtility.traceMethodEntrance();
        int statusCode = 0;
		if(null != pBusObj){
			String verb = pBusObj.getVerb();
	        
	        // Retrieve the child's application-specific info; it supplies the component name and mapped field names.
	        SiebelASIRetriever retriever = new SiebelASIRetriever();

	        SiebelAppSpecInfo appSpecInfo = null;
	        try{
	            // The child's application-specific info is looked up by the child business
	            // object's name.
	            appSpecInfo = retriever.retrieve(pBusObj.getName());
	        }
	        catch(SiebelASIRetrieverException ex){
	            SiebelUtility.logMsg(35119, 6);
	            throw new SiebelChildVerbProcessingException();
	        }
	        
	        SiebelBusComp pickListBusComp = null;
	        CWConnectorBusObj parentBO = null;
	        String parentVerb = null;
	        SiebelBusComp addFieldBusComp = null;
	        SiebelBusComp associateBusComp = null;
	        
	        // Check to see if the verb is blank.
	        if(verb.equals("")){
	        	// A blank verb is taken from the parent. If the parent's verb is also blank, it is
	        	// taken from the grandparent. If neither has one, processing stops.
	        	parentBO = pBusObj.getParentBusinessObject();
	
	        	if(null != parentBO)
	        		parentVerb = parentBO.getVerb();
	        	
	        	if(null == parentVerb || parentVerb.equals("")){
	        		if(null != parentBO){
	        			// Fall back to the grandparent's verb.
	                	CWConnectorBusObj metaBO = parentBO.getParentBusinessObject();
	
	                	if(null != metaBO)
	                		parentVerb = metaBO.getVerb();
	
	                	if(null == parentVerb || parentVerb.equals("")){
			        		// We have nothing left to use as a verb.
			        		SiebelUtility.logMsg(35070, 6, parentBO.getName());
			        		throw new SiebelChildVerbProcessingException();
			        	}
	                }
	        	}
	        	
	        	// The inherited verb is written back onto the child so later processing sees it.
	        	verb = parentVerb;
		        try{
		        	pBusObj.setVerb(verb);
		        }
		        catch(InvalidVerbException ive){
		        	SiebelUtility.logMsg(35071, 6, verb, pBusObj.getName());
		        	throw new SiebelChildVerbProcessingException();
		        }
	        }
	        
	        String componentType = getComponentType(pCompASItable);
	        
	        // NOMVL performs no create, update or delete. It only records the child, its verb and
	        // its MVG component, and returns 0.
	        if (componentType.equals("NOMVL")){
			  // The vector is replaced on each NOMVL call, so only the most recent NOMVL child is
			  // kept.
			  noMVLvector = new Vector();
			  noMVLvector.add(pBusObj);
			  noMVLvector.add(verb);
			  // Get the name of the list field to which the child business object belongs.
	          String nestedLFN = (String)pCompASItable.get("LFN");
	
	          pickListBusComp = null;
	          try{
	              pickListBusComp = pComp.getMVGBusComp(nestedLFN);
	          }
	          catch(SiebelException busCompEx){
	        	  CWConnectorUtil.printStackTrace(busCompEx);
	              SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	              throw new SiebelChildVerbProcessingException();
	          }
			  noMVLvector.add(pickListBusComp);
			  return 0;
	        }
	        // Check if component type is "PICK".
	        else if (componentType.equals("PICK")){
				// First, get parent CWConnectorBusObj which represents the pick list parent.
	        	parentBO = pBusObj.getParentBusinessObject();
	        	// "From" names the parent attribute that holds the pick value. "To", read below,
	        	// names the child attribute that receives it.
	        	String pickListFieldName = (String)pCompASItable.get("From");
	        	
	        	// Check to see if the verb is "Delete".  If so, clear the pick field out of parent's business object.
				if(verb.equals("Delete")){
	              // Get the mapped field name for the pick list.
	              Hashtable aiTable = null;
	              Hashtable pickAttributeInfoHash = null;
	              String fieldName = null;
	              try{
					// For Delete, the parent attribute's "FN" gives the Siebel field. Clearing
					// that field on the parent component removes the pick.
					pickAttributeInfoHash = parentBO.getAttrASIHashtable(pickListFieldName, ";");
	            	aiTable = (Hashtable)pickAttributeInfoHash;
	              
	            	  Object fn = aiTable.get("FN");
	            	  if(null != fn)
	            		  fieldName = (String)fn;
	            	  
	            	  try{
	            		  if(null == fieldName){
	                			SiebelUtility.logMsg(35122, 6, parentBO.getName(), pickListFieldName);
	                			throw new SiebelChildVerbProcessingException();
	            		  }
	            		  
	            		  // Now set the pick field in the parent business object to empty.
	            		  pComp.setFieldValue(fieldName, "");
	            		  // Returns without writeRecord, so the cleared value remains a pending
	            		  // change on pComp.
	            		  return statusCode;
	            	  }
	            	  catch(SiebelException se){
	                	  CWConnectorUtil.printStackTrace(se);
	            		  SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              }	
	              catch(WrongASIFormatException wasie){
	            	  SiebelUtility.logMsg(35079, 6, parentBO.getName(), pickListFieldName);
	            	  throw new SiebelChildVerbProcessingException();
	              }
	              catch(AttributeNotFoundException anfe){
	                  SiebelUtility.logMsg(35072, 6,parentBO.getName(), pickListFieldName);
	                  throw new SiebelChildVerbProcessingException();
	              }
	              
			    }
				// Otherwise, copy the pick value to the child and process the pick list.
				else{
					// When the parent's pick attribute is ignored, the child's "To" attribute is
					// left as it is, and the pick list is still processed.
					if(!parentBO.isIgnore(pickListFieldName)){
						String pickListValue = null;
				        try{
				        	pickListValue = parentBO.getStringValue(pickListFieldName);
	          			}
	          			catch(AttributeNotFoundException anfe){
	              			SiebelUtility.logMsg(35072, 6,parentBO.getName(), pickListFieldName);
	              			throw new SiebelChildVerbProcessingException();
	          			}
	          			catch(WrongAttributeException wae){
	          				SiebelUtility.logMsg(35073, 6, parentBO.getName(), pickListFieldName);
	              			throw new SiebelChildVerbProcessingException();
	          			}
	      
	          			String pickBOField = (String)pCompASItable.get("To");
	
	              		if(pickBOField == null){
	              			SiebelUtility.logMsg(35103, 6,pBusObj.getName());
	              			throw new SiebelChildVerbProcessingException();
	              		}
	
	          			try{
	          				pBusObj.setStringValue(pickBOField, pickListValue);
	          			}
	          			catch(AttributeNotFoundException anfe){
	                		SiebelUtility.logMsg(35072, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
	            		catch(WrongAttributeException wae){
	            			SiebelUtility.logMsg(35073, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
	            		catch(AttributeValueException ave){
	            			SiebelUtility.logMsg(35074, 6, pBusObj.getName(), pickBOField);
	                		throw new SiebelChildVerbProcessingException();
	            		}
					}

					try{
						statusCode = doPickListComponent(pComp, pBusObj, verb, pCompASItable);
					}
					catch(SiebelPickListCreateException plce){
	          			SiebelUtility.logMsg(35075, 6, pBusObj.getName(), verb);
	          			throw new SiebelChildVerbProcessingException();
					}
					return statusCode;
				}
			}
	        // else check to see if the component type is SL.
	        else if (componentType.equals("SL")){
	        	try{
	        		// Get the business component named by the child's component name.
	        		String declaredBusCompName = (String)appSpecInfo.getBusObjASItable().get("CN");
	        		// SL takes the component named by the child's "CN" from the same business
	        		// object as pComp, not from a multi-value group.
	        		pickListBusComp = pComp.busObject().getBusComp(declaredBusCompName);
	        	}
	            catch(SiebelException busCompEx){
	            	CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35087, 6, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
	            }
	        }
			// Otherwise, check to see if the component type is MVL or ASSOCIATE
			String nestedLFN = null;
			// MVL and ASSOCIATE both work on the MVG component of the parent's "LFN" field.
			if(componentType.equals("MVL") || componentType.equals("ASSOCIATE")){
				pickListBusComp = null;
				try{
					// Get the name of the list field to which the child business object belongs.
					nestedLFN = (String)pCompASItable.get("LFN");
					
	          		pickListBusComp = pComp.getMVGBusComp(nestedLFN);
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}
			
			if(componentType.equals("ASSOCIATE")){
				try{
					// Create adds the record through this association component. Update and Delete
					// work on the MVG component itself.
					associateBusComp = pickListBusComp.getAssocBusComp();
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}
			
			if(componentType.equals("ASSOCNOMVF")){
				try{
					nestedLFN = (String)pCompASItable.get("LFN");
					// For ASSOCNOMVF, "LFN" names a business component in the parent's business
					// object, not a multi-value field. clearToQuery drops any earlier search spec,
					// so the query that follows has no restriction.
					addFieldBusComp = pComp.busObject().getBusComp(nestedLFN);
					addFieldBusComp.clearToQuery();
					addFieldBusComp.executeQuery(false);
				}
				catch(SiebelException busCompEx){
	                CWConnectorUtil.printStackTrace(busCompEx);
	                SiebelUtility.logMsg(35076, 6, nestedLFN, busCompEx.getErrorMessage());
	                throw new SiebelChildVerbProcessingException();
				}
			}

	        // Check to see if this is an update, create or delete.
			String fieldName = null;
			String fieldValue = null;
			// Declared outside the verb branches so the catch blocks can report the index of the
			// attribute that failed. For Delete it is always 0.
			int attributeCount = 0;
	        if(verb.equals("Create")){
	        	if(componentType.equals("MVL") || componentType.equals("SL")){
					try{
						statusCode = doComponentCreate(pBusObj, pickListBusComp);
						// A false result from writeRecord is undone before throwing, so the failed
						// record does not stay pending on the component.
						boolean valid = pickListBusComp.writeRecord();
						
						if(!valid){
							// Undo the failed write.
							pickListBusComp.undoRecord();
							throw new SiebelChildVerbProcessingException();
						}
					}
					catch(SiebelException se){
						CWConnectorUtil.printStackTrace(se);
						SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
						throw new SiebelChildVerbProcessingException();
					}catch(SiebelComponentCreateException sce){
						SiebelUtility.logMsg(35077, 6, pBusObj.getName());
						throw new SiebelChildVerbProcessingException();
					}
				}
				else if (componentType.equals("ASSOCIATE")){
	        		try{
	        			statusCode = doAssociate(pBusObj, associateBusComp);
	        		}
	        		catch(SiebelAssociationException e){
	        			SiebelUtility.logMsg(35078, 6, pBusObj.getName());
	        			throw new SiebelChildVerbProcessingException();
	        		}
	        		
	        		// A primary record is marked only when a "From" attribute is configured. The
	        		// comparison is against the child's "To" attribute.
	        		String primaryFromField = (String)pCompASItable.get("From");
	        		
	        		// Set the primary child if a "From" attribute is given.
	        		if(null != primaryFromField){
	        			parentBO = pBusObj.getParentBusinessObject();
	        			setPrimaryChild(pBusObj, pickListBusComp, primaryFromField, (String)pCompASItable.get("To"));
	        		}
	        	}
				else if (componentType.equals("ASSOCNOMVF")){
					SiebelBusComp asbsCmp;
					try{
						// ASSOCNOMVF adds the record through the association component of the
						// component queried above.
						asbsCmp = addFieldBusComp.getAssocBusComp();
		        	}
		            catch(SiebelException busCompEx){
		                CWConnectorUtil.printStackTrace(busCompEx);
		                SiebelUtility.logMsg(35087, 6, busCompEx.getErrorMessage());
		                throw new SiebelChildVerbProcessingException();
		            }
	        		try{
	        			statusCode = doAssociate(pBusObj, asbsCmp);
	        		}
	        		catch(SiebelAssociationException e){
	        			SiebelUtility.logMsg(35078, 6, pBusObj.getName());
	        			throw new SiebelChildVerbProcessingException();
	        		}
	        	}
	        }
	        // Second, check to see if the verb is "Update". If so, we need to do a query first.
	        else if(verb.equals("Update")){
	          // Select Siebel component.
	          try{
	              if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
	            	  // Select Siebel component.
	            	  SearchSpec(pBusObj, pickListBusComp);
	                  pickListBusComp.firstRecord();
	                  // The bound stops one short, so the last attribute of the business object is
	                  // never copied. Key, child-object and ignored attributes are skipped as
	                  // well.
	                  for(attributeCount = 0; attributeCount < (pBusObj.getAttrCount() - 1); attributeCount++){
	            		// just set the components's non-key values with BO's non-key data
	            		// skip key, child-object and ignored attributes
	            		if(!pBusObj.isKeyAttr(attributeCount) && !pBusObj.isObjectType(attributeCount) && !pBusObj.isIgnore(attributeCount)){
	            			// The attribute's position in the business object is also used to look
	            			// up its application-specific info, so the two orders must match.
	            			fieldName = (String)appSpecInfo.getAttributeInfo(attributeCount).getAttrASItable().get("FN");
	
	            			fieldValue = pBusObj.getStringValue(attributeCount);
	
	            			if(fieldName == null){
	                    		SiebelUtility.logMsg(35122, 6, pBusObj.getName(), Integer.toString(attributeCount) );
	                    		throw new SiebelChildVerbProcessingException();
	            			}
	
	            			pickListBusComp.setFieldValue(fieldName, fieldValue);
	            			CWConnectorUtil.generateAndTraceMsg(5, 35121, 0, fieldName, fieldValue);
	            		}
	            	  }
				    }else if(componentType.equals("ASSOCNOMVF")){
						SearchSpec(pBusObj, addFieldBusComp);
	                    addFieldBusComp.firstRecord();
	                    // Same copy rule as the MVL/SL/ASSOCIATE branch, applied to the queried
	                    // ASSOCNOMVF component.
	                    for(attributeCount = 0; attributeCount < (pBusObj.getAttrCount() - 1); attributeCount++){
	            		  // just set the components's non-key values with BO's non-key data
	            		  // skip key, child-object and ignored attributes
	            		  if(!pBusObj.isKeyAttr(attributeCount) && !pBusObj.isObjectType(attributeCount) && !pBusObj.isIgnore(attributeCount)){
	            			  fieldName = (String)appSpecInfo.getAttributeInfo(attributeCount).getAttrASItable().get("FN");
	
	            			  fieldValue = pBusObj.getStringValue(attributeCount);
	
	            			  if(fieldName == null){
	            				  SiebelUtility.logMsg(35122, 6, pBusObj.getName(), Integer.toString(attributeCount) );
	            				  throw new SiebelChildVerbProcessingException();
	            			  }
	
	            			  addFieldBusComp.setFieldValue(fieldName, fieldValue);
	            			  CWConnectorUtil.generateAndTraceMsg(5, 35121, 0, fieldName, fieldValue);
	            		  }
	            	  
	            	  }
	            	  
				    
				    }//else if for componentType.
	            
	              // Primary marking applies to MVL, SL and ASSOCIATE only. ASSOCNOMVF never gets a
	              // primary set.
	              String fromField = (String)pCompASItable.get("From");
						
	              if(fromField != null && (componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE"))){
	            	  parentBO = pBusObj.getParentBusinessObject();

	            	  setPrimaryChild(pBusObj, pickListBusComp, fromField, (String)pCompASItable.get("To"));
	              }
	              
	              if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
	            	  // The same undo-on-failure rule as Create applies to the updated record.
	            	  boolean valid = pickListBusComp.writeRecord();
					
	            	  if(!valid){
	            		  // Undo the failed write.
	            		  pickListBusComp.undoRecord();
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              }else if(componentType.equals("ASSOCNOMVF")){
	            	  boolean valid = addFieldBusComp.writeRecord();
  
	            	  if(!valid){
	            		  // Undo the failed write.
	            		  addFieldBusComp.undoRecord();
	            		  throw new SiebelChildVerbProcessingException();
	            	  }
	              
	              }
	          }
	          catch(SiebelException se){
	        	  CWConnectorUtil.printStackTrace(se);
	        	  SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(AttributeNotFoundException anfe){
	        	  // The reported index is the attribute being processed when the error was raised.
	        	  SiebelUtility.logMsg(35072, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(WrongAttributeException wae){
	        	  SiebelUtility.logMsg(35073, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	          catch(SiebelSearchSpecException sse){
	        	  SiebelUtility.logMsg(35092, 6);
	        	  throw new SiebelChildVerbProcessingException();
	          }
	        }// else block for verb.Update.
	        
	        // Third, check to see if the verb is "Delete".
	        else if (verb.equals("Delete")) {
	          try{
	        	  // Delete leaves statusCode at 0. An unrecognised component type deletes nothing.
	        	  if(componentType.equals("MVL") || componentType.equals("SL")  || componentType.equals("ASSOCIATE")){
					doComponentDelete(pBusObj, pickListBusComp);
	        	  }else if(componentType.equals("ASSOCNOMVF")){
	        		  doComponentDelete(pBusObj, addFieldBusComp);
	        	  }
	          }
	          catch(SiebelComponentDeleteException sde){
	        	  SiebelUtility.logMsg(35080, 6, pBusObj.getName(), Integer.toString(attributeCount));
	        	  throw new SiebelChildVerbProcessingException();
	          }
	        }// else block for verb.Delete.
		}
		else{
			// Trying to process a null business object.  This is an error.
			SiebelUtility.logMsg(35069, 6);
			throw new SiebelChildVerbProcessingException();
		}
	    
		// This exit trace runs only when processing reaches the end. The early returns for NOMVL
		// and PICK, and every throw, skip it.
		SiebelUtility.traceMethodExit();
        return statusCode;
      }
    
    /**
     * Marks the child's record as the primary record in the Siebel application when the
     * parent's field value equals the child's field value.
     * 
     * @param pBusObj the child business object
     * @param pComp the child business component
     * @param parentField the attribute read from the parent
     * @param childField the attribute read from the child
     */
    public void setPrimaryChild(CWConnectorBusObj pBusObj, SiebelBusComp pComp, String parentField, String childField) throws SiebelChildVerbProcessingException{
    	// Get the parent element.
    	CWConnectorBusObj oParent = pBusObj.getParentBusinessObject();
    	String oParentValue = null;
    	String oChildValue = null;
    	
    	try{
    		// The parent value is read before the child value. The catch blocks rely on this
    		// order: a still-null parent value means the parent read failed, otherwise the child
    		// read failed.
    		oParentValue = oParent.getStringValue(parentField);
    		oChildValue = pBusObj.getStringValue(childField);

    		// A null parent value never matches. The comparison is case-sensitive.
    		if(oParentValue != null && oParentValue.equals(oChildValue)){
    			// Find the child's record.
    			SearchSpec(pBusObj, pComp);
    						
    			// The record is marked primary only when the search spec finds a record.
    			boolean rc = pComp.firstRecord();
	
    			if(rc){
    				// "SSA Primary Field" set to "Y" marks this record as primary for the parent.
    				pComp.setFieldValue("SSA Primary Field", "Y");
    				pComp.writeRecord();
    			}
    		}
    	}
    	catch(AttributeNotFoundException anfe){
    		if(oParentValue == null){
    			SiebelUtility.logMsg(35072, 6, pBusObj.getName(), parentField);
    		}
    		else if(oChildValue == null){
    			SiebelUtility.logMsg(35072, 6, pBusObj.getName(), childField);
    		}
    		
    		throw new SiebelChildVerbProcessingException();
        }
        catch(WrongAttributeException wae){
        	if(oParentValue == null){
        		SiebelUtility.logMsg(35073, 6, pBusObj.getName(), parentField);
        	}
        	else if(oChildValue == null){
        		SiebelUtility.logMsg(35073, 6, pBusObj.getName(), childField);
        	}
        	
        	throw new SiebelChildVerbProcessingException();
        }
        catch(SiebelSearchSpecException sse){
        	SiebelUtility.logMsg(35092, 6);
        	throw new SiebelChildVerbProcessingException();
        }
        catch(SiebelException se){
        	SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
        	throw new SiebelChildVerbProcessingException();
        }
    }
}
