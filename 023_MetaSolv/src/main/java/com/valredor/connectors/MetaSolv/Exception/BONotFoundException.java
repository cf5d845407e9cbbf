package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class represents a non existing business object. 
 */

public class BONotFoundException extends Exception {

    private final int m_iDocumentNumber;

    /**
     * Create an exception with the specified document number.
     *
     * @param iDocumentNumber document number
     */
    public BONotFoundException(int iDocumentNumber) {
        // No message is set, so getMessage returns null.
        super();
        this.m_iDocumentNumber=iDocumentNumber;
    }

}
