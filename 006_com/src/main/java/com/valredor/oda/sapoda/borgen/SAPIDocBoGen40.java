package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.BusObjInvalidDefException;
import com.valredor.ODK.BusObjInvalidVerbException;
import com.valredor.ODK.BusObjVerb;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.borgen.exceptions.CwBogenIOException;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates business object definitions for an IDoc basic type or extension, from SAP metadata
 * read over RFC. All state is held in static fields. An instance must be constructed before
 * generateBO is called, and each run overwrites the values of the previous one.
 */
public class SAPIDocBoGen40 {

     private static String gIDocBoAppInfo = new String();
     private static String gIDocBoName = new String();
     private static String gLinkedIDoc = new String();
     private static String gIDocRel = new String();
     private static int gIDocType = 0;
     private static Hashtable gSegDefHash,gSegDefNumFields = null;
     private static SAPFormatAttribute formatAttr = new SAPFormatAttribute();
     public static ODKUtility odkUtil = null;
     private static SAPConnectionManager mConnMgr = null;
     private static JCO.Client mClient = null;
     private static IRepository mRepository = null;
     private static IFunctionTemplate mTemplate;
     private static JCO.Function mFunction = null;
     private static Vector gBoReturnList = null;
     public static final String copyrights = "Licensed Material - Property of Northwind Systems Northwind Systems(R) WebSphere(R) Business Integration Adapters, 5724-D17. (C) Copyright Northwind Systems 1997, 2003 - All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

     /**
      * Sets the shared static ODK utility, connection manager and repository that every static
      * method here uses.
      */
     public SAPIDocBoGen40( SAPConnectionManager mConnMgr ) {
          odkUtil = ODKUtility.getODKUtility();
          this.mConnMgr = mConnMgr;
          this.mRepository = this.mConnMgr.getRepository();
     }

