package com.valredor.connectors.MetaSolv.Log;

import com.valredor.connectors.MetaSolv.LogAndTrace;

import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;

/**
 * Builds a text dump of an object through reflection for trace output. Only public instance fields
 * are followed, and each nesting level indents two more spaces. Output collects in a StringWriter,
 * and dumpObject returns it as one string.
 */
public class ObjectInspector {
    
    public final static String COPYRIGHT = "(C) Copyright Example Vendor yyyy.";
    
    // Attribute catorgories
    private static final int PRIMITIVE      = 0;
    private static final int NUMBER         = 1;
    private static final int STRING         = 2;
    private static final int CHARACTER      = 3;
    private static final int DATE           = 4;
    private static final int ARRAY          = 5;
    private static final int OBJECT         = 6;
    private static final int ENUM           = 8;

    /**
     * Platform line separator, so the line endings of a dump depend on the host.
     */
    private static final String M_SZLINEFEED = System.getProperty( "line.separator" );

    /**
     * Suffix matched against class names in getDataType. Any class whose name ends in "Enum" is
     * treated as an enumeration, whatever it extends.
     */
    private static final String ENUMERATION = "Enum";

    private static final String FIELD = "Field: ";

    private static final String EQUAL = " = ";
    
    private static final String NULL = "null";

    private static final String UNKNOWN = "<Unknown Type>";

    private static final String UNKNOWN_FIELD = "<Unknown FieldName>";

    private static final String VALUE_NULL = "  Value = null";

    private static final String VALUE_EMPTY = "  Value = empty";

    private static final String BYTE = "byte";

    private static final String INT = "int";

    private static final String CHAR = "char";

    private static final String DOUBLE = "double";

    private static final String FLOAT = "float";

    private static final String BOOLEAN = "boolean";

    private static final String LONG = "long";

    private static final String SHORT = "short";

    private static final String VALUE = "value";

    private static final String FIELD_TO_STRING = "fieldToString";

    private static final String ARRAY_OF_VALUES = " = Array of values..";

    private static final String EQUAL_NULL = " = null";

    private static final String ILLEGAL_EXCEPTION = " Illegal Access Exception: ";

    private static final String OBJECT_DUMP = " Object Dump :: ";

    private static final String NO_PUBLIC_FIELDS = " No Public Fields :: ";

    private static final String VALUE_IS_NULL = "Value is null";

    private static final String OBJECT_PASSED_IS_NULL = "object passed to dumpObject = null";

    /**
     * Name of the declared field read as a fallback when an object has no public fields.
     */
    private static final String VALUE_ = "___value";

    private static final String LEFT_BRACKET = "  [";

    private static final String RIGHT_BRACKET = "]";

    private static final String ALREADY_DUMPED = " Already dumped above :: ";

    /**
     * The objects whose fields this thread is dumping, so that a field leading back to one of
     * them is not followed again.
     */
    private static final ThreadLocal DUMPING = new ThreadLocal() {
        protected Object initialValue() { return new IdentityHashMap(); } };

    /**
     * Takes a Class and determines the category the data type of any fields
     * of this class falls under.  This runs recursively via 
     * the objectToString, fieldToString and arrayToString methods.  The 
     * data categories are:  Primitive, Number, String, Character, 
     * Date, Array, Enum and Object.
     * 
     * @param c - Class type that is used to determine the data type of a field 
     * of this type.
     * @return the data category these data types fall under that can
     * be handled by this object iterator.
     */
    private static int getDataType( Class c )
        {
        // see if its a primitive
        if ( c.isPrimitive() )
            {
            // The order of these checks decides the category: primitives first, and arrays before
            // the name-suffix test for Enum.
            return (PRIMITIVE);
            }

        // see if its a Number
        else if ( c.getSuperclass() != null && c.getSuperclass().equals(
                                                        numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass) )
            {
            // Only classes whose direct superclass is Number reach here, such as Integer or Long.
            // The Number class is loaded once and kept in numberClass.
            return (NUMBER);
            }

        // see if its a String
        else if ( c.isAssignableFrom( stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass ) )
            {
            return (STRING);
            }

        // see if its a Character
        else if ( c == (characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass) )
            {
            // Identity test, so only java.lang.Character itself matches.
            return (CHARACTER);
            }

        // see if its a Date
        else if ( c == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass) )
            {
            // Identity test as well: subclasses of Date such as java.sql.Timestamp fall through to
            // the later checks.
            return (DATE);
            }

