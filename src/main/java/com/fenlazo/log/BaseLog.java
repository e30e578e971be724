/*
 * Sends a message to Android's Log at the level chosen by a numeric type, cutting it into
 * 4000-character pieces that printSub writes one by one.
 */
package com.fenlazo.log;

import android.util.Log;

public class BaseLog {

    public static void printDefault(int type, String tag, String msg) {
        int index = 0;
        int maxLength = 4000;
        // For example, 9000 characters give two full pieces plus a 1000-character remainder; an
        // exact multiple such as 8000 ends with an empty final piece.
        int countOfSub = msg.length() / maxLength;
        if (countOfSub > 0) {
            for (int i = 0; i < countOfSub; i++) {
                String sub = msg.substring(index, index + maxLength);
                printSub(type, tag, sub);
                index += maxLength;
            }
            String sub = msg.substring(index, msg.length());
            printSub(type, tag, sub);
        } else {
            printSub(type, tag, msg);
        }
    }

    //按段打印,默认Log一次只能打印4000个字符
    private static void printSub(int type, String tag, String sub) {
        // Codes 1 to 6 map to verbose, debug, info, warn, error and wtf; any other code logs
        // nothing.
        switch (type) {
            case 4:
                Log.w(tag, sub);
                break;
            case 5:
                Log.e(tag, sub);
                break;
            case 3:
                Log.i(tag, sub);
                break;
            case 2:
                Log.d(tag, sub);
                break;
            case 6:
                Log.wtf(tag, sub);
                break;
            case 1:
                Log.v(tag, sub);
                break;
            default:
                break;
        }
    }
}
