/*
 * Field-only data holder for one entry with title, time and pointMx values.
 */
package com.app.meiye.library.logic.request.model;

public class JifenModel {

    public String title;
    public String createTime;
    public int pointMx;
    public int pointsMxId;
    public String directFlag;
    public int orderNum;
}
