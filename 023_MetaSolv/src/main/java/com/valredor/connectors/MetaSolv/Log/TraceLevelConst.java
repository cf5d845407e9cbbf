package com.valredor.connectors.MetaSolv.Log;

/**
 * Trace level constant for this connector.
 *
 */
public final class TraceLevelConst {
    
    /**
     * Log compares these levels with AppEndConfig.traceLevel: a trace at level n is written only
     * when the configured level is n or higher. Method entry, exit and exception traces all share
     * MAIN_INFO (3), so they switch on together.
     */
    public final static String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";
    
    /** trace level for main informational trace messages within connector */
    public final static int MAIN_INFO = 3;
    
    /** trace level for minor informational trace messages within connector */
    public final static int MINOR_INFO = 4;
    
    /** trace level for informational trace messages with class loader */
    public final static int CLASSLOADER_INFO = 5;
    
    /** trace level for main informational trace messages for business object*/
    public final static int BO_MAIN_INFO = MAIN_INFO;
    
    /** trace level for minor informational trace messages for business object*/
    public final static int BO_MINOR_INFO = MINOR_INFO;
    
    /** trace level for method entries */
    public final static int METHOD_ENTRY = MAIN_INFO;
    /** trace level for method exits */
    public final static int METHOD_EXIT = MAIN_INFO;
    /** trace level for method exception exits */
    public final static int METHOD_EXCEPTION_EXIT = MAIN_INFO;
    /** trace level for exceptions */
    public final static int EXCEPTION = MAIN_INFO;
    
    /**
     * Private constructor blocks object instantiation by Java classes.
     */
    private TraceLevelConst() {
        super();
    }

} 

// end of interface