     // generateBO( 1. BO Name, 2. BO Prefix, 3. IDoc release version, 4. BO Return List, 5. IDoc type
     // ( 1 = Basic Bo, 2 = Extension Bo ), 6. object type, 7. verb names, 8. field name mode )
     public static int generateBO( String boName, String prefix,
                    String idocRel, Vector boReturnList, int idocType,
                    String objectType, Hashtable verbNames, String fieldNameMode ) throws Exception {
          // Returns 1 on success; every failure is thrown as an Exception carrying an ODK message.
          // Definitions are appended to boReturnList in build order. Top-level or extension parent
          // definitions come first, then one definition per segment.
          odkUtil.trace(1,9000,4,"generateBO in SAPIDocBoGen40");
          
          BusObjDef tempBoDef = null;
          BusObjDef parentBoDef = null;
          JCO.Table mainTable = null;
          gBoReturnList = boReturnList;

          // set the global IDoc name
          gIDocBoName = boName;
          gIDocType = idocType;

          // set the global IDoc version
          gIDocRel = idocRel;

          // If the gIDocType is set to 2, Extension, then parse the linked Basic IDoc"
          if( gIDocType == 2 ){
               // Any failure of the lookup is replaced by message 4233, and the original cause is
               // dropped.
               try{
                    gLinkedIDoc = lookForLinkedBasicIdoc();
               } catch ( Exception exception) {
                    throw new Exception(odkUtil.getMsg(4233, 6, gIDocBoName));
               }
          }

          // get the RFC meta data for the IDocName passed in
          try{
               // The catch also takes the exception thrown for a null template, so both cases end
               // with the same message 4200.
               mTemplate = mRepository.getFunctionTemplate("EDI_IDOC_SYNTAX_GET");
               if (mTemplate==null)
                    throw new Exception(odkUtil.getMsg(4200,6,"EDI_IDOC_SYNTAX_GET", "generateBO"));

          } catch (Exception exception) {
               throw new Exception(odkUtil.getMsg(4200,6,"EDI_IDOC_SYNTAX_GET", "generateBO"));
          }

          // create table of all the segment info
          try {
               mFunction  = new JCO.Function(mTemplate);
               JCO.ParameterList   tList  = mFunction.getImportParameterList();

               // Basic types pass the name as PI_IDOCTYP. Extensions pass the linked basic type
               // there and the extension name as PI_CIMTYP.
               if (gIDocType == 1) {
                    tList.setValue(gIDocBoName, "PI_IDOCTYP");
               } else if( gIDocType == 2) {
                    tList.setValue(gLinkedIDoc, "PI_IDOCTYP");
                    tList.setValue(gIDocBoName, "PI_CIMTYP");
               }

               // The client is handed back right after execute. The results are still read from
               // mFunction afterwards.
               mClient = mConnMgr.getClient();
               try {
                    mClient.execute(mFunction);
               } finally {
                    mConnMgr.releaseClient(mClient);
               }

               // extract the segment info into a table
               mainTable = mFunction.getTableParameterList().getTable("PT_SYNTAX_TABLE");

               // throw exception if boName not found
               if (mainTable.getNumRows() == 0)
                    throw new Exception(odkUtil.getMsg(4234, 6,gIDocBoName));
               
               // Fills gSegDefHash and gSegDefNumFields. Every later name and field count lookup
               // depends on them.
               setSegmentInfo(mainTable);

               // for Extension objects the first segment builds the extension parent
               // instead of the parent wrapper
               if (objectType.equalsIgnoreCase("Extension")){ 
                    // setSegmentInfo leaves the cursor on the last row, so row 0 must be selected
                    // again before the first segment is read.
                    mainTable.setRow(0);//set the row to the intital of the segment data, within mainTable
                    String segmentName = mainTable.getString("SEGTYP");
                    String segmentDefinition = getSegmentDefinition( gSegDefHash, segmentName );
                    JCO.Table fieldTable = getFieldTableInfo(segmentName);

                    // throw exception if field info not found
                    if (fieldTable.getNumRows() == 0)
                         throw new Exception(odkUtil.getMsg(4236,6,segmentName));
                    fieldTable.setRow(0);//set the start point of the table
                    String fieldText = fieldTable.getString("FIELDTEXT");
                    // Only the first field's text is checked. A missing text only sends a warning
                    // (severity 5) and generation goes on.
                    if(fieldText == null || fieldText.equalsIgnoreCase("")){
                        String errMessage = odkUtil.getMsg(4239, 5,segmentName, gIDocBoName );
                        odkUtil.sendMsg(errMessage, 0L);
                    }

                    // build the extension bo
                    parentBoDef = buildExtensionParent(mainTable, segmentName, segmentDefinition, fieldTable, prefix, fieldNameMode);

                    tempBoDef = parentBoDef;
                    
                    String idocHandler = null;
                    // pick the IDoc handler function, depending on whether /CWLD/RFC_LOGON is available
                    try {
                        // A lookup failure falls back to the same handler as a missing
                        // /CWLD/RFC_LOGON.
                        if (mRepository.getFunctionTemplate("/CWLD/RFC_LOGON") == null) {
                            idocHandler = "Y_XR_IDOC_HANDLER";
                        } else {
                            idocHandler = "/CWLD/IDOC_HANDLER";
                        }
                    } catch (Exception e) {
                        idocHandler = "Y_XR_IDOC_HANDLER";
                    }
                    // The verb application info reads ":handler:" followed by the value from
                    // verbNames. A missing key appends the text "null".
                    String sapIdocHandler = ":" + idocHandler + ":";
                        // add the extra verbs for IDoc Extensions
                    parentBoDef.insertVerb("Create", sapIdocHandler+verbNames.get("Create"));
                    parentBoDef.insertVerb("Update", sapIdocHandler+verbNames.get("Update"));
                    parentBoDef.insertVerb("Delete", sapIdocHandler+verbNames.get("Delete"));
                    parentBoDef.insertVerb("Retrieve", sapIdocHandler+verbNames.get("Retrieve"));
               // regular Basic typed Object
               } else {

                    // create the cwdata object, make it the top-level of the IDoc BO
                    tempBoDef = buildTopLevelObject(mainTable, prefix);

                    // create the top level wrapper, this is the "control_record & data_record" of the BO
                    String newExtension = "";
                    // The wrapper adds its own definition to gBoReturnList before the cwdata
                    // definition is added below.
                    createParentWrapper(prefix, false, newExtension);
               }
               
               // insert the definition into the return BO list
               gBoReturnList.add(tempBoDef);
          } catch (Exception exception) {
               // Any failure while building the parent, including an empty syntax table, is
               // rewrapped as message 4000 with the IDoc name.
               throw new Exception(odkUtil.getMsg(4000, 6,
                                   gIDocBoName, exception.getMessage()));
          }

          // for each segment build the child bo
          try {
               // For extensions, row 0 was already built into the extension parent, so child
               // objects start at row 1.
               int startLoop = 0;//to set the start of mainTable
               if (objectType.equalsIgnoreCase("Extension")){
                    startLoop = 1;
               }
               for( int i = startLoop; i < mainTable.getNumRows();  i++ ) {
                    // The cursor must be set on every pass. buildChildObjects walks mainTable
                    // itself and leaves the cursor elsewhere.
                    mainTable.setRow(i);
                    String segmentName = mainTable.getString("SEGTYP");
                    String segmentDefinition = getSegmentDefinition(gSegDefHash, segmentName);
                    JCO.Table fieldTable = getFieldTableInfo(segmentName);

                    // throw exception if field info not found
                    if (fieldTable.getNumRows() == 0)
                         throw new Exception(odkUtil.getMsg(4236,6,segmentName));
                    fieldTable.setRow(0);//set the start point of the table
                    String fieldText = fieldTable.getString("FIELDTEXT");
                    if(fieldText == null || fieldText.equalsIgnoreCase("")){
                        String errMessage = odkUtil.getMsg(4239, 5,segmentName, gIDocBoName );
                        odkUtil.sendMsg(errMessage, 0L);
                    }
                    // cycle thru each row in the segment table and build the bo
                    buildChildObjects(mainTable, segmentName, segmentDefinition, fieldTable, prefix, objectType, fieldNameMode);
               }
          } catch (CwBogenIOException cwBogenIOException) {
               // Caught before the general handler so that it gets its own message, 4228.
               throw new Exception(odkUtil.getMsg(4228,6,
                    cwBogenIOException.getMessage()));

          } catch (Exception exception) {
               throw new Exception(odkUtil.getMsg(4229,
                                   6,  exception.getMessage()));
          }
		  odkUtil.trace(1,9001,4,"generateBO in SAPIDocBoGen40");
          return(1);
     }


