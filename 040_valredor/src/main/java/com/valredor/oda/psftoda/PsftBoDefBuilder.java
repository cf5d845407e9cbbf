/*
 * Turns a list of component names, each possibly a colon-separated path, into business object
 * definitions. createDefs gets values for the prefix and verb properties built by
 * getObjectSpecificProperties through odkUtil.getBOSpecificProps, and turns the chosen verbs into
 * BusObjVerb objects with getObjectVerbs. For each component it then gathers attributes with
 * getObjectAttributes, which reads property names, types and keys from PsftComponentAnalyzer. The
 * prefix field is set in createDefs before getObjectAttributes reads it to name child-collection
 * attributes, so that call order matters. A component that yields no attributes is skipped,
 * leaving a null slot in the returned array.
 */
package com.valredor.oda.psftoda;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidAttrException;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.psftoda.exceptions.PsftBoDefBuilderException;
import com.valredor.oda.psftoda.exceptions.PsftComponentAnalyzerException;

import java.util.Vector;

public class PsftBoDefBuilder {

	PsftComponentAnalyzer	psftanalyzer	= null;
	ODKUtility				odkUtil			= null;
	/**
	 * Starts true and is cleared when any component yields no attributes; createDefs then sends
	 * one status message after its loop, and nothing in this class sets it back to true.
	 */
	boolean					wereAllAttrbsGenerated		= true;
	/**
	 * Definition name prefix from the Prefix property's first value, empty when that value is
	 * null; createDefs sets it on each pass and getObjectAttributes reads it when naming
	 * child-collection attributes.
	 */
	String				prefix			= null;	

	public PsftBoDefBuilder ()  throws PsftBoDefBuilderException {
		psftanalyzer = new PsftComponentAnalyzer ();
		odkUtil = ODKUtility.getODKUtility();
	}

	/**
	 * For each component, CreateBODefs creates a BOD that can be used by a DCH
	 * or other appropriate ODA to perform the requested action.
	 */
	public BusObjDef[] createDefs ( String[] compNameArray) throws PsftBoDefBuilderException {
		odkUtil.trace (1, 9000, 4, "createDefs");
		int numComps = compNameArray.length;
		// One slot per input name, in input order; slots for skipped components stay null.
		BusObjDef bodArray[] = new BusObjDef[numComps];
		BusObjDef bod = null;
		String bodName = "";
		String[] compNamePath = null;
		AgentProperty psftAgentProp = null;
		Vector attrbs = null;
		boolean isFirstTime = true;
		Vector busObjVerbVector = null;
		for (int i = 0; i < numComps; i++) {
			String component = compNameArray[i];
			Vector unPropNameVector = new Vector(1,10);
			odkUtil.trace (1, 4001, 4, component);

			// Properties and verbs are fetched only while handling the first component and are
			// then reused for every later one.
			if (isFirstTime) {
				odkUtil.trace (1, 4002, 4);
				isFirstTime = false;
				AgentProperty[] propArray = new AgentProperty[3];
				getObjectSpecificProperties (propArray);
				try {
					odkUtil.getBOSpecificProps (propArray, PsftOda.getMessage ("4001"));
					// Index 0 holds the Prefix property and index 1 the Verbs property, in the
					// order getObjectSpecificProperties fills them.
					psftAgentProp = odkUtil.getBOSpecificProperty (propArray[0].propName);
					AgentProperty verbs = odkUtil.getBOSpecificProperty (propArray[1].propName);
					odkUtil.trace (1, 4007, 4);
					// When no Verbs property comes back, busObjVerbVector stays null and is passed
					// as null to setVerbList for every definition.
					if (verbs != null) {
						busObjVerbVector = new Vector();
						getObjectVerbs (verbs, busObjVerbVector);
					}
					odkUtil.trace (1, 4008, 4);
				} catch (Exception e) {
					odkUtil.sendMsg  (odkUtil.getMsg (4000, 5), 21L);
					odkUtil.trace (0, 6, 4000, e.getMessage());
					throw new PsftBoDefBuilderException();
				}
			}

			// The prefix must be set before getObjectAttributes runs, because that method builds
			// child type names from this field.
			if (psftAgentProp.allValues[0] == null) 
				prefix = "";
			else
				prefix = psftAgentProp.allValues[0].toString();
				
			attrbs = getObjectAttributes (component);
			odkUtil.trace (1, 4003, 4);
			// getObjectAttributes traces analyzer errors instead of throwing, so an unreadable
			// component shows up here as an empty vector.
			if (attrbs.size() == 0) {
				wereAllAttrbsGenerated = false;
				continue;
			}
			odkUtil.trace (1, 4004, 4);
			bod = null;
			String prefixComponent = "";
			
			try {
				// Only the last path segment names the definition: for "A:B:C" prefixComponent is
				// "C", and with prefix "Ps" the name becomes "PsC". A name whose only colon is at
				// position 0 is kept whole.
				if (component.indexOf(":") > 0) { 
					prefixComponent = component.substring (component.lastIndexOf (":")+1);
				} else {
					prefixComponent = component;
				}
				String bodShortName = removeSpecialCharacters (prefixComponent);
				bod = new BusObjDef (prefix + bodShortName);
			} catch ( BusObjInvalidAttrException e ) {
				odkUtil.sendMsg ("Invalid Attribute encountered", 21L);
				odkUtil.trace (0, 6, "Invalid Attribute Found!" + e.getMsg ());
				throw new PsftBoDefBuilderException ("Invalid Attribute! "+e.getMessage ());
			} catch ( BusObjInvalidDefException e ) {
				odkUtil.sendMsg ("Invalid BusObjDef", 21L);
				odkUtil.trace (0, 6, "Invalid Attribute Found!" + e.getMsg ());
				throw new PsftBoDefBuilderException ("Invalid BusObjDef! "+e.getMessage ());
			}
			
			catch (Exception e) {
				
				}
			

			// The app info carries the last path segment as CiName followed by fixed mode flags,
			// all joined with colons.
			bod.setAppInfo ("CiName="+prefixComponent+
					":setInteractiveMode=true"
					+":GetHistoryItems=true"
					+":EFFDT=false"
					+":SetEditHistoryItems=true"
					+":GetDummyRows=true");
			try {
				// Attributes and verbs are attached before the definition is stored, so a
				// definition that fails either step never reaches the array.
				bod.setAttributeList (attrbs);

				bod.setVerbList (busObjVerbVector);
				bodArray[i] = bod;
				
			} catch (BusObjInvalidAttrException e) {
				odkUtil.trace (0, 6, e.getMsg ());
				throw new PsftBoDefBuilderException ("Invalid Attribute! "+e.getMessage ());
			} catch (BusObjInvalidVerbException e) {
				odkUtil.trace (0, 6, 4010, e.getMsg ());
				throw new PsftBoDefBuilderException (odkUtil.getMsg (4010, 6, e.getMessage ()));
			}

			odkUtil.trace (1, 4009, 4);
			odkUtil.trace (1, 4, bod);
		}
		
		// A single status message covers all skipped components.
		if (!wereAllAttrbsGenerated)
		  odkUtil.sendStatusMsg (odkUtil.getMsg (4017, 5), 64L);
		
		odkUtil.trace (1, 9001, 4, "createBoDefs");
		return bodArray;
	}

