package com.valredor.connectors.Siebel;

import com.valredor.connectors.Siebel.Exceptions.SiebelASIRetrieverException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateAndCommitException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentCreateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelComponentRetrieveException;
import com.valredor.connectors.Siebel.Exceptions.SiebelDeltaUpdateException;
import com.valredor.connectors.Siebel.Exceptions.SiebelExistsException;
import com.valredor.connectors.Siebel.Exceptions.SiebelGetAttrException;
import com.valredor.connectors.Siebel.Exceptions.SiebelPruneException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSearchSpecException;
import com.valredor.connectors.Siebel.Exceptions.SiebelSetAttrException;
import com.valredor.cwconnectorapi.CWConnectorBOHandler;
import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the Siebel exists, delta-update, create-and-commit and retrieve operations for a connector
 * business object. Which Siebel object and component to use comes from the "ON" and "CN" keys of
 * the object's application-specific information.
 */
public class SiebelBOHandler extends CWConnectorBOHandler {

    private SiebelBeanPool beanPool = null;
    private Vector noMVLvector = null;
    /**
     * Each operation overwrites this from beanPool in its finally block. The value decides whether
     * Siebel objects are released, and 7 is the only value that triggers a release.
     */
    private int siebelVersion = 7;

    /**
     * Checks if the specified business component exists in the business object represented by the data bean passed in
     * i.e. depending upon the level of access defined in application specific information this method either calls 
     * doComponentExists to check if the top level business component object exists or calls it on all of the key child 
     * business objects one by one
     * 
     * @param	busObj		CWConnectorBusObj for the business object to be checked
     * @param	sdb			SiebelDataBean used to get the Siebel business object
     * @return	int
     * 			0			Always
     * @exception SiebelExistsException
     */
    public int doExists(CWConnectorBusObj busObj, SiebelDataBean sdb) throws SiebelExistsException
    {
        // Returns 0 whenever it completes; any failure is reported only by throwing
        // SiebelExistsException. A missing "ON" entry is always fatal. A missing "CN" entry moves
        // the check down to the key child objects.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        SiebelBusObject sbo = null;
        SiebelBusComp bc = null;
        SiebelAppSpecInfo appItem = null; 
        SiebelASIRetriever asiRetr = new SiebelASIRetriever();
        String busObjectName = "N/A";
        String busCompName = null;
        
        //Retrieve the ASI
        try {
            appItem = asiRetr.retrieve(busObj.getName());   
        } catch (SiebelASIRetrieverException e){
			SiebelUtility.logMsg(35119, 6);
            throw new SiebelExistsException();
        }
        Hashtable busObjAsiTable = appItem.getBusObjASItable();
        
        busObjectName = (String)busObjAsiTable.get("ON");
        if(busObjectName == null) {
            SiebelUtility.logMsg(35082, 6, busObj.getName());
            throw new SiebelExistsException();
        }
        busCompName = (String)busObjAsiTable.get("CN");
        
        //Get SiebelBusObject
        try {
            sbo = sdb.getBusObject(busObjectName);
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35083, 6, busObjectName, e.getErrorMessage());
            throw new SiebelExistsException();
        }
        // sbo exists by this point, because a failure to get it throws before the try. The finally
        // block can therefore release it without a null check, whether or not a step below throws.
        try {
            
            if(busObjectName != null && busCompName!=null) {
                
                //Get SiebelBusComp
                try {
                    bc = sbo.getBusComp(busCompName);
                } catch (SiebelException e) {
                    CWConnectorUtil.printStackTrace(e);
        			SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                    throw new SiebelExistsException();
                }
                
	            // A parent with its own "CN" entry is checked only at this level; its children are
	            // not visited.
	            doComponentExists(busObj, bc);
                
            }else{
                //Look for keys in child business object
                //call doComponentExists for each key child business object.
                for(int i=0; i < busObj.getAttrCount()-1; i++){
	                try{
                        // Only key attributes that are not ignored are checked. Each child must
                        // have its own "CN" entry, and its component is taken from the parent's
                        // Siebel object.
                        if (busObj.isKeyAttr(i) && !busObj.isIgnore(i)) {
                            CWConnectorBusObj childBO = null;
                            childBO = busObj.getBusObjValue(i);
                            appItem = null;
                            try {
                                appItem = asiRetr.retrieve(childBO.getName());   
                            } catch (SiebelASIRetrieverException e){
                    			SiebelUtility.logMsg(35119, 6);
                                throw new SiebelExistsException();
                            }
                            busObjAsiTable = appItem.getBusObjASItable();
                            busCompName = (String)busObjAsiTable.get("CN");
                            if(busCompName == null) {
                                SiebelUtility.logMsg(35084, 6, childBO.getName());
                                throw new SiebelExistsException();   
                            }
                            try {
                                // bc is reassigned for each child, and only the Siebel object is
                                // released in the finally block.
                                bc = sbo.getBusComp(busCompName);
                            } catch (SiebelException e) {
                                CWConnectorUtil.printStackTrace(e);
					            SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                                throw new SiebelExistsException();
                            }
                            doComponentExists(childBO, bc);
                        }
                    }catch (AttributeNotFoundException e) {
                    	SiebelUtility.logMsg(35072, 6, busObj.getName(),Integer.toString(i));
                        throw new SiebelExistsException();
                    } catch (WrongAttributeException e) {
                    	SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
                        throw new SiebelExistsException();
                    }
                }
            }
        }finally{
            // The version is re-read from the pool on every call rather than cached from a
            // previous operation.
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                sbo.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    }   //end of doExists

