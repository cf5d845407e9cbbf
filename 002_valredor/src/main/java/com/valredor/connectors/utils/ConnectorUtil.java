package com.valredor.connectors.utils;

import AppSide_Connector.JavaConnectorUtil;
import CxCommon.BusObjSpec;
import CxCommon.BusinessObject;
import CxCommon.CxObjectAttr;
import CxCommon.Exceptions.InterchangeExceptions;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;

/**
 * Static helpers shared by the connectors: stream tokens, connector properties, business objects
 * and file names.
 */
public class ConnectorUtil {

    /** The platform line separator. */
    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Reads the rest of the stream.
     * @return the text read, or null when the stream is already at its end
     */
    public static String readNextToken(Reader reader) throws IOException {
        return readNextToken(reader, null, false);
    }

    /** Reads up to the next delimiter, which is consumed but not returned. */
    public static String readNextToken(Reader reader, String delimiter) throws IOException {
        return readNextToken(reader, delimiter, false);
    }

    /**
     * Reads up to and including the first occurrence of the delimiter, or to the end of the stream
     * when no delimiter follows. The delimiter is always consumed; it ends the returned token only
     * when includeDelimiter is true. A null or empty delimiter reads the rest of the stream.
     * @return the token (possibly "" when the delimiter comes first), or null when the stream is
     *         already at its end, so nothing at all was read
     */
    public static String readNextToken(Reader reader, String delimiter, boolean includeDelimiter)
            throws IOException {
        StringBuffer token = new StringBuffer();
        int dlen = (delimiter == null) ? 0 : delimiter.length();
        int c;
        while ((c = reader.read()) != -1) {
            token.append((char) c);
            // Only a token ending in the delimiter's last character can end in the delimiter.
            if (dlen > 0 && c == delimiter.charAt(dlen - 1) && token.length() >= dlen
                    && token.indexOf(delimiter, token.length() - dlen) >= 0) {
                if (!includeDelimiter) {
                    token.setLength(token.length() - dlen);
                }
                return token.toString();
            }
        }
        return (token.length() == 0) ? null : token.toString();
    }

    /**
     * The connector property as an int.
     * @return defaultValue when the property is not set or is not a number
     */
    public static int readIntProperty(String propName, int defaultValue) {
        String value = JavaConnectorUtil.getConfigProp(propName);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The connector property as a boolean, "true" or "false" in any letter case.
     * @return defaultValue when the property is not set or is neither
     */
    public static boolean readBoolProperty(String propName, boolean defaultValue) {
        String value = JavaConnectorUtil.getConfigProp(propName);
        if (value != null && value.trim().equalsIgnoreCase("true")) {
            return true;
        }
        if (value != null && value.trim().equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /** The names of all business object definitions the connector knows, MOs included. */
    public static String[] getAllKnownBusinessObjectNames() {
        return BusObjSpec.getNames();
    }

    /**
     * Creates a business object with every attribute filled: a simple attribute gets its default
     * value when useDefaults is set and the definition has one, else the blank value; a child
     * attribute gets one child object filled the same way.
     * @return the object, or null (the error logged) when a definition is unknown
     */
    public static BusinessObject createAndFillBusinessObject(String boName, boolean useDefaults) {
        try {
            BusinessObject bo = (BusinessObject) JavaConnectorUtil.createBusinessObject(boName);
            for (int i = 0; i < bo.getAttrCount(); i++) {
                CxObjectAttr attr = bo.getAttrDesc(i);
                if (attr.isObjectType()) {
                    BusinessObject child = createAndFillBusinessObject(attr.getTypeName(), useDefaults);
                    if (child == null) {
                        return null;
                    }
                    bo.setAttrValue(i, child);
                } else if (useDefaults && attr.getDefault().length() > 0) {
                    bo.setAttrValue(i, attr.getDefault());
                } else {
                    bo.setAttrValue(i, JavaConnectorUtil.getBlankValue());
                }
            }
            return bo;
        } catch (InterchangeExceptions e) {
            JavaConnectorUtil.logMsg(getExceptionMsg(e), JavaConnectorUtil.XRD_ERROR);
            return null;
        }
    }

    /** The exception's class and message, for a log or error text; never empty. */
    public static String getExceptionMsg(Throwable t) {
        return t.toString();
    }

    /**
     * The extension of the file name in the path, without its dot: "/in/orders.txt" gives "txt".
     * A name with no dot after its first character has the extension "".
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(dot + 1) : "";
    }

    /**
     * The file name in the path without folder and extension: "/in/orders.txt" gives "orders".
     */
    public static String getBaseFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(0, dot) : name;
    }

    /**
     * A filter that accepts the plain files (not folders) with the given extension, or every
     * plain file when the extension is null.
     */
    public static FilenameFilter createFileNameFilter(final String extension) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return new File(dir, name).isFile()
                        && (extension == null || getFileExtension(name).equals(extension));
            }
        };
    }
}
