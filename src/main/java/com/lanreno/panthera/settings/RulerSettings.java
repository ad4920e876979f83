/*
 * Persists in MMKV the overlay options drawn on the image: a cross line, a grid, a scale bar and a
 * date watermark. Each option has a getter and a setter on its own key, and each getter returns a
 * fixed default until its key is written, so none of the overlays is visible by default. Colour
 * getters take a Context because their default is a colour resource resolved on every read. clear
 * drops most keys, returning those options to their defaults.
 */
package com.lanreno.panthera.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lanreno.panthera.R;
import com.tencent.mmkv.MMKV;

public class RulerSettings {
    private static final String CROSS_LINE_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_cross_line_visibility";
    private static final String CROSS_LINE_COLOR = "com.lanreno.digilab.kv.RulerKV_cross_line_color";
    private static final String CROSS_LINE_LOCATION = "com.lanreno.digilab.kv.RulerKV_cross_line_location";

    private static final String GRID_LINE_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_GRID_line_visibility";
    private static final String GRID_LINE_COLOR = "com.lanreno.digilab.kv.RulerKV_GRID_line_color";
    private static final String GRID_LINE_WIDTH = "com.lanreno.digilab.kv.RulerKV_GRID_line_width";
    private static final String GRID_LINE_HEIGHT = "com.lanreno.digilab.kv.RulerKV_GRID_line_height";

    private static final String SCALE_BAR_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_visibility";
    private static final String SCALE_BAR_LENGTH = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_length";
    private static final String SCALE_BAR_COLOR = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_color";
    private static final String SCALE_BAR_ORIENTATION = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_orientation";
    private static final String SCALE_BAR_POSITION = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_position";
    private static final String SCALE_BAR_FONT_SIZE = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_fontsize";

    private static final String DATE_WATERMARK_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_DATEVIEW_visibility";

    /**
     * Scale bar font sizes chosen by the stored index; valid indexes are 0 to 3.
     */
    private static final int[] FONT_SIZES = new int[]{16, 20, 28, 32};

    public static boolean isCrossLineVisible() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(CROSS_LINE_VISIBILITY, false);
    }

    public static void setCrossLineVisible(boolean visibility) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(CROSS_LINE_VISIBILITY, visibility);
    }

    /**
     * The tomato resource colour is looked up on each call, even when a stored colour is returned.
     */
    public static int getCrossLineColor(Context context) {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(CROSS_LINE_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }

    public static void setCrossLineColor(int color) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(CROSS_LINE_COLOR, color);
    }

    public static boolean isCrossLineLocation() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(CROSS_LINE_LOCATION, false);
    }

    public static void setCrossLineLocation(boolean location) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(CROSS_LINE_LOCATION, location);
    }

    public static boolean isGridLineVisible() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(GRID_LINE_VISIBILITY, false);
    }

    public static void setGridLineVisible(boolean visibility) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(GRID_LINE_VISIBILITY, visibility);
    }

    public static int getGridLineColor(Context context) {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Same tomato default as the cross line and scale bar colours, resolved through
        // ContextCompat so older platform versions are handled too.
        return mmkv.getInt(GRID_LINE_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }

    public static void setGridLineColor(int color) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(GRID_LINE_COLOR, color);
    }

    public static void setGridLineWidth(int width) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(GRID_LINE_WIDTH, width);
    }

    public static int getGridLineWidth() {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Grid width and height both default to 100 when unset.
        return mmkv.getInt(GRID_LINE_WIDTH, 100);
    }

    public static void setGridLineHeight(int height) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(GRID_LINE_HEIGHT, height);
    }

    public static int getGridLineHeight() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(GRID_LINE_HEIGHT, 100);
    }

    public static boolean isScaleBarVisible() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(SCALE_BAR_VISIBILITY, false);
    }

    public static void setScaleBarVisible(boolean visibility) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(SCALE_BAR_VISIBILITY, visibility);
    }

    public static int getScaleBarColor(Context context) {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(SCALE_BAR_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }

    public static void setScaleBarColor(int color) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(SCALE_BAR_COLOR, color);
    }

    public static void setScaleBarLength(int length) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(SCALE_BAR_LENGTH, length);
    }

    public static int getScaleBarLength() {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Defaults to 100 until a length is stored.
        return mmkv.getInt(SCALE_BAR_LENGTH, 100);
    }

    public static void setScaleBarOrientation(int orientation) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(SCALE_BAR_ORIENTATION, orientation);
    }

    public static int getScaleBarOrientation() {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Orientation defaults to 0 and position to 1; both are stored as given, with no range
        // check.
        return mmkv.getInt(SCALE_BAR_ORIENTATION, 0);
    }

    public static void setScaleBarPosition(int position) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(SCALE_BAR_POSITION, position);
    }

    public static int getScaleBarPosition() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(SCALE_BAR_POSITION, 1);
    }

    /**
     * Maps the stored index to a size: the default index 1 gives 20 and index 3 gives 32. An index
     * outside 0 to 3 makes the array access throw ArrayIndexOutOfBoundsException, so callers of
     * the setter must keep to that range.
     */
    public static int getScaleBarFontSize() {
        int fontSizeIndex = getScaleBarFontSizeIndex();
        return FONT_SIZES[fontSizeIndex];
    }

    /**
     * Stores the index, not the size; getScaleBarFontSize turns it into a size from FONT_SIZES.
     */
    public static void setScaleBarFontSizeIndex(int fontSizeIndex) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(SCALE_BAR_FONT_SIZE, fontSizeIndex);
    }

    public static int getScaleBarFontSizeIndex() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(SCALE_BAR_FONT_SIZE, 1);
    }

    public static boolean isDateWatermarkVisible() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(DATE_WATERMARK_VISIBILITY, false);
    }

    public static void setDateWatermarkVisible(boolean visibility) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(DATE_WATERMARK_VISIBILITY, visibility);
    }

    /**
     * Removes the cross line, grid, scale bar colour, length, orientation and visibility, and date
     * watermark keys, so those getters return their defaults again; scale bar position and font
     * size index are not removed and keep their stored values.
     */
    public static void clear() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.remove(CROSS_LINE_VISIBILITY);
        mmkv.remove(CROSS_LINE_COLOR);
        mmkv.remove(CROSS_LINE_LOCATION);
        mmkv.remove(GRID_LINE_VISIBILITY);
        mmkv.remove(GRID_LINE_HEIGHT);
        mmkv.remove(GRID_LINE_COLOR);
        mmkv.remove(GRID_LINE_WIDTH);
        mmkv.remove(SCALE_BAR_ORIENTATION);
        mmkv.remove(SCALE_BAR_LENGTH);
        mmkv.remove(SCALE_BAR_COLOR);
        mmkv.remove(SCALE_BAR_VISIBILITY);
        mmkv.remove(DATE_WATERMARK_VISIBILITY);
    }
}
