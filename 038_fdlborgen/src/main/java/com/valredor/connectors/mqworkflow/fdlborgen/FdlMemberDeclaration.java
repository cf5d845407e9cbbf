package com.valredor.connectors.mqworkflow.fdlborgen;

import java.util.HashMap;
import java.util.Map;

public class FdlMemberDeclaration {

    public static final String TYPE_STRING = "STRING";

    public static final String TYPE_BINARY = "BINARY";

    public static final String TYPE_LONG = "LONG";

    public static final String TYPE_FLOAT = "FLOAT";

    private String name = null;

    private String type = null;

    /**
     * -1 marks a non-array member; 0 or more marks an array of that size.
     */
    private int arraySize = -1;

    public FdlMemberDeclaration(String name, String type) {
        this(name, type, -1);
    }

    public FdlMemberDeclaration(String name, String type, int arraySize) {
        this.name = name;
        this.type = type;
        // Any value below -1 is clamped, so -5 is stored as -1 and treated as non-array.
        this.arraySize = Math.max(-1, arraySize);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Only STRING, LONG and FLOAT count; BINARY and all other types are not primitive.
     */
    public boolean isPrimitive() {
        if (TYPE_STRING.equals(this.getType())
            || TYPE_LONG.equals(this.getType())
            || TYPE_FLOAT.equals(this.getType())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns {@code true} if this member is an array-type member,
     * {@code false} otherwise.
     * 
     * @return {@code true} if this member is an array-type member,
     * {@code false} otherwise.
     */
    public boolean isArray() {
        return arraySize >= 0;
    }

    /**
     * Returns the size of this FDL array, if this is an array-type member. The
     * range of possible array size values is -1 to <code>Integer.MAX_VALUE</code>.
     * Returns <code>-1</code> if this member is not an array.
     */
    public int getArraySize() {
        return arraySize;
    }

    public String toString() {
        Map properties = new HashMap();
        properties.put("name", this.getName());
        properties.put("type", this.getType());
        if (isArray()) {
            properties.put("size of array", new Integer(this.getArraySize()));
        }
        return "Member" + properties.toString();
    }
}
