package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;

import java.util.Hashtable;

/**
 * The module for retrieving the Application Specific Information of business objects.
 * The parsed information is cached in a static hashtable keyed by business object name.
 */
public class SiebelASIRetriever {
	public final static String copyright = "(C) Copyright Acme Software 2003.";
	/**
	 * Shared by all retriever instances. An entry is stored before its sub-objects are parsed, and
	 * it is marked complete only after they are.
	 */
	private static Hashtable ASIList =new Hashtable();  // with BO name as the key and SiebelAppSpecInfo as the value
	
	public SiebelASIRetriever(){
	}
		
	/* The ASI structure is built while synchronized on this retriever object */
	public SiebelAppSpecInfo retrieve(String busobjName) throws SiebelASIRetrieverException{
		CWConnectorUtil.generateAndTraceMsg(5, 34001, 0, "ASIRetriever.retrieve"); 

		boolean existFlag = false;
		SiebelAppSpecInfo appSpecInfo = null;
		
		// check to see if the BO structure exists
		if (ASIList.containsKey(busobjName)){
			// if it exists, then is the ASI complete
			if (((SiebelAppSpecInfo) ASIList.get(busobjName)).getStatus().equalsIgnoreCase("Complete")){
				// if complete then return the ASI
				CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "ASIRetriever.retrieve"); 
				return (SiebelAppSpecInfo) ASIList.get(busobjName);
			}
			existFlag = true; // if the ASI is not YET complete, then set the flag to prevent additional ASI structure from being added
		}

