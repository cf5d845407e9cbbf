package com.valredor.connectors.MetaSolv;

import AppSide_Connector.JavaConnectorUtil;

import CxCommon.CxProperty;

import MetaSolv.CORBA.WDIPSR.data_v2.DateStruct;

import com.valredor.connectors.MetaSolv.Exception.BOValueException;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;

/**
* This is a utility class.
*/
public class Utilities {

    /** The copyright field */
    public static final String COPYRIGHT = "(C) Copyright IBM Corporation yyyy.";
    // Consts
    private static final String DATE_STRUCT = "MetaSolv.CORBA.WDIPSR.data_v2.DateStruct";
    private static final String RELATIONSHIP = "(relationship)";
    private static final String METASOLV = "MetaSolv.";
    private static final String VALUE = "value";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String YEAR = "year";
    private static final String ZERO = "0";
    private static final String IS = "is_";
    private static final String STR_ORB = "ORB.";
    private static final String ENUM = "Enum";
    private static final String SEQ = "Seq";
    private static final String UNION = "Union";
    private static final String UNKNOWN_TYPE = "Unkown type";
    /** used in ORB init */
    private static final String ORBPROP1 = "org.omg.CORBA.ORBClass";
    private static final String ORBPROPVALUE1 = "com.inprise.vbroker.orb.ORB";
    private static final String ORBPROP2 = "org.omg.CORBA.ORBSingletonClass";
    private static final String ORBPROPVALUE2 = "com.inprise.vbroker.orb.ORB";
    private static final String ORBPROP3 = "vbroker.orb.enableNullString";
    private static final String ORBPROPVALUE3 = "true";
    private static final String ROOT_POA = "RootPOA";
    private static final char ESCAPE_CHAR = '\u0000';
    private static final String NULL = "";
    /** The orb */
    static ORB orb = null;
    static Class integerClass;
    static Class floatClass;
    static Class characterClass;
    static Class stringClass;

    /**
    * Get a <code>String</code> representation of a
    * <code>BusinessObjectAttribute</code> so it can be sent to CW infrastructure.
    *
    * @param value the value of the attribute
    * @param type the type of the attribute
    * @return the String representation of the given object/value
    */
    public static String getValue(Object value, int type)
            throws BOValueException {
        LogAndTrace.traceMethodEntrance();

        String tmp = null;
        try {

            if (value == null) {
                return null;
            }

            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 9:
                    tmp = value.toString();
                    break;
                case 4:
                    tmp = getEnum(value);
                    if (tmp == null) {
                        JavaConnectorUtil.traceWrite(5,
                                " " + value);
                    }
                    break;
                case 5:
                    tmp = getDate(value);
                    break;
                case 10:
                    tmp = RELATIONSHIP;
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // the conversion error is traced and passed on
            LogAndTrace.traceMethodExit();
            throw new BOValueException(600002, e.toString());
        }

        LogAndTrace.traceMethodExit();
        return tmp;
    }

    /**
    * Get an <code>Object</code> representation of a
    * <code>BusinessObjectAttribute</code> so it can be sent to MetaSolv.
    *
    * @param obj the <code>java.lang.Class</code> of the
    *        <code>BusinessObjectAttribute</code>
    * @param value the attribute value as a String
    * @param type the type of the attribute
    * @return the Object representation of the given String/type
    */
    public static Object getValue(Class obj, String value, int type)
            throws BOValueException {
        LogAndTrace.traceMethodExit();
        Object ret = null;
        try {
            switch (type) {

                case 0:
                    ret = getInt(value);
                    break;
                case 1:
                    ret = getFloat(value);
                    break;
                case 2:
                    ret = getChar(value);
                    break;
                case 3:
                    ret = value;
                    break;
                case 4:
                    ret = getEnum(obj, value);
                    break;
                case 5:
                    if (value == null) {
                        break;
                    }
                    ret = getDate(obj, value);
                    break;
                case 10:
                    LogAndTrace.traceMethodExit();
                    // not implemented
                    throw new BOValueException(600002, UNKNOWN_TYPE);
                default:
                    break;

            }
        } catch (Exception e) {
            LogAndTrace.traceMethodExit();
            throw new BOValueException(600002, e.toString());
        }

        LogAndTrace.traceMethodExit();
        return ret;
    }

    /**
    * Get type
    *
    * @param cls the <code>java.lang.Class</code> of the
    *        <code>BusinessObjectAttribute</code>
    */

