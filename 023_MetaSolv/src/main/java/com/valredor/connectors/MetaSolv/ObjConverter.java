package com.valredor.connectors.MetaSolv;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;

import com.valredor.connectors.MetaSolv.Exception.AbstractAttributeException;
import com.valredor.connectors.MetaSolv.Exception.AbstractException;
import com.valredor.connectors.MetaSolv.Exception.BOValueException;
import com.valredor.connectors.MetaSolv.Exception.GeneralException;
import com.valredor.connectors.MetaSolv.Exception.MSLVFieldNotFoundException;
import com.valredor.connectors.MetaSolv.Exception.MetaDataException;
import com.valredor.connectors.MetaSolv.Log.ObjectInspector;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

//=========================================================
//
//      ValreDor
//
//      Class Name: ObjConverter
//
//      Files:      ObjConverter.java
//
//      Description: This class converts MetaSolv Java business objects
//      to ValreDor business objects and vice versa.
//
//==========================================================
/*! \brief Class <code>ObjConverter</code> converts MetaSolv Java business objects
*  to ValreDor business objects and vice versa.*/
public class ObjConverter {

	private static final String SHORT			= "short";
	private static final String JAVA			= "java.";
	private static final String INT			= "int";
	private static final String LONG			= "long";
	private static final String BYTE			= "byte";
	private static final String DOUBLE			= "double";
	private static final String FLOAT			= "float";
	private static final String CHAR			= "char";
	private static final String BOOLEAN			= "boolean";
	private static final String UNION			= "Union";
	private static final String OBJECT_EVENT_ID = "ObjectEventId";
	private static final String NULL			= "null";
	private static final String ZERO			="0";
	private static final String DATE_STRUCT = "5:MetaSolv.CORBA.WDIPSR.data_v2.DateStruct";
		private static final String MSV_DATE = "5:MetaSolv.CORBA.WDIUtil.MSVDate";


	//----------------------------------------
	//  populateMetaSolvObj
	//----------------------------------------
	/** Method <code> populateMetaSolvObj </code> populates a MetaSolv object from a ValreDor object.
	* <br>
	* @param boi		The ValreDor BusinessObjectInterface
	* @param metaSolvObj	The MetaSolv object to be updated
	* @return 			Always 0
	* @exception		AbstractAttributeException or GeneralException
	*/
	public int populateMetaSolvObj(BusinessObjectInterface boi,
		Object metaSolvObj) throws
		AbstractAttributeException,
		GeneralException
	{
		// Walks the BO attributes in order. Only attributes flagged for import that are not the
		// ObjectEventId are copied, each into the public field of the same name. Nested single BOs
		// are filled recursively into a new instance of the attribute's data class.
		LogAndTrace.traceMethodEntrance();
		Class clazz = metaSolvObj.getClass();

		CxObjectAttr cxObjAttribute = null;

		try {
			//
			// init metaSolvObj so as not to move junk around
			//
			MSLVInitObject.initObject(metaSolvObj);
			AttrMetaData attrMetaData = null;
			LogAndTrace.trace(3, 600037, clazz.getName() , boi.getName());
			// loop through all the attributes of the boi.
			for (int index = 0;
				index < boi.getAttrCount();
				index++)
			{
				cxObjAttribute = boi.getAttrDesc(index);
				Object dataObj = null;
				LogAndTrace.trace(3, cxObjAttribute.getName());
				AttrMetaData metaData = new AttrMetaData(cxObjAttribute.getAppText());
				if(metaData.isUsedInImport()&& (!cxObjAttribute.isObjectEventIdAttr())){
					if (!boi.getAttrDesc(index).isObjectType())
					{	//  This is a simple attribute
						//
						// don't process blank or ignored data fields
						// (the object keeps its initialized default value)
						//
						if (!(boi.isBlank(index) ||
							boi.isIgnore(index)))
						{
							LogAndTrace.trace(5, (String)boi.getAttrValue(index));
							dataObj =
								populateMetaSolvSimpleAttribute(
									cxObjAttribute,
									boi.getAttrValue(index));
						}
					}
					else
					{  // it is a BO attribute
						if (boi.getAttrDesc(index).isMultipleCard())
						{
							// A business object collection
							dataObj =
								populateMetaSolvSequence(
									cxObjAttribute,
									boi.getAttrValue(index));
						}
						else
						{
							LogAndTrace.trace(3, 600039, cxObjAttribute.getName() , cxObjAttribute.getAppText());
							//Single BO attribute
							BusinessObjectInterface tempBOI = ((BusinessObjectInterface)boi.getAttrValue(index));
							// A null child BO leaves the field at its initialized value.
							if( tempBOI!= null){
								// data type 7 is a union
								if(metaData.getDataType() == 7){
									// Union class
									dataObj = populateMetaSolvUnion(cxObjAttribute,tempBOI,metaData);
								}else{
									//Make a new metaSolvclass
									dataObj= metaData.getDataClass().newInstance();
									populateMetaSolvObj(tempBOI,dataObj);
								}
							}

						}
					}

					// With no value, the field is not written and keeps its initialized value.
					if (dataObj != null)
					{
						// set the data into the metaSolv object
						Field classField = clazz.getField(cxObjAttribute.getName());
						if( classField.getType().equals(SHORT))
						{
							classField.setShort(metaSolvObj, new Short(dataObj.toString()) );
						}
						else
						{
							classField.set(metaSolvObj, dataObj);
						}
					}
				}
			}
		}
		catch (AbstractAttributeException e)
		{
			// The BO and attribute names are added before rethrowing so the message locates the
			// failure. cxObjAttribute holds the last attribute read.
			e.addAttributeName(boi.getName(),cxObjAttribute.getName());
			LogAndTrace.logMsg(e.getMessage(),6);
			LogAndTrace.traceMethodExit();
			throw e;
		}
		catch (Exception e)
		{
 			LogAndTrace.logMsg(e.getMessage(),6);
			LogAndTrace.traceMethodExit();
			// Reflection, instantiation and missing-field failures are wrapped in
			// GeneralException.
			throw new GeneralException(e);
		}
		LogAndTrace.trace(5, boi.getName());
		LogAndTrace.traceMethodExit();
		return 0;
	}


