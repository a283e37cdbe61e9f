/*
 * Field holder for one entry of the balance detail list.
 */
package com.app.meiye.library.logic.request.model;

/**
 * 余额明细表
 */
public class YueModel {

    public int balMxId;
    public int balMx;
    public String title;
    public String createTime;
    public int orderNum;
    public String directFlag;
}