    /**
     * Performs delta update of the business object represented by the data bean passed in
     * i.e. depending upon the level of access defined in application specific information this method either calls 
     * doComponentDeltaUpdate to update the top level business component object or calls it on all of the child 
     * business objects one by one
     * 
     * @param	busObj	CWConnectorBusObj for the business object to be delta updated
     * @param	sdb			SiebelDataBean used to get the Siebel business object
     * @return	int
     * 			1			Always
     * @exception SiebelDeltaUpdateException
     */
    public int doDeltaUpdate(CWConnectorBusObj busObj, SiebelDataBean sdb) throws SiebelDeltaUpdateException
    {
        // Returns 1 whenever it completes; any failure is thrown as SiebelDeltaUpdateException.
        // The "ON" and "CN" handling matches doExists.
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 1;
        SiebelBusObject sbo = null;
        SiebelBusComp bc = null;
        SiebelAppSpecInfo appItem = null; 
        SiebelASIRetriever asiRetr = new SiebelASIRetriever();
        String busObjectName = "N/A";
        String busCompName = null;
        
        //Retrieve the ASI
        try {
            appItem = asiRetr.retrieve(busObj.getName());   
        } catch (SiebelASIRetrieverException e){
			SiebelUtility.logMsg(35119, 6);
            throw new SiebelDeltaUpdateException();
        }
        Hashtable busObjAsiTable = appItem.getBusObjASItable();
        
        busObjectName = (String)busObjAsiTable.get("ON");
        if(busObjectName == null) {
            SiebelUtility.logMsg(35082, 6, busObj.getName());
            throw new SiebelDeltaUpdateException();
        }
        busCompName = (String)busObjAsiTable.get("CN");
        
        //Get SiebelBusObject
        try {
            sbo = sdb.getBusObject(busObjectName);
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35083, 6, busObjectName, e.getErrorMessage());
            throw new SiebelDeltaUpdateException();
        }
        
