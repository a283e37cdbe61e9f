/*
 * Holds one coupon and passes it between Android components as a Parcelable; writeToParcel and the
 * Parcel constructor use the same field order, which is also the declaration order.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel implements Parcelable {

    public int couponId;
    public int orderNum;
    public String headerImg;
    public int salonId;
    public String salonName;
    public String checkCode;
    public String startDate;
    public String endDate;
    public double couponMnt;
    public double mount;


    public CouponModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.couponId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.headerImg);
        dest.writeInt(this.salonId);
        dest.writeString(this.salonName);
        dest.writeString(this.checkCode);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeDouble(this.couponMnt);
        dest.writeDouble(this.mount);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them.
     */
    protected CouponModel(Parcel in) {
        this.couponId = in.readInt();
        this.orderNum = in.readInt();
        this.headerImg = in.readString();
        this.salonId = in.readInt();
        this.salonName = in.readString();
        this.checkCode = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.couponMnt = in.readDouble();
        this.mount = in.readDouble();
    }

    /**
     * Android uses this to rebuild coupons from a Parcel and to create typed arrays.
     */
    public static final Parcelable.Creator<CouponModel> CREATOR = new Parcelable.Creator<CouponModel>() {
        public CouponModel createFromParcel(Parcel source) {
            return new CouponModel(source);
        }

        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };
}
