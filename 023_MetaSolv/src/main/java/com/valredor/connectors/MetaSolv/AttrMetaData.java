package com.valredor.connectors.MetaSolv;

import com.valredor.connectors.MetaSolv.Exception.MetaDataException;

/** 
    AttrMetaData class - Uses the information from the data stored in the Application Text that defines the MetaSolv attributes

    Information from the App Text should be in the format
    [T]:[app info]:[support]
    where the optional final item [support] is used to indicate whether the attribute is used in import or export and is coded
    as follows:
    omitted or "A"        = used for ALL
    "I"                   = used for Import only
    "E"                   = used for Export only

    Where [T] is one of the following listed below with [app info] being the value required for that datatype name and class.

 * Data type    Name                       Class
 ------------------------------------------------
 *      0       Integer                    java.lang.Integer
 *      1       Float                      java.lang.Float
 *      2       Character                  java.lang.Character
 *      3       String                     java.lang.String
 *      4       Enumeration                class named by [app info]
 *      5       Complex Enumerations       class named by [app info]
 *      6       Integer List               class named by [app info]
 *      7       Name Value Pair List       class named by [app info]
 *      8       Name Value Triplet List    class named by [app info]
 *      9       Boolean                    java.lang.Boolean

 */
public class AttrMetaData {

   //private variables and constants

   private int m_iDataType = -1;
   private String m_szDataInfo = null;
   private Class m_cDataClass = null;

   private static final char COLON = ':';

   private static final int FAIL = -1;

   // support ==> I- import , E- export, A- for all
   private String m_szAPISupport = "";
   private static final String ISAPI = "A";
   private static final String ISALL = "AIE";
   private static final String ISIMPORT = "I";
   private static final String ISEXPORT = "E";

   /**
    * Parses "[T]:[app info]:[support]". Example: "3:Name:e" gives type 3, info "Name" and support
    * "E"; "4:pkg.Cls" gives type 4, info "pkg.Cls" and support "AIE". An empty string sets no
    * fields here, so every isUsedIn check on this instance returns false.
    */
   public AttrMetaData(String attrInfo) throws MetaDataException {
      LogAndTrace.traceMethodEntrance();
      String typeInfo;
      String supportInfo;


      if (attrInfo.length() > 0) {
         // Get datatype
         int colonPosition = attrInfo.indexOf(COLON);
         // A string without any colon has no type field and is rejected with the same code as an
         // unknown type.
         if (colonPosition == FAIL) {
            LogAndTrace.traceMethodExit();
            throw new MetaDataException(600013, attrInfo);
         }

         // Get supports
         int supportsPosition = attrInfo.indexOf(COLON, colonPosition + 1);
         if (supportsPosition == FAIL) {
            typeInfo = attrInfo.substring(colonPosition + 1);
            supportInfo = ISAPI;
         } else {
            typeInfo = attrInfo.substring(colonPosition + 1, supportsPosition);
            supportInfo = attrInfo.substring(supportsPosition + 1);
         }

         // Handle supports > ALL = AIE
         supportInfo = supportInfo.toUpperCase();
         if (supportInfo.equals(ISAPI)) supportInfo = ISALL;

         m_szAPISupport = supportInfo;
         m_szDataInfo = typeInfo;

         // The type must be a decimal integer; otherwise the NumberFormatException from parseInt
         // leaves this constructor unwrapped.
         m_iDataType = Integer.parseInt(attrInfo.substring(0, colonPosition));

         LogAndTrace.trace(5, m_iDataType + " " + m_szDataInfo);

         switch (m_iDataType) {
            case 0: // Integer type
               // Built-in classes are loaded once into the static cache and reused by later
               // instances.
               if (integerClass == null) {
                  integerClass = classForName("java.lang.Integer");
               }
               m_cDataClass = integerClass;
               break;

            case 1: // Float type
               if (floatClass == null) {
                  floatClass = classForName("java.lang.Float");
               }
               m_cDataClass = floatClass;
               break;

            case 2: // Character type
               if (characterClass == null) {
                  characterClass = classForName("java.lang.Character");
               }
               m_cDataClass = characterClass;
               break;

            case 3: // String type
               if (stringClass == null) {
                  stringClass = classForName("java.lang.String");
               }
               m_cDataClass = stringClass;
               break;

            case 4: // Enumeration
            case 5: // Enumeration with Static class, need to get the static class type
               try {
                  // For types 4 to 8 the app info must be a fully qualified class name visible to
                  // this class loader. A missing class becomes error 600012 naming it.
                  m_cDataClass = Class.forName(m_szDataInfo);
               } catch (ClassNotFoundException cnfEx) {
                  LogAndTrace.logMsg(cnfEx.getMessage(), 6);
                  throw new MetaDataException(600012, m_szDataInfo);
               }
               break;

            case 6: // Integer list
            case 7: // Name value pair list
            case 8: // Name value triplet list
               try {
                  m_cDataClass = Class.forName(m_szDataInfo);
               } catch (ClassNotFoundException cnfEx) {
                  LogAndTrace.logMsg(cnfEx.getMessage(), 6);
                  throw new MetaDataException(600012, m_szDataInfo);
               }
               break;

            case 9: //Boolean
               if (booleanClass == null) {
                  booleanClass = classForName("java.lang.Boolean");
               }
               m_cDataClass = booleanClass;
               break;

            // Type numbers outside 0 to 9 are rejected.
            default: //Unexpected data type
               LogAndTrace.traceMethodExit();
               // throw a MetaData Exception.
               throw new MetaDataException(600013, attrInfo);
         } // end of switch statement
      }
      LogAndTrace.traceMethodExit();
   }

   // Get variable type methods.
   public Class getDataClass() {
      return m_cDataClass;
   }

   public String getDataInfo() {
      return m_szDataInfo;
   }

   public int getDataType() {
      return m_iDataType;
   }

   /**
    * True for "I" and for any support text containing I, including the expanded "AIE".
    */
   public boolean isUsedInImport() {
      boolean rc = false;
      if (m_szAPISupport.indexOf(ISIMPORT) != -1)
         rc = true;
      return rc;
   }

   public boolean isUsedInExport() {
      boolean rc = false;
      if (m_szAPISupport.indexOf(ISEXPORT) != -1)
         rc = true;
      return rc;
   }

   /**
    * Only "A" (stored as "AIE") or a support text containing A makes this true; "I" or "E" alone
    * do not.
    */
   public boolean isUsedInAPI() {
      boolean rc = false;
      if (m_szAPISupport.indexOf(ISAPI) != -1)
         rc = true;
      return rc;
   }

   /**
    * Loads a class by name, turning a missing class into a NoClassDefFoundError.
    */
   static Class classForName(String name) {
      // Unlike types 4 to 8, a failure here is an Error, not a MetaDataException, so callers that
      // catch only exceptions will not see it.
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   // Initialize the static class cache only as they are needed.
   static Class integerClass, floatClass, characterClass, stringClass, booleanClass;
}