	//----------------------------------------
	//  populateMetaSolvSimpleAttribute
	//----------------------------------------
	/** Method <code> populateMetaSolvSimpleAttribute </code> converts the value of a
	* ValreDor simple attribute into the MetaSolv simple type value.
	*<br>
	* @param cxObjAttribute		ValreDor simple type attribute.
	* @param dataObj		String holding the value of the ValreDor simple type
	*				attribute.
	* @return Object		The value of the MetaSolv simple type
	* @exception		MetaDataException or BOValueException
	*/
	private Object populateMetaSolvSimpleAttribute(
		CxObjectAttr cxObjAttribute,
		Object dataObj)
		throws MetaDataException,
		BOValueException
	{
		// The value must be a String. The attribute's app text gives the target class and data
		// type passed to Utilities.getValue.
		LogAndTrace.traceMethodEntrance();
		AttrMetaData metaData =
			new AttrMetaData(cxObjAttribute.getAppText());
		String dataString = (String)dataObj;
		Class clazz = metaData.getDataClass();
		LogAndTrace.trace(3, cxObjAttribute.getName() + " " + dataString);
		LogAndTrace.traceMethodExit();
		return Utilities.getValue(clazz, dataString, metaData.getDataType());
	}

	//----------------------------------------
	//  populateMetaSolvSequence
	//----------------------------------------
	/** Method <code> populateMetaSolvSequence </code> populates a MetaSolv object with sequence of
	* simple attribute or BaseComponentClass.
	*<br>
	* @param cxObjAttribute		attribute description
	* @param dataObj		the ValreDor object container
	* @return Object		the MetaSolv array, or null for a missing sequence of java classes
	* @exception		GeneralException, MetaDataException or BOValueException
	*/
	private Object populateMetaSolvSequence(CxObjectAttr cxObjAttribute, Object dataObj)
		throws
		GeneralException,
		MetaDataException,
		BOValueException
	{
		// Builds an array of the attribute's data class with one element per child BO, in
		// container order.
		LogAndTrace.traceMethodEntrance();

		Object dataString = null;
		Object obj = null;
		int i =0;
		Object objArray=null;
		try
		{
			CxObjectContainerInterface cxObjContainer = (CxObjectContainerInterface)dataObj;
			AttrMetaData metaData = new AttrMetaData(cxObjAttribute.getAppText());
			Class clazz = metaData.getDataClass();
			String objectClass = clazz.getName();

			// Check to see if the object container is supplied.
			if(cxObjContainer!= null)
			{
				int numElements = cxObjContainer.getObjectCount();
				objArray= Array.newInstance(clazz,cxObjContainer.getObjectCount());

				LogAndTrace.trace(3, 600040, cxObjAttribute.getName() , cxObjAttribute.getAppText() , new Integer(numElements).toString());

				//for each element of the sequence
				for (i=0; i<numElements; i++)
				{
					// For a java.* element class, the value comes from the first attribute of each
					// child BO.
					boolean isJavaClass = clazz.getName().startsWith(JAVA);
					BusinessObjectInterface boi = cxObjContainer.getBusinessObject(i);
					if (isJavaClass)
					{
						String value =(String)boi.getAttrValue(0);
						CxObjectAttr cxObj= boi.getAttrDesc(0);
						JavaConnectorUtil.logMsg(cxObj.getName() + " " + value, 2 );
						obj = Utilities.getValue(clazz, value, metaData.getDataType());
					}else {
						obj = clazz.newInstance();
						populateMetaSolvObj(boi,obj);
					}
					Array.set(objArray, i, obj);
				}
			}
			else
			{
				//pass the empty sequence
				if(objectClass.startsWith("java.")){
					// A missing container gives null for java.* element classes and a zero-length
					// array otherwise.
					return null;
				}
				objArray = Array.newInstance(clazz,0);
			}
		}
		catch (Exception e)
		{
			LogAndTrace.traceMethodExit();
 			LogAndTrace.logMsg(
				e.getMessage(),
				6);
			// Every failure, including one from a nested populateMetaSolvObj, is rethrown as
			// BOValueException 600002 carrying only the original exception's text.
			throw new BOValueException(600002, e.toString());
		}
		LogAndTrace.logMsg(ObjectInspector.dumpObject(objArray),2);
		LogAndTrace.traceMethodExit();
		return objArray;
	}
	//----------------------------------------
	//  populateMetaSolvUnion
	//----------------------------------------
	/** Method <code> populateMetaSolvUnion </code> populates a MetaSolv object with a
	* union object.
	*/
	private Object populateMetaSolvUnion(
		CxObjectAttr cxObjAttribute,
		BusinessObjectInterface tempBOI,
		AttrMetaData metaData)
		throws
		AbstractException
	{

		// The union's branch is the first attribute of tempBOI that is neither blank nor ignored
		// and holds a non-null value. The loop stops once isSet stays true.
		LogAndTrace.traceMethodEntrance();
		LogAndTrace.trace(5, 600041, cxObjAttribute.getName() , cxObjAttribute.getAppText());
		System.out.println(tempBOI.getName());
		Object union;
		try{
			Method method =null;
			int i=0;
			boolean isSet = false;
			Class unionClass = metaData.getDataClass();
			//get an instance of the unionClass
			union = unionClass.newInstance();
			Class[] methodClassParameter = new Class[1];
			Object[] methodParam = new Object[1];
			//loop through all the attributes find one of the attributes is set
			for(;i<tempBOI.getAttrCount()&& !isSet;i++ ){
				if(tempBOI.isBlank(i) || tempBOI.isIgnore(i)){
					continue;
				}
				CxObjectAttr unionBO = tempBOI.getAttrDesc(i);
				AttrMetaData unionBOMetaData = new AttrMetaData(unionBO.getAppText());
				isSet = true;
				Class valueClass = unionBOMetaData.getDataClass();
				Object valueObject = valueClass.newInstance();
				if(unionBO.isMultipleCard()){
					CxObjectContainerInterface collection =
					    (CxObjectContainerInterface)tempBOI.getAttrValue(i);
					// A null collection clears isSet, so the next attribute is tried.
					if(collection==null){
					    isSet=false;
						continue;
					}
					int numElements = collection.getObjectCount();
						Object objArray = Array.newInstance(valueClass,numElements);
						Object objElement= null;
					for(int j=0;j<numElements;j++){
						BusinessObjectInterface boi =
							collection.getBusinessObject(j);
						objElement = valueClass.newInstance();
						populateMetaSolvObj(boi,objElement);
						Array.set(objArray,j,objElement);
					}
					// For a sequence branch, the setter name is the app text of a new BO of the
					// attribute's type, and the setter takes the element array.
					String methodName = (JavaConnectorUtil.createBusinessObject(unionBO.getTypeName()).getAppText());
					methodClassParameter[0] = objArray.getClass();
					methodParam[0] = valueObject;
					method = unionClass.getMethod(methodName, methodClassParameter);
					methodParam[0]= objArray;
					continue;
				}

				BusinessObjectInterface valueBO= (BusinessObjectInterface)tempBOI.getAttrValue(i);
				// A null value clears isSet, so the next attribute is tried.
				if(valueBO==null){
					isSet = false;
					continue;
				}else{
					populateMetaSolvObj(valueBO,valueObject);
					// For a single branch, the setter name is the value BO's own app text, and the
					// setter takes the populated value object.
					String methodName =valueBO.getAppText();
					System.out.println(unionClass.getName());
					System.out.println(methodName);
					System.out.println(valueClass.getName());
					methodClassParameter[0] = valueClass;
					methodParam[0] = valueObject;
					method = unionClass.getMethod(methodName, methodClassParameter);
					continue;
				}
			}
			// With no branch set, MSLVInitObject.setNullUnion supplies the union in place of the
			// empty instance.
			if(isSet){
				method.invoke(union,methodParam);
			}else{
				// no attribute of union set, so use a null union
				union= MSLVInitObject.setNullUnion(unionClass);
			}
		}catch( AbstractException e)
		{
			LogAndTrace.traceMethodExit();
 			LogAndTrace.logMsg(e.getMessage(),6);
			throw e;
		}
		catch( Exception e)
		{
			LogAndTrace.traceMethodExit();
 			LogAndTrace.logMsg(e.getMessage(),6);
			throw new BOValueException(600002, e.toString());

		}
		LogAndTrace.traceMethodExit();
		return union;

	}
	//----------------------------------------
	//  populateValreDorObj
	//----------------------------------------
	/** Method <code> populateValreDorObj </code> populates a ValreDor object from a MetaSolv object.
	* <br>
	* @param boi		The ValreDor business object to be populated
	* @param metaSolvObj	The MetaSolv object from which the data will be taken
	* @param arrayFlag	0 if an array passed in should be matched against the BO attributes
	* @return			Always 0
	* @exception		AbstractException
	*/
	public int populateValreDorObj(BusinessObjectInterface boi,
		Object metaSolvObj,
		int arrayFlag) throws AbstractException
	{
		LogAndTrace.traceMethodEntrance();
		Class clazz = metaSolvObj.getClass();
		CxObjectAttr cxObjAttribute = null;
		Object dataObj = null;

		try
		{
			// With arrayFlag 0, an array argument is matched against this BO's object attributes.
			// The first attribute whose data class equals the array's component type receives the
			// whole array, and the method returns 0 without running the field loop below.
			// Recursive calls pass 1, so an element is never matched again as an array.
			if (clazz.isArray() && arrayFlag==0){
				Class arrayClass = clazz.getComponentType();
				boolean isStored = false;
				int z=0;
				for(;z<boi.getAttrCount(); z++){
					cxObjAttribute = boi.getAttrDesc(z);
					AttrMetaData arrayMetaData = new AttrMetaData(cxObjAttribute.getAppText());
					if(cxObjAttribute.isObjectType()){
						if(arrayClass == arrayMetaData.getDataClass()){
							//Store a multiple card BO,include string array
							isStored = true;
							if(cxObjAttribute.isMultipleCard()){
								CxObjectContainerInterface collection =
									(CxObjectContainerInterface)boi.getAttrValue(z);
								// Holder to hold all objEventIDs of a MS CBG element and any objEventIDs associated with elements that we cannot identify
									Hashtable tabIdentified = new Hashtable();
									Vector vecUnidentified = new Vector();
								// The children's ObjectEventIds are saved before the container is
								// cleared. The container is then rebuilt from the MetaSolv array
								// alone, and the saved ids are put back afterwards.
								if(collection != null){
									int numElements = collection.getObjectCount();
									for(int i=0; i<numElements;i++){
									// Identify elements (the incoming BO) by their keys and store so objEventIDs can be reapplied to the correct element when the MS CBG is repopulated.
										BusinessObjectInterface boi1 = collection.getBusinessObject(i);
										String strKey = MetaSolvConnector.getKeyStr(boi1);
										String objEventID = (String)boi1.getAttrValue(OBJECT_EVENT_ID);
										if (objEventID != null)
										{
											// A key string that is null, empty or contains the
											// text "null" does not identify its element, so its id
											// joins the queue in arrival order. When two elements
											// have equal keys, only the later id is kept.
											if (strKey != null && strKey.length() > 0 && strKey.indexOf(NULL) == -1)
											{
												tabIdentified.put(strKey, objEventID);
											}
											else
											{
												vecUnidentified.addElement(objEventID);
											}
										}
									}
									collection.removeAllObjects();
								}
								cxObjAttribute = boi.getAttrDesc(z);

								String type = arrayClass.getName();

								if(type.equals(INT)||
								   type.equals(BYTE)||
								   type.equals(CHAR)||
								   type.equals(DOUBLE)||
								   type.equals(FLOAT)||
								   type.equals(LONG)||
								   type.equals(SHORT)||
								   type.equals(BOOLEAN)){
								   	if(type.equals(INT)){
								   		int [] arrayObject = (int[])metaSolvObj;
								   		if(arrayObject==null) continue;
								   		for(int i=0;i<arrayObject.length;i++){
								   			BusinessObjectInterface boi1= JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName());
								   			boi1.setAttrValue(cxObjAttribute.getName(),new Integer(arrayObject[i]));
								   			boi.setAttrValue(cxObjAttribute.getName(),boi1);
								   		}
								   	}
								   	if(type.equals(LONG)){
								   		long [] arrayObject = (long[])metaSolvObj;
								   		if(arrayObject==null) continue;
								   		for(int i=0;i<arrayObject.length;i++){
								   			BusinessObjectInterface boi1= JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName());
								   			boi1.setAttrValue(cxObjAttribute.getName(),new Long(arrayObject[i]));
								   			boi.setAttrValue(cxObjAttribute.getName(),boi1);
								   		}
								   	}
								   	if(!type.equals(INT) && !type.equals(LONG)){
								   		addPrimitiveElements(boi, cxObjAttribute, metaSolvObj);
								   	}

								}else{
									Object[] arrayObject = (Object[])metaSolvObj;
									LogAndTrace.trace(5, 600040, cxObjAttribute.getName() , cxObjAttribute.getAppText() , new Integer(arrayObject.length).toString());
									//see if the elements of the array are java classes (String)
									boolean arrayValuesJavaClass = arrayObject.getClass().getComponentType().getName().startsWith(JAVA);
									for(int i=0;i<arrayObject.length;i++){
										BusinessObjectInterface boi1= JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName());
										// Elements of java.* classes are converted with
										// Utilities.getValue and stored in the child's first
										// attribute. Other elements are converted recursively with
										// arrayFlag 1.
										if (arrayValuesJavaClass) {
											Object arrVal = Utilities.getValue(arrayObject[i], arrayMetaData.getDataType());
											boi1.setAttrValue(0,arrVal);
										}else{
											populateValreDorObj(boi1,arrayObject[i],1);
										}
										boi.setAttrValue(cxObjAttribute.getName(),boi1);
									}
								}

								CxObjectContainerInterface finalCollection = (CxObjectContainerInterface)boi.getAttrValue(z);
								if (finalCollection != null)
								{
									// Each rebuilt child first takes the id saved under its key. A
									// child with no key, or with a key that has no saved id, takes
									// the oldest queued id. Example: saved {A to e1}, queue [e2];
									// rebuilt children A, B and C get e1, e2 and no id.
									for (int i=0; i<finalCollection.getObjectCount(); i++)
									{
										// Apply the objEventID to its correct element in the MS CBG
										String objEventID = null;
										BusinessObjectInterface boi1 = finalCollection.getBusinessObject(i);
										String strKey = MetaSolvConnector.getKeyStr(boi1);
										if (strKey != null && strKey.length() > 0)
										{
											objEventID = (String)tabIdentified.get(strKey);
											if (objEventID == null)
											{
												if (vecUnidentified.size() > 0)
												{
													objEventID = (String)vecUnidentified.firstElement();
													vecUnidentified.remove(0);
												}
											}
										}
										else
										{
											if (vecUnidentified.size() > 0)
											{
												objEventID = (String)vecUnidentified.firstElement();
												vecUnidentified.remove(0);
											}
										}
										if (objEventID != null)
										{
											boi1.setAttrValue(OBJECT_EVENT_ID, objEventID);
										}
									}
								}
							}else{
								cxObjAttribute = boi.getAttrDesc(z);
								Object[] arrayObject = (Object[])metaSolvObj;
								if(arrayObject != null && arrayObject.length > 0){
							//	for singular OCBG  that  has data rather than
							// a null that represents association
							// in which case cannot do anything
								Object arrayItem = arrayObject[0];
								BusinessObjectInterface tempBOI = null;

								// A class name ending in Union goes through
								// populateCrossWorldUnionBO. When that returns null, the attribute
								// is left unchanged.
								if(arrayItem.getClass().getName().endsWith(UNION)){
									LogAndTrace.trace(5, 600039, cxObjAttribute.getName() , cxObjAttribute.getAppText());
									tempBOI=populateCrossWorldUnionBO(arrayItem,cxObjAttribute);
								}
								else{
									// there is something in the array at least the first position
									LogAndTrace.trace(5, 600039, cxObjAttribute.getName() , cxObjAttribute.getAppText());
									// An existing child BO is reused, so populating overwrites its
									// values in place instead of replacing it.
									Object obj = boi.getAttrValue(cxObjAttribute.getName());
									if (obj!=null) tempBOI=(BusinessObjectInterface)obj;
									else tempBOI = (JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));
									populateValreDorObj(tempBOI,arrayItem,1);
								}
								if(tempBOI!= null){
									boi.setAttrValue(cxObjAttribute.getName(),tempBOI);
								}
								}
							}
						}
					// The scan stops at the first attribute that took the array.
					if(isStored){
						LogAndTrace.traceMethodExit();
						return 0;
					}
				}
			}// end loop through CW attrs
				// No attribute took the array, so its first element stands in for the whole object
				// and the field loop reads from it. For an empty array, metaSolvObj stays the
				// array.
				if(!isStored){
					//nothing stored then just a pass through the MS array
					Object[] arrayObject = (Object[])metaSolvObj;
					if(arrayObject!=null && arrayObject.length>0 ){
						metaSolvObj = arrayObject[0];
						clazz= metaSolvObj.getClass();
					}
				}
			}


			// loop through all the attributes of the boi and take
			// their values from the MetaSolv object metaSolvObj
			Object obj = new Object();
			// Each exported attribute other than the ObjectEventId is read from the public field
			// of the same name. A missing field ends the call with MSLVFieldNotFoundException.
			for (int index = 0; index < boi.getAttrCount(); index++)
			{
				cxObjAttribute = boi.getAttrDesc(index);
				AttrMetaData metaData = new AttrMetaData(cxObjAttribute.getAppText());
				if(metaData.isUsedInExport()&& !(cxObjAttribute.isObjectEventIdAttr())){
					if (!boi.getAttrDesc(index).isObjectType())
					{
						if(cxObjAttribute.getName().equalsIgnoreCase(OBJECT_EVENT_ID)) continue;
						//is a simple type
						Field classField = clazz.getField(cxObjAttribute.getName());
						obj = classField.get(metaSolvObj);

						if (obj != null){
							String value = Utilities.getValue(obj, metaData.getDataType());
							// skip zero-valued date attributes
							if(	( (cxObjAttribute.getAppText().equalsIgnoreCase(DATE_STRUCT)) &&
							 	(value.equalsIgnoreCase(ZERO)) ) ||
								( (cxObjAttribute.getAppText().equalsIgnoreCase(MSV_DATE)) &&
							 	(value.equalsIgnoreCase(ZERO)) )
	 						){
 								// The attribute keeps whatever value it already had, so a zero
 								// date is never written.
 								continue;
							}

							LogAndTrace.logMsg(600044, cxObjAttribute.getName() , value);
							// A null conversion result sets the ignore value, the same as a null
							// field.
							if (value!= null)
							{
								boi.setAttrValue(index, value);
							}else{
								boi.setAttrValue(index, JavaConnectorUtil.getIgnoreValue());
							}
						}else{
							boi.setAttrValue(index, JavaConnectorUtil.getIgnoreValue());
						}
					}
					else
					{	// was attr Object containerr?
						if (boi.getAttrDesc(index).isObjectType())
						{
							//is a Sequence of a bcc
							if (boi.getAttrDesc(index).isMultipleCard())
							{
								// Store a multiple card BO,include string array
								CxObjectContainerInterface collection =
									(CxObjectContainerInterface) boi.getAttrValue(index);
								// Holder to hold all objEventIDs of a MS CBG element and any objEventIDs associated with elements that we cannot identify
								Hashtable tabIdentified = new Hashtable();
								Vector vecUnidentified = new Vector();
								if (clazz.getField(cxObjAttribute.getName()).get(metaSolvObj) == null) continue;
								if (collection != null)
								{
									int numElements = collection.getObjectCount();
									for (int i = 0; i < numElements; i++)
									{
										// Identify elements (the incoming BO) by their keys and store so objEventIDs can be reapplied to the correct element when the MS CBG is repopulated.
									BusinessObjectInterface boi1 = collection.getBusinessObject(i);
										String strKey =
											MetaSolvConnector.getKeyStr(boi1);
										String objEventID =
											(String) boi1.getAttrValue(OBJECT_EVENT_ID);
										if (objEventID != null)
										{
											if (strKey != null
												&& strKey.length() > 0
												&& strKey.indexOf(NULL)
													== -1)
											{
												tabIdentified.put(strKey, objEventID);
											}
											else
											{
												vecUnidentified.addElement(objEventID);
											}
										}
									}
									collection.removeAllObjects();
								}
								cxObjAttribute = boi.getAttrDesc(index);
								System.out.println(clazz.getName());
								Field classField = clazz.getField(cxObjAttribute.getName());
								Object classObj = classField.get(metaSolvObj);
								// The field's runtime component type, not its declared type, picks
								// the branch below.
								Class classType = classObj.getClass();
								String type = classType.getComponentType().getName();

								if (type.equals(INT)
									|| type.equals(BYTE)
									|| type.equals(CHAR)
									|| type.equals(DOUBLE)
									|| type.equals(FLOAT)
									|| type.equals(LONG)
									|| type.equals(SHORT)
									|| type.equals(BOOLEAN))
								{
									if (type.equals(INT))
									{
										int[] arrayObject =
											(int[]) classField.get(metaSolvObj);
										if (arrayObject == null) continue;
										for (int i = 0;
											i < arrayObject.length;
											i++)
										{
											BusinessObjectInterface boi1 =
												(JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));
											boi1.setAttrValue(
												cxObjAttribute.getName(),
												new Integer(arrayObject[i]));
											boi.setAttrValue(
												cxObjAttribute.getName(),
												boi1);

										}

									}
									if (type.equals(LONG))
									{
										long[] arrayObject =
											(long[]) classField.get(metaSolvObj);
										if (arrayObject == null) continue;
										for (int i = 0;
											i < arrayObject.length;
											i++)
										{
											BusinessObjectInterface boi1 =
												(JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));
											boi1.setAttrValue(cxObjAttribute.getName(),new Long(arrayObject[i]));
											boi.setAttrValue(cxObjAttribute.getName(),boi1);
										}

									}
									if (!type.equals(INT) && !type.equals(LONG))
									{
										addPrimitiveElements(boi, cxObjAttribute, classObj);
									}
								}
								else
								{
									Object[] arrayObject =
										(Object[]) classField.get(metaSolvObj);
									LogAndTrace.logMsg(600040, cxObjAttribute.getName() , cxObjAttribute.getAppText() , new Integer(arrayObject.length).toString());
									//see if the elements of the array are java classes (String)
									boolean arrayValuesJavaClass = arrayObject.getClass().getComponentType().getName().startsWith(JAVA);
									for (int i = 0; i < arrayObject.length; i++)
									{
										BusinessObjectInterface boi1 =
											(JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));

										if (arrayValuesJavaClass) {
											Object arrVal = Utilities.getValue(arrayObject[i], metaData.getDataType());
											boi1.setAttrValue(0,arrVal);
										}else {
											populateValreDorObj(boi1, arrayObject[i], 1);
										}
										boi.setAttrValue(
											cxObjAttribute.getName(),
											boi1);
									}
								}

								// Same id reapplication as for a top-level array: key match first,
								// then the oldest queued id.
								CxObjectContainerInterface finalCollection =
									(CxObjectContainerInterface) boi.getAttrValue(index);
								if (finalCollection != null)
								{
									for (int i = 0; i < finalCollection.getObjectCount(); i++)
									{

										// Apply the objEventID to its correct element in the MS CBG
										String objEventID = null;
										BusinessObjectInterface boi1 =
											finalCollection.getBusinessObject(i);
										String strKey =	MetaSolvConnector.getKeyStr(boi1);
										if (strKey != null && strKey.length() > 0)
										{
											objEventID = (String)tabIdentified.get(strKey);
											if (objEventID == null)
											{
												if (vecUnidentified.size() > 0)
												{
													objEventID = (String)vecUnidentified.firstElement();
													vecUnidentified.remove(0);
												}
											}
										}
										else
										{
											if (vecUnidentified.size() > 0)
											{
												objEventID = (String)vecUnidentified.firstElement();
												vecUnidentified.remove(0);
											}
										}
										if (objEventID != null)
										{
											boi1.setAttrValue(
												OBJECT_EVENT_ID,
												objEventID);
										}
									}
								}
							}
							else
							{
								//singular BO attribute, possibly a union
								cxObjAttribute = boi.getAttrDesc(index);
								Field classField = clazz.getField(cxObjAttribute.getName());
								Object classItem = classField.get(metaSolvObj);
								if (classItem == null) continue;

								BusinessObjectInterface tempBOI = null;
								// A union field is converted by populateCrossWorldUnionBO. Any
								// other object is copied into the existing child BO, or into a new
								// one, with arrayFlag 1.
								if(classItem.getClass().getName().endsWith(UNION)){
									LogAndTrace.logMsg(600039, cxObjAttribute.getName() , cxObjAttribute.getAppText());
									tempBOI = populateCrossWorldUnionBO(classItem,cxObjAttribute);
								}else{
									LogAndTrace.trace(5, 600039, cxObjAttribute.getName() , cxObjAttribute.getAppText());
									Object obTemp = boi.getAttrValue(cxObjAttribute.getName());
									if(obTemp!=null)  tempBOI= (BusinessObjectInterface)obTemp;
									else tempBOI = (JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));
									populateValreDorObj(tempBOI,classItem,1);
								}
								// A null result leaves the attribute unchanged.
								if(tempBOI != null){
									boi.setAttrValue(cxObjAttribute.getName(),tempBOI);
								}
							} // done populating singular CBG or association
						}
					}
				}// don't want to brok Object Event Id
			}// end of for collection
		}
		catch (NoSuchFieldException e)
		{
			// The exception names the MetaSolv class together with the BO and the attribute being
			// read when the field was not found.
			MSLVFieldNotFoundException mslve = new MSLVFieldNotFoundException(600016, clazz.getName());
			mslve.addAttributeName(boi.getName(),cxObjAttribute.getName());
			LogAndTrace.logMsg(mslve.getMessage(),6);
			LogAndTrace.traceMethodExit();
			throw mslve;
		}
		catch (AbstractException e)
		{
			LogAndTrace.traceMethodExit();
 			LogAndTrace.logMsg(e.getMessage(),6);
			throw e;
		}
		catch (Exception e)
		{
 			LogAndTrace.logMsg(
				e.getMessage(),
				6);
			LogAndTrace.traceMethodExit();
			// Any other failure is reduced to an AbstractException carrying only the message.
			AbstractException ae = new AbstractException();
			ae.setm_Msg(e.getMessage());
			throw ae;
		}

		LogAndTrace.traceMethodExit();
		return 0;
	}

	/**
	 * Builds a BO for a union. Utilities.getUnionValueAttrName names the active branch, and the BO
	 * attribute of that name is filled by calling the union's no-argument accessor of the same
	 * name. An array result yields one child BO per element. Returns null when no attribute has
	 * that name.
	 */
	private BusinessObjectInterface populateCrossWorldUnionBO(Object classItem, CxObjectAttr cxObjAttribute) throws GeneralException{
	
		LogAndTrace.traceMethodEntrance();
		try {
			Class unionClass = classItem.getClass();
			String attrName = Utilities.getUnionValueAttrName(classItem);
			//Now have the attribute name
			BusinessObjectInterface tempBOI = 
				(JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName()));
			for (int i = 0; i < tempBOI.getAttrCount(); i++) {
				CxObjectAttr tempCXAttr = tempBOI.getAttrDesc(i);
				if (tempCXAttr.getName().equals(attrName)) {
					Method unionMethod = unionClass.getMethod(attrName);
					Object[] unionMethodParams = {};
					if (unionMethod.getReturnType().isArray()) {
						Object result = unionMethod.invoke(classItem, unionMethodParams);
						for (int k=0; k< Array.getLength(result); k++) {
							BusinessObjectInterface boi1 = (JavaConnectorUtil.createBusinessObject(tempCXAttr.getTypeName()));
							populateValreDorObj(boi1, Array.get(result, k), 1 );
							tempBOI.setAttrValue(i, boi1);
						}
						return tempBOI;
					} else {
						Object result = unionMethod.invoke(classItem, unionMethodParams);
						BusinessObjectInterface boi1 = (JavaConnectorUtil.createBusinessObject(tempCXAttr.getTypeName()));
						populateValreDorObj(boi1,result, 1);
						tempBOI.setAttrValue(i,boi1);
						return tempBOI;
					}
				}
			}
		} catch (Exception e) {
			LogAndTrace.logMsg(e.getMessage(), 6);
			LogAndTrace.traceMethodExit();
			// Accessor, reflection and nested conversion failures are all wrapped in
			// GeneralException.
			throw new GeneralException(e);
		}
		LogAndTrace.traceMethodExit();
		return null;
	}
	private void addPrimitiveElements(BusinessObjectInterface boi, CxObjectAttr cxObjAttribute, Object array) throws Exception
	{
		for (int i = 0; i < Array.getLength(array); i++)
		{
			BusinessObjectInterface boi1 = JavaConnectorUtil.createBusinessObject(cxObjAttribute.getTypeName());
			boi1.setAttrValue(cxObjAttribute.getName(), String.valueOf(Array.get(array, i)));
			boi.setAttrValue(cxObjAttribute.getName(), boi1);
		}
	}
// end of class
}
