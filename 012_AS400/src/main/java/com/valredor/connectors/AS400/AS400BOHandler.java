/*
 * Carries out a business object request on an AS/400 system by running a program through the
 * shared AS400AppConn.conn, so AS400AppConn.init must have connected first. doVerbFor dispatches
 * on the verb. Create and Update pack the input attributes into one fixed-width string with
 * buildInputParam, run the program named by the configured library plus the verb's application
 * text, and judge the outcome from the first output parameter. Retrieve and Delete call no
 * program; they only walk the attributes and change some values in place. Each path returns 1 on
 * success or -1 after logging message 1003 with retd's error text.
 */
package com.valredor.connectors.AS400;

import AppSide_Connector.BOHandlerBase;
import AppSide_Connector.JavaConnectorUtil;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxObjectAttr;
import CxCommon.CxObjectContainerInterface;
import CxCommon.Exceptions.BusObjSpecNameNotFoundException;
import CxCommon.Exceptions.CxObjectInvalidAttrException;
import CxCommon.Exceptions.CxObjectNoSuchAttributeException;
import CxCommon.Exceptions.InterchangeExceptions;
import CxCommon.ReturnStatusDescriptor;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

import java.util.Vector;

public class AS400BOHandler extends BOHandlerBase{

    public AS400BOHandler()
    {
        setName("AS400BOHandler");
    }

    /**
     * Appends, in attribute order, each attribute whose application text is exactly "I", cut or
     * padded with spaces to its maximum length, so each field's position in the result is fixed by
     * the definition. For maximum lengths 3 and 4 and values "AB" and "XYZ12", the result is "AB
     * XYZ1".
     */
    private String buildInputParam(BusinessObjectInterface bo) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException
    {
    	String paramField = new String();
    	    	
    	// The bound is one less than the attribute count, so the last attribute is never packed;
    	// loopThroughBO and loopThroughBOAndSetBo use the same bound.
    	int numAttributes = (bo.getAttrCount() - 1);
    	for(int i=0; i < numAttributes; i++ ) {
    		CxObjectAttr cxoa = bo.getAttrDesc(i);
			String appText = cxoa.getAppText();
    		if(appText.equals("I")) {
				// ignored or blank attributes are filled with 
				// spaces up to their maximum length
	    		if(bo.isIgnore(i) || bo.isBlank(i)) {
	    			for(int j=0; j < cxoa.getMaxLength(); j++){
		    			paramField = paramField.concat(" ");
	    			}
	    		} else { // *not* blanked out
	    			// get the attribute length 
	    			int valLength = bo.getAttrValue(i).toString().length(); 
	        		if(valLength < cxoa.getMaxLength()){
	    				// pad the value with spaces up to the maximum length
	    				int padLen = cxoa.getMaxLength() - valLength;
	    				paramField = paramField + bo.getAttrValue(i);
	    	    		for(int j=0; j < padLen; j++){
		        			paramField = paramField.concat(" ");
	    	    		}
	    	    		// all done with this field, go back & get next one
	        		}else
	        		// truncate whatever is over the maximum length
	        		if (valLength > cxoa.getMaxLength()){
	    				// Only the first getMaxLength characters of the value's string form are
	    				// kept, and the rest is dropped without any message.
	    				paramField = paramField + (bo.getAttrValue(i).toString()).substring(0,cxoa.getMaxLength());
	        		// else equal length, just add it to the field.
	        		}else
	        			paramField = paramField + bo.getAttrValue(i);
	    		}
    		}
    	}
    	
	    return paramField;        		
    }


