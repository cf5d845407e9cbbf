package com.valredor.connectors.i2.utils;

import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.i2.cis.api.connector.CISRecord;
import com.i2.cis.api.delivery.CISPersistentConnection;
import com.i2.cis.api.delivery.CISPersistentInteraction;

import javax.resource.ResourceException;

/**
 * Polls a delivered but unconfirmed persistent interaction and asks the connection to resolve it,
 * up to a fixed number of attempts.
 */
public class InteractionResolver {
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2003.";
	private CISPersistentInteraction interaction = null;
	private CISPersistentConnection  connection = null;
    private int retries = 0;
    private CISRecord result = null;

	public InteractionResolver(CISPersistentConnection p_connection, CISPersistentInteraction p_interaction, int p_retries) {
		super();
		interaction = p_interaction;
		connection = p_connection;
        retries = p_retries;
	}
	
	/**
	 * Returns true only when a resolve call leaves the status at 4. A null interaction or
	 * connection returns false at once and logs nothing. A retries value of zero or less skips the
	 * loop. Every wait is one execution timeout: with 3 retries and 2000 ms, an interaction that
	 * never completes sleeps 4 times, about 8 s.
	 */
	public boolean resolve() {
		boolean resolved = false;
        
        if ((interaction == null) || (connection == null)) {
            return resolved;
        }
        
        long sleepTime = interaction.getInteractionSpec().getExecutionTimeout();
        
        CWConnectorUtil.traceWrite(5, "Interaction Status: " + interaction.getStatusString());
        
        // Status 2: wait one execution timeout before checking again
        if (interaction.getStatus() == 2) {
            pause(sleepTime);
        }
        
        
        // Captured once and reused in the closing trace and message.
        String parms = interaction.getInteractionID().toString();
        
        // Status 5: delivered but not yet confirmed
        if ((interaction.getStatus() == 5) 
            && interaction.wasDelivered())  { 
            
            // We sleep for timeout so that the interaction has finished and has a status.
            pause(sleepTime);
            CWConnectorUtil.traceWrite(5, "Attempting to resolve interaction: " +
                    interaction.getInteractionID() + " on connection with Connection ID: " +
                    connection.getConnectionID());
            
            
            i2AdapterUtility.logMsg(
                    91543,
                    2,
                    parms, 
                    interaction.getStatusString(),
                    connection.getConnectionID()); 

            for (int i = 0; i < retries; i++) { 
                try {
                    
                    // If the status is no longer unconfirmed then break out the loop.
                    if (interaction.getStatus() != 5) {
                        break;
                    }
                    
                    // Keeps the record from the latest call even when the status does not reach 4.
                    // getRecord returns null if no call succeeded.
                    result = connection.resolve(interaction);
                    
                    // Status 4: completed
                    if (interaction.getStatus() == 4) {
                        resolved = true;
                        break;
                    }
                    
                
                } catch (ResourceException e) {
                    // A failed attempt is only logged. The loop still sleeps and tries again.
                    i2AdapterUtility.logMsg(
                            91545,
                            2,
                            e.getMessage());
                }
                
                // Sleep before the next attempt
                pause(sleepTime);
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            } // End for loop
        } // End if
        
        CWConnectorUtil.traceWrite(5, "Completed attempt to resolve interaction: " +
                parms + " Resolved: " + resolved);
        
        // Log a message.
        i2AdapterUtility.logMsg(91544,
                2, parms, connection.getConnectionID(), "" + resolved); 
		
        
		return resolved;
	}
    
    /**
     * The time is in milliseconds. An interrupt ends the pause early and stays set, so resolve
     * stops retrying.
     */
    private void pause(long newTime) {
        try {
            Thread.currentThread().sleep(newTime);
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public CISRecord getRecord() { return result; }
}
