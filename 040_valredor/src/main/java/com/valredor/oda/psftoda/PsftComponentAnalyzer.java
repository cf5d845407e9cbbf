/*
 * Reads component structure through the session's component interface objects and through the
 * PsftOda.nmSpc class namespace. A component path is colon-separated: the first token names a base
 * component fetched from PsftConnectionManager's session, and each later token is followed down
 * through getNextChild into a nested collection property. Property names and types are instead
 * read from the namespace class whose name joins the path tokens with underscores.
 * getTopParentChildren and getChildComponents list collection properties and record in the static
 * hasChildren map whether each one has collections of its own. Entries are keyed by bare
 * collection name, so collections with the same name overwrite each other.
 */
package com.valredor.oda.psftoda;

import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfo;
import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfoCollection;

import com.valredor.ODK.ODKUtility;
import com.valredor.oda.psftoda.exceptions.PsftComponentAnalyzerException;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import psft.pt8.joa.IClassInfo;
import psft.pt8.joa.INamespace;

 /**
  * Methods to analyze the structure of a Component and to construct
  * a list of business object data objects that will be used
  * to represent the acutal business object data within a business object.
  *  
  */
 public class PsftComponentAnalyzer {

 	/**
 	 * Shared by all instances: maps a collection name to the Boolean from
 	 * hasChildren(ICompIntfcPropertyInfo). In this class only getTopParentChildren and
 	 * getChildComponents write to it.
 	 */
 	static HashMap			hasChildren		= new HashMap();
 	/**
 	 * Copied from PsftOda.odkUtil when this class is initialised, so it keeps whatever that field
 	 * held at that moment.
 	 */
 	static ODKUtility		odkUtil			= PsftOda.odkUtil;			
 	
 	public PsftComponentAnalyzer () {
 	}

 
	
	 /**
	  * Return the names of children of this parent, without
	  * receiving the complete definition for each child.
	  */
 	public String[] getTopParentChildren (String name ) throws PsftComponentAnalyzerException {
 		odkUtil.trace (1, 9000, 4, "getTopParentChildren");

 		Vector enabledObjectNameVector = new Vector();
 		ICompIntfcPropertyInfoCollection compIntfcPropCol = null;
 		String[] listObjects;

 		try {
 			Object compInt = null;
			// A null component means the session could not load it; the session's error messages
			// are cleared before throwing.
			compInt = PsftConnectionManager.getSession().getComponent (name);

 			if(compInt == null){
 				odkUtil.trace (0, 9003, 6, name);
 				odkUtil.trace (0, 3003, 6);
 				PsftConnectionManager.clearSessionErrorMessages ();
 				throw new PsftComponentAnalyzerException ();
  			}

 			PsftDynMethodInvoker invoker = new PsftDynMethodInvoker ();
 			invoker.get (compInt,"getPropertyInfoCollection");
 		
		
 			// The property collection is fetched through PsftDynMethodInvoker by method name
 			// rather than by a typed call.
 			compIntfcPropCol = (ICompIntfcPropertyInfoCollection) invoker.get (compInt,"getPropertyInfoCollection");
 			long propCount = invoker.getItemCount (compIntfcPropCol);
     
 			// Only collection-typed properties are listed, and each one's child status is cached
 			// in hasChildren.
 			for (int a = 0; a < propCount; a++) {
 				boolean ec = compIntfcPropCol.item (a).getIsCollection ();
 				if (ec) {
 					String objName = compIntfcPropCol.item (a).getName ();
 					enabledObjectNameVector.add (objName);
 					hasChildren.put (objName, hasChildren (compIntfcPropCol.item (a)));
 				}
 			}
     
			listObjects = new String[enabledObjectNameVector.size ()];
			enabledObjectNameVector.copyInto (listObjects);
 		} catch(Exception pse) {
 			odkUtil.trace (0, 3004, 6, pse.getMessage());
 			throw new PsftComponentAnalyzerException ();
 		}
 		odkUtil.trace (1, 9001, 4, "getTopParentChildren");
 		return listObjects;
 	}



    
	/**
	 * Returns the names of the component's immediate/direct
	 * children components
	 */
  public String[] getChildComponents (String name) throws PsftComponentAnalyzerException {

 		odkUtil.trace (1, 9000, 4, "getChildComponents");

 		String [] objectArray = null;
 		try {
			// For "A:B:C" the first token "A" is the base component and levelsList is {"B","C"},
			// so levels is 2.
			StringTokenizer st = new StringTokenizer (name, ":");
			int levels = st.countTokens () - 1;
 			
 			String baseComponent = st.nextToken ();
 			String[] levelsList = new String[levels];
			
 			for (int i = 0; i < levels; i++) {
 				levelsList[i] = st.nextToken ();
			}

		
			
			Object compInt = null;
			compInt = PsftConnectionManager.getSession().getComponent (baseComponent);
			if(compInt == null){
 				odkUtil.trace (0, 9003, 6, baseComponent);
 				odkUtil.trace (0, 3002, 6);
 				PsftConnectionManager.clearSessionErrorMessages ();
 				throw new PsftComponentAnalyzerException ();
  			}
 			PsftDynMethodInvoker invoker = new PsftDynMethodInvoker ();
			
 			ICompIntfcPropertyInfoCollection compIntfcPropCol = (ICompIntfcPropertyInfoCollection) invoker.get (compInt, "getPropertyInfoCollection");
 			
 			// Each step descends into one named collection; getNextChild returns null for a
 			// missing name, and the next call on that null then lands in the catch below.
 			for (int i = 0; i < levels; i++) {
 				compIntfcPropCol = getNextChild (compIntfcPropCol, levelsList[i]);
 			}
			

 			Vector defChild = new Vector();
 			
			
 			long childCount = compIntfcPropCol.getCount ();
 			ICompIntfcPropertyInfo temp;
			
 			for (long i = 0; i < childCount; i++) {
 				temp = compIntfcPropCol.item (i);
				
 				if (!temp.getIsCollection ()) continue;

 				String objName = temp.getName ();
 				defChild.add (objName);
 				hasChildren.put (objName, hasChildren (temp));
 			}
			
		
 			// When there are no child collections the method returns null, not an empty array.
 			if (defChild.size() != 0) {
 				objectArray = new String[defChild.size()];
 				defChild.copyInto (objectArray);
 			}
 		} catch (Exception ex) {
 			odkUtil.trace (0, 3003, 6, ex.getMessage ());
 			throw new PsftComponentAnalyzerException ();
 		}
		
 		odkUtil.trace (1, 9001, 4, "getChildComponents");
 		return objectArray;
 	}

 	public Vector getKeyAttributes (String name) throws PsftComponentAnalyzerException {

 		odkUtil.trace (1, 9000, 4, "getKeyAttributes");
 		Vector result = new Vector();

 		try{
 			ICompIntfcPropertyInfoCollection s = getLastChildPropInfoCollection (name);
 			// The key names come from the last collection on the path; any failure is rethrown
 			// with its message.
 			for (long n = 0; n < s.getCount (); n++) {
 				ICompIntfcPropertyInfo p = null;
 				p = s.item (n);

 				if (p.getKey ()) {
 					result.add (p.getName ());
			
 				}
 			}
 		}
 		catch (Exception e) {
 			 throw new PsftComponentAnalyzerException (e.getMessage ());
 			 
 		}

 		odkUtil.trace (1, 9001, 4, "getKeyAttributes");
		return result;
	}

	/**
	 * Returns the property info collection of the last component in a
	 * colon-separated component path.
	 */
	public ICompIntfcPropertyInfoCollection getLastChildPropInfoCollection (String name) 
		throws PsftComponentAnalyzerException {

		Object compInt= null;
		ICompIntfcPropertyInfoCollection props = null;
		String[] path = null;
		try {
			// A name without a colon resolves directly to the component's own property collection.
			if(name.indexOf (":") <0)
			{
				 PsftDynMethodInvoker invoker = new PsftDynMethodInvoker ();
				
				 compInt = PsftConnectionManager.getSession().getComponent (name);
				if(compInt == null){
 					odkUtil.trace (0, 9003, 6, name);
  					PsftConnectionManager.clearSessionErrorMessages ();
  					throw new PsftComponentAnalyzerException ();
   				}
				return (ICompIntfcPropertyInfoCollection) invoker.get (compInt, "getPropertyInfoCollection");
			}
			else{
			StringTokenizer st = new StringTokenizer (name, ":");
			int levels = st.countTokens () - 1;
			String baseComponent = st.nextToken ();
			String[] levelsList = new String[levels];

			for (int i = 0; i < levels; i++) {
				levelsList[i] = st.nextToken ();
			}


			compInt = PsftConnectionManager.getSession().getComponent (baseComponent);
			if(compInt == null){
 				odkUtil.trace (0, 9003, 6, baseComponent);
 				PsftConnectionManager.clearSessionErrorMessages ();
 				throw new PsftComponentAnalyzerException ();
  			}

			PsftDynMethodInvoker invoker = new PsftDynMethodInvoker ();
			props = (ICompIntfcPropertyInfoCollection) invoker.get (compInt,"getPropertyInfoCollection");

			// For "A:B:C" this walks from A's properties into collection B and then into
			// collection C inside it.
			for (int j = 0; j < levels; j++) {
				props = getNextChild (props, levelsList[j]);
			}
			return props;
			}

		} catch (Exception e) {
			throw new PsftComponentAnalyzerException (e.getMessage ());
		}

	}

	/**
	 * Returns the property info collection of the named child collection,
	 * or null if there is none.
	 */
	public ICompIntfcPropertyInfoCollection getNextChild (ICompIntfcPropertyInfoCollection propCol, String name) throws PsftComponentAnalyzerException {

		try {
			long k = propCol.getCount ();
    
			// Only a collection property whose name matches exactly counts, and the first match
			// wins.
			for (int i = 0; i < k; i++) {
				if (propCol.item (i).getIsCollection () && propCol.item (i).getName ().equals (name)) {
					return propCol.item (i).getPropertyInfoCollection ();
				}
			}
		} catch (Exception e) {
			throw new PsftComponentAnalyzerException (e.getMessage ());
		}

		return null;
	}

	/**
	 * Tells whether any property of the given property is a collection.
	 */
	 public Boolean hasChildren (ICompIntfcPropertyInfo child) throws Exception {

		// Checks only the child's direct properties, not deeper levels.
		ICompIntfcPropertyInfoCollection propCol = child.getPropertyInfoCollection ();
		long k = propCol.getCount ();
		
		for (long i = 0; i < k; i++) {	
			if (propCol.item (i).getIsCollection ()) { return new Boolean(true); }
		}

		return new Boolean(false);
	}

	
	 /**
	  * Return the property names of the component
	  */
	public String[] getPropertyNames (String psftClassName) throws PsftComponentAnalyzerException {

	 		
			String theClassName = "";
			// The namespace class name joins the path tokens with underscores, so "A:B:C" becomes
			// "A_B_C"; a name whose only colon is at position 0 is used as it stands.
			if(psftClassName.indexOf (":") > 0) {

				StringTokenizer st = new StringTokenizer (psftClassName,":");

				theClassName = (String) st.nextElement ();
				while (st.hasMoreElements ()) {
					theClassName += "_" + st.nextElement ();
				}
			}
			else theClassName = psftClassName;
		
			Vector attributesVector = new Vector();
			IClassInfo classInfo = PsftOda.nmSpc.itemByName (theClassName);
			// Every property of the class is returned, including system ones that PsftBoDefBuilder
			// filters out.
			int count = classInfo.getPropertyCount ();
			for (int i = 0; i < count; i++) {
				attributesVector.add (classInfo.getProperty (i).getName ());
			}
			String[] attributesArray = new String[attributesVector.size()];
			attributesVector.copyInto (attributesArray);
			return attributesArray;		
	}


	 /**
	   * Get the prop type for the specified propName
	   */
		public String getPropertyType (String psftClassName, String propName) throws PsftComponentAnalyzerException {

			String theClassName = "";
			if (psftClassName.indexOf (":") > 0) {

				StringTokenizer st = new StringTokenizer (psftClassName,":");

				theClassName = (String) st.nextElement ();
				while (st.hasMoreElements ()) {
					theClassName += "_" + st.nextElement ();
				}
			} 
			else theClassName = psftClassName;
		
			Vector attributesVector = new Vector();
			IClassInfo classInfo = PsftOda.nmSpc.itemByName (theClassName);
    
			// Returns the type name string, which PsftBoDefBuilder.translateDataType maps to an
			// integer code.
			return classInfo.getPropertyByName (propName).getType ();
		}

		
			/**
			  * Get a string containing AppText information for the properties
			  */
	public String getAppTextForProperty (String name) throws PsftComponentAnalyzerException {

				String appText = "";

				try {
		    
					String app_getText = "", app_setText = "";
					String aName = adjustCase (name);
					// For "EMPL_ID", adjustCase gives "EmplId", so the app text is
					// "get=getEmplId:set=setEmplId".
					app_getText = "get" + aName;
					app_setText = "set" + aName;
					appText = "get=" + app_getText + ":" + "set=" + app_setText;
				} catch (Exception e) {	
						throw new PsftComponentAnalyzerException (e.getMessage ());
				}
				return appText;
			}

  /**
   * Drops underscores, keeps the first character and the character after
   * each underscore as they are and lower-cases the rest
   */
  private String adjustCase (String name ) {
    Character ch;
    StringBuffer newName = new StringBuffer();
    boolean wordStart = false;
    
    // Example: "EMPL_ID" becomes "EmplId". With two underscores in a row, wordStart simply stays
    // set, and the result is trimmed at the end.
    for (int i = 0; i < name.length (); i++) {
      ch = new Character (name.charAt (i));
      if (i == 0) 
        newName.append (ch);
      else {
        if (ch.charValue () == '_')
          wordStart = true;
        else if (wordStart == true) {
          wordStart = false;
          newName.append (ch);
        }
        else newName.append (Character.toLowerCase (ch.charValue ()));
      }
    }
    
    return newName.toString ().trim ();
  }
  
	
 	


		
	/**
	 * Return the names of the targetPSTypes that we will allow an end-user
	 * to use as the foundation of their BOD.
	 */
	public static String[] getTopLevelComponentNames () throws PsftComponentAnalyzerException {

		PsftConnectionManager.getSession();
		Vector t=new Vector ();
		try{
			INamespace theNameSpace = PsftOda.nmSpc;
			long count = theNameSpace.getCount ();
			for (int i = 0; i < count; i++) {
				// A class counts as top level when it has no itemNum property, its name does not
				// end in "Collection", and it is not CompIntfcPropertyInfo.
				if (theNameSpace.item (i).getPropertyByName ("itemNum") == null) {
					String name = theNameSpace.item (i).getName ();
					if (!name.endsWith ("Collection") && !name.equals ("CompIntfcPropertyInfo"))
						t.add (theNameSpace.item (i).getName ());
				}
			}

		} catch (Exception e) {
			// Any failure while scanning the namespace is traced and rethrown, so no partial list
			// is returned.
			odkUtil.trace (0, 3000, 6, e.getMessage ());
			throw new PsftComponentAnalyzerException ();
		}
		
		 String[] names = new String[t.size()]; 
		 t.copyInto (names);
		 return names;
	}

 }
