package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;

import java.util.Hashtable;

/** 
 * The Siebel ASI Retriever is responsible for retrieving ASIs of the requested
 * Business Object from CW Server and recursively retrieves ASIs of its
 * children objects.
 *
 */
public class SiebelASIRetriever {
public static final String copyright = "(C) Copyright Example Vendor 2004."; //$NON-NLS-1$
	/**
	 * Static, so it is shared by every retriever and keyed by business object name. An entry is
	 * stored before its children are parsed and is marked complete only afterwards.
	 */
	private static Hashtable ASIList = new Hashtable(); // cache so the asi retrieval is not repeated for the same obj 
	// to avoid corresponding cw access calls
	/**
	 * Retrieve reads the ASIs from CW Server and store them in SiebelAppSpecInfo
	 * @param busObjName the name of the Business Object ASIs are requested
	 * @throws SiebelASIRetrieverException 
	 */
	public SiebelAppSpecInfo retrieve(String busObjName)
	throws SiebelASIRetrieverException {

	SiebelUtility.traceMethodEntrance();
	boolean isIncomplete = false;
	CWConnectorBusObj busObj = null;
	SiebelAppSpecInfo asi = null;

	// If the ASIs are already in the Hashtable
	if ( ASIList.containsKey(busObjName) ){
		// special case: happens only when the hashtable is prebuilt and 
		// the asi of the object is not complete
		 if ( ((SiebelAppSpecInfo) ASIList.get(busObjName)).getStatus().equalsIgnoreCase("Complete")) { //$NON-NLS-1$
		 	SiebelUtility.traceMethodExit();
		 	return (SiebelAppSpecInfo) ASIList.get(busObjName);}
		// An entry that is present but not complete is rebuilt in place rather than replaced.
		isIncomplete = true;
	}

	// Checks again under the lock, because another thread may have stored this name after the
	// unsynchronized check above.
	synchronized (ASIList) {
		// check if the hashtable contains busObjName key again
		if (!isIncomplete && ASIList.containsKey(busObjName))
			asi = (SiebelAppSpecInfo) ASIList.get(busObjName);
		if (isIncomplete 
			|| !ASIList.containsKey(busObjName)) {

				
				busObj = null;

				try {
					busObj = CWConnectorUtil.createBusObj(busObjName);
				} catch (SpecNameNotFoundException e) {
					SiebelUtility.logMsg(
							34010,
							6,
							busObjName);
					throw new SiebelASIRetrieverException();
				}

				
				// The attribute count sets only the vector's initial capacity. The vector still
				// starts empty.
				if (!isIncomplete) {
					// there was no busObj with Name busObjName saved
					asi = new SiebelAppSpecInfo(busObj.getAttrCount());
				} else {
					// This busObj has an incomplete asi list which is completed now
					asi = (SiebelAppSpecInfo) ASIList.get(busObjName);		
				}
				
				buildASI(busObj,asi);					
				

			}
	}
	
	SiebelUtility.traceMethodExit();
	return asi;

}
	/**
	 * buildASI reads the required ASIs from CW Server for the current business obj
	 * and reads the subordinate ASIs from cache if present. otherwise it also calls parse the remaining.
	 * @param busObj :Connector Business object
	 * @param asi : Siebel asi Info to be populated
	 * 
	 * @throws SiebelASIRetrieverException
	 */
	private void buildASI(
		CWConnectorBusObj busObj,
		SiebelAppSpecInfo asi)
		throws SiebelASIRetrieverException {
	SiebelUtility.traceMethodEntrance();
		// BusObjASI Hashtable
		parseASIForObject(busObj,asi);
		// Attribute ASI Vector
		SiebelAttributeInfo attrInfo = null;
		// Stops one short of getAttrCount(), so the last attribute is never parsed.
		// doRecursiveParse uses the same bound, so both cover the same indices.
		for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
			// When an incomplete entry is rebuilt, existing attribute infos are reused. New ones
			// are created only past the current vector size.
			if (i < asi.getAttrVecSize()) {
				attrInfo =
					asi.getAttributeInfo(i);
			} else {
				attrInfo = new SiebelAttributeInfo();
			}
			parseASIForAttribute(i, attrInfo, busObj, asi);
			// For a new info, i equals the vector size, so setAttributeInfo appends it in order.
			asi.setAttributeInfo(attrInfo, i);
		}
		
		
		// Stored only if absent, so a rebuilt incomplete entry keeps its identity in the cache.
		if ( ASIList.containsKey( busObj.getName() ) == false )
			ASIList.put( busObj.getName(), asi );

