/*
 * Gates SDK logging on one static flag: d, e and json print through BaseLog or JsonLog only after
 * init(true).
 */
package com.fenlazo.log;

/**
 * Logging switch for the whole SDK. Nothing is printed until init(true).
 */
public class LogUtil {

    /**
     * Read once from the JVM's line.separator property when the class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static boolean isOpen = false;

    /**
     * Can be called again later to switch printing off or on.
     */
    public static void init(boolean open) {
        isOpen = open;
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            BaseLog.printDefault(2, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isOpen) {
            BaseLog.printDefault(5, tag, msg);
        }
    }

    public static void json(String tag, String msg) {
        if (isOpen) {
            JsonLog.printJson(tag, msg, "");
        }
    }
}
