/*
 * Data holder for one list entry that can be passed between Android components as a Parcelable.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeiRongShi implements Parcelable {
    public int beautId;
    public int salonId;
    public int orderNum;
    public String headerImg;
    public String nickName;
    public double score;
    public int isConcern;

    /**
     * Casts score toward zero, so 4.8 becomes 4 and -0.5 becomes 0; the field itself keeps the
     * fraction.
     */
    public int getScore() {
        return (int) score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.beautId);
        dest.writeInt(this.salonId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeString(this.nickName);
        dest.writeDouble(this.score);
        dest.writeInt(this.isConcern);
    }

    public MeiRongShi() {
    }

    protected MeiRongShi(Parcel in) {
        this.beautId = in.readInt();
        this.salonId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.nickName = in.readString();
        this.score = in.readDouble();
        this.isConcern = in.readInt();
    }

    public static final Parcelable.Creator<MeiRongShi> CREATOR = new Parcelable.Creator<MeiRongShi>() {
        @Override
        public MeiRongShi createFromParcel(Parcel source) {
            return new MeiRongShi(source);
        }

        @Override
        public MeiRongShi[] newArray(int size) {
            return new MeiRongShi[size];
        }
    };
}