    public static int getType(Class cls) {

        LogAndTrace.traceMethodEntrance();

        if (cls.equals(int.class)
                || cls.equals(integerClass == null ? integerClass = loadClass("java.lang.Integer")
                        : integerClass)) {
            return MetaTypeConst.INT;
        } else if (cls.equals(float.class) || cls.equals(floatClass == null
                ? floatClass = loadClass("java.lang.Float") : floatClass)) {
            return MetaTypeConst.FLOAT;
        } else if (cls.equals(char.class)
                || cls.equals(characterClass == null ? characterClass = loadClass("java.lang.Character")
                        : characterClass)) {
            return MetaTypeConst.CHAR;
        } else if (cls.equals(stringClass == null ? stringClass = loadClass("java.lang.String")
                : stringClass)) {
            return MetaTypeConst.STRING;
        } else if (cls.getName().equals(DATE_STRUCT)) {
            return MetaTypeConst.DATE;
        } else if (cls.getName().endsWith(ENUM)) {
            return MetaTypeConst.ENUM;
        } else if (cls.getName().endsWith(SEQ) || cls.isArray()) {
            return MetaTypeConst.SEQUENCE;
        } else if (cls.getName().lastIndexOf(UNION) != -1) {
            return MetaTypeConst.UNION;
        } else if (cls.getName().startsWith(METASOLV)) {
            return MetaTypeConst.OBJECT;
        } else {
            // unkown type
            LogAndTrace.traceMethodExit();
            return MetaTypeConst.OTHER;
        }

    }

    /**
    * Get a char representation of a value
    *
    * @param value in a String format.
    * @return Character
    */
    private static Character getChar(String value) {
        LogAndTrace.traceMethodEntrance();
        if (value == null || value.equals(NULL)) {
            return new Character(ESCAPE_CHAR);
        }
        LogAndTrace.traceMethodExit();
        return new Character(value.charAt(0));
    }

    /**
    * Get the int representation of a value
    *
    * @param value in a String format.
    * @return Integer
    * @see getValue
    */
    private static Integer getInt(String value) throws BOValueException {

        LogAndTrace.traceMethodEntrance();
        Integer i = null;
        try {
            i = new Integer(value);
        } catch (Exception e) {
            // parsing error
            LogAndTrace.traceMethodExit();
            throw new BOValueException(600002, e.toString());
        }

        LogAndTrace.traceMethodExit();
        return i;
    }

    /**
    * Get the float representation of a value
    *
    * @param value in a String format.
    * @return Float
    * @see getValue
    */

    private static Float getFloat(String value) {
        LogAndTrace.traceMethodEntrance();
        LogAndTrace.traceMethodExit();
        return new Float(value);
    }

    /**
    * Get the enum representation of a value Get the Enum representation of a value
    * <p>
    * This method is used by the given class to convert the string present in an
    * attribute to int/long/short which is a format understood by the MetaSolv
    * middleware
    * </p>
    *
    * @param obj Class type
    * @param value String that represents the <code>Name</code> value of the
    *        field in the IDL generated class
    * @return Object
    * @see getValue
    */
    private static Object getEnum(Class obj, String value) throws BOValueException {
        LogAndTrace.traceMethodEntrance();

        Object ret = null;
        Field field = null;
        try {
            JavaConnectorUtil.traceWrite(5, obj.getName()
                    + " " + value);

            // the value must exactly match the name of the enum field that holds it
            field = obj.getField(value);
            ret = field.get(null);
        } catch (Exception e) {
            throw new BOValueException(600002, e.toString());
        }

        LogAndTrace.traceMethodExit();
        return ret;
    }

    /**
    * Get the Enum representation of a value
    * <p>
    * This method is used by the given class to convert the int/long/short presents in
    * an attribute of the given obj to String. This String value must be part of the
    * selection list configured in AgentConnector Console. The String will be the
    * <code>Name</code> variable in the generated IDL class
    * </p>
    *
    * @param value String that holds the int/long/short value.
    * @return String representation of the given value
    */

    public static String getEnum(Object value) throws BOValueException {
        String ret = null;
        LogAndTrace.traceMethodEntrance();

        try {
            Object enumValue = value.getClass().getMethod("value", null).invoke(value, null);

            // get the declared fields
            Field field[] = value.getClass().getDeclaredFields();

            // locate the correct field
            boolean found = false;
            for (int i = 0; i < field.length && found == false; i++) {
                if (enumValue.equals(field[i].get(value))) {
                    found = true;
                    return field[i].getName().substring(1);
                }
            }
        } catch (Exception e) {
            throw new BOValueException(600002, e.toString());
        }
        LogAndTrace.traceMethodExit();
        return ret;
    }

    /**
    * Get the Date representation of a value
    *
    * @param obj Class of the given date
    * @param value in a String format. The String must be a result of calling of
    *        toString()
    * @return Object the Date representation of the given value
    */

    private static Object getDate(Class obj, String value) throws BOValueException {

        LogAndTrace.traceMethodEntrance();
        if (value == null || value.equals(NULL) || value.equals(ZERO)) {
            return new DateStruct(0, 0, 0);
        }

        Object ret = null;

        try {
            int tday;
            int tmon;
            int tyear;

            // the value is formatted as yyyyMMdd
            String yearStr = value.substring(0, 4);
            String monStr = value.substring(4, 6);
            String dayStr = value.substring(6, 8);
            tmon = Integer.parseInt(monStr);
            tday = Integer.parseInt(dayStr);
            tyear = Integer.parseInt(yearStr);

            ret = obj.newInstance();
            obj.getField(MONTH).set(ret, new Integer(tmon));
            obj.getField(DAY).set(ret, new Integer(tday));
            obj.getField(YEAR).set(ret, new Integer(tyear));
        } catch (Exception e) {
            // parsing error
            throw new BOValueException(600002, e.toString());
        }

        LogAndTrace.traceMethodExit();
        return ret;
    }

