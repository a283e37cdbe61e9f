/*
 * Plain field holder for one service item: ids, name, image, price, order count, type and salon.
 */
package com.app.meiye.library.logic.request.model;

/**
 * 服务项目的模型
 */
public class ServiceModel {
    public int serviceId;
    public int beautId;
    public String headerImg;
    public String servName;
    public double price;
    public int orderNum;
    public int servTypeId;
    public int salonId;
}
