/*
 * Defines the contract for one ALE work unit. It exposes identifiers, the business object as a
 * text buffer and as an object, the unit's place in a sequence, and a status code with an error
 * message that callers can update.
 */
package com.valredor.connectors.sap.sapalemodule;

import CxCommon.BusinessObjectInterface;
import CxCommon.CxListBuffer;

/**
 * Holds the data of one ALE work unit.
 *
 */
public interface ALEWorkUnit {

    /**
     * Values for getStatus and setStatus; setStatus as declared takes any int.
     */
    public static final int STATUS_RAW = 0x000;
    public static final int STATUS_SUCCESS = 0x001;
    public static final int STATUS_FAIL_FORMATTER = 0x002;
    public static final int STATUS_FAIL_SUBSCRIPTION = 0x003;
    public static final int STATUS_FORMATTED_SUCCESS = 0x004;
	public static final int STATUS_CONNECTOR_NOTACTIVE = 0x006;

    abstract String  getTid();
    abstract String  getMsgId();

    abstract String  getBOName();

    abstract CxListBuffer getBOString();

    abstract int  getWorkUnitSeq();

    abstract int  getTotalNumBOs();

    abstract boolean isWorkUnitPosted();
    abstract boolean  isLastWorkUnit();

    abstract BusinessObjectInterface getBO();

    /**
     * setBO, setStatus and setErrMessage are the only setters; every other member only reads.
     */
    abstract void setBO(BusinessObjectInterface bo);
    
    abstract int  getStatus();
    abstract void setStatus(int status);

    abstract String  getErrMessage();
    abstract void setErrMessage(String errMessage);


}
