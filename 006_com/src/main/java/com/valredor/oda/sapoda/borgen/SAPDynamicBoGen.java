/*
 * Builds a business object definition for one dynamic name out of field rows that have already
 * been read from SAP. The caller passes a Vector whose Integer entries are character offsets and
 * whose JCO.Table entries hold fixed-width "WA" rows. getDynData slices each row at those offsets
 * and collects the matching attribute names and lengths. It records the attribute order in the
 * shared static srcVec, which generateBO then reads to create one string attribute per name, with
 * the first one as the key. getVerbList adds Create, Update, Delete and Retrieve verbs, and their
 * app info depends on two of the offsets. The constructor must run first, because the static
 * methods trace through odkUtil, which only the constructor sets.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

public class SAPDynamicBoGen {
     
     
    public static final String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2002 - All Rights Reserved."; 
    
    /**
     * The constructor assigns this, and it is shared by every static method. It stays null until
     * an instance has been created.
     */
    public static ODKUtility odkUtil = null; 
    private static SAPConnectionManager mConnMgr = null;
    private static IRepository mRepository = null;
    private static String dynname = null;
    private static SAPFormatAttribute formatAttr = new SAPFormatAttribute(); 
    /**
     * Holds the attribute names in the order they were first found. getDynData rebuilds it on each
     * call and generateBO reads it right afterwards, so calls that overlap would mix up each
     * other's names.
     */
    private static Vector srcVec = null;

    public SAPDynamicBoGen(SAPConnectionManager connManager) {       
      odkUtil = ODKUtility.getODKUtility();
      mConnMgr = connManager;
      mRepository = mConnMgr.getRepository();
    }
    /**
     * Expects retList positions 1-6, 9-14 and 17-20 to hold Integers and positions 7, 15 and 21 to
     * hold tables. Any other type causes a ClassCastException, and a short Vector causes an index
     * exception. Name matching ignores case.
     */
    private static Hashtable getDynData(Vector retFromFunc, String dyncname) throws Exception {
        odkUtil.trace(1, 9000,
          4, "getDynData");

      Vector getData = retFromFunc;
      srcVec = new Vector();
      Hashtable  attrhash = new Hashtable();
      Hashtable dynhash = new Hashtable();
      String dname = new String();

    String  fmaxlen = new String(); 
    String  fmaxlen_tmp = new String();
    String  aname = new String();
    String  fname_tmp = new String();
    String  dname_tmp=new String();

      srcVec = new Vector();
      // Offsets 1 and 2 bracket the group name, 3 and 4 the field name, and 5 and 6 the length in
      // table 7. Offsets 9-14 play the same roles for table 15.
      Integer evIndex1 = (Integer) getData.elementAt(1);
      Integer evIndex2 = (Integer) getData.elementAt(2);
      Integer evIndex3 = (Integer) getData.elementAt(3);
      Integer evIndex4 = (Integer) getData.elementAt(4);
      Integer evIndex5 = (Integer) getData.elementAt(5);
      Integer evIndex6 = (Integer) getData.elementAt(6);

      Integer evIndex9 = (Integer) getData.elementAt(9);
      Integer evIndex10 = (Integer) getData.elementAt(10);
      Integer evIndex11 = (Integer) getData.elementAt(11);
      Integer evIndex12 = (Integer) getData.elementAt(12);
      Integer evIndex13 = (Integer) getData.elementAt(13);
      Integer evIndex14 = (Integer) getData.elementAt(14);
 
      Integer evIndex17 = (Integer) getData.elementAt(17);

      Integer evIndex18 = (Integer) getData.elementAt(18);

      Integer evIndex19 = (Integer) getData.elementAt(19);
      Integer evIndex20 = (Integer) getData.elementAt(20);

      JCO.Table src_row1 = (JCO.Table)getData.elementAt(7);
      JCO.Table src_row2 = (JCO.Table)getData.elementAt(15);

      JCO.Table src_row3 = (JCO.Table)getData.elementAt(21);

      String empty = new String("");

      for (int i = 0; i < src_row1.getNumRows(); i++) {
         src_row1.setRow(i);
         String fname = null;
         int tabst = evIndex1;
         int tabnd = evIndex2;
         // substring(begin, end) throws if a "WA" value is shorter than the offsets, so every row
         // must be at least as wide as the largest end offset.
         fname = src_row1.getString("WA").substring(evIndex3.intValue(),evIndex4.intValue()).trim();   
         dname = src_row1.getString("WA").substring(tabst,tabnd).trim();   
         fmaxlen_tmp = src_row1.getString("WA").substring(evIndex5.intValue(),evIndex6.intValue()).trim();   
         // A length of "000" becomes 255.
         if (fmaxlen_tmp.equals("000")) 
            fmaxlen_tmp = "255";
         fmaxlen = fmaxlen_tmp;  
         if (dyncname.equalsIgnoreCase(dname) && (!fname.equals(empty))) {
             aname = formatAttr.formatAttributeName(fname);  
             // A later row with the same formatted name overwrites the stored length, but srcVec
             // keeps that name's first position, so the order is set by first sight and the length
             // by last sight.
             attrhash.put(aname, fmaxlen_tmp);  
             if (!srcVec.contains(aname)) srcVec.add(aname);
         }
      }
      for (int i = 0; i < src_row2.getNumRows(); i++) {
         src_row2.setRow(i);
         String fname = null;
         fname = src_row2.getString("WA").substring(evIndex11.intValue(),evIndex12.intValue()).trim();
         dname_tmp = src_row2.getString("WA").substring(evIndex9.intValue(),evIndex10.intValue()).trim();   
         fmaxlen_tmp = src_row2.getString("WA").substring(evIndex13.intValue(),evIndex14.intValue()).trim();
         // A length of "000" becomes 255, as in the first table.
         if (fmaxlen_tmp.equals("000"))
            fmaxlen_tmp = "255";
         if (dyncname.equalsIgnoreCase(dname_tmp) && (!fname.equals(empty))) {
            aname = formatAttr.formatAttributeName(fname);
            attrhash.put(aname, fmaxlen_tmp);
            if (!srcVec.contains(aname)) srcVec.add(aname);
         }
      }
       for (int i = 0; i < src_row3.getNumRows(); i++) {
         src_row3.setRow(i);
         fname_tmp = src_row3.getString("WA").substring(evIndex17.intValue(),evIndex18.intValue()).trim();
         // In table 21 the offsets are used differently. Characters 17 to 18 hold the name matched
         // against dyncname, and everything from offset 19 to the end of the row is the field.
         // There is no length column, so these attributes always get 255.
         dname_tmp = src_row3.getString("WA").substring(evIndex19.intValue()).trim();   
         if (dyncname.equalsIgnoreCase(fname_tmp) && (!dname_tmp.equals(empty)))  {
             aname = formatAttr.formatAttributeName(dname_tmp);  
             fmaxlen_tmp = "255";
             attrhash.put(aname, fmaxlen_tmp);
             if (!srcVec.contains(aname))srcVec.add(aname);
         }
      }
      // The result holds one entry, keyed by dyncname exactly as passed in, whose value maps each
      // formatted attribute name to its length text.
      dynhash.put(dyncname, attrhash);
      return dynhash;
    }   
        /**
        * Reads the attribute names and lengths for the given name and
        * prepares an Attribute object for each, added to a new BusObjDef.
        */     
    public static int generateBO(String dname, Vector dynBoList,Vector retList) throws Exception {
        odkUtil.trace(1, 9000,
           4, "buildDynamicObject");

        // Besides returning the lengths, this call resets srcVec, and the loop below relies on
        // that.
        Hashtable dhash = getDynData(retList,dname);
        BusObjDef dynBoDef;
        String bonames = dname;

        try {
           // Slashes become underscores before formatting, so "/AB/CD" is passed on as "_AB_CD".
           String tmp = bonames.replace('/','_');      
           dynBoDef = new BusObjDef(formatAttr.formatAttributeName(tmp));
           String vers = "1.0.0";
           dynBoDef.setAppInfo("AppText");
           // getDynData stored its map under this same key, so the lookup finds it even when no
           // rows matched. In that case the map is empty and the object gets no attributes.
           Hashtable fhash = (Hashtable)dhash.get(dname);
           boolean key = true;
           if (fhash != null) { 
               for (int i = 0; i < srcVec.size(); i++) {

                   String attrName  = (String)srcVec.elementAt(i);
                   String fldlen = (String)fhash.get(attrName);
                   // The length text is parsed here. A value that is not a number throws
                   // NumberFormatException, which the catch below wraps into message 4000.
                   Integer duplen = new Integer(fldlen);   
                   BusObjAttr attr = new BusObjAttr(attrName, 5);
                   attr.setBOVersion(vers);
                   attr.setCardinality("1");
                   attr.setMaxLength(duplen);    
                   // key starts true and is cleared after the first pass, so only the attribute at
                   // index 0 is marked as the key.
                   attr.setIsKey(key);
                   attr.setIsForeignKey(false);
                   attr.setIsRequiredKey(false);
                   attr.setAppText(null);
                   attr.setDefault( "" );
                   dynBoDef.insertAttribute(attr,i);
                   key = false ;
               }
            }
           dynBoDef.setVerbList(getVerbList(retList));
           dynBoList.add(dynBoDef);
           // Returns 1 on success. Every failure is thrown instead.
           return 1;
        }
        catch (Exception e) {
            // Wraps any failure, including one from the verb list, into message 4000 with dname,
            // so the caller sees the name of the object that failed.
            throw new Exception(odkUtil.getMsg(4000, 6, dname,e.getMessage()));
        }
   }
    /**
    *This method will create the appropriate Verb Objects for Retrieve and setUp the
    * App Specific information for the Dynamic Retreive, Create, Update and Delete Verbs.
    */
    private static Vector getVerbList(Vector retFromFunc) throws Exception {
      odkUtil.trace(1, 9000,
         4, "getVerbList");

      Vector getData = retFromFunc;
      Vector verbList = new Vector();
      // Reads position 0 and position 8 of the same Vector given to getDynData. If either is zero,
      // the verbs point to the Y_XR function names instead of the /CWLD ones.
      Integer evIndex1 = (Integer) getData.elementAt(0);
      Integer evIndex2 = (Integer) getData.elementAt(8);
      String transAppInfo = "";
      String retrieveAppInfo = "";
      int a = evIndex1;
      int b = evIndex2;
      transAppInfo = ":/CWLD/DYNAMIC_TRANSACTION";
      retrieveAppInfo = ":/CWLD/DYNAMIC_RETRIEVE";
      if (a == 0 || b ==0) {
         transAppInfo = ":Y_XR_DYNAMIC_TRANSACTION";
         retrieveAppInfo = ":Y_XR_DYNAMIC_RETRIEVE";
      }

      // Create, Update and Delete share the transaction app info, and only Retrieve gets the
      // retrieve app info. The list order is Create, Update, Delete, Retrieve.
      BusObjVerb verbCreate = new BusObjVerb("Create", transAppInfo);
      verbList.add(verbCreate);
      BusObjVerb verbUpdate = new BusObjVerb("Update", transAppInfo);
      verbList.add(verbUpdate);
      BusObjVerb verbDelete = new BusObjVerb("Delete", transAppInfo);
      verbList.add(verbDelete);
      BusObjVerb verbRetrieve = new BusObjVerb("Retrieve", retrieveAppInfo);
      verbList.add(verbRetrieve);
         return verbList;
    }   


}