        // As in doExists, sbo is already set here, and the finally block releases it under version
        // 7 even when an update fails.
        try {
            if(busObjectName != null && busCompName!=null) {
                
                //Get SiebelBusComp
                try {
                    bc = sbo.getBusComp(busCompName);
                } catch (SiebelException e) {
                    CWConnectorUtil.printStackTrace(e);
        			SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                    throw new SiebelDeltaUpdateException();
                }
                
                try {
                    doComponentDeltaUpdate(busObj, bc);   
                } catch (SiebelComponentDeltaUpdateException e) {
	                SiebelUtility.logMsg(35077, 6, busObj.getName());
                    throw new SiebelDeltaUpdateException();
                }
            }else{
                //Still searching business components for given business object ....
                for(int i=0; i < busObj.getAttrCount()-1; i++){
	                // Unlike doExists, this checks only isIgnore, not isKeyAttr. Every non-ignored
	                // attribute from 0 to getAttrCount()-2 is therefore treated as a child object.
	                // If getBusObjValue throws for one of them, the whole update stops at that
	                // index.
	                if (!busObj.isIgnore(i)) {
                        try{
                            CWConnectorBusObj childBO = busObj.getBusObjValue(i);
                            appItem = null;
                            try {
                                appItem = asiRetr.retrieve(childBO.getName());   
                            } catch (SiebelASIRetrieverException e){
                    			SiebelUtility.logMsg(35119, 6);
                                throw new SiebelDeltaUpdateException();
                            }
                            busObjAsiTable = appItem.getBusObjASItable();
                            busCompName = (String)busObjAsiTable.get("CN");
                            if(busCompName == null) {
                                SiebelUtility.logMsg(35084, 6, childBO.getName());
                                throw new SiebelDeltaUpdateException();   
                            }
                            try {
                                bc = sbo.getBusComp(busCompName);
                            } catch (SiebelException e) {
                                CWConnectorUtil.printStackTrace(e);
					            SiebelUtility.logMsg(35076, 6, busCompName, e.getErrorMessage());
                                throw new SiebelDeltaUpdateException();
                            }
                            try {
                                doComponentDeltaUpdate(childBO, bc);   
                            } catch (SiebelComponentDeltaUpdateException e) {
                				SiebelUtility.logMsg(35077, 6, childBO.getName());
                                throw new SiebelDeltaUpdateException();
                            }
                        }catch (AttributeNotFoundException e) {
                            SiebelUtility.logMsg(35072, 6, busObj.getName(),Integer.toString(i));
                            throw new SiebelDeltaUpdateException();
                        } catch (WrongAttributeException e) {
                            SiebelUtility.logMsg(35073, 6, busObj.getName(),Integer.toString(i));
                            throw new SiebelDeltaUpdateException();
                        }
                    }	//end if
	            }	//end for
            }
        }finally{
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                sbo.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;    
    }