	/**
	 * Builds one BusObjAttr per non-system property: collection types (code 0) become containment
	 * attributes with cardinality "n" named after the prefixed, cleaned property name, and other
	 * types become plain attributes. Key flags come from getKeyAttributes but are never set on
	 * collections.
	 */
	public Vector getObjectAttributes (String compName) throws PsftBoDefBuilderException {
		odkUtil.trace (1, 9000, 4, "getObjectAttributes");
		Vector attributesVector = new Vector();
		String propName;
		String keyPropName = null;
		
		
		PsftComponentAnalyzer analyzer = new PsftComponentAnalyzer();
		
		try {
			String[] attributeArray = analyzer.getPropertyNames (compName);
			Vector keyAttributesVector = analyzer.getKeyAttributes (compName);
			for (int j=0; j < attributeArray.length; j++) {
				propName = attributeArray[j];
				// The skipped names include any ending in "Collection", so a collection-typed
				// property is kept only when its name does not end that way.
				if (isSystemAttribute (propName)) continue;
				int pType = translateDataType (analyzer.getPropertyType (compName, attributeArray[j]));
				BusObjAttr attributes = null;
				if (pType == 0) {
					// With prefix "Ps" and property "NAME_LIST" the child type name is
					// "PsNAME_LIST", because underscores survive removeSpecialCharacters.
					String propShortName = removeSpecialCharacters (prefix + propName);
					attributes = new BusObjAttr (propName, pType,propShortName);
					attributes.setCardinality ("n");
					attributes.setRelationType ("CONTAINMENT");
					attributes.setBOVersion ("1.0.0");
				} else
					attributes = new BusObjAttr (propName,pType);
				attributes.setMaxLength (255);
				if (keyAttributesVector.contains (propName)) {
					if (pType != 0)	attributes.setIsKey (true);
				}
				attributes.setIsRequiredKey (false);
				String appInfo = null;
				// For property "NAME" the app text is "get=getName:set=setName", and a key
				// property gets ":getKey=true" appended.
				appInfo = analyzer.getAppTextForProperty (propName);
				if (attributes.isKey ()) {
				    appInfo += ":" + "getKey=true";
				} 
				attributes.setAppText (appInfo);
	

				attributesVector.add (attributes);
			}
		} catch (PsftComponentAnalyzerException e) {
		    odkUtil.trace (0, 4011, 6, e.getMessage ());
		}
		catch (Exception e) {
		    odkUtil.trace (0, 4011, 6, e.getMessage ());
		}

		odkUtil.trace (1, 9001, 4, "getObjectAttributes");
		return attributesVector;
	}

