package com.fenlazo.log;

import android.util.Log;

public class LogUtilHelper {

    /**
     * The top or bottom edge of the frame that JsonLog's "║ " lines sit in.
     */
    public static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════");
        } else {
            Log.d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════");
        }
    }
}
