/*
 * Extends OrderBase with order status, delivery and salon fields, and replaces its Parcel format
 * with one that carries both. The inherited packed strings and totals come first, in OrderBase's
 * order, followed by this class's own fields; items is still not carried.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel extends OrderBase implements Parcelable {
    public int orderId;
    public int orderNum;
    public String orderNo;
    public int processSt;
    public int paymentSt;
    public int sendSt;
    public int receiveSt;
    public int appriseSt;
    public int recMode;     //收货方式 0：预约服务， 1： 下单购买
    public int maintMode;   //维护方式 1：上门维护， 2： 快递维修
    public int maintSt;     //维护状态 0： 未维护， 1：已维护
    public String postCode; //快递单号
    public String postNo;   //快递公司编号
    public int selfStat;    //自提状态 0: 未自提， 1： 已自提
    public int salonId;
    public String salonName;
    public String salonLogo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.headerImg);
        dest.writeString(this.price);
        dest.writeString(this.count);
        dest.writeDouble(this.totalPrice);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.orderId);
        dest.writeInt(this.orderNum);
        dest.writeString(this.orderNo);
        dest.writeInt(this.processSt);
        dest.writeInt(this.paymentSt);
        dest.writeInt(this.sendSt);
        dest.writeInt(this.receiveSt);
        dest.writeInt(this.appriseSt);
        dest.writeInt(this.recMode);
        dest.writeInt(this.maintMode);
        dest.writeInt(this.maintSt);
        dest.writeString(this.postCode);
        dest.writeString(this.postNo);
        dest.writeInt(this.selfStat);
        dest.writeInt(this.salonId);
        dest.writeString(this.salonName);
        dest.writeString(this.salonLogo);
    }

    public OrderModel() {
    }

    /**
     * The implicit super() runs OrderBase's field initializer, so items is an empty list here.
     * totalPrice and totalCount come from the Parcel, and a later call to parseData adds to them.
     */
    protected OrderModel(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.headerImg = in.readString();
        this.price = in.readString();
        this.count = in.readString();
        this.totalPrice = in.readDouble();
        this.totalCount = in.readInt();
        this.orderId = in.readInt();
        this.orderNum = in.readInt();
        this.orderNo = in.readString();
        this.processSt = in.readInt();
        this.paymentSt = in.readInt();
        this.sendSt = in.readInt();
        this.receiveSt = in.readInt();
        this.appriseSt = in.readInt();
        this.recMode = in.readInt();
        this.maintMode = in.readInt();
        this.maintSt = in.readInt();
        this.postCode = in.readString();
        this.postNo = in.readString();
        this.selfStat = in.readInt();
        this.salonId = in.readInt();
        this.salonName = in.readString();
        this.salonLogo = in.readString();
    }

    /**
     * Android reads CREATOR from the concrete class named in the Parcel. This declaration makes it
     * build an OrderModel; without it, the lookup would resolve to the inherited OrderBase.CREATOR
     * and drop the order fields.
     */
    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