    /**
     * Runs the Create program and turns its reply into 1 or -1. The list has AS400_NUM_PARAMS
     * entries: the first AS400_NUM_IN_PARAMS are inputs and the rest are outputs. Every length
     * comes from configuration, so each key read here must be present and numeric, or the parse
     * throws and the general catch returns -1.
     */
    private int doCreate(BusinessObjectInterface bo, ReturnStatusDescriptor retd)
    {
        int ret = -1;
    	ProgramCall pgm = new ProgramCall(AS400AppConn.conn);
    	String PARM = null;
    	String PARMSTOR = null;
		ProgramParameter parms[];
	
		try {
			
			JavaConnectorUtil.logMsg (AS400AppConn.conn.getSystemName());
			
			PARMSTOR = buildInputParam(bo);
			JavaConnectorUtil.traceWrite(5,"***** Input Parameter: " + PARMSTOR);
			
			// program path is the configured library followed by 
			// the verb's application-specific text
			String lib = JavaConnectorUtil.getConfigProp("AS400_PGM_LIB");
			String pgmName = bo.getVerbAppText("Create");
			// When AS400_PGM_LIB is unset, the program name is the verb's application text alone.
			if(lib == null)
				lib = "";
			PARM = lib + pgmName;
			
			JavaConnectorUtil.traceWrite(5,"*** Setting up parameters for program " + PARM + " ***");
		
			int numParms = new Integer (JavaConnectorUtil.getConfigProp("AS400_NUM_PARAMS")).intValue();
			parms = new ProgramParameter[numParms];
			
			int numInPrams = new Integer (JavaConnectorUtil.getConfigProp("AS400_NUM_IN_PARAMS")).intValue();
			int y = 1;
			
			// Every input slot gets the same whole packed string, converted to text of that slot's
			// own length from AS400_IN_PARAM1, AS400_IN_PARAM2 and so on.
			for(y = 1; y <= numInPrams; y++ ){
				int inParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_IN_PARAM" + y )).intValue();
				AS400Text InParm = new AS400Text (inParamLen,AS400AppConn.conn );	 	
				parms[y-1] = new ProgramParameter(InParm.toBytes(PARMSTOR),inParamLen);
			}; 
		
			JavaConnectorUtil.traceWrite(5,"***** Populating parameterList output parameters *****");
	
			// Output slots are seeded from a single space; the configured length sets how many
			// bytes the program can return in each slot.
			PARMSTOR = " ";
			
			// z starts where the input loop stopped, at numInPrams + 1, so output keys are
			// numbered across the whole list. With AS400_NUM_PARAMS 3 and AS400_NUM_IN_PARAMS 1,
			// parms[0] uses AS400_IN_PARAM1, while parms[1] and parms[2] use AS400_OUT_PARAM2 and
			// AS400_OUT_PARAM3.
			for(int z = y ; z <= numParms; z++ ){
				int outParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_OUT_PARAM" + z )).intValue();
				AS400Text InParm = new AS400Text (outParamLen,AS400AppConn.conn );	 	
				parms[z-1] = new ProgramParameter(InParm.toBytes(PARMSTOR),outParamLen);
			}; 
	
			JavaConnectorUtil.traceWrite(5,"***** Setting the program with parameterList[] for execution *****");
			pgm.setProgram(PARM, parms);
			
			JavaConnectorUtil.logMsg("*** About to run program " + PARM + " ***");
			
			// When the run reports failure, ret stays -1 and the system's messages are logged,
			// then the 1003 message below is written as well.
			if (pgm.run() != true)
			{
				// Report failure.
				JavaConnectorUtil.logMsg("Program " + PARM + " failed!");
				
				// Show the messages.
				AS400Message[] msgs = pgm.getMessageList();
				for (int i = 0; i < msgs.length; ++i)
				{
					JavaConnectorUtil.logMsg(msgs[i].toString());
				}
			}
			else {
				JavaConnectorUtil.traceWrite(5,"***** Program finished, retrieving output parameters *****");
				
				Vector outputParms = new Vector (numParms - numInPrams);
				
				// Outputs are read back in the order and with the lengths they were set up with.
				// An empty slot is skipped, which moves later values down in outputParms, and sets
				// ret to -1 until the flag check below overwrites it.
				for(int w = (numInPrams + 1); w <= numParms; w++ ){
					int outParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_OUT_PARAM" + w )).intValue();
					AS400Text OutParm = new AS400Text (outParamLen,AS400AppConn.conn );	
					
					if(parms[w-1].getOutputDataLength() > 0) {
						outputParms.addElement( OutParm.toObject(parms[w-1].getOutputData()));
						JavaConnectorUtil.traceWrite(5,"Output parameter for parameterList[" + (w-1) + "] retrieved as: " + (outputParms.lastElement()).toString());
					} else {
						JavaConnectorUtil.traceWrite(5,"Null output parameterList member occured");
						ret = -1;
					}
				}; 
				
				// The first captured output is the status flag. "Y" in any case gives 1, "N" puts
				// the second captured output into retd as the error text, and anything else gives
				// -1. With no captured output, firstElement throws, and with only one captured
				// output, elementAt(1) throws; the general catch turns either into -1.
				String errorCheck = (outputParms.firstElement()).toString();		
	
				if(errorCheck.equalsIgnoreCase("Y")){
					JavaConnectorUtil.traceWrite(5,"Data posted successfully into AS400");
					ret = 1;
				} else if(errorCheck.equalsIgnoreCase("N")){
					retd.setErrorString(" The Following Data Error(s) Occured: " + (outputParms.elementAt(1)).toString());
		        	JavaConnectorUtil.traceWrite(5,"Data did not post successfully into AS400, errors encountered!");
		        	ret = -1;
				} else ret = -1;
			}
		} catch (CxObjectInvalidAttrException e1) {
			retd.setErrorString( e1.getMessage());
			ret = -1;
		} catch (CxObjectNoSuchAttributeException e2) {
			retd.setErrorString( e2.getMessage());
			ret = -1;
		} catch (Exception e3) {
			// Also catches failures such as a missing or non-numeric length setting or an error
			// raised by run; the exception's message becomes the error text.
			JavaConnectorUtil.logMsg("Program " + pgm.getProgram() + " did not run!");
        	e3.printStackTrace();
        	retd.setErrorString(e3.getMessage());
        	ret = -1;
		}

        // Every failing path ends here: message 1003 is filled with the method name, the object
        // name and retd's error text, then logged at error level.
        if(ret == -1){
        	Vector vargs = new Vector();
        	vargs.addElement("doCreate");
        	vargs.addElement(bo.getName());
        	vargs.addElement(retd.getErrorString());
        	String msgbuf = JavaConnectorUtil.generateMsg(1003, JavaConnectorUtil.XRD_ERROR,
        			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        			3,
        			vargs);
        	JavaConnectorUtil.logMsg(msgbuf, JavaConnectorUtil.XRD_ERROR);
        }
        
        return ret;
    }

