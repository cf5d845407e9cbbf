/*
 * Abstract base for the connector's URL connections: it keeps a table of arbitrary properties that
 * subclasses read through typed readers with defaults, and leaves the five-argument getContent to
 * subclasses. It also gives them two helpers. One cuts parameters off a mime type, and the other
 * writes an empty signature marker to a request body when the UseDigitalSignature property is
 * true.
 */
package com.valredor.connectors.utils.ProtocolHandlers;

import AppSide_Connector.JavaConnectorUtil;

import com.sun.mail.util.BASE64EncoderStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public abstract class CWURLConnection extends URLConnection {

    // ==============================================================================
	// Fields
	// ==============================================================================

    Hashtable properties = new Hashtable();

    // ==============================================================================
	// Constructors
	// ==============================================================================

    public CWURLConnection(URL url) {
        super(url);
    }

    // ==============================================================================
	// Public Methods
	// ==============================================================================

    public abstract Object getContent(Object obj, String mimeType, String BOPrefix, Long timeout, String integratedSecurity)
        throws IOException;

    /**
     * Stores a property in the properties table of this connection.
     *
     * @param name Name of the Property
     * @param value Value of the Property
     */
    public void setProperty(Object name, Object value) {
        // Hashtable rejects a null name or value with a NullPointerException, so a property cannot
        // be cleared by storing null.
        properties.put(name, value);
    }

    /**
     * Gets a property from the properties table of this connection.
     *
     * @param name Name of the Property
     */
    public Object getProperty(Object name) {
        // Returns null when the name was never stored; a null name throws NullPointerException.
        return properties.get(name);
    }

    /**
     * Cuts the mime type at the earliest of ';', ':', ' ' or '|', so "text/xml; charset=UTF-8"
     * becomes "text/xml". A type with none of these is returned unchanged, and one starting with a
     * separator becomes "".
     */
    public String trimMimeType(String mime) {
    	if (mime == null) return mime;

    	String temp = mime;
        Character separators[] = {new Character(';'), new Character(':'),
        				new Character(' '), new Character('|')};

        int pos = -1;
        for (int i=0;i<separators.length; i++) {
	        int result = temp.indexOf(separators[i].charValue());
	        if (result > -1) {
	           // Keeps the smallest index found so far; -1 means no separator has been seen yet.
	           if ( (result < pos) || (pos == -1)) {
	              pos = result;
	           }
	        }
        }
        if (pos > -1) {
        	temp = temp.substring(0,pos);
        }

        return temp;

    }

    /**
     * An Integer is used as is and a String is parsed, so "30" gives 30. A missing property, any
     * other type, or an unparsable string such as "abc" yields defaultVal.
     */
    protected int readIntProperty(String name, int defaultVal) {
    	int retVal = defaultVal;
    	try {
    		Object temp = getProperty(name);
    		if (temp instanceof Integer) {
    			retVal = ((Integer) temp).intValue();
    		} else if (temp instanceof String) {
    			retVal = Integer.parseInt((String) temp);
    		}
    	} catch (Exception e) {
    		retVal = defaultVal;
    	} finally {
    		return retVal;
    	}
    }

    /**
     * A String counts as true only for "true" in any letter case, so "yes" gives false rather than
     * defaultVal. A missing property or any other type keeps defaultVal.
     */
    protected boolean readBoolProperty(String name, boolean defaultVal) {
    	boolean retVal = defaultVal;
    	try {
    		Object temp = getProperty(name);
    		if (temp instanceof Boolean) {
    			retVal = ((Boolean) temp).booleanValue();
    		} else if (temp instanceof String) {
    			retVal = Boolean.valueOf((String) temp).booleanValue();
    		}
    	} catch (Exception e) {
    		retVal = defaultVal;
    	} finally {
    		return retVal;
    	}
    }

    /**
     * Writes nothing unless UseDigitalSignature reads as true. The wrapper is flushed but not
     * closed, so the caller still owns and must close os.
     */
    protected void writeDigitalCertificate(OutputStream os, boolean Base64) throws IOException {
        // check if digitalsignature is requested
        boolean dSigSet = readBoolProperty("UseDigitalSignature", false);

        if (dSigSet) {
            DataOutputStream dos = null;
        	if (Base64) {
                dos = new DataOutputStream(new BASE64EncoderStream(os));
        	} else {
        		dos = new DataOutputStream(os);
        	}

            // no signature is available, so only a zero length is written
            if (JavaConnectorUtil.isTraceEnabled(4)) {
                JavaConnectorUtil
                    .traceWrite(4,
                          "async.http.Handler:: not using Digital Signature.  Sig. length is ZERO");
            }
            // writeInt(0) puts four zero bytes on the stream, or their base64 form when Base64 is
            // set.
            dos.writeInt(0);
            dos.flush();
        }
    }



}