     /****
          Description: builds the cwdata object, which is the top level object for the
           IDoc business object
     ****/
     private static BusObjDef buildTopLevelObject( JCO.Table SegmentTable, String prefix ) throws Exception {
		odkUtil.trace(1,9000,4,"buildTopLevelObject");
          BusObjAttr tempAttribute = null;
          BusObjDef tempBoDef = null;
          String temp = new String();
          String idocName = "";

          // get the name of the IDoc Basic type name, i.e. "ORDERS05"
          if ( gIDocType == 1 ) {
               // Extension objects are named after the linked basic type and the extension, for
               // example "ORDERS05_ZEXT".
               idocName = gIDocBoName;
          } else {
               idocName = gLinkedIDoc + "_" + gIDocBoName;
          }

          // create a business object for the top level
          temp = prefix + idocName.toLowerCase();

          // remove non-alphanumerics
          temp = formatAttr.formatAttributeName(temp);

          // build the cwdata bo def for this object
          String cwDataName = temp+"_cwdata";
		  odkUtil.trace(3, 4230, 4, cwDataName);
          // With prefix "sap_" and basic type "ORDERS05", the name before formatting is
          // "sap_orders05_cwdata", and the app info is "ORDERS05_CWDATA".
          tempBoDef = new BusObjDef(cwDataName);
          tempBoDef.setAppInfo(idocName+"_CWDATA");


          // prepare each attribute and insert them into parent object
          for( int i = 0; i < SegmentTable.getNumRows();  i++ ){
               // Only top-level segments, those whose PARSEG is blank after trimming, are
               // attributes of the cwdata object.
               SegmentTable.setRow(i);

               // get the segment information
               if( SegmentTable.getString("PARSEG").trim().equalsIgnoreCase("") ){
                    String segmentName = SegmentTable.getString("SEGTYP");
                    String segmentDef = getSegmentDefinition(gSegDefHash, segmentName);

                    // extract the attribute hierarchy info
                    String attrLevel = SegmentTable.getString("HLEVEL");
                    // parseLong throws on blank or non-numeric values. Leading zeros are dropped,
                    // so HLEVEL "02", OCCMIN "0000000001", OCCMAX "0000009999" give the hierarchy
                    // "02,1,9999".
                    long OCCMin = Long.parseLong( SegmentTable.getString("OCCMIN") );
                    long OCCMax = Long.parseLong( SegmentTable.getString("OCCMAX") );

                    // define the cardinalty of the attribute
                    String cardinality = "1";
                    // Any maximum above 1 makes the attribute a list ("n"). Otherwise it holds a
                    // single child.
                    if( OCCMax > 1 ){
                         cardinality = "n";
                    }

                    BusObjAttr newBusObjAttr = createChildAttribute(temp,
                         segmentDef, attrLevel.trim()+","+Long.toString(OCCMin).trim()+","+Long.toString(OCCMax).trim(),
                         cardinality);
                    // Only MUSTFL "X", in any case, makes the child required.
                    if( SegmentTable.getString("MUSTFL").equalsIgnoreCase("X") ) {
                         newBusObjAttr.setIsRequiredKey(true);
                    } else {
                         newBusObjAttr.setIsRequiredKey(false);
                    }

                    // insert it into the parent definition
                    tempBoDef.insertAttribute(newBusObjAttr);
               }
          }

          // set the very first attribute as the key
          tempAttribute = (BusObjAttr)tempBoDef.getAttributeList().get(0);
          // The first top-level segment attribute becomes the key.
          tempAttribute.setIsKey(true);

          // add the default verbs to this object definition
          tempBoDef.addDefaultVerbs();
          return( tempBoDef );
     }

     /****
          Description: creates the child attribute, basically instantiate a new attribute
           using the meta data passed in, as well as, the segment definition name.
     ****/
     private static BusObjAttr createChildAttribute( String parentName, String childName, String hierarchy, String cardinality ) throws Exception {
          // set the attribute name as the parent name with the segement def appended
          String name = parentName + "_" + childName.toLowerCase();
          // The name is the parent name, an underscore, and the lowercase child name, then
          // formatted.
          String name2 = formatAttr.formatAttributeName(name);
          BusObjAttr tempAttribute = null;
          try {
               // The child attribute is a containment of type name2, with maximum length 255 and
               // the given hierarchy and cardinality.
               tempAttribute = new BusObjAttr( name2, 0,name2,false,
                    false, false, hierarchy, 255, "", "1.0.0", cardinality, "Containment", false, "");
	     } catch (Exception exception) {
               throw new Exception (odkUtil.getMsg(4106, 6,
                         name2, "createChildAttribute", exception.getMessage()));
	     }
          return ( tempAttribute );
     }

     /****
          Description: Will create a simple attribute, requires inputs for data type, name,
           length, and application text.
     ****/
     private static BusObjAttr createSimpleAttribute( int dataType, String name, int length, String textName ) throws Exception {
          BusObjAttr tempAttribute = null;
          try {
               tempAttribute = new BusObjAttr( name, dataType );
               tempAttribute.setMaxLength(length);
               tempAttribute.setAppText(textName);
         } catch (Exception exception) {
               throw new Exception (odkUtil.getMsg(4106, 6,
                    name, "createSimpleAttribute", exception.getMessage()));
         }
          return( tempAttribute );
     }

