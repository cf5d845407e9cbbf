/*
 * Turns selections from a repository into BusObjDef definitions for three kinds of input: business
 * objects with their components (createBusObjSpecs), business services (createBusServSpecs) and
 * integration objects (createIntObjSpecs). Each of these takes a name prefix and a verb list from
 * the user through odkUtil, using a property template from getBusObjectSpecificProperties or
 * getIntObjectSpecificProperties. When createBusServSpecs calls createIntObjSpecs, the service's
 * answers are reused instead. Each then parses the selection lines and asks an analyzer for
 * components, fields and links. It builds one definition per component, plus a wrapper or Request,
 * Response and action definitions where they apply. Analyzers, repository id, labels and odkUtil
 * live in static fields set by the constructor, so a builder must be constructed before any other
 * method runs.
 */
package com.valredor.oda.siebeloda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.siebeloda.exceptions.SiebelAppAnalyzerException;
import com.valredor.oda.siebeloda.exceptions.SiebelBOSpecBuilderException;

import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class SiebelBOSpecBuilder {
  
  public static final String COPYRIGHT =
    "(C) Copyright Example Vendor " +
    "yyyy.";
 
  //
  // Class variables
  //
  public static SiebelAppAnalyzer appAnalyzer1 = null;
  /**
   * appAnalyzer1 above serves business objects and components, with their fields and links; this
   * one serves business services and integration objects. Both are static, so constructing another
   * builder replaces them for every instance.
   */
  public static SiebelAppAnalyzer appAnalyzer2 = null;
  /**
   * Supplies the display names for the Prefix and Verbs properties; ResourceBundle.getString
   * throws MissingResourceException if either key is absent.
   */
  public static ResourceBundle siebelOdaLabels = null;  
  /**
   * Used for tracing, messages and the user prompts for properties; every method calls it, so it
   * must be set by the constructor before any other call.
   */
  public static ODKUtility odkUtil = null;
  
  /**
   * Reset to true at the start of each attribute-building method and set to false when an
   * attribute record or a lookup fails.
   */
  private boolean wereAllAttrbsGenerated = true;
  
  /**
   * Repository name given to the constructor and passed to every analyzer lookup.
   */
  public static String reposId = null;
  
  /**
   * Max length set on the Id key attribute that getBusObjectAttributes puts first in each business
   * component's attribute list.
   */
  public static final int IDLENGTH = 19;

  /**
   * Fixed name parts: BS marks a service action object, Request and Response name the message
   * objects and the action object's attributes, and Input and Output are the directions passed to
   * the analyzer for method parameters.
   */
  public static final String BS = "BS";
  public static final String REQUEST = "Request";
  public static final String RESPONSE = "Response";
  public static final String INPUT = "Input";
  public static final String OUTPUT = "Output";
  
  /**
   * Prefix for business service object names; createBusServSpecs sets it for each service from the
   * user's answer, and createIntObjSpecs sets it when a service calls it.
   */
  public static String objPrefix = "";
  /**
   * Collects every verb built by getObjectVerbs alongside the caller's own vector. Callers must
   * create it before that call, and createBusObjSpecs and createBusServSpecs set it back to null
   * when they finish.
   */
  public static Vector objVerbs = null;
  
  /**
   * Prefix and verb answers for the business service being processed; createBusServSpecs
   * overwrites them for each service and hands them to createIntObjSpecs.
   */
  private AgentProperty busServObjectPrefixProp = null;
  private AgentProperty busServObjSpecVerbProp = null;


  // Constructor
  public SiebelBOSpecBuilder(ResourceBundle labels, String reposName, SiebelAppAnalyzer appAnalyzer_1, SiebelAppAnalyzer appAnalyzer_2) 
                              throws SiebelBOSpecBuilderException {
    
    // Stores the collaborators in static fields, so the latest builder's analyzers, repository and
    // labels apply to every instance; any failure is traced and rethrown as
    // SiebelBOSpecBuilderException.
    try {              
      appAnalyzer1 = appAnalyzer_1;
      appAnalyzer2 = appAnalyzer_2;
      reposId = reposName;
      odkUtil = ODKUtility.getODKUtility(); 
      siebelOdaLabels = labels;
      
    } catch (Exception e) {
      odkUtil.trace(0, 4000, 6);
      throw(new SiebelBOSpecBuilderException());
    }
    
    return;

  } // end public SiebelBOSpecBuilder

  /**
   * Builds one definition that contains the given components. It is named bop plus the object name
   * returned by removeAllDelimiters, carries the given verbs, and holds the object name in its
   * appInfo. Returns null if the definition itself cannot be built; a component that fails is
   * traced and left out while the rest are kept.
   */
  public BusObjDef createWrapperBOSpecs(String[] busCompsLst, Vector verbs, String siebelObjectName, String bop) throws SiebelBOSpecBuilderException {
  	
  	odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's createWrapperBOSpecs()");
  	
  	int length = busCompsLst.length;
  	BusObjDef wrapperObjDef = null;
  	String wrapperBOName = null;
  	
  	try{
  		wrapperBOName = appAnalyzer1.removeAllDelimiters(siebelObjectName, false);
	  	wrapperBOName = wrapperBOName.trim();
	  	wrapperObjDef = new BusObjDef(bop+wrapperBOName);

  		wrapperObjDef.setVerbList(verbs);
  		String bsInfo = SiebelASIConstants.OBJECTNAME+SiebelASIConstants.EQUALS+siebelObjectName+SiebelASIConstants.SEMICOLON;
		wrapperObjDef.setAppInfo(bsInfo);

  	} catch (BusObjInvalidVerbException e){
  			odkUtil.trace(0, 4008, 6, bop+wrapperBOName);
  			odkUtil.trace(0, 4024, 6, bop+wrapperBOName);
  			return null;
  	}catch (BusObjInvalidDefException e){
  			odkUtil.trace(0, 4013, 6, bop+wrapperBOName);
  			odkUtil.trace(0, 4024, 6, bop+wrapperBOName);
  			return null;
  	}catch (Exception e){
  		odkUtil.trace(0, 4035, 6, bop+wrapperBOName);
  		odkUtil.trace(0, 4024, 6, bop+wrapperBOName);
  		return null;
  	}
  	
  	// Each component becomes one containment attribute of the wrapper, in the order given.
  	for (int i=0; i<length; i++){
  		
  		String compName = busCompsLst[i];
  		odkUtil.trace(1, 4001, 4, compName, siebelObjectName);
  		
  		BusObjAttr busObjAttribute = null;
  		String bcName = null;
  		
  		try{
  			bcName = appAnalyzer1.removeAllDelimiters(compName, false);
  			bcName = bcName.trim();
  			
  			// The type name matches the name createBusObjSpecs gives the component's own
  			// definition. Example: bop X, wrapper name Acct and component Addr give XAcct_Addr.
  			String complexTypeName = bop+wrapperBOName+"_"+bcName;
  			busObjAttribute = new BusObjAttr(bcName, 0, complexTypeName);
  			busObjAttribute.setRelationType("CONTAINMENT");
  			busObjAttribute.setBOVersion("1.0.0");
  			wrapperObjDef.insertAttribute(busObjAttribute);
  			// Only the first pass marks a key, by reading index 0; if component 0 failed and was
  			// skipped, no wrapper attribute is marked as key.
  			if(i==0 ){
  				wrapperObjDef.getAttribute(i).setIsKey(true);
  			}
  		} catch (BusObjInvalidAttrException busObjInvAttExecption){
  			odkUtil.trace(0, 4015, 6, bcName, siebelObjectName);
  			odkUtil.trace(0, 4016, 6, bcName, siebelObjectName);
  			continue;
  		} catch (Exception e) {
			odkUtil.trace(0, 4036, 6, bcName, siebelObjectName);
			odkUtil.trace(0, 4016, 6, bcName, siebelObjectName);
			continue;
		}
		odkUtil.trace(5, 4037, 4, bcName, siebelObjectName);
  	}
  	
  	odkUtil.trace(1, 4007, 4);
	odkUtil.trace(5, 4, wrapperObjDef);
  	odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's createWrapperBOSpecs()");
	return wrapperObjDef;
  }

  // Builds the business object specs for the selected Siebel business objects
  // and business components; a wrapper object is added for components without links
  public BusObjDef[] createBusObjSpecs(String[] manyLines) throws SiebelBOSpecBuilderException {
  
    odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's createBusObjSpecs()");
    
    AgentProperty propCheck = null;
    Vector boVerbs1 = null;
    
    odkUtil.trace(1, 4002, 4);
    
    // getBusObjectSpecificProperties fills slots 0 and 1 with the prefix and verb templates, which
    // getBOSpecificProps then puts to the user once for the whole selection.
    AgentProperty[] busOSpecificProps = new AgentProperty[3];
    getBusObjectSpecificProperties(busOSpecificProps);
    
    try {
    		odkUtil.getBOSpecificProps(busOSpecificProps, "For all the Siebel Business Objects/Components selected");
    		propCheck = odkUtil.getBOSpecificProperty(busOSpecificProps[0].propName);
    		
    		AgentProperty boVerbs = odkUtil.getBOSpecificProperty(busOSpecificProps[1].propName);
    		
    		odkUtil.trace(1, 4005, 4);
    		// A missing verb answer leaves boVerbs1 null, and that null is what every definition
    		// below receives as its verb list.
    		if(boVerbs!=null){                             
				boVerbs1 = new Vector();
				objVerbs = new Vector();                               
				getObjectVerbs(boVerbs, boVerbs1);
    		}
    		odkUtil.trace(1, 4006, 4);    
    } catch (Exception e) {
      odkUtil.trace(0, 4000, 6);
      throw(new SiebelBOSpecBuilderException(odkUtil.getMsg(4000, 6)));
    }

	String bop = null;
	String[] tmpBCs = null;
	// An unset prefix answer means no prefix; otherwise the trimmed first value starts every
	// definition name.
	if(propCheck.allValues[0]==null){
		bop="";
	} else {
		bop = propCheck.allValues[0].toString().trim();
	}
	
    int len = manyLines.length;
	int retValue = 0;
	BusObjDef[] busObjSpecs = null;
	
	Vector busCompNamesLst = new Vector();
	String retStr = null;	
	
	// Selection lines are either a bare object name or object:…:component, with the object before
	// the first colon and the component after the last. manyLines must hold at least one line.
	// This pass adds an object name each time it differs from the previous line's, so A:Business
	// Components:C1, A:Business Components:C2, B gives [A, B], and an object that reappears after
	// another is listed twice.
	int i = manyLines[0].indexOf(":");
	String bsName = null;
	if (i != -1 ){
		bsName = manyLines[0].substring(0,i);
	} else {
		bsName = manyLines[0];
	}
	busCompNamesLst.add(bsName);
	
	for (int m=1; m<len; m++) {
		int v = 0;
		v = manyLines[m].indexOf(":");
		if (v != -1) {
    		retStr = manyLines[m].substring(0,v);
		} else {
			retStr = manyLines[m];
		}
		if (!retStr.equals(bsName)){
			busCompNamesLst.add(retStr);
			bsName = retStr;
		}
    }
	String []busCompsLst = new String[busCompNamesLst.size()];
	busCompNamesLst.copyInto(busCompsLst);

	len = busCompsLst.length;
	// getBusComponentCount predicts how many definitions may be built; zero means there is nothing
	// to build, so null is returned instead of an exception.
	retValue = getBusComponentCount(busCompsLst, manyLines);
	if(retValue==0) {
		odkUtil.trace(0, 4038, 1, retStr);
		odkUtil.trace(0, 4024, 6, retStr);
		return null;
	} else{
		// The array is one slot larger than the count and is filled from index 0. bo counts the
		// filled slots, and slots past it are cut off before the array is returned.
		busObjSpecs = new BusObjDef[retValue+1];
	}
	int bo = 0;
	// For each object, tmpBCs ends up holding either the components named on its own lines or, for
	// a bare line with no component lines after it, every component the analyzer lists. entry
	// stays 0 when neither is found.
	for (int rootBO=0; rootBO<len; rootBO++) {
		int entry = 0;
		bsName = busCompsLst[rootBO];
		Vector bcNamesvect = new Vector();
		tmpBCs = null;
		String[] noLinkBCs = null;
		String[] boLinks = null;
		Vector linkLst = new Vector();
		Vector noLinkLst = new Vector();
		for (int n=0; n<manyLines.length; n++) {
			int t = 0;
			t = manyLines[n].indexOf(":");
			if (t != -1) {
				// Takes the text after the last colon as a component. The header text Business
				// Components, in any case, is not a component and is skipped. tmpBCs is rebuilt
				// after each add, so it always holds the components found so far.
				if (manyLines[n].substring(0,t).equals(bsName)){
					int pos = 0;
					pos = manyLines[n].lastIndexOf(":");
					retStr = null;
					retStr = manyLines[n].substring(pos+1);
					if (!retStr.equalsIgnoreCase("Business Components")){
						bcNamesvect.add(retStr);
						tmpBCs = new String[bcNamesvect.size()];
						bcNamesvect.copyInto(tmpBCs);
						entry = 1;
					}
				}
			} else {
				// A bare line directly followed by lines of the same object is only a header, so
				// it is skipped and those lines supply the components. Otherwise a bare line
				// naming this object selects all its components, and the search stops there.
				int nextIndex = 0;
				try{
					nextIndex = n+1;
					if (nextIndex<manyLines.length){
						int nextColon = 0;
						nextColon = manyLines[nextIndex].indexOf(":");
						if ((nextColon != -1) && (manyLines[n].trim().equals(manyLines[nextIndex].substring(0,nextColon).trim()))){
							continue;
						}
					}
					if (manyLines[n].equals(bsName)){
						tmpBCs = null;
						tmpBCs = appAnalyzer1.getSiebelBusObjComps(bsName, reposId);
						if (tmpBCs == null) {
							entry = 0;
							break;
						}
						entry = 1;
						break;
					}
				}catch(SiebelAppAnalyzerException saae){
					odkUtil.trace(0, 4023, 6, bsName);
					odkUtil.trace(0, 4024, 6, bsName);
					entry = 0;
					break;
				}
			}
		}
		
		// Objects with no components, or whose lookup failed, are traced and skipped and take no
		// slot in busObjSpecs.
		if (entry == 0){
			odkUtil.trace(0, 4038, 6, bsName);
			odkUtil.trace(0, 4024, 6, bsName);
			continue;
		}		
		
		odkUtil.trace(1, 4018, 4, bsName);
		
		try{
			// The object's links decide which components hang under others and which stand alone;
			// if they cannot be read, the whole object is skipped.
			boLinks = appAnalyzer1.getAllLinks(bsName, reposId);
			
		}catch(SiebelAppAnalyzerException saae){
			odkUtil.trace(0, 4023, 6, bsName);
			odkUtil.trace(0, 4024, 6, bsName);
			continue;
		}
		odkUtil.trace(1, 4019, 4, bsName);
		int linkLen = tmpBCs.length;
		// Each component found in the links is followed by its link or "NOLINK"
		for(int depthIndex=0; depthIndex<boLinks.length; depthIndex++){
			int bcIndex=0;
			// Each link entry is compared with the selected components. On a match depthIndex
			// moves to the paired entry, and the outer increment then moves past the pair; an
			// entry that matches nothing is passed on its own. Example: [C1, NOLINK, C2, C1/C2]
			// with C1 and C2 selected puts C1 in noLinkLst and C2, C1/C2 in linkLst.
			while (bcIndex < linkLen){
				String tmpStr1 = tmpBCs[bcIndex];
				if (!boLinks[depthIndex].equals(tmpStr1)){
					bcIndex++;
					continue;
				}
				depthIndex++;
				String nextLine = boLinks[depthIndex];
				if(nextLine.equals("NOLINK")){
					noLinkLst.add(tmpStr1.trim());
					noLinkBCs = new String[noLinkLst.size()];
					noLinkLst.copyInto(noLinkBCs);
				} else{
					linkLst.add(tmpStr1.trim());
					linkLst.add(nextLine.trim());
				}
				break;
			}
		}
		int isWrapperBCAvailable = 0;
		int ioBSAddIndex = 0;
		BusObjDef wrapperBO = null;
		// A wrapper is built only when more than one component has no link. When it is built, it
		// takes the next slot, and ioBSAddIndex records that slot so components that fail later
		// can be removed from it.
		if(noLinkLst.size() >1){
			wrapperBO = createWrapperBOSpecs(noLinkBCs, boVerbs1, bsName, bop);
		}
		if(wrapperBO!=null){
			busObjSpecs[bo] = wrapperBO;
			isWrapperBCAvailable = 1;
			ioBSAddIndex = bo;
			bo++;		
		}
		
		for (int z=0; z<tmpBCs.length; z++){
			Vector bucompIC = new Vector();
			String bcName = tmpBCs[z];
			String modBSName = appAnalyzer1.removeAllDelimiters(bsName, false);
			// The attributes hold the Id key, the fields and one containment attribute per linked
			// child. A vector of one or less therefore holds at most one attribute, and such a
			// component gets no definition.
			bucompIC = getBusObjectAttributes(bsName, bcName, tmpBCs, linkLst, bop);
			
			if (bucompIC.size() <= 1){
				odkUtil.trace(0, 4014, 6, bcName);
				try{
					String modBCNm = appAnalyzer1.removeAllDelimiters(bcName, false);
					int searchBC = 0;
					// Removal only happens when a wrapper exists; any exception from the lookup is
					// ignored by the empty catch, leaving everything unchanged.
					searchBC = busObjSpecs[ioBSAddIndex].getAttributeIndex(modBCNm);
					if(isWrapperBCAvailable==1 && searchBC>=0){
						busObjSpecs[ioBSAddIndex].removeAttribute(searchBC);
						odkUtil.trace(1, 4039, 5, modBCNm, bop+modBSName);
					}
				}catch(Exception e){
					
				}
			} else {		
				odkUtil.trace(1, 4004, 4);
				String modBCName=null;
				String modBOName=null;
				BusObjDef dynamic_IO_Obj = null;
				try{
					modBCName = appAnalyzer1.removeAllDelimiters(bcName, false);
					modBCName = modBCName.trim();
					modBOName = appAnalyzer1.removeAllDelimiters(bsName, false);
					modBOName = modBOName.trim();
		  			// Component definitions are named bop + object + _ + component, the type names
		  			// that createWrapperBOSpecs and getBusObjectAttributes point to.
		  			dynamic_IO_Obj = new BusObjDef(bop+modBOName+"_"+modBCName);
			  	}	catch (Exception e){
			  		// A name that BusObjDef rejects drops the component, and its wrapper attribute
			  		// with it, so the wrapper never names a definition that does not exist.
			  		odkUtil.trace(0, 4013, 6, bop+modBOName+"_"+modBCName);
			  		odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
			  		try{
			  			int searchBC = 0;
			  			searchBC = busObjSpecs[ioBSAddIndex].getAttributeIndex(modBCName);
			  			if(isWrapperBCAvailable==1 && searchBC>=0){
			  				busObjSpecs[ioBSAddIndex].removeAttribute(searchBC);
			  				odkUtil.trace(1, 4039, 5, modBCName, bop+modBSName);
			  			}
			  			continue;
			  		}catch(Exception e1){
			  			continue;
			  		}
			  	}
				String boAppInfo = null;
				// Without a wrapper, each component definition records both the object and
				// component names. With a wrapper, the object name is already on the wrapper, so
				// only the component is recorded.
				if(isWrapperBCAvailable==0){
					boAppInfo = SiebelASIConstants.OBJECTNAME+SiebelASIConstants.EQUALS+bsName+SiebelASIConstants.SEMICOLON+
														SiebelASIConstants.COMPONENTNAME+SiebelASIConstants.EQUALS+bcName;
				}else{
					boAppInfo = SiebelASIConstants.COMPONENTNAME+SiebelASIConstants.EQUALS+bcName;					
				}
				dynamic_IO_Obj.setAppInfo(boAppInfo);
				int boErrFlag = 0;
				try{
					dynamic_IO_Obj.setAttributeList(bucompIC);				
					dynamic_IO_Obj.setVerbList(boVerbs1);
					
					// bo advances only after both lists are accepted, so a failed definition
					// leaves its slot for the next one.
					busObjSpecs[bo] = dynamic_IO_Obj;
					bo++;
				} catch (BusObjInvalidVerbException lnvvexp) {
					odkUtil.trace(0, 4008, 6, bop+modBOName+"_"+modBCName);
					odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
					boErrFlag = 1;
				}catch(BusObjInvalidAttrException lnvattrexp){
					odkUtil.trace(0, 4013, 6, bop+modBOName+"_"+modBCName);
					odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
					boErrFlag = 1;
				}
				// On failure the component's attribute is taken out of the wrapper, so the wrapper
				// does not point at a definition that was never built.
				if(boErrFlag==1){
					try{
						int searchBC = 0;
						searchBC = busObjSpecs[ioBSAddIndex].getAttributeIndex(modBCName);
						if(isWrapperBCAvailable==1 && searchBC>=0){
							busObjSpecs[ioBSAddIndex].removeAttribute(searchBC);
							odkUtil.trace(1, 4039, 5, modBCName, bop+modBSName);
						}
					}catch(Exception e){
							
					}
				}else{
					odkUtil.trace(1, 4007, 4);
					odkUtil.trace(5, 4, dynamic_IO_Obj);
				}
			}
		}
	}
	
    odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's createBusObjSpecs()");
    // Trims the array to the bo definitions built, dropping the spare slots from the count. If
    // nothing was built for any object, an error is raised instead of an empty array.
    busObjSpecs = Arrays.copyOf(busObjSpecs, bo);
    if(bo==0){
    	odkUtil.trace(0, 4040, 6);
    	throw(new SiebelBOSpecBuilderException(odkUtil.getMsg(4040, 6)));
    }
    // Clears the static verb list filled by getObjectVerbs during this run.
    objVerbs = null;
    return busObjSpecs;    

  } // end public BusObjDef[] createBusObjSpecs()
  
  /**
   * For each service name, fetches its input and output integration object names and its method
   * names. It asks the user for a prefix and a subset of the methods as verbs, then builds the
   * integration object definitions and, for each verb, Request, Response and action definitions.
   * Services whose lookups or prompt fail are traced and skipped; the result may be empty but is
   * not null.
   */
  public BusObjDef[] createBusServSpecs(String[] monoLine, String reposid) throws SiebelBOSpecBuilderException {
    	
    	odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's createBusServSpecs()");
    	    	
		Vector boVerbs = null;
		
		int len = monoLine.length;
		
		Vector bsNamesVect = new Vector();
		// Copies the names unchanged; each is trimmed when read below.
		for (int i=0; i < len; i++){
			bsNamesVect.add(monoLine[i]);
		}
		String[] busServiceNames = new String[bsNamesVect.size()];
		bsNamesVect.copyInto(busServiceNames);		
		
		Vector boDeflst = new Vector();
		
		for(int k=0; k<busServiceNames.length; k++){
			boolean gennerateReqRes = true;
			String serviceName = busServiceNames[k].trim();
			String[] museCompsSpecs = null;
			Object[] allMtdNms = null;
			try{
				museCompsSpecs = appAnalyzer2.getSiebelBusServInOutObjNames(serviceName, reposId);

				// A service without methods has nothing to offer as verbs, so it is skipped.
				allMtdNms = appAnalyzer2.getbusServiceMthdNames(serviceName, reposId);
				if(allMtdNms==null){
					odkUtil.trace(0, 4023, 6, serviceName);
					odkUtil.trace(0, 4024, 6, serviceName);
					continue;
				}
			} catch(Exception saae){
				odkUtil.trace(0, 4023, 6, serviceName);
				odkUtil.trace(0, 4024, 6, serviceName);
				continue;
			}
		    
			odkUtil.trace(1, 4002, 4);
			AgentProperty[] busServSpecificProps = new AgentProperty[3];
		    // The method names become the verb choices; passing true selects that list over the
		    // fixed verb sets.
		    getIntObjectSpecificProperties(busServSpecificProps, serviceName, true, allMtdNms);
		    		    
		    try {
		    		StringBuffer constructPropDesc = new StringBuffer ("For the Business Service : ");
		    		constructPropDesc.append(serviceName);
		    		String propertyDesc = constructPropDesc.toString();
		    		
		    		// Prompts once per service, so each service gets its own prefix and verbs.
		    		odkUtil.getBOSpecificProps(busServSpecificProps, propertyDesc);
		    		
		    		busServObjectPrefixProp = odkUtil.getBOSpecificProperty(busServSpecificProps[0].propName);
		    		busServObjSpecVerbProp = odkUtil.getBOSpecificProperty(busServSpecificProps[1].propName);
		    		
		    		odkUtil.trace(1, 4005, 4);
		    		if(busServObjSpecVerbProp!=null){                             
						boVerbs = new Vector();	
						objVerbs = new Vector();      
						getObjectVerbs(busServObjSpecVerbProp, boVerbs);						
		    		}
		    		odkUtil.trace(1, 4006, 4);    
		    } catch (Exception e) {
		      odkUtil.trace(0, 4000, 6);
		      continue;
		    }
					
			String busObjPrfx = "";
			
			if(busServObjectPrefixProp.allValues[0]==null){
				busObjPrfx ="";
			} else {
				busObjPrfx = busServObjectPrefixProp.allValues[0].toString().trim();
			}
			// Published through the static objPrefix, which names every object built below and is
			// passed to getBusServiceAttributes for typing component parameters.
			objPrefix = busObjPrfx;
			 		
			// Definitions are built only when at least one verb was chosen; otherwise the service
			// is traced and skipped.
			if(boVerbs.size()>0){
				
				Object[] verbsArray = new Object[boVerbs.size()];
			 	boVerbs.copyInto(verbsArray);				
			 	
				BusObjDef[] inOutObjs = null;
				
				// The service's integration objects are built with the same prefix and verbs. A
				// null result keeps them out of the list, and an exception skips the whole
				// service.
				if(museCompsSpecs!=null){
					try{
						inOutObjs = createIntObjSpecs(museCompsSpecs, serviceName, true, busServObjectPrefixProp, busServObjSpecVerbProp);
						if(inOutObjs==null){
							gennerateReqRes = false;
						}
					}catch(Exception e){
						odkUtil.trace(0, 4023, 6, serviceName);
						odkUtil.trace(0, 4024, 6, serviceName);
						continue;
					}			
				}else{
					gennerateReqRes = false;
				}
				
				if(gennerateReqRes){
					for (int indi =0; indi<inOutObjs.length; indi++){
						boDeflst.add(inOutObjs[indi]);
					}
				}
				
				String actionObjName = appAnalyzer2.removeAllDelimiters(serviceName, false);
				
				// Each chosen verb is one method of the service, and its definitions carry only
				// that verb.
				for(int i =0; i<verbsArray.length; i++){					
					BusObjVerb verb =  (BusObjVerb)verbsArray[i];
					String verbName = verb.getName();
				 	
					String modVerbName = appAnalyzer2.removeAllDelimiters(verbName, false);
				 	
				 	Vector tmpVerbsVector = new Vector();
				 	tmpVerbsVector.add(verb);
				 	
					boolean reqObjGenerated = false;
					boolean resObjGenerated = false;
					
					try{												
						
						// Input parameters feed the Request object and output parameters the
						// Response object; getBusServiceAttributes marks the first attribute of
						// each as key.
						Vector metthodParameters = getBusServiceAttributes(serviceName, objPrefix, verbName, INPUT);
						
						Vector metthodParameters1 = getBusServiceAttributes(serviceName, objPrefix, verbName, OUTPUT);
						
						// The name is objPrefix + service name + UNDERSCORE + verb name +
						// UNDERSCORE + Request, with both names as returned by
						// removeAllDelimiters.
						String reqStrName = objPrefix+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName+SiebelASIConstants.UNDERSCORE+REQUEST;
						// Everything for a verb depends on it having input parameters: with none,
						// no Request, Response or action object is built and the verb is only
						// traced.
						if (!metthodParameters.isEmpty()){
							try{
								BusObjDef reqObj = new BusObjDef(reqStrName);
								reqObj.setVerbList(tmpVerbsVector);
								reqObj.setAttributeList(metthodParameters);
								boDeflst.add(reqObj);
								reqObjGenerated = true;
							}catch (BusObjInvalidVerbException reqExp1) {
								odkUtil.trace(0, 4008, 6, reqStrName);
								odkUtil.trace(0, 4024, 6, reqStrName);
							} catch (BusObjInvalidDefException reqExp2) {
								odkUtil.trace(0, 4013, 6, reqStrName);
								odkUtil.trace(0, 4024, 6, reqStrName);
							} catch (Exception reqExp3){
								odkUtil.trace(0, 4035, 6, reqStrName);
								odkUtil.trace(0, 4024, 6, reqStrName);
							}
							// A Response is only tried once input parameters exist, and if it
							// fails the Request already added stays.
							if (!metthodParameters1.isEmpty()){
								String resStrName = objPrefix+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName+SiebelASIConstants.UNDERSCORE+RESPONSE;
								try{
									BusObjDef resObj = new BusObjDef(resStrName);
									resObj.setVerbList(tmpVerbsVector);
									resObj.setAttributeList(metthodParameters1);
									boDeflst.add(resObj);
									resObjGenerated = true;
								}catch (BusObjInvalidVerbException resExp1) {
									odkUtil.trace(0, 4008, 6, resStrName);
									odkUtil.trace(0, 4024, 6, resStrName);
								} catch (BusObjInvalidDefException resExp2) {
									odkUtil.trace(0, 4013, 6, resStrName);
									odkUtil.trace(0, 4024, 6, resStrName);
								} catch (Exception resExp3){
									odkUtil.trace(0, 4035, 6, resStrName);
									odkUtil.trace(0, 4024, 6, resStrName);
								}
							}
							
							// The action object, with BS after the prefix, holds Request as its
							// key at position 0 and, if built, Response at position 1. Each
							// attribute names the definition just built. Its appInfo gives the
							// service name and the CUSTOM type.
							if(reqObjGenerated){
								String busObjName = objPrefix+BS+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName;
								BusObjDef actionObj = new BusObjDef(busObjName);
								String actionAppInfo = SiebelASIConstants.SERVICENAME+SiebelASIConstants.EQUALS+serviceName+SiebelASIConstants.SEMICOLON
																		+SiebelASIConstants.BSTYPE+SiebelASIConstants.EQUALS+ SiebelASIConstants.CUSTOM;
								actionObj.setAppInfo(actionAppInfo);
							
								String reqValName = objPrefix+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName+SiebelASIConstants.UNDERSCORE+REQUEST;
								BusObjAttr reqObjAttr = new BusObjAttr(REQUEST, 0, reqValName);
								reqObjAttr.setIsKey(true);
								actionObj.insertAttribute(reqObjAttr, 0);
								if(resObjGenerated){
									String resValName = objPrefix+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName+SiebelASIConstants.UNDERSCORE+RESPONSE;
									actionObj.insertAttribute(new BusObjAttr(RESPONSE, 0, resValName), 1);
								}							
								actionObj.setVerbList(tmpVerbsVector);
								boDeflst.add(actionObj);
							}
							else if(resObjGenerated){
								String busObjName = objPrefix+BS+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName;
								BusObjDef actionObj = new BusObjDef(busObjName);
								String actionAppInfo = SiebelASIConstants.SERVICENAME+SiebelASIConstants.EQUALS+serviceName;
								actionObj.setAppInfo(actionAppInfo);
								
								String resValName = objPrefix+actionObjName+SiebelASIConstants.UNDERSCORE+modVerbName+SiebelASIConstants.UNDERSCORE+RESPONSE;
								BusObjAttr writeActionObjAttr = new BusObjAttr(RESPONSE, 0, resValName);
								writeActionObjAttr.setIsKey(true);
								actionObj.insertAttribute(writeActionObjAttr, 0); 
								actionObj.setVerbList(tmpVerbsVector);
								boDeflst.add(actionObj);
							}

						}else {
							odkUtil.trace(0, 4041, 6, verbName, serviceName);
						}										
					
					} catch (BusObjInvalidVerbException verbExp1) {
						odkUtil.trace(0, 4008, 6, objPrefix+BS+actionObjName);
						odkUtil.trace(0, 4024, 6, objPrefix+BS+actionObjName);
					} catch (BusObjInvalidDefException verbExp2) {
						odkUtil.trace(0, 4013, 6, objPrefix+BS+actionObjName);
						odkUtil.trace(0, 4024, 6, objPrefix+BS+actionObjName);
					} catch (Exception verbExp3){
						odkUtil.trace(0, 4035, 6, objPrefix+BS+actionObjName);
						odkUtil.trace(0, 4024, 6, objPrefix+BS+actionObjName);
					}
					
				}

			}else{
				odkUtil.trace(0, 4042, 6, serviceName);
			}
			
		}
			
		// Everything collected for all services is returned in the order it was added.
		BusObjDef[] busObjSpecs = new BusObjDef[boDeflst.size()];
		
		boDeflst.copyInto(busObjSpecs);
		
		objVerbs = null;
		
	return busObjSpecs;		
    	
    }
  
  
  /**
   * Builds one definition per integration component of each selected integration object. The
   * selection lines use the same format as createBusObjSpecs, but there are no links and no
   * wrapper. When calledByBS is false it asks the user for the prefix and verbs. When true it
   * takes both from the properties passed in by createBusServSpecs without prompting, and sets
   * objPrefix.
   */
  public BusObjDef[] createIntObjSpecs(String[] manyLines, String siebelObj, boolean calledByBS, AgentProperty busServObjectPrefixProp_1, 
		  										AgentProperty busServObjSpecVerbProp_1) throws SiebelBOSpecBuilderException {
  	  
  	odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's createIntObjSpecs()");
  
    AgentProperty propCheck = null;
    Vector boVerbs1 = null;
    
    odkUtil.trace(1, 4002, 4);
    
    AgentProperty[] busIOSpecificProps = new AgentProperty[3];
	try{
	    if(calledByBS==false){
		    getIntObjectSpecificProperties(busIOSpecificProps, siebelObj, calledByBS, null);    	
	    
		    // The literal compared here also picks the verb list in getIntObjectSpecificProperties
		    // and the BSTYPE in appInfo below.
		    if(siebelObj.equalsIgnoreCase("EAI Siebel Adapter")){
		    	odkUtil.getBOSpecificProps(busIOSpecificProps, "For all the Siebel Integration Objects selected");
		    } else{
		    	odkUtil.getBOSpecificProps(busIOSpecificProps, "For all the Siebel ASI Integration Objects selected");
		    }
		    
		    propCheck = odkUtil.getBOSpecificProperty(busIOSpecificProps[0].propName);
		    
		    AgentProperty boVerbs = odkUtil.getBOSpecificProperty(busIOSpecificProps[1].propName);
		    
		    odkUtil.trace(1, 4005, 4);
		    if(boVerbs!=null){                             
				boVerbs1 = new Vector();
				objVerbs = new Vector();                               
				getObjectVerbs(boVerbs, boVerbs1);
		    }
	    }else{
	    	odkUtil.trace(1, 4005, 4);
	    	// Only the verbs are taken from the caller's property here; its prefix is read below.
	    	if(busServObjSpecVerbProp_1 !=null){
	    		boVerbs1 = new Vector();
	    		objVerbs = new Vector();
	    		getObjectVerbs(busServObjSpecVerbProp_1, boVerbs1);
	    	}
	    }
	    odkUtil.trace(1, 4006, 4);    
	} catch (Exception e) {
	  odkUtil.trace(0, 4000, 6);
	  throw(new SiebelBOSpecBuilderException(odkUtil.getMsg(4000, 6)));
	}

	String bop = null;
	String[] tmpBCs = null;
	if(calledByBS==false){
		if(propCheck.allValues[0]==null){
			bop="";
		} else {
			bop = propCheck.allValues[0].toString().trim();
		}
	}else{
		if(busServObjectPrefixProp_1.allValues[0]==null){
			bop = "";
		} else {
			bop = busServObjectPrefixProp_1.allValues[0].toString().trim();
		}
	}		
	if(calledByBS){
		objPrefix = bop;
	}
	
    int len = manyLines.length;
	int retValue = 0;
	BusObjDef[] busObjSpecs = null;
	
	Vector busCompNamesLst = new Vector();
	String retStr = null;	
	
	int i = manyLines[0].indexOf(":");
	String bsName = null;
	if (i != -1 ){
		bsName = manyLines[0].substring(0,i);
	} else {
		bsName = manyLines[0];
	}
	busCompNamesLst.add(bsName);
	
	for (int m=1; m<len; m++) {
		int v = 0;
		v = manyLines[m].indexOf(":");
		if (v != -1) {
    		retStr = manyLines[m].substring(0,v);
		} else {
			retStr = manyLines[m];
		}
		if (!retStr.equals(bsName)){
			busCompNamesLst.add(retStr);
			bsName = retStr;
		}
    }
	String []busCompsLst = new String[busCompNamesLst.size()];
	busCompNamesLst.copyInto(busCompsLst);

	len = busCompsLst.length;
	// getIntComponentCount predicts the number of definitions; zero returns null.
	retValue = getIntComponentCount(busCompsLst, manyLines);
	if(retValue==0) {
		odkUtil.trace(0, 4038, 1, retStr);
		odkUtil.trace(0, 4024, 6, retStr);
		return null;
	} else{
		// Sized to the count exactly, unlike createBusObjSpecs, which adds a slot for a possible
		// wrapper.
		busObjSpecs = new BusObjDef[retValue];
	}
	int bo =0;
	for (int rootBO=0; rootBO<len; rootBO++) {
		int entry = 0;
		// Names are trimmed here and in the matching below, so surrounding spaces in selection
		// lines do not prevent a match.
		bsName = busCompsLst[rootBO].trim();
		Vector bcNamesvect = new Vector();
		tmpBCs = null;
		for (int n=0; n<manyLines.length; n++) {
			int t = 0;
			t = manyLines[n].indexOf(":");
			if (t != -1) {
				if (manyLines[n].substring(0,t).trim().equals(bsName)){
					int pos = 0;
					pos = manyLines[n].lastIndexOf(":");
					retStr = null;
					retStr = manyLines[n].substring(pos+1).trim();
					// Both header texts, Integration Components and ASI Components in any case,
					// are skipped as non-components.
					if ((!retStr.equalsIgnoreCase("Integration Components"))&&(!retStr.equalsIgnoreCase("ASI Components"))){
						bcNamesvect.add(retStr);
						tmpBCs = new String[bcNamesvect.size()];
						bcNamesvect.copyInto(tmpBCs);
						entry = 1;
					}
				}
			} else {
				int nextIndex = 0;
				try{
					nextIndex = n+1;
					if (nextIndex<manyLines.length){
						int nextColon = 0;
						nextColon = manyLines[nextIndex].indexOf(":");
						if ((nextColon != -1) && (manyLines[n].trim().equals(manyLines[nextIndex].substring(0,nextColon).trim()))){
							continue;
						}
					}
					if (manyLines[n].trim().equals(bsName)){
						tmpBCs = null;
						tmpBCs = appAnalyzer2.getSiebelIntObjComps(bsName.trim(), reposId.trim());
						if (tmpBCs == null) {
							entry = 0;
							break;
						}
						entry = 1;
						break;
					}
				}catch(SiebelAppAnalyzerException saae){
					odkUtil.trace(0, 4023, 6, bsName);
					odkUtil.trace(0, 4024, 6, bsName);
					entry = 0;
					break;
				}
			}
		}
		
		if (entry == 0){
			odkUtil.trace(0, 4038, 6, bsName);
			odkUtil.trace(0, 4024, 6, bsName);
			continue;
		}
		// ioBSAddIndex is the slot where this object's first definition goes. A component with too
		// few attributes has its attribute removed from whatever definition sits there, and an
		// empty slot just throws into the empty catch.
		int ioBSAddIndex = bo;
		for (int z=0; z<tmpBCs.length; z++){
			Vector bucompIC = new Vector();
			String bcName = tmpBCs[z];
			String modBSName = appAnalyzer2.removeAllDelimiters(bsName, false);
			bucompIC = getIntObjectAttributes(bsName.trim(), bcName.trim(), tmpBCs, bop.trim());			
			
			// At most one attribute means no definition: the component is traced and skipped.
			if (bucompIC.size() <= 1){
				odkUtil.trace(0, 4014, 6, bcName);
				try{
					String modBCNm = appAnalyzer2.removeAllDelimiters(bcName, false);
					int searchBC = 0;
					searchBC = busObjSpecs[ioBSAddIndex].getAttributeIndex(modBCNm);
					if(searchBC>=0){
						busObjSpecs[ioBSAddIndex].removeAttribute(searchBC);
						odkUtil.trace(1, 4039, 5, modBCNm, bop+modBSName);
					}
				}catch(Exception e){
					
				}
				continue;
			}
			
			odkUtil.trace(1, 4004, 4);
			String modBCName=null;
			String modBOName=null;
			BusObjDef dynamic_IO_Obj_1 =null;
			try{
				modBCName = appAnalyzer2.removeAllDelimiters(bcName, false).trim();
				modBOName = appAnalyzer2.removeAllDelimiters(bsName, false).trim();
	  			dynamic_IO_Obj_1 = new BusObjDef(bop+modBOName+"_"+modBCName);
		  	}	catch (Exception e_val_bo){
		  		odkUtil.trace(0, 4013, 6, bop+modBOName+"_"+modBCName);
		  		odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
		  		continue;
		  	}
			
			String boAppInfo = null;
			
			// A direct call records the service, integration object, component and a BSTYPE of ASI
			// or GENERIC, depending on the service name. A call from a business service records
			// only the integration object and component.
			if (calledByBS==false){
				
				if(!siebelObj.equalsIgnoreCase("EAI Siebel Adapter")){
					boAppInfo = SiebelASIConstants.SERVICENAME+SiebelASIConstants.EQUALS+siebelObj+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.INTOBJECTNAME+SiebelASIConstants.EQUALS+bsName+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.INTCOMPONENTNAME+SiebelASIConstants.EQUALS+bcName+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.BSTYPE+SiebelASIConstants.EQUALS+SiebelASIConstants.ASI;
				}else{
					boAppInfo = SiebelASIConstants.SERVICENAME+SiebelASIConstants.EQUALS+siebelObj+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.INTOBJECTNAME+SiebelASIConstants.EQUALS+bsName+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.INTCOMPONENTNAME+SiebelASIConstants.EQUALS+bcName+SiebelASIConstants.SEMICOLON+
							SiebelASIConstants.BSTYPE+SiebelASIConstants.EQUALS+SiebelASIConstants.GENERIC;				
				}
			} else{
				boAppInfo =SiebelASIConstants.INTOBJECTNAME+SiebelASIConstants.EQUALS+bsName+SiebelASIConstants.SEMICOLON+
									SiebelASIConstants.INTCOMPONENTNAME+SiebelASIConstants.EQUALS+bcName;
			}
			dynamic_IO_Obj_1.setAppInfo(boAppInfo);
			
			try{
				dynamic_IO_Obj_1.setAttributeList(bucompIC);				
				dynamic_IO_Obj_1.setVerbList(boVerbs1);
				
				// bo advances only after attributes and verbs are accepted, so a rejected
				// definition does not take a slot.
				busObjSpecs[bo] = dynamic_IO_Obj_1;
				bo++;
			} catch (BusObjInvalidVerbException lnvvexp) {
				odkUtil.trace(0, 4008, 6, bop+modBOName+"_"+modBCName);
				odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
			}catch(BusObjInvalidAttrException lnvattrexp){
				odkUtil.trace(0, 4013, 6, bop+modBOName+"_"+modBCName);
				odkUtil.trace(0, 4024, 6, bop+modBOName+"_"+modBCName);
			}
			odkUtil.trace(1, 4007, 4);
			odkUtil.trace(5, 4, dynamic_IO_Obj_1);		
			
		}
	}
	
    odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's createIntObjSpecs()");
    // Trims to the definitions built; if none were built, an error is raised.
    busObjSpecs = Arrays.copyOf(busObjSpecs, bo);
    
    if(bo==0){
    	odkUtil.trace(0, 4040, 6);
    	throw(new SiebelBOSpecBuilderException(odkUtil.getMsg(4040, 6)));
    }
    return busObjSpecs;    

  } // end public BusObjDef[] createIntObjSpecs()

  // Here:
  // -- busCompName is the name of the business component being processed
  // -- busCompsLst is the name of all the business components associated
  //    with the business object to which the business component above
  //    belongs to
  public Vector getBusObjectAttributes(String siebelObjectName, String busCompName, String[] busCompsLst, Vector linkLst, String bop)
    throws SiebelBOSpecBuilderException {

    odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getBusObjectAttributes()");
    // Initialize the vector
    Vector attributes = new Vector();
    String[] singleValueAttribs = null;

	wereAllAttrbsGenerated = true;
	
	String attributeName = null;
      
      try {
     	// Each component's attributes start with a key named Id. It uses type code 5, the code
     	// translateDataType gives DTYPE_TEXT, length IDLENGTH, and an appText of FIELDNAME
     	// followed by =Id.
     	attributeName = "Id";
      	BusObjAttr element = new BusObjAttr(attributeName, 5);
      	element.setIsKey(true);
      	element.setMaxLength(IDLENGTH);
      	String siebelAttrbSpecificProps = SiebelASIConstants.FIELDNAME+"=Id";
      	element.setAppText(siebelAttrbSpecificProps);
  		attributes.add(element);
  	
		} catch (BusObjInvalidAttrException attribObjDefExp) {
			odkUtil.trace(0, 4015, 6, attributeName, busCompName);
			odkUtil.trace(0, 4016, 1, attributeName, busCompName);
		}

      // Get all the single valued attributes of the business component
      // to be processed
      
      odkUtil.trace(1, 4028, 4, busCompName);
      
      try {
        // A null or failed lookup is only traced; the multi-valued step below decides whether to
        // return early.
        singleValueAttribs =appAnalyzer1.getbusCompSingleValAttribInfo(busCompName, reposId);
        if(singleValueAttribs == null) {
          odkUtil.trace(5, 4020, 5, busCompName);
        }
      } catch (SiebelAppAnalyzerException saae) {
        // could not get attributes for the business component
        odkUtil.trace(0, 4020, 6, busCompName);
      }
      
      if(singleValueAttribs != null) {
        for(int i = 0; i < singleValueAttribs.length; i++) {  
          attributeName = null;          
          try {
            String st = singleValueAttribs[i];
            StringTokenizer stringTokenizer = new StringTokenizer(st, "|");
            attributeName = null;
            int index = -1;
            int maxLength = 0;
            String ref = null;
            String reqd = null;
            boolean areValidationsFailed = false;
			
            // Tokens: name|data type|max length|field name|required
            while(stringTokenizer.hasMoreTokens()) {
              String tmpStr = stringTokenizer.nextToken();
              // Each token fills the first still-empty slot, in the order name, data type, max
              // length, field, required, and tokens after the required flag are ignored. Example:
              // Name|DTYPE_TEXT|50|NameField|Y gives type code 5, length 50, field NameField, and
              // required.
              if(attributeName == null) {
                attributeName = tmpStr;
                continue;
              }
              // An unknown type makes translateDataType return -1. That stops parsing and marks
              // the record invalid, so it is traced and skipped without clearing
              // wereAllAttrbsGenerated.
              if(index == -1) {                                
                index = translateDataType(tmpStr);
                if(index != -1) {
                  continue;
                }
                areValidationsFailed = true;
                break;
              }
              // 0 doubles as the empty marker, so a max length token of 0 leaves the slot open and
              // the next token is parsed as a number too. A non-number there throws
              // NumberFormatException into the general catch.
              if(maxLength == 0) {
                maxLength = Integer.parseInt(tmpStr);
                continue;
              }              
              if(ref == null) {
              	ref = tmpStr;
                continue;
              }             
              if(reqd == null) {
                if(tmpStr.trim().equalsIgnoreCase("Y")) {
                  reqd = "Y";
                } else {
                  reqd = "N";
                }
              }
              break;
            }
    
            if(areValidationsFailed) {
              odkUtil.trace(0, 4021, 6, attributeName);
              odkUtil.trace(0, 4016, 1, attributeName, busCompName);
            } else {
              BusObjAttr busObjAttribute = new BusObjAttr(attributeName, index);
              busObjAttribute.setMaxLength(maxLength);
              busObjAttribute.setAppText(SiebelASIConstants.FIELDNAME+SiebelASIConstants.EQUALS+ref);
             
              // Required fields that are not keys are marked as required. A record with fewer than
              // five tokens leaves reqd null, so this call throws into the general catch and the
              // attribute is skipped.
              if((!busObjAttribute.isKey()) && reqd.equalsIgnoreCase("Y")){
              	busObjAttribute.setIsRequiredKey(true);
              }               
              
              attributes.add(busObjAttribute);
            }
          } catch (BusObjInvalidAttrException attribObjDefExp) {
			odkUtil.trace(0, 4015, 6, attributeName, busCompName);
			odkUtil.trace(0, 4016, 1, attributeName, busCompName);
			wereAllAttrbsGenerated = false;
		  	}catch (Exception generalException){
		      odkUtil.trace(0, 4011, 6, busCompName);
		      odkUtil.trace(0, 4016, 1, attributeName, busCompName);
		      wereAllAttrbsGenerated = false;
		  	}
      	}
      }
      
      if (singleValueAttribs != null)
      	odkUtil.trace(1, 4029, 4, busCompName);
      
      // For all the multi-valued attributes of the business component
	  String[] multiValueAttribs = null;
	  
      odkUtil.trace(1, 4030, 4, busCompName);
	  	  
	  try {
        multiValueAttribs = appAnalyzer1.getbusCompMultiValAttribInfo(busCompName, reposId);
		// When both lookups return null, only the Id attribute is returned, and no child
		// components are looked for.
		if((singleValueAttribs == null) && multiValueAttribs == null) {
          odkUtil.trace(1, 4027, 5, busCompName);
          odkUtil.trace(1, 4024, 5, busCompName);
          return attributes;
        }
		if(multiValueAttribs == null){
		  odkUtil.trace(5, 4026, 5, busCompName);
		}
		odkUtil.trace(1, 4031, 4, busCompName);
      } catch (SiebelAppAnalyzerException saae) {
        // could not get attributes for the business component
        odkUtil.trace(0, 4026, 6, busCompName);
        wereAllAttrbsGenerated = false;
      }
      
      
      if(multiValueAttribs != null){
	      for(int i=0; i<multiValueAttribs.length; i++){
	      	
	      	attributeName = null;
	      
	      try {
	        String st = multiValueAttribs[i];
	        StringTokenizer stringTokenizer = new StringTokenizer(st, "|");
	        attributeName = null;
	        int index = -1;
	        int maxLength = 0;
			String ref = null;
			String reqd = null;
			boolean areValidationsFailed = false;

			// Tokens: name|data type|max length|field name|required
	        while(stringTokenizer.hasMoreTokens()) {
	          String tmpStr = stringTokenizer.nextToken();
	          if(attributeName == null) {
	            attributeName = tmpStr;
	            continue;
	          }
	          if(index == -1) {                                
	            index = translateDataType(tmpStr);
	            if(index != -1) {
	              continue;
	            }
	            areValidationsFailed = true;
	            break;
	          }
	          if(maxLength == 0) {
	            maxLength = Integer.parseInt(tmpStr);
	            continue;
	          }
			  if(ref == null){
	            ref = tmpStr;
	            continue;			  	
	          }
	          if(reqd == null) {
	            if(tmpStr.trim().equalsIgnoreCase("Y")) {
	              reqd = "Y";
	            } else {
	              reqd = "N";
	            }
	          }
	          break;
	        }
	        
	        if(areValidationsFailed) {
	          odkUtil.trace(0, 4021, 6, attributeName);
	          odkUtil.trace(0, 4016, 1, attributeName, busCompName);
	        } else {
				BusObjAttr busObjAttribute = new BusObjAttr(attributeName, index);
								
				busObjAttribute.setMaxLength(maxLength);
				busObjAttribute.setAppText(SiebelASIConstants.FIELDNAME+SiebelASIConstants.EQUALS+ref);
				// Multi-valued fields are parsed like single-valued ones and are told apart only
				// by this comment text.
				busObjAttribute.setComments("MULTI VALUED FIELD");
				if((!busObjAttribute.isKey()) && reqd.equalsIgnoreCase("Y")){
					busObjAttribute.setIsRequiredKey(true);
				}

				attributes.add(busObjAttribute);
	        }
	        
	        } catch (BusObjInvalidAttrException attribObjDefExp) {
			odkUtil.trace(0, 4015, 6, attributeName, busCompName);
			odkUtil.trace(0, 4016, 1, attributeName, busCompName);
			wereAllAttrbsGenerated = false;
		  } catch (Exception generalException){
	          odkUtil.trace(0, 4011, 6, busCompName);
	          odkUtil.trace(0, 4016, 1, attributeName, busCompName);
	          wereAllAttrbsGenerated = false;
		  }
		}
      }

	  Vector multiplicityInfo = null;
  	  String siebObj = null;
	  
	  //Generate BC values of the same level
	   odkUtil.trace(1, 4009, 4, busCompName);
	   
	   try{
	   		siebObj = appAnalyzer1.removeAllDelimiters(siebelObjectName, false);
	   		// getAllMVLinks gives a list in which each child name is followed by a flag and then a
	   		// link field. If it fails, multiplicityInfo stays null, and the isEmpty call below
	   		// then throws into the general catch, which skips that child.
	   		multiplicityInfo = appAnalyzer1.getAllMVLinks(busCompName, reposId);
	   }catch(SiebelAppAnalyzerException saae){
			odkUtil.trace(1, 4034, 4, busCompName);
	   }
	   
	   odkUtil.trace(1, 4010, 4, busCompName);
	   
	   boolean genCompomplexType = false;
	   
	   // Each other selected component that appears in linkLst can become a child attribute.
	   // linkLst holds component, link pairs from createBusObjSpecs, so the component's link sits
	   // at the next index.
	   for(int i=0; i<busCompsLst.length; i++){		   
		   	String tmpStr1 = busCompsLst[i];
			
		   	if(busCompName.equalsIgnoreCase(tmpStr1)){
				continue;			      	   			
		   	}
		   	
		   	int linksSize = linkLst.indexOf(tmpStr1);
		   	if(linksSize!=-1){
		   		String modBCNm = null;
		   		try{
		   			String secontField = linkLst.get(linksSize+1).toString();		   		
					StringTokenizer stringTokenizer = new StringTokenizer(secontField, "/");

					// Only a link whose parent is this business component is contained here
					if(stringTokenizer.hasMoreTokens() && stringTokenizer.nextToken().equals(busCompName)){

				  		modBCNm = appAnalyzer1.removeAllDelimiters(tmpStr1, false);
				  		modBCNm = modBCNm.trim();									 		
				  								  		
				  		String complexTypeName = bop+siebObj+"_"+modBCNm;
				  		// Example: bop X, object Acct and child Addr give an attribute AddrBC of
				  		// type XAcct_Addr with cardinality n, pointing at the child's own
				  		// definition.
				  		BusObjAttr busObjAttribute = new BusObjAttr(modBCNm+"BC", 0, complexTypeName);
				  		
				  		busObjAttribute.setCardinality("n");
				  		busObjAttribute.setRelationType("CONTAINMENT");
				  		busObjAttribute.setBOVersion("1.0.0");

			  			// When multiplicityInfo has entries but not this child, the attribute is
			  			// added without appText and genCompomplexType is not set. An empty list
			  			// adds it without appText.
			  			if(!multiplicityInfo.isEmpty()){
							int index = multiplicityInfo.indexOf(tmpStr1);
						    if(index==-1){
								attributes.add(busObjAttribute);
								continue;
							}
							
							String isMVLActiveOrInactive = multiplicityInfo.get(index+1).toString();
							isMVLActiveOrInactive = isMVLActiveOrInactive.trim();
		  					// Y after the child's name marks the link with the INACTIVE constant.
		  					// Otherwise it is marked ACTIVE, preceded by LINKFIELDNAME and the
		  					// field after the flag when that field is not blank.
		  					if(isMVLActiveOrInactive.equals("Y")){
								busObjAttribute.setAppText(SiebelASIConstants.MVL.concat(SiebelASIConstants.EQUALS).
										concat(SiebelASIConstants.INACTIVE).concat(SiebelASIConstants.SEMICOLON));
							}
							else{			  				
		  						String mvlLinkField = multiplicityInfo.get(index+2).toString();
		  						mvlLinkField = mvlLinkField.trim();
		  						String mvlLinkPropName = "";
		  						if(mvlLinkField.length()>0){
									busObjAttribute.setAppText(mvlLinkPropName.concat(SiebelASIConstants.LINKFIELDNAME).concat(SiebelASIConstants.EQUALS).
																					concat(mvlLinkField).concat(SiebelASIConstants.SEMICOLON).concat(SiebelASIConstants.MVL).concat(SiebelASIConstants.EQUALS).
																					concat(SiebelASIConstants.ACTIVE).concat(SiebelASIConstants.SEMICOLON));
								}else{
									busObjAttribute.setAppText(mvlLinkPropName.concat(SiebelASIConstants.MVL).concat(SiebelASIConstants.EQUALS).
														concat(SiebelASIConstants.ACTIVE).concat(SiebelASIConstants.SEMICOLON));
								}
							}
						}
						attributes.add(busObjAttribute);
						genCompomplexType = true;
						
					}
				  } catch (BusObjInvalidAttrException attribObjDefExp) {
					odkUtil.trace(0, 4015, 6, modBCNm, busCompName);
					odkUtil.trace(0, 4016, 1, modBCNm, busCompName);
					wereAllAttrbsGenerated = false;
				  }catch (Exception generalException){
			          odkUtil.trace(0, 4011, 6, busCompName);
			          odkUtil.trace(0, 4016, 1, modBCNm, busCompName);
			          wereAllAttrbsGenerated = false;
				  }
		   	}
		}
	   
	   if(genCompomplexType){
	   	odkUtil.trace(1, 4032, 4, busCompName);
	   }
	   
      odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getBusObjectAttributes()");
      
      return attributes;
  } // end public Vector getBusObjectAttributes()
  
  
  /**
   * Turns the parameters of one service method in one direction, INPUT or OUTPUT, into attributes.
   * Each gets max length 255 and its field name in appText, and the first one becomes the key.
   * objPrefix here is the parameter, used to name component types.
   */
  public Vector getBusServiceAttributes(String busNameOfAction, String objPrefix, String action, String direction)
	throws SiebelBOSpecBuilderException {
  
	  odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getBusServiceAttributes()");
	
      // Initialize the vector
      Vector attributes = new Vector();
	
      String[] functionParams = null;
      
	  wereAllAttrbsGenerated = true;
	      
	  try {
	    functionParams = appAnalyzer2.getbusServiceAttribInfo(busNameOfAction, reposId, action, direction);
	    if(functionParams == null) {
	      odkUtil.trace(5, 4020, 5, busNameOfAction);
	    }
	  } catch (SiebelAppAnalyzerException saae) {
	    // could not get attributes for the business service
	    odkUtil.trace(0, 4020, 6, busNameOfAction);
	  }
                  
      if(functionParams != null) {
	      for(int i = 0; i < functionParams.length; i++) {
			  
			  String attributeName = null;
	          
	          try {
				  
			    String st = functionParams[i];
			    StringTokenizer stringTokenizer = new StringTokenizer(st, "|");
			    attributeName = null;
			    int dataType = -1;
			    String refName = "";
				boolean dataTypeFlag = false;
				String fieldName = null;
				boolean complexTypeFlag = false;
				boolean isHierarchy = false;
				
			  	// Tokens: name|data type or integration component|field name
				while(stringTokenizer.hasMoreTokens()) {
                  String tmpStr = stringTokenizer.nextToken();
				  
			      if(attributeName == null) {
			        attributeName = tmpStr;
			        continue;
			      }
						        
				  // Once the type token is handled, the next token is the field name, and any
				  // further tokens are ignored.
				  if(dataTypeFlag){
					  if(fieldName==null){
						  fieldName = tmpStr;
					  }
					  continue;
				  }
						
			       // Any second token other than the four listed is taken as an integration
			       // component name. The attribute then points at objPrefix + that name as
			       // returned by removeAllDelimiters + _ + its parent from getParentIntCompName,
			       // with cardinality n.
			       if(!(tmpStr).equals("DTYPE_TEXT") && !(tmpStr).equals("DTYPE_INTEGER") && 
						!(tmpStr).equals("DTYPE_DATE") && !(tmpStr).equals("Hierarchy")){
						complexTypeFlag = true;
						String parentBusComp = appAnalyzer2.getParentIntCompName(tmpStr);
						refName = objPrefix.concat(appAnalyzer2.removeAllDelimiters(tmpStr, false)).concat("_").concat(parentBusComp);
						dataTypeFlag = true;
				        continue;
				   }
				   
				   // Hierarchy is built as text and flagged by a comment so its type can be
				   // changed later.
				   if((tmpStr).equals("Hierarchy")){
				  	 isHierarchy = true;
				  	 tmpStr="DTYPE_TEXT";
				   }
				  
				   dataType = translateDataType(tmpStr);
				   // An unknown type stops parsing with dataType still -1 and no field name read.
				   if(dataType==-1){
					 break;
				   }
				   dataTypeFlag = true;
		  		}
								
				BusObjAttr actionObjAttr = null;
				
				if(!complexTypeFlag){
					actionObjAttr = new BusObjAttr(attributeName, dataType);
				}else{
					actionObjAttr = new BusObjAttr(attributeName, 0, refName);
					actionObjAttr.setCardinality("n");
				}
				
				actionObjAttr.setMaxLength(255);
				String siebelAttrbSpecificProps = SiebelASIConstants.FIELDNAME+SiebelASIConstants.EQUALS+fieldName;
				actionObjAttr.setAppText(siebelAttrbSpecificProps);

				if(isHierarchy){
					actionObjAttr.setComments("Generate Definition for the Integration Component needed and change this attribute's type");
				}

				attributes.add(actionObjAttr);
				
			  } catch (BusObjInvalidAttrException attribObjDefExp) {
	              odkUtil.trace(0, 4015, 6, attributeName, busNameOfAction);
	              odkUtil.trace(0, 4016, 1, attributeName, busNameOfAction);
	              wereAllAttrbsGenerated = false;
			  } catch (Exception generalException){
	              odkUtil.trace(0, 4011, 6, busNameOfAction);
	              odkUtil.trace(0, 4016, 1, attributeName, busNameOfAction);
	              wereAllAttrbsGenerated = false;
			  }

			  }
    	}
	  
		// The first parameter becomes the key. An empty vector tells createBusServSpecs to build
		// no Request or Response for this method.
		if (!attributes.isEmpty()){
			BusObjAttr keyAttr = (BusObjAttr)attributes.firstElement();
			keyAttr.setIsKey(true);
		}
	  
	  odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getBusServiceAttributes()");
	      
      return attributes;
  }
  
  /**
   * Builds the attributes of one integration component: one per single-valued field record, then
   * one containment attribute per child link from getIntCompLinks. Unlike getBusObjectAttributes
   * there is no Id attribute; the key comes from the records.
   */
  public Vector getIntObjectAttributes(String siebelInterfaceObjectName, String intName, String[] intLst, String bop)
	throws SiebelBOSpecBuilderException {
  
	  odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getIntObjectAttributes()");
	  
	  // Initialize the vector
      Vector attributes = new Vector();
	  
	  String[] singleValueAttribs = null;

	  wereAllAttrbsGenerated = true;
      
      // Get all the single valued attributes of the integration component
      // to be processed
      
      try {
        singleValueAttribs =appAnalyzer2.getIntCompSingleValAttribInfo(intName, reposId);
        if(singleValueAttribs == null) {
          odkUtil.trace(5, 4020, 5, intName);
        }
      } catch (SiebelAppAnalyzerException saae) {
        // could not get attributes for the integration component
        odkUtil.trace(0, 4020, 6, intName);
      }
      
      boolean hasKeyAttrib = false;
      
      if(singleValueAttribs != null) {
        for(int i = 0; i < singleValueAttribs.length; i++) {  
          String attributeName = null;          
          try {
            String st = singleValueAttribs[i];
            StringTokenizer stringTokenizer = new StringTokenizer(st, "|");
            attributeName = null;
            int index = -1;
            int maxLength = 0;
            String ref = null;
            String reqd = null;
            String isKey = null;
            boolean areValidationsFailed = false;

            // Tokens: name|data type|max length|field name|required|key
			while(stringTokenizer.hasMoreTokens()) {
			  String tmpStr = stringTokenizer.nextToken();
  			  if(attributeName == null){
				  attributeName = tmpStr;
				  continue;
			  }
			  if(index==-1){
				  index = translateDataType(tmpStr);
				  if(index!=-1){
				  	continue;
				  }
				  areValidationsFailed = true;				  	
				  break;
			  }
			  if(maxLength==0){
				  maxLength = Integer.parseInt(tmpStr);
				  continue;
			  }
			  if(ref==null){
				  ref=tmpStr;
				  continue;
			  }
			  if(reqd==null){
				  if(tmpStr.trim().equalsIgnoreCase("Y")){
					  reqd = "Y";
				  }else{
					  reqd = "N";
				  }
				  continue;
			  }
			  // The sixth token is the key flag. A record with fewer than six tokens leaves isKey
			  // null, and the check below then throws into the general catch, dropping the
			  // attribute.
			  if(isKey==null){
				  if(tmpStr.trim().equalsIgnoreCase("Y")){
					  isKey = "Y";
				  }else{
					  isKey = "N";
				  }
			  }
			  break;
			}

			if(areValidationsFailed==true){
				odkUtil.trace(0, 4021, 6, attributeName);
				odkUtil.trace(0, 4016, 1, attributeName, intName);
			} else {
				BusObjAttr busObjAttribute = new BusObjAttr(attributeName, index);
							
				busObjAttribute.setMaxLength(maxLength);
				busObjAttribute.setAppText(SiebelASIConstants.FIELDNAME +SiebelASIConstants.EQUALS + ref);
				
				if(isKey.equalsIgnoreCase("Y")){
					busObjAttribute.setIsKey(true);
					hasKeyAttrib = true;
				}
				
				// Required is set even on key attributes, unlike in getBusObjectAttributes.
				if(reqd.equalsIgnoreCase("Y")){
					busObjAttribute.setIsRequiredKey(true);
				}
				
				attributes.add(busObjAttribute);
			}
			
            } catch (BusObjInvalidAttrException attribObjDefExp) {
			odkUtil.trace(0, 4015, 6, attributeName, intName);
			odkUtil.trace(0, 4016, 1, attributeName, intName);
			wereAllAttrbsGenerated = false;
		  	}catch (Exception generalException){
		      odkUtil.trace(0, 4011, 6, intName);
		      odkUtil.trace(0, 4016, 1, attributeName, intName);
		      wereAllAttrbsGenerated = false;
		  	}
      	}
      }
      
      if(singleValueAttribs != null){
      	// With no record flagged as key, the first attribute built becomes the key, so any
      	// component that produced attributes from its fields has one.
      	if(!hasKeyAttrib && !attributes.isEmpty()){
			BusObjAttr firstElement = (BusObjAttr)attributes.firstElement();
			firstElement.setIsKey(true);
      	}
      	odkUtil.trace(1, 4029, 4, intName);
      }

	  String siebObj = null;
	  String[] multiplicityInfo = null;
	  	  
	  //Generate Hierarchial values of the same level
	  odkUtil.trace(1, 4009, 4, intName);
		   
	  try{
		siebObj = appAnalyzer2.removeAllDelimiters(siebelInterfaceObjectName, false);
		// Links come back as child|cardinality strings. A failed lookup leaves multiplicityInfo
		// null, and no child attributes are built.
		multiplicityInfo = appAnalyzer2.getIntCompLinks(siebelInterfaceObjectName, intName, intLst, reposId);
	  }catch(SiebelAppAnalyzerException saae){
		odkUtil.trace(1, 4034, 4, intName);
	  }
	  
	  odkUtil.trace(1, 4010, 4, intName);
	  
	  boolean genCompomplexType = false;
	  
	  if(multiplicityInfo!=null){
		for(int i=0; i<multiplicityInfo.length; i++){
		
			String rawLink = multiplicityInfo[i];
			String modBCNm = null;
			try{
				 // A link ending in "|1" has cardinality 1
				 String linkCardinality;
				 if (rawLink.endsWith("|1")) {
                    linkCardinality = "1";
                 }else{
                 	linkCardinality = "n";
                 }
				 // Example: Contact|1 gives child Contact with cardinality 1, and any other suffix
				 // gives n. The attribute is named ContactIC and typed bop + object + _ + Contact,
				 // the name createIntObjSpecs gives that child's definition. A string without |
				 // makes substring throw into the general catch.
				 String parentLink = rawLink.substring(0, rawLink.lastIndexOf("|"));
				 modBCNm = appAnalyzer2.removeAllDelimiters(parentLink, false);
				 modBCNm = modBCNm.trim();
						
				 String complexTypeName = bop+siebObj+"_"+modBCNm;
				 BusObjAttr busObjAttribute = new BusObjAttr(modBCNm+"IC", 0, complexTypeName);
				 busObjAttribute.setCardinality(linkCardinality);
				 busObjAttribute.setRelationType("CONTAINMENT");
				 busObjAttribute.setBOVersion("1.0.0");
				 attributes.add(busObjAttribute);		  	
				 genCompomplexType = true;
				
			} catch (BusObjInvalidAttrException attribObjDefExp) {
				odkUtil.trace(0, 4015, 6, modBCNm, intName);
				odkUtil.trace(0, 4016, 1, modBCNm, intName);
				wereAllAttrbsGenerated = false;
			}catch (Exception generalException){
				odkUtil.trace(0, 4011, 6, intName);
				odkUtil.trace(0, 4016, 1, modBCNm, intName);
		        wereAllAttrbsGenerated = false;
		  	}
	  	}
	  }
	  
	  if(genCompomplexType){
	  	odkUtil.trace(1, 4032, 4, intName);
	  }

      odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getIntObjectAttributes()");
      
      return attributes;
  } // end public Vector getIntObjectAttributes()

  
  // Called to get the verbs selected by the user during the generation
  // of BO specs
  
  public void getObjectVerbs(AgentProperty boVerbs, Vector busObjVerbVec) throws SiebelBOSpecBuilderException {
    
    odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getObjectVerbs()");
    
    // With no values nothing is added. Each value becomes a verb with an empty second argument and
    // goes into both busObjVerbVec and the static objVerbs, so objVerbs must already be a vector.
    // The first invalid verb aborts with an exception, and the verbs added before it remain.
    if(boVerbs.allValues == null) {
      return;
    }
    
    int len = boVerbs.allValues.length;
    
    for(int j = 0; j < len; j++) {
      try {		  
        BusObjVerb busObjVerb = new BusObjVerb(boVerbs.allValues[j].toString(), "");
        busObjVerbVec.add(busObjVerb);
		objVerbs.add(busObjVerb);
      } catch (BusObjInvalidVerbException e) {
        odkUtil.trace(0, 4012, 6);
        throw(new SiebelBOSpecBuilderException());
      }
    }
    
    odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getObjectVerbs()");
  } // end public void getObjectVerbs()
  
  /**
   * Fills prop[0] with the Prefix property and prop[1] with the multi-valued Verbs property, whose
   * choices depend on the caller; prop[2] is not set. The prefix defaults to the trimmed
   * DefaultBOPrefix agent value, or an empty string. bsMtdNames is only read when isBSCall is
   * true, which lets createIntObjSpecs pass null.
   */
  public void getIntObjectSpecificProperties(AgentProperty[] prop, String serviceNmFrmSpecBld, boolean isBSCall, Object[] bsMtdNames) {
    
    AgentProperty boDefaultPrefix = null;

    odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getIntObjectSpecificProperties()");
    
    boDefaultPrefix = odkUtil.getAgentProperty("DefaultBOPrefix");
    String prefixPropValue = null;
    
    if(boDefaultPrefix.allValues[0] == null) {
      prefixPropValue = "";
    } else {
      prefixPropValue = boDefaultPrefix.allValues[0].toString().trim();
    }

    Object[] singleValProps = new Object[1];
    singleValProps[0] = prefixPropValue;  
    
    
    // Verbs property details
    
    Object[] verbDefaultValues = null;
    Object[] verbAllValues = null;
    
    // For a service, the choices are its method names; both arrays are one longer than the list,
    // and their last slot stays null.
    if(isBSCall==true){
		verbDefaultValues = new Object[bsMtdNames.length+1];
		verbAllValues = new Object[bsMtdNames.length+1];
		for (int x=0; x<bsMtdNames.length; x++){
			verbDefaultValues[x] = bsMtdNames[x];
			verbAllValues[x] = bsMtdNames[x];
		}
    }
    
    if(isBSCall==false){
    
	    // Other callers get a fixed verb set: six verbs when the name matches the literal compared
	    // here, seven for any other service. Every choice is also a default.
	    if(!serviceNmFrmSpecBld.equals("EAI Siebel Adapter")){
    	
	    verbDefaultValues = new Object[7];
	    verbDefaultValues[0] = "Insert";
	    verbDefaultValues[1] = "Update";
	    verbDefaultValues[2] = "QueryById";
	    verbDefaultValues[3] = "Delete";
	    verbDefaultValues[4] = "InsertOrUpdate";
	    verbDefaultValues[5] = "Synchronize";
	    verbDefaultValues[6] = "QueryByExample";
    
	    verbAllValues = new Object[7];
	    verbAllValues[0] = "Insert";
	    verbAllValues[1] = "Update";
	    verbAllValues[2] = "QueryById";
	    verbAllValues[3] = "Delete";
	    verbAllValues[4] = "InsertOrUpdate";
	    verbAllValues[5] = "Synchronize";
	    verbAllValues[6] = "QueryByExample";
	    
	    }else{
	    
	    verbDefaultValues = new Object[6];
	    verbDefaultValues[0] = "Insert";
	    verbDefaultValues[1] = "Update";
	    verbDefaultValues[2] = "Query";
	    verbDefaultValues[3] = "Delete";
	    verbDefaultValues[4] = "Upsert";
	    verbDefaultValues[5] = "Synchronize";
	    
	    verbAllValues = new Object[6];
	    verbAllValues[0] = "Insert";
	    verbAllValues[1] = "Update";
	    verbAllValues[2] = "Query";
	    verbAllValues[3] = "Delete";
	    verbAllValues[4] = "Upsert";
	    verbAllValues[5] = "Synchronize";
	    
	    }
    }
    
	boolean isMandatory = false;
	boolean isMultiValued = false;

	String defaultPrefixDispName = siebelOdaLabels.getString("Prefix");
	String defaultPrefixName = "Prefix"; //this internal name for Prefix
	String defaultPrefixVal = "1";

	String defaultVerbsDispName = siebelOdaLabels.getString("Verbs");
	String defaultVerbsName = "Verbs"; //this internal name for Verbs
	String defaultVerbsVal = "N";
	// Display names come from siebelOdaLabels, while Prefix and Verbs stay the internal names that
	// callers look up again through propName.
	prop[0] = new AgentProperty(defaultPrefixName, 5, 
												defaultPrefixDispName, isMandatory, isMultiValued,defaultPrefixVal,null,singleValProps); 
	prop[1] = new AgentProperty(defaultVerbsName, 5, 
												defaultVerbsDispName, isMandatory, true, defaultVerbsVal, verbDefaultValues, verbAllValues);
    									
    odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getIntObjectSpecificProperties()");
  } 
  
  /**
   * Builds the same two properties as getIntObjectSpecificProperties, but the verb choices are
   * always the fixed seven listed here, and all of them are also offered as defaults.
   */
  public void getBusObjectSpecificProperties(AgentProperty[] prop) {
    
    AgentProperty boDefaultPrefix = null;

    odkUtil.trace(1, 9000, 4, "SiebelBOSpecBuilder's getBusObjectSpecificProperties()");
    
    boDefaultPrefix = odkUtil.getAgentProperty("DefaultBOPrefix");
    String prefixPropValue = null;
    
    if(boDefaultPrefix.allValues[0] == null) {
      prefixPropValue = "";
    } else {
      prefixPropValue = boDefaultPrefix.allValues[0].toString().trim();
    }

    Object[] singleValProps = new Object[1];
    singleValProps[0] = prefixPropValue;  
    
    
    // Verbs property details
    
    Object[] verbDefaultValues = new Object[7];
    verbDefaultValues[0] = "Create";
    verbDefaultValues[1] = "Retrieve";
    verbDefaultValues[2] = "Delete";
    verbDefaultValues[3] = "Update";
    verbDefaultValues[4] = "RetrieveByContent";
    verbDefaultValues[5] = "DeltaUpdate";
    verbDefaultValues[6] = "Exists";
    
    Object[] verbAllValues = new Object[7];
    verbAllValues[0] = "Create";
    verbAllValues[1] = "Retrieve";
    verbAllValues[2] = "Delete";
    verbAllValues[3] = "Update";
    verbAllValues[4] = "RetrieveByContent";
    verbAllValues[5] = "DeltaUpdate";
    verbAllValues[6] = "Exists";
    
    
	boolean isMandatory = false;
	boolean isMultiValued = false;

	String defaultPrefixDispName = siebelOdaLabels.getString("Prefix");
	String defaultPrefixName = "Prefix"; //this internal name for Prefix
	String defaultPrefixVal = "1";

	String defaultVerbsDispName = siebelOdaLabels.getString("Verbs");
	String defaultVerbsName = "Verbs"; //this internal name for Verbs
	String defaultVerbsVal = "N";
		
	prop[0] = new AgentProperty(defaultPrefixName, 5, 
												defaultPrefixDispName, isMandatory, isMultiValued, defaultPrefixVal,null,singleValProps); 

	prop[1] = new AgentProperty(defaultVerbsName, 5, 
												defaultVerbsDispName, isMandatory, true, defaultVerbsVal, verbDefaultValues, verbAllValues);

    									
    odkUtil.trace(1, 9001, 4, "SiebelBOSpecBuilder's getBusObjectSpecificProperties()");
  } // end public void getBusObjectSpecificProperties()
  
  /**
   * Maps a field type name, ignoring case, to the integer type code given to BusObjAttr. The
   * groups do not overlap, so at most one assignment fires. Unknown names return -1, which the
   * attribute parsers check for. Example: dtype_datetime gives 6.
   */
  public int translateDataType(String type) {
  	
  	int datatype = -1;
  	
  	if (type.equalsIgnoreCase("DTYPE_BOOL")){
			datatype = 1;
	}
	if(type.equalsIgnoreCase("DTYPE_ID") || type.equalsIgnoreCase("DTYPE_PHONE") ||
	type.equalsIgnoreCase("DTYPE_TEXT") || type.equalsIgnoreCase("DTYPE_NOTE")){
			datatype = 5;
	}
	if (type.equalsIgnoreCase("DTYPE_DATE") || type.equalsIgnoreCase("DTYPE_TIME") ||
	type.equalsIgnoreCase("DTYPE_DATETIME") ||type.equalsIgnoreCase("DTYPE_UTCDATETIME")){
		datatype = 6;
	}
	if (type.equalsIgnoreCase("DTYPE_INTEGER")){
		datatype = 2;			
	}
	if (type.equalsIgnoreCase("DTYPE_NUMBER")){
		datatype = 3;			
	}
	if (type.equalsIgnoreCase("DTYPE_CURRENCY")){
		datatype = 4;			
	}

	return datatype;
  }
  /**
   * Predicts how many definitions createBusObjSpecs may build, to size its array. It counts one
   * per object, one per component line, and the analyzer's component count for a bare object line,
   * or one less when that lookup returns null. A total of exactly 2 becomes 1. Example: lines
   * A:Business Components and A:Business Components:C1 count 1 + 1 = 2, which becomes 1.
   */
  public int getBusComponentCount(String[] busCompNamesLst, String[] manyLines) {
  	int manyLength = busCompNamesLst.length;
  	int specCount = 0;
  	int lineCount = manyLines.length;
  	for (int rootBOs =0; rootBOs<manyLength; rootBOs++) {
		String bsName = busCompNamesLst[rootBOs];
		specCount++;
		for (int n=0; n<lineCount; n++) {
			int t = 0;
			t = manyLines[n].indexOf(":");
			if (t != -1) {
				if (manyLines[n].substring(0,t).equals(bsName)){
					int pos = 0;
					pos = manyLines[n].lastIndexOf(":");
					if (!manyLines[n].substring(pos+1).equalsIgnoreCase("Business Components")){
						specCount++;
					}
				}
			} else {
				int nextIndex = 0;
				String[] tmpBCs = null;
				try{
					nextIndex = n+1;
					if (nextIndex<lineCount){
						int nextColon = 0;
						nextColon = manyLines[nextIndex].indexOf(":");
						// A bare line followed by lines of the same object is a header and is not
						// counted.
						if ((nextColon != -1) && (manyLines[n].trim().equals(manyLines[nextIndex].substring(0,nextColon)))){
							continue;
						}
					}
					if (manyLines[n].equals(bsName)){
						tmpBCs = appAnalyzer1.getSiebelBusObjComps(bsName, reposId);
						if (tmpBCs != null) {
							specCount+= tmpBCs.length;
						} else {
							specCount--;
						}
						break;
					}
				}catch(SiebelAppAnalyzerException saae){
					odkUtil.trace(0, 4023, 6, bsName);
				}
			}
		}
	}
	if (specCount==2) {
		specCount=1;
	}
	return specCount;
  }
  /**
   * Gives the same count for createIntObjSpecs. It skips both integration header texts and asks
   * appAnalyzer2 for a bare object's components. The 2-to-1 rule applies here too, and
   * createIntObjSpecs uses the result as its exact array size.
   */
  public int getIntComponentCount(String[] busCompNamesLst, String[] manyLines) {
  	int manyLength = busCompNamesLst.length;
  	int specCount = 0;
  	int lineCount = manyLines.length;
  	String retStr = null;
  	for (int rootBOs =0; rootBOs<manyLength; rootBOs++) {
		String bsName = busCompNamesLst[rootBOs];
		specCount++;
		for (int n=0; n<lineCount; n++) {
			int t = 0;
			t = manyLines[n].indexOf(":");
			if (t != -1) {
				if (manyLines[n].substring(0,t).equals(bsName)){
					int pos = 0;
					pos = manyLines[n].lastIndexOf(":");
					retStr = manyLines[n].substring(pos+1);
					if ((!retStr.equalsIgnoreCase("Integration Components")) && (!retStr.equalsIgnoreCase("ASI Components"))){
						specCount++;
					}
				}
			} else {
				int nextIndex = 0;
				String[] tmpBCs = null;
				try{
					nextIndex = n+1;
					if (nextIndex<lineCount){
						int nextColon = 0;
						nextColon = manyLines[nextIndex].indexOf(":");
						if ((nextColon != -1) && (manyLines[n].trim().equals(manyLines[nextIndex].substring(0,nextColon)))){
							continue;
						}
					}
					if (manyLines[n].equals(bsName)){
						tmpBCs = appAnalyzer2.getSiebelIntObjComps(bsName, reposId);
						if (tmpBCs != null) {
							specCount+= tmpBCs.length;
						} else {
							specCount--;
						}
						break;
					}
				}catch(SiebelAppAnalyzerException saae){
					odkUtil.trace(0, 4023, 6, bsName);
				}
			}
		}
	}
	if (specCount==2) {
		specCount=1;
	}
	
	return specCount;
  }
  
} // end public class SiebelBOSpecBuilder
