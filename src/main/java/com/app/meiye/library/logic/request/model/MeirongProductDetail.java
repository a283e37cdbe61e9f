/*
 * Data holder for one product's full detail, Parcelable so it can be handed between Android
 * components. Images arrive as one comma-separated picUrls string, and getPicUrls splits it on
 * demand. The raw string is what travels in the Parcel, so an unparcelled copy yields the same
 * list. writeToParcel and the Parcel constructor share one field order.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class MeirongProductDetail implements Parcelable {
    public int productId;
    public int salonId;
    public String salonName;
    public int branchId;
    public String branchName;
    public String salonHeader;
    public String productName;
    public String standard;
    public int proTypeId;
    public String proTypeName;

    public String headerImg;
    public String authBigImg;
    /**
     * Raw comma-separated image list as received; getPicUrls derives the list from it on each
     * call.
     */
    public String picUrls;

    public double realPrice;
    public String vantages;
    public String telephone;
    public double price;
    public int appriseCnt;
    public int isReduce;
    public double reduceFull;
    public double reduceMount;
    public int isLargess;
    public double largessFull;
    public int isFree;

    public int isConcern;

    /**
     * Walks the string with indexOf, adding the text before each comma and continuing after it;
     * the final piece is added only if it is non-empty. So "x,y" gives ["x", "y"], "x,,y" gives
     * ["x", "", "y"], ",x" gives ["", "x"] and "x," gives ["x"]. A new list is built on each call.
     */
    public ArrayList<String> getPicUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        if ( !TextUtils.isEmpty(picUrls) ) {
            String rest = picUrls;
            int index = rest.indexOf(",");
            while( index != -1) {
                String sub = rest.substring(0, index);
                urls.add(sub);
                rest = rest.substring(index+1, rest.length());
                index = rest.indexOf(",");
            }
            if ( !rest.isEmpty() ) {
                urls.add(rest);
            }
        }

        return urls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        dest.writeInt(this.salonId);
        dest.writeString(this.salonName);
        dest.writeInt(this.branchId);
        dest.writeString(this.branchName);
        dest.writeString(this.salonHeader);
        dest.writeString(this.productName);
        dest.writeString(this.standard);
        dest.writeInt(this.proTypeId);
        dest.writeString(this.proTypeName);
        dest.writeString(this.headerImg);
        dest.writeString(this.authBigImg);
        dest.writeString(this.picUrls);
        dest.writeDouble(this.realPrice);
        dest.writeString(this.vantages);
        dest.writeString(this.telephone);
        dest.writeDouble(this.price);
        dest.writeInt(this.appriseCnt);
        dest.writeInt(this.isReduce);
        dest.writeDouble(this.reduceFull);
        dest.writeDouble(this.reduceMount);
        dest.writeInt(this.isLargess);
        dest.writeDouble(this.largessFull);
        dest.writeInt(this.isFree);
        dest.writeInt(this.isConcern);
    }

    public MeirongProductDetail() {
    }

    /**
     * Called by CREATOR with a Parcel that holds data from writeToParcel, and reads it in that
     * same sequence.
     */
    protected MeirongProductDetail(Parcel in) {
        this.productId = in.readInt();
        this.salonId = in.readInt();
        this.salonName = in.readString();
        this.branchId = in.readInt();
        this.branchName = in.readString();
        this.salonHeader = in.readString();
        this.productName = in.readString();
        this.standard = in.readString();
        this.proTypeId = in.readInt();
        this.proTypeName = in.readString();
        this.headerImg = in.readString();
        this.authBigImg = in.readString();
        this.picUrls = in.readString();
        this.realPrice = in.readDouble();
        this.vantages = in.readString();
        this.telephone = in.readString();
        this.price = in.readDouble();
        this.appriseCnt = in.readInt();
        this.isReduce = in.readInt();
        this.reduceFull = in.readDouble();
        this.reduceMount = in.readDouble();
        this.isLargess = in.readInt();
        this.largessFull = in.readDouble();
        this.isFree = in.readInt();
        this.isConcern = in.readInt();
    }

    /**
     * Android finds this public static field by name to rebuild instances and typed arrays when
     * reading a Parcel.
     */
    public static final Parcelable.Creator<MeirongProductDetail> CREATOR = new Parcelable.Creator<MeirongProductDetail>() {
        @Override
        public MeirongProductDetail createFromParcel(Parcel source) {
            return new MeirongProductDetail(source);
        }

        @Override
        public MeirongProductDetail[] newArray(int size) {
            return new MeirongProductDetail[size];
        }
    };
}
