package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for exceptions, which result by an incorrect , Verb handling. 
 */
public class VerbNotSupportedException extends AbstractException {

    /**
     * Constructor for VerbNotSupportedException.
     */
    public VerbNotSupportedException(String szVerb, String szAttrName) {
        // The verb and attribute name fill the two message parameters, in that order.
        super(600019, szVerb, szAttrName);
    }

}
