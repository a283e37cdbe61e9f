/*
 * Data holder for one listing entry with location and flag fields, made Parcelable so it can cross
 * Android component boundaries.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeiRongY implements Parcelable {
    public int salonId;
    public int orderNum;
    public String headerImg;
    public String salonName;
    public int branchId;
    public String branchName;
    public int distance;
    public int isReduce;
    public int isLargess;
    public int isFree;
    public String address;
    public double longitude;
    public double latitude;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.salonId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeString(this.salonName);
        dest.writeInt(this.branchId);
        dest.writeString(this.branchName);
        dest.writeInt(this.distance);
        dest.writeInt(this.isReduce);
        dest.writeInt(this.isLargess);
        dest.writeInt(this.isFree);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }

    public MeiRongY() {
    }

    /**
     * Called by CREATOR; reads back the values writeToParcel wrote, in the same sequence.
     */
    protected MeiRongY(Parcel in) {
        this.salonId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.salonName = in.readString();
        this.branchId = in.readInt();
        this.branchName = in.readString();
        this.distance = in.readInt();
        this.isReduce = in.readInt();
        this.isLargess = in.readInt();
        this.isFree = in.readInt();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild instances when a Parcel is read, so it
     * must keep this name and stay public static final.
     */
    public static final Parcelable.Creator<MeiRongY> CREATOR = new Parcelable.Creator<MeiRongY>() {
        @Override
        public MeiRongY createFromParcel(Parcel source) {
            return new MeiRongY(source);
        }

        @Override
        public MeiRongY[] newArray(int size) {
            return new MeiRongY[size];
        }
    };
}
