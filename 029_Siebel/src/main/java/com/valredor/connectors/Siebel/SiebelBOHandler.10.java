package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPropSetToBusObjFailedException;
import com.valredor.connectors.Siebel.Exceptions.SiebelRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSynchronizeException;
import com.valredor.connectors.Siebel.Exceptions.SiebelUpdateException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import java.util.Hashtable;

/**
 * Maps connector business objects to and from Siebel hierarchical property sets. It runs
 * integration object operations on a business service, and every failure is logged and rethrown as
 * a Siebel*Exception.
 */
public class SiebelBOHandler extends CWConnectorBOHandler
{
    
    /**
     * This method handle Upsert with "Integration Object" as ObjectType
     * Returns 1 if upsert is successful; failures are thrown as SiebelUpdateException
     * @param cwconnBusinessObject
     * @param siebelDataBean
     * @param busServiceName
     * @return int
     * @throws SiebelUpdateException
     */
    
    public int doIntObjUpsert(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
        throws SiebelUpdateException 
    {
        SiebelUtility.traceMethodEntrance();
        int status = 1; 
        SiebelPropertySet spsInput= new SiebelPropertySet();  // property set that will contain input property set to be passed to invokemethod
        SiebelPropertySet spsOutput= new SiebelPropertySet(); //property set that will contain output property set return after calling invokemethod
        SiebelPropertySet spsinternal= null; // property set internally constructed for operating the business object for both input and output
        
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false); 
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelUpdateException();
        }
        // The SiebelMessage set goes in as a child of an otherwise empty input set, which is the
        // shape the service call receives.
        spsInput.addChild(spsinternal);
        
