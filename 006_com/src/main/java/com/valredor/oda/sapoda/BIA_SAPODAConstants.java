/*
 * Defines the shared string constants used to build and read the business object definitions that
 * the SAP object discovery code generates: property names, verb names,
 * application-specific-information prefixes and suffixes, and punctuation used to assemble those
 * strings. Every member is a static final String, and the class cannot be instantiated.
 * SAPHdrBoGen reads kYES and kCLN from it, and compares field text against kSPACE.
 */
package com.valredor.oda.sapoda;

public class BIA_SAPODAConstants {
    /**
     * The private constructor is the only constructor, so code reaches these values only through
     * the class name.
     */
    private BIA_SAPODAConstants() {}

    public static final String kPFIX                    = "Prefix";
    public static final String kDEFPFIXTXT              = "DefaultBOPrefix";
    public static final String kTABNAME                 = "TABNAME";
    public static final String kDDIF_FIELDINFO_GET      = "DDIF_FIELDINFO_GET";
    public static final String kDFIES_TAB               = "DFIES_TAB";
    public static final String kFIELDNAME               = "FIELDNAME";
    /**
     * Application info for a BAPI business object. kTXNBOASI and kRSBO_ASI below extend the same
     * "type=" form to transaction and result-set objects.
     */
    public static final String kBAPIBO_ASI              = "type=bapi";
    public static final String kVERB                    = "Verb";
    public static final String kSSUPPORT                = "Server Support";
    public static final String kUSEFIELDNAME            = "UseFieldName";

    // Transaction BO definition
    public static final String kTXN                     = "Transaction";
    public static final String kTXNNAME                 = "Transaction Name";
    public static final String kTXNTEXT                 = "BAPITransaction - ";
    public static final String kCOMMIT                  = "COMMIT";
    public static final String kTXNBOASI                = "type=bapi_txn";

    // ResultSet BO definition
    public static final String kRS                      = "ResultSet";
    public static final String kRSNAME                  = "ResultSet Name";
    public static final String kQUERY                   = "Query";
    public static final String kRESULT                  = "Result";

    public static final String kBAPI_QUERY              = "BAPI_Query";
    public static final String kBAPI_RESULT             = "BAPI_Result";

    /**
     * These prefixes are written directly in front of a value to build application info for
     * result-set attributes, result keys and foreign keys that point into BAPI_Query.
     */
    public static final String kRSATTRASI_PFX           = "bapi=";
    public static final String kRSBO_ASI                = "type=bapi_resultset";
    public static final String kRESULTBOASI_PFX         = "key=";
    public static final String kFKEYASI_PFX             = "FK=BAPI_Query:";

    public static final String kTSSUFFIX                = "(T|S)";
    public static final String kKEYVALUE                = "Key Value";

    /**
     * Boolean flags are kept as the text "true" and "false", and Yes/No choices as "Yes" and "No",
     * because they are compared as strings.
     */
    public static final String kTRU                     = "true";
    public static final String kFAL                     = "false";
    public static final String kNO                      = "No";
    public static final String kSPACE                   = "";
    /**
     * SAPHdrBoGen keeps a header-table attribute only when the first default value of its agent
     * property equals this ignoring case, such as "yes" or "YES".
     */
    public static final String kYES                     = "Yes";
    public static final String kPOSITION                = "Position ";

    /**
     * Verb names. SAPDynamicBoGen and SAPHdrBoGen write "Create", "Update", "Delete" and
     * "Retrieve" as literals, so a change here does not reach them.
     */
    public static final String kVERBCREA                = "Create";
    public static final String kVERBUPDA                = "Update";
    public static final String kVERBDELE                = "Delete";
    public static final String kVERBRETR                = "Retrieve";
    public static final String kVERBRETRBYCONT          = "RetrieveByContent";
    public static final String kOPENPAREN               = "(";
    public static final String kCLOSPAREN               = ")";
    public static final String kDOT                     = ".";
    public static final String kSEMICLN                 = ";";
    /**
     * SAPHdrBoGen places this between the table and column parts of an attribute's app text,
     * giving for example "TN=ZTAB:CN=FIELD1".
     */
    public static final String kCLN                     = ":";
    public static final String kBAPIRETURN              = "RETURN";
    public static final String kBAPIRETURN1             = "RETURN1";
    public static final String kALL                     = "All";
    public static final String kMAXHITS                 = "MaximumHits";
    /**
     * Suffixes that mark result-set and transaction object names.
     */
    public static final String kRSSFX                   = "_rs";
    public static final String kTXNSFX                  = "_txn";

}