     /****
          Description: builds the business objects for each segment, statement will instantiate
          a new business definition using the name , append all attributes, and insert the new
          def into the return list
     ****/
     private static void buildChildObjects( JCO.Table SegmentTable, String segmentName, String segmentDef, JCO.Table fieldTable, String prefix, String objectType, String fieldNameMode ) throws Exception {
          BusObjAttr tempAttribute = null;
          BusObjDef childBoDef = null;
          Hashtable attrHash  = new Hashtable();//Hashtable to store the attribute names
          String name = null;

          int previousLength = 0;
          int length=0;
          String attrName = null;
          String objName = "";

          // get the name of the IDoc Basic type name, i.e. "ORDERS05"
          if ( gIDocType == 1 ) {
          // create a business object for each HEADER segment
               objName = new StringBuffer().append(prefix).append(new StringBuffer().append( gIDocBoName
                        ).append("_").append(segmentDef ).toString().toLowerCase()).toString();
          } else {
               objName = new StringBuffer().append(prefix).append(new StringBuffer().append( gLinkedIDoc
                        ).append("_").append(gIDocBoName).append("_").append(segmentDef).toString(
                        ).toLowerCase()).toString();
          }

          // prepare the object name
          name = formatAttr.formatAttributeName(objName);
         odkUtil.trace(3, 4230, 4, name);
          // The name is prefix, IDoc name and segment definition, all lowercase, then formatted.
          // For example, "sap_" with ORDERS05 and E2EDK01005 gives "sap_orders05_e2edk01005"
          // before formatting.
          childBoDef = new BusObjDef(name);
          // Extension objects carry the segment type as app info. Basic objects carry the
          // versioned segment definition.
          if (objectType.equalsIgnoreCase("Extension"))
                childBoDef.setAppInfo(segmentName);
          else
                childBoDef.setAppInfo(segmentDef);

         //Loop on the number of fields instead of number of rows
         Integer numfieldRow = (Integer)gSegDefNumFields.get(segmentName);
         // The loop bound is the FIELDNUM of the segment definition picked for gIDocRel, not the
         // row count of fieldTable. Fields past that count are never read, even when the
         // dictionary returns more.
         for( int i=0 ; i<numfieldRow.intValue() ;i++){
              fieldTable.setRow(i);

              //Filter in the fields only related to the segment
              if(fieldTable.getString("TABNAME").equalsIgnoreCase(segmentName)){
                   // "Yes", in any case, selects technical names. Anything else uses the field
                   // text, with a fallback to the technical name and a trace when the text is
                   // empty.
                   if( fieldNameMode.equalsIgnoreCase("Yes") ) {
                        //if field = yes, use the technical field name, formatted
                        attrName = formatAttr.formatAttributeName(fieldTable.getString("FIELDNAME"));
                   } else {
                        //Otherwise use the business name found in FIELDTEXT
                        String tempFName = fieldTable.getString("FIELDTEXT");
                        if(tempFName != null && !tempFName.equalsIgnoreCase("")){
                            attrName = formatAttr.formatAttributeName(tempFName);
                        }else{
                            String tempFTName = fieldTable.getString("FIELDNAME");
                            attrName = formatAttr.formatAttributeName(tempFTName);
                            odkUtil.trace(5, 4244, 1, tempFTName  );
                        }
                   }
                   String appText = null;
                   // extensions use "segment:field" as application text, other segments use "offset+field"
                   if( objectType.equalsIgnoreCase("Extension") ) {
                        // Extension fields are addressed by name, for example "Z1ABC:F1", instead
                        // of by offset.
                        appText = segmentName.trim()+":"+fieldTable.getString("FIELDNAME");
                   } else{
                        // The application text holds the field's start position in the segment
                        // data, summed from the INTLEN of earlier matching fields. For example,
                        // fields with INTLEN 3, 10 and 6 get "0+", "3+" and "13+".
                        if( i == 0 ) {
                             length = 0;
                        } else {
                             length += previousLength;
                        }
                        appText = Integer.toString(length)+"+"+fieldTable.getString("FIELDNAME");
                   }

                   // --pass in the size of the field
                   previousLength = fieldTable.getInt("INTLEN");

                   // previousLength is set after appText is built, so this field's INTLEN only
                   // moves the offset of the next matching field.
                   tempAttribute = prepareAttribute(attrName, previousLength, attrHash, appText);

                   // Insert the atribute into the bo definition.
                   childBoDef.insertAttribute(tempAttribute);
              }//If found in the same table segmentName
         }//end of look on the number of field instead of number of rows

          // apply a default application text to the ObjectEventID attribute
          if( objectType.equalsIgnoreCase("Extension") ) {
                childBoDef.getAttribute("ObjectEventId").setAppText(
                    segmentName.trim()+":"+"ObjectEventId");
          }

          // set the very first attribute as the key
          tempAttribute = childBoDef.getAttribute(0);
          // The first field attribute of the segment becomes its key.
          tempAttribute.setIsKey(true);

          // now go ahead and set the container relationship attributes
          BusObjAttr newBusObjAttr = null;
          String fullIDocName = "";
          // Like the object name above, this containment prefix uses the lowercase IDoc name.
          if ( gIDocType == 1 ) {
               fullIDocName=prefix+gIDocBoName.toLowerCase();
          } else {
               fullIDocName=prefix+(gLinkedIDoc+"_"+gIDocBoName).toLowerCase();
          }
          
          // add the child objects as new attributes to the parent object
          for( int i = 0; i < SegmentTable.getNumRows();  i++ ){

               // get the segment information
               SegmentTable.setRow(i);
               // PARSEG is compared untrimmed, and without case, against this segment's type, so
               // each direct child segment is added once.
               if( SegmentTable.getString("PARSEG").equalsIgnoreCase(segmentName) ){
                    name = SegmentTable.getString("SEGTYP");
                    String cardinality = "1";
                    String hierarchy = "";
                    segmentDef = getSegmentDefinition(gSegDefHash,name);
                    // extract the attribute hierarchy info
                    String attrLevel = SegmentTable.getString("HLEVEL");
                    long OCCMin = Long.parseLong(SegmentTable.getString("OCCMIN"));
                    long OCCMax = Long.parseLong(SegmentTable.getString("OCCMAX"));

                    if( OCCMax > 1 ){
                         cardinality = "n";
                    }

                    // don't allows these values for extensions
                    if( !objectType.equalsIgnoreCase("Extension") ) {
                         // Extensions leave the hierarchy empty. Basic objects get
                         // "HLEVEL,OCCMIN,OCCMAX".
                         hierarchy = (attrLevel.trim()+","+Long.toString(OCCMin).trim()+","+Long.toString(OCCMax).trim());
                    }
                    newBusObjAttr = createChildAttribute(fullIDocName, segmentDef, hierarchy, cardinality);
                    if( SegmentTable.getString("MUSTFL").equalsIgnoreCase("X") ) {
                         newBusObjAttr.setIsRequiredKey(true);
                    } else {
                         newBusObjAttr.setIsRequiredKey(false);
                    }
                    childBoDef.insertAttribute(newBusObjAttr);
               }
          }

          // add the default verbs to this object
          childBoDef.addDefaultVerbs();

          // insert the definition into the return list
          gBoReturnList.add(childBoDef);
     }


