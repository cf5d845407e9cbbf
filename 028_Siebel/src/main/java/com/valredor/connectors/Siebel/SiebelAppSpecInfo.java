/*
 * Holds the parsed application-specific information for one business object: a BO-level hashtable,
 * a vector of per-attribute info objects indexed by attribute position, and a status string.
 * SiebelASIRetriever creates it sized to the attribute count, fills it through setBusObjASItable
 * and setAttributeInfo, then sets the status to "complete". The getters look up keys from
 * SiebelASIConstants in one attribute's table and return null when the key is absent.
 */
package com.valredor.connectors.Siebel;

import AppSide_Connector.JavaConnectorUtil;

import com.valredor.cwconnectorapi.CWConnectorUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The container class for the application specific information for the BusinessObjectDefinition.
 * 
 */
public class SiebelAppSpecInfo{
	public static final String copyright = "(C) Copyright Acme Software 2003.";
	private Hashtable busObjASItable = null;       // application specific information of the BO level.
	private Vector attributeInfo = null;           // contains SiebelAttibuteInfo object for attributes in the BO
	/**
	 * Marks an object that is not fully built yet; retrieve returns a cached instance straight
	 * away only once this equals "Complete", ignoring case.
	 */
	private String status = "Default";

	/**
	 * The count only sets the vector's capacity; its size stays 0 until elements are added.
	 */
	public SiebelAppSpecInfo(int busObjAttrCount){
		attributeInfo = new Vector(busObjAttrCount);
	}
	
	/**
	 * attributeInfo stays null with this constructor, so the attribute methods throw
	 * NullPointerException until it is set, and it has no setter.
	 */
	public SiebelAppSpecInfo(){}
	
   public void setAttributeInfo(SiebelAttributeInfo attrInfo, int index){
   	// Within the current size, a slot is replaced only if it already holds a non-null element.
   	// Otherwise add inserts at index, so with size 2 an index of 2 appends a third element, while
   	// an index of 3 throws ArrayIndexOutOfBoundsException.
   	if (attributeInfo.size() > index){  // means we already put something in this vector element
   		if (attributeInfo.elementAt(index) != null){ // only replace an element that is not null
    		attributeInfo.setElementAt(attrInfo, index);
   		} 
   	}else{// means we are creating rooms for something
   		attributeInfo.add(index, attrInfo);
   	}
   }

	public void setStatus(String newStatus){
		this.status = newStatus;
	}
	
	public void addAttributeInfo(SiebelAttributeInfo attrInfo){
		attributeInfo.addElement(attrInfo);
	}
	
	public void setBusObjASItable(Hashtable objASIHashTable){
		this.busObjASItable = objASIHashTable;
	}
		
	public Hashtable getBusObjASItable(){
		return this.busObjASItable;
	}
		
	public Vector getAttributeInfo(){
		return this.attributeInfo;
	}
	
	public String getStatus(){
		return this.status;
	}
	
   public SiebelAttributeInfo getAttributeInfo(int index){
   	// An index at or past the size throws ArrayIndexOutOfBoundsException; a null slot makes the
   	// getters below throw NullPointerException.
   	SiebelAttributeInfo attrInfo = (SiebelAttributeInfo) attributeInfo.elementAt(index);
   	return attrInfo;
   }
 
   public int getAttrVecSize(){
   	return attributeInfo.size();
   }
   
    /**
     * This reads the same FN key as getFieldName, so both return the same value.
     */
    public String getPropertyName(int i){
      Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
      String propName = (String) getStringFromASI(attrHT, SiebelASIConstants.FIELDNAME);
      return propName;
   }
   
    public String getObjectName(int i){
      Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
      String objName = (String) getStringFromASI(attrHT, SiebelASIConstants.OBJECTNAME);
      return objName;
   }
   
    public String getComponentName(int i){
      Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
      String compName = (String) getStringFromASI(attrHT, SiebelASIConstants.COMPONENTNAME);
      return compName;
   }
   
   public String getFieldName(int i){
      Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
      String fieldName = (String) getStringFromASI(attrHT, SiebelASIConstants.FIELDNAME);
      return fieldName;
   }
   
   public String getLinkFieldName(int i){
      Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
      String linkFieldName = (String) getStringFromASI(attrHT, SiebelASIConstants.LINKFIELDNAME);
   	return linkFieldName;
   }
   
    public String getIntObj(int i){
       Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
       String intObj = (String) getStringFromASI(attrHT, SiebelASIConstants.INTOBJ);
       return intObj;
    }
    
    public String getIntComp(int i){
       Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
       String intComp = (String) getStringFromASI(attrHT, SiebelASIConstants.INTCOMP);
       return intComp;
    }
    
     public String getPickListKey(int i){
        Hashtable attrHT = this.getAttributeInfo(i).getAttrASItable();
        String picklistkey = (String) getStringFromASI(attrHT, SiebelASIConstants.PICKLISTKEY);
        return picklistkey;
     }
   
     private static String getStringFromASI(Hashtable attrHT, String key){
        String returnStr = null;
        returnStr = (String) attrHT.get(key);
         // Both trace messages are built only at trace level 5: 34004 reports a missing key, and
         // 34005 reports the key together with its value.
         if (returnStr == null && (JavaConnectorUtil.isTraceEnabled(5))){
	        CWConnectorUtil.generateAndTraceMsg(5, 34004, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, key);
	     }else if (returnStr != null && JavaConnectorUtil.isTraceEnabled(5)){
             CWConnectorUtil.generateAndTraceMsg(5, 34005, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, key, returnStr);
	     }
        return returnStr;
    }
   
}