    /**
     * Calls no program. It walks the object with loopThroughBO, which sets ignored simple
     * attributes to their application text, and returns 1 unless an attribute lookup throws.
     */
    private int doDelete(BusinessObjectInterface bo, ReturnStatusDescriptor retd)
    {
        int ret = -1;
        
        try {
        	loopThroughBO(bo);
            ret = 1;
        } catch(CxObjectInvalidAttrException e) 
        {
            retd.setErrorString(e.getFormattedMessage());
            ret = -1;
        } catch(CxObjectNoSuchAttributeException nsae) 
        {
            retd.setErrorString(nsae.getFormattedMessage());
            ret = -1;
        }

        if(ret == -1){
        	Vector vargs = new Vector();
        	vargs.addElement("doDelete");
        	vargs.addElement(bo.getName());
        	vargs.addElement(retd.getErrorString());
        	String msgbuf = JavaConnectorUtil.generateMsg(1003, JavaConnectorUtil.XRD_ERROR,
        			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        			3,
        			vargs);
        	// Unlike doCreate and doUpdate, this message is logged without the error level
        	// argument.
        	JavaConnectorUtil.logMsg(msgbuf);
        }
        
        return ret;
    }

    /**
     * Also calls no program. loopThroughBOAndSetBo changes bo in place, and a missing child
     * definition comes back as BusObjSpecNameNotFoundException and a -1 result.
     */
    private int doRetrieve(BusinessObjectInterface bo, ReturnStatusDescriptor retd)
    {
        int ret = -1;
        try {
        	loopThroughBOAndSetBo(bo);
            ret = 1;
        } catch(CxObjectInvalidAttrException e) 
        {
            retd.setErrorString(e.getFormattedMessage());
            ret = -1;
        } catch(CxObjectNoSuchAttributeException nsae) 
        {
            retd.setErrorString(nsae.getFormattedMessage());
            ret = -1;
        } catch(BusObjSpecNameNotFoundException ne) 
        {  
			retd.setErrorString(ne.getFormattedMessage());
		    ret = -1;
		}

            if(ret == -1){
            	Vector vargs = new Vector();
            	vargs.addElement("doRetrieve");
            	vargs.addElement(bo.getName());
            	vargs.addElement(retd.getErrorString());
            	String msgbuf = JavaConnectorUtil.generateMsg(1003, JavaConnectorUtil.XRD_ERROR,
            			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
            			3,
            			vargs);
            	JavaConnectorUtil.logMsg(msgbuf);
            }
            
        return ret;
   }