     /********
          Description: builds the Extension "Parent", this object will act like the
           "Basic" connector object.
     ********/
     private static BusObjDef buildExtensionParent( JCO.Table SegmentTable, String segmentName, String segmentDef, JCO.Table fieldTable, String prefix, String fieldNameMode ) throws Exception {
          BusObjAttr tempAttribute = null;
          Hashtable attrHash  = new Hashtable();
          String name = null;
          String appText = ""; 

          String childName = null;

          // get the name of the IDoc Basic type name, i.e. "ORDERS05"
          if ( gIDocType == 1 ) {
               name = new StringBuffer().append(prefix).append(gIDocBoName.toLowerCase()).toString();
          } else {
               name = new StringBuffer().append(prefix).append(new StringBuffer().append( gLinkedIDoc
                    ).append("_").append(gIDocBoName).toString().toLowerCase()).toString();
          }
          // prepare the object name
          name = formatAttr.formatAttributeName(name);
          odkUtil.trace(3, 4230, 4, name);
          BusObjDef childBoDef = new BusObjDef(name);

         if ( gIDocType == 1 ) {
              childBoDef.setAppInfo(gIDocBoName);
          } else {
              // App info reads "basic,Ext=extension", for example "ORDERS05,Ext=ZEXT".
              childBoDef.setAppInfo(new StringBuffer().append(gLinkedIDoc).append(",Ext=").append(
                    gIDocBoName).toString());
          }

          //Loop on the number of fields instead of number of rows
         Integer numfieldRow = (Integer)gSegDefNumFields.get(segmentName);
         // Same field-count bound and naming rules as in buildChildObjects. Field application text
         // is always "segment:field" here.
         for( int i=0 ; i<numfieldRow.intValue() ;i++){
              fieldTable.setRow(i);

              //Filter in the fields only related to the segment
              if(fieldTable.getString("TABNAME").equalsIgnoreCase(segmentName)){
                   if( fieldNameMode.equalsIgnoreCase("Yes") ) {
                        //if field = yes, use the technical field name, formatted
                        childName = formatAttr.formatAttributeName(fieldTable.getString("FIELDNAME"));
                   } else {
                        //Otherwise use the business name found in FIELDTEXT
                        String tempFName = fieldTable.getString("FIELDTEXT");
                        if(tempFName != null && !tempFName.equalsIgnoreCase("")){
                            childName = formatAttr.formatAttributeName(tempFName);
                        }else{
                            String tempFTName = fieldTable.getString("FIELDNAME");
                            childName = formatAttr.formatAttributeName(tempFTName);
                            odkUtil.trace(5, 4244, 1, tempFTName  );
                        }
                   }
                   appText = segmentName.trim()+":"+fieldTable.getString("FIELDNAME");
                   tempAttribute = prepareAttribute(childName, fieldTable.getInt("INTLEN"), attrHash, appText);
                   childBoDef.insertAttribute(tempAttribute);
              }//If the field found in segmentName table
         }//End of the on all row that have number of row equals the number of field that belongs to the given segment

          // apply a default application text
          childBoDef.getAttribute("ObjectEventId").setAppText(
                segmentName.trim()+":"+"ObjectEventId");
          // The first field attribute becomes the key.
          tempAttribute = childBoDef.getAttribute(0);
          tempAttribute.setIsKey(true);

          // now go ahead and set the container relationship attributes
          BusObjAttr newBusObjAttr = null;
          String fullIDocName = "";
          if ( gIDocType == 1 ) {
               fullIDocName=prefix+gIDocBoName.toLowerCase();
          } else {
               fullIDocName=prefix+(gLinkedIDoc+"_"+gIDocBoName).toLowerCase();
          }

          // Row 0 is the extension parent itself. Top-level segments, with an empty PARSEG, and
          // the direct children of the first segment become containment attributes. Their
          // hierarchy is always left empty.
          for( int i = 1; i < SegmentTable.getNumRows();  i++ ) {
               SegmentTable.setRow(i);

               // fetch the segment name
               if( SegmentTable.getString("PARSEG").equalsIgnoreCase("") || SegmentTable.getString("PARSEG").equalsIgnoreCase(segmentName) ){
                    name = SegmentTable.getString("SEGTYP");
                    String cardinality = "1";
                    segmentDef = getSegmentDefinition(gSegDefHash,name);
                    // extract the attribute hierarchy info
                    String attrLevel = SegmentTable.getString("HLEVEL");
                    long OCCMin = Long.parseLong(SegmentTable.getString("OCCMIN"));
                    long OCCMax = Long.parseLong(SegmentTable.getString("OCCMAX"));

                    if( OCCMax > 1 ){
                         cardinality = "n";
                    }
                    newBusObjAttr = createChildAttribute(fullIDocName, segmentDef, "", cardinality);

                    if( SegmentTable.getString("MUSTFL").equalsIgnoreCase("X") ) {
                         newBusObjAttr.setIsRequiredKey(true);
                    } else {
                         newBusObjAttr.setIsRequiredKey(false);
                    }
                    childBoDef.insertAttribute(newBusObjAttr);
               }
          }

          return( childBoDef );
     }


     /**
      * Builds a type-5 attribute and keeps its name unique within one object definition, through
      * the name counts held in attrHash.
      */
     private static BusObjAttr prepareAttribute( String name, int length, Hashtable attrHash, String appText ) throws Exception {
          odkUtil.trace(1,9000,4,"prepareAttribute");
          String lowerName = name.toLowerCase();

          // make sure we catch any duplicate or bad attribute names
          if( attrHash.containsKey(lowerName) ) {
               // Repeated names, compared without case, get a counter suffix. "Date", "Date",
               // "Date" become "Date", "Date1" and "Date2". Each suffixed name is registered too,
               // so a later literal "Date1" becomes "Date11".
               int value = ((Integer)attrHash.get(lowerName)).intValue() + 1;
               attrHash.remove(lowerName);
               attrHash.put(lowerName, new Integer(value));
               name += String.valueOf(value);
          }
          BusObjAttr newAttr = createSimpleAttribute(5, name, length, appText);

          // register the final attribute name in the hashtable
          attrHash.put( name.toLowerCase(), new Integer(0));
          return( newAttr );
     }


