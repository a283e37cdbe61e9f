/*
 * Holds one cart line, with its product, promotion, salon and delivery choices, and passes it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel share one
 * field order, which differs from the declaration order: couponId and upoints go last. Any new
 * field must therefore sit at the same spot in both.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartModel implements Parcelable {
    public int productId;
    public int salonId;
    public int orderNum;
    public String headerImg;
    public String productName;
    public String standard;
    public String proTypeName;
    public int isReduce;
    public double reduceFull;
    public double reduceMount;
    public int isLargess;
    public double largessFull;

    public int largessVant;
    public int isFree;
    public int count;

    public int couponId;
    public int upoints;

    public double price;
    public int joinCartId;
    public String salonImg;
    public String salonName;
    public boolean isSelected;

    /**
     * Defaults to 1 only when the no-arg constructor is used; the Parcel constructor always
     * overwrites it with the written value.
     */
    public int recMode = 1;
    public int recAddrId;
    public int selSalonId;
    public String selfTime;

    public CartModel() {
        super();
    }

    protected CartModel(Parcel in) {
        this.productId = in.readInt();
        this.salonId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.productName = in.readString();
        this.standard = in.readString();
        this.proTypeName = in.readString();
        this.isReduce = in.readInt();
        this.reduceFull = in.readDouble();
        this.reduceMount = in.readDouble();
        this.isLargess = in.readInt();
        this.largessFull = in.readDouble();
        this.largessVant = in.readInt();
        this.isFree = in.readInt();
        this.count = in.readInt();
        this.price = in.readDouble();
        this.joinCartId = in.readInt();
        this.salonImg = in.readString();
        this.salonName = in.readString();
        // isSelected travels as one byte, and any nonzero byte reads as true, which matches the 1
        // or 0 written below.
        this.isSelected = in.readByte() != 0;
        this.recMode = in.readInt();
        this.recAddrId = in.readInt();
        this.selSalonId = in.readInt();
        this.selfTime = in.readString();
        // couponId and upoints are read last because writeToParcel writes them last, not where
        // they are declared.
        this.couponId = in.readInt();
        this.upoints = in.readInt();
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
        dest.writeString(this.proTypeName);
        dest.writeInt(this.isReduce);
        dest.writeDouble(this.reduceFull);
        dest.writeDouble(this.reduceMount);
        dest.writeInt(this.isLargess);
        dest.writeDouble(this.largessFull);
        dest.writeInt(this.largessVant);
        dest.writeInt(this.isFree);
        dest.writeInt(this.count);
        dest.writeDouble(this.price);
        dest.writeInt(this.joinCartId);
        dest.writeString(this.salonImg);
        dest.writeString(this.salonName);
        // The flag is stored as byte 1 or 0 and decoded by comparing it with 0.
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recMode);
        dest.writeInt(this.recAddrId);
        dest.writeInt(this.selSalonId);
        dest.writeString(this.selfTime);
        dest.writeInt(this.couponId);
        dest.writeInt(this.upoints);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<CartModel> CREATOR = new Parcelable.Creator<CartModel>() {
        public CartModel createFromParcel(Parcel source) {
            return new CartModel(source);
        }

        public CartModel[] newArray(int size) {
            return new CartModel[size];
        }
    };
}
