/*
 * Carries one calibration between the database, the screens and Intent extras. Every value except
 * id is kept as text, just as CalibrationDao reads and writes it in TEXT columns, so callers parse
 * numbers themselves. For Parcelable, writeToParcel writes id and then the nine strings in a fixed
 * order, which the Parcel constructor reads back in the same order.
 */
package com.lanreno.calibration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One calibration: the objective it was made with (object, e.g. "10X"), the known length of the
 * calibration circle in unit, the image size in pixels, the size of one pixel in µm (pixX, pixY)
 * and whether it is the current one (selected, "true" or "false").
 */
public class CaliBeen implements Parcelable {

    /**
     * This is the database row id. It is 0 for a CaliBeen built in code, because insert does not
     * set it.
     */
    private int id;
    private String name;
    private String object;
    private String unit;
    private String length;
    private String width;
    private String height;
    private String pixX;
    private String pixY;
    /**
     * CalibrationDao treats only "true" as selected; any other value, including null, counts as
     * not selected.
     */
    private String selected;

    public CaliBeen() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods, or values shift into the wrong fields.
     */
    protected CaliBeen(Parcel in) {
        id = in.readInt();
        name = in.readString();
        object = in.readString();
        unit = in.readString();
        length = in.readString();
        width = in.readString();
        height = in.readString();
        pixX = in.readString();
        pixY = in.readString();
        selected = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(object);
        dest.writeString(unit);
        dest.writeString(length);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(pixX);
        dest.writeString(pixY);
        dest.writeString(selected);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this field under this exact name; Android uses it to rebuild instances,
     * for example from an Intent extra.
     */
    public static final Creator<CaliBeen> CREATOR = new Creator<CaliBeen>() {
        @Override
        public CaliBeen createFromParcel(Parcel in) {
            return new CaliBeen(in);
        }

        @Override
        public CaliBeen[] newArray(int size) {
            return new CaliBeen[size];
        }
    };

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

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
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

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