     /**
      * Reads table EDCIM for the extension named gIDocBoName, and returns its IDOCTYP column
      * trimmed. No matching row makes FIELDS empty, which throws 4237.
      */
     private static String lookForLinkedBasicIdoc() throws Exception{
          odkUtil.trace(1,9000,4,"look For Linked Basic Idoc");
          
          // get the RFC meta data for the RFC_READ_TABLE
          try{
               mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
               if (mTemplate==null)
                    throw new Exception(odkUtil.getMsg(4200,6,"RFC_READ_TABLE", "lookForLinkedBasicIdoc"));

          } catch (Exception exception) {
               throw new Exception(odkUtil.getMsg(4200,6,"RFC_READ_TABLE", "lookForLinkedBasicIdoc"));
          }

          mFunction  = new JCO.Function(mTemplate);
          JCO.ParameterList tList  = mFunction.getImportParameterList();
          tList.setValue("EDCIM", "QUERY_TABLE");

          JCO.Table tableParameter = mFunction.getTableParameterList().getTable("OPTIONS");
          tableParameter.appendRow();
          // quotes in the name are doubled so they stay inside the literal
          tableParameter.setValue("CIMTYP = '"+gIDocBoName.replace("'", "''")+"'", "TEXT");

          mClient = mConnMgr.getClient();
          try {
               mClient.execute(mFunction);
          } finally {
               mConnMgr.releaseClient(mClient);
          }
          // extract the result into a tables so that we extract data directly

          JCO.Table table = mFunction.getTableParameterList().getTable("FIELDS");

          if (table.getNumRows() == 0)
               throw new Exception(odkUtil.getMsg(4237, 6,gIDocBoName ));

          // extact the offset & length of field
          int offset = 0;
          int endIndex = 0;
          for( int i = 0; i < table.getNumRows();  i++){
               table.setRow(i);
               if( table.getString("FIELDNAME").equalsIgnoreCase("IDOCTYP") ) {
                    offset = table.getInt("OFFSET");
                    endIndex = offset + table.getInt("LENGTH");
                    break;
               }
          }

          // WA is taken from the table's current row, and the column is cut out of it, bounded by
          // its length.
          String workArea = mFunction.getTableParameterList().getTable("DATA").getString("WA");
          workArea = workArea.substring(Math.min(offset, workArea.length()), Math.min(endIndex, workArea.length()));
          return( workArea.trim() );
     }

     /****
          Description: create the parent wrapper object, in the principal layout of the BO the IDoc will be
          wrapped inside a generic outerwear, this outerwear will be a "control_record & data_record".
     ****/
     private static void createParentWrapper( String prefix, boolean required, String hierarchy ) throws Exception {
          odkUtil.trace(1,9000,4,"createParentWrapper");
          BusObjAttr tempAttribute = null;
          BusObjDef tempBoDef = null;
          BusObjVerb tempBoVerb = null;
          String boName = null;//make a local variable so it doesn't override the same Class variable
          String name = null;
          String CTRL_RECORD = "sap_idoccontrol";
          
          try{
               String appText;
               // get the name of the IDoc Basic type name, i.e. "ORDERS05"
               if ( gIDocType == 2 ) {
                    // The wrapper's app info is uppercased: "ORDERS05" for a basic type,
                    // "ORDERS05,Ext=ZEXT" for an extension.
                    appText = gLinkedIDoc.toUpperCase()+",Ext="+gIDocBoName.toUpperCase();
                    boName = prefix+new StringBuffer().append( gLinkedIDoc
                              ).append("_").append(gIDocBoName).toString().toLowerCase();
               } else {
                    appText = gIDocBoName.toUpperCase();
                    boName = prefix+gIDocBoName.toLowerCase();
               }
              odkUtil.trace(3, 4230, 4, boName);

               // prepare the index name by replacing any characters
               boName = formatAttr.formatAttributeName(boName);
               tempBoDef = new BusObjDef(boName);
               tempBoDef.setAppInfo(appText);
               name = null;
          } catch( BusObjInvalidDefException exception ) {
               throw new Exception(odkUtil.getMsg(4105,6,
                                   boName,"createParentWrapper",exception.getMessage()));
          }

          try {
               // create the dummy key attribute, this will be used in query situations
               name = "Dummy_key";
               // Dummy key attribute of length 255, marked as key and used in query situations.
               tempAttribute = createSimpleAttribute( 5,name,255,"DummyKey" );
               tempAttribute.setIsKey( true );
               tempBoDef.insertAttribute(tempAttribute);

               // create the transaction id attribute
               name = "TransactionId";
               // TransactionId allows 24 characters.
               tempAttribute = createSimpleAttribute(5, name, 24, "Bluefield TID");
               tempBoDef.insertAttribute(tempAttribute);


               // instantiate the containment relationship using the control_record type
               // create the containment relationships for the bo def, containment relationships always use this cwdata
               name = "Control_record";

               // Control_record always contains the fixed sap_idoccontrol definition, with
               // cardinality 1.
               tempAttribute = new BusObjAttr( name, 0, CTRL_RECORD,
                    false, false, required, "", 255, "", "1.0.0", "1", "Containment", false, "");
               tempBoDef.insertAttribute(tempAttribute);

               name = "Data_record";
          
               // This name must be built the same way as the cwdata name in buildTopLevelObject:
               // prefix plus lowercase IDoc name, formatted, plus "_cwdata". Otherwise Data_record
               // points to a definition that is not generated.
               String cwData = boName + "_cwdata";
               tempAttribute = new BusObjAttr( name, 0, cwData,
                    false,false,required,hierarchy,255,"","1.0.0","1","Containment", false, "" );
               tempBoDef.insertAttribute(tempAttribute);
               name = null;
          } catch (Exception exception) {
               throw new Exception(odkUtil.getMsg(4106, 6, name,
                         "createParentWrapper", exception.getMessage()));
          }

          try {
               Vector idocVerbs = new Vector();
               // only support Create, Update, Delete, Retrieve
               String msgType = "sap.sapalemodule.VSapALEBOHandler,MsgType="+""+";MsgCode="+""+";MsgFunction="+"";
               // All four verbs share the same handler string, with empty MsgType, MsgCode and
               // MsgFunction values.
               name = "Create";
               tempBoVerb = new BusObjVerb( name, msgType );
               idocVerbs.add(tempBoVerb);

               name = "Update";
               tempBoVerb = new BusObjVerb( name, msgType );
               idocVerbs.add(tempBoVerb);

               name = "Delete";
               tempBoVerb = new BusObjVerb( name, msgType );
               idocVerbs.add(tempBoVerb);

               name = "Retrieve";
               tempBoVerb = new BusObjVerb( name, msgType );
               idocVerbs.add(tempBoVerb);

               // Lists the verbs used for outbound ALE; it must name verbs defined above.
               name = "AleOutboundVerbs";
               msgType = "Create,Update,Delete,Retrieve";
               tempBoVerb = new BusObjVerb( name, msgType );
               idocVerbs.add(tempBoVerb);

               // set the verblist of the parent object
               tempBoDef.setVerbList(idocVerbs);
         } catch (BusObjInvalidVerbException exception) {
               throw new Exception(odkUtil.getMsg(4107, 6, name,
                                   "createParentWrapper", exception.getMessage() ));
         }
         try {
               gBoReturnList.add(tempBoDef);
         } catch (Exception exception) {
               throw new Exception (odkUtil.getMsg(4102, 6,
                         "createParentWrapper", exception.getMessage()));
         }
     }


