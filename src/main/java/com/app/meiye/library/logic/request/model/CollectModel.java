/*
 * Plain data holder for one collected product, with its salon, promotion flags, price, score and
 * distance. It has no behaviour, and Gson fills its public fields by matching JSON key names.
 */
package com.app.meiye.library.logic.request.model;

public class CollectModel {
    public int productId;
    public int proTypeId;
    public String proTypeName;
    public int branchId;
    public String productName;
    public String standard;
    public String branchName;
    public String headerImg;
    public double price;
    public int orderNum;
    public int salonId;
    public String salonName;
    public int isLargess;
    public double largessVant;
    public double largessFull;
    public int isReduce;
    public double reduceFull;
    public double reduceMount;
    public int isFree;
    public int isConcern;
    public double score;
    public int distance;
    public int beautId;
    public String nickName;
}
