package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelActivateFieldsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelChildVerbProcessingException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCompareAndProcessException;
import com.valredor.connectors.Siebel.Exceptions.SiebelCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeleteException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetToBusObjFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.InvalidVerbException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongASIFormatException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SiebelBOHandler extends CWConnectorBOHandler {

	/**
	 *	Sets the view mode of the component, activates the fields of the business
	 *	object, sets the search specs for the component and executes the query.
	 *
	 * @param     boHandler: the object whose query is to be executed.
	 * @param     busComp: the component to be queried.
	 * @param     shouldQueryBeExecuted: passed on to executeQuery.
	 *
	 */ 
	public boolean SearchSpecForRBC(CWConnectorBusObj boHandler, SiebelBusComp busComp, boolean shouldQueryBeExecuted) throws SiebelSearchSpecException
	{
		// Order matters: the view mode is set first, then fields are activated before
		// clearToQuery, then the search spec is applied, and only then is the query run.
		SiebelUtility.traceMethodEntrance();
		
		boolean RecFound = false;
		// Default view mode. It is only applied when a view mode value is found in the business
		// object ASI or the connector properties.
		int ViewModeInt = 1;

		try
		{			
			// Set the ViewMode			
			SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();
			Hashtable BOAttValueTable = null;

			
			SiebelAppSpecInfo sASIinfo = null;
			try
			{
				sASIinfo = aSIRetriever.retrieve(boHandler.getName());
				BOAttValueTable = sASIinfo.getBusObjASItable();
			} catch (SiebelASIRetrieverException a) {
				SiebelUtility.logMsg(35119,6);
				throw new SiebelSetSearchSpecException();
			}

			// A "VM" entry in the business object ASI takes precedence over the ViewMode connector
			// property.
			String ViewModeVal = (String)BOAttValueTable.get("VM");
			if(ViewModeVal == null)
			{
				// See if ViewMode has been specified at userlevel, i.e as a property
				ViewModeVal = (String)SiebelConnectorAgent.connectorProperties.get("ViewMode");

				if (ViewModeVal != null && !ViewModeVal.equals(""))
					ViewModeInt = Integer.parseInt(ViewModeVal);
			}
			else
			{
				ViewModeInt = Integer.parseInt(ViewModeVal);
			}

			// With neither source set, setViewMode is never called and the component keeps its
			// current view mode.
			if ((ViewModeVal != null) && !ViewModeVal.equals(""))
				busComp.setViewMode(ViewModeInt);
			
			ActivateFields(boHandler, busComp);
			busComp.clearToQuery();
			// The returned value comes from SetSearchSpecForRBC, not from executeQuery, so it does
			// not report whether the query matched any record.
			RecFound = SetSearchSpecForRBC(boHandler, busComp);
			busComp.executeQuery(shouldQueryBeExecuted);

			// clear the query settings left on the business component so
			// the component may be used by another call of ExecuteQuery.
			busComp.clearToQuery();
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087, 6, se.getErrorMessage());
			throw new SiebelSearchSpecException();
		} catch (SiebelActivateFieldsException e) {
			SiebelUtility.logMsg(35093, 6);
			throw new SiebelSearchSpecException();
		} catch (SiebelSetSearchSpecException e) {
			SiebelUtility.logMsg(35094, 6);
			throw new SiebelSearchSpecException();
		}

		SiebelUtility.traceMethodExit();
		return RecFound;
	}
	/**
	 *	Compares requestBO with persistedBO. Returns false as soon as a simple key
	 *	attribute differs; otherwise sets the verbs of the child objects (Create,
	 *	Update or Delete) according to the differences, processes them and returns true.
	 *
	 *  @param  requestBO contains the business object of the request.
	 *  @param  persistedBO contains the business object to compare against.
	 *  @param  busComp contains the reference to the SiebelBusComp
	 *
	**/
	public boolean doComponentCompareAndProcess(CWConnectorBusObj requestBO, CWConnectorBusObj persistedBO, SiebelBusComp busComp) throws SiebelComponentCompareAndProcessException{
		SiebelUtility.traceMethodEntrance();
		String attrName = null;
		CWConnectorBusObj RequestBCBO = null;
		CWConnectorBusObj stashedBCBO = null;
		String RequestBCKey = null;
		String stashedBCKey = null;
		int AttrIndex = -1;
		CWConnectorBusObj  DupCWBO = null;
		SiebelASIRetriever aSIRetriever = new SiebelASIRetriever();


		SiebelAppSpecInfo sASIinfo = null;
		SiebelAppSpecInfo sASIInfoFromDB = null;
		try
		{
			sASIinfo = aSIRetriever.retrieve(requestBO.getName());
		} catch (SiebelASIRetrieverException a) {
			SiebelUtility.logMsg(35119,6);
			throw new SiebelComponentCompareAndProcessException();
		}
		try
		{
		sASIInfoFromDB = aSIRetriever.retrieve(persistedBO.getName());
		}
		catch (SiebelASIRetrieverException a) {
			SiebelUtility.logMsg(35119,6);
			throw new SiebelComponentCompareAndProcessException();
		}
		// Children are processed while the attributes are walked. Any child attribute ahead of a
		// key attribute is therefore already processed when a later key mismatch returns false.
		try{
			// the last attribute is left out of the comparison
			for (AttrIndex=0; AttrIndex < requestBO.getAttrCount()-1; AttrIndex++)
			{
				// A missing key on either side counts as a mismatch, so two objects with null keys
				// never match.
				if(requestBO.isKeyAttr(AttrIndex) && !(requestBO.isObjectType(AttrIndex)) )
				{
					attrName = requestBO.getAttrName(AttrIndex);

					RequestBCKey = requestBO.getStringValue(AttrIndex);
					stashedBCKey = persistedBO.getStringValue(AttrIndex);

					if(RequestBCKey == null || stashedBCKey == null)
					{
						return false;
					}
					else
					{
						if (!RequestBCKey.equals(stashedBCKey)) { 
							return false;
						}
					}
				}
				else if (requestBO.isObjectType(AttrIndex) && !requestBO.isMultipleCard(AttrIndex)) {


					attrName = requestBO.getAttrName(AttrIndex);
					Hashtable AttrASIInfoFromDB = sASIInfoFromDB.getAttributeInfo(AttrIndex).getAttrASItable();
					Hashtable AttrASIInfo = sASIinfo.getAttributeInfo(AttrIndex).getAttrASItable();
					if(!requestBO.isIgnore(AttrIndex))
					{
						RequestBCBO = requestBO.getBusObjValue(AttrIndex);
						if (!persistedBO.isIgnore(attrName))
						{
							stashedBCBO = persistedBO.getBusObjValue(attrName);
							// Same child on both sides: process it as it is,
							// otherwise replace the persisted child by the requested one
							if (doComponentCompareAndProcess(RequestBCBO, stashedBCBO, busComp))
							{
								doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
							}
							else
							{
								stashedBCBO.setVerb("Delete");
								doVerbForChild(busComp,stashedBCBO,AttrASIInfoFromDB);
								RequestBCBO.setVerb("Create");
								doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
							}
						}
						// The object has been created
						else
						{
							RequestBCBO.setVerb("Create");
							doVerbForChild(busComp,RequestBCBO,AttrASIInfo);
						}
					}
					else if(requestBO.isIgnore(AttrIndex))
					{
						// The object has been Ignored/Nulled out from the request value 
						if(!persistedBO.isIgnore(attrName)){
							RequestBCBO = persistedBO.getBusObjValue(attrName);
							RequestBCBO.setVerb("Delete");
							doVerbForChild(busComp, RequestBCBO, AttrASIInfoFromDB);
						}
						 // After the persisted child is deleted, a blank child is created only
						 // when the attribute is a PICK component whose "From" attribute has a
						 // value in the parent.
						 boolean ParentAttrValNull = isParentAttrValNull(requestBO, AttrASIInfo);
							String ObjFoundAttrType = null;
							// Create blank object , set Action to Create and set attr value to it.
							try{
								if(!ParentAttrValNull){
									ObjFoundAttrType = requestBO.getTypeName(AttrIndex);
									CWConnectorBusObj objFoundOBJ = CWConnectorUtil.createBusObj(ObjFoundAttrType);
									objFoundOBJ.setVerb("Create");
									requestBO.setBusObjValue(AttrIndex,objFoundOBJ);
									doVerbForChild(busComp, objFoundOBJ, AttrASIInfo);
								}
							}
							catch (SpecNameNotFoundException wae) {
								SiebelUtility.logMsg(35061,6,ObjFoundAttrType);
								throw new SiebelComponentCompareAndProcessException();
							}
							catch (AttributeNullValueException e) {
								SiebelUtility.logMsg(35099,6,ObjFoundAttrType,Integer.toString(AttrIndex));
								throw new SiebelComponentCompareAndProcessException();
								}
							catch (AttributeValueException e) {
								SiebelUtility.logMsg(35074,6,ObjFoundAttrType,Integer.toString(AttrIndex));
								throw new SiebelComponentCompareAndProcessException();
							}
					}
				}

				else if (requestBO.isObjectType(AttrIndex) && requestBO.isMultipleCard(AttrIndex))
				{

						boolean ObjFoundInStashedBCBO = false;
						CWConnectorBusObj tempBOH = null;
						Hashtable AttrASIInfo = sASIinfo.getAttributeInfo(AttrIndex).getAttrASItable();

						// If the object has not been Ignored from either the
						// current value or Older value
						if (!requestBO.isIgnore(AttrIndex) && !persistedBO.isIgnore(AttrIndex))
						{
							// Request MBOs and Persisted MVBOs
							for(int j=0;j < requestBO.getObjectCount(AttrIndex); j++) {
								ObjFoundInStashedBCBO = false;
								RequestBCBO = requestBO.getBusObjValue(AttrIndex,j);

								// look for a matching object in the persisted object
								for(int k=0; k < persistedBO.getObjectCount(AttrIndex); k++){
									tempBOH = persistedBO.getBusObjValue(AttrIndex,k);
									ObjFoundInStashedBCBO = doComponentCompareAndProcess(RequestBCBO, tempBOH, busComp);

									if(ObjFoundInStashedBCBO == true) {
										RequestBCBO.setVerb("Update");
										tempBOH.setVerb("Update");
										doVerbForChild(busComp,RequestBCBO, AttrASIInfo);
										break;
									}
								}
								// If the Object is not found

								if(!ObjFoundInStashedBCBO) {
										RequestBCBO.setVerb("Create");
										doVerbForChild(busComp,RequestBCBO, AttrASIInfo);
								}
							}

							// Persisted objects without a match have no verb yet; delete them
							for(int l=0;l < persistedBO.getObjectCount(AttrIndex); l++) {

								DupCWBO = null;
								DupCWBO = persistedBO.getBusObjValue(AttrIndex,l);
								String DupVerb = DupCWBO.getVerb();

								// Only persisted children still carrying an empty verb are
								// deleted. A verb already set on a persisted child before this
								// call keeps it from being deleted.
								if (DupVerb.equals(""))
								{
									DupCWBO.setVerb("Delete");
									doVerbForChild(busComp, DupCWBO, AttrASIInfo);
								}
							}
						}
						else if(requestBO.isIgnore(AttrIndex) && !persistedBO.isIgnore(AttrIndex))
						{
							// Deletion
							for(int o=0;o < persistedBO.getObjectCount(AttrIndex); o++){
								RequestBCBO = persistedBO.getBusObjValue(AttrIndex,o);
								RequestBCBO.setVerb("Delete");
								doVerbForChild(busComp, RequestBCBO, AttrASIInfo);
							}

						}
						else if(!requestBO.isIgnore(AttrIndex) && persistedBO.isIgnore(AttrIndex))
						{
							// Creation
							for(int n=0;n < requestBO.getObjectCount(AttrIndex); n++){
								RequestBCBO = requestBO.getBusObjValue(AttrIndex,n);
								RequestBCBO.setVerb("Create");
								doVerbForChild(busComp, RequestBCBO, AttrASIInfo);
							}
						}
				}

			} // for all attrs of requestBO
	} catch (AttributeNotFoundException e) {
		SiebelUtility.logMsg(35105,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();
	} catch (WrongAttributeException e) {
		SiebelUtility.logMsg(35106,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();
	} catch (InvalidVerbException e) {
		SiebelUtility.logMsg(35109,6,Integer.toString(AttrIndex),requestBO.getName());
		throw new SiebelComponentCompareAndProcessException();	
	} catch (WrongASIFormatException e) {
		SiebelUtility.logMsg(35079,6,requestBO.getName(), Integer.toString(AttrIndex));
		throw new SiebelComponentCompareAndProcessException();
	}  
	catch (SiebelChildVerbProcessingException e) {
		SiebelUtility.logMsg(35108,6);
		throw new SiebelComponentCompareAndProcessException();	
	}
	SiebelUtility.traceMethodExit();
	return true;
	}

	/**
	 * Maps an attribute's ASI table to a component type. Without "LFN" the result is always "SL".
	 * With "LFN", later checks override earlier ones, so "PL" (PICK) wins over ASSOCNOMVF,
	 * ASSOCIATE and MVL/NOMVL. If "LFN" is present but none of the other keys apply, null is
	 * returned after logging.
	 */
	public String getComponentType(Hashtable ASIHash){
		String comptype = null;
		boolean handled = false;
		boolean isMVLactive = true;
		boolean AssocMVFactive = false;

		if(ASIHash.get("LFN") != null)
		{
			if(ASIHash.get("MVL")!=null) {
				if (ASIHash.get("MVL").toString().equalsIgnoreCase("active"))
				{
					comptype = "MVL";
					handled = true;
				}
				else if (ASIHash.get("MVL").toString().equalsIgnoreCase("inactive"))
				{
					comptype = "NOMVL";
					isMVLactive = false;
					handled = true;
				}
			}

			if(ASIHash.get("Assoc")!=null)
			{
				comptype = "ASSOCIATE";
				AssocMVFactive = true;
				handled = true;
			}
			// ASSOCNOMVF applies when "MVL" is inactive and "Assoc" is present, or when
			// "AssocNoMVF" is present.
			if ((!isMVLactive && AssocMVFactive) || ASIHash.get("AssocNoMVF")!=null)
			{
				comptype = "ASSOCNOMVF";
				handled = true;
			}
			if(ASIHash.get("PL")!=null)
			{
				comptype = "PICK";
				handled = true;
			}
			if(!handled) {
				SiebelUtility.logMsg(35114,6);
			}
		}
		else
		{
			comptype = "SL";
		}
		return comptype;
	}

	/**
	 * Queries the picklist component of attrName and picks the first record found. It returns that
	 * record's attrName value.
	 */
	public String doPickListSimpleAttr(CWConnectorBusObj obj,SiebelBusComp busComp,String attrName, String RestOfPickStr) throws SiebelException, AttributeNotFoundException, WrongAttributeException
	{
		SiebelBusComp picklistBC=null;
		String val = null;
		String restofSearchSpec = null;

		picklistBC = busComp.getPicklistBusComp(attrName);
		picklistBC.setSearchSpec(attrName,obj.getStringValue(attrName));

		// RestOfPickStr is a comma-separated list of "boAttr:pickField" pairs. For example,
		// "A:X,B:Y" adds search specs X = value of A and Y = value of B. Each pair must contain
		// both parts, otherwise nextToken throws.
		if(RestOfPickStr != null)
		{
			StringTokenizer st = new StringTokenizer(RestOfPickStr,",");
			while(st.hasMoreTokens()){
				restofSearchSpec = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(restofSearchSpec,":");
				val = obj.getStringValue(st2.nextToken());
				picklistBC.setSearchSpec(st2.nextToken(), val);
			}
		}
		picklistBC.executeQuery(true);
		picklistBC.pick();

		return picklistBC.getFieldValue(attrName);
	}

	/**
	 * Returns false only for a PICK component whose "From" attribute holds a non-null value in
	 * srcBO. Every other component type returns true.
	 */
	public boolean isParentAttrValNull(CWConnectorBusObj srcBO, Hashtable AttrASIInfoFromDB) throws WrongASIFormatException, AttributeNotFoundException, WrongAttributeException{

		String AttrType = getComponentType(AttrASIInfoFromDB);
		boolean retValue = true;
		if(AttrType.equals("PICK"))
		{
			String attrName = (String)AttrASIInfoFromDB.get("From");
			if(srcBO.getStringValue(attrName) == null)
			{
				retValue = true;
			}
			else
			{
				retValue = false;
			}
		}
		else
		{
			retValue = true;
		}
		return retValue;
	}
	/**
	 * Returns 1 when the output property set was applied back to obj, and 0 otherwise.
	 */
	public int doIntObjInsert(CWConnectorBusObj obj, SiebelDataBean dataBean, String bcName)throws SiebelCreateException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;
		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			// The input property set is built before prune, so it reflects the object as received.
			testsps= constructInputPropSet(obj,false,false);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelCreateException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		//Now insert this into the Siebel Application
		try
		{
			dataBean.getService(bcName).invokeMethod("Insert", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelCreateException();
		}
		try
		{
			// Pruning happens after the Insert call and before the output is copied back into obj.
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelCreateException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelCreateException();
		}

		// The initial value is always overwritten by propSetToBusObjDataHandler or replaced by an
		// exception.
		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;
		try
		{
			rc = propSetToBusObjDataHandler(obj, outPropSet,true);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelCreateException();
		}

		if (!rc)
			result = 0;

		CWConnectorUtil.generateAndTraceMsg(4, 35124, 0);
		return result;
	}

	/**
	 * Returns 1 when the output property set was applied back to obj, and 0 otherwise. Every
	 * primary key must have a value, or the delete is refused.
	 */
	public int doIntObjDelete(CWConnectorBusObj obj, SiebelDataBean dataBean, String bcName) throws SiebelDeleteException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;

		// Make sure all key fields have values
		 try
		 {
			 if(!obj.hasAllPrimaryKeys())
			 {
				 SiebelUtility.logMsg(35115,6,obj.getName());
				 throw new SiebelDeleteException();
			 }
		 }
		 catch(AttributeNotFoundException wae)
		 {
			 SiebelUtility.logMsg(35096,6,obj.getName());
			 throw new SiebelDeleteException();
		 }
		 catch(WrongAttributeException wae)
		 {
			 SiebelUtility.logMsg(35095,6,obj.getName());
			 throw new SiebelDeleteException();
		 }

		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			// In contrast to insert and update, the object is pruned before the input property set
			// is built, so the Delete request is built from the pruned object.
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelDeleteException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelDeleteException();
		}

		try
		{
			testsps= constructInputPropSet(obj,false,true);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelDeleteException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		try
		{
			dataBean.getService(bcName).invokeMethod("Delete", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelDeleteException();
		}

		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;

		try
		{
			rc = propSetToBusObjDataHandler(obj, outPropSet,true);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelDeleteException();
		}

		if (!rc)
			result = 0;

		SiebelUtility.traceMethodExit();
		return result;
	}

	/**
	 * Returns 1 when the output property set was applied back to obj, and 0 otherwise. Every
	 * primary key must have a value, or the update is refused.
	 */
	public int doIntObjUpdate(CWConnectorBusObj obj, SiebelDataBean dataBean, String  bcName)throws SiebelUpdateException{
		SiebelUtility.traceMethodEntrance();
		int result = 1;

		// Make sure all key fields have values
		 try
		 {
			 if(!obj.hasAllPrimaryKeys())
			 {
				 SiebelUtility.logMsg(35115,6,obj.getName());
				 throw new SiebelUpdateException();
			 }
		 }
		 catch(AttributeNotFoundException wae)
		 {
			 SiebelUtility.logMsg(35096,6,obj.getName());
			 throw new SiebelUpdateException();
		 }
		 catch(WrongAttributeException wae)
		 {
			 SiebelUtility.logMsg(35095,6,obj.getName());
			 throw new SiebelUpdateException();
		 }

		SiebelPropertySet parentPropSet = new SiebelPropertySet();
		SiebelPropertySet outPropSet = new SiebelPropertySet();
		SiebelPropertySet testsps= null;

		try
		{
			// The input property set is built before prune, so it reflects the object as received.
			testsps= constructInputPropSet(obj,false,false);
		}
		catch(SiebelPropSetFailedException e)
		{
			SiebelUtility.logMsg(35129,6);
			throw new SiebelUpdateException();
		}

		// Set the property set.
		parentPropSet.addChild(testsps);

		try
		{
			dataBean.getService(bcName).invokeMethod("Update", parentPropSet, outPropSet);
		}
		catch (SiebelException se)
		{
			CWConnectorUtil.printStackTrace(se);
			SiebelUtility.logMsg(35087,6,se.getErrorMessage());
			throw new SiebelUpdateException();
		}
		try
		{
			obj.prune();
		}
		catch(WrongAttributeException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelUpdateException();
		}
		catch(AttributeNotFoundException wae)
		{
			SiebelUtility.logMsg(35061,6,obj.getName());
			throw new SiebelUpdateException();
		}

		boolean rc = SiebelASIConstants.OUTPUTPROP_SET;

		try
		{
			// The third argument is false here, while insert and delete pass true.
			rc = propSetToBusObjDataHandler(obj, outPropSet,false);
		}
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130,6);
			throw new SiebelUpdateException();
		}

		SiebelUtility.traceMethodExit();
		if (!rc)
			result = 0;

		return result;
	}

}
