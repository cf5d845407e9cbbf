package com.valredor.connectors.Siebel;

import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Hashtable;
import java.util.Vector;

/** 
 * The SiebelAppSpecInfo contains the information in the ASIs that need to be
 * stored locally in the Connector Agent.
 *
 */
public class SiebelAppSpecInfo {
public static final String copyright = "(C) Copyright Example Vendor 2004."; //$NON-NLS-1$

	/**
	 * BusObj Application Specific Information.
	 */
	private Hashtable busObjASItable = null;
	
	/**
	 * An vector containing all the 
	 * Attribute Application Specific Informations within this BusObj
	 */
	private Vector attributeInfo = null;
	
	/**
	 * status of asi object
	 */
	private String status="Default"; //$NON-NLS-1$
	
	/**
	 * size is only the initial capacity. The vector starts empty, so setAttributeInfo must fill it
	 * from index 0 upward.
	 */
	public SiebelAppSpecInfo(int size) {
		attributeInfo = new Vector (size);
	}
	/**
	 * Leaves attributeInfo null, so any attribute method on this instance throws
	 * NullPointerException.
	 */
	public SiebelAppSpecInfo(){};

	public void setAttributeInfo(SiebelAttributeInfo attr, int index) {
		// Inside the current size, a slot is replaced only if it holds a non-null element. A null
		// slot keeps its null.
		if ( attributeInfo.size() > index ) {
			// just in case, if this is a non-null place, the object will be replaced. otherwise it will be added. 
			if ( attributeInfo.elementAt(index) != null ) {
				attributeInfo.setElementAt( attr, index );
			}
		}
		else {
			// for newly created object.
			attributeInfo.add(index, attr);
		}
	}
	public void setStatus(String status ){
		this.status=status;
	}
	

	public void addAttributeInfo(SiebelAttributeInfo attr) {
		attributeInfo.addElement(attr);
	}
	
	/**
	 * sets the Hashtable of the BusObj Application Specific Information.
	 * 
	 */
	public void setBusObjASItable(Hashtable busObjASIHashtable) {
		this.busObjASItable = busObjASIHashtable;
	}
	
	
	/**
	 * gets the Hashtable of the BusObj Application Specific Information.
	 * @return the Hashtable of the BusObj ASI
	 */
	public Hashtable getBusObjASItable() {
		return busObjASItable;
	}
	

	/**
	 * Returns the internal vector itself, so changes made by the caller affect this object.
	 */
	public Vector getAttributeInfo() {
		return attributeInfo;
	}
	public String getStatus(){
		return status;
	}
	
	public SiebelAttributeInfo getAttributeInfo(
		int index) {
		// Throws ArrayIndexOutOfBoundsException when index is outside the vector.
		return (SiebelAttributeInfo) (attributeInfo.elementAt(index));
	}

	public int getAttrVecSize() {
		return attributeInfo.size();
	}

	
	public String getPropertyName(int index) {		
		String propName = "";	//$NON-NLS-1$
		
		// The initial "" is always overwritten. The result is null when the attribute ASI has no
		// FN entry.
		propName = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.FIELDNAME);		
				
		return propName;
	}
	
	public String getObjectName(int index){
		String objName = "";	//$NON-NLS-1$
		
		objName = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.OBJECTNAME);	
		
		return objName;
		
	}
	
	public String getComponentName(int index){
		String componentName = "";	//$NON-NLS-1$
				
		componentName = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.COMPONENTNAME);	
		
		return componentName;
		
	}
	
	public String getFieldName(int index){
		String fieldName = "";	//$NON-NLS-1$
		
		fieldName = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.FIELDNAME);		
		
		return fieldName;		
	}
	
	public String getLinkFieldName(int index){
		String componentName = ""; //$NON-NLS-1$
		
		componentName = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.LINKFIELDNAME);		
		
		return componentName;		
	}
	
	public String getIntObj(int index){
		String intObj = ""; //$NON-NLS-1$
		
		intObj =
				getStringFromASI(getAttributeInfo(index).getAttrASItable(),
							SiebelASIConstants.INTOBJ);
				
		return intObj;
		
	}
	
	public String getIntComp(int index){
		String intComp = ""; //$NON-NLS-1$
				
		intComp =
				getStringFromASI(getAttributeInfo(index).getAttrASItable(),
							SiebelASIConstants.INTCOMP	);
				
		return intComp;
		
	}

	public String getPickListKey(int index){
		String pickListKey = "";	//$NON-NLS-1$
		
		pickListKey = getStringFromASI(getAttributeInfo(index).getAttrASItable(), SiebelASIConstants.PICKLISTKEY);		
		
		return pickListKey;		
	}
	
	
	
	/**
	 * Returns null for an absent key. A null ASItable throws NullPointerException.
	 */
	private static String getStringFromASI(Hashtable ASItable, String ASIkey)
	{
		String retString = null; // the default string is always null
		
		retString = (String)ASItable.get(ASIkey); 
		if ( retString == null ) {
			// The trace message is built only when level 5 tracing is on.
			if (CWConnectorUtil.isTraceEnabled(5)) {
				CWConnectorUtil.generateAndTraceMsg(5, 34004, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, ASIkey);
			}
		}
		else {
			if (CWConnectorUtil.isTraceEnabled(5)) {
				CWConnectorUtil.generateAndTraceMsg(5, 34005, CWConnectorUtil.CONNECTOR_MESSAGE_FILE, ASIkey, retString);
			}
		} 
		return retString;
	}


}
