/*
 * Gathers the fields of an order to submit, which setList fills from the selected cart lines.
 */
package com.app.meiye.library.logic.request.model;

import java.util.ArrayList;

public class CommitOrder {
    public String productId = "";
    public int salonId;
    public int recMode = 1;
    public String joincartId = "";
    public int selSalonId;
    public String selSalonNm = "";
    public String selfTime = "";
    public String selfPerson = "";
    public String selfTelephone = "";

    public int recAddrId;
    public String price = "";
    public String count = "";

    public int couponId;
    public double couponInfo;
    public int upoints;

    public int isLargess;
    public double largessFull;
    public int largessVant;
    public int isReduce;
    public double reduceFull;
    public double reduceMount;
    public int isFree;

    public double totalMnt;
    public double totalCoupon;


    /**
     * Appends each line's productId, price, count and joinCartId to the matching string, separated
     * by "|", and adds price times count to totalMnt. Example: lines priced 12.5 x 2 and 30.0 x 1
     * give price "12.5|30.0", count "2|1" and totalMnt 55.0. Fields build up, so a second call
     * extends the strings. Salon and promotion fields come from the first line only.
     */
    public void setList(ArrayList<CartModel> list) {
        int listcount = list.size();
        for (int i = 0; i < listcount; i++) {
            CartModel model = list.get(i);
            productId += model.productId;
            price += model.price;
            count += model.count;
            joincartId += model.joinCartId;

            if (i != listcount - 1) {
                productId += "|";
                price += "|";
                count += "|";
                joincartId += "|";
            }
            totalMnt += (model.price * model.count);
        }

        // An empty list reaches this get(0) and throws.
        CartModel model = list.get(0);
        salonId = model.salonId;
        isReduce = model.isReduce;
        reduceFull = model.reduceFull;
        reduceMount = model.reduceMount;
        isLargess = model.isLargess;
        largessFull = model.largessFull;
        largessVant = model.largessVant;
        isFree = model.isFree;
    }
}
