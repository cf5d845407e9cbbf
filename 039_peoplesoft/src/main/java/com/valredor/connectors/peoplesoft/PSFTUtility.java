/*
 * Static helpers move values between connector business objects and PeopleSoft component objects,
 * which are reached through reflection. Most methods first look up per-attribute
 * application-specific info with a new PSFTASIRetriever, keyed on the business object's name. They
 * then use the get and set method names it holds to read or write the component through
 * PSFTDynMethodInvoker. Key setters fill component keys, copy helpers move values in either
 * direction, and the cross-reference methods walk child containers and component collections in
 * step, recursing into each child. Logging and tracing wrappers build numbered messages through
 * JavaConnectorUtil, and PeopleSoft session messages can be drained into one string.
 */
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

import java.util.StringTokenizer;
import java.util.Vector;

import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

/**
 * Contains static utility methods that are used by the PeopleSoft Connector.
 */

public class PSFTUtility {

    // *
    // Removes all child objects from the BO
    // @param boi_ the business object to strip
    // *
    public static void prune (BusinessObjectInterface boi_)
        throws CxObjectNoSuchAttributeException,
               CxObjectInvalidAttrException,
               BusObjSpecNameNotFoundException
    {
        // for each attribute
        for (int i = 0; i < (boi_.getAttrCount() - 1); ++i)
        {
            // if is a child object of the boi
            if (isObjectType (boi_, i))
            {
                // prune
                boi_.setAttrValue (i, null);
            }
        }
    }
    /**
     * Reads the attribute descriptor at position i_ and reports whether it holds a child business
     * object rather than a simple value. An invalid position surfaces as
     * CxObjectNoSuchAttributeException from getAttrDesc.
     */
    public static boolean isObjectType (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        CxObjectAttr attr = boi_.getAttrDesc (i_);
        return  attr.isObjectType ();
    }
    
    /**
     * Returns the descriptor's type name, not the attribute's own name, so callers that log this
     * value report the type (for example "String" or a child object type).
     */
    public static String getName (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        CxObjectAttr attr = boi_.getAttrDesc (i_);
        return  attr.getTypeName ();
    }
    
    /**
     * Reports the descriptor's key flag; the key setters and the item comparison select attributes
     * by this flag.
     */
    public static boolean isKey (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        return boi_.getAttrDesc (i_).isKeyAttr ();
    }
    
    /**
     * Returns the descriptor's application text; both copy methods skip attributes whose text is
     * null or empty.
     */
    public static String getAppText (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        return boi_.getAttrDesc (i_).getAppText ();
    }
    
    /**
     * Delegates to the business object's own ignore flag for the attribute at position i_.
     */
    public static boolean isIgnore (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        return boi_.isIgnore (i_);
    }
    /**
     * Same ignore check as the positional overload, but addressed by attribute name.
     */
    public static boolean isIgnore (BusinessObjectInterface boi_, String name_)
        throws CxObjectNoSuchAttributeException
    {
        return boi_.isIgnore (name_);
    }
    /**
     * Reports the descriptor's required flag for the attribute at position i_.
     */
    public static boolean isRequired (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        return boi_.getAttrDesc (i_).isRequiredAttr ();
    }
    
    // *
    // Returns 0 if the specified bo has an active key with a value.
    // Returns -1 if no active keys are found.
    
    public static int hasActiveKeys (BusinessObjectInterface boi_)
    {
        // Scans positions 0 to getAttrCount() - 2 for a key attribute that is neither ignored nor
        // a child object and holds a non-empty string; the first one found ends the scan. Example:
        // keys EMPLID = "" and EMPL_RCD = "0" give a match on the second key, so 0 is returned.
        boolean actkeyfound = false;
        String attrVal;
        int i;
        for (i = 0; i < boi_.getAttrCount() - 1; ++i)
        {
            try
            {
                if (( isKey (boi_, i) ) && (!isIgnore (boi_, i)) && (!isObjectType (boi_, i)))
                {
                    // get the attribute value and convert to string
                    attrVal = (String) boi_.getAttrValue (i);
                    if (( attrVal != null ) && (attrVal.length () > 0))
                    {
                        actkeyfound = true;
                        break;
                    }
                }
            }
            catch (CxObjectNoSuchAttributeException e)
            {
                // A descriptor failure aborts with -1. The type name is fetched again for the two
                // log messages, and if that lookup also fails a generic message is logged instead.
                try
                {
                    logMsg (90000, 6, getName (boi_, i));
                    logMsg (20024, 6, getName (boi_, i));
                }
                catch (CxObjectNoSuchAttributeException e1)
                {
                    logMsg (39014, 6);
                }

                return -1;
            }
        }
        // When the loop runs to completion without a match, i equals getAttrCount() - 1. The
        // logged name therefore belongs to the position just past the scanned range, and that
        // lookup can fail as well.
        if (actkeyfound == false)
        {
            try
            {
                logMsg (20024, 6, getName (boi_, i));
            }
            catch (CxObjectNoSuchAttributeException e)
            {
                // Generate a generic error message as e will always be CxObjectNoSuchAttributeException.

                logMsg (39014, 6);
            }
            return -1;
        }
        else
        {
            return 0;
        }
    }
    // *
    // checks an attribute of a boi object for multiple cardinality (1:N)
    // @param boi_ bo object to check
    // @param i_ position of the attribute
    // @return true multiple card, false else
    // @throws CxObjectNoSuchAttributeException
    
