package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelChildVerbProcessingException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCompareAndProcessException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelExistsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPickListCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetAttrException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class SiebelBOHandler extends CWConnectorBOHandler {

	private SiebelBeanPool beanPool = null;
	/**
	 * Non-MVL child objects, stored as (business object, name, bus comp) entries up to a null object
	 */
	private Vector noMVLvector = null;
	private int siebelVersion = 7;
	

	/******************************************************************************************
	 * 
	 * Name: doRetrieveByContentForII
	 */
	public int doRetrieveByContentForII(	CWConnectorBusObj businessObj, 
											ArrayList alBusinessObjs,
											SiebelBusComp comp, 
											int maxRaws) throws SiebelRetrieveException {
		
		SiebelUtility.traceMethodEntrance();
		
		int retRetrieve = 1;
		try
		{
			prune(businessObj);
		}
		catch (SiebelPruneException e) {
			SiebelUtility.logMsg(
					35091,
					6, businessObj.getName());
			throw new SiebelRetrieveException();
		}
		
		try {
			GetAttrVal(businessObj, comp, false);
			
			//Retrieve child component
			try {
				doChildComponentRetrieve(businessObj, comp);
			} catch (SiebelComponentRetrieveException e) {
				SiebelUtility.logMsg(
						35086,
						6, businessObj.getName());
				throw new SiebelRetrieveException();
			}
			
			alBusinessObjs.add(businessObj);
			if (comp.nextRecord()) {
				//check if MaxRecords have been reached
				if (maxRaws != 0 && maxRaws <= getNumOfRetrievedBOs()) {
					SiebelUtility.logMsg(	
							35112,
							4, 
							businessObj.getName());
					setStatus(-5);
					return getStatus();
				}				
				incrementNumofRetrievedBOs();
				// Each further record adds one recursion level on the same component, with a fresh
				// clone to fill; the nested call's status is not used, and this level returns
				// getStatus().
				doRetrieveByContentForII(businessObj.objectClone(),  alBusinessObjs, 
											comp, maxRaws);
			} 
		} catch (SiebelException e) {
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());
			throw new SiebelRetrieveException();
		} catch (SiebelGetAttrException e) {
			SiebelUtility.logMsg(
					35089,
					6);
			throw new SiebelRetrieveException();
		}

		finally {
			// This runs on every exit, including the early -5 return and thrown exceptions; the
			// component is released only on Siebel version 7. beanPool must be set, or the failure
			// here replaces any exception in flight.
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}
		SiebelUtility.traceMethodExit();
		return getStatus();
	}
	
	/************************************************
	 * 
	 * Name: doComponentUpdate
	 */
	public int doComponentUpdate(CWConnectorBusObj businessObj, SiebelBusComp comp) 
	throws SiebelComponentUpdateException {
		SiebelUtility.traceMethodEntrance();
		boolean retRetrieve;
		int retRetrieveBusComp = 1;
		CWConnectorBusObj sourceBusinessObj = businessObj; // Passed source object
		CWConnectorBusObj retrievedBusinessObj = businessObj.objectClone(); // Retrieved object
		String keyInfo = null;
		int retStatus = 1;			
		try {
			retRetrieveBusComp = doComponentRetrieve(retrievedBusinessObj,
					comp);

			// -5 and -7 from the retrieve go straight back to the caller; no compare or write
			// happens.
			if (retRetrieveBusComp == -5
					|| retRetrieveBusComp == -7) {
				return retRetrieveBusComp;
			}
		} catch (SiebelComponentRetrieveException e) {
			SiebelUtility.logMsg(
					35086,
					6, businessObj.getName());
			throw new SiebelComponentUpdateException();
		}
		// -1 from the retrieve is logged and returned rather than thrown.
		if (retRetrieveBusComp == -1) {
			SiebelUtility.logMsg(
					35086,
					6, businessObj.getName());
			return -1;
		}
		
		try {
			comp.firstRecord();
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());
			throw new SiebelComponentUpdateException();
		}
		try {
			retRetrieve = doComponentCompareAndProcess(sourceBusinessObj,
					retrievedBusinessObj, comp);
		} catch (SiebelComponentCompareAndProcessException e) {
			SiebelUtility.logMsg(
					35107,
					6, businessObj.getName());
			throw new SiebelComponentUpdateException();
		}
		
		String apiName = null, xwName = null, value = null;
		int i, j;
		SiebelAppSpecInfo asi = null;
		Vector temp = null;
		j = -1;
		SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
		Vector containsMVL = null;
		try {
			asi = asiRetriever.retrieve(sourceBusinessObj.getName());
		} catch (SiebelASIRetrieverException asiex) {
			SiebelUtility.logMsg(35119,
					6);
			throw new SiebelComponentUpdateException();
		}
		if (retRetrieve) { // Compare successful
			try {
				// Setting value for all attributes except key attributes, child bus objects and ignored ones
				for (i = 0; i < sourceBusinessObj.getAttrCount()-1; i++) {
					j = i;

					if (!sourceBusinessObj.isKeyAttr(i)
							&& (!sourceBusinessObj.isObjectType(i)
							&& !(sourceBusinessObj.isIgnore(i)))) {
						Hashtable attrASIhash = asi.getAttributeInfo(i).getAttrASItable();
						
						// Only attributes not part of P Key are updated.	
						apiName = (String) attrASIhash.get("FN");
						value = sourceBusinessObj.getStringValue(i);
						if (apiName == null) {
							SiebelUtility.logMsg(
									35122,
									6,
									sourceBusinessObj.getName(), Integer.toString(i));
							throw new SiebelComponentUpdateException();
						}
						
						comp.setFieldValue(apiName, value);
						CWConnectorUtil.generateAndTraceMsg(
								5,
								35121, 0, apiName,
								value);
					} 
				}
				boolean updateStatus = comp.writeRecord();
				// A failed write is undone before throwing, so the component is not left holding
				// the partly set fields.
				if (updateStatus != true) {
					comp.undoRecord();
					throw new SiebelComponentUpdateException();
				}
				else{
					// After a successful write, the business object is refilled from the written
					// record.
					GetAttrVal(businessObj,comp,true);
				}
				
			} catch (SiebelException e) {
				CWConnectorUtil.printStackTrace(e);
				SiebelUtility.logMsg(35087,
						6, e
								.getErrorMessage());
				throw new SiebelComponentUpdateException();
			} catch (AttributeNotFoundException e) {
				SiebelUtility.logMsg(
						35072,
						6,
						sourceBusinessObj.getName(), j);
				throw new SiebelComponentUpdateException();
			} catch (WrongAttributeException e) {
				SiebelUtility.logMsg(
						35073,
						6,
						sourceBusinessObj.getName(), j);
				throw new SiebelComponentUpdateException();
			} catch (SiebelGetAttrException e) {
				SiebelUtility.logMsg(
						35089,
						6);
				throw new SiebelComponentUpdateException();
			}

			i = 0;
			j = 0;
			
			int cntNoMVL = 0;
			if (noMVLvector != null) {
				cntNoMVL = noMVLvector.size();
			}
			if (cntNoMVL != 0) {
				CWConnectorUtil.generateAndTraceMsg(
						4,
						35013, 0);
				String busObjName = null;
				ArrayList busObjArray = null;
				CWConnectorBusObj tempBusObj = null;
				String busCompName = null;
				SiebelBusComp busComp = null;
				CWConnectorBusObj retrieveBusinessObj = null;

				// noMVLvector holds flat triples (child object, name, bus comp) ended by a null
				// object; the loop reads the object first and stops on that null, so a list
				// without the terminator runs past its end.
				tempBusObj = (CWConnectorBusObj) noMVLvector.get(i++);
				while (true) {

					if (tempBusObj == null) {
						break;
					}
					busObjName = (String) noMVLvector.get(i++);
					busComp = (SiebelBusComp) noMVLvector.get(i++);
					
					try {
						// The child is passed as both source and retrieved object, so it is
						// compared against itself on its own bus comp.
						retRetrieve = doComponentCompareAndProcess(tempBusObj,
								tempBusObj, busComp);
					} catch (SiebelComponentCompareAndProcessException e) {
						SiebelUtility.logMsg(35107,
								6);
						throw new SiebelComponentUpdateException();
					}
					
					tempBusObj = (CWConnectorBusObj) noMVLvector.get(i++);
				}
			}
		}else{
			SiebelUtility.logMsg(35090,
					6,businessObj.getName());
			// A failed compare is reported as -7, the same code used when no record is found.
			return -7;
		}

		SiebelUtility.traceMethodExit();		
		// On success this returns the status from the initial retrieve, not the result of the
		// child compares.
		return retRetrieveBusComp;
		
	}
	
	/***********************************************
	 * Name: doComponentDelete
	 */
	public int doComponentDelete(CWConnectorBusObj businessObj,
			SiebelBusComp comp) throws SiebelComponentDeleteException {
		SiebelUtility.traceMethodEntrance();	
		
		int retStatus = 0;
		try {
			// All primary keys are required so the search spec can narrow the match before
			// anything is deleted.
			boolean keyCheck = businessObj.hasAllPrimaryKeys();
			if (!keyCheck) {
				SiebelUtility.logMsg(35115,
						6,
						businessObj.getName());
				throw new SiebelComponentDeleteException();
			}
			SearchSpec(businessObj, comp);
			boolean isRecord = comp.firstRecord();
			// Only the first matching record is deleted; no match returns -7 and deletes nothing.
			if (isRecord) {
				comp.deleteRecord();
			}
			else{
				SiebelUtility.logMsg(35090,
						6,
						businessObj.getName());
					return -7;
			}
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e.getErrorMessage());			
			throw new SiebelComponentDeleteException();
		} catch (WrongAttributeException e) {
			SiebelUtility.logMsg(35095,
					6,
					businessObj.getName());
			throw new SiebelComponentDeleteException();
		} catch (AttributeNotFoundException e) {
			SiebelUtility.logMsg(
					35096,
					6,
					businessObj.getName());
			throw new SiebelComponentDeleteException();
		} catch (SiebelSearchSpecException e1) {
			SiebelUtility.logMsg(
					35092,
					6);
			throw new SiebelComponentDeleteException();
		} finally {
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}		
		SiebelUtility.traceMethodExit();
		return retStatus;
	}

	/********************************************************
	 * Name: setSimpleAndObjectTypeAttrVal
	 */
	public int setSimpleAndObjectTypeAttrVal(	CWConnectorBusObj businessObj, SiebelBusComp comp) 
	throws SiebelSetAttrException {
		SiebelUtility.traceMethodEntrance();
		
		String apiName = null;
		String value = null;
		String xwName = null;
		String sibAPIName = null;
		Hashtable attrASIhash = null;
		SiebelAppSpecInfo asi = null;
		int retStatus = 0, j = 0;
		SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
		try {
			asi = asiRetriever.retrieve(businessObj.getName());
			int i = 0;
			for (i = 0, j = 0; i < businessObj.getAttrCount()-1; i++, j = i) {
				attrASIhash = asi.getAttributeInfo(i).getAttrASItable();
				
				//Object type?
				boolean isObject = false;
				isObject = businessObj.isObjectType(i);
				if (isObject == true) {
					// object type 
					boolean isMVL = businessObj.isMultipleCard(i);
					
					if (!isMVL) {
						///single cardinality
						boolean isIgnore = businessObj.isIgnore(i);
						if (!isIgnore) {
							CWConnectorBusObj tempBusObj = businessObj.getBusObjValue(i);
							
							
							Hashtable objPlAttrASIhash = attrASIhash;
							
							String lfn = (String) objPlAttrASIhash.get("LFN");
							
							// A single-cardinality child is written through the pick list, which
							// requires an "LFN" entry in the attribute's app-specific info.
							if (lfn == null) {
								SiebelUtility.logMsg(35113,
										6);
								throw new SiebelSetAttrException();
							}
							
							try {
								doPickListComponent(comp, tempBusObj, 
										"Create",objPlAttrASIhash);
								
							} catch (SiebelPickListCreateException e1) {
								SiebelUtility.logMsg(35075,
										6,
										tempBusObj.getName(), 
										"Create");
								throw new SiebelSetAttrException();
							}
						} else {
							// Ignored child: build it from the "From"/"To" relation when both are given
							try {
								// An ignored single child is built only when both "From" and "To"
								// are given; a null "From" value on the parent skips to the next
								// attribute.
								if (attrASIhash.get("From") != null && attrASIhash.get("To") != null) {
									if (businessObj.getStringValue((String) attrASIhash.get("From")) == null
											|| attrASIhash.get("PL") == null && attrASIhash.get("PL") != null) {
										continue;
									}
									// The new child is attached to the parent before its verb
									// runs, so the processing works on the object the parent
									// holds.
									CWConnectorBusObj childBusObj = CWConnectorUtil.createBusObj(businessObj.getTypeName(i));
									businessObj.setBusObjValue(i, childBusObj);
									doVerbForChild(comp, childBusObj, attrASIhash);
								}
							} catch (SpecNameNotFoundException e) {
								SiebelUtility.logMsg(35061,
										6, businessObj.getTypeName(i));
								throw new SiebelSetAttrException();
							} catch (AttributeNullValueException e) {
								throw new SiebelSetAttrException();
							} catch (AttributeValueException e) {
								throw new SiebelSetAttrException();
							} catch (SiebelChildVerbProcessingException cvpe) {
								SiebelUtility.logMsg(35108,
										6);
								throw new SiebelSetAttrException();
							}
						}
						
					}else {
						///MVL
						boolean isIgnore = businessObj.isIgnore(i);
						if(!isIgnore) {
							
							int cntMvl = businessObj.getObjectCount(i);
							CWConnectorBusObj tempParent = businessObj;
							// Every MVL child is processed in order; a -1 from any of them stops
							// the remaining children.
							for (int k = 0; k < cntMvl; k++) {	
								try {
									retStatus = doVerbForChild(comp, tempParent.getBusObjValue(i, k), attrASIhash);
									
								} catch (SiebelChildVerbProcessingException cvpe) {
									SiebelUtility.logMsg(35108,
											6);
									throw new SiebelSetAttrException();
								}
								if (retStatus == -1) {
									// Child processing failed
									break;
								}
							}
						}					
						// The -1 also ends the whole attribute loop, so later attributes are not
						// set and -1 is returned.
						if (retStatus ==  -1) {
							// A preceding child had an error
							break;
						}
					}
				} else {
					//Single Type
						value = businessObj.getStringValue(i);
							// Null or the connector's ignore value leaves the field untouched.
							if (!(value == CWConnectorUtil.getIgnoreValue() || value == null)) {
								apiName = (String) attrASIhash.get("FN");
								// Every simple attribute that is written needs an "FN" field name;
								// without one the whole set fails.
								if (apiName == null) {
									SiebelUtility.logMsg(
											35122,
											6,
											businessObj.getName(), Integer.toString(i));
									throw new SiebelSetAttrException();
								}
								comp.setFieldValue(apiName, value);
								CWConnectorUtil.generateAndTraceMsg(
										5,
										35121, 0, apiName,
										value);
							}
						}
		}
		} catch (AttributeNotFoundException e) {
			SiebelUtility.logMsg(
					35072,
					6,
					businessObj.getName(), Integer.toString(j));
			throw new SiebelSetAttrException();
		} catch (WrongAttributeException e) {
			SiebelUtility.logMsg(
					35073,
					6,
					businessObj.getName(),Integer.toString(j));			
			throw new SiebelSetAttrException();
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
					.getErrorMessage());
			throw new SiebelSetAttrException();
		} catch (SiebelASIRetrieverException asiHandlerException) {
			SiebelUtility.logMsg(
					35119,
					6);
			throw new SiebelSetAttrException();			
		}	
		SiebelUtility.traceMethodExit();
		return retStatus;
	}

	/*******************************************************
	 * Name: doComponentExists
	 */
	public int doComponentExists(CWConnectorBusObj businessObj,
			SiebelBusComp comp) throws SiebelExistsException {
		
		try {
			SearchSpec(businessObj, comp);
			boolean isRecord = comp.firstRecord();
			// Exists returns 0 only when a record matches; no match is logged as an error and
			// thrown.
			if (isRecord) {
				SiebelUtility.logMsg(35116,
						2, businessObj
								.getName());
			}else{
				SiebelUtility.logMsg(35117,
						6, businessObj
								.getName());
				throw new SiebelExistsException();
			}
		} catch (SiebelException e) {
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087,
					6, e
							.getErrorMessage());			
			throw new SiebelExistsException();
		} catch (SiebelSearchSpecException e1) {
			SiebelUtility.logMsg(
					35092,
					6);
			throw new SiebelExistsException();
		} finally {
			// As in the other methods, the component is released here on version 7 whether or not
			// a record was found.
			siebelVersion = beanPool.getSiebelVersion();
			if (siebelVersion == 7) {
				comp.release();
			}
		}

		return 0;
	}
}
