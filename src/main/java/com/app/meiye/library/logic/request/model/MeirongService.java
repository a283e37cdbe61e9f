/*
 * Data holder for one service entry, Parcelable so it can be passed between Android components.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeirongService implements Parcelable {
    public int serviceId;
    public int salonId;
    public String servName;
    public String headerImg;
    public int servTypeId;
    public double price;
    public int orderNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serviceId);
        dest.writeInt(this.salonId);
        dest.writeInt(this.servTypeId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeString(this.servName);
        dest.writeDouble(this.price);
    }

    public MeirongService() {
    }

    /**
     * Mirrors writeToParcel: four ints, then two strings, then price as a double.
     */
    protected MeirongService(Parcel in) {
        this.serviceId = in.readInt();
        this.salonId = in.readInt();
        this.servTypeId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.servName = in.readString();
        this.price = in.readDouble();
    }

    /**
     * Looked up by name when a Parcel is read, so the field must stay public static final.
     */
    public static final Parcelable.Creator<MeirongService> CREATOR = new Creator<MeirongService>() {
        @Override
        public MeirongService createFromParcel(Parcel source) {
            return new MeirongService(source);
        }

        @Override
        public MeirongService[] newArray(int size) {
            return new MeirongService[size];
        }
    };
}