		// The lock is on the shared cache, so separate retriever objects exclude each other.
		// Recursive calls from doRecursiveParse re-enter it because Java monitors are reentrant.
		synchronized (ASIList) {
			//  check to see if we don't already have this ASI, or it is not yet complete
			if (existFlag || !ASIList.containsKey(busobjName)){
				CWConnectorBusObj parentBusObj = null;
				try{
					parentBusObj = CWConnectorUtil.createBusObj(busobjName);
				}catch(SpecNameNotFoundException snnfe){
					SiebelUtility.logMsg(34010, 6, busobjName);
					throw new SiebelASIRetrieverException();
				}
				
				// now that we know the parentBusObj, then obtain the appSpecInfo and set the busobj
				if (!existFlag){
					// The count sets capacity only. The vector starts empty and buildASI fills it.
					appSpecInfo = new SiebelAppSpecInfo(parentBusObj.getAttrCount()); 
				}
				else{
					appSpecInfo = (SiebelAppSpecInfo) ASIList.get(busobjName);
				}
	
				this.buildASI(parentBusObj, appSpecInfo); // pass the parent busobj and appSpecInfo
			}
			else{
				appSpecInfo = (SiebelAppSpecInfo) ASIList.get(busobjName);
			}
		}
		CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "retrieve"); 
		return appSpecInfo; 
	}
	
	//  This is the private method that will be called recursionally until we generate the whole application specific information structure 
   // for visited BO and also putting them into a static hashtable.
	private void buildASI(CWConnectorBusObj parentBusObj, SiebelAppSpecInfo appSpecInfo) throws SiebelASIRetrieverException {
		CWConnectorUtil.generateAndTraceMsg(5, 34001, 0, "buildASI"); 

		this.parseASIForObject(parentBusObj, appSpecInfo);
		
		int noOfAttr = parentBusObj.getAttrCount()-1;  // the last attribute is not parsed

		SiebelAttributeInfo attrInfo = null;
		// Indexes run upward from 0, so a new entry is added at an index equal to the vector size.
		for (int i = 0; i < noOfAttr; i++){
			// On a rebuild, existing attribute objects are reparsed in place.
			if (i < appSpecInfo.getAttrVecSize() ){ // if this attr has already been added to appspecInfo
				attrInfo = appSpecInfo.getAttributeInfo(i);
			}
			else{ // if this attr has not been added yet
			   attrInfo = new SiebelAttributeInfo();
			}
			this.parseASIForAttribute(i, attrInfo, parentBusObj, appSpecInfo);
			appSpecInfo.setAttributeInfo(attrInfo, i);
		}
		
		// put the ASI into a static hashtable, where BO name is the key and ASI is the value
		if (!ASIList.containsKey(parentBusObj.getName())){
			ASIList.put(parentBusObj.getName(), appSpecInfo);
		}
		
		// now we need to go recursionally retireving ASI from sub-object attributes
		this.doRecursiveParse(parentBusObj);
		CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "buildASI"); 

		// Set only after sub-objects are built. Lowercase still matches retrieve's
		// case-insensitive check against "Complete".
		appSpecInfo.setStatus("complete");  // the status will be set to be used in retrieve()
	}
	
	private void parseASIForObject(CWConnectorBusObj parentBusObj, SiebelAppSpecInfo appSpecInfo) throws SiebelASIRetrieverException{
		CWConnectorUtil.generateAndTraceMsg(5, 34001, 0, "parseASIForObject"); 
		
        Hashtable objASIHashTable = null;
        try{
           // A malformed BO-level ASI aborts the whole retrieval.
           objASIHashTable = parentBusObj.getBusObjASIHashtable(SiebelASIConstants.ASIDELIMITER);
        } catch (WrongASIFormatException e){
        	SiebelUtility.logMsg(35081, 6, parentBusObj.getName());
        	throw new SiebelASIRetrieverException();
        }

		appSpecInfo.setBusObjASItable(objASIHashTable);
		CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "parseASIForObject");
	}
	
	private void parseASIForAttribute(int attrIndex, SiebelAttributeInfo attrInfo, CWConnectorBusObj parentBusObj, SiebelAppSpecInfo appSpecInfo) throws SiebelASIRetrieverException{
		CWConnectorUtil.generateAndTraceMsg(5, 34001, 0, "parseASIForAttribute"); 

	      Hashtable attASIHashTable = null;
	      try{
	            attASIHashTable = parentBusObj.getAttrASIHashtable(attrIndex, SiebelASIConstants.ASIDELIMITER);
	            // Any value other than "true", or a missing key, leaves the flag unchanged.
	            String isPrimaryRowId =(String) attASIHashTable.get(SiebelASIConstants.ISPRIMARYROWID);
	            if (isPrimaryRowId != null && isPrimaryRowId.equalsIgnoreCase("true")){
					   attrInfo.isPrimaryRowId = true;
	            }
	      } catch (WrongASIFormatException e){
	      	SiebelUtility.logMsg(35079, 6, parentBusObj.getName(), Integer.toString(attrIndex));
	      	throw new SiebelASIRetrieverException();
	      } catch (AttributeNotFoundException e){
	      	SiebelUtility.logMsg(35072, 6, parentBusObj.getName(), Integer.toString(attrIndex));
	      	throw new SiebelASIRetrieverException();
	      }
	      attrInfo.setAttrASItable(attASIHashTable);

		CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "parseASIForAttribute");
	}

	/**
	 * Method to call retrieve() recursively for all sub-objects. 
	 * This will enable the ASI to be parsed in one shot. 
	 * @param parentBusObj
	 * @throws SiebelASIRetrieverException
	 */
	private void doRecursiveParse(CWConnectorBusObj parentBusObj) throws SiebelASIRetrieverException{
		CWConnectorUtil.generateAndTraceMsg(5, 34001, 0, "doRecursiveParse");
		
		// As in buildASI, the last attribute is skipped.
		int noOfAttr = parentBusObj.getAttrCount() - 1; 
		for (int i = 0; i < noOfAttr; i++){
			try{
				if (parentBusObj.isObjectType(i)){
					CWConnectorUtil.generateAndTraceMsg(5, 34003, 0, parentBusObj.getAttrName(i), parentBusObj.getName()); 
					try{
					    if (!parentBusObj.isMultipleCard(i)){
					    	retrieve(parentBusObj.getTypeName(i));
					    }else{
					    	// For multiple-cardinality attributes, the name is taken from a newly
					    	// created business object of that type. Failure to create it is
					    	// reported as a missing spec.
					    	retrieve(CWConnectorUtil.createBusObj(parentBusObj.getTypeName(i)).getName()); 
					    }
					}catch(AttributeNotFoundException anfe){
						SiebelUtility.logMsg(35072, 6, parentBusObj.getName(), Integer.toString(i));
						throw new SiebelASIRetrieverException();
					}catch(SpecNameNotFoundException snnfe){
						SiebelUtility.logMsg(34010, 6, parentBusObj.getTypeName(i));
						throw new SiebelASIRetrieverException();
					}
				}
			}catch(AttributeNotFoundException e){
				SiebelUtility.logMsg(35072, 6, parentBusObj.getName(), Integer.toString(i));
				throw new SiebelASIRetrieverException();
			}
		}
		CWConnectorUtil.generateAndTraceMsg(5, 34002, 0, "doRecursiveParse");
	}
}
