/*
 * Reads and writes int values in one private preferences file. Both methods cast the Object they
 * receive to Integer, so callers must pass an Integer for the value and for the default.
 */
package com.lanreno.file.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the file screens in one preferences file. The values kept are ints (the unread count).
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "com.lanreno.file";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return prefs(context).getInt(key, (Integer) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        // apply writes to disk in the background.
        prefs(context).edit().putInt(key, (Integer) value).apply();
    }
}
