/*
 * Holds one attribute's settings from its application-specific text. PSFTASIRetriever creates an
 * empty instance for each attribute, sets fields from each recognised name=value entry, and then
 * appends the instance to the owning PSFTAppSpecInfo.
 */
package com.valredor.connectors.peoplesoft;

/**
 * This Class holds the AppSpecificinformation for one Attribute of a BO.
 * 
 */
public class PSFTAttributeInfo
{
    /**
     * Stays null when the attribute text has no get entry; setMethodName likewise stays null
     * without a set entry.
     */
    private String getMethodName;

    private String setMethodName;

    /**
     * Each boolean flag starts false and changes only when its entry's value is true or false,
     * ignoring case. Any other value is logged and the flag is left as it was, so uid=yes keeps
     * UID false.
     */
    private boolean keepRelationship;

    private boolean UID;

    private boolean findKey;

    private boolean getKey;

    private boolean createKey;

    private boolean effDated;

    /**
     * Constructor
     * 
     *  
     */
    public PSFTAttributeInfo()
    {

    }

    /**
     * Get methods
     */

    public String getGetMethodName()
    {
        return getMethodName;
    }

    public String getSetMethodName()
    {
        return setMethodName;
    }

    public boolean getKeepRelationship()
    {
        return keepRelationship;
    }

    public boolean getUID()
    {
        return UID;
    }

    public boolean getFindKey()
    {
        return findKey;
    }

    public boolean getGetKey()
    {
        return getKey;
    }

    public boolean getCreateKey()
    {
        return createKey;
    }

    public boolean getEffectiveDated()
    {
        return effDated;
    }

    /**
     * Set methods
     */

    public void setGetMethodName(String getMethodName)
    {
        this.getMethodName = getMethodName;
    }

    public void setSetMethodName(String setMethodName)
    {
        this.setMethodName = setMethodName;
    }

    public void setKeepRelationship(boolean keepRelationship)
    {
        this.keepRelationship = keepRelationship;
    }

    public void setUID(boolean UID)
    {
        this.UID = UID;
    }

    public void setFindKey(boolean findKey)
    {
        this.findKey = findKey;
    }

    public void setGetKey(boolean getKey)
    {
        this.getKey = getKey;
    }

    public void setCreateKey(boolean createKey)
    {
        this.createKey = createKey;
    }

    public void setEffectiveDated(boolean effDated)
    {
        this.effDated = effDated;
    }

}
