package com.app.meiye.library.logic.request.model;

/**
 * Plain data holder for one order. price, count and productId are strings, while totalMnt,
 * totalCoupon and haveToPay are doubles. Status fields use the int codes noted beside them.
 */
public class OrderDetail {
    public String orderNo;
    public String sendTime;    //发货时间
    public String settleTime;  //完成时间
    public String selfNo;      //自提号
    public String selfTime;    //自提时间
    public int processSt;      //订单状态 0：未处理， 1：处理中， 2： 已完成， 3：已关闭
    public int paymentSt;      //支付状态
    public int sendSt;         //配送状态 0： 未发货， 1：已发货， 2：未送达， 3：送达
    public int receiveSt;      //签收状态 0：未签收， 1：已收货
    public int appriseSt;      //评价状态 0：未评价， 1：已评价
    public int couponId;       //优惠券id， 如果没有则为0
    public int selSalonId;     //自提门店ID
    public String selSalonNm;  //自提门店名称
    public double totalMnt;    //订单总金额
    public double totalCoupon; //优惠券额度
    public String createTime;  //下单时间
    public String payTime;     //支付时间
    public int maintSt;        //维护状态 0： 未维护， 1：已维护
    public int maintMode;      //维护方式 1：上门维护， 2： 快递维修
    public double haveToPay;   //实付金额
    public String couponInfo;  //优惠券描述，如果包括在订单信息，则需要返回
    public String salonTel;    //美容院电话
    public int recMode;        //收货方式 0：预约服务， 1： 下单购买
    public int recAddrId;
    public String telNumber;
    public String areaAt;
    public String streetAt;
    public String addrDetail;
    public String personName;
    public int productCnt;
    public String headerImg;
    public int productTnt;

    public String price;
    public String productName;
    public String count;

    public String productId;
    public int orderId;
    public int salonId;
    public String salonName;

    public String salonLogo;
}
