package com.valredor.connectors.peoplesoft;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxExceptionObject;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.peoplesoft.exceptions.PSFTASIRetrieverException;
import com.valredor.connectors.peoplesoft.exceptions.PSFTDynMethodInvokerException;

import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;

import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

public class PSFTUtility {

/**
 * Drops every child object by nulling object-type attributes. Simple attributes and the last
 * attribute are left untouched.
 */
public static void prune(BusinessObjectInterface bo)
	throws CxObjectNoSuchAttributeException, CxObjectInvalidAttrException, BusObjSpecNameNotFoundException
{
	for(int i =0 ;i < (bo.getAttrCount()-1) ; i++)
	{
		if(isObjectType(bo, i ))
			bo.setAttrValue(i, null);
	}			
	
}

public static boolean isObjectType(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
		if(bo.getAttrDesc(pos).isObjectType()) 
			return true;
		else
			return false;
}
 
public static String getName(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	return bo.getAttrDesc(pos).getTypeName();
}

public static boolean isKey(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	return bo.getAttrDesc(pos).isKeyAttr();	
}

public static String getAppText(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	return bo.getAttrDesc(pos).getAppText();
}

public static boolean isIgnore(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	return bo.isIgnore(pos);
}
public static boolean isIgnore(BusinessObjectInterface bo, String attrName) throws CxObjectNoSuchAttributeException
{
	return bo.isIgnore (attrName);
}

public static boolean isRequired(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	return bo.getAttrDesc(pos).isRequiredAttr();
}
/**
 * Returns 0 as soon as one simple, non-ignored key attribute holds a non-empty String value, and
 * -1 otherwise. Key values are cast to String.
 */
public static int hasActiveKeys(BusinessObjectInterface bo)
{
	boolean active_keys_exist = false;
	int i = -1;
	for (i = 0 ; i < ((bo.getAttrCount()-1)) ; i++)
	{
		try
		{
			if(PSFTUtility.isKey(bo,i) && PSFTUtility.isIgnore(bo,i)==false && 
				PSFTUtility.isObjectType(bo, i)==false)
			{
				String value = (String) bo.getAttrValue(i);
				if(value !=null && value.length() > 0)
				{
					active_keys_exist = true;
					break;
				}
			}	
		}
		catch (CxObjectNoSuchAttributeException nse)
		{
			try
			{
				logMsg(90000,6,getName(bo,i));
				logMsg(20024,6,getName(bo,i));
			}
			catch (CxObjectNoSuchAttributeException f)
			{
				logMsg(39014,6);
			}
			return -1;
		}
	}
	if(active_keys_exist==false)
	{
		try
		{
			// At this point i equals getAttrCount()-1, the excluded last index, so the logged name
			// is that of the last attribute.
			logMsg(20024,6,getName(bo,i));
		}
		catch (CxObjectNoSuchAttributeException e)
		{
			logMsg(39014,6);
		}
		return -1;
	}
	return 0;
}

/**
 * True for attributes of multiple cardinality, whose value is a CxObjectContainerInterface rather
 * than a single business object.
 */
public static boolean isContainerType(BusinessObjectInterface bo, int pos) throws CxObjectNoSuchAttributeException
{
	if(bo.getAttrDesc(pos).isMultipleCard())
		return true;
	else
		return false;

}

public static BusinessObjectInterface getObject(CxObjectContainerInterface coci, int pos)
	throws CxObjectNoSuchAttributeException
{
	BusinessObjectInterface bo = null;
	bo = coci.getBusinessObject(pos);
	if(bo == null)
	{
		logMsg(31011,
				6,
				String.valueOf(bo),
				Integer.toString(pos)
			);
		return null;
	}

	return bo;
	
}
// Sets the getKey attribute values of the business object on the component.
// Returns -1 if a getKey attribute is ignored, otherwise 0.
public static int setComponentGetKeys(BusinessObjectInterface bo, Object component)
	throws CxObjectNoSuchAttributeException, PSFTASIRetrieverException, PSFTDynMethodInvokerException
{
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;
	PSFTAttributeInfo attributeInfo = null;
	Object attrValue = null;
	String setMethodName ="";

	// fetch ASI information
	asi = retriever.retrieve(bo.getName());
	// loop through business object
	for(int i=0; i< bo.getAttrCount()-1;i++)
	{
		// check whether i_th attribute is a getKey
		if (asi.getAttributeInfo(i).getGetKey() && !isObjectType(bo, i))
		{
				// get the i_th ASI information for this attribute
				attributeInfo = asi.getAttributeInfo(i);
				
				// check if attribute has been ignored
				if(PSFTUtility.isIgnore(bo,i))
				{
					logMsg(31000,
							6,
							bo.getAttrName(i)
							);
					// One ignored getKey aborts the whole call with -1. getKey values set on the
					// component before this point stay set.
					return -1;
				}

				
				// get the attribute value
				attrValue = bo.getAttrValue(i);
				
				// get the ASI set method name
				setMethodName = attributeInfo.getSetMethodName();
				//  trace it
				trace(5, 31002,attrValue.toString(),setMethodName);
				
				// get the big decimal property and set the property value
				boolean isBigDecimal = attributeInfo.getBigDecimal();
				
				try
				{
							
					// The continue skips the generic set below, so a BigDecimal attribute is set
					// exactly once.
					if(isBigDecimal)
					{
						// trace it
						String strAttrValue = attrValue.toString();
						BigDecimal bDecimalAttValue = new BigDecimal(strAttrValue);
						trace(5,"BigDecimal value being set = " + bDecimalAttValue);
						
						// set the attribute value on the component instance as a BigDecimal value
						PSFTDynMethodInvoker.set(component, setMethodName,bDecimalAttValue );
						continue;
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg(	31002,
							6,
							String.valueOf(attrValue),
							String.valueOf(i),
							setMethodName);
					throw mie;
				}
				// get data type of attribute
				String typeName = bo.getAttrDesc(i).getTypeName();
				
				// get convertToPrimitiveFloat property
				String convertToPrimitiveFloat = PSFTGlobals.config.getProperty("convertToPrimitiveFloat");
				
				// set the value
				try
				{
					// if data type of attribute is float and convertToPrimitiveFloat is set to "true", then set the float primitive type value
					if(typeName.equalsIgnoreCase("Float") && convertToPrimitiveFloat.equals("true"))
					{
						// converts the string to a float primitive type
						PSFTDynMethodInvoker.set(component, setMethodName, Float.parseFloat(attrValue.toString()));
					}
					else
					{
						PSFTDynMethodInvoker.set(component, setMethodName, attrValue);
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg(31002,
							6,
							attrValue.toString(),
							String.valueOf(i),
							setMethodName);
					throw mie;
				}
		}
	}
	return 0;
}

/**
 * Like setComponentGetKeys, but it selects attributes by the business object's key flag instead of
 * the ASI getKey flag. BigDecimal and primitive-float handling are the same.
 */
public static int setComponentKeys(BusinessObjectInterface bo, Object component)
	throws CxObjectNoSuchAttributeException, PSFTASIRetrieverException, PSFTDynMethodInvokerException
{
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;
	PSFTAttributeInfo attributeInfo = null;
	Object attrValue = null;
	String setMethodName ="";

	// fetch ASI information
	asi = retriever.retrieve(bo.getName());
	// loop through business object
	for(int i=0; i< bo.getAttrCount()-1;i++)
	{
	    asi.getAttributeInfo(i);

		// check whether i_th attribute is a key
		if (PSFTUtility.isKey(bo, i) && !isObjectType(bo, i))
		{
				// get the i_th ASI information for this attribute
				attributeInfo = asi.getAttributeInfo(i);

				// check if UID is false and if attribute is isIgnored
				if ((PSFTUtility.isIgnore(bo, i) && !attributeInfo.getUID()) 
						|| PSFTUtility.isIgnore(bo, i))
				{
					logMsg(31000,
							6,
							bo.getAttrName(i)
						  );
					return -1;
				}
                
				
				// get the attribute value
				attrValue = bo.getAttrValue(i);
				
				// get the ASI set method name
				setMethodName = attributeInfo.getSetMethodName();
				//  trace it
				trace(5, 31002,attrValue.toString(),setMethodName);
				
				// get the big decimal property and set the property value
				boolean isBigDecimal = attributeInfo.getBigDecimal();
				
				try
				{
							
					if(isBigDecimal)
					{
						// trace it
						String strAttrValue = attrValue.toString();
						BigDecimal bDecimalAttValue = new BigDecimal(strAttrValue);
						trace(5,"BigDecimal value being set = " + bDecimalAttValue);
						
						// set the attribute value on the component instance as a BigDecimal value
						PSFTDynMethodInvoker.set(component, setMethodName,bDecimalAttValue );
						continue;
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg(	31002,
							6,
							String.valueOf(attrValue),
							String.valueOf(i),
							setMethodName);
					throw mie;
				}
				// get data type of attribute
				String typeName = bo.getAttrDesc(i).getTypeName();
				
				// get convertToPrimitiveFloat property
				String convertToPrimitiveFloat = PSFTGlobals.config.getProperty("convertToPrimitiveFloat");
				
				// set the value
				try
				{
					// if data type of attribute is float and convertToPrimitiveFloat is set to "true", then set the float primitive type value
					if(typeName.equalsIgnoreCase("Float") && convertToPrimitiveFloat.equals("true"))
					{
						// converts the string to a float primitive type
						PSFTDynMethodInvoker.set(component, setMethodName, Float.parseFloat(attrValue.toString()));
					}
					else
					{
						PSFTDynMethodInvoker.set(component, setMethodName, attrValue);
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg(31002,
							6,
							attrValue.toString(),
							String.valueOf(i),
							setMethodName);
					throw mie;
				}
		}
	}

	return 0;
}

/**
 * Returns false if any getKey attribute is ignored or blank. It also returns false when the
 * business object has no getKey attribute at all, so true needs at least one usable getKey.
 */
public static boolean hasAllGetKeys(BusinessObjectInterface bo)
	throws CxObjectNoSuchAttributeException, PSFTASIRetrieverException
{	
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;
	PSFTAttributeInfo attributeInfo = null;
	Object attrValue = null;
	boolean getkeysFound = false;
	// fetch application specific information
	asi = retriever.retrieve(bo.getName());
	// loop through the attributes
	for(int i =0 ;i < (bo.getAttrCount()-1) ; i++)
	{
	    asi.getAttributeInfo(i);

		// Child objects are never getKeys here, so they are skipped before the ASI flag is read.
		if(PSFTUtility.isObjectType(bo, i))
		{
			continue;
		}
		// get i_th attribute information
		attributeInfo= asi.getAttributeInfo(i);
		// check whether i_th attribute is a getKey
		if(attributeInfo.getGetKey())
		{
			// check if attribute is isIgnored or isBlank
			if(PSFTUtility.isIgnore(bo,i) || bo.isBlank(i))
			{
				logMsg(31001,
							6,
							bo.getAttrName(i)
				);
				return false;
			}
			// get key found
			getkeysFound = true;
		}
	}
	
	return getkeysFound;
}

/**
 * Reads every simple attribute with application text back from the component. Unlike
 * copyBoValues2Component, ignored and key attributes are overwritten too.
 */
public static int copyComponentValues2Bo(Object component, BusinessObjectInterface bos)
	throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException,
	PSFTDynMethodInvokerException
{
	String getMethodName="";
	Object attrValue = null;
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;
	try
	{
		asi = retriever.retrieve(bos.getName());
	}
	catch (PSFTASIRetrieverException e)
	{
		logMsg("ASI retriever Failed!",6);
		return -1;
	}
	
	for(int i =0 ;i < (bos.getAttrCount()-1) ; i++)
	{	
		// only attributes with application specific text are read from the component
		if(getAppText(bos,i) != null && !(getAppText(bos,i).equals("")))
		{
			if (isObjectType(bos,i))
			{ // child objects are skipped
			}
			else
			{
				getMethodName = asi.getAttributeInfo(i).getGetMethodName();
				trace(5,31003,getMethodName);
				try
				{
					attrValue = PSFTDynMethodInvoker.get(component, getMethodName);
				}
				catch (PSFTDynMethodInvokerException dme)
				{
					logMsg(31003, 
							6,
							String.valueOf(i),
							getMethodName
						  );
					throw dme;
				}
				bos.setAttrValue(i,attrValue);
			}
		}
	}
	return 0;
	
}
/*
	Method Name: 	setCrossReferencingIds
	Purpose:		recursively copies the UID key values from the component
					into the business object and its child objects
	Return value:	0 (for success) or -1 if a key value could not be read
*/

public static int setCrossReferencingIds(BusinessObjectInterface boBo,Object dmGetBo)
	throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException, PSFTASIRetrieverException, PSFTDynMethodInvokerException
{
	trace(4,34012,"setCrossReferencingIds for bo " + boBo.getName());
	BusinessObjectInterface dcBo = null;
	Object dmCollection = null;
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = retriever.retrieve(boBo.getName());
	CxObjectContainerInterface boCollection = null;

	for(int attr_count = 0;attr_count <(boBo.getAttrCount()-1) ;attr_count++)
	{
		trace(5,"looping through attribute " + Integer.toString(attr_count) + 
				" of total attribute count " + Integer.toString(boBo.getAttrCount()-1 ) + " for bo " + boBo.getName());

		if(isObjectType(boBo, attr_count) && !isIgnore(boBo,attr_count))
		{
				    dcBo=null;
					String dm_attr_name = boBo.getAttrDesc(attr_count).getTypeName();
					String getMethodName ="";
					getMethodName = asi.getAttributeInfo(attr_count).getGetMethodName();
					dmCollection = null;
					if (getMethodName != null)
					{
						try
						{
							trace(4,"calling getChildCollection with method " + getMethodName + " at position " + Integer.toString(attr_count) + " on parent object " + boBo.getName());
							dmCollection = PSFTDynMethodInvoker.getChildCollection(dmGetBo, getMethodName);
						}
						catch(PSFTDynMethodInvokerException e)
						{
							logMsg(31003,
									6,
									String.valueOf(attr_count),
									getMethodName);
							throw e;
						}
						
						if (dmCollection != null)
						{
							if(isContainerType(boBo, attr_count))
							{
								boCollection = (CxObjectContainerInterface) boBo.getAttrValue(attr_count);
								trace(5,"Collection NOT NULL. Calling setChildCrossReferencingIds on N card object " + boBo.getName()  +  " at position " + Integer.toString(attr_count));
								setChildCrossReferencingIds(boCollection, dmCollection);
							}
							else
							{
								//if the dmGetBo is single card and not a collection
								dcBo= (BusinessObjectInterface) boBo.getAttrValue(attr_count);
								trace(5,"Single Card NOT NULL. Calling setCrossReferencingIds from setChildCrossReferencingIds for single card object " + dcBo + " at position " + Integer.toString(attr_count));
								// logic for single card 
								// can't be collection so we'll just directly access it

								if (dcBo != null)
									setCrossReferencingIds(dcBo, PSFTDynMethodInvoker.getItem(dmCollection, 0));
							}
						}
					}
		}
		PSFTAttributeInfo ai = asi.getAttributeInfo(attr_count);
		// This check runs for every attribute, including child attributes already handled above.
		// Only key attributes marked UID get their value copied back from the component.
		if(isKey(boBo, attr_count) && ai.getUID())	
		{
			// simple attribute just retrieved an attribute from the 
			// main business object attribute which will be representative
			// of a the UID sibling attribute after the fact
			String getMethodName="";
			Object attrValue = null;
			trace(5,"Simple Attribute.  Attribute is a isKey and UID=true.  Retrieving method name from attribute "
					+ boBo.getAttrName(attr_count) + " in method setCrossReferencingIds.");	
			getMethodName = ai.getGetMethodName();
			try
			{
				attrValue = PSFTDynMethodInvoker.get(dmGetBo, getMethodName);
			}
			catch (PSFTDynMethodInvokerException dme)
			{
				logMsg(31003, 
						6,
						String.valueOf(attr_count),
						getMethodName
					  );
				// just log it, don't throw dme
				return (-1);
			}
			trace(5,"setting value " + attrValue.toString() + " to attribute " +  boBo.getAttrName(attr_count) + " in method setCrossReferencingIds");
			boBo.setAttrValue(attr_count,attrValue);
		}
	}
	trace(5,34013,"setCrossReferencingIds for bo " + boBo.getName());
	return 0;
}

public static void setChildCrossReferencingIds(CxObjectContainerInterface boBoCollection, Object dm_collection)
	throws CxObjectNoSuchAttributeException, PSFTASIRetrieverException,
		CxObjectInvalidAttrException,PSFTDynMethodInvokerException
{
	trace(5,34012,"setChildCrossReferencingIds");
	BusinessObjectInterface boTravel = null;

	for(int i=0;i<boBoCollection.getObjectCount();i++)
	{
		trace(4,"calling getObject on collection at position " + Integer.toString(i) + " of " + Integer.toString(boBoCollection.getObjectCount()-1));
		boTravel = getObject(boBoCollection, i);
		// A null child still advances i, so the remaining children stay paired with the component
		// item at the same index.
		if(boTravel != null)
		{
			trace(4,"Child object " + boTravel.getName() + " not null.  Calling setCrossReferencingIds on object with count number of " 
				+ Integer.toString(i));
			setCrossReferencingIds(boTravel,PSFTDynMethodInvoker.getItem(dm_collection, i));
			// this is different for a single card
		}
		else
		{
			trace(4,"Child object is  null. ");
		}
	
	}
	trace(5,34013,"setChildCrossReferencingIds");
}

/**
 * Linear search over the first collSize items of the component collection. Returns the first item
 * whose keys match the business object, or null.
 */
public static Object findCollItem(BusinessObjectInterface bo, Object component, long collSize)
	throws PSFTDynMethodInvokerException
{
	{
		Object coll = null;
		for (int j =0 ; j< collSize; j++)
		{
			coll = PSFTDynMethodInvoker.getItem(component, j);
			if (compareItemWithBo(bo,coll)==true)
				return coll;
		}

	}
	return null;
}

/**
 * Two objects match only if every non-ignored key attribute agrees. An ignored key makes the
 * result false, and a business object with no key attributes matches any item.
 */
public static boolean compareItemWithBo(BusinessObjectInterface boBo, Object dmBo)
	throws PSFTDynMethodInvokerException
{
	String get = "";
	Object attr = null;
	int j = 0;
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;

	try
	{
		asi = retriever.retrieve(boBo.getName());
	} 
	catch (PSFTASIRetrieverException ime)
	{
		logMsg(90007, 6);
		return false;
	}
	try 
	{
		for(j=0; j< boBo.getAttrCount() -1 ; j++)
		{
			CxObjectAttr attrib = boBo.getAttrDesc(j);
			if(attrib.isKeyAttr())
			{
				if(PSFTUtility.isIgnore(boBo, j))
					return false;
				PSFTAttributeInfo ai = asi.getAttributeInfo(j);
				get  = ai.getGetMethodName();
				if(ai.getBigDecimal())
				{
					String valInStr = (String)boBo.getAttrValue(j);
					BigDecimal attrBigDecimal;
					try
					{
						attrBigDecimal	=	new BigDecimal(valInStr);
					}
					catch (Exception e)
					{
						// A key value that cannot be parsed is raised as
						// PSFTDynMethodInvokerException, so callers see it as an invocation
						// failure, not a mismatch.
						JavaConnectorUtil.logMsg("invalid attribute value:"+e.toString());
						// just keeping same flow we were following
						// will return an error code back to primary
						// calling object
						throw new PSFTDynMethodInvokerException();
					}

					Object attrOnBo;
					try
					{
					   attrOnBo =  PSFTDynMethodInvoker.get(dmBo, get);
					}
					catch (PSFTDynMethodInvokerException dme)
					{
						throw dme;
					}
					// If the component returns something other than a BigDecimal, the result is a
					// plain mismatch, not an exception.
					if (attrOnBo instanceof BigDecimal)
					{
						// compareTo ignores scale, so a business object value of "1.0" matches a
						// component value of 1.00.
						if (attrBigDecimal.compareTo((BigDecimal)attrOnBo)==0)
						; // it matches
						else
							return false; // they don't match
					}
					else // exit gracefully if the value is not a BigDecimal
				   		return false;
				}	
				else if (attrib.getTypeName().compareToIgnoreCase("float") == 0)
				{
					String strValue ="";
					strValue = (String) boBo.getAttrValue( j );
					Float	floatValue;
					try 
					{
						floatValue   =   new Float(strValue);
					}
					catch (Exception e)
					{
						JavaConnectorUtil.logMsg("invalid attribute value:"+e.toString());
						// just keeping same flow we were following
						// will return an error code back to primary
						// calling object
						throw new PSFTDynMethodInvokerException();
					}

					Object attrOnBo;
					try
					{
					   attrOnBo =  PSFTDynMethodInvoker.get( dmBo, get);
					}
					catch (PSFTDynMethodInvokerException dme)
					{
						throw dme;
					}
					if (attrOnBo instanceof Float)
					{
						if (floatValue.compareTo((Float)attrOnBo)==0)
						; // it matches
						else
							return false; // they don't match
					}
					else // exit gracefully if the value is not a Float
				   		return false;
				}
				else
				{
					Object attrOnBo;
					try
					{
					   attrOnBo =  PSFTDynMethodInvoker.get( dmBo, get);
					}
					catch (PSFTDynMethodInvokerException dme)
					{
						throw dme;
					}
					// The business object value is read as a String and must equal the component
					// value exactly. A component value of another type never matches.
					if (! ((String)boBo.getAttrValue(j)).equals(attrOnBo))
						return false;
				}
			}
		}
	}
	catch (CxObjectNoSuchAttributeException nse)
	{
		logMsg(90000,
				6,
				Integer.toString(j),
				boBo.getName()
				);
		return false;
	}	
	return true;
}


/**
 * Returns the first child whose keys match dmObject, or null when none matches or an attribute
 * lookup fails.
 */
public static BusinessObjectInterface findContainerObject(CxObjectContainerInterface boContainer, Object dmObject)
	throws PSFTDynMethodInvokerException
{
	BusinessObjectInterface boBo = null;
	int count = boContainer.getObjectCount();
	int i = 0;
	try 
	{
		for (i = 0; i < count; i++)
		{
			boBo = getObject(boContainer, i);
			
			if (compareItemWithBo( boBo, dmObject) ) 
					return boBo;  // let's go

			// they don't match, loop
		}
	}
	catch (CxObjectNoSuchAttributeException nse)
	{
		logMsg(90000,6,Integer.toString(i),boBo.getName());
	}
	return null;
}

/**
Writes the message to the trace if tracing is enabled at the given level

@param trace_level - The level at which to trace
@param message - The message text
**/
public static void trace( int trace_level,
						  String message
					   )
{
			if(JavaConnectorUtil.isTraceEnabled(trace_level))
			{
				JavaConnectorUtil.traceWrite (trace_level, message);
			}
}

public static void trace( int trace_level,
						  int p_MsgID
					   )
{
	// The message text is built before the trace level is checked, so it is generated even when
	// tracing is off. Trace messages use severity 4.
	String msgText = PSFTUtility.generateMsg(p_MsgID ,4);
	if(JavaConnectorUtil.isTraceEnabled(trace_level))
	{
		JavaConnectorUtil.traceWrite (trace_level, msgText);
	}
}

public static void trace(int trace_level,
						 int p_MsgID,
						 String one
						)
{
	String msgText = PSFTUtility.generateMsg(p_MsgID ,4,one);
	if(JavaConnectorUtil.isTraceEnabled(trace_level))
	{
		JavaConnectorUtil.traceWrite (trace_level, msgText);
	}
}

public static void trace(int trace_level,
						 int p_MsgID,
						 String one,
						 String two
						)
{
	String msgText = PSFTUtility.generateMsg(p_MsgID ,4,one,two);
	if(JavaConnectorUtil.isTraceEnabled(trace_level))
	{
		JavaConnectorUtil.traceWrite (trace_level, msgText);
	}
}

public static void trace(int trace_level,
						 int p_MsgID,
						 String one,
						 String two,
						 String three
						)
{
}

public static void trace(int trace_level,
						 int p_MsgID,
						 java.util.Vector vecList
						)
{
}

public static void logMsg(String message)
{
    JavaConnectorUtil.logMsg(message);
}


public static void logMsg(String message, int log_level)
{
    JavaConnectorUtil.logMsg(message, log_level);
}


public static void logMsg(int p_MsgID, int severity)
{
	String adapterText="";

	int reserved =0;

	int numberOfArgs = 0;
	Vector argList = null;
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	String msg = JavaConnectorUtil.generateMsg(p_MsgID,severity ,reserved,numberOfArgs,argList);
	JavaConnectorUtil.logMsg(msg);
}

public static void logMsg(int p_MsgID, int severity, int log_level)
{
	String adapterText="";

	int reserved =0;

	int numberOfArgs = 0;
	Vector argList = null;
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	String msg = JavaConnectorUtil.generateMsg(p_MsgID,severity ,reserved,numberOfArgs,argList);
	JavaConnectorUtil.logMsg(msg, log_level);
}

public static void logMsg(int p_MsgID, int severity, String info_1)
{
	String adapterText="";

	int reserved =0;

	int numberOfArgs = 1;
	Vector list = new Vector(numberOfArgs);
	list.insertElementAt(info_1,0);
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	String msg = JavaConnectorUtil.generateMsg(p_MsgID, severity,
	reserved, numberOfArgs, list);

	JavaConnectorUtil.logMsg(msg);

}

public static void logMsg(int p_MsgID, int severity, String info_1, int log_level)
{
	String adapterText="";

	int reserved =0;

	int numberOfArgs = 1;
	Vector list = new Vector(numberOfArgs);
	list.insertElementAt(info_1,0);
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	String msg = JavaConnectorUtil.generateMsg(p_MsgID, severity,
	reserved, numberOfArgs, list);

	JavaConnectorUtil.logMsg(msg, log_level);

}


public static void logMsg(int p_MsgID, int severity, String info_1, String info_2)
{
	String adapterText="";

	int reserved =0;
	
	int numberOfArgs = 2;
	Vector list = new Vector(numberOfArgs);
	list.insertElementAt(info_1,0);
	list.insertElementAt(info_2,1);
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	String msg = JavaConnectorUtil.generateMsg(p_MsgID, severity,
	reserved, numberOfArgs, list);

	JavaConnectorUtil.logMsg(msg);
}

public static void logMsg(int p_MsgID,
									int severity,
									String info_1,
									String info_2,
									String info_3
								)
{
}


public static void logMsg(int p_MsgID,
						int severity,
							java.util.Vector vecList
						)
{
}
/**
This method logs the message of a CxExceptionObject

@param p_MsgExObj - The Exception Object
**/
public static void logMsg(CxExceptionObject p_MsgExObj)
{

	String adapterText="";

	int severity = 0;
	int reserved =0;

	int numberOfArgs = 0;
	Vector vecList = null;
	int p_MsgID = 0;
	String connectorSpecificMsgText = "";
	
	// Only the exception's message text is logged; the other locals take no part.
	String msg = p_MsgExObj.getMsg();
	JavaConnectorUtil.logMsg(msg);
}
// builds the message text from a message id, severity and arguments

public static String generateMsg( int p_MsgID, int severity )
{
	String adapterText="";

	int reserved =0;

	int numberOfArgs = 0;
	Vector list = null;
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	adapterText = JavaConnectorUtil.generateMsg(p_MsgID, severity,
		reserved, numberOfArgs, list);
	return adapterText;	

}

public static String generateMsg( int p_MsgID, int severity, String info_1 )
{
	String adapterText="";
	int reserved =0;
	int numberOfArgs = 1;
	Vector list = new Vector(numberOfArgs);
	list.insertElementAt(info_1,0);
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	adapterText = JavaConnectorUtil.generateMsg(p_MsgID, severity,
		reserved, numberOfArgs, list);
	return adapterText;	

}

public static String generateMsg( 	int p_MsgID, int severity,
									String info_1, String info_2
								)
{
	String adapterText="";

	int reserved =0;
	
	int numberOfArgs = 2;
	Vector list = new Vector(numberOfArgs);
	list.insertElementAt(info_1,0);
	list.insertElementAt(info_2,1);
	String connectorSpecificMsgText ="";

	//build the message and the parameter list
	adapterText = JavaConnectorUtil.generateMsg(p_MsgID, severity,
		reserved, numberOfArgs, list);
	return adapterText;	
	
}

/**
 * Copies simple, non-ignored, non-key attributes that have application text. Keys are set
 * separately by setComponentKeys and setComponentGetKeys.
 */
public static int copyBoValues2Component(Object component, BusinessObjectInterface bos)
	throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException
{
	Object attrValue = null;
	String setMethodName = "";
	PSFTASIRetriever retriever = new PSFTASIRetriever();
	PSFTAppSpecInfo asi = null;
	boolean bigDecimal = false;

	try
	{
		asi = retriever.retrieve(bos.getName());
	}
	catch (PSFTASIRetrieverException e)
	{
		logMsg(9007,6);
		return -1;
	}

	// loop through attributes of business object
	for (int i =0 ;
		  i < (bos.getAttrCount()-1) ; 
		  i++)
	{	

		// only simple, not ignored, non-key attributes with application specific text are set
		if( (getAppText(bos,i)!= null && !getAppText(bos,i).equals("")) &&  
		    (isObjectType(bos,i)==false)                              && 
		    (isIgnore(bos,i)==false) && (isKey(bos, i) == false)   )
		{
			
			// get the i_th attribute value
			attrValue = bos.getAttrValue(i);
			
			Object getAttrVal = null;
			
			// get the ASI information on this attribute
			PSFTAttributeInfo attributeInfo = asi.getAttributeInfo(i);

			
			// get the set method for this attribute
			setMethodName = attributeInfo.getSetMethodName();
			trace(5,31002,attrValue.toString(),setMethodName);

			// An attribute without a set method is traced and skipped rather than treated as an
			// error.
			if (setMethodName != null && setMethodName.length() != 0 )
			{
				// get the value of big decimal property
				bigDecimal = attributeInfo.getBigDecimal();
				try
				{
					if(bigDecimal)
					{
						String strAttrValue = attrValue.toString();
						
						// trace it
						BigDecimal bDecimalAttValue = new BigDecimal(strAttrValue);
						trace(5,"BigDecimal value being set = " + bDecimalAttValue);
						
						// set the attribute value on the component instance as a BigDecimal value
						PSFTDynMethodInvoker.set(component, setMethodName,bDecimalAttValue );
						continue;
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg(31002,
							6,
							String.valueOf(attrValue),
							String.valueOf(i),
							setMethodName
						);
					// Failures are reported as -1 here, not thrown as in setComponentKeys.
					// Attributes set before the failure stay set on the component.
					return -1 ;
				}
				
				// get data type of attribute
				String typeName = bos.getAttrDesc(i).getTypeName();
				
				// convertToPrimitiveFloat property
				String convertToPrimitiveFloat = PSFTGlobals.config.getProperty("convertToPrimitiveFloat");
				
				// set the value
				try
				{
					// if attribute is float and convertToPrimitiveFloat is set to "true", then set the float primitive type value.
					if(typeName.equalsIgnoreCase("Float") && convertToPrimitiveFloat.equals("true"))
					{
						// converts the string to a float primitive type
						PSFTDynMethodInvoker.set(component, setMethodName, Float.parseFloat(attrValue.toString()));
					}
					else
					{
						PSFTDynMethodInvoker.set(component, setMethodName, attrValue);
					}
				}
				catch(PSFTDynMethodInvokerException mie)
				{
					logMsg (31002,
							6,
							String.valueOf(attrValue),
							String.valueOf(i),
							setMethodName
						);
					return -1 ;
				}
			}
			else
			{
				trace(5,31004, String.valueOf(i), bos.getName());
			}
		}
	}
	return 0;
}

// Takes the event text that is passed in and 
// Sets the key attribute values in the business object
// returns 0 if successful

public static int setEventKeys2BO(BusinessObjectInterface bo,
									 String eventBo
									)
{

	trace(5,"Entering Method SetEventKeys2BO");

	StringTokenizer eventBoTokenizer;
	String tempToken="";
	String attrName="";
	String attrValue="";

	String keyDelimiters =PSFTGlobals.config.getProperty("eventKeyDelimiters");
	// The first character of eventKeyDelimiters separates a name from its value. All following
	// characters separate the pairs.
	char keyNameValueDelimiter =keyDelimiters.charAt(0);
	String tokenDelimiters =keyDelimiters.substring(1);

	// With the delimiter property "=;", the event "A=1;B=2" sets A to "1" and B to "2".
	// StringTokenizer skips empty tokens, and an empty event sets nothing and returns 0.
	eventBoTokenizer = new StringTokenizer(eventBo,tokenDelimiters);

	
	while (eventBoTokenizer.hasMoreTokens()) 
	{
      tempToken = eventBoTokenizer.nextToken();     
	 
	  // check for valid key name/value format

		int index = tempToken.indexOf(keyNameValueDelimiter);
		// Only the first name/value delimiter splits the token, so "A=x=y" sets A to "x=y".
		if(index ==-1)
		{
			logMsg(new StringBuffer().append("Invalid format of Key Name/value Detected in the event ").append(eventBo).toString(),
			6);
			// A malformed pair aborts with -1. Pairs earlier in the event have already been set on
			// the business object.
			return -1;

		}

		attrName = tempToken.substring(0,index);
		attrValue =  tempToken.substring(index +1);

	  try
	  {
		 bo.setAttrValue(attrName, attrValue);
	  }
	  catch (CxObjectNoSuchAttributeException nse)
  	 {
		logMsg(90000,6,attrName,bo.getName());
		return -1;
	  }
	  catch (CxObjectInvalidAttrException nse)
	  {
		logMsg(90000,6,attrName,bo.getName());
		return -1;
	  }
	}
	trace(5,"Exiting Method SetEventKeys2BO");
	return 0;
}

/**
 * Resets only simple attributes to their defaults. Child objects are left as they are.
 */
public static int setToDefaults(BusinessObjectInterface bo)
{
	int i = 0;
	try 
	{
		for (i =0 ; i < (bo.getAttrCount()-1) ; i++)
		{
			if(isObjectType(bo, i)==false)
			{
				bo.setAttrValue(i, bo.getDefaultAttrValue(i));
			}
		}
	}
	catch (CxObjectNoSuchAttributeException nse)
	{
		// i names the attribute that failed. Attributes before it have already been reset.
		logMsg(90000, 6,Integer.toString(i),bo.getName());
		return -1;
	}
	catch (CxObjectInvalidAttrException ise)
	{
		logMsg(90000, 6,Integer.toString(i),bo.getName());
		return -1;
	}
	return 0;
}

public static String getEffDateFromBO(BusinessObjectInterface poBO)
	throws CxObjectNoSuchAttributeException,
		PSFTASIRetrieverException
{
	PSFTAppSpecInfo appInfo = null;
	PSFTAttributeInfo attrInfo = null;
	int effectiveDatedIndicator = 0;
	// will hold the value of the effective dated attribute
	String floatingEffDt = null;

	PSFTASIRetriever retriever = new PSFTASIRetriever();
	/* retrieve metadata from the underlying application */
	appInfo = retriever.retrieve(poBO.getName());

	// If several attributes are effective-dated, the last one wins. Returns null when there is
	// none.
	for(int a=0;a< poBO.getAttrCount() -1 ; a++)
	{

	    if (appInfo.getAttributeInfo(a).getEffectiveDated())
	    {
			trace(5, "EffDated Attribute found at " + a);
			floatingEffDt = (String)poBO.getAttrValue(a);
	    }
	}

	return floatingEffDt;
}

public static String logOrTraceSessionMessageString ( ISession session, boolean doLogging)
{
	trace(5, 34012,"logOrTraceSessionMessageString");
	String logMessage = new String();
	IPSMessageCollection messageCollection = null;
	IPSMessage message = null;
	
	// check for PSMessageCollection, log or trace any messages if available 
	messageCollection = session.getPSMessages();
	if (messageCollection != null)
	{
		trace(5,"logOrTraceSessionMessageString - Message Collection not null. ");
		long messageCount = 0;
		String theString = "";
		String newMsg = "";
		messageCount = messageCollection.getCount();
		try 
		{
			logMessage = "";
			for (int m = 0 ; m < messageCount; m++)
			{
				message = messageCollection.item(m);
				String temp = "";
				// Message fields are read through the IPSMessage interface by method name. Each
				// entry ends with a newline in the returned text.
				temp = temp + " Msg. Set Number:  " + PSFTDynMethodInvoker.get(message,"psft.pt8.joa.IPSMessage","getMessageSetNumber");
				temp = temp + " Msg. Number:  " + PSFTDynMethodInvoker.get(message,"psft.pt8.joa.IPSMessage","getMessageNumber");
				temp = temp + ", Msg. Type " + PSFTDynMethodInvoker.get(message,"psft.pt8.joa.IPSMessage","getType");		
				temp = temp + ", Message: " + PSFTDynMethodInvoker.get(message,"psft.pt8.joa.IPSMessage","getText");		
				temp = temp + "\n";
				
				if(doLogging)
					logMsg(temp);
				else
					trace(5,temp);
				
				logMessage = logMessage.concat(temp);
			}
		}
		catch (Exception e)
		{
			trace(5,"Getting the error Messages from the PSFT Message Collection failed");
		}
		// The collection is cleared even when reading a message fails. Messages are therefore
		// reported once, and the returned text holds only those read before the failure.
		messageCollection.deleteAll();
	}
 	else
	{
		trace(5,"logOrTraceSessionMessageString - PsMessageCollection is Null ");
	}
	trace(5,34013,"logOrTraceSessionMessageString");
	// Returns an empty string when the session has no message collection.
	return logMessage;
}
}
