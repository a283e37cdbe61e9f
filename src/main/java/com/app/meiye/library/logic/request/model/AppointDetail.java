/*
 * Holds one appointment's details and maps its processSt and servMode codes to display labels
 * through two fixed string tables.
 */
package com.app.meiye.library.logic.request.model;

public class AppointDetail {
    public int serviceId;
    public String servName;
    public String servImg;
    public String streetAt;
    public String addrDetail;
    public int beautId;
    public String beautName;
    public String headerImg;
    public String telNumber;
    public String servTime;
    public String areaAt;
    public int servSt;
    public int servMode = 1;
    public int appriseSt;
    public int intoSt;
    public int paymentSt;
    public int processSt;
    public String salonName;
    public int salonId;
    public String salonTel;

    static String[] states = {"进行中", "等待付款", "等待上门", "服务中", "待评价", "已完成", "已取消", "已关闭"};
    static String[] mode = {"到店服务", "上门服务", "接送服务"};
    /**
     * processSt indexes states directly, so it must be 0 to 7; 8 or a negative value throws.
     */
    public String getStateString() {
        return states[processSt];
    }

    /**
     * servMode is one-based, so 1 gives the first label and 3 the last. The default of 1 holds
     * when no value is set, and 0 throws.
     */
    public String getModeString() {
        return mode[servMode - 1];
    }


}