        try
        {
            // The business object's verb is passed as the service method name, so the business
            // service must expose a method with exactly that name.
            siebelDataBean.getService(busServiceName).invokeMethod(cwconnBusinessObject.getVerb(),spsInput,spsOutput);
        }
        catch(SiebelException ex)
        {
        	// The stack trace is printed before logging, and the Siebel error text goes into the
        	// log as message 35087.
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage()); //Siebel Exception message
            throw new SiebelUpdateException();        
        } 
        
        /* Remove all the attributes of the business object which do not have 
        a value */
        try
        {
            // Pruning happens after the call, so empty attributes were already sent to Siebel.
            // Only the mapping of the response sees the pruned object.
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelUpdateException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelUpdateException();        
        } 
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            // The boolean result is not used here. Upsert returns 1 whenever no exception is
            // thrown, even when Siebel returns no record.
            propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelUpdateException();
        }     
        
        SiebelUtility.traceMethodExit();
        return status;
    }
    
    /**
     * This method handles  Query By ID  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelRetrieveException
     */
    
    public int doIntObjQueryById(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
    throws SiebelRetrieveException
    {
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsinternal= null;
        /* Remove all the attributes of the business object which do not have 
        a value */
        try
        {
            // Pruning happens before the input is built, so attributes without a value are not
            // sent. This must stay ahead of constructInputPropSet.
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        } 
        
        // Construct Property Set
        SiebelPropertySet spsin=new SiebelPropertySet();
        SiebelPropertySet spsout=new SiebelPropertySet();
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,true,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelRetrieveException();
        }
        
        //Perform Query ById
        
        try
        {
            // The verb is fixed as "QueryById" regardless of the business object's verb. The
            // property set is passed directly rather than wrapped as a child, because query mode
            // builds only a PrimaryRowId property.
            siebelDataBean.getService(busServiceName).invokeMethod("QueryById",spsinternal,spsout);
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelRetrieveException();        
        }
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsout,false);
           
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelRetrieveException();
        }
        
        SiebelUtility.traceMethodExit();
        
        // -1 means Siebel returned no matching record, while failures are thrown as
        // SiebelRetrieveException.
        if(!success)
            status = -1;
        return status;
       
    }
    
    
    /**
     * This method handles  Query By Example  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelRetrieveException
     */
    
    public int doIntObjQueryByExample(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName)
    throws SiebelRetrieveException
    {
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsInput=new SiebelPropertySet(); // Property set that contains input Property set which will be passed to invoke method
        SiebelPropertySet spsOutput=new SiebelPropertySet(); // Property set that contain output property set returned by invoke method
        SiebelPropertySet spsinternal= null; // Property set that is constructed internally for operating the business object for both input and output
        
        //Remove Attributes that dont have any value from the business object
        try
        {
            // Pruning before the input is built keeps empty attributes out of the example record,
            // so they do not narrow the query.
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelRetrieveException();        
        } 
        
        //Construct spsinternal from business object
        
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelRetrieveException();
        }
        // The SiebelMessage set is nested under the input set, matching the layout used for Upsert
        // and Synchronize.
        spsInput.addChild(spsinternal);
        //call invokemethod by passing appropriate input and output property sets    
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod(cwconnBusinessObject.getVerb(),spsInput,spsOutput);  
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelRetrieveException();        
        }
        
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        // Update the business object from the spsOutput
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelRetrieveException();
        }
        
        // -1 means the response held no record, while errors are thrown as
        // SiebelRetrieveException.
        if(!success)
            status = -1;  
        
        SiebelUtility.traceMethodExit();
        return status;
        
    }
    
    
    /**
     * This method handles  Synchronize  with "Integration Object" as ObjectType
     * @param cwconnBusinessObject  
     * @param siebelDataBean
     * @param busServiceName
     * @return
     * @throws SiebelSynchronizeException 
     */
    
    public int doIntObjSynchronize(CWConnectorBusObj cwconnBusinessObject,SiebelDataBean siebelDataBean,String busServiceName) 
    throws SiebelSynchronizeException 
    {
        SiebelUtility.traceMethodEntrance();
        int status = 1;
        
        SiebelPropertySet spsInput=new SiebelPropertySet(); // Property set that contains input Property set which will be passed to invoke method
        SiebelPropertySet spsOutput=new SiebelPropertySet(); // Property set that contain output property set returned by invoke method
        SiebelPropertySet spsinternal= null; // Property set that is constructed internally for operating the business object for both input and output
        
        //Construct spsinternal from business object
        try
        {
            spsinternal=constructInputPropSet(cwconnBusinessObject,false,false);
        }
        catch(SiebelPropSetFailedException spsf)
        {
            SiebelUtility.logMsg(35129,6); //Constructing Siebel property set failed.
            throw new SiebelSynchronizeException();
        }
        // The SiebelMessage goes in as a child of the input set. The method name is fixed as
        // "Synchronize" regardless of the verb.
        spsInput.addChild(spsinternal);
        
        //call invokemethod by passing appropriate input and output property sets    
        try
        {
            siebelDataBean.getService(busServiceName).invokeMethod("Synchronize",spsInput,spsOutput);  
        }
        catch(SiebelException ex)
        {
        	CWConnectorUtil.printStackTrace(ex);
            SiebelUtility.logMsg(35087,6,ex.getErrorMessage());//Siebel Exception message
            throw new SiebelSynchronizeException();        
        }
        
        //Remove all the attributes of the business object which do not have 
        //a value
        try
        {
            // Pruning follows the Synchronize call, so the full object including empty attributes
            // was already sent.
            cwconnBusinessObject.prune();
        }
        catch(WrongAttributeException wae)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName()); //Error while Pruning Business Object
            throw new SiebelSynchronizeException();        
        }
        catch(AttributeNotFoundException anfe)
        {
            SiebelUtility.logMsg(35061,6,cwconnBusinessObject.getName());//Error while Pruning Business Object
            throw new SiebelSynchronizeException();        
        } 
        
        
        // Update the business object from the spsOutput
        boolean success=SiebelASIConstants.OUTPUTPROP_SET;
        
        try
        {
            success = propSetToBusObjDataHandler(cwconnBusinessObject, spsOutput,false);
        }
        catch(SiebelPropSetToBusObjFailedException spsbf)
        {
            SiebelUtility.logMsg(35130,6); //Constructing business object by parsing property set failed.
            throw new SiebelSynchronizeException();
        }
        
        // Synchronize reports "no record returned" as 0, while the query methods use -1 for the
        // same case.
        if(!success)
            status = 0;  
        
        SiebelUtility.traceMethodExit();
        return status;
        
    }
    
    
    /**
     *  This method constructs the input property set which has to the passed
     *  to Invoke method.
     *  The property set that is constructed is something like this for instance
     <?xml version="1.0" encoding="UTF-16"?>
     <PropertySet>
     <Property displayname="SiebelMessage" name="IntObjectFormat" value="Siebel Hierarchical" />
     <Property displayname="SiebelMessage" name="MessageType" value="Integration Object" />
     <Property displayname="SiebelMessage" name="MessageId" value="" />
     <Property displayname="SiebelMessage" name="IntObjectName" value="" />
     <PropertySet>
     <Property displayname="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" name="" value="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" />
     <PropertySet>
     <Property displayname="Siebel Hierarchy Root IO S1 (Root)" name="" value="Siebel Hierarchy Root IO S1 (Root)" />
     <Property displayname="Complex Field 1 Order Attachment IO" name="Complex Field 1 Order Attachment IO" value="Modified value" />
     <Property displayname="Complex Field 2 Order Attachment IO" name="Complex Field 2 Order Attachment IO" value="001-915925" />
     <Property displayname="Complex Field 3 Order Attachment IO" name="Complex Field 3 Order Attachment IO" value="1-QSOK" />
     <Property displayname="Simple Field 1 Order Attachment IO" name="Simple Field 1 Order Attachment IO" value="Simple Field 1_90388" />
     <Property displayname="Simple Field 2 Order Attachment IO" name="Simple Field 2 Order Attachment IO" value="Simple Field 2_2" />
     <PropertySet>
     <Property displayname="ListOfASI Simple Order Attachment IOPropertySet" name="" value="ListOfSiebel Hierarchy Root IO S1 (Root)PropertySet" />
     <PropertySet>
     <Property displayname="ASI Simple Order Attachment IO" name="" value="ASI Simple Order Attachment IO" />
     <Property displayname="Child1 Simple Field 1 Order Attachment IO" name="Child1 Simple Field 1 Order Attachment IO" value="Child1 Simple Field 1_21648" />
     <Property displayname="Child1 Simple Field 2 Order Attachment IO" name="Child1 Simple Field 2 Order Attachment IO" value="Child1 Simple Field 2_5762" />
     </PropertySet>
     </PropertySet>
     </PropertySet>
     </PropertySet>
     *
     * @param busObj
     * @param isQuery
     * @param restrictToKeys
     * @return
     * @throws SiebelPropSetFailedException
     */
    
    public SiebelPropertySet constructInputPropSet(CWConnectorBusObj busObj,boolean isQuery,boolean restrictToKeys)
    throws SiebelPropSetFailedException
    {
        // Every error inside is logged and rethrown as SiebelPropSetFailedException, so callers
        // see one exception type.
        SiebelUtility.traceMethodEntrance();
        SiebelPropertySet mainPS = new SiebelPropertySet();
        SiebelPropertySet listOfICPS=null; // ListOfICPS PropertySet
        SiebelPropertySet icPS=null; //IC property set
        
        SiebelAppSpecInfo boasi=null;
        SiebelASIRetriever boasiRetriever = new SiebelASIRetriever();
        SiebelAppSpecInfo iasi=null;
        SiebelASIRetriever iasiRetriever = new SiebelASIRetriever();
        
        //Retrieve the ASI table for this business object
        try
        {
            boasi = boasiRetriever.retrieve(busObj.getName());
        }
        catch (SiebelASIRetrieverException gae)
        {
            SiebelUtility.logMsg(35119,6); //Retrieving Application Specific Information failed.
            throw new SiebelPropSetFailedException();
        }
        
        //Retrieve the Integration Object name and IC Name from the ASI Table
        String IOName=null;
        String ICName=null;
        // The "IO" and "IC" entries are read from the business object's ASI table. The IO name is
        // used only outside query mode.
        Hashtable boht = boasi.getBusObjASItable();
        IOName = (String)boht.get("IO");
        ICName = (String)boht.get("IC");
        
        // In query mode the result holds only a PrimaryRowId property. It has no type, no
        // SiebelMessage header and no children, and restrictToKeys has no effect.
        if(isQuery)
        {
        	boolean foundPrimaryKey = false;
            //Find the first attribute that is of type PrimaryRowId
            
            for(int i = 0; i < busObj.getAttrCount()-1; i++)
            {            
                // ASI attribute info is looked up by the same index as the business object
                // attribute, so the ASI attribute order must match the business object attribute
                // order. Only the first attribute flagged isPrimaryRowId is used.
                if(boasi.getAttributeInfo(i).isPrimaryRowId)
                {
                	foundPrimaryKey = true;
                	// A PrimaryRowId attribute marked ignore cannot be used as the query key. This
                	// fails with 35151 instead of falling through to a later attribute.
                	if(busObj.isIgnore(i))
                	{
                		SiebelUtility.logMsg(35151, 6);
                		throw new SiebelPropSetFailedException();
                	}
                    String attribValue = null;
                    try
                    {
                        attribValue = busObj.getStringValue(i);
                    }
                    catch(AttributeNotFoundException anfe)
                    {
                        //Attribute not found
                        SiebelUtility.logMsg(35072,6,busObj.getName(),Integer.toString(i)); //Attribute Not Found
                        throw new SiebelPropSetFailedException();
                    }
                    catch(WrongAttributeException ex)
                    {
                        //Wrong Attribute Type
                        SiebelUtility.logMsg(35073,6,busObj.getName(),Integer.toString(i));//Wrong Attribute Type.
                        throw new SiebelPropSetFailedException();
                    }
                    mainPS.setProperty("PrimaryRowId",attribValue);
                    break;
                }
            }
            // Query mode fails with 35152 when no attribute is flagged as PrimaryRowId, so a
            // QueryById is never sent without a key.
            if(!foundPrimaryKey)
            {
            	SiebelUtility.logMsg(35152, 6);
            	throw new SiebelPropSetFailedException();
            }
        }
        else 
        {
            // Set Some Property values in Main Property Set
            mainPS.setType("SiebelMessage"); 
            mainPS.setProperty("IntObjectFormat","Siebel Hierarchical");
            mainPS.setProperty("MessageType","Integration Object");
            mainPS.setProperty("MessageId","");
            mainPS.setProperty("IntObjectName",IOName);
            
            // The prefix is joined with no space, so an IO named "Siebel Hierarchy Root IO S1
            // (Root)" gives the type "ListOfSiebel Hierarchy Root IO S1 (Root)".
            String listString = "ListOf"+IOName; // List Of Siebel Hierarchy Root IO
            CWConnectorUtil.generateAndTraceMsg(5,35156,0,listString); // ListOf property = {0}
            
            // Construct ListOf (IO Name) Property Set
            listOfICPS=new SiebelPropertySet();
            listOfICPS.setType(listString);
            
            // Construct IC property set
            
            icPS = new SiebelPropertySet();
            icPS.setType(ICName);
            
            //Put Key Attributes and attributes with values into the IC property Set
            for(int i=0;i<busObj.getAttrCount()-1;i++)
            {
                try
                {
                    // If the flag indicate only to restrict to keyattributes
                    // and the attribute is not a key specfied in method scope
                    // don't set the property
                    if(restrictToKeys && !busObj.isKeyAttr(i))
                    {    continue;}
                    
                    //Check whether the attribute is ignored or an object.
                    if(busObj.isIgnore(i) || busObj.isObjectType(i))
                    {
                        // If the attribute is a non-ignored multiple-cardinality object,
                        // add a ListOf property set for its child objects.
                        if(busObj.isMultipleCard(i) && (!busObj.isIgnore(i)))
                        {
                            // Retrieve the multiobjectname and corresponding ASI information
                            String multiObjName = busObj.getTypeName(i);
                            iasi=null;
                            try
                            {
                                iasi =iasiRetriever.retrieve(multiObjName);
                            }
                            catch (SiebelASIRetrieverException gae)
                            {
                                SiebelUtility.logMsg(35119,6);
                                throw new SiebelPropSetFailedException();
                            }                      
                            
                            // Retrieve the IC name for the corresponding business object
                            Hashtable iaht = iasi.getBusObjASItable();
                            String multiObjICName = (String)iaht.get("IC"); // Retrieve IC name from hashtable
                            
                            // Construct the listofIO Property set and add it as the
                            // child to IC PS Property Set
                            String lString = "ListOf"+multiObjICName; //ListOfSiebel Hierarchy IO S1
                            
                            CWConnectorUtil.generateAndTraceMsg(5,35149,0,lString); // ListOf Property Set Name = {0}
                            
                            SiebelPropertySet listOfIO= new SiebelPropertySet();
                            listOfIO.setType(lString);
                            
                            // Now get the multiobjects from the busObj
                            // And for each of those grab the ASI informaation
                            // and set the value
                            
                            SiebelPropertySet iocPS = null;
                            
                            for(int j=0;j<busObj.getObjectCount(i);j++)
                            {
                                CWConnectorBusObj temp = busObj.getBusObjValue(i,j);
                                iocPS= new SiebelPropertySet();
                                iocPS.setType(multiObjICName);
                                // Each child object is filled by recursion using its own ASI
                                // table. Nesting depth therefore follows the business object
                                // hierarchy.
                                recursiveConstructPropSet(temp,iocPS);
                                listOfIO.addChild(iocPS);
                            }
                            
                            // To the IOc  property set add the child propertyset listOfIO
                            icPS.addChild(listOfIO);
                        }
                    }
                    // The attribute does not have an object
                    // set the property with FN value as displayname
                    else
                    {
                        
                        String attribValue = busObj.getStringValue(i); // Attribute value
                        //Retrieve the ASI table of the business object attribute
                        Hashtable aht = boasi.getAttributeInfo(i).getAttrASItable();
                        
                        icPS.setProperty((String)aht.get("FN"),attribValue);
                        
                    }
                }
                catch(AttributeNotFoundException anfe)
                {
                    //Attribute not found
                    SiebelUtility.logMsg(35072,6,busObj.getName(),Integer.toString(i)); //Attribute Not Found
                    throw new SiebelPropSetFailedException();
                }
                catch(WrongAttributeException ex)
                {
                    //Wrong Attribute Type
                    SiebelUtility.logMsg(35073,6,busObj.getName(),Integer.toString(i));//Wrong Attribute Type.
                    throw new SiebelPropSetFailedException();
                }
                
            }
            
            listOfICPS.addChild(icPS);
            mainPS.addChild(listOfICPS);
        }
        
        SiebelUtility.traceMethodExit();
        return mainPS;
    }
    
    /**
     * This is a recursive function that will construct the entire Siebel Input Property Set from the ASI
     * @param mh
     * @param icPS
     */
    
    public void recursiveConstructPropSet(CWConnectorBusObj mh,SiebelPropertySet icPS) 
    throws SiebelPropSetFailedException
    {
        SiebelAppSpecInfo boasi=null;
        SiebelASIRetriever boasiRetriever = new SiebelASIRetriever();
        
        
        //Retrieve the ASI table for this business object
        try{
            // ASI is fetched for each child object by its own name, so every child business object
            // type needs its own ASI entry.
            boasi = boasiRetriever.retrieve(mh.getName());
        }
        catch(SiebelASIRetrieverException ex)
        {
            SiebelUtility.logMsg(35119,6); //Retrieving Application Specific Information failed.
            throw new SiebelPropSetFailedException();
        }
        
        SiebelAppSpecInfo iasi=null;
        SiebelASIRetriever iasiRetriever = new SiebelASIRetriever();
        // The last attribute index is skipped here too. With 4 attributes only indexes 0 to 2 are
        // mapped.
        for(int i=0;i<mh.getAttrCount()-1;i++)
        {
            try
            {
                
                //Check whether the attribute is ignored or an object.
                if(mh.isIgnore(i) || mh.isObjectType(i))
                {
                    // If the attribute is a non-ignored multiple-cardinality object,
                    // add a ListOf property set for its child objects.
                    if(mh.isMultipleCard(i) && (!mh.isIgnore(i)))
                    {
                        
                        // Retrieve the multiobjectname and corresponding ASI information
                        String multiObjName = mh.getTypeName(i);
                        iasi=null;
                        try
                        {
                            iasi =iasiRetriever.retrieve(multiObjName);
                        }
                        catch (SiebelASIRetrieverException gae)
                        {
                            SiebelUtility.logMsg(35119,6);
                            throw new SiebelPropSetFailedException();
                        }                      
                        
                        // Retrieve the IC name for the corresponding business object
                        Hashtable iaht = iasi.getBusObjASItable();
                        String multiObjICName = (String)iaht.get("IC"); // Retrieve IC name from hashtable
                        
                        // Construct the listofIO Property set and add it as the
                        // child to IC PS Property Set
                        String lString = "ListOf"+multiObjICName; //ListOfSiebel Hierarchy IO S1
                        
                        CWConnectorUtil.generateAndTraceMsg(5,35149,0,lString); // ListOf Property Set Name = {0}
                        
                        SiebelPropertySet listOfIO= new SiebelPropertySet();
                        listOfIO.setType(lString);
                        
                        // Now get the multiobjects from the busObj
                        // And for each of those grab the ASI informaation
                        // and set the value
                        
                        SiebelPropertySet iocPS = null;
                        
                        for(int j=0;j<mh.getObjectCount(i);j++)
                        {
                            CWConnectorBusObj temp = mh.getBusObjValue(i,j);
                            iocPS= new SiebelPropertySet();
                            iocPS.setType(multiObjICName);
                            recursiveConstructPropSet(temp,iocPS);
                            listOfIO.addChild(iocPS);
                        }
                        
                        // To the IOc  property set add the child propertyset listOfIO
                        icPS.addChild(listOfIO);
                    }
                }
                // The attribute does not have an object
                else
                {
                    
                    String attribValue = mh.getStringValue(i); // Attribute value
                    //Retrieve the ASI table of the business object attribute
                    Hashtable aht = boasi.getAttributeInfo(i).getAttrASItable();
                    // The property name is taken from the child's "FN" ASI entry at the same index
                    // as the attribute.
                    icPS.setProperty((String)aht.get("FN"),attribValue);
                    
                }
            }
            catch(AttributeNotFoundException anfe)
            {
                //Attribute not found
                SiebelUtility.logMsg(35072,6,mh.getName(),Integer.toString(i)); //Attribute Not Found
                throw new SiebelPropSetFailedException();
            }
            catch(WrongAttributeException ex)
            {
                //Wrong Attribute Type
                SiebelUtility.logMsg(35073,6,mh.getName(),Integer.toString(i));//Wrong Attribute Type.
                throw new SiebelPropSetFailedException();
            }
        }
        return;
    }
    
    
    /**
     * This method is of conversion of the output Property Set to Business Object
     * @param busObj
     * @param pSet
     * @param retrieveFirst
     * @return
     */
    public boolean propSetToBusObjDataHandler(CWConnectorBusObj busObj,SiebelPropertySet pSet,boolean retrieveFirst)
    throws SiebelPropSetToBusObjFailedException   
    {
        SiebelUtility.traceMethodEntrance();
        boolean successValue = SiebelASIConstants.OUTPUTPROP_SET; // True= Success False = Failure
        SiebelAppSpecInfo asi=null;
        SiebelASIRetriever asiRetriever = new SiebelASIRetriever();
        try
        {
            // The ASI must exist for the business object's name, or the whole conversion fails.
            asi = asiRetriever.retrieve(busObj.getName());
        }
        catch (SiebelASIRetrieverException gae)
        {
            SiebelUtility.logMsg(35119,6); //Retrieve of ASI table Failed
            throw new SiebelPropSetToBusObjFailedException();
        }
        
        //Retrieve the ASI Table Entries
        String ICName="";  // IC Name
        
        Hashtable aht = asi.getBusObjASItable();
        ICName=(String)aht.get("IC");
        
        /** 
         * Code for getting rid of the top property set in the property set passed
         * PropertySet
         * PropertySet
         * Property displayname="ListOf Siebel Hierarchy Root IO S2 (Root)" name="" value="ListOf Siebel Hierarchy Root IO S2 (Root)" 
         * PropertySet
         * Property displayname="Siebel Hierarchy Root IO S2 (Root)" name="" value="Siebel Hierarchy Root IO S2 (Root)" 
         * Property displayname="Complex Field 1 Order Attachment IO" name="Complex Field 1 Order Attachment IO" value="Complex Field 1_52510" 
         * Property displayname="Complex Field 2 Order Attachment IO" name="Complex Field 2 Order Attachment IO" value="Complex Field 2_1" 
         * Property displayname="Complex Field 3 Order Attachment IO" name="Complex Field 3 Order Attachment IO" value="Complex Field 3_2" 
         * Property displayname="Simple Field 1 Order Attachment IO" name="Simple Field 1 Order Attachment IO" value="Simple Field 1_60016" 
         * Property displayname="Simple Field 2 Order Attachment IO" name="Simple Field 2 Order Attachment IO" value="Simple Field 2_2" 
         * PropertySet
         * Property displayname="ListOf ASI Simple Order Attachment IO" name="" value="ListOf ASI Simple Order Attachment IO" 
         * PropertySet
         * Property displayname="ASI Simple Order Attachment IO" name="" value="ASI Simple Order Attachment IO" 
         * Property displayname="Child1 Simple Field 1 Order Attachment IO" name="Child1 Simple Field 1 Order Attachment IO" value="Child1 Simple Field 1_73245" 
         * Property displayname="Child1 Simple Field 2 Order Attachment IO" name="Child1 Simple Field 2 Order Attachment IO" value="Child1 Simple Field 2_2" 
         *         
         */
        //Retrieving the IO Level property set  
        int countPS = pSet.getChild(0).getChild(0).getChildCount();
        // Two wrapper levels are skipped to reach the record list. An empty list means Siebel
        // returned no record, which is logged at level 4 and reported as OUTPUTPROP_NOTSET rather
        // than thrown. Callers turn this into -1 or 0.
        if(countPS == 0)
        {
            SiebelUtility.logMsg(35148, 4, busObj.getName());
            return SiebelASIConstants.OUTPUTPROP_NOTSET;
        }
        
        // Only the first record under the two wrapper levels is mapped back. Any further sibling
        // records in the response are not read.
        pSet = pSet.getChild(0).getChild(0).getChild(0); // Top Level property set ignored
        CWConnectorUtil.generateAndTraceMsg(5,35144,0,pSet.getType()); //Response Property set type =  {0}
        // The record's type must equal the business object's "IC" ASI value. Any other type is
        // treated as a malformed response and thrown, not returned as false.
        if(pSet.getType().equals(ICName))
        {
            CWConnectorUtil.generateAndTraceMsg(5,35145,0); //Property set type matches with IC name from app specific information 
            // Update the data in the business object from the property set
            recursivePropSetToBusObj(busObj,pSet,retrieveFirst);
        }
        else
        {
            // Bad Property Set
            throw new SiebelPropSetToBusObjFailedException();
        }
        SiebelUtility.traceMethodExit();
        // This point is reached only after a successful mapping, so it always returns
        // OUTPUTPROP_SET.
        return successValue;
    }
    
    
}
