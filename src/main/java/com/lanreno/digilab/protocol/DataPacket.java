/*
 * Carries a command and its bytes between processes through a Parcel. writeToParcel writes cmdType
 * and then data, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two must change together. A null data array comes back as null.
 */
package com.lanreno.digilab.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message to or from the teacher server: a command type and its payload. The classroom
 * service hands received packets to the app as a parcelable broadcast extra.
 */
public class DataPacket implements Parcelable {

    public int cmdType;
    public byte[] data;

    public DataPacket(int cmdType, byte[] data) {
        this.cmdType = cmdType;
        this.data = data;
    }

    protected DataPacket(Parcel in) {
        cmdType = in.readInt();
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmdType);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataPacket> CREATOR = new Creator<DataPacket>() {
        @Override
        public DataPacket createFromParcel(Parcel in) {
            return new DataPacket(in);
        }

        @Override
        public DataPacket[] newArray(int size) {
            return new DataPacket[size];
        }
    };
}
