/*
 * Writes debug-level log lines, optionally with a throwable attached.
 */
package com.lanreno.common.util;

import android.util.Log;

/**
 * Logs under the simple class name of the object that logs.
 */
public class LogUtils {

    public static void log(Object owner, Throwable error, String message) {
        Log.d(tag(owner), message, error);
    }

    /**
     * format and args go through String.format first, so a missing argument throws here instead of
     * logging.
     */
    public static void log(Object owner, String format, Object... args) {
        Log.d(tag(owner), String.format(format, args));
    }

    /**
     * A null owner, as HttpUtils passes, gets the fixed tag "Lanreno" instead.
     */
    private static String tag(Object owner) {
        return owner == null ? "Lanreno" : owner.getClass().getSimpleName();
    }
}
