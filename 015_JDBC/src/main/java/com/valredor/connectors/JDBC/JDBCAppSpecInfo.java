package com.valredor.connectors.JDBC;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p/>
 * The <code>JDBCAppSpecInfo</code> object model for language(Java) specific representation of application specific
 * information that will guide create the final WHERE clause, determine if a wrapper tree or a a heirarchical relation
 * is to be assumed and what the status columns are etc
 * </p>
 */
 public class JDBCAppSpecInfo  {

    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
    boolean wrapper;			//indicates if the structure is flat or multi-level
    Hashtable whereClauseList;	//vector list of the where clause for each verb
    String tableName; //table name
    String statusColName;	//status column name
    String statusColValue;	//status column value
    boolean isOrderBy;		//does have order by clause
    String orderByStr;		//order by string
    Vector attributeInfo;	//vector list of objects containing column level info
    String status;			//Defaults to "Default"
    Hashtable cache;
    String relationToParent;
    boolean isPSC =false;

    //constructors
   public JDBCAppSpecInfo (int size) {
    	status = "Default";
    	whereClauseList = new Hashtable();
    	attributeInfo = new Vector(size);
    	cache = new Hashtable();
    }

    /**
     * This constructor leaves attributeInfo null, so the attribute methods need the sized
     * constructor.
     */
    public JDBCAppSpecInfo(){
    	status = "Default";
    	whereClauseList = new Hashtable();
    	cache = new Hashtable();
    }

    //setter methods
    public void setIsWrapper(boolean isWrapper) { wrapper = isWrapper; }
    public void setTableName(String name) { tableName = name; }
    public void setStatusColName(String str) { statusColName = str; }
    public void setStatusColValue(String value) {statusColValue = value; }
    public void setIsOrderBy(boolean orderBy) { isOrderBy = orderBy; }
    public void setOrderByStr(String str) { orderByStr = str; }
    /**
     * A position below the current size replaces the element only when that slot is not null, so a
     * null slot stays null. Otherwise Vector.add inserts at pos. With size 3, pos 3 appends, and
     * pos 5 throws ArrayIndexOutOfBoundsException.
     */
    public void setAttributeInfo(JDBCAttributeInfo attrInfo, int pos){
    	if(attributeInfo.size() > pos) {
    		if(attributeInfo.elementAt(pos) != null) {
    		  attributeInfo.setElementAt(attrInfo,pos);}
    	}
    	else {
    		attributeInfo.add(pos, attrInfo);
    	}
    }
    public void setStatus(String sts) { status = sts;}
    public void addAttributeInfo(JDBCAttributeInfo attrInfo) { attributeInfo.addElement(attrInfo); }
    public void setWhereClause(String verb, Vector whrCls) { whereClauseList.put(verb, whrCls); }

    //getter methods
    public boolean getIsWrapper() { return wrapper;}
    public String getTableName() { return tableName;}
    public String getStatusColName() {return statusColName;}
    public String getStatusColValue() {return statusColValue;}
    public boolean getIsOrderBy() {return isOrderBy;}
    public String getOrderByStr() {return orderByStr; }
    public Vector getAttributeInfo() {return attributeInfo;}; //Vector of attributeInfo type
    public String getStatus() {return status;}
    public JDBCAttributeInfo getAttributeInfo(int idx) {
    	return (JDBCAttributeInfo)attributeInfo.elementAt(idx);
    }
    /**
     * Returns null when no WHERE clause was stored for the verb.
     */
    public Vector getWhereClause(String verb) {
    	return (Vector)whereClauseList.get(verb);
    }
    public int getAttrVecSize()
    	{return attributeInfo.size(); }

    /**
     * Both caches are Hashtables keyed by verb, so a null verb or null data throws
     * NullPointerException.
     */
    public boolean isVerbCached(String verb)
        { return cache.containsKey(verb);}
    public Vector getCacheForVerb(String verb)
        { return (Vector)cache.get(verb);}
    public void setCacheForVerb(String verb, Vector data)
        { cache.put(verb,data);}
    public void setIsPSC(boolean isPSC)
    	{this.isPSC = isPSC; }
    public boolean getIsPSC()
    	{return isPSC;}
}
