package com.valredor.connectors.MetaSolv;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.MetaSolv.Exception.AbstractException;
import com.valredor.connectors.MetaSolv.Exception.BONotFoundException;
import com.valredor.connectors.MetaSolv.Exception.GeneralException;
import com.valredor.connectors.MetaSolv.Exception.MetaBOException;
import com.valredor.connectors.MetaSolv.Exception.MetaDataException;
import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

import java.lang.reflect.Array;
import java.util.Enumeration;

/**
 * The <code>FunctInvoker</code> Class is a façade to the Api.
 * It allows functions to be invoked using the Java Reflection API
 */

class FunctInvoker
{
	/*
	 * <CODE>m_aszObjConstValue</CODE> is an array of constant
	 * attribute values the verb business object
	 * i.e. m_aszObjConstValue[0] is appText value of methodToCall
	 * attribute in the verb business object
	 */
	private	String[]	m_aszObjConstValue	= new String[3];

	/**
	 * <CODE>m_aszObjConst</CODE> is an array of constant
	 * attributes in the verb business object
	 */
	private	String[]	m_aszObjConst	= {
		"methodToCall",
		"javaClass",
		"ObjectEventId"};

	/**
	 * Rebuilt on every getParameters call. Indexes 0 and 1 are never filled there, so the real
	 * arguments start at index 2. Each call overwrites these fields, so one instance must not
	 * serve two calls at once.
	 */
	private	String[]	m_aszParamName	= null;
	private	Class[]	m_aszParamType	= null;
	private	Object[]	m_aoParamValue	= null;

	private	Object	m_oAPIConnection	= null;
	private	Class	m_cConnection	= null;

	private	static final String METASOLV	= "MetaSolv";
	private	static final String JAVA		= "java.";

	/**
	 * Constructor. Create new instance of FunctInvoker
	 * 
	 */

	public FunctInvoker()
	{
		super();
	}

	/**
	 * Uses the Java Reflection API to invoke the appropriate
	 * Api method specified in the methodToCall attribute of
	 * the verb business object
	 * 
	 * @param oBusObj Specifies the verb business object
	 * to be executed
	 * @return The Object returned by the Api method
	 * @exception AbstractException Represents an error during execution
	 * 
	 * @see Connection#invokeMethod(String szApiName, Object[] oParamList, Class[] cParamTypes)
	 */

	public Object invokeMethod(BusinessObjectInterface oBusObj)
	throws AbstractException,BONotFoundException
	{
		LogAndTrace.traceMethodEntrance();
		Object	oRet		= null;		// the return object

		try
		{
			String	szMethod;			// the method name
			// get the list of verb business object
			// attributes and store them in an attribute container
			getParameters(oBusObj);
			// Index 0 holds the appText of methodToCall, which is only valid after getParameters
			// has run.
			szMethod = m_aszObjConstValue[0];
			// get the appropriate method from the connection object
			LogAndTrace.trace(3,m_cConnection.getName()+" "+szMethod);
			LogAndTrace.trace(3,ObjectInspector.dumpObject(m_aoParamValue));
			// Slots 0 and 1 are not built from attributes, so the scan starts at 2.
			for(int  iAttrIndex = 2; iAttrIndex < m_aoParamValue.length; iAttrIndex++)
			{
				String szClassname = m_aszParamType[iAttrIndex].getName();
				LogAndTrace.trace(5, "Class name is " + szClassname);
				// Only classes whose name begins with "MetaSolv" are initialised. The names int
				// and java.lang.String do not match, nor do array classes, whose names begin with
				// "[".
				if(szClassname != null && szClassname.startsWith(METASOLV))
				{
					LogAndTrace.trace(5, "Class name is " + szClassname);
					MSLVInitObject.initObject(m_aoParamValue[iAttrIndex]);
				}
			}
			if (m_aoParamValue.length > 2)
				LogAndTrace.trace(5,ObjectInspector.dumpObject(m_aoParamValue[2]));
			// Values and types go as parallel arrays of equal length, slot for slot.
			oRet =	((Connection)m_oAPIConnection).invokeMethod
				(szMethod,m_aoParamValue,m_aszParamType);
		}
		catch(AbstractException oException)
		{
			LogAndTrace.logMsg(oException.getMessage(),6);
			oException.printStackTrace();
			throw oException;
		}

		catch(Throwable oException)
		{
			// Any other failure, Errors included, is wrapped in GeneralException, while
			// AbstractException passes through unchanged. The exit trace is skipped on both
			// failure paths.
			LogAndTrace.logMsg(oException.getMessage(),6);
			oException.printStackTrace();

			throw new GeneralException(oException);
		}

		LogAndTrace.traceMethodExit();
		return oRet;

	} // end invokeMethod

