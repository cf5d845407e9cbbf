package com.valredor.connectors.MetaSolv.Exception;

/**
 * This class is for exceptions, where a real exception happen at the runtime of
 * the connector.
 */

public class GeneralException extends AbstractException {

    /**
     * Generate a GeneralException.
     *
     * @param t exception
     */
    public GeneralException(Throwable t) {
        // Only the cause's toString text is kept; the cause itself is not attached.
        super(600005, t.toString());
    }

}