    /**
    * Get the Date representation of a value
    *
    * @param value the date <code>Object</code> whose string representation is sent to
    *        MetaSolv.
    * @return String the String representation of the given value.
    */

    private static String getDate(Object value) throws BOValueException {

        int month, day, year;
        Class cls;
        String ret = null;
        LogAndTrace.traceMethodEntrance();

        try {
            cls = value.getClass();

            // read the date fields
            day = (cls.getField(DAY).getInt(value));
            month = (cls.getField(MONTH).getInt(value));
            year = (cls.getField(YEAR).getInt(value));

            if (month + year + day == 0) {
                ret = ZERO;
            } else {
                ret = "" + year
                        + (month < 10 ? ZERO + month : ("" + month))
                        + (day < 10 ? ZERO + day : ("" + day));
            }
        } catch (Exception e) {
            // parsing error
            throw new BOValueException(600002, e.toString());
        }
        LogAndTrace.traceMethodExit();
        return ret;

    }

    /**
    * This is relevant to Unions. this method returns the is_* that return true, so we
    * will know which attribute is the value of the union. this is due to the fact, that
    * the name of the union is special (the _case label)
    */
    public static String getUnionValueAttrName(Object struct) throws BOValueException {
        LogAndTrace.traceMethodEntrance();

        Class currClass = struct.getClass();
        Object[] params = new Object[0];
        Method[] methods = currClass.getMethods();

        try {
            for (int i = 0; i < methods.length; i++) {
                String mName = methods[i].getName();
                // an is_ method tells whether its member holds the union value
                if (mName.startsWith(IS)) {
                    if (((Boolean) methods[i].invoke(struct, params)).booleanValue()) {
                        return mName.substring(IS.length());
                    }
                }
            }
        } catch (Exception e) {
            throw new BOValueException(600002, e.toString());
        }
        LogAndTrace.traceMethodExit();
        return "";

    }

    /**
    * Reads the IOR off from the file
    *
    * @param file the file that holds the IOR
    * @return the ior in a String format.
    */
    public static String readIOR(String file) throws IOException {
        LogAndTrace.traceMethodEntrance();
        String ret = "";
        byte[] b_buffer = new byte[5000];
        int i_read = 0;

        FileInputStream ios = new FileInputStream(file);
        try {
            i_read = ios.read(b_buffer);
        } finally {
            ios.close();
        }
        try {
            ret = new String(b_buffer, 0, i_read);
        } catch (Exception e) {
            LogAndTrace.traceMethodExit();
        }
        LogAndTrace.traceMethodExit();
        return ret;
    }

    public static ORB getOrb() throws Exception {

        LogAndTrace.traceMethodEntrance();
        if (orb == null) {
            try {

                boolean setprop = false;
                // iterate over all connector properties in order to find the orb ones
                Properties p = (Properties) System.getProperties()
                        .clone();
                CxProperty[] myProps = JavaConnectorUtil.getAllConfigProp();
                for (int i = 0; i < myProps.length; i++) {

                    CxProperty prop = myProps[i];
                    String paramName = prop.getName();
                    Object[] objVal = prop.getValues();
                    if (objVal != null && objVal.length > 0) {// values exist
                        String attrVal = (String) objVal[0];
                        // ignore null values
                        if (attrVal != null && paramName.startsWith(STR_ORB)) {
                            // extract the property key and value of type String
                            // remove the leading "ORB." from paramName
                            p.put(paramName.substring(STR_ORB.length()), attrVal);
                            setprop = true;
                        }
                    }
                }

                // if no one set the props abort and log appropriate message
                if (setprop == false) {
                    JavaConnectorUtil.logMsg(JavaConnectorUtil.generateMsg(
                            1, 600062,
                            6, 0,
                            1, null),
                            6);
                    LogAndTrace.traceMethodExit();
                    // include internationalization information in the exception
                    throw new Exception(JavaConnectorUtil.generateMsg(
                            1, 600062,
                            6, 0,
                            1, null));

                }

                String[] args = {};

                ORB newOrb = ORB.init(args, p);

                // now resolve the root POA
                POA rootPOA = null;
                org.omg.CORBA.Object obj = newOrb.resolve_initial_references(ROOT_POA);
                rootPOA = POAHelper.narrow(obj);

                // and activate the rootPOA's POAManager
                POAManager manager = rootPOA.the_POAManager();
                manager.activate();
                orb = newOrb;
            } catch (Exception e) {
                // create a Vector, transmit exception info to
                Vector params = new Vector();
                params.add(e.getMessage());

                JavaConnectorUtil.logMsg(
                        JavaConnectorUtil.generateMsg(1,
                                600063, 6,
                                0, 1,
                                params), 6);
                LogAndTrace.traceMethodExit();

                throw new Exception(e.getMessage());
            }
        }
        return orb;
    }

    /**
    * Load a class
    *
    * @param s the name of the class.
    * @return the <code>java.lang.Class</code>
    */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
