package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelBusinessServiceException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetToBusObjFailedException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.AttributeNullValueException;
import com.valredor.cwconnectorapi.exceptions.AttributeValueException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the execution of Siebel Business Service Methods
 * Specifically Invokes Siebel Business Service Methods, converts Business Object Instance
 * to Siebel Property Set (and vice versa) and retrieves Property Sets for Business service input/Output
 * Contains other utility methods for Business Object processing
 *
 */
public class SiebelBOHandler extends CWConnectorBOHandler {

	/**
	 * Converts a Siebel Hierarchical Property Set
	 * into an ICS Business Object
	 * 
	 * Param CWConnectorBusObj busObjWrapper, SiebelPropertySet codeOutPS, boolean checkObjectType
	 * Return Void
	 **/
	public void propSetToBusObjForCustomBS(CWConnectorBusObj busObjWrapper, SiebelPropertySet codeOutPS, boolean checkObjectType) throws SiebelPropSetToBusObjFailedException {

		SiebelUtility.traceMethodEntrance();

		CWConnectorBusObj responseBO = null;
		CWConnectorBusObj siebBO = null;
		SiebelPropertySet siebelMsgSet = null;
		String BOType = null;
		String currentBO = null;
		String attrName = null; 
		
		boolean attrFound = false;

		try
		{
			// currentBO and attrName are updated before each step so the catch blocks can log
			// which BO and attribute failed.
			currentBO = busObjWrapper.getName();
			attrName = "Response";

			// Check if the att Response is present in this busobj
			// If it has attr "Response" then it should be weapper Object
			for (int i=0; i < busObjWrapper.getAttrCount()-1; i++)
			{
				if (busObjWrapper.getAttrName(i).equals("Response"))
				{
					attrFound = true;
				}
			}

			if (attrFound == false)
			{
				// No Response attribute means nothing is converted and the wrapper is left as
				// passed in. The exit trace is skipped on this path.
				return;
			}


			// Create a Busobject wrapper object for the passed in BO
			responseBO = CWConnectorUtil.createBusObj(busObjWrapper.getTypeName("Response"));

			// Fill up the properties defined for this Business Service in the wrapper obj
			currentBO = responseBO.getName();

			retrievePropertiesFromPropSet(codeOutPS, responseBO);

			attrName = "SiebelMessage";
			// Reset before the lookup. A missing SiebelMessage attribute is not an error, and the
			// Response is still attached with only its simple properties.
			attrFound = true;
			try
			{
				// Retrieve the name of the BO that represents a Siebel Message
				BOType = responseBO.getTypeName(attrName);
			}
			catch(AttributeNotFoundException e)
			{
				attrFound = false;
			}
			
			// Check if this BO has a Siebel Message within it
				if (attrFound == true)
				{
						// Siebel Message BO exists
						// Fill up Business Object for attribute "SiebelMessage"
						
						// Get the name of the PropSet whose contents will now be transferred to BO
						int numberOfPS = codeOutPS.getChild(0).getChild(0).getChildCount();

						// The records sit two levels below the output set (SiebelMessage, then
						// ListOf<IO>), matching the layout built by
						// constructInputPropSetForCustomBS. Zero records fails the call even
						// though the Response properties are already filled.
						if (numberOfPS == 0)
						{
							// throw exception
							SiebelUtility.logMsg(35148, 6, busObjWrapper.getName());
							throw new SiebelPropSetToBusObjFailedException();
						}

					
						SiebelAppSpecInfo componentASI = null;
						

						SiebelASIRetriever componentASIRetriever = new SiebelASIRetriever();
						String SiebelIntObjName = null;
						
						// Each child property set must be of the Integration Component type
						// named in the ASI of the Siebel Message BO
							
						try
						{
							componentASI = componentASIRetriever.retrieve(BOType);
						}
						catch (SiebelASIRetrieverException e)
						{
							SiebelUtility.logMsg(35119, 6);
							throw new SiebelPropSetToBusObjFailedException();
						}
						Hashtable mappingTable = componentASI.getBusObjASItable();
						SiebelIntObjName = (String)mappingTable.get("IC");

						attrName = "SiebelMessage";


						// The Siebel Message BO can also be multi card
						// In which case codeOutPS will have more than 1 child PS and we have 
						// to process all of them
						currentBO = responseBO.getName();
							if (responseBO.isMultipleCard(attrName))
							{
								for (int i=0; i < numberOfPS; i++)
								{
									// This will be the hierarchical property set whose contents need to be filled up
									siebelMsgSet = codeOutPS.getChild(0).getChild(0).getChild(i);

									// Create the BO representing Siebel Message
									siebBO = CWConnectorUtil.createBusObj(BOType);
									
									CWConnectorUtil.generateAndTraceMsg(5, 35144, 0, siebelMsgSet.getType());
									
									if (!siebelMsgSet.getType().equals(SiebelIntObjName))
									{
										// This failure is raised with no log message. Only the
										// 35144 trace shows the type that was found.
										throw new SiebelPropSetToBusObjFailedException();
									}
									CWConnectorUtil.generateAndTraceMsg(5, 35145, 0);
									
									recursivePropSetToBusObj(siebBO, siebelMsgSet, checkObjectType);
									
									// Record i goes into card i, so card order follows the order
									// of the property set children.
									responseBO.setBusObjValue(attrName, siebBO, i);
								}
							}
							else
							{
								// This will be the hierarchical property set whose contents need to be filled up
								siebelMsgSet = codeOutPS.getChild(0).getChild(0).getChild(0);

								// Create the BO representing Siebel Message
								siebBO = CWConnectorUtil.createBusObj(BOType);

								CWConnectorUtil.generateAndTraceMsg(5, 35144, 0, siebelMsgSet.getType());
								
								if (!siebelMsgSet.getType().equals(SiebelIntObjName))
								{
									throw new SiebelPropSetToBusObjFailedException();
								}
								
								CWConnectorUtil.generateAndTraceMsg(5, 35145, 0);
								
								recursivePropSetToBusObj(siebBO, siebelMsgSet, checkObjectType);
								// Now populate response with the item constructed
								responseBO.setBusObjValue(attrName, siebBO);
							}
					}
		
			} // close try
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35074, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (SpecNameNotFoundException ex)
			{
				SiebelUtility.logMsg(35061, 6, currentBO);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch

			// Response is attached to the wrapper only after it is fully built, so any earlier
			// failure leaves the wrapper's Response untouched.
			try
			{
				// Also set the Response in the top level BO
				attrName = "Response";
				currentBO = busObjWrapper.getName();
				busObjWrapper.setBusObjValue("Response",responseBO);
			}// end try
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35074, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO, attrName);
				throw new SiebelPropSetToBusObjFailedException();
			}// end catch
		
		
		SiebelUtility.traceMethodExit();
	}

	/**
	 * Converts a Siebel Hierarchical Property Set
	 * into an ICS Business Object for Siebel CUstom Business Service Output PS
	 * (Siebel Outputs it in a different way)
	 * 
	 * Param CWConnectorBusObj currentBO, SiebelPropertySet currentPropSet, boolean checkObjectType
	 * Return Void
	 **/

	public void recursivePropSetToBusObj(CWConnectorBusObj currentBO, SiebelPropertySet currentPropSet, boolean checkObjectType) throws SiebelPropSetToBusObjFailedException {

		SiebelUtility.traceMethodEntrance();

		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelASIRetriever childASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;

		try
		{
			busObjASI = busObjASIRetriever.retrieve(currentBO.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetToBusObjFailedException();
		}

		int numberOfChildPS = currentPropSet.getChildCount();

		// The last attribute is never read or set, the same as in the other attribute loops of
		// this class.
		for (int i=0; i < currentBO.getAttrCount()-1; i++)
		{
			try
			{
				if (!currentBO.isObjectType(i))
				{
					// Simple attribute: take the value of the property named by the field name in the ASI
					String fieldName = (String)busObjASI.getAttributeInfo(i).getAttrASItable().get("FN");
					String fieldValue = currentPropSet.getProperty(fieldName);
					// A missing property leaves the attribute at its current value instead of
					// overwriting it.
					if (fieldValue != null)
					{
						currentBO.setStringValue(i, fieldValue);
						CWConnectorUtil.generateAndTraceMsg(5, 35143, 0, fieldName, fieldValue);
					}
				}
				else
				{
					SiebelAppSpecInfo childASI = null;
					try
					{
						childASI = childASIRetriever.retrieve(currentBO.getTypeName(i));
					}
					catch (SiebelASIRetrieverException e)
					{
						SiebelUtility.logMsg(35119, 6);
						throw new SiebelPropSetToBusObjFailedException();
					}
					// The child BO type's ASI supplies the IC name that identifies its records in
					// the property set.
					String intCompName = (String)childASI.getBusObjASItable().get("IC");

					// Child records are held under a property set of type ListOf<IntegrationComponent>
					for (int j=0; j < numberOfChildPS; j++)
					{
						SiebelPropertySet childPS = currentPropSet.getChild(j);
						CWConnectorUtil.generateAndTraceMsg(5, 35153, 0, childPS.getType());
						// For example, an IC named Contact is matched against child sets of type
						// ListOfContact.
						String listOfType = "ListOf" + intCompName;
						// Children of any other type are ignored. Every matching list writes from
						// index 0, so a second matching list overwrites the records of the first
						// at the same positions.
						if (childPS.getType().equals(listOfType))
						{
							int numberOfRecords = childPS.getChildCount();
							CWConnectorUtil.generateAndTraceMsg(5, 35154, 0, Integer.toString(numberOfRecords));
							for (int k=0; k < numberOfRecords; k++)
							{
								// One new child BO per record. Recursion depth follows the nesting
								// of ListOf sets in the output.
								CWConnectorBusObj childBO = CWConnectorUtil.createBusObj(currentBO.getTypeName(i));
								recursivePropSetToBusObj(childBO, childPS.getChild(k), checkObjectType);
								CWConnectorUtil.generateAndTraceMsg(5, 35155, 0);
								currentBO.setBusObjValue(i, childBO, k);
							}
						}
					}
				}
			}
			catch (AttributeNotFoundException ex)
			{
				SiebelUtility.logMsg(35072, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeValueException ex)
			{
				SiebelUtility.logMsg(35098, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (WrongAttributeException ex)
			{
				SiebelUtility.logMsg(35073, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (SpecNameNotFoundException ex)
			{
				SiebelUtility.logMsg(35061, 6, currentBO.getName());
				throw new SiebelPropSetToBusObjFailedException();
			}
			catch (AttributeNullValueException ex)
			{
				SiebelUtility.logMsg(35099, 6, currentBO.getName(), Integer.toString(i));
				throw new SiebelPropSetToBusObjFailedException();
			}
		}
		
		SiebelUtility.traceMethodExit();

	}// end recursivePropSetToBusObj

	/**
	 * Converts a list of Top level  Siebel Genereated Business Objects
	 * into One Siebel Hierarchical Property Set
	 * conforming to the Siebel Hierarchical Business Service Input Spec
	 * 
	 * Param List of CWConnectorBusObj busObjList
	 * Return Siebel Property Set
	 **/

	public SiebelPropertySet constructInputPropSetForCustomBS(Vector busObjList) throws SiebelPropSetFailedException {

		SiebelUtility.traceMethodEntrance();
		SiebelPropertySet outPS = new SiebelPropertySet();
		SiebelPropertySet topLevelPS = null;

		SiebelASIRetriever componentASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo componentASI = null;
		Hashtable mappingTable = null;
		String IntObjName = null;
		String SiebIntCompName = null;


		// The IO and IC names come from the first BO only, so every BO in the list is written
		// under that same component type. An empty list fails here, which is why the caller builds
		// this only when at least one message exists.
		CWConnectorBusObj topLevelBO = (CWConnectorBusObj) busObjList.get(0);
		try 
		{
			componentASI = componentASIRetriever.retrieve(topLevelBO.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetFailedException();
		}

      // Retrieve the names of the Integration Object 
      // and the Integration Component for the CBOs passed
      mappingTable = componentASI.getBusObjASItable();
      IntObjName = (String)mappingTable.get("IO");
      SiebIntCompName = (String)mappingTable.get("IC");

      // The output prop set will be of Type "SiebelMessage"
      outPS.setType("SiebelMessage");
      outPS.setProperty("IntObjectFormat", "Siebel Hierarchical");
      outPS.setProperty("MessageType", "Integration Object");
		// The MessageId is always sent empty.
		outPS.setProperty("MessageId", "");
		outPS.setProperty("IntObjectName", IntObjName);

      // Create a dummy prop set of type ListOf<IntegrationObjectName> to hold all the Integration Components
      String listOfIntObjType = "ListOf" + IntObjName;
      CWConnectorUtil.generateAndTraceMsg(5, 35156, 0, listOfIntObjType);
      
      	SiebelPropertySet listOfIntObjPS = new SiebelPropertySet();
      	listOfIntObjPS.setType(listOfIntObjType);

      	// Create a separate property set representing each CBO and add it to the listOfIntObj PropertySet
      	CWConnectorBusObj currBO = null;
      	for (int i=0; i<busObjList.size(); i++)
      	{
			currBO = (CWConnectorBusObj)busObjList.get(i);
			topLevelPS = new SiebelPropertySet();
			// Each BO becomes one component record directly under the ListOf<IO> container.
			topLevelPS.setType(SiebIntCompName);

         recursiveConstructPropSet(currBO ,topLevelPS);
         // Add the CBO representation to the listOfIntObj prop set
         listOfIntObjPS.addChild(topLevelPS);
      	}
      	
      	// Add the listOfIntObjPS as a child to output prop set 
      	outPS.addChild(listOfIntObjPS);
   
      
      SiebelUtility.traceMethodExit();
      return outPS;
	}// end constructInputPropSetForCustomBS


	/**
	 * Process the Top level Siebel Genereated Business Objects
	 * and invoke the Business Service method on them
	 * 
	 * Param CWConnectorBusObj busObj, SiebelDataBean dataBean, String busServiceName
	 * Return int
	 **/

	public int doInvokeBusinessServiceMethod(CWConnectorBusObj busObj, SiebelDataBean dataBean, String busServiceName) throws SiebelBusinessServiceException {

		// Only 1 is ever returned. Every failure is reported by exception instead.
		int returnValue = 1;
		SiebelUtility.traceMethodEntrance();

		String verb = busObj.getVerb();
		SiebelService busService = null;
		SiebelPropertySet codeInPS = new SiebelPropertySet();
		SiebelPropertySet codeOutPS = new SiebelPropertySet();
		SiebelPropertySet codeInPSHier = new SiebelPropertySet();

		// retrieve  Siebel Message BOs
		Vector siebelMessageBOs = getSiebelMessageBO(busObj);
		int SiebelMsgCount = siebelMessageBOs.size();

		if (SiebelMsgCount > 0)
		{
			try{
				codeInPSHier = constructInputPropSetForCustomBS(siebelMessageBOs);
			}
			catch (SiebelPropSetFailedException e)
			{
				SiebelUtility.logMsg(35129, 6);
				throw new SiebelBusinessServiceException();
			}
		}
      // Add all the rest of the relavent prop defined in the ASI for this BO 
      // to input prop set
		addPropertiesToInputPropSet(busObj, codeInPS);
		
		if (SiebelMsgCount > 0)
		{
			codeInPS.addChild(codeInPSHier);
		}

		try
		{
			// get reference to the busService
			busService = dataBean.getService(busServiceName);
			// Call the Service
			busService.invokeMethod(verb, codeInPS, codeOutPS);
		}
		catch(SiebelException e) 
		{
			CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
			throw new SiebelBusinessServiceException();
		}

		// Convert the output PS back to a top-level ICS CBO
		try
		{
			// The output is written back into the same BO that was sent, under its Response
			// attribute.
			propSetToBusObjForCustomBS(busObj, codeOutPS, true);
		} 
		catch (SiebelPropSetToBusObjFailedException e)
		{
			SiebelUtility.logMsg(35130, 6);
			throw new SiebelBusinessServiceException();
		}

		SiebelUtility.traceMethodExit();
		return returnValue;
	}


	public void addPropertiesToInputPropSet(CWConnectorBusObj busObj, SiebelPropertySet codeInPS) throws SiebelBusinessServiceException{

		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;
		int i=0;
        
		try 
		{
			String propertyName = null;
			CWConnectorBusObj spcificBO = null;
			
			spcificBO = busObj.getBusObjValue("Request");
			
			try 
			{
				busObjASI = busObjASIRetriever.retrieve(spcificBO.getName());
			}
			catch (SiebelASIRetrieverException e)
			{
				SiebelUtility.logMsg(35119, 6);
				throw new SiebelBusinessServiceException();
			}

			// Now we iterate through each attribute in the BO and set its value as a property to the property set 
			// Except for SiebelMessage, if exists, which is handled seperately
			for (i=0; i < spcificBO.getAttrCount() - 1; i++)
			{
				if (!spcificBO.isObjectType(i))
				{
					// The Siebel property name comes from the ASI of the Request BO, not from the
					// attribute name.
					propertyName = busObjASI.getPropertyName(i);

				// Ignored attributes are not sent at all, so the service sees no property for them
				// rather than an empty one.
				if (!spcificBO.isIgnore(i))
                {
					codeInPS.setProperty(propertyName, spcificBO.getStringValue(i));
				}
				}
			}//end for
		}
		catch (AttributeNotFoundException ex) 
		{
			SiebelUtility.logMsg(35072, 6, busObj.getName(), Integer.toString(i));
			throw new SiebelBusinessServiceException();
		}
		catch (WrongAttributeException ex) 
		{
			SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
			throw new SiebelBusinessServiceException();
		}

		SiebelUtility.traceMethodExit();

	}
	
	public Vector getSiebelMessageBO(CWConnectorBusObj cbo) throws SiebelBusinessServiceException
	{
		SiebelUtility.traceMethodEntrance();
		Vector resultBOs = new Vector();
		
		CWConnectorBusObj currentBOInstance = null;
		String currentBO = null;
		String attrName = null;

		int j=0, attrIndex = 0;
		boolean attrFound = true;
		
		// The Siebel Message BOs, if any, are held in the SiebelMessage attribute of the Request BO
		try
		{
			currentBO = cbo.getName();
			attrName = "Request";

			currentBOInstance  = cbo.getBusObjValue("Request");

			currentBO = currentBOInstance.getName();
			attrName = "SiebelMessage";
			
			try
			{
				attrIndex =	currentBOInstance.getAttrIndex(attrName);
	
			}
			catch (AttributeNotFoundException ex)
			{
				// Without a SiebelMessage attribute the result is an empty vector, not an error.
				attrFound = false;
			}
				
			if (attrFound)
			{
				// Check if it is a single card BO or multicard BO
				if (currentBOInstance.isMultipleCard(attrIndex))
				{
					// Need to loop through the Business Objects
					for (j=0; j < currentBOInstance.getObjectCount(attrIndex); j++)
					{
						resultBOs.add(currentBOInstance.getBusObjValue(attrName, j));
					}
				}
				else
				{
					resultBOs.add(currentBOInstance.getBusObjValue(attrName));  
				}	
			}
		}
		catch (AttributeNotFoundException ex)
		{
			SiebelUtility.logMsg(35072, 6, currentBO, attrName);
			throw new SiebelBusinessServiceException();
		}
		catch (WrongAttributeException ex)
		{
			SiebelUtility.logMsg(35073, 6, currentBO, attrName);
			throw new SiebelBusinessServiceException();
		}
		
		SiebelUtility.traceMethodExit();
		return resultBOs;

	}

	public void retrievePropertiesFromPropSet(SiebelPropertySet setIn, CWConnectorBusObj busObj) throws SiebelPropSetToBusObjFailedException {

		SiebelUtility.traceMethodEntrance();
		SiebelASIRetriever busObjASIRetriever = new SiebelASIRetriever();
		SiebelAppSpecInfo busObjASI = null;
		int j=0;

		try 
		{
			busObjASI = busObjASIRetriever.retrieve(busObj.getName());
		}
		catch (SiebelASIRetrieverException e)
		{
			SiebelUtility.logMsg(35119, 6);
			throw new SiebelPropSetToBusObjFailedException();
		}

		try 
		{
			for (j=0; j < busObj.getAttrCount()-1; j++)
			{
				if (!busObj.isObjectType(j))
				{
					// Unlike recursivePropSetToBusObj, there is no null check, so every simple
					// attribute is overwritten with whatever getProperty returns.
					busObj.setStringValue(j, setIn.getProperty(busObjASI.getFieldName(j)));
				}
			}
		}
		catch (AttributeValueException ex)
		{
			SiebelUtility.logMsg(35098, 6, busObj.getName(),Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}
		catch (AttributeNotFoundException ex) 
		{
			SiebelUtility.logMsg(35072, 6, busObj.getName(), Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}
		catch (WrongAttributeException ex) 
		{
			SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(j));
			throw new SiebelPropSetToBusObjFailedException();
		}

		SiebelUtility.traceMethodExit();
	}

}
