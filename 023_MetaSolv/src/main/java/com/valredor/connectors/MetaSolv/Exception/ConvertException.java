/*
 * Holds data-conversion errors: each constructor passes the message number and zero to four text
 * parameters to the AbstractException constructor with the same count, which builds the message
 * text.
 */
package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for exceptions of data conversion. 
 */
public class ConvertException extends AbstractException {

    /**
     * Only this form also writes the log at once; the forms with parameters leave isLogged false.
     */
    public ConvertException(int iMsgNr) {
        super(iMsgNr);
    }

    public ConvertException(int iMsgNr, String szParam1) {
        super(iMsgNr, szParam1);
    }

    public ConvertException(int iMsgNr, String szParam1, String szParam2) {
        super(iMsgNr, szParam1, szParam2);
    }

    public ConvertException(int iMsgNr, String szParam1, String szParam2,
            String szParam3) {
        super(iMsgNr, szParam1, szParam2, szParam3);
    }

    public ConvertException(int iMsgNr, String szParam1, String szParam2,
            String szParam3, String szParam4) {
        super(iMsgNr, szParam1, szParam2, szParam3, szParam4);
    }

}