    /**
     * Same steps as doCreate, except that the program name comes from the Update verb's
     * application text and program messages from a failed run are logged at error level. Both
     * methods read the same configuration keys, so the Create and Update programs share one
     * parameter layout.
     */
    private int doUpdate(BusinessObjectInterface bo, ReturnStatusDescriptor retd)
    {
    	int ret = -1;
    	ProgramCall pgm = new ProgramCall(AS400AppConn.conn);
    	String PARM = null;
    	String PARMSTOR = null;
		ProgramParameter parms[];
		
		try {
			JavaConnectorUtil.logMsg (AS400AppConn.conn.getSystemName());
			
			PARMSTOR = buildInputParam(bo);
			JavaConnectorUtil.traceWrite(5,"***** Input Parameter: " + PARMSTOR);
			
			// program path is the configured library followed by 
			// the verb's application-specific text
			String lib = JavaConnectorUtil.getConfigProp("AS400_PGM_LIB");
			String pgmName = bo.getVerbAppText("Update");
			if(lib == null)
				lib = "";
			PARM = lib + pgmName; 
			
			JavaConnectorUtil.traceWrite(5,"*** Setting up parameters for program " + PARM + " ***");
		
			int numParms = new Integer (JavaConnectorUtil.getConfigProp("AS400_NUM_PARAMS")).intValue();
			parms = new ProgramParameter[numParms];
			
			int numInPrams = new Integer (JavaConnectorUtil.getConfigProp("AS400_NUM_IN_PARAMS")).intValue();
			int y = 1;
			
			for(y = 1; y <= numInPrams; y++ ){
				int inParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_IN_PARAM" + y )).intValue();
				AS400Text InParm = new AS400Text (inParamLen,AS400AppConn.conn );	 	
				parms[y-1] = new ProgramParameter(InParm.toBytes(PARMSTOR),inParamLen);
			}; 
		
			JavaConnectorUtil.traceWrite(5,"***** Populating parameterList output parameters *****");
	
			PARMSTOR = " ";
			
			for(int z = y ; z <= numParms; z++ ){
				int outParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_OUT_PARAM" + z )).intValue();
				AS400Text InParm = new AS400Text (outParamLen,AS400AppConn.conn );	 	
				parms[z-1] = new ProgramParameter(InParm.toBytes(PARMSTOR),outParamLen);
			}; 
	
			JavaConnectorUtil.traceWrite(5,"***** Setting the program with parameterList[] for execution *****");
			pgm.setProgram(PARM, parms);
			
			JavaConnectorUtil.logMsg("*** About to run program " + PARM + " ***");
			
			if (pgm.run() != true)
			{
				// Report failure.
				JavaConnectorUtil.logMsg("Program " + PARM + " failed!");
				
				// Show the messages.
				AS400Message[] msgs = pgm.getMessageList();
				for (int i = 0; i < msgs.length; ++i)
				{
					// Logged at error level here, while doCreate logs the same messages without a
					// level.
					JavaConnectorUtil.logMsg(msgs[i].toString(), JavaConnectorUtil.XRD_ERROR);
				}
			}
			else {
				JavaConnectorUtil.traceWrite(5,"***** Program finished, retrieving output parameters *****");
				
				Vector outputParms = new Vector (numParms - numInPrams);
				
				for(int w = (numInPrams + 1); w <= numParms; w++ ){
					int outParamLen = new Integer (JavaConnectorUtil.getConfigProp("AS400_OUT_PARAM" + w )).intValue();
					AS400Text OutParm = new AS400Text (outParamLen,AS400AppConn.conn );	
					
					if(parms[w-1].getOutputDataLength() > 0) {
						outputParms.addElement( OutParm.toObject(parms[w-1].getOutputData()));
						JavaConnectorUtil.traceWrite(5,"Output parameter for parameterList[" + (w-1) + "] retrieved as: " + (outputParms.lastElement()).toString());
					} else {
						JavaConnectorUtil.traceWrite(5,"Null output parameterList member occured");
						ret = -1;
					}
				}; 
				
				String errorCheck = (outputParms.firstElement()).toString();		
	
				if(errorCheck.equalsIgnoreCase("Y")){
					JavaConnectorUtil.traceWrite(5,"Data posted successfully into AS400");
					ret = 1;
				} else if(errorCheck.equalsIgnoreCase("N")){
					retd.setErrorString(" The Following Data Error(s) Occured: " + (outputParms.elementAt(1)).toString());
		        	JavaConnectorUtil.traceWrite(5,"Data did not post successfully into AS400, errors encountered!");
		        	ret = -1;
				} else ret = -1;
			}
		} catch (CxObjectInvalidAttrException e1) {
			retd.setErrorString( e1.getMessage());
			ret = -1;
		} catch (CxObjectNoSuchAttributeException e2) {
			retd.setErrorString( e2.getMessage());
			ret = -1;
		} catch (Exception e3) {
			JavaConnectorUtil.logMsg("Program " + pgm.getProgram() + " did not run!");
        	e3.printStackTrace();
        	retd.setErrorString(e3.getMessage());
        	ret = -1;
		}

        if(ret == -1){
        	Vector vargs = new Vector();
        	vargs.addElement("doUpdate");
        	vargs.addElement(bo.getName());
        	vargs.addElement(retd.getErrorString());
        	String msgbuf = JavaConnectorUtil.generateMsg(1003, JavaConnectorUtil.XRD_ERROR,
        			JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
        			3,
        			vargs);
        	JavaConnectorUtil.logMsg(msgbuf, JavaConnectorUtil.XRD_ERROR);
        }
        
        return ret;
    }

