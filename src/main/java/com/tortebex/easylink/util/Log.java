/*
 * Forwards debug and error messages to android.util.Log, all under the tag EasyLink; the
 * Throwable-only overload logs an empty message with the stack trace.
 */
package com.tortebex.easylink.util;

/**
 * Log writes to android.util.Log under one tag.
 *
 */
public class Log {
    private static final String TAG = "EasyLink";

    public static void debug(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void debug(String msg, Throwable tr) {
        android.util.Log.d(TAG, msg, tr);
    }

    public static void debug(Throwable tr) {
        android.util.Log.d(TAG, "", tr);
    }

    public static void error(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
