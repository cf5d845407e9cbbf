package com.valredor.connectors.peoplesoft;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;

import com.valredor.connectors.peoplesoft.exceptions.PSFTASIRetrieverException;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is responsible for returning Application Specific information for either the Business Object or the
 * specified attribute.
 *  
 */
public class PSFTASIRetriever
{

    /**
     * ASIList stores the already parsed Application Specific Information, so that if duplicate Business
     * Object definitions are found they aren't parsed over and over again.
     */
    private static Hashtable ASIList = new Hashtable();

    /**
     * This method retrieves the application specific information for the requested Business Object
     * @param objectName This is a String containing the name of the Business Object you wish to load the ASI for. 
     * @return This object returns a PSFTAppSpecInfo object holding the ASI of the Business Object and its attributes.
     * @throws PSFTASIRetrieverException
     */
    public synchronized PSFTAppSpecInfo retrieve(String objectName) throws PSFTASIRetrieverException
    {
        // Results are cached by Business Object name in the static ASIList, which every instance
        // shares. A cache hit returns the stored object itself, not a copy.
        PSFTUtility.trace(4, 34012, "retrieve");
        BusinessObjectInterface bo = null;
        PSFTAppSpecInfo appSpecInfo = null;

        // A hit also ends the recursion for child types that have already been parsed.
        if (ASIList.containsKey(objectName))
        {
            PSFTUtility.trace(4, 34013, "retrieve");
            return (PSFTAppSpecInfo) ASIList.get(objectName);
        }
        try
        {
            // An unknown name is logged and raised as PSFTASIRetrieverException. Nothing is cached
            // for it.
            bo = JavaConnectorUtil.createBusinessObject(objectName);
        } catch (BusObjSpecNameNotFoundException e)
        {
            PSFTUtility.logMsg(34010, 6, objectName);
            throw new PSFTASIRetrieverException();
        }
        // The count sets only the Vector's initial capacity. buildASI adds the entries in
        // attribute order.
        appSpecInfo = new PSFTAppSpecInfo(bo.getAttrCount());

        // This method does not cache the result. buildASI stores it in ASIList under bo.getName().
        buildASI(bo, appSpecInfo);
        PSFTUtility.trace(4, 34013, "retrieve");
        return appSpecInfo;
    }

    /**
     * Method:    void buildASI(BusinessObjectInterface bo, PSFTAppSpecInfo appSpecInfo) throws PSFTASIRetrieverException
     * Arguments: bo           - The BusinessObjectInterface for which the AppSpecificInformation is to be built. 
     *            appSpecInfo  - The PSFTAppSpecInfo object that will be populated with the ASI.   
     * Throws Exception: PSFTASIRetrieverException when the ASI isn't the correct format (thrown by the parse methods).
     * 
     * Description: This function builds the application specific information for the specified business object.
     */
    private void buildASI(BusinessObjectInterface bo, PSFTAppSpecInfo appSpecInfo) throws PSFTASIRetrieverException
    {
        PSFTUtility.trace(4, 34012, "buildASI");
        PSFTAttributeInfo attrInfo = null;
        CxObjectAttr attrDesc = null;
        // The object-level text is parsed before any attribute, so a failure there stops the build
        // before the attribute list is touched.
        parseASIForObject(bo.getAppText(), appSpecInfo);
        try
        {
            // The bound stops one short, so the last attribute gets no entry. The list holds
            // getAttrCount()-1 entries, and entry i belongs to attribute i. For example, 5
            // attributes give entries 0 to 3.
            for (int a = 0; a < bo.getAttrCount() - 1; a++)
            {
                attrDesc = bo.getAttrDesc(a);
                attrInfo = new PSFTAttributeInfo();
                parseASIForAttribute(attrDesc, attrInfo, bo, appSpecInfo);
                appSpecInfo.setAttrAppSpecInfo(attrInfo);
            }
            // The entry is stored before the children are parsed, so a child type that refers back
            // to this one gets a cache hit in retrieve instead of recursing without end. If a
            // child later fails, this entry stays cached. The first entry stored under a name is
            // kept.
            if (!ASIList.containsKey(bo.getName()))
                ASIList.put(bo.getName(), appSpecInfo);

            // Since one Business Object may contain attributes that are other Business Objects, the method has to recurse
            // into its Child attributes.

            doRecursiveParse(bo);
        } catch (CxObjectNoSuchAttributeException e)
        {
            e.printStackTrace();
        }
        PSFTUtility.trace(4, 34013, "buildASI");
    }

