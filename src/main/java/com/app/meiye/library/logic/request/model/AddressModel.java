/*
 * A plain data holder that can travel in an Intent or Bundle through Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order: an int, five strings, then
 * an int. A new field must be added at the same position in both, or every later field is read
 * wrongly.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address of the user, as listed by /user/listRecAddrs.
 */
public class AddressModel implements Parcelable {

    public int recAddrId;
    public String personName;
    public String telNumber;
    public String areaAt;
    public String streetAt;
    public String addrDetail;
    /** 1 for the default address. */
    public int isDefault;

    /**
     * Used when an address is built by hand and filled field by field; the strings start as null
     * and the ints as 0.
     */
    public AddressModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recAddrId);
        dest.writeString(this.personName);
        dest.writeString(this.telNumber);
        dest.writeString(this.areaAt);
        dest.writeString(this.streetAt);
        dest.writeString(this.addrDetail);
        dest.writeInt(this.isDefault);
    }

    protected AddressModel(Parcel in) {
        this.recAddrId = in.readInt();
        this.personName = in.readString();
        this.telNumber = in.readString();
        this.areaAt = in.readString();
        this.streetAt = in.readString();
        this.addrDetail = in.readString();
        this.isDefault = in.readInt();
    }

    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
