/*
 * Holds one salon offered for in-store pickup and passes it between Android components through a
 * Parcel. writeToParcel writes the eight fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must always change
 * together.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 到店自取的美容院对象
 */
public class SelfSalon implements Parcelable {

    public int salonId;
    public int orderNum;
    public String headerImg;
    public String salonName;
    public int distance;
    public int isReduce;
    public int isLargess;
    public int isFree;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings go out in declaration order; reading them back in any other order would
        // shift every later value into the wrong field.
        dest.writeInt(this.salonId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeString(this.salonName);
        dest.writeInt(this.distance);
        dest.writeInt(this.isReduce);
        dest.writeInt(this.isLargess);
        dest.writeInt(this.isFree);
    }

    public SelfSalon() {
    }

    /**
     * Called by CREATOR.createFromParcel and expects a parcel filled by writeToParcel.
     */
    protected SelfSalon(Parcel in) {
        this.salonId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.salonName = in.readString();
        this.distance = in.readInt();
        this.isReduce = in.readInt();
        this.isLargess = in.readInt();
        this.isFree = in.readInt();
    }

    public static final Parcelable.Creator<SelfSalon> CREATOR = new Parcelable.Creator<SelfSalon>() {
        @Override
        public SelfSalon createFromParcel(Parcel source) {
            return new SelfSalon(source);
        }

        @Override
        public SelfSalon[] newArray(int size) {
            return new SelfSalon[size];
        }
    };
}