     /*****
          Description: This method is used to determine which SEGDEF applies to the current IDocName.  It creates a hashtable that contains the
          SEGDEF for each segment in the current IDoc.
     *****/
     private static void setSegmentInfo( JCO.Table mainTable ) throws Exception {
          // Runs one RFC_READ_TABLE on EDISDEF per segment row. Any failure is traced and
          // rethrown. The static hashes are replaced only after every segment has been read.
          JCO.Table table = null;
          Hashtable segmentHash = new Hashtable();
          Hashtable segmentNumFieldHash = new Hashtable();
          String currentSegmentName = new String();

          try{
              odkUtil.trace(1,9000,4,"setSegmentInfo");
               for( int i = 0; i < mainTable.getNumRows(); i++ ) {
                    mainTable.setRow(i);
                    currentSegmentName = mainTable.getString("SEGTYP");

                    try{
                         mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
                         if (mTemplate==null)
                              throw new Exception(odkUtil.getMsg(4200,6,"RFC_READ_TABLE", "setSegmentInfo"));

                    } catch (Exception exception) {
                         throw new Exception(odkUtil.getMsg(4200,6,"RFC_READ_TABLE", "setSegmentInfo"));
                    }

                    mFunction  = new JCO.Function(mTemplate);
                    JCO.ParameterList   tList  = mFunction.getImportParameterList();
                    tList.setValue("EDISDEF", "QUERY_TABLE");

                    JCO.Table tableParameter = mFunction.getTableParameterList().getTable("OPTIONS");
                    tableParameter.appendRow();
                    tableParameter.setValue("SEGTYP = '"+currentSegmentName+"'", "TEXT");

                    mClient = mConnMgr.getClient();
                    try {
                         mClient.execute(mFunction);
                    } finally {
                         mConnMgr.releaseClient(mClient);
                    }
                    // extract the result into a tables so that we extract data directly
                    table = mFunction.getTableParameterList().getTable("FIELDS");
                    if (table.getNumRows() == 0)
                         throw new Exception(odkUtil.getMsg(4235,6,gIDocBoName ));

                    // extact the offset & length of field
                    int segDefOffset = 0;
                    int segDefEndIndex = 0;
                    int releasedOffset = 0;
                    int releasedEndIndex = 0;
                    int numfieldOffset = 0;
                    int numfieldEndIndex = 0;
                    // RFC_READ_TABLE returns each record as one fixed-width string in WA. FIELDS
                    // gives each column's OFFSET and LENGTH within that string. For example,
                    // OFFSET 10 and LENGTH 30 select WA.substring(10, 40). A column missing from
                    // FIELDS keeps offset and end at 0, which yields an empty substring.
                    for( int j = 0; j < table.getNumRows();  j++){
                         table.setRow(j);
                         if( table.getString("FIELDNAME").equalsIgnoreCase("SEGDEF") ) {
                              segDefOffset = table.getInt("OFFSET");
                              segDefEndIndex = segDefOffset + table.getInt("LENGTH");
                         }
                         if( table.getString("FIELDNAME").equalsIgnoreCase("RELEASED") ) {
                              releasedOffset = table.getInt("OFFSET");
                              releasedEndIndex = releasedOffset + table.getInt("LENGTH");
                         }
                         //Get the position (offset & EndIndex) of the field FIELDNUM
                         if(table.getString("FIELDNAME").equalsIgnoreCase("FIELDNUM") ){
                             numfieldOffset = table.getInt("OFFSET");
                             numfieldEndIndex = numfieldOffset + table.getInt("LENGTH");
                         }
                    }//end of for used to get field definition position
                    JCO.Table tempTypeInfoTable1 = mFunction.getTableParameterList().getTable("DATA");
                    // No EDISDEF row for the segment is an error (4235). A single row is used
                    // whatever its release.
                    if (tempTypeInfoTable1.getNumRows() == 0){
                         throw new Exception(odkUtil.getMsg(4235,6,gIDocBoName ));
                    }else if( tempTypeInfoTable1.getNumRows() == 1 ){
                         segmentHash.put(currentSegmentName,tempTypeInfoTable1.getString("WA").substring(segDefOffset,segDefEndIndex).trim());
                         segmentNumFieldHash.put(currentSegmentName, new Integer(tempTypeInfoTable1.getString("WA").substring(numfieldOffset,numfieldEndIndex).trim()));
                    }else if( tempTypeInfoTable1.getNumRows() > 1 ){
                         String currentReleased = null;
                         for( int u = 0; u < tempTypeInfoTable1.getNumRows();  u++){
                              tempTypeInfoTable1.setRow(u);
                              currentReleased = tempTypeInfoTable1.getString("WA").substring(releasedOffset,releasedEndIndex).trim();
                         //Version of IDoc and version of the field released = the segment recorded is correct
                              if(gIDocRel.compareTo(currentReleased.trim())==0){
                                   // Several definitions exist for the segment, one per release.
                                   // The rows are walked in order and compared as plain strings,
                                   // not parsed versions. An exact match on RELEASED is taken as
                                   // is. The first row released later than gIDocRel makes the
                                   // previous row the choice. Rows released earlier are passed
                                   // over, unless one is the last row. For example, with rows
                                   // "30A", "40B", "46C" and gIDocRel "45A", the row "46C" is the
                                   // first later one, so "40B" is recorded. With gIDocRel "50A",
                                   // no row is later, so "46C" is kept as the last row. This gives
                                   // the newest definition not after gIDocRel only when the rows
                                   // come in ascending release order.
                                   segmentHash.put(currentSegmentName,tempTypeInfoTable1.getString("WA").substring(segDefOffset,segDefEndIndex).trim());
                                   segmentNumFieldHash.put(currentSegmentName, new Integer(tempTypeInfoTable1.getString("WA").substring(numfieldOffset,numfieldEndIndex).trim()));
                                   break;
                              //Version of IDoc older than the release of this row, then record the previous row
                              }else if(gIDocRel.compareTo(currentReleased)<0 ){
                                   // Steps the cursor back one row, so that the definition
                                   // recorded is the last one released before gIDocRel.
                                   tempTypeInfoTable1.previousRow();
                                   segmentHash.put(currentSegmentName,tempTypeInfoTable1.getString("WA").substring(segDefOffset,segDefEndIndex).trim());
                                   segmentNumFieldHash.put(currentSegmentName, new Integer(tempTypeInfoTable1.getString("WA").substring(numfieldOffset,numfieldEndIndex).trim()));
                                   break;
                              //Version of IDoc newer than the release of this row, record it if it is the last row
                              }else if (gIDocRel.compareTo(currentReleased)>0 ){
                                   // nextRow is false only on the last row, so only that row is
                                   // recorded here. When nextRow moves the cursor, setRow(u)
                                   // resets it at the top of the next pass.
                                   if (!tempTypeInfoTable1.nextRow()) {
                                        segmentHash.put(currentSegmentName,tempTypeInfoTable1.getString("WA").substring(segDefOffset,segDefEndIndex).trim());
                                        segmentNumFieldHash.put(currentSegmentName, new Integer(tempTypeInfoTable1.getString("WA").substring(numfieldOffset,numfieldEndIndex).trim()));
                                   }
                              }
                         }// looking if version Idoc & field match or not
                    }
                    
              }
          } catch( Exception exception ) {
               odkUtil.trace(0, 4229, 6, exception.getMessage());
               throw exception;
		  }
          gSegDefHash = segmentHash;
          gSegDefNumFields = segmentNumFieldHash;
     }