    public static boolean isContainerType (BusinessObjectInterface boi_, int i_)
        throws CxObjectNoSuchAttributeException
    {
        // True when the attribute has multiple cardinality, meaning its value is a
        // CxObjectContainerInterface rather than a single business object.
        CxObjectAttr attr = boi_.getAttrDesc (i_);
        return  attr.isMultipleCard ();
    }
    // *
    // Returns the business object at the given position of the container,
    // or null if there is none.
    
    public static BusinessObjectInterface getObject (CxObjectContainerInterface coci_, int pos)
        throws CxObjectNoSuchAttributeException
    {
        // A null child at pos is logged with message 31011 and still returned, so every caller
        // must check the result for null.
        BusinessObjectInterface obj = null;
        obj = coci_.getBusinessObject (pos);
        if (obj == null)
        {
            logMsg (31011, 6, String.valueOf (obj), Integer.toString (pos));
        }
        return obj;
    }
    // *
    // Sets an object app with getKey data from a BO, using reflection.
    // Does no PeopleSoft calls.
    // @param obj_ the object to set
    // @param boi_ the BusinessObjectInterface to read data from
    // @return <code>int</code> an integer status code. 0 is OK, -1 is ERROR.
    // @throws CxObjectNoSuchAttributeException
    // @throws PSFTDynMethodInvokerException
    // @throws com.valredor.connectors.peoplesoft.exceptions.PSFTASIRetrieverException
    
