/*
 * Turns raw bytes into an optional JSON item and answers which action it carries. parse must run
 * first, and it clears item before reading, so a null or failed input never leaves the previous
 * notice behind. Non-JSON text, an item that is not an object, or a missing action all make both
 * checks false, because optString then gives an empty string.
 */
package com.lanreno.digilab.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A macro-channel notice from the teacher: UTF-8 JSON such as
 * {"item":{"action":"open_channel","width":1920,"height":1080}} or
 * {"item":{"action":"close_channel"}}. After parse, item is null when the data is not such a
 * notice.
 */
public class MacroNotify {

    private static final String ACTION_OPEN_CHANNEL = "open_channel";
    private static final String ACTION_CLOSE_CHANNEL = "close_channel";

    public JSONObject item = null;

    public void parse(byte[] data) {
        item = null;
        if (data == null) {
            return;
        }
        try {
            item = new JSONObject(new String(data, Charset.forName("UTF-8"))).optJSONObject("item");
        } catch (JSONException e) {
            item = null;
        }
    }

    public boolean isOpenChannel() {
        return item != null && ACTION_OPEN_CHANNEL.equals(item.optString("action"));
    }

    public boolean isCloseChannel() {
        return item != null && ACTION_CLOSE_CHANNEL.equals(item.optString("action"));
    }
}
