/*
 * Holds an order whose five product fields each pack values separated by "|". parseData unpacks
 * them into SubItem entries, with the n-th segment of each string forming the n-th item, and adds
 * count and price into totalCount and totalPrice. The Parcel carries the packed strings and the
 * totals but not items.
 */
package com.app.meiye.library.logic.request.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderBase implements Parcelable {
    public String productId;
    public String productName;
    public String headerImg;
    public String price;
    public String count;
    public double totalPrice;
    public int totalCount;

    public ArrayList<SubItem>items = new ArrayList<SubItem>();

    public OrderBase() {
    }

    protected OrderBase(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.headerImg = in.readString();
        this.price = in.readString();
        this.count = in.readString();
        this.totalPrice = in.readDouble();
        this.totalCount = in.readInt();
    }

    /**
     * Returns the position of the first "|" in s, or -1 if there is none; s must not be null.
     */
    public int getRegionIndex(String s)
    {
        return s.indexOf("|");
    }

    /**
     * Copies the five strings, then loops while the productId copy has text, taking one segment
     * from each string per pass. Example: productId "1|2", price "10|5.5" and count "2|1" give two
     * items, add 3 to totalCount and add 25.5 (10*2 + 5.5*1) to totalPrice. A null field throws
     * NullPointerException at the copy; an empty productId adds nothing.
     */
    public void parseData() {
        String pId = new String(productId);
        String pName = new String(productName);
        String hImg = new String(headerImg);
        String pri = new String(price);
        String co  = new String(count);
        while( pId.length() > 0) {
            SubItem item = new SubItem();
            int index = getRegionIndex(pId);

            // Only a separator after position 0 splits the string. A leading "|" makes the whole
            // rest this item's value and ends that list.
            if (index > 0) {
                item.productId = pId.substring(0, index);
                pId = pId.substring(index + 1, pId.length());
            } else {
                item.productId = pId;
                pId = "";
            }

            index = getRegionIndex(pName);

            if (index > 0) {
                item.productName = pName.substring(0, index);
                pName = pName.substring(index + 1, pName.length());
            } else {
                item.productName = pName;
                pName = "";
            }

            index = getRegionIndex(hImg);

            if (index > 0) {
                item.headerImg = hImg.substring(0, index);
                hImg = hImg.substring(index + 1, hImg.length());
            } else {
                item.headerImg = hImg;
                hImg = "";
            }

            index = getRegionIndex(pri);

            if (index > 0) {
                item.price = pri.substring(0, index);
                pri = pri.substring(index + 1, pri.length());
            } else {
                item.price = pri;
                pri = "";
            }

            index = getRegionIndex(co);

            if (index > 0) {
                item.count= co.substring(0, index);
                co = co.substring(index + 1, co.length());
            } else {
                item.count = co;
                co = "";
            }

            // Totals accumulate, so a second call counts the items again. A list shorter than
            // productId leaves "" here, and Integer.valueOf then throws NumberFormatException;
            // surplus segments in the other lists are ignored.
            totalCount += Integer.valueOf(item.count);
            totalPrice += Double.valueOf(item.price) * Integer.valueOf(item.count);

            items.add(item);
        }
    }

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
    }

    public static final Parcelable.Creator<OrderBase> CREATOR = new Parcelable.Creator<OrderBase>() {
        @Override
        public OrderBase createFromParcel(Parcel source) {
            return new OrderBase(source);
        }

        @Override
        public OrderBase[] newArray(int size) {
            return new OrderBase[size];
        }
    };

    public static class SubItem {
        public String productId;
        public String productName;
        public String headerImg;
        public String price;
        public String count;
    }
}
