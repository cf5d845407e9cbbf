package com.valredor.connectors.MetaSolv.Exception;

/**
 * Generic exceptions for data conversion. This Exception holds an attrribute
 * name
 */
public class BOValueException
        extends
            AbstractAttributeException {

    /**
     * Create an exception, where the error message must be generated.
     *
     * @param iMsgNr message number
     * @param szParam parameter
     */
    public BOValueException(int iMsgNr, String szParam) {
        // No message is generated until addAttributeName is called with the type and attribute
        // names.
        super(iMsgNr, szParam);
    }

}
