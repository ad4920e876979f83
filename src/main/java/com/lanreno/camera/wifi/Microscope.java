/*
 * Holds a microscope's objective lens and light intensity and can be written to an Android Parcel.
 * Only those two fields are written and read back, in the same order, so seqNo and streamFormat
 * return to their defaults after a round trip.
 */
package com.lanreno.camera.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public class Microscope implements Parcelable {
    public static final String EXTRA = "com.lanreno.sdk.protocol.Microscope";

    private static final int FORMAT_MJPG = 1;
    private static final int FORMAT_H264 = 2;

    public int seqNo = 0;

    /**
     * Microscope object lens
     */
    public int objectiveLens = 0;

    /**
     * Light intensity
     */
    public int lightIntensity = 0;

    private int streamFormat = FORMAT_H264;

    public Microscope(){

    }

    public Microscope(int objectiveLens,int lightIntensity) {
        this.objectiveLens = objectiveLens;
        this.lightIntensity = lightIntensity;
    }

    public static final Parcelable.Creator<Microscope> CREATOR = new Parcelable.Creator<Microscope>() {
        @Override
        public Microscope createFromParcel(Parcel in) {
            return new Microscope(in);
        }

        @Override
        public Microscope[] newArray(int size) {
            return new Microscope[size];
        }
    };

    private Microscope(Parcel in) {
        objectiveLens = in.readInt();
        lightIntensity = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Microscope) {
            Microscope other = (Microscope) o;
            // Equality compares only lens and light and ignores seqNo; SocketCamera relies on this
            // to send state only when one of them changes.
            return this.objectiveLens == other.objectiveLens && this.lightIntensity == other.lightIntensity;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(objectiveLens);
        dest.writeInt(lightIntensity);
    }

}
