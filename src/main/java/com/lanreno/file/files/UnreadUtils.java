/*
 * Keeps a count of received but unseen files in PreferenceStore under one key, defaulting to 0
 * when unset; FileReceiver increments it and FileListActivity resets it.
 */
package com.lanreno.file.files;

import android.content.Context;

import com.lanreno.file.util.PreferenceStore;

public class UnreadUtils {

    private static final String KEY_UNREAD = "com.lanreno.file.files.UnreadUtils";

    public static void incrementUnread(Context context) {
        // The stored value is cast to int, so this key must only ever hold an int.
        int unreadCount = (int) PreferenceStore.get(context, KEY_UNREAD, 0);
        PreferenceStore.put(context, KEY_UNREAD, ++unreadCount);
    }

    public static boolean hasUnread(Context context) {
        return 0 < (int) PreferenceStore.get(context, KEY_UNREAD, 0);
    }

    public static void clearUnread(Context context) {
        PreferenceStore.put(context, KEY_UNREAD, 0);
    }
}