		//-----------------------------------------------------
		doRecursiveParse(busObj);// to parse the sub bus objects of current Business Obj
		//-----------------------------------------------------
		SiebelUtility.traceMethodExit();
		// Set last, after the children are parsed. Until then, retrieve treats this entry as
		// incomplete.
		asi.setStatus("complete"); //$NON-NLS-1$
	}
	/**
	 * Gets the ASIs for the busObj.
	 * @param busObj : Connector Business object
	 * @param asi : Siebel asi Info to be populated
	 * 
	 * @throws SiebelASIRetrieverException
	 */
	private void parseASIForObject(
		CWConnectorBusObj busObj,
		SiebelAppSpecInfo asi)
		throws SiebelASIRetrieverException {		
		SiebelUtility.traceMethodEntrance();
		Hashtable busObjASIHashtable = null;			
		try {
			// A format error is logged and rethrown as SiebelASIRetrieverException. The original
			// exception is not attached.
			busObjASIHashtable = busObj.getBusObjASIHashtable(SiebelASIConstants.ASIDELIMITER);
		} catch (WrongASIFormatException e) {
			SiebelUtility.logMsg(35081,
					6,
					busObj.getName());
			throw new SiebelASIRetrieverException();		
		}		
		asi.setBusObjASItable(busObjASIHashtable);
		SiebelUtility.traceMethodExit();
	}
	
	/**
	 * Gets the ASIs for an attribute of the busObj.
	 * @param attrIndex : index of the attribute in the Business Obj
	 * @param attr : attribute info to be populated
	 * @param busObj : Connector BusObj to get the data from CW.
	 * @param appSpecInfo :Siebel app ASI 
	 * @throws SiebelASIRetrieverException
	 */
	private void parseASIForAttribute(
		int attrIndex,
		SiebelAttributeInfo attr,
		CWConnectorBusObj busObj,
		SiebelAppSpecInfo appSpecInfo)
		throws SiebelASIRetrieverException {
	    SiebelUtility.traceMethodEntrance();	    
		Hashtable attrASIHashtable = null;
		try {
			attrASIHashtable =
				busObj.getAttrASIHashtable(attrIndex, SiebelASIConstants.ASIDELIMITER);
			String isPrimaryKey =
				(String) attrASIHashtable.get(SiebelASIConstants.ISPRIMARYROWID);
			// The flag is only ever set to true here. A reused SiebelAttributeInfo that was
			// already true stays true.
			if ( isPrimaryKey != null && isPrimaryKey.equalsIgnoreCase(SiebelASIConstants.TRUE))
				attr.isPrimaryRowId=true;
		} catch (WrongASIFormatException e) {
			SiebelUtility.logMsg(35079,
					6,
					busObj.getName(),
					Integer.toString(attrIndex));
			throw new SiebelASIRetrieverException();
		} catch ( AttributeNotFoundException attrEx)	{
			SiebelUtility.logMsg(35072,
					6,
					busObj.getName(),
					Integer.toString(attrIndex));
			throw new SiebelASIRetrieverException();			
		}		
		attr.setAttrASItable(attrASIHashtable);
		
		SiebelUtility.traceMethodExit();
	}
		
	
	/**
	 * To recursively parse sub bus objs.
	 * This function is called recursively to parse all bus objs
	 * @param busObj : Connector Business object
	 * 
	 * @throws SiebelASIRetrieverException
	 */
	private void doRecursiveParse(CWConnectorBusObj busObj)
		throws SiebelASIRetrieverException {
	    SiebelUtility.traceMethodEntrance();
		// Now recurse in to child objects
		for (int i = 0; i < busObj.getAttrCount() - 1; i++) {
			try {
				if (busObj.isObjectType(i)) {
					CWConnectorUtil.generateAndTraceMsg(5, 34003, 0, busObj.getAttrName(i), busObj.getName());
					try {
						// A single-cardinality child is retrieved by its type name directly. A
						// multiple-cardinality child is first created as a bus obj, which raises
						// SpecNameNotFoundException for an unknown type.
						if (!busObj.isMultipleCard(i))
							retrieve(busObj.getTypeName(i));
						else {
							CWConnectorBusObj subBusObj =
								CWConnectorUtil.createBusObj(busObj.getTypeName(i));
							retrieve(subBusObj.getName());
						}
					} catch (AttributeNotFoundException e) {
						SiebelUtility.logMsg(35072,
								6,
								busObj.getName(),
								Integer.toString(i));
						throw new SiebelASIRetrieverException();						
					} catch ( SpecNameNotFoundException specNotFound ) {
						SiebelUtility.logMsg(34010,
								6,
								busObj.getTypeName(i));
						throw new SiebelASIRetrieverException();						
					}
					
				}
			} catch(  AttributeNotFoundException attrEx) {
				SiebelUtility.logMsg(35072,
						6,
						busObj.getName(),
						Integer.toString(i));
				throw new SiebelASIRetrieverException();					
			}
		}
		SiebelUtility.traceMethodExit();
	}
	
	
	
	

}
