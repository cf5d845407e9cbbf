/*
 * Builds a business object definition for one SAP table by asking the server for that table's
 * field list. generateBO runs RFC_READ_TABLE against the table through a pooled client, then turns
 * every field except MANDT into a string attribute through prepareAttribute and
 * createSimpleAttribute. It then keeps only the attributes that the agent properties mark as
 * selected. The finished definition is appended to the caller's Vector. The template, function,
 * client, table name and result Vector are static fields, so one generateBO call must finish
 * before another begins, and an instance must be built first so that odkUtil, mConnMgr and
 * mRepository are set.
 */
package com.valredor.oda.sapoda.borgen;

import com.valredor.ODK.AgentProperty;
import com.valredor.ODK.BusObjAttr;
import com.valredor.ODK.BusObjDef;
import com.valredor.ODK.ODKUtility;
import com.valredor.oda.sapoda.BIA_SAPODAConstants;
import com.valredor.oda.sapoda.SAPConnectionManager;
import com.valredor.oda.sapoda.SAPUtilities;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.Vector;

public class SAPHdrBoGen {

    public static final String copyrights = "Licensed Material - Property of Example Vendor. (C) Copyright Example Vendor 1997, 2003 - All Rights Reserved.";

    private static String hdrname = null;
    private static SAPFormatAttribute formatAttr = new SAPFormatAttribute(); 
    private static boolean serversupport = false;
    
    public static ODKUtility odkUtil = null; 

    private static SAPConnectionManager mConnMgr = null;
    private static JCO.Client mClient = null;
    private static IRepository mRepository = null;

    /**
     * These are shared by every call. Each generateBO call overwrites them, so only one run at a
     * time can use them.
     */
    private static IFunctionTemplate mTemplate;
    private static JCO.Function mFunction = null;

    private static Vector gBoReturnList = null;

    /**
     * Constructor for creating BOdef
     * @param connManager connection manager
     */
    public SAPHdrBoGen(SAPConnectionManager connManager) {
      odkUtil = ODKUtility.getODKUtility();   
            mConnMgr = connManager;
      mRepository = mConnMgr.getRepository();
     }

    /**
     * This method is responsible for generating HeaderTable BusinessObject
     * BusinessObjectDefinition 
     * @param strTableName - name of the Hdr table
     * @param strPrefix    - Prefix for the name of BO definition to be generated
     * @param vecBoReturnList - Vector containing BusinessObjectDefinition
     * @returns int
     */
    public static int generateBO(String strTableName, String strPrefix, Vector vecBoReturnList) throws Exception {
        odkUtil.trace(1, 9000, 4, "generateBO in Hdr");

        BusObjDef boDef = null;
           gBoReturnList= vecBoReturnList;
           JCO.ParameterList inputParamList = null;
        hdrname = strTableName ;

        Vector hdrAttributeList = new Vector();        

        try {
            // If the template lookup fails or returns null, both cases are reported as message
            // 4200 for RFC_READ_TABLE. The original cause is dropped.
            mTemplate = mRepository.getFunctionTemplate("RFC_READ_TABLE");
            if (mTemplate == null) {
                throw new Exception (odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "generateBO"));
            }
        }
        catch (Exception ex) {
            throw new Exception(odkUtil.getMsg(4200, 6, "RFC_READ_TABLE", "generateBO"));
        }