        // see if its an Array
        else if ( c.isArray() )
            {
            return (ARRAY);
            }
        
        // see if its an Enumeration
        if ( c.getName().endsWith(ENUMERATION) )
        {
        // Decided by name only, e.g. a class named com.x.StatusEnum; it is not tied to Java
        // language enums.
        return (ENUM);
        }

        else
            {
            // Everything left over is dumped field by field through objectToString.
            return (OBJECT);
            }
        }

    /**
     * Method dumps simple attributes to the String Buffer, essentially any
     * attribute that is not an object or array.
     * 
     * @param caller - StringWriter object the string is written to.
     * @param offset - String used to produce offsets on StringBuffer to 
     * properly align the object fields and contents when printed out.
     * @param f - The Field of type definition associated with this object.
     * @param value - Value associated with this object field.
     */
    private static void simpleAttributeToString( StringWriter caller,
    		           String offset, 
                       Field f, 
                       Object value )

        {
        // Writes one line per value. With offset "  ", field id and value 5 it writes "  Field: id
        // = 5" and a line separator. With no field the name stays blank, giving "Field:  = 5".
        caller.write( offset );
        caller.write( FIELD );

        if ( f != null )
            {
            caller.write( f.getName() );
            }

        caller.write( EQUAL );

        if ( value == null )
            {
            caller.write( NULL );
            }
        else
            {
            caller.write( value.toString() );

            }

        caller.write( M_SZLINEFEED );
        }

    /**
     * Method writes an array header and, for arrays of non-primitive types,
     * dumps each element.  Arrays of primitive types are not iterated.
     * 
     * @param caller - StringWriter object the string is written to.
     * @param offset - Indentation into the output.
     * @param f - Field of the array, may be null.
     * @param value - Value object (an Array object) that will be printed.
     */
    private static void arrayToString( StringWriter caller,
                     String offset, 
                     Field f, 
                     Object value )
        {
        String valueType = null;
        String fieldName = null;

        // The declared component type of a field wins over the runtime value's, so a null array
        // held in a field still gets a type name.
        if ( f != null )
            {
            // get the class
            Class c = f.getType().getComponentType();
            valueType = c.getName();
            }
        else if ( value != null )
            {
            // get the class
            Class c = value.getClass().getComponentType();
            valueType = c.getName();
            }
        else
            {
            valueType = UNKNOWN;
            }

        if ( f != null )
            {
            fieldName = f.getName();
            }
        else
            {
            fieldName = UNKNOWN_FIELD;
            }

        // write data to caller
        caller.write( offset
          + valueType
          + " "
          + fieldName
          + ARRAY_OF_VALUES
          + M_SZLINEFEED );

        // array of primitive types can't be iterated upon...
        if ( valueType.equals( INT )
             || valueType.equals( BYTE )
             || valueType.equals( CHAR )
             || valueType.equals( DOUBLE )
             || valueType.equals( FLOAT )
             || valueType.equals( LONG )
             || valueType.equals( SHORT )
             || valueType.equals( BOOLEAN ) )
            {
            // do nothing right now
            }
        else
            {
            // Only reached for non-primitive component types, where the cast to Object[] holds. A
            // null value casts without error and is reported as null.
            Object[] array = (Object[]) value;

            if ( array == null )
                {
                caller.write( offset + VALUE_NULL + M_SZLINEFEED );
                }
            else
                {
                if ( array.length > 0 )
                    {
                    for ( int i = 0; i < array.length; i++ )
                        {

                        // Each element is dumped with no field and iterate false, so its name
                        // prints as the unknown-field marker. The offset gains "  [i]": from an
                        // empty offset this gives "  [0]", "  [1]".
                        objectToString( caller,
                                        offset
                                        + LEFT_BRACKET
                                        + String.valueOf( i )
                                        + RIGHT_BRACKET,
                                        null,
                                        array[ i ],
                                        false );
                        }
                    }

                else
                    {
                    // A zero-length array gets an explicit empty marker instead of no lines.
                    caller.write( offset + VALUE_EMPTY + M_SZLINEFEED );
                    }
                }
            }

        }
    /**
     * Reflect on Enumeration object.  The enum value is read through its
     * value() method and written when a declared field holds the same value.
     * 
     * @param caller
     * @param offset
     * @param f - Field in use.
     * @param value - Value must be of type Enumeration
     */
    private static void enumToString ( StringWriter caller,
                                      String offset, 
                                      Field f, 
                                      Object value )
        {
        try 
            {
            // Requires a public no-argument value() method. Without one, or with a null value, the
            // catch below writes a "= null" line.
            Method meth = value.getClass().getMethod(VALUE, new Class[0] );
            Object attribValue = meth.invoke(value, new Object[0]);
            boolean enumValueFound = false;
            // Declared fields include private ones. Reading one of those throws
            // IllegalAccessException, which also lands in the catch.
            Field[] fields = value.getClass().getDeclaredFields();
            if ( attribValue != null && 
                 fields != null && 
                 fields.length > 0 )
            {
            int i = 0;
            do
                {
                // value is passed as the receiver; for static constant fields it is ignored.
                Object oValue = fields[i].get(value);
                // The first declared field whose content equals the enum's value ends the scan,
                // and one line is written for that value. If no field matches, nothing is written.
                if (attribValue.equals(oValue))
                    {
                    enumValueFound = true;
                    simpleAttributeToString(caller, offset, f, attribValue);
                    }
                if (!enumValueFound)
                    i++;
                }while (!enumValueFound && i<fields.length);
            }            
            }
        catch (Exception e)
            {
            // f is always set here, because fieldToString is the only caller and it passes a
            // field.
            caller.write(offset+f.getType().getName()+f.getName()+EQUAL_NULL+M_SZLINEFEED);
            }        
        }

    /**
     * Method determines the type of the field and based on this information,
     * it breaks up the field into its correct classification at this point.
     * This method calls one of the specialized methods; simple/atomic, array,
     * enum or object to string methods.
     * 
     * @param caller
     * @param offset - Indentation into the string builder.
     * @param f - Field of type definition associated with this Class field.
     * @param value - Object associated with this value of this Field.
     */
    private static void fieldToString( StringWriter caller,
                     String offset, 
                     Field f, 
                     Object value )
        {
        try
            {
            // for each attribute, determine if its simple/atomic, array or 
            // object.
            Object newValue = f.get( value );
            // value is the owning object and newValue is the field's content. The category comes
            // from the declared field type, not from the runtime class of newValue.
            int dataType = getDataType( f.getType() );
            switch ( dataType )
                {
                case PRIMITIVE:
                    simpleAttributeToString( caller, offset, f, newValue );
                    break;
                case NUMBER:
                    simpleAttributeToString( caller, offset, f, newValue );
                    break;
                case STRING:
                    simpleAttributeToString( caller, offset, f, newValue );
                    break;
                case CHARACTER:
                    simpleAttributeToString( caller, offset, f, newValue );
                    break;
                case DATE:
                    simpleAttributeToString( caller, offset, f, newValue );
                    break;
                case ARRAY:
                    arrayToString( caller, offset, f, newValue );
                    break;
                case ENUM:
                    enumToString (caller, offset, f, newValue);
                    break;
                case OBJECT:
                    // Passing iterate true is what makes the nested dump print this field's name.
                    objectToString( caller, offset, f, newValue, true );
                    break;
                default:
                    LogAndTrace.traceMethodExit();
                    break;
                }

            }
        catch ( IllegalAccessException e )
            {
            // quietly catch this error coming out of get
            caller.write( offset
              + f.getName()
              + ILLEGAL_EXCEPTION
              + e.toString() );
            }

        }

    /**
     * De-references a class declared field and reflects on this field
     * to gather information about this object.
     * 
     * @param caller - StringWriter object the string is written to as each
     * Object field is iterated upon.
     * @param offset - Indentation into the StringBuffer.
     * @param f - Field definition which is used to determine if this is
     * an atommic (simple/primitive) data type or an object type.
     * @param value - Object associated with the Field
     */
    private static void objectToString( StringWriter caller,
                      String offset, 
                      Field f, 
                      Object value, 
                      boolean iterate )
        {
        // Child fields are written two spaces deeper than this object's header line.
        String newIndent = offset + "  ";

        String fieldName = null;
        String valueType = null;

        // A name is printed only for a field dumped with iterate true. Top-level objects and array
        // elements show the unknown-field marker.
        if ( f != null && iterate )
            {
            fieldName = f.getName();
            }
        else
            {
            fieldName = UNKNOWN_FIELD;
            }

        if ( f != null )
            {
            valueType = f.getType().getName();
            }
        else if ( value != null )
            {
            valueType = value.getClass().getName();
            }
        else
            {
            valueType = UNKNOWN;
            }

        // write the name/value out to the buffer.
        caller.write( offset
          + valueType
          + " "
          + fieldName
          + OBJECT_DUMP
          + M_SZLINEFEED );

        if ( value != null )
            {
            // Unlike fieldToString, this category comes from the runtime class of value. Field.get
            // returns primitives boxed, so they arrive here as wrapper objects.
            int dataType = getDataType( value.getClass() );
            switch ( dataType )
                {
                case PRIMITIVE:
                    simpleAttributeToString( caller, offset, f, value );
                    break;
                case NUMBER:
                    simpleAttributeToString( caller, offset, f, value );
                    break;
                case STRING:
                    simpleAttributeToString( caller, offset, f, value );
                    break;
                case CHARACTER:
                    simpleAttributeToString( caller, offset, f, value );
                    break;
                case DATE:
                    simpleAttributeToString( caller, offset, f, value );
                    break;
                default:
                    IdentityHashMap dumping = (IdentityHashMap) DUMPING.get();
                    if ( dumping.put( value, value ) != null )
                        {
                        caller.write( newIndent + ALREADY_DUMPED + M_SZLINEFEED );
                        break;
                        }
                    // get the field array of attributes for this attribute.
                    Field fieldArrayList[] = value.getClass().getFields();

                    // process attribute field array if more then 0 in length.
                    if ( fieldArrayList.length > 0 )
                        {
                        // getFields returns public fields only, inherited ones included. Static
                        // fields are skipped so that class constants are not dumped.
                        for ( int i = 0; i < fieldArrayList.length; i++ )
                            {
                            // bypass any attribute that is static.
                            if ( ( fieldArrayList[ i ].getModifiers() & Modifier.STATIC ) == 0 )
                                {
                                fieldToString( caller,
                                               newIndent,
                                               fieldArrayList[ i ],
                                               value );
                                }
                            }
                        }
                    else
                        {
                        Field valueField = null;
                        try
                            {

                            // Fallback for objects with no public fields: a declared field named
                            // "___value" is made accessible and its content is dumped at the same
                            // offset, with no field name.
                            valueField = value.getClass().getDeclaredField( VALUE_ );
                            Field[] valueFieldArray = new Field[] { valueField };
                            AccessibleObject.setAccessible( valueFieldArray,
                                                            true );
                            objectToString( caller,
                                            offset,
                                            null,
                                            valueFieldArray[ 0 ].get( value ),
                                            false );
                            }
                        catch ( Exception e )
                            {
                            // Any failure in the fallback, including a missing "___value" field,
                            // ends in this single marker line.
                            caller.write( newIndent
                              + NO_PUBLIC_FIELDS
                              + M_SZLINEFEED );
                            }
                        }
                    dumping.remove( value );
                    break;
                }
            }
        else
            {
            // A null value still gets its header line, followed by this null marker.
            caller.write( newIndent + VALUE_IS_NULL + M_SZLINEFEED );
            }
        }

    /**
     * dumpObject: Base method called to dump information about a Java Object to a
     * String Buffer.
     * 
     * @param object - This is the object that is passed used to gather field 
     * data for this object type.
     * @return Object data dumped to a String Buffer.
     */
    public static String dumpObject( Object object )
        {
        StringWriter stringBuffer = new StringWriter();
        // an earlier dump that failed part way may have left its objects
        ( (IdentityHashMap) DUMPING.get() ).clear();
        
        try
            {
            // Null input yields one explanatory line instead of an exception.
            if ( object != null )
                {
                // Top-level arrays go to arrayToString so that the header names their component
                // type.
                if ( object.getClass().isArray() )
                    {
                    arrayToString( stringBuffer, "", null, object );
                    }
                else
                    {
                    objectToString( stringBuffer, "", null, object, false );
                    }
                }
            else
                {
                stringBuffer.write( OBJECT_PASSED_IS_NULL + M_SZLINEFEED );
                }
            }
        catch ( Exception e )
            {
            // Any exception during the walk is appended after what was already written, so the
            // returned text may be partial.
            stringBuffer.write( e.toString() );
            }

        return stringBuffer.toString();
        }

    static Class classForName(String name)
    {
        try 
        {
            // Turns ClassNotFoundException into an Error, so the lazy lookups in getDataType need
            // no checked-exception handling.
            return Class.forName(name);
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * These are filled on first use in getDataType and reused afterwards.
     */
    static Class numberClass;
    static Class stringClass;
    static Class characterClass;
    static Class dateClass;

}
