/*
 * Carries the data of one service's detail page and lets it cross Android component boundaries as
 * a Parcelable. writeToParcel and the Parcel constructor handle the thirteen fields in the same
 * order, mixing ints, strings and one double, and CREATOR is what the platform calls to rebuild
 * single instances and arrays.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务详情页的数据
 */
public class ServiceDetail implements Parcelable {

    public int serviceId;
    public int salonId;
    public String headerImg;
    public String servName;
    public String servLong;
    public String summary;
    public String content;
    public String picUrls;
    public String personFor;
    public String attentions;
    public int isMember;
    public double price;
    public int isConcern;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serviceId);
        dest.writeInt(this.salonId);
        dest.writeString(this.headerImg);
        dest.writeString(this.servName);
        dest.writeString(this.servLong);
        dest.writeString(this.summary);
        dest.writeString(this.content);
        dest.writeString(this.picUrls);
        dest.writeString(this.personFor);
        dest.writeString(this.attentions);
        dest.writeInt(this.isMember);
        // price is the only double, so it must be read with readDouble at this same position; a
        // mismatched read type misaligns every field after it.
        dest.writeDouble(this.price);
        dest.writeInt(this.isConcern);
    }

    public ServiceDetail() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field has to be added
     * at the same position in both methods.
     */
    protected ServiceDetail(Parcel in) {
        this.serviceId = in.readInt();
        this.salonId = in.readInt();
        this.headerImg = in.readString();
        this.servName = in.readString();
        this.servLong = in.readString();
        this.summary = in.readString();
        this.content = in.readString();
        this.picUrls = in.readString();
        this.personFor = in.readString();
        this.attentions = in.readString();
        this.isMember = in.readInt();
        this.price = in.readDouble();
        this.isConcern = in.readInt();
    }

    public static final Parcelable.Creator<ServiceDetail> CREATOR = new Parcelable.Creator<ServiceDetail>() {
        @Override
        public ServiceDetail createFromParcel(Parcel source) {
            return new ServiceDetail(source);
        }

        @Override
        public ServiceDetail[] newArray(int size) {
            return new ServiceDetail[size];
        }
    };
}
