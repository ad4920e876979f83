/*
 * Keeps the objective list as a JSON array string, and the current objective as a plain string, in
 * the default MMKV store. getObjectives and saveObjectives convert between that string and a List.
 * getObjectiveX pulls a magnification number out of the current objective's name.
 */
package com.lanreno.calibration.prefs;

import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The objectives the user can pick (names such as "40X") and the current one. Until a list is
 * saved, and again after clear, the list is the usual 4X, 10X, 40X and 100X.
 */
public class ObjectiveXStore {

    private static final String KEY_OBJECTIVES = "com.lanreno.calibration.kv.ObjectiveXKV_objectives";
    private static final String KEY_CURRENT_OBJECTIVE = "com.lanreno.calibration.kv.ObjectiveXKV_current";
    private static final List<String> DEFAULT_OBJECTIVES = Arrays.asList("4X", "10X", "40X", "100X");

    /** A new list each call, so callers may change it. */
    public static List<String> getObjectives() {
        // The null default tells "never saved" apart from a saved list. A saved empty list stays
        // empty and does not fall back to the defaults.
        String json = MMKV.defaultMMKV().getString(KEY_OBJECTIVES, null);
        List<String> objectives = new ArrayList<>();
        if (json == null) {
            objectives.addAll(DEFAULT_OBJECTIVES);
            return objectives;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                objectives.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A malformed stored string returns whatever entries were read before the error,
            // possibly none.
            e.printStackTrace();
        }
        return objectives;
    }

    public static void saveObjectives(List<String> objectives) {
        // Entries are stored exactly as given, in order, and duplicates are kept.
        MMKV.defaultMMKV().putString(KEY_OBJECTIVES, new JSONArray(objectives).toString());
    }

    public static void setCurrentObjective(String objective) {
        MMKV.defaultMMKV().putString(KEY_CURRENT_OBJECTIVE, objective);
    }

    /**
     * The current objective's magnification, the number in its name ("40X" gives 40); 1 when no
     * objective is current or its name holds no number.
     */
    public static float getObjectiveX() {
        String objective = MMKV.defaultMMKV().getString(KEY_CURRENT_OBJECTIVE, null);
        if (objective != null) {
            // The first run of digits, with an optional decimal part, is used: "0.5X" gives 0.5
            // and "Plan 20X/0.4" gives 20.
            Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(objective);
            if (m.find()) {
                return Float.parseFloat(m.group());
            }
        }
        return 1f;
    }

    /** Forgets the saved list and the current objective. */
    public static void clear() {
        MMKV.defaultMMKV().remove(KEY_OBJECTIVES);
        MMKV.defaultMMKV().remove(KEY_CURRENT_OBJECTIVE);
    }
}
