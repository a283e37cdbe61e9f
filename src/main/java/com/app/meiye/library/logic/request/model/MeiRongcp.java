/*
 * Data holder for one product entry that also carries a quantity and a salon name and image. It
 * can be written to JSON with Gson and passed between components as a Parcelable.
 * equals(MeiRongcp) identifies entries by productId alone.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class MeiRongcp implements Parcelable {
    public int productId;
    public int salonId;
    public int orderNum;
    public String headerImg;
    public String productName;
    public String standard;
    public int proTypeId;
    public String proTypeName;
    public double price;
    public double reduceFull;
    public double reduceMount;
    public double largessFull;
    public double largessVant;

    /**
     * Starts at 1 for objects built with the no-argument constructor. Gson also uses that
     * constructor, so JSON that lacks count leaves it at 1.
     */
    public int count = 1;
    public String salonName;
    public String salonImage;

    public MeiRongcp() {
    }

    protected MeiRongcp(Parcel in) {
        this.productId = in.readInt();
        this.salonId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.productName = in.readString();
        this.standard = in.readString();
        this.proTypeId = in.readInt();
        this.proTypeName = in.readString();
        this.price = in.readDouble();
        this.reduceFull = in.readDouble();
        this.reduceMount = in.readDouble();
        this.largessFull = in.readDouble();
        this.largessVant = in.readDouble();
        this.count = in.readInt();
        this.salonName = in.readString();
        this.salonImage = in.readString();
    }

    /**
     * Serializes every non-static, non-transient field, including count, salonName and salonImage;
     * CREATOR is static and is left out.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Matches on productId only, so entries with different counts or prices compare equal. Because
     * the parameter type is MeiRongcp, this overloads Object.equals and is chosen only when the
     * argument's static type is MeiRongcp. A null argument throws NullPointerException.
     */
    public boolean equals(MeiRongcp mrc) {
        return (this.productId == mrc.productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        dest.writeInt(this.salonId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeString(this.productName);
        dest.writeString(this.standard);
        dest.writeInt(this.proTypeId);
        dest.writeString(this.proTypeName);
        dest.writeDouble(this.price);
        dest.writeDouble(this.reduceFull);
        dest.writeDouble(this.reduceMount);
        dest.writeDouble(this.largessFull);
        dest.writeDouble(this.largessVant);
        dest.writeInt(this.count);
        dest.writeString(this.salonName);
        dest.writeString(this.salonImage);
    }

    public static final Creator<MeiRongcp> CREATOR = new Creator<MeiRongcp>() {
        @Override
        public MeiRongcp createFromParcel(Parcel source) {
            return new MeiRongcp(source);
        }

        @Override
        public MeiRongcp[] newArray(int size) {
            return new MeiRongcp[size];
        }
    };
}
