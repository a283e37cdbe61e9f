/*
 * Plain data holder whose public fields Gson fills by matching JSON key names.
 */
package com.app.meiye.library.logic.request.model;

public class ActivityModel {
    public int activId;
    public int activType;
    public String activName;
    public int salonId;
    public String headerImg;
    public String createTime;
    public int orderNum;
}