    /**
     * Method: void parseASIForObject(String appText, PSFTAppSpecInfo appSpecInfoPtr) throws PSFTASIRetrieverException
     * Arguments: appText        - String containing the appText for the Business Object. 
     *            appSpecInfoPtr - PSFTAppSpecInfo object containing a pointer to the PSFTAppSpecInfo object that is to be populated.
     *                             This uses a pointer so that the object doesn't have to be returned.   
     * Throws Exception: PSFTASIRetrieverException When the appText contains information that cannot be used. 
     * Description: This function takes the application specific information for the Business Object and populates the specified
     *              PSFTAppSpecInfo object.
     */
    private void parseASIForObject(String appText, PSFTAppSpecInfo appSpecInfoPtr) throws PSFTASIRetrieverException
    {
        PSFTUtility.trace(4, 34012, "parseASIForObject");
        String Temp = null;
        StringTokenizer split = null;
        String attributeName = null;
        String attribute = null;

        try
        {

            // entries are separated by ':' and have the form name=value
            split = new StringTokenizer(appText, ":");
            // For example, "cIName=EMPL : getMethodName=Get : EFFDT=true" gives three trimmed
            // tokens. Since ':' separates entries, a value can never contain ':'. The name ends at
            // the first '=', so a value may contain '='.
            while (split.hasMoreTokens())
            {
                Temp = split.nextToken().trim();
                attributeName = Temp.substring(0, Temp.indexOf("="));

                // Keys match in any case. An unknown key is logged and skipped here, whereas in
                // attribute text it aborts parsing.
                if (attributeName.equalsIgnoreCase("cIName"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    appSpecInfoPtr.setCIName(attribute);
                } else if (attributeName.equalsIgnoreCase("getMethodName"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    appSpecInfoPtr.setGetMethodName(attribute);
                } else if (attributeName.equalsIgnoreCase("EFFDT"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    // Only "true" or "false", in any case, is accepted. Any other value is logged
                    // and the flag keeps its default, which is false for EFFDT and true for the
                    // three flags below.
                    if ((attribute.equalsIgnoreCase("true")) || (attribute.equalsIgnoreCase("false")))
                        appSpecInfoPtr.setEffectiveDated(attribute.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34003, 6, "isEffectiveDated");
                } else if (attributeName.equalsIgnoreCase("setInteractiveMode"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attribute.equalsIgnoreCase("true")) || (attribute.equalsIgnoreCase("false")))
                        appSpecInfoPtr.setSetInterActiveMode(new Boolean(attribute).booleanValue());
                    else
                        PSFTUtility.logMsg(34003, 6, "setInteractiveMode");

                } else if (attributeName.equalsIgnoreCase("getHistoryItems"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attribute.equalsIgnoreCase("true")) || (attribute.equalsIgnoreCase("false")))
                        appSpecInfoPtr.setGetHistoryItems(new Boolean(attribute).booleanValue());
                    else
                        PSFTUtility.logMsg(34003, 6, "getHistoryItems");
                } else if (attributeName.equalsIgnoreCase("setEditHistoryItems"))
                {
                    attribute = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attribute.equalsIgnoreCase("true")) || (attribute.equalsIgnoreCase("false")))
                        appSpecInfoPtr.setSetEditHistoryItems(new Boolean(attribute).booleanValue());
                    else
                        PSFTUtility.logMsg(34003, 6, "setEditHistoryItems");
                } else
                {
                    PSFTUtility.logMsg(34004, 6, attributeName);
                }
            }

        } catch (NoSuchElementException | StringIndexOutOfBoundsException e)
        {
            PSFTUtility.logMsg(34000, 6);
            throw new PSFTASIRetrieverException();
        }
        PSFTUtility.trace(4, 34013, "parseASIForObject");
    }

    /**
     * Method: void parseASIForAttribute(CxObjectAttr attr, PSFTAttributeInfo attrInfoPtr, BusinessObjectInterface bo, PSFTAppSpecInfo appSpecInfo)
     *         throws PSFTASIRetrieverException
     * Throws Exception: PSFTASIRetrieverException When the appText contains information that cannot be used. 
     * Description: This function takes the application specific information for the attribute and populates the specified
     *              PSFTAttributeInfo object.
     */
    private void parseASIForAttribute(CxObjectAttr attr, PSFTAttributeInfo attrInfoPtr, BusinessObjectInterface bo,
            PSFTAppSpecInfo appSpecInfo) throws PSFTASIRetrieverException
    {
        PSFTUtility.trace(4, 34012, "parseASIForAttribute");

        StringTokenizer split = null;
        String attributeName = null;
        String attributeValue = null;
        String Temp = null;

        try
        {
            // Attribute text uses the same ':'-separated name=value form, for example
            // "get=GetName:set=SetName:uid=true". The name and the value are each trimmed.
            Temp = attr.getAppText();

            // entries are separated by ':' and have the form name=value
            split = new StringTokenizer(Temp, ":");
            while (split.hasMoreTokens())
            {
                Temp = split.nextToken();
                attributeName = Temp.substring(0, Temp.indexOf("=")).trim();

                if (attributeName.equalsIgnoreCase("get"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    attrInfoPtr.setGetMethodName(attributeValue);
                } else if (attributeName.equalsIgnoreCase("set"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    attrInfoPtr.setSetMethodName(attributeValue);
                } else if (attributeName.equalsIgnoreCase("EFFDT"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    // Flag values must be "true" or "false" in any case. Anything else is logged
                    // with the attribute name, and the flag stays false.
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setEffectiveDated((attributeValue.equalsIgnoreCase("true")) ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "EFFDT");
                } else if (attributeName.equalsIgnoreCase("keepRelationship"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setKeepRelationship(attributeValue.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "keepRelationship");

                } else if (attributeName.equalsIgnoreCase("uid"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setUID(attributeValue.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "uid");

                } else if (attributeName.equalsIgnoreCase("findKey"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setFindKey(attributeValue.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "findKey");

                } else if (attributeName.equalsIgnoreCase("getKey"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setGetKey(attributeValue.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "getKey");

                } else if (attributeName.equalsIgnoreCase("createKey"))
                {
                    attributeValue = Temp.substring(Temp.indexOf("=") + 1).trim();
                    if ((attributeValue.equalsIgnoreCase("true")) || (attributeValue.equalsIgnoreCase("false")))
                        attrInfoPtr.setCreateKey(attributeValue.equalsIgnoreCase("true") ? true : false);
                    else
                        PSFTUtility.logMsg(34005, 6, attr.getName(), "createKey");

                } else
                {
                    // An unrecognised key is fatal. The whole attribute text is logged, and the
                    // exception ends the build of this Business Object before it is cached.
                    PSFTUtility.logMsg(34002, 6, attr.getAppText(), attr.getName());
                    throw new PSFTASIRetrieverException();
                }
            }
        } catch (NoSuchElementException | StringIndexOutOfBoundsException e)
        {
            PSFTUtility.logMsg(34001, 6);
            throw new PSFTASIRetrieverException();
        }
        PSFTUtility.trace(4, 34013, "parseASIForAttribute");
    }
    /**
     * Method:    void doRecursiveParse(BusinessObjectInterface bo)
     * Arguments: bo - This is the object that needs to have its children parsed for Attributes.
     * Returns: This method doesn't return anything as the work is all done within the recursive method calls.
     * Throws Exception: PSFTASIRetrieverException if "retrieve" can't find a business Object. 
     * Description: This method is recursive and zips through the specified business object determining if any of the attributes
     *              are actually business objects of their own, if they are, they need to be parsed too.
     */
    private void doRecursiveParse(BusinessObjectInterface bo)throws PSFTASIRetrieverException
    {
        PSFTUtility.trace(4, 34012, "doRecursiveParse");
        CxObjectAttr attrDesc = null;
        // This uses the same count-1 bound as buildASI, so the last attribute is never checked for
        // a child type.
        for (int a = 0; a < bo.getAttrCount() - 1; a++)
        {
            try
            {
                attrDesc = bo.getAttrDesc(a);
            } catch (CxObjectNoSuchAttributeException e)
            {
                PSFTUtility.logMsg(34009, 6, Integer.toString(a), bo.getName());        
                throw new PSFTASIRetrieverException();
            }
            // Child object types go through retrieve, so each type is parsed once and then served
            // from the cache.
            if ((attrDesc.isObjectType()))
            {
                PSFTUtility.trace(4, 34016, attrDesc.getName(), bo.getName());
                try
                {
                    // The lookup uses the attribute's type name, not its attribute name.
                    retrieve(attrDesc.getTypeName());
                } catch (PSFTASIRetrieverException e)
                {
                    // A child failure is logged again and rethrown as a new exception that does
                    // not carry the child's exception.
                    PSFTUtility.logMsg(34018,6);
                    throw new PSFTASIRetrieverException();
                }
            }

        }
        PSFTUtility.trace(4, 34013, "doRecursiveParse");
    }


}