	/**
	 * Adds a BusObjVerb to the vector for each value of the verbs property.
	 */
	public void getObjectVerbs(AgentProperty verbs, Vector busObjVerbVector) throws PsftBoDefBuilderException {
		odkUtil.trace (1, 9000, 4, "getObjectVerbs");
		
		// A null value array adds no verbs and leaves the vector as it was.
		if (verbs.allValues == null)
		    return;
		 int len = verbs.allValues.length;
		 for (int i = 0; i < len; i++) {
		 	try {
				// Each value's string form becomes the verb name, with an empty second argument;
				// the first invalid verb stops the loop with an exception.
				BusObjVerb verb = new BusObjVerb (verbs.allValues[i].toString(),"");
				busObjVerbVector.add(verb);
			} catch (BusObjInvalidVerbException e) {
			    odkUtil.trace (0, 4012, 6, e.toString ());
			    throw new PsftBoDefBuilderException ();
			}
		 	
		 }
		 odkUtil.trace (1,9001,4,"getObjectVerbs");
	}	

	/**
	 * Fills in the prefix and verbs properties
	 */
	public void getObjectSpecificProperties (AgentProperty[] propArray) {
		odkUtil.trace (1,9000,4,"getObjectSpecificProperties");
		//
		// Prefix (bo name prefix)
		//
		AgentProperty prop = odkUtil.getAgentProperty ("DefaultBOPrefix");
		String prefix = "";
		if (prop.allValues[0] != null){
			prefix = prop.allValues[0].toString();
		}
		Object[] prefixDefault = new Object[1];
		prefixDefault[0] = prefix; 
		
		//
		// Verbs
		//
		Object[] verbValues = new Object[5];
		verbValues[0] = new String ("Create");
		verbValues[1] = new String ("Retrieve");
		verbValues[2] = new String ("Delete");
		verbValues[3] = new String ("Update");
		verbValues[4] = new String ("RetrieveByContent");

		Object[] verbDefValue = new Object[5];
		verbDefValue[0] = new String ("Create");
		verbDefValue[1] = new String ("Retrieve");
		verbDefValue[2] = new String ("Delete");
		verbDefValue[3] = new String ("Update");
		verbDefValue[4] = new String ("RetrieveByContent");
		
		//
		// Deep
		//
		Object[] depthDefValue = new Object[2];
		depthDefValue[0] = "Yes";
		depthDefValue[1] = "No";

		
		boolean isRequired = false;
		int maxlength = 0;

		// Both properties are marked as not required.
		propArray[0] = new AgentProperty ("Prefix",5,PsftOda.getMessage ("4002"),isRequired,false,"1",null,prefixDefault);
		propArray[1] = new AgentProperty ("Verbs",5,PsftOda.getMessage ("4003"),isRequired,true,"N",verbValues, verbDefValue);
	 	

		odkUtil.trace (1,9001,4,"getObjectSpecificProperties");
		return; 
	}
	
	/**
	  * Translate the PsftData types into integer form required by the CW Data Model
	  */
	public int translateDataType (String dataType) {
		odkUtil.trace (1, 9000, 4, "translateDataType");
	    // Any type not listed stays -1 and is traced at level 0; for example "Number" gives 2.
	    int dType = -1;
	    if (dataType.equals("String")) dType = 5;
	    if (dataType.equals("Number")) dType = 2;
	    if (dataType.equals("Float")) dType = 3;
	    if (dataType.equals("Boolean")) dType = 1;
	    // This check runs last, so any type name ending in "Collection" maps to 0, which
	    // getObjectAttributes treats as a child collection.
	    if (dataType.endsWith("Collection")) dType = 0;
	    if (dType == -1)
	    	odkUtil.trace (0, 9004, 4, dataType);
	    odkUtil.trace (1, 9001, 4, "translateDataType");
		return dType;
	}

	
	/**
	  * Identify PS System Attributes that should be ignored
	  */
	 public boolean isSystemAttribute (String name) {
	 	boolean retVal = false;
	 	// A null name is not treated as a system attribute.
	 	if(name == null)
	 		return retVal;
		if(name.equals("getHistoryItems")) retVal = true; 
		else if(name.equals("componentName")) retVal = true;
		else if(name.equals("compIntfcName")) retVal = true;
		else if(name.equals("stopOnFirstError")) retVal = true;
		else if(name.equals("getHistoryItems")) retVal = true;
		else if(name.equals("interactiveMode")) retVal = true;
		else if(name.endsWith("Collection")) retVal = true;
		else if(name.equals("itemNum")) retVal = true;
		else if(name.equals("Market")) retVal = true;
		else if(name.equals("editHistoryItems")) retVal = true;
		else if(name.equals("getDummyRows")) retVal = true;
	 	return retVal;
	 }  
	 
	 /**
	  * Keeps only underscores and the characters Character.isLetterOrDigit accepts, in their
	  * original order: "Ps-Item Name_1" gives "PsItemName_1".
	  */
	 public String removeSpecialCharacters(String str) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < str.length(); i++) {
	      char ch = str.charAt(i);
	      // check to see if the character is an underscore. If so, add it
	      if (ch=='_') 
	      	buf.append(ch);
	      else
	      // else, check to see if the character is a letter or a digit
	      if (Character.isLetterOrDigit(ch)) {
	          buf.append(ch);
	      } 
	    }
	    return buf.toString();
	}
}
