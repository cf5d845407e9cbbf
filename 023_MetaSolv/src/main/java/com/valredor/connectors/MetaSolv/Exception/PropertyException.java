package com.valredor.connectors.MetaSolv.Exception;

/**
 *This class is for property exceptions. 
 */
public class PropertyException extends AbstractException {

    public PropertyException(String szEventId) {
        // The event id is the only message parameter; not logged at construction.
        super(600018, szEventId);
    }

}