    /**
     * Entry point for each request: it checks the verb, traces the incoming object, and then hands
     * it to the matching do method. The match is exact and case-sensitive, so "create" counts as
     * an unknown verb.
     */
    public int doVerbFor(BusinessObjectInterface bo, ReturnStatusDescriptor retd)
    {
        int ret = -1;

        String verb = bo.getVerb();
        // A missing verb logs message 1000 with the object name and returns -1 without writing to
        // retd.
        if(verb == null)
        {
            Vector vargs = new Vector();
            vargs.addElement(bo.getName());
            String msgbuf = JavaConnectorUtil.generateMsg(1000, JavaConnectorUtil.XRD_ERROR,
                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
                                1,
                                vargs);
            JavaConnectorUtil.logMsg(msgbuf);
            return -1;
        }

        if(JavaConnectorUtil.isTraceEnabled(JavaConnectorUtil.LEVEL1))
            JavaConnectorUtil.traceWrite(JavaConnectorUtil.LEVEL1, "Received businessObject " + bo.getName() + " with verb " + verb);
        if(JavaConnectorUtil.isTraceEnabled(5))
            JavaConnectorUtil.traceWrite(5, "Received businessObject " + bo.dump());

        if(verb.equals("Retrieve")) {
            ret = doRetrieve(bo, retd);
        } else 
	        if(verb.equals("Update")) {
	            ret = doUpdate(bo, retd);
	        } else 
		        if(verb.equals("Create")) {
		            ret = doCreate(bo, retd);
		        } else
			        if(verb.equals("Delete")) {
			            ret = doDelete(bo, retd);
			        } else {
			            // Any other verb logs message 1001 with the object name and the verb, then
			            // returns -1 before the success traces.
			            Vector vargs = new Vector();
			            vargs.addElement(bo.getName());
			            vargs.addElement(verb);
			            String msgbuf = JavaConnectorUtil.generateMsg(1001, JavaConnectorUtil.XRD_ERROR,
			                                JavaConnectorUtil.CONNECTOR_MESSAGE_FILE,
			                                2,
			                                vargs);
			            JavaConnectorUtil.logMsg(msgbuf);
			            return -1;
		    }

        // The success traces run for ret 0 or above, which among the values the do methods return
        // means only 1.
        if(ret > -1) {
            if(JavaConnectorUtil.isTraceEnabled(JavaConnectorUtil.LEVEL1)) {
                JavaConnectorUtil.traceWrite(JavaConnectorUtil.LEVEL1, "Successfully processed businessObject " + bo.getName() + " with verb " + verb);
            }    
            if(JavaConnectorUtil.isTraceEnabled(5)) {
                JavaConnectorUtil.traceWrite(5, "Successfully processed businessObject " + bo.dump());
            }
        }
        return ret;
    }
    

