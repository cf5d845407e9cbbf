/*
 * Builds message 600057 with the event id as its one parameter, without logging it.
 */
package com.valredor.connectors.MetaSolv.Exception;

public class EventCompletedException extends AbstractException {

    /**
     * Constructor for EventCompletedException.
     * 
     * @param szEventId
     */
    public EventCompletedException(String szEventId) {
        super(600057, szEventId);
    }

}
