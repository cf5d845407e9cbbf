package com.valredor.connectors.i2;

import com.valredor.connectors.i2.Exceptions.i2AdapterASIProcessingException;
import com.valredor.connectors.i2.Exceptions.i2AdapterASIWrongFormatException;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Class that helps discern ASI for connectors.
 * 
 * <p>The constructor is invoked with the raw ASI text.  Invoking process
 * causes the processor to parse the ASI text.
 *
 * <p>The parsed properties are then available through getProperty.
 *
 */
public class i2AdapterASIProcessor {

    public static final String COPYRIGHT = "(C) Copyright Example Vendor Ltd. 2003.";

    private String ASIText;


    private HashMap propertyDictionary;
    
    /**
     * A null text is allowed. process then adds nothing, and every getProperty returns null.
     */
    public i2AdapterASIProcessor(String ASIText) {
        this.ASIText = ASIText;
        this.propertyDictionary = new HashMap();
    }
    
    /**
     * calls the processProperty method for each property in 
     * a semicolon delimited list of properties.
     * 
     * A property is a name value pair with an equal sign, =, separating the 
     * name and value.
     * 
     * @throws i2AdapterASIProcessingException for general ASI processing errors.
     * @throws i2AdapterASIWrongFormatException for the wrong ASI format.
     */
    public void process() throws i2AdapterASIProcessingException, i2AdapterASIWrongFormatException {
        if (ASIText != null) {
            // StringTokenizer skips empty tokens, so "a=1;;b=2;" yields two properties.
            StringTokenizer toke = new StringTokenizer(ASIText,";");
      
            while ( toke.hasMoreTokens() ) {
                String propertyToken = toke.nextToken();
                
                // Processing stops at the first bad token, and properties stored before it are
                // kept.
                processProperty(propertyToken);
            }
        }
    }
    
    public String getProperty ( String name ) {
        // Returns null for a name that was never parsed.
        return (String) propertyDictionary.get(name);
    }
    
    /**
     * Processes individual ASI properties.
     * will place the property in this instances property dictionary given an ASI property
     * in name value pair form with an equal sign, =, separating the name from the value.
     * 
     * @param propertyToken String name value pair with = separating.
     * 
     * @throws i2AdapterASIProcessingException for general ASI processing errors.
     * @throws i2AdapterASIWrongFormatException for the wrong ASI format.
     */
    public void processProperty(String propertyToken) throws i2AdapterASIProcessingException, i2AdapterASIWrongFormatException {
    
        // Splits at the first '=', so "url=x=y" gives the name "url" and the value "x=y".
        int equalsPosition = propertyToken.indexOf('=');
        
        if ( equalsPosition == -1 )
            throw new i2AdapterASIWrongFormatException();
        
        
        String name = propertyToken.substring(0, equalsPosition).trim();
        
        if ( name.indexOf('=') > 0 )
            throw new i2AdapterASIProcessingException();
        
        String value = propertyToken.substring(equalsPosition+1);
        
        if ( value == null )
            throw new NullPointerException();
        
        // Name and value are both trimmed. A value that is empty after trimming, as in "a= ", is
        // rejected.
        value = value.trim();
        
        if (value.length() == 0 )
            throw new i2AdapterASIProcessingException();
        
        // A repeated name replaces the earlier value.
        propertyDictionary.put(name,value);
    }
}