    /**
     * Walks the object tree depth first over every attribute except the last. Child objects that
     * are neither ignored nor blank are visited, including each member of a multiple-cardinality
     * container in order, and ignored simple attributes are overwritten with their application
     * text.
     */
    private void loopThroughBO(BusinessObjectInterface bo) throws CxObjectInvalidAttrException, CxObjectNoSuchAttributeException
    {
    	int numAttributes = (bo.getAttrCount() - 1);
    	for(int i=0; i < numAttributes; i++ ) {
    		CxObjectAttr cxoa = bo.getAttrDesc(i);
			if(cxoa.isObjectType()) {
				// recurse only into child objects that are neither ignored nor blank
				if(!bo.isIgnore(i) && !bo.isBlank(i)) {
					// multiple cardinality: the value is a container of business objects
					if(cxoa.isMultipleCard()) {
						CxObjectContainerInterface attrValue = (CxObjectContainerInterface) bo.getAttrValue(i);
						int numObj = attrValue.getObjectCount();
						// Each child is finished before the next one starts, so a failing lookup
						// stops the walk with earlier children already changed.
						for(int j=0; j < numObj; j++) {
							BusinessObjectInterface obj = attrValue.getBusinessObject(j);
							loopThroughBO(obj);
						}
					} else {
						loopThroughBO((BusinessObjectInterface) bo.getAttrValue(i));
					}
				}
			}else
				// ignored simple attributes take their application-specific text as value
				if(bo.isIgnore(i))
					bo.setAttrValue(i,cxoa.getAppText());
    	}
    }

    /**
     * In place, replaces each multiple-cardinality object attribute except the last attribute with
     * one newly created object of its type, dropping whatever the attribute held.
     * Single-cardinality children are left as they are, and the method does not recurse into
     * children.
     */
    private void loopThroughBOAndSetBo(BusinessObjectInterface bo) throws BusObjSpecNameNotFoundException,
																					CxObjectNoSuchAttributeException,
																					CxObjectInvalidAttrException
    {
    	int numAttributes = (bo.getAttrCount() - 1);
    	for(int i=0; i < numAttributes; i++ ) {
    		CxObjectAttr cxoa = bo.getAttrDesc(i);
			if(cxoa.isObjectType()) {
				// attributes of multiple cardinality get a fresh child object
				if(cxoa.isMultipleCard()) {
					// Attributes replaced before a missing definition causes a throw stay
					// replaced.
					bo.setAttrValue(i,JavaConnectorUtil.createBusinessObject(cxoa.getTypeName()));
				}
			}
    	}
    }
}
