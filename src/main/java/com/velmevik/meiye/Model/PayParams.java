/*
 * Makes BeeCloud's PayParam parcelable so payment parameters can travel in an Intent or Bundle.
 * writeToParcel writes the title, total fee, bill number, currency and timeout, and the Parcel
 * constructor reads them back in that same order.
 */
package com.velmevik.meiye.Model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.beecloud.BCPay;

public class PayParams extends BCPay.PayParam implements Parcelable{

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.billTitle);
        // writeValue keeps a null fee or timeout, and readValue returns it as null before the
        // Integer cast.
        dest.writeValue(this.billTotalFee);
        dest.writeString(this.billNum);
        dest.writeString(this.currency);
        dest.writeValue(this.billTimeout);
    }

    public PayParams() {
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    protected PayParams(Parcel in) {
        this.billTitle = in.readString();
        this.billTotalFee = (Integer) in.readValue(Integer.class.getClassLoader());
        this.billNum = in.readString();
        this.currency = in.readString();
        this.billTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel source) {
            return new PayParams(source);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