    public static int setComponentGetKeys (BusinessObjectInterface boi_, Object obj_)
        throws CxObjectNoSuchAttributeException,
               PSFTASIRetrieverException,
               PSFTDynMethodInvokerException
    {
        // Each call creates its own retriever and looks the info up by the business object's name;
        // a retrieval failure is rethrown to the caller unchanged.
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        PSFTAttributeInfo ai;
        Object objVal;
        String objName;
        String setMeth;
        try
        {
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            throw pae;
        }
        // iterate over bo attributes
        for (int a = 0; a < boi_.getAttrCount () - 1; ++a)
        {
            // if getKey, then proceed
            ai = asi.getAttributeInfo (a);
            // Only attributes flagged getKey in the application info are set. The info is read by
            // the same position a, so its attribute order has to match the business object's.
            if (!ai.getGetKey ())
            {
                continue;
            }
            // skip nested objects - we want to set attrs from within scope of
            // the BO at this point
            if (!isObjectType (boi_, a))
            {
                ai = asi.getAttributeInfo (a);
                // An ignored getKey attribute ends the call with -1. Any getKey attributes already
                // set on obj_ keep their new values.
                if (isIgnore (boi_, a))
                {
                    logMsg (31000, 6, boi_.getAttrName (a));
                    
                    return -1;
                }
                objVal = boi_.getAttrValue (a);
                setMeth = ai.getSetMethodName ();
                trace (5, 31002, objVal.toString (), setMeth);
                
                // Float attributes are passed as primitive floats if so configured
                objName = boi_.getAttrDesc (a).getTypeName ();
                
                // When the attribute's type name is Float (in any case) and the property
                // convertToPrimitiveFloat is exactly "true", the value's text is parsed and passed
                // as a primitive float, for example "12.5" becomes 12.5f. Otherwise the value
                // object is passed as it is. The property is dereferenced only for Float
                // attributes, so it must be present whenever one of those is reached.
                String keyCheck = PSFTGlobals.config.getProperty ("convertToPrimitiveFloat");
                try
                {
                    if (objName.equalsIgnoreCase ("Float") && keyCheck.equals ("true"))
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, Float.parseFloat (objVal.toString ()));
                    }
                    else
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, objVal);
                    }
                }
                catch (PSFTDynMethodInvokerException dmie)
                {
                    // The failure is logged and the original exception is rethrown, so no status
                    // code is returned in this case.
                    logMsg (31002, 6, objVal.toString (), String.valueOf (a), setMeth);
                    throw dmie;
                }
            }
            // end while looping through bo scope
        }
        // 0 means every simple getKey attribute in range was passed to its set method.
        return 0;
    }
    public static int setComponentKeys (BusinessObjectInterface boi_, Object obj_)
        throws CxObjectNoSuchAttributeException,
               PSFTASIRetrieverException,
               PSFTDynMethodInvokerException
    {
        // Follows the same flow as setComponentGetKeys, but it selects attributes by the business
        // object's own key flag instead of the getKey flag in the application info.
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        PSFTAttributeInfo ai;
        Object objVal;
        String objName;
        String setMeth;
        try
        {
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            throw pae;
        }
        // iterate over bo attributes
        for (int a = 0; a < boi_.getAttrCount () - 1; ++a)
        {
            // if key, then proceed
            ai = asi.getAttributeInfo (a);
            if (!isKey (boi_, a))
            {
                continue;
            }
            // skip nested objects - we want to set attrs from within scope of
            // the BO at this point
            if (!isObjectType (boi_, a))
            {
                ai = asi.getAttributeInfo (a);
                // Both branches log the same message and return -1, so an ignored key fails the
                // call whatever its UID flag is.
                if (( isIgnore (boi_, a) ) &&
                    ( ai.getUID () == false ))
                {
                    logMsg (31000, 6, boi_.getAttrName (a));
                    
                    return -1;
                }
                else if (isIgnore (boi_, a))
                {
                    logMsg (31000, 6, boi_.getAttrName (a));
                    return -1;
                }
                objVal = boi_.getAttrValue (a);
                setMeth = ai.getSetMethodName ();
                trace (5, 31002, objVal.toString (), setMeth);
                
                // Float attributes are passed as primitive floats if so configured
                objName = boi_.getAttrDesc (a).getTypeName ();
                
                // Float handling matches setComponentGetKeys: the value is parsed to a primitive
                // float only when the type is Float and the property is "true".
                String keyCheck = PSFTGlobals.config.getProperty ("convertToPrimitiveFloat");
                try
                {
                    if (objName.equalsIgnoreCase ("Float") && keyCheck.equals ("true"))
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, Float.parseFloat (objVal.toString ()));
                    }
                    else
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, objVal);
                    }
                }
                catch (PSFTDynMethodInvokerException dmie)
                {
                    // The set failure is logged and rethrown, and keys set earlier remain on obj_.
                    logMsg (31002, 6, objVal.toString (), String.valueOf (a), setMeth);
                    throw dmie;
                }
            }
            // end while looping through bo scope
        }
        return 0;
    }

   // checks if all getKeys are provided
    public static boolean hasAllGetKeys(BusinessObjectInterface boi_) 
    throws CxObjectNoSuchAttributeException, PSFTASIRetrieverException {
      // Returns true only if at least one simple getKey attribute was seen and none of them is
      // ignored or blank. Example: getKeys A = "x" and B blank give false. An object with no
      // simple getKey attributes also yields false, because flag starts false.
      PSFTASIRetriever retriever = new PSFTASIRetriever();
      PSFTAppSpecInfo asi=null;
      PSFTAttributeInfo ai;
      int a;
      boolean flag = false;

      // There is no catch here, so a retrieval failure propagates to the caller as
      // PSFTASIRetrieverException.
      asi = retriever.retrieve(boi_.getName());
        
      for (a = 0; a < boi_.getAttrCount()-1; a++) {
        ai = asi.getAttributeInfo(a);
        // Child-object attributes are skipped before their getKey flag is read, so nested getKeys
        // never affect the result.
        if(isObjectType(boi_, a)) continue; // can't check object type get-Keys.
        if(!ai.getGetKey()) continue;
        // The first ignored or blank getKey is logged by attribute name, and it forces false even
        // if earlier getKeys passed.
        if(isIgnore(boi_,a)||boi_.isBlank(a)) {// found one missing. reset the return flag
            logMsg(31001, 6, boi_.getAttrName(a));
            flag = false;
            break;
        }
        flag = true;
               // found at least one getKey
      }
      return flag;
    }

    public static int copyComponentValues2Bo(Object obj_, BusinessObjectInterface boi_)
        throws CxObjectInvalidAttrException,
               CxObjectNoSuchAttributeException,
               PSFTDynMethodInvokerException

    {
        Object objVal;
        String getMeth;
        
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;

        // Unlike the key setters, a retrieval failure here is logged and returned as -1 instead of
        // being thrown.
        try
        {
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            logMsg ("ASI retriever Failed!", 6);
            
            return -1;
        }
        for (int a = 0; a < boi_.getAttrCount () - 1; ++a)
        {

            // skip attributes without app text and object types
            if (( getAppText (boi_, a) == null ) || (( getAppText (boi_, a) ).equals ("")) || ( isObjectType (boi_, a) ))
            {
                continue;
            }
            // Only simple attributes with non-empty application text reach this point. Each one is
            // read from the component through its get method name and then written into the
            // business object at the same position, overwriting the current value.
            getMeth = asi.getAttributeInfo (a).getGetMethodName ();
            trace (5, 31003, getMeth);
            
            try
            {
                // A get failure is logged and rethrown, while attributes earlier in the loop have
                // already been overwritten in boi_.
                objVal = PSFTDynMethodInvoker.get (obj_, getMeth);
            }
            catch (PSFTDynMethodInvokerException dmie)
            {
                logMsg (31003, 6, String.valueOf (a), getMeth);
                throw dmie;
            }

            boi_.setAttrValue (a, objVal);
        }
        // end for attribute count
        return 0;
    }
    
    
    public static int setCrossReferencingIds (BusinessObjectInterface boi_, Object obj_)
        throws CxObjectInvalidAttrException,
               CxObjectNoSuchAttributeException,
               PSFTASIRetrieverException,
               PSFTDynMethodInvokerException
    {
        // Walks the business object and its matching component object in step. Each non-ignored
        // child attribute with a get method yields a component collection to recurse into, and
        // each key attribute flagged UID is refreshed from the component into the business object.
        BusinessObjectInterface ichild;
        CxObjectContainerInterface coci;
        Object coll = null;
        String typeName;
        PSFTASIRetriever viewRetriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        PSFTAttributeInfo ai;

        trace (4, 34012, "setCrossReferencingIds for bo " + boi_.getName ());
        
        try
        {
            // A retrieval failure is rethrown before any attribute is touched.
            asi = viewRetriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            throw pae;
        }
        // for each attribute
        for (int i = 0; i < boi_.getAttrCount () - 1; ++i)
        {
            trace (5, "looping through attribute " +
                      Integer.toString (i) + " of total attribute count " +
                      Integer.toString (boi_.getAttrCount () - 1) +
                      " for bo " + boi_.getName ());
            
            // Only child-object attributes that are not ignored are descended into; simple
            // attributes fall through to the UID check below.
            if ((( isObjectType (boi_, i) )) && (!isIgnore (boi_, i)))
            {
                // OK, is a nested BO.  Is it single or multiple card?
                typeName = boi_.getAttrDesc (i).getTypeName ();
                ai = asi.getAttributeInfo (i);
                String getMethodName = ai.getGetMethodName ();
                // a null method name indicates there is no callable method
                if (getMethodName != null)
                {
                    try
                    {
                        trace (4, "calling getChildCollection with method " +
                                  getMethodName + " at position " +
                                  Integer.toString (i) + " on parent object " +
                                  boi_.getName ());
                        
                        // A failure fetching the child collection is logged with the attribute
                        // position and rethrown, which ends the whole recursive walk.
                        coll = PSFTDynMethodInvoker.getChildCollection (obj_, getMethodName);
                    }
                    catch (PSFTDynMethodInvokerException dmie)
                    {
                        logMsg (31003, 6, String.valueOf (i), getMethodName);
                        throw dmie;
                    }
                    if (coll != null)
                    {
                        // for each object in the child collection
                        // call setCrossReferencingIds
                        if (isContainerType (boi_, i))
                        {
                            // For multiple cardinality, the container's children are paired with
                            // collection items by position in setChildCrossReferencingIds.
                            coci = (CxObjectContainerInterface) boi_.getAttrValue (i);
                            trace (5, "Collection NOT NULL. Calling setChildCrossReferencingIds on N card object " + boi_.getName () + " at position " + Integer.toString (i));
                            
                            PSFTUtility.setChildCrossReferencingIds (coci, coll);
                        }
                        else
                        {
                            // For single cardinality, the lone child is paired with item 0 of the
                            // collection; a null child skips the recursion.
                            ichild = (BusinessObjectInterface) boi_.getAttrValue (i);
                            trace (5, "Single Card NOT NULL. Calling setCrossReferencingIds from setChildCrossReferencingIds for single card object " + ichild + " at position " + Integer.toString (i));
                            
                            if (ichild != null)
                                PSFTUtility.setCrossReferencingIds (ichild, PSFTDynMethodInvoker.getItem (coll, 0L));
                        }
                    }
                }
            }
            // This check runs for every attribute in range, including child attributes that were
            // handled above.
            ai = asi.getAttributeInfo (i);
            // if the attribute is a key and the uid is set to true
            if (( isKey (boi_, i) ) && (( ai.getUID () )))
            {
                trace (5, "Simple Attribute.  Attribute is a isKey and UID=true.  Retrieving method name from attribute " + boi_.getAttrName (i) + " in method setCrossReferencingIds.");
                String getMethodName = ai.getGetMethodName ();
                Object objVal;
                try
                {
                    // A failed get here returns -1 immediately instead of rethrowing. Children and
                    // attributes processed earlier stay updated.
                    objVal = PSFTDynMethodInvoker.get (obj_, getMethodName);
                }
                catch (PSFTDynMethodInvokerException dmie)
                {
                    logMsg (31003, 6, String.valueOf (i), getMethodName);
                    return -1;
                }
                trace (5, "setting value " + objVal.toString () + " to attribute " + boi_.getAttrName (i) + " in method setCrossReferencingIds");
                
                // store the value into the business object.
                boi_.setAttrValue (i, objVal);
            }
        }
        trace (5, 34013, "setCrossReferencingIds for bo " + boi_.getName ());
        
        return 0;
    }
    
    public static void setChildCrossReferencingIds (CxObjectContainerInterface coci_, Object obj_)
        throws CxObjectNoSuchAttributeException,
               PSFTASIRetrieverException,
               CxObjectInvalidAttrException,
               PSFTDynMethodInvokerException
    {
        // Pairs the i-th business object in the container with the i-th item of the component
        // collection, so both must share the same order. A null child skips its item without
        // shifting the pairing; for example, children [A, null, C] are matched with items 0 and 2.
        trace (5, 34012, "setChildCrossReferencingIds");
        
        BusinessObjectInterface ichild;
        for (int i = 0; i < coci_.getObjectCount (); ++i)
        {
            trace (4, "calling getObject on collection at position " +
                      Integer.toString (i) + " of " +
                      Integer.toString (coci_.getObjectCount () - 1));
            
            // getObject logs a null child before returning it, and the null is handled by the
            // branch below.
            ichild = PSFTUtility.getObject (coci_, i);
            if (ichild != null)
            {
                trace (4, "Child object " + ichild.getName () + " not null.  Calling setCrossReferencingIds on object with count number of " + Integer.toString (i));
                
                // The recursive call's status code is ignored, so a -1 from a child does not stop
                // the remaining children.
                PSFTUtility.setCrossReferencingIds (ichild, PSFTDynMethodInvoker.getItem (obj_, i));
            }
            else
            {
                trace (4, "Child object is  null. ");
            }
        }
        
        trace (5, 34013, "setChildCrossReferencingIds");
        
    }
    public static Object findCollItem (BusinessObjectInterface boi_, Object coll, long count)
        throws PSFTDynMethodInvokerException
    {
        // Linear search over items 0 to count - 1 of coll for the first item whose key values
        // match boi_ according to compareItemWithBo. It returns null when nothing matches or when
        // count is zero or less.
        Object objItem;
        for (int i = 0; i < count; i++)
        {
            try
            {
                objItem = PSFTDynMethodInvoker.getItem (coll, i);
            }
            catch (PSFTDynMethodInvokerException pdmie)
            {
                // A failure reading an item is passed straight to the caller.
                throw pdmie;
            }
            if (PSFTUtility.compareItemWithBo (boi_, objItem))
            {
                // it is positioned now on the item corresponding to the bo
                return objItem;
            }
        }
        return null;
    }
    // *
    // Compares the key attributes of a business object with an item in
    // an appserver collection.
    // Uses the get method name from the application specific info to
    // retrieve the data from the item, using reflection.
    //
    // @return true if matches, else false
    // @param boi_ a BusinessObjectInterface from WBI
    // @param obj_ an item from PeopleSoft
    public static boolean compareItemWithBo (BusinessObjectInterface boi_, Object obj_)
        throws PSFTDynMethodInvokerException
    {
        // Every non-ignored key attribute in range must equal the item's value read through that
        // attribute's get method name; the first difference returns false.
        Object objVal = null;
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        String setMeth;
        int i_offset = 0;
        CxObjectAttr attr;
        try
        {
            // A retrieval failure is logged and reported as no match rather than thrown.
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            logMsg (90007, 6);
            return false;
        }
        for (int i = 0; ( ( i + i_offset ) < ( boi_.getAttrCount () - 1 ) ); i++)
        {
            try
            {
                attr = boi_.getAttrDesc (i + i_offset);
                if (attr.isKeyAttr ())
                {
                    // An ignored key is treated as a mismatch, so an object with an ignored key
                    // never matches any item.
                    if (isIgnore (boi_, i + i_offset))
                    {
                        return false;
                    }
                    setMeth = asi.getAttributeInfo (i + i_offset).getGetMethodName ();
                    // Float attributes are compared as Float objects
                    if (( attr.getTypeName () ).compareToIgnoreCase ("float") != 0)
                    {
                        try
                        {
                            objVal = PSFTDynMethodInvoker.get (obj_, setMeth);
                            Object bboVal = boi_.getAttrValue (i + i_offset);
                            if (!((String) bboVal).equals (objVal))
                            {
                                return false;
                            }

                        }
                        catch (PSFTDynMethodInvokerException pdmie)
                        {
                            throw pdmie;
                        }
                    }
                    else
                    {
                        // For Float keys, the business object's text is parsed into a Float.
                        // Unparsable text is logged and reported as PSFTDynMethodInvokerException.
                        String m = (String) boi_.getAttrValue (i + i_offset);
                        Float nm1 = null;
                        try
                        {
                            nm1 = new Float (m);
                        }
                        catch (Exception ex2)
                        {
                            JavaConnectorUtil.logMsg ("invalid attribute value:" + ex2.toString ());
                            throw new PSFTDynMethodInvokerException ();
                        }

                        Float nm0 = null;
                        try
                        {
                            objVal = PSFTDynMethodInvoker.get (obj_, setMeth);
                            // The item's value must already be a Float, or there is no match.
                            // Values compare by number, so "2.50" matches 2.5f.
                            if (objVal instanceof Float)
                            {
                                nm0 = (Float) objVal;
                            }
                            else
                            {
                                return false;
                            }
                            if (nm1.compareTo (nm0) != 0)
                            {
                                return false;
                            }
                        }
                        catch (PSFTDynMethodInvokerException pdmie)
                        {
                            throw pdmie;
                        }

                    }
                }
                // end if the attribute is a key
            }
            catch (CxObjectNoSuchAttributeException cax)
            {
                // A descriptor failure is logged with the position and object name, and it counts
                // as no match.
                logMsg (90000, 6, Integer.toString (i + i_offset), boi_.getName ());
                
                return false;
            }
        }
        // Every key in range matched. An object without key attributes therefore matches any item.
        return true;
    }
    
    public static BusinessObjectInterface findContainerObject (CxObjectContainerInterface coci_, Object obj)
        throws PSFTDynMethodInvokerException
    {
        // Works in the opposite direction to findCollItem: it scans the container's business
        // objects for the first whose keys match the single component item obj, and returns null
        // when none does.
        int size = coci_.getObjectCount ();
        BusinessObjectInterface boi = null;
        int position = 0;
        try
        {
            
            for (position = 0; position < size; ++position)
            {
                boi = PSFTUtility.getObject (coci_, position);
                if (compareItemWithBo (boi, obj))
                {
                    return boi;
                }
            }
        }
        catch (CxObjectNoSuchAttributeException cax)
        {
            // A container lookup failure is logged and ends the search with null.
            logMsg (90000, 6, Integer.toString (position), boi.getName ());
            
        }
        return null;
    }
    
    public static void trace (int level, String message)
    {
        // Output is written only when tracing is enabled at the given level.
        if (JavaConnectorUtil.isTraceEnabled (level))
        {
            JavaConnectorUtil.traceWrite (level, message);
            
        }
    }
    public static void trace (int level, int msgNum)
    {
        String msg = null;
        // The numbered message is built before the level check, so it is built even when tracing
        // is off at this level.
        msg = generateMsg (msgNum, 4);
        if (JavaConnectorUtil.isTraceEnabled (level))
        {
            JavaConnectorUtil.traceWrite (level, msg);
            
        }
        
    }
    public static void trace (int level, int msgNum, String parm)
    {
        String msg = null;
        // One parameter is substituted into message msgNum before the level check.
        msg = generateMsg (msgNum, 4, parm);
        if (JavaConnectorUtil.isTraceEnabled (level))
        {
            JavaConnectorUtil.traceWrite (level, msg);
            
        }
    }
    public static void trace (int level, int msgNum, String parm0, String parm1)
    {
        String msg = null;
        // Two parameters are substituted, in order, into message msgNum.
        msg = generateMsg (msgNum, 4, parm0, parm1);
        if (JavaConnectorUtil.isTraceEnabled (level))
        {
            JavaConnectorUtil.traceWrite (level, msg);
            
        }
    }
    public static void trace (int level, int msgNum, String parm0, String parm1, String parm2)
    {
        // does nothing
    }
    
    public static void trace (int level, int msgNum, Vector mv)
    {
        // does nothing
    }
    public static void logMsg (String msg)
    {
        // Passes the text through to the connector log unchanged.
        JavaConnectorUtil.logMsg (msg);
    }
    public static void logMsg (String msg, int logType)
    {
        // Passes the text to the connector log with the given log type.
        JavaConnectorUtil.logMsg (msg, logType);
    }
    public static void logMsg (int msgNum, int logType)
    {
        int numParms = 0;
        int level = 0;
        Vector mv = null;
        // Builds the numbered message with no parameters and level 0, then logs it at the
        // connector's default level.
        JavaConnectorUtil.logMsg (JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv));
    }

    public static void logMsg (int msgNum, int logType, int logLevel)
    {
        int numParms = 0;
        int level = 0;
        Vector mv = null;
        // Same as the two-argument form, but the built message is logged at logLevel.
        JavaConnectorUtil.logMsg (JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv), logLevel);
    }

    public static void logMsg (int msgNum, int logType, String parm)
    {
        int numParms = 1;
        int level = 0;
        Vector mv = new Vector (1);
        mv.add (parm);
        // The single parameter goes into a one-element Vector, with numParms set to 1 to match.
        JavaConnectorUtil.logMsg (JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv));
    }

    
    public static void logMsg (int msgNum, int logType, String parm, int logLevel)
    {
        int numParms = 1;
        int level = 0;
        Vector mv = new Vector (1);
        mv.add (parm);
        // Single-parameter message logged at an explicit logLevel.
        JavaConnectorUtil.logMsg (JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv), logLevel);
    }



    public static void logMsg (int msgNum, int logType, String parm0, String parm1)
    {
        int numParms = 2;
        int level = 0;
        Vector mv = new Vector (2);
        mv.add (parm0);
        mv.add (parm1);
        // Parameters are added in order, so parm0 fills the message's first slot and parm1 the
        // second.
        JavaConnectorUtil.logMsg (JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv));
    }
    public static void logMsg (int msgNum, int logType, String parm0, String parm1, String parm2)
    {
        // does nothing
    }
    
    public static void logMsg (int msgNum, int logType, Vector mv)
    {
        // does nothing
    }
    public static void logMsg (CxExceptionObject s)
    {
        // Logs only the exception object's message text.
        JavaConnectorUtil.logMsg (s.getMsg ());
    }
    public static String generateMsg (int msgNum, int logType)
    {
        // Builds the message with no parameters and level 0.
        return JavaConnectorUtil.generateMsg (msgNum, logType, 0, 0, null);
    }
    public static String generateMsg (int msgNum, int logType, String parm)
    {
        int numParms = 1;
        int level = 0;
        Vector mv = new Vector (1);
        mv.add (parm);
        // Returns the built text instead of logging it; the trace overloads rely on this.
        return JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv);
    }
    
    public static String generateMsg (int msgNum, int logType, String parm0, String parm1)
    {
        int numParms = 2;
        int level = 0;
        Vector mv = new Vector (2);
        mv.add (parm0);
        mv.add (parm1);
        // The two-parameter text is returned for tracing in the same order as the logMsg overload.
        return JavaConnectorUtil.generateMsg (msgNum, logType, level, numParms, mv);
    }
    
    // * 
    //Copies the values of a BO to a Component.
    //@param obj_ the component to set
    //@param boi_ the business object to read data from
    //@return <code>int</code> an integer status code. 0 is OK, -1 is ERROR.
    //@throws CxObjectInvalidAttrException
    //@throws CxObjectNoSuchAttributeException
    public static int copyBoValues2Component (Object obj_, BusinessObjectInterface boi_)
        throws CxObjectInvalidAttrException,
               CxObjectNoSuchAttributeException
    {
        // set the values
        String objName;
        Object objVal;
        String setMeth;
        PSFTAttributeInfo ai;
        // Copies simple attributes that have non-empty application text and are neither ignored
        // nor keys from the business object into the component through set methods. Key attributes
        // are never written here.
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        try
        {
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            // A retrieval failure is logged and returned as -1.
            logMsg (9007, 6);
            return -1;
        }
        // iterate over bo attributes
        for (int a = 0; a < boi_.getAttrCount () - 1; ++a)
        {
            if (( getAppText (boi_, a) == null ) || (( getAppText (boi_, a) ).equals ("")))
            {
                continue;
            }
            // skip nested objects - we want to set attrs from within scope of
            // the BO at this point
            if (!isObjectType (boi_, a))
            {
                // skip ignored and key attributes
                if (isIgnore (boi_, a))
                {
                    continue;
                }
                if (isKey (boi_, a))
                {
                    continue;
                }
                objVal = boi_.getAttrValue (a);
                
                ai = null;
                ai = asi.getAttributeInfo (a);
                setMeth = ai.getSetMethodName ();
                trace (5, 31002, objVal.toString (), setMeth);
                // An attribute whose application info gives no set method name is traced and
                // skipped, and it does not fail the copy.
                if (( setMeth == null ) || ( setMeth.length () == 0 ))
                {
                    trace (5, 31004, String.valueOf (a), boi_.getName ());
                    
                    continue;
                }
                
                // if objName is "Float" then we need to check to see
                // if we need to pass the value as a primitive or
                // a Float object.
                objName = boi_.getAttrDesc (a).getTypeName ();
                // Float values are passed as a primitive float only when the property is "true",
                // as in the key setters.
                String keyCheck = PSFTGlobals.config.getProperty ("convertToPrimitiveFloat");
                try
                {
                    if (objName.equalsIgnoreCase ("Float") && keyCheck.equals ("true"))
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, Float.parseFloat (objVal.toString ()));
                    }
                    else
                    {
                        PSFTDynMethodInvoker.set (obj_, setMeth, objVal);
                    }
                }
                catch (PSFTDynMethodInvokerException dmie)
                {
                    // A set failure stops the copy with -1, and component fields set earlier keep
                    // their new values.
                    logMsg (31002, 6, String.valueOf (objVal), String.valueOf (a), setMeth);
                    return -1;
                }
            }
            // end while looping through bo scope
        }
        return 0;
    }
    
    public static int setEventKeys2BO (BusinessObjectInterface boi_, String Event_)
    {
        trace (5, "Entering Method SetEventKeys2BO");
        String key, value;
        int i;
        // first char separates key from value, the rest separate the pairs
        String keyNameValPairDelimiters = PSFTGlobals.config.getProperty ("eventKeyDelimiters");
        // The first character of eventKeyDelimiters separates a key from its value, and the
        // remaining characters separate pairs. Example: with "=;" the event
        // "EMPLID=1001;EMPL_RCD=0" sets EMPLID to "1001" and EMPL_RCD to "0". The property must be
        // present and non-empty.
        char keyValDelim = keyNameValPairDelimiters.charAt (0);
        String delims = keyNameValPairDelimiters.substring (1);
        StringTokenizer st = new StringTokenizer (Event_, delims);
        // while all tokens in the event string are exhausted
        while (st.hasMoreTokens ())
        {
            String nameValPair = st.nextToken ();
            // The pair is split at the first key delimiter only, so a value may itself contain it:
            // "A=b=c" sets A to "b=c". A pair without any delimiter fails the whole call with -1.
            if (( i = nameValPair.indexOf (keyValDelim) ) != -1)
            {
                key = nameValPair.substring (0, i);
                value = nameValPair.substring (i + 1);
            }
            else
            {
                logMsg ("Invalid format of Key Name/value Detected in the event " + Event_, 6);
                return -1;
            }
            try
            {
                // Values are stored as Strings by attribute name. An unknown name or an invalid
                // value returns -1, and pairs set earlier remain set. An empty event string sets
                // nothing and returns 0.
                boi_.setAttrValue (key, value);
            }
            catch (CxObjectNoSuchAttributeException cax)
            {
                logMsg (90000, 6, key, boi_.getName ());
                return -1;
            }
            catch (CxObjectInvalidAttrException ca)
            {
                logMsg (90000, 6, key, boi_.getName ());
                return -1;
            }
        } // end while
        trace (5, "Exiting Method SetEventKeys2BO");
        
        return 0;
    }
    
    public static int setToDefaults (BusinessObjectInterface boi_)
    {
        // Resets each simple attribute in range to its declared default and leaves child objects
        // untouched. The first failure is logged and returns -1, with earlier attributes already
        // reset.
        for (int i = 0; i < boi_.getAttrCount () - 1; ++i)
        {
            try
            {
                if (!( isObjectType (boi_, i) ))
                {
                    boi_.setAttrValue (i, boi_.getDefaultAttrValue (i));
                }
            }
            catch (CxObjectNoSuchAttributeException cax)
            {
                logMsg (90000, 6, Integer.toString (i), boi_.getName ());
                return -1;
            }
            catch (CxObjectInvalidAttrException ca)
            {
                logMsg (90000, 6, Integer.toString (i), boi_.getName ());
                return -1;
            }
        }
        return 0;
    }

    public static String getEffDateFromBO (BusinessObjectInterface boi_)
        throws CxObjectNoSuchAttributeException,
               PSFTASIRetrieverException
    {
        // returns the value of the last effective dated attribute, or null
        String effDate = null;
        PSFTASIRetriever retriever = new PSFTASIRetriever ();
        PSFTAppSpecInfo asi = null;
        PSFTAttributeInfo ai = null;
        try
        {
            asi = retriever.retrieve (boi_.getName ());
        }
        catch (PSFTASIRetrieverException pae)
        {
            throw pae;
        }
        for (int i = 0; i < boi_.getAttrCount () - 1; i++)
        {
            // The effective-dated flag comes from the application info at the same position. The
            // cast assumes the flagged attribute holds a String, and a null value there sets
            // effDate back to null.
            ai = asi.getAttributeInfo (i);
            if (ai.getEffectiveDated ())
            {
                // found it
                trace (5, "EffDated Attribute found at " + i);
                effDate = (String) boi_.getAttrValue (i);
            }
        }
        return effDate;
    }
    public static String logOrTraceSessionMessageString (ISession session, boolean isLog)
    {
        trace (5, 34012, "logOrTraceSessionMessageString");
        String msgString = "";
        
        IPSMessageCollection psMsgCol = null;
        
        // Each message in the session's collection is formatted with its set number, message
        // number, type and text. It is then sent to the log or to trace level 5 depending on
        // isLog, and appended to the returned string.
        psMsgCol = session.getPSMessages ();
        if (psMsgCol != null)
        {
            trace (5, "logOrTraceSessionMessageString - Message Collection not null. ");
            String instr = "";
            long numMsg = psMsgCol.getCount ();
            IPSMessage msgItem = null;
            for (int i = 0; i < numMsg; i++)
            {
                msgItem = psMsgCol.item (i);
                instr = new StringBuffer ().append ( " Msg. Set Number:  " ).append ( msgItem.getMessageSetNumber () ).toString ();
                instr = new StringBuffer ().append ( instr ).append ( " Msg. Number:  " ).append ( msgItem.getMessageNumber () ).toString ();
                instr = new StringBuffer ().append ( instr ).append ( ", Msg. Type " ).append ( msgItem.getType () ).toString ();
                instr = new StringBuffer ().append ( instr ).append ( ", Message: " ).append ( msgItem.getText () ).toString ();
                instr = new StringBuffer ().append ( instr ).append ( "\n" ).toString ();
                if (isLog)
                {
                    PSFTUtility.logMsg ( instr );
                }
                else
                {
                    trace (5, instr);
                }
                msgString = msgString.concat (instr);
                instr = "";
            }
            // The collection is cleared after reading, so a later call returns only messages added
            // since. A null collection yields an empty string.
            psMsgCol.deleteAll ();
        }
        else
        {
            trace (5, "logOrTraceSessionMessageString - PsMessageCollection is Null ");
        }
        
        trace (5, 34013, "logOrTraceSessionMessageString");
        return msgString;
    }

}
