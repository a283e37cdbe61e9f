/*
 * Field-only data holder for one detailed record with name, contact, score and summary fields.
 */
package com.app.meiye.library.logic.request.model;

public class MeiRongYDetail {
    public String salonName;
    public String headerImg;
    public double score;
    public int isConcern;
    public String telephone;
    public String address;
    public String summary;
    public String nickName;
    public String businessTime;

}
