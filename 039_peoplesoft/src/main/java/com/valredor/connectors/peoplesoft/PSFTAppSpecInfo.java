/*
 * Holds the settings read from a business object's application-specific text, plus a Vector of
 * PSFTAttributeInfo entries, one per attribute. PSFTASIRetriever builds an instance with the
 * attribute count, sets the object-level values as it reads each name=value entry, and then
 * appends the attribute entries in attribute order. The retriever caches the instance by object
 * name, so every later retrieve of that name shares it.
 */
package com.valredor.connectors.peoplesoft;

import java.util.Vector;

/**
 * This Class will hold the applicationSpecific Info for a BO.
 * 
 */
public class PSFTAppSpecInfo
{

    private String cIName;

    private String getMethodName;

    private boolean isEffDated;

    /**
     * Defaults to true. The parser overwrites it only when the entry reads true or false, so an
     * absent or malformed entry leaves it true; the two history flags below behave the same way.
     */
    private boolean setInteractiveMode = true;

    private boolean getHistoryItems = true;

    private boolean setEditHistoryItems = true;

    private Vector attrAppSpecInfo;

    /**
     * Constructor
     * 
     *  
     */
    public PSFTAppSpecInfo(String cIName, String getMethodName, Vector attributeAppInfo)
    {
        this.cIName = cIName;
        this.getMethodName = getMethodName;
        this.attrAppSpecInfo = attributeAppInfo;
    }

    /**
     * Constructor
     * 
     *  
     */
    public PSFTAppSpecInfo(String cIName, String getMethodName)
    {
        this.cIName = cIName;
        this.getMethodName = getMethodName;
        this.attrAppSpecInfo = null;
    }

    /**
     * Constructor
     * 
     *  
     */

    public PSFTAppSpecInfo(int actualSize)
    {
        // actualSize only sets the Vector's initial capacity; the list starts empty and grows as
        // entries are appended.
        attrAppSpecInfo = new Vector(actualSize);
    }

    /**
     * Constructor
     */
    public PSFTAppSpecInfo()
    {

    }

    public String getCIName()
    {
        return cIName;
    }

    public String getGetMethodName()
    {
        return getMethodName;
    }

    public boolean getEffectiveDated()
    {
        return isEffDated;
    }

    public boolean getSetInteractiveMode()
    {
        return setInteractiveMode;
    }

    public boolean getGetHistoryItems()
    {
        return getHistoryItems;
    }

    public boolean getSetEditHistoryItems()
    {
        return setEditHistoryItems;
    }

    /**
     * iCount is a position in insertion order, which starts at 0. An index not yet filled makes
     * Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public PSFTAttributeInfo getAttributeInfo(int iCount)
    {
        return (PSFTAttributeInfo) attrAppSpecInfo.elementAt(iCount);
    }

    public void setCIName(String CIName)
    {
        this.cIName = CIName;
    }

    public void setGetMethodName(String getMethodName)
    {
        this.getMethodName = getMethodName;
    }

    public void setEffectiveDated(boolean isEffectiveDated)
    {
        this.isEffDated = isEffectiveDated;
    }

    public void setSetInterActiveMode(boolean setInteractiveMode)
    {
        this.setInteractiveMode = setInteractiveMode;
    }

    public void setGetHistoryItems(boolean getHistoryItems)
    {
        this.getHistoryItems = getHistoryItems;
    }

    public void setSetEditHistoryItems(boolean setEditItems)
    {
        setEditHistoryItems = setEditItems;
    }

    public void setAttrAppSpecInfo(PSFTAttributeInfo attrInfo)
    {
        // The list must already exist; the no-argument and two-argument constructors leave it
        // null.
        attrAppSpecInfo.add(attrInfo);
    }

}