	/**
	 * Returns the trimmed definition for the segment, or an empty name when the segment has no
	 * entry.
	 */
	public static String getSegmentDefinition( Hashtable segHash, String currentSegmentName ) throws Exception {
		String tempSegment = new String();
		try{
		   if( segHash.containsKey(currentSegmentName) ) {
				tempSegment = (String)segHash.get(currentSegmentName);
		   } 			
	    } catch( Exception exception ) {
			  odkUtil.trace(0, 4229, 6, exception.getMessage());
		      throw exception;
		}        
        return(tempSegment.trim());
    }//getSegmentDefinition

    //Retrieves the field table info of a segment
    public static JCO.Table getFieldTableInfo(String segmentName)throws Exception{
        JCO.Table tempTypeInfoTable = null;
        // Calls DDIF_FIELDINFO_GET with the segment name as TABNAME and returns DFIES_TAB. Rows
        // may include fields of other tables, so callers filter on TABNAME.
        odkUtil.trace(1,9000,4,"getFieldTableInfo");
        try{
            mTemplate = mRepository.getFunctionTemplate("DDIF_FIELDINFO_GET");
            if (mTemplate==null)
                 throw new Exception(odkUtil.getMsg(4200,6,"DDIF_FIELDINFO_GET", "getFieldTableInfo"));

        } catch (Exception exception) {
             throw new Exception(odkUtil.getMsg(4200,6,"DDIF_FIELDINFO_GET", "getFieldTableInfo"));
        }
        try{
            // A fresh function object is built on every call, and it replaces the shared
            // mFunction.
            mFunction  = new JCO.Function(mTemplate);
            JCO.ParameterList  tList  = mFunction.getImportParameterList();

            tList.setValue( segmentName, "TABNAME");
            mClient = mConnMgr.getClient();
            try {
                mClient.execute(mFunction);
            } finally {
                mConnMgr.releaseClient(mClient);
            }
            tempTypeInfoTable = mFunction.getTableParameterList().getTable("DFIES_TAB");
         } catch( Exception exception ) {
             odkUtil.trace(0, 4229, 6, exception.getMessage());
             throw exception;
         }
         return (tempTypeInfoTable);
    }//getFieldTableInfo
}
