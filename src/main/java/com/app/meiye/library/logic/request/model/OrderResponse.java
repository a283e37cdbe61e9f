/*
 * Field-only holder for an order's orderNo, selfNo and orderId.
 */
package com.app.meiye.library.logic.request.model;

public class OrderResponse {
    public String orderNo;
    public String selfNo;
    public int orderId;
}