	/**
	 * This method does not actually return anything.
	 * It populates the global attribute variables with
	 * the data it extracts from the attribute variables
	 * within the verb business object.
	 * 
	 * @param oBusObj the verb business object
	 * @see #m_aszParamName
	 * @see #m_aszParamType
	 * @see #m_aoParamValue
	 */

	private void getParameters(BusinessObjectInterface oBusObj)
	throws AbstractException
	{
		LogAndTrace.traceMethodEntrance();
		// get the verb's metadata
		String szBOName = oBusObj.getVerbAppText(oBusObj.getVerb());
		LogAndTrace.logMsg(600047,
				szBOName,oBusObj.getVerb());
		try
		{
			// An unknown spec name is reported as MetaBOException 600011.
			BusinessObjectInterface oContainer =
				JavaConnectorUtil.createBusinessObject(szBOName);

			// Extract the constant attributes
			// from the container
			// i.e. methodCall, javaClass and ObjectEventId

			for(int  iIndex = 0; iIndex < m_aszObjConst.length; iIndex++)
			{
				// A CxObjectNoSuchAttributeException raised in this block is reported as
				// MetaBOException 600010.
				CxObjectAttr	oAttrDesc = oContainer.getAttrDesc(m_aszObjConst[iIndex]);
				LogAndTrace.trace(5,oAttrDesc.getName()+" "+oAttrDesc.getAppText());
				m_aszObjConstValue[iIndex] = oAttrDesc.getAppText();
			}
			// get the connection instance
			String szClass = m_aszObjConstValue[1];
			LogAndTrace.trace(5,szClass);
			// Keys must equal the javaClass appText exactly. With no match, the connection from
			// the previous call, or null, is used.
			Enumeration oList = MetaSolvConnector.getConnectionList().keys();
			while(oList.hasMoreElements())
			{
				String szKey = (String)oList.nextElement();
				LogAndTrace.trace(5,szKey);
				if(szKey.equals(szClass))
				{
					LogAndTrace.trace(5,"match found");
					m_oAPIConnection = (Connection)MetaSolvConnector.getConnectionList().get(szKey);
					m_cConnection = m_oAPIConnection.getClass();
				}
			}
			// re- initialize member variables

			int iParamCount = oContainer.getAttrCount() - m_aszObjConst.length;
			// Every attribute except the three constants, plus the two leading slots. Example: a
			// spec with 7 attributes gives 7 - 3 + 2 = 6 slots, with arguments in 2..5.
			m_aszParamName = new String[iParamCount + 2];

			m_aszParamType = new Class[iParamCount + 2];

			m_aoParamValue = new Object[iParamCount + 2];

			// traverse the list of attributes
			// in the verb business object
			// and store the data for further processing

			int iPos = 2;
			// Constant attributes are matched by name ignoring case. bSkip is cleared at the end
			// of each pass, so it covers one attribute only.
			boolean	bSkip = false;
			for(int  iIndex = 0; iIndex < oContainer.getAttrCount(); iIndex++)
			{
				int	iType;							// the data type of the attribute
				Object oAttrData = null;			// object to hold the value of an attribute
				CxObjectAttr oCxObjAttr = oContainer.getAttrDesc(iIndex);
				// skip all constant attributes
				for(int  iIndex1 = 0; iIndex1 < m_aszObjConst.length; iIndex1++)
				{
					if(oCxObjAttr.getName().equalsIgnoreCase(m_aszObjConst[iIndex1]))
					{
						bSkip = true;
					}
				}
				if(bSkip == false)
				{
					// iPos advances only for non-constant attributes, so the arguments keep the
					// spec's attribute order.
					m_aszParamName[iPos] = oCxObjAttr.getName();
					AttrMetaData oMetaData;
					try
					{
						oMetaData = new AttrMetaData(oCxObjAttr.getAppText());
					}
					catch (MetaDataException oException)
					{
						LogAndTrace.traceMethodExit();
						LogAndTrace.logMsg(oException.getMessage(),
								6);
						oException.addAttributeName(oBusObj.getName(),
								oCxObjAttr.getName());
						throw oException;
					}

					// get data type specified by
					// MetaSolvDataTypes sub key in
					// the appText of businessobject

					iType = oMetaData.getDataType();

					// Data type codes: 0 int, 3 String, 6 and 7 business object or container. Any
					// other code is rejected with MetaDataException 600013.
					switch (iType)
					{

						// set the value for int type attributes
						case 0:
						{
							m_aszParamType[iPos] =int.class;
							// A null or non-numeric value throws NumberFormatException, which
							// surfaces as GeneralException.
							int temp = Integer.parseInt
								((String)oBusObj.getAttrValue
										(m_aszParamName[iPos]));
							m_aoParamValue[iPos] = new Integer(temp);
							break;
						}
						// set the value for String type attributes
						case 3:
						{
							m_aszParamType[iPos] = classForName("java.lang.String");
							m_aoParamValue[iPos]=(String)oBusObj.getAttrValue
								(m_aszParamName[iPos]);
							break;
						}
						// for business object type and container type attributes
						// handle each attribute accordingly
						case 6:
						case 7:
							try
							{

								// get the desired data type specified by
								// MetaSolvDataType sub key in appText
								if(oCxObjAttr.isMultipleCard() == false)
								{
									// A single-cardinality attribute becomes one new instance of
									// the class named in its appText. That class needs an
									// accessible no-argument constructor, or
									// InstantiationException or IllegalAccessException is raised.
									AttrMetaData oData = new
										AttrMetaData(oCxObjAttr.getAppText());
									String szAttrName = oCxObjAttr.getTypeName();
									LogAndTrace.trace(5,"Attr Name is "+szAttrName);
									m_aszParamType[iPos] = oData.getDataClass();
									m_aoParamValue[iPos] = m_aszParamType[iPos].newInstance();

									ObjConverter objConvert = new ObjConverter();
									// If the attribute's type is the verb object itself or
									// MetaSolv_Connector_Object, the fields come from the verb
									// object. Otherwise they come from the child object held in
									// the attribute.
									if (szAttrName.equals(oBusObj.getName()) || szAttrName.equals("MetaSolv_Connector_Object"))
										objConvert.populateMetaSolvObj(oBusObj, m_aoParamValue[iPos]);
									else
										objConvert.populateMetaSolvObj((BusinessObjectInterface)oBusObj.getAttrValue(m_aszParamName[iPos]), m_aoParamValue[iPos]);
									// This break leaves the switch, so iPos still advances.
									break;
								}

								// Multiple cardinality: the argument becomes an array of the data
								// class, one element per child object.
								AttrMetaData oData = new
									AttrMetaData(oCxObjAttr.getAppText());
								oAttrData =
									oBusObj.getAttrValue(m_aszParamName[iPos]);
								m_aszParamType[iPos] =
									oData.getDataClass();
								CxObjectContainerInterface oIACntr = (CxObjectContainerInterface)oAttrData;
								String szClassName =  m_aszParamType[iPos].getName();
								int realCount = 0;
								oAttrData = null;
								// A null container with a non-java element class yields an empty
								// array.
								if(oIACntr != null)
								{
									realCount = oIACntr.getObjectCount();
									oAttrData = Array.newInstance(m_aszParamType[iPos], oIACntr.getObjectCount());

									Integer iCount = new Integer(realCount);
									LogAndTrace.trace(3,600040,
											oCxObjAttr.getName(),oCxObjAttr.getAppText(),
											iCount.toString());
									for(int  iIndex1 = 0; iIndex1 < realCount; iIndex1++)
									{
										Object oTemp = null;
										// A class whose name starts with "java" is built from the
										// first attribute of each child through
										// Utilities.getValue. Any other class is instantiated and
										// filled field by field.
										boolean bJavaClass = m_aszParamType[iPos].getName().startsWith("java");
										BusinessObjectInterface oChildBO = oIACntr.getBusinessObject(iIndex1);

										if(bJavaClass == false)
										{
											oTemp = m_aszParamType[iPos].newInstance();
											new ObjConverter().populateMetaSolvObj(oChildBO, oTemp);
										}
										else
										{
											String szVal = (String)oChildBO.getAttrValue(0);
											CxObjectAttr oDesc = oChildBO.getAttrDesc(0);
											LogAndTrace.trace(5,oDesc.getName()+" "+szVal);
											oTemp = Utilities.getValue(m_aszParamType[iPos],
													szVal,
													oData.getDataType());
										}
										Array.set(oAttrData, iIndex1, oTemp);
									}
								}
								else if (szClassName.startsWith(JAVA) == false)
									oAttrData = Array.newInstance(m_aszParamType[iPos], 0);

								m_aoParamValue[iPos] = oAttrData;

								// the parameter type must be the array's
								// own class so that reflection matches
								// the method signature, also when a missing
								// container of a java element class passes null

								m_aszParamType[iPos] = Array.newInstance(m_aszParamType[iPos], 0).getClass();
								break;
							}
							catch (InstantiationException oException)
							{
								LogAndTrace.traceMethodExit();
								LogAndTrace.logMsg(oException.getMessage(),
										6);
								throw oException;
							}
							catch (IllegalAccessException oException)
							{
								LogAndTrace.traceMethodExit();
								LogAndTrace.logMsg(oException.getMessage(),
										6);
								throw oException;
							}

						// reject all other data types
						default:
						{
							MetaDataException oException = new MetaDataException(
									600013,
									oCxObjAttr.getAppText());
							oException.addAttributeName(oBusObj.getName(),
									oCxObjAttr.getName());
							LogAndTrace.traceMethodExit();
							LogAndTrace.logMsg(oException.getMessage(),
									6);
							throw oException;
						}
					} //end switch (iType)
					iPos++;
				} // end if skip
				bSkip = false;
			} // end for
		}
		catch (AbstractException oException)
		{
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(oException.getMessage(),6);
			throw oException;
		}
		catch (BusObjSpecNameNotFoundException oException)
		{
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(oException.getMessage(),6);
			throw new MetaBOException(
					600011,
					szBOName, oBusObj.getName(), oBusObj.getVerb());
		}
		catch (CxObjectNoSuchAttributeException oException)
		{
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(oException.getMessage(),6);
			throw new MetaBOException(
					600010,
					oBusObj.getName(), oException.toString());
		}
		catch (Exception oException)
		{
			LogAndTrace.traceMethodExit();
			LogAndTrace.logMsg(oException.getMessage(),6);
			throw new GeneralException(oException);
		}
		LogAndTrace.traceMethodExit();
	}							// getParameters

	/**
	 * Returns the Class corresponding to a specified name
	 * 
	 * @param szClass Name of the class whose CLass instance is
	 * desired
	 */

	static Class classForName(String szClass)
	{
		try
		{
			return Class.forName(szClass);
		}
		catch (ClassNotFoundException	oException)
		{
			// Rethrown as an Error so callers need no throws clause. The catch (Exception) in
			// getParameters does not catch it, but the catch (Throwable) in invokeMethod wraps it
			// in GeneralException.
			throw new NoClassDefFoundError(oException.getMessage());
		}
	} // static Class classForName(String szClass)
} // class FunctInvoker
