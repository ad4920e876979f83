/*
 * Parses one control entry of a camera's params JSON into public fields.
 */
package com.lanreno.camera.wifi;

import org.json.JSONObject;

/**
 * One camera control as the camera lists it (an entry of its params JSON): numbers may arrive as
 * numbers or as their decimal text.
 */
public class CameraProperty {
    public String name = null;
    public String id = null;
    public int type = 0;
    public float min = 0;
    public float max = 0;
    public float defaultVal = 0;
    public float value = 0;
    public float step = 0;

    /**
     * The opt getters never throw. A missing or unparseable number becomes 0, and a numeric string
     * is converted, so "step": "0.5" gives 0.5.
     */
    public CameraProperty(JSONObject json) {
        name = json.optString("name");
        id = json.optString("id");
        type = json.optInt("type");
        min = (float) json.optDouble("min", 0);
        max = (float) json.optDouble("max", 0);
        defaultVal = (float) json.optDouble("default", 0);
        value = (float) json.optDouble("value", 0);
        step = (float) json.optDouble("step", 0);
    }
}