    /**
     * Performs create operation on a business object's record 
     * @param   busObj   CWConnectorBusObj the business object we are processing 
     * @param	bc			SiebelBusComp represents the starting business component
     * @return      int the result of setSimpleAndObjectTypeAttrVal 
     */
    public int doComponentCreate(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentCreateException
    {
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        
        try {
            // The new record is not written here. The caller has to call writeRecord, as
            // doComponentCreateAndCommit does, or undo the record.
            bc.newRecord(false);
            try{
                rReturn = setSimpleAndObjectTypeAttrVal(busObj,bc);
                // A -1 result undoes the new record and is passed back to the caller instead of
                // being thrown. Trace exit is skipped on this path.
                if(rReturn==-1)
                {
                    bc.undoRecord();
                    return rReturn;
                }
            }catch(SiebelSetAttrException e){
                SiebelUtility.logMsg(35088, 6);
                bc.undoRecord();
                throw new SiebelComponentCreateException();
            }
            try{
                // Passing true reads the values of the new record back into busObj before it is
                // committed.
                GetAttrVal(busObj, bc, true);   
            }catch (SiebelGetAttrException e) {
				SiebelUtility.logMsg(35089, 6);
                bc.undoRecord();
                throw new SiebelComponentCreateException();
            }   

            
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
			SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentCreateException();
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    }   //end of doComponentCreate

    /**
     * Performs create and commit operation on a business object's record 
     * @param   busObj   CWConnectorBusObj the business object we are processing 
     * @param	bc			SiebelBusComp represents the starting business component
     * @return      int the result of doComponentCreate 
     */
    public int doComponentCreateAndCommit(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentCreateAndCommitException
    {
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 0;
        
        try {
            try {
                rReturn = doComponentCreate(busObj, bc);
            } catch (SiebelComponentCreateException e) {
				SiebelUtility.logMsg(35077, 6, busObj.getName());
                throw new SiebelComponentCreateAndCommitException();
            }
            
            // commit
            if(!bc.writeRecord()) {
                bc.undoRecord();
                throw new SiebelComponentCreateAndCommitException();
            }
            
            //process the vector
            int noMVLvectSize = 0;
            int x = 0;
            CWConnectorBusObj x1 = null;
            String s1 = null;
            SiebelBusComp y = null;
            if(noMVLvector!=null){
                noMVLvectSize = noMVLvector.size();
            }
            if(noMVLvectSize!=0){ 
                CWConnectorUtil.generateAndTraceMsg(4, 35013, 0);
                //unwind the vector and process it
                for(x=0, x1=(CWConnectorBusObj)noMVLvector.get(x++); 
                x1!=null; 
                x1=(CWConnectorBusObj)noMVLvector.get(x++)){
                    s1 = (String)noMVLvector.get(x++);
                    y = (SiebelBusComp) noMVLvector.get(x++);
                    // we need to process it, this is the MVL object
                    doComponentCreateAndCommit(x1,y);
                }					
            }
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentCreateAndCommitException();
        }finally{
            // bc is released under version 7 on every exit, including failed writes and
            // exceptions. The caller must not use bc after this method returns.
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                bc.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;    
    } //end of doComponentCreateAndCommit

    /**
     * Performs retrieve operation of the given business component . 
     * @param busObj   CWConnectorBusObj the business object we are processing 
     * @param bc		SiebelBusComp represents the starting business component
     * 					of the business object's hierarchy
     * @return      int
     * 	1		Retrieve was successful
     * 	-5 		Too Many Records
     * 	-7 		No data for the  business object
     */
    public int doComponentRetrieve(CWConnectorBusObj busObj, SiebelBusComp bc) throws SiebelComponentRetrieveException
    {
        SiebelUtility.traceMethodEntrance();
        
        int rReturn = 1;
        
        try  {
        
            try {
        		
				// Clean up the business object before retrieving into it
				prune(busObj);
				
            } catch (SiebelPruneException e) {
                SiebelUtility.logMsg(35091, 6, busObj.getName());           
                throw new SiebelComponentRetrieveException();
            }
            
            
            
            // need to check on the key fields
            if (busObj.hasAllPrimaryKeys() == false) {
                SiebelUtility.logMsg(35115, 6, busObj.getName());	
                throw new SiebelComponentRetrieveException();
            }
                       
            try {
                SearchSpec(busObj,bc);
            } catch (SiebelSearchSpecException e) {
            	SiebelUtility.logMsg(35092, 6);
                throw new SiebelComponentRetrieveException();
            }
            // No matching record returns -7 without throwing. busObj stays pruned, and the finally
            // block still releases bc.
            if(!bc.firstRecord())
            {
                SiebelUtility.logMsg(35090, 6, busObj.getName());  
                return -7;
            }
            
            // Get the simple and object type attributes before the child components
            try {
                GetAttrVal(busObj, bc, false);  
            } catch (SiebelGetAttrException e) {
                SiebelUtility.logMsg(35089, 6);
                throw new SiebelComponentRetrieveException();
            }   
            
            doChildComponentRetrieve(busObj, bc);
                    
            // A second match returns -5 after the first record and its children have already been
            // loaded into busObj. The caller gets populated data together with the
            // too-many-records code.
            if(bc.nextRecord())
            {
                SiebelUtility.logMsg(35112, 4, busObj.getName());
                return -5;
            }
            
        } catch (SiebelException e) {
            CWConnectorUtil.printStackTrace(e);
            SiebelUtility.logMsg(35087, 6, e.getErrorMessage());
            throw new SiebelComponentRetrieveException();
        } catch (AttributeNotFoundException e) {
            SiebelUtility.logMsg(35096, 6, busObj.getName());
            throw new SiebelComponentRetrieveException();
        } catch (WrongAttributeException e) {
            SiebelUtility.logMsg(35095, 6, busObj.getName());
            throw new SiebelComponentRetrieveException();
        }finally{
            // This finally block also runs on the -7 and -5 returns, so bc is released on every
            // path under version 7. Trace exit is logged only when the method returns 1.
            siebelVersion = beanPool.getSiebelVersion();
            if (siebelVersion == 7) {
                bc.release();
            }
        }
        SiebelUtility.traceMethodExit();
        return rReturn;
    } //end of doComponentRetrieve

}