            try {
                mFunction = new JCO.Function(mTemplate);
                inputParamList = mFunction.getImportParameterList();
                inputParamList.setValue(hdrname, "QUERY_TABLE");
                // Setting NO_DATA to "X" asks RFC_READ_TABLE for the column descriptions in the
                // FIELDS table only, without any data rows.
                inputParamList.setValue("X", "NO_DATA");

                mClient = mConnMgr.getClient();    
                try {
                    mClient.execute(mFunction);
                } finally {
                    // The finally block returns the client to the pool even when execute throws,
                    // so a failed call does not hold on to a pooled connection.
                    mConnMgr.releaseClient(mClient);
                }
                
                JCO.Table dataTab = mFunction.getTableParameterList().getTable("FIELDS");
                 String bname1 = null;
                 String bname = null;
                 String name_1 = null;
                // Builds the object name by dropping one leading slash, turning the other slashes
                // into underscores and lowercasing the table part. For example, table "/AB/TAB1"
                // with prefix "X_" becomes "X_ab_tab1", which is then formatted.
                if (hdrname.startsWith("/")) {
                      name_1=hdrname.substring(1, hdrname.length());

                     }
                else {
                      name_1 = hdrname;
                }

                 bname = name_1.replace('/','_');
                bname1 = strPrefix + bname.toLowerCase();
                String name3 = formatAttr.formatAttributeName(bname1);
                boDef = new BusObjDef(name3);
                BusObjAttr attr;
                if (dataTab.getNumRows() == 0) {
                    // A table that reports no fields produces error 4240. The outer catch wraps
                    // that into message 4000.
                    throw new Exception (odkUtil.getMsg(4240, 6, hdrname));
                }
                for (int j = 0; j < dataTab.getNumRows(); j++) {
                      dataTab.setRow(j);
                      String fieldname = dataTab.getString("FIELDNAME");
                      int length = dataTab.getInt("LENGTH");
                      String fieldtext = dataTab.getString("FIELDTEXT");
                      // Skip the MANDT field
                      if (!fieldname.equalsIgnoreCase("MANDT")) {
                              attr = prepareAttribute(hdrname, fieldname, length, fieldtext);
                              // The first field kept after MANDT is skipped becomes the key, so
                              // MANDT can never be the key.
                              if (hdrAttributeList.isEmpty()) {
                                  attr.setIsKey(true);
                              }
                              hdrAttributeList.add(attr);
                              boDef.insertAttribute(attr);
                      }
                }
                SAPUtilities sapUtil  = new SAPUtilities();
                  AgentProperty[] sourceProps = null;
                  // sourceProps has one slot per attribute and is read by the same index as
                  // hdrAttributeList, so the order of the two must match.
                  sourceProps= new AgentProperty[hdrAttributeList.size()];
                  boolean  boolPropsExist = sapUtil.getAgentProps(hdrAttributeList,name3 , sourceProps);
                  //keep only the attributes selected in the agent properties
                  Vector tempAttribList = new Vector();
                  for (int i = 0; i<hdrAttributeList.size(); i++){
                         BusObjAttr attach = (BusObjAttr)hdrAttributeList.elementAt(i);
                     // When no agent properties exist, every attribute is kept. Otherwise an
                     // attribute is kept only if its property's first default value equals "Yes",
                     // ignoring case.
                     if (boolPropsExist) {
           if (sourceProps[i].allDefaultValues[0].toString().equalsIgnoreCase(BIA_SAPODAConstants.kYES)) {
                               tempAttribList.add(attach);
                         }
                   }
           else {
                            tempAttribList.add(attach);
                          }


                  }
                 boDef.setAttributeList(tempAttribList);
                 boDef.addDefaultVerbs();
                 // addDefaultVerbs must run first, because this line looks up the Retrieve verb it
                 // creates.
                 boDef.getVerb("Retrieve").setAppInfo("sap.bapimodule.vDynRetBOH");
                 gBoReturnList.add(boDef);     
                 return 1;
            }
            catch (Exception ex) {
                throw new Exception(odkUtil.getMsg(4000, 6, hdrname, ex.getMessage()));
            }

    }

 

  /**
   * The attribute name is the formatted field name. When fieldtext is non-null and differs from
   * kSPACE, the formatted text and an underscore are placed in front of it. The app text records
   * the unformatted table and column, for example "TN=ZTAB:CN=FIELD1".
   */
  private static BusObjAttr prepareAttribute(String strTableName, String fieldname, int length, String fieldtext) throws Exception {
        String attributeName = null;
        attributeName = formatAttr.formatAttributeName(fieldname);
        if (fieldtext != null && !fieldtext.equalsIgnoreCase(BIA_SAPODAConstants.kSPACE)) {
            String text = formatAttr.formatAttributeName(fieldtext);            
                  attributeName = text + "_" + attributeName;
         }
        StringBuffer strAppText = new StringBuffer();
        strAppText.append("TN=").append(strTableName);
        strAppText.append(BIA_SAPODAConstants.kCLN); 
        strAppText.append("CN=").append(fieldname);        
        return createSimpleAttribute(5, attributeName, length, strAppText.toString(), fieldname);
  }
  /**
   * Any failure while building the attribute is wrapped into message 4106 with the attribute name.
   * keyvalue is accepted as a parameter but is not used.
   */
  private static BusObjAttr createSimpleAttribute(int type, String name, int maxlen, String appText, String keyvalue) throws Exception {
        BusObjAttr attr = null;
        try {
            attr = new BusObjAttr(name, type);
            attr.setMaxLength(maxlen);    
            attr.setAppText(appText);
        } catch (Exception ex) {
            throw new Exception(odkUtil.getMsg(4106, 6, name, "createSimpleAttribute", ex.getMessage()));
        }
        return attr;
      }
}
