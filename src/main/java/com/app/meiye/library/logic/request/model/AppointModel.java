/*
 * Holds one appointment order and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types. CREATOR is what Android calls to rebuild instances. getServiceCate turns the
 * servMode code into a label.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointModel implements Parcelable {
    public int subsId;
    public int orderNum;
    public int processSt;
    public int paymentSt;
    public int servSt;
    public int intoSt;
    public int appriseSt;
    public int salonId;
    public String salonName;
    public int beautId;
    public String beautName;
    public int servMode;
    public int serviceId;
    public String servName;
    public String headerImg;
    public String servImg;
    public String servTime;
    public String areaAt;
    public String streetAt;
    public String addrDetail;
    public String telNumber;
    public double price;
    public String salonTel;
    public String subsNumber;

    /**
     * Only 1 and 2 are tested: 1 gives the first label and 2 the second. Any other value,
     * including the default 0, gives the third.
     */
    public String getServiceCate() {
        return servMode == 1 ? "到店服务" : (servMode == 2 ? "上门服务" : "接送服务");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subsId);
        dest.writeInt(this.orderNum);
        dest.writeInt(this.processSt);
        dest.writeInt(this.paymentSt);
        dest.writeInt(this.servSt);
        dest.writeInt(this.intoSt);
        dest.writeInt(this.appriseSt);
        dest.writeInt(this.salonId);
        dest.writeString(this.salonName);
        dest.writeInt(this.beautId);
        dest.writeString(this.beautName);
        dest.writeInt(this.servMode);
        dest.writeInt(this.serviceId);
        dest.writeString(this.servName);
        dest.writeString(this.headerImg);
        dest.writeString(this.servImg);
        dest.writeString(this.servTime);
        dest.writeString(this.areaAt);
        dest.writeString(this.streetAt);
        dest.writeString(this.addrDetail);
        dest.writeString(this.telNumber);
        // price is the only double here and must be read back with readDouble at the same
        // position.
        dest.writeDouble(this.price);
        dest.writeString(this.salonTel);
        dest.writeString(this.subsNumber);
    }

    public AppointModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; strings written as null come
     * back as null.
     */
    protected AppointModel(Parcel in) {
        this.subsId = in.readInt();
        this.orderNum = in.readInt();
        this.processSt = in.readInt();
        this.paymentSt = in.readInt();
        this.servSt = in.readInt();
        this.intoSt = in.readInt();
        this.appriseSt = in.readInt();
        this.salonId = in.readInt();
        this.salonName = in.readString();
        this.beautId = in.readInt();
        this.beautName = in.readString();
        this.servMode = in.readInt();
        this.serviceId = in.readInt();
        this.servName = in.readString();
        this.headerImg = in.readString();
        this.servImg = in.readString();
        this.servTime = in.readString();
        this.areaAt = in.readString();
        this.streetAt = in.readString();
        this.addrDetail = in.readString();
        this.telNumber = in.readString();
        this.price = in.readDouble();
        this.salonTel = in.readString();
        this.subsNumber = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<AppointModel> CREATOR = new Parcelable.Creator<AppointModel>() {
        public AppointModel createFromParcel(Parcel source) {
            return new AppointModel(source);
        }

        public AppointModel[] newArray(int size) {
            return new AppointModel[size];
        }
    };
}
