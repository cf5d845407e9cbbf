package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for all exceptions, which result by an incorrect initialisation. 
 */
public class InitException extends AbstractException {

    public InitException(int msgNr, String message) {
        // Any message number may be passed; the text becomes its one parameter.
        super(msgNr, message);
    }

}
