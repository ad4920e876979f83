/*
 * Plain data holder whose measurements are all kept as strings, so callers parse them as needed;
 * only getObjectiveX derives a value. Nothing is validated, and every field but id may be null.
 */
package com.lanreno.component.sdk.calibration;

/**
 * A calibration as the API hands it out: the calibrated field size in units, the size of one
 * pixel, and the objective it was made with (object, such as "10X").
 */
public class CalibrationInfo {

    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String name;
    private String object;
    private String unit;
    /**
     * Strings, not numbers: width, height, pixX and pixY are stored exactly as given, without
     * parsing or unit conversion.
     */
    private String width;
    private String height;
    private String pixX;
    private String pixY;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPixX() {
        return pixX;
    }

    public void setPixX(String pixX) {
        this.pixX = pixX;
    }

    public String getPixY() {
        return pixY;
    }

    public void setPixY(String pixY) {
        this.pixY = pixY;
    }

    /**
     * The objective's magnification, the number that object starts with ("40X" gives 40); 1 when
     * object holds none.
     */
    public float getObjectiveX() {
        // A null object skips the regex and gives 1, the same as text with no digits.
        if (object != null) {
            // Compiled on each call. It matches digits with an optional decimal part, so "4.5X"
            // gives 4.5, and find takes the first such run anywhere, so "Plan 10X" gives 10 and
            // "100X/1.25" gives 100.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(object);
            if (m.find()) {
                return Float.parseFloat(m.group());
            }
        }
        // 1 is the multiplicative identity, so scaling by the result changes nothing when no
        // magnification is found.
        return 1f;
    }
}
