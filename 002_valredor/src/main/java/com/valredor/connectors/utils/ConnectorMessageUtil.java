/*
 * Builds connector message text by packing zero to seven String arguments into a Vector and
 * handing it to JavaConnectorUtil.generateMsg, together with the level, the message number and the
 * JavaConnectorUtil.CONNECTOR_MESSAGE_FILE constant. Each logMsg overload calls the generateMsg
 * overload with the same arguments, passes the resulting text and its message number to
 * JavaConnectorUtil.logMsg, and then returns that same text. No state is kept between calls, so
 * the overloads can be called in any order.
 */
package com.valredor.connectors.utils;

import AppSide_Connector.JavaConnectorUtil;

import java.util.Vector;

/**
 * Static helpers that build messages from the connector message file and optionally log them.
 */
public class ConnectorMessageUtil {

    /**
     * With no arguments the call passes an empty Vector and a count of 0, so the message number
     * alone selects the text.
     */
    public static String generateMsg(int level, int msgNum) {
        Vector<Comparable> args = new Vector(0);
        // The count argument is always taken from args.size(), so it cannot disagree with the
        // Vector's contents.
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1) {
        // The initial capacity equals the number of arguments, so filling the Vector never needs
        // to grow it.
        Vector<Comparable> args = new Vector(1);
        // Vector accepts null, so a null arg1 is still added and counted, giving a count of 1.
        args.add(arg1);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2) {
        Vector<Comparable> args = new Vector(2);
        // Arguments are added in parameter order, so arg1 is element 0 and arg2 is element 1 when
        // the Vector reaches generateMsg.
        args.add(arg1);
        args.add(arg2);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2, String arg3) {
        Vector<Comparable> args = new Vector(3);
        args.add(arg1);
        args.add(arg2);
        args.add(arg3);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4) {
        Vector<Comparable> args = new Vector(4);
        args.add(arg1);
        args.add(arg2);
        args.add(arg3);
        args.add(arg4);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4,
            String arg5) {
        // Each overload with more arguments follows the same pattern: a capacity equal to the
        // argument count, then one add per parameter in order.
        Vector<Comparable> args = new Vector(5);
        args.add(arg1);
        args.add(arg2);
        args.add(arg3);
        args.add(arg4);
        args.add(arg5);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6) {
        Vector<Comparable> args = new Vector(6);
        args.add(arg1);
        args.add(arg2);
        args.add(arg3);
        args.add(arg4);
        args.add(arg5);
        args.add(arg6);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    public static String generateMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7) {
        // Seven is the largest argument count any overload here accepts.
        Vector<Comparable> args = new Vector(7);
        args.add(arg1);
        args.add(arg2);
        args.add(arg3);
        args.add(arg4);
        args.add(arg5);
        args.add(arg6);
        args.add(arg7);
        return JavaConnectorUtil.generateMsg(level, msgNum, JavaConnectorUtil.CONNECTOR_MESSAGE_FILE, args.size(), args);
    }

    /**
     * Returns the generated text, so a caller can log a message and reuse the same string without
     * building it a second time.
     */
    public static String logMsg(int level, int msgNum) {
        String msg = generateMsg(level, msgNum);
        // The message number goes to the logger along with the finished text, and the message is
        // logged only after it has been generated.
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1) {
        String msg = generateMsg(level, msgNum, arg1);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1, String arg2) {
        String msg = generateMsg(level, msgNum, arg1, arg2);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1, String arg2, String arg3) {
        String msg = generateMsg(level, msgNum, arg1, arg2, arg3);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4) {
        String msg = generateMsg(level, msgNum, arg1, arg2, arg3, arg4);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    /**
     * The message text comes only from the five-argument generateMsg overload, so logged and
     * returned text follow the same argument order.
     */
    public static String logMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4, String arg5) {
        String msg = generateMsg(level, msgNum, arg1, arg2, arg3, arg4, arg5);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4, String arg5,
            String arg6) {
        String msg = generateMsg(level, msgNum, arg1, arg2, arg3, arg4, arg5, arg6);
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }

    public static String logMsg(int level, int msgNum, String arg1, String arg2, String arg3, String arg4, String arg5,
            String arg6, String arg7) {
        // Delegates to the seven-argument generateMsg, so the text this overload logs is the text
        // a direct generateMsg call would return.
        String msg = generateMsg(level, msgNum, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        // Logging comes before the return, so the text has already been logged by the time the
        // caller receives it.
        JavaConnectorUtil.logMsg(msg, msgNum);
        return msg;
    }
}
