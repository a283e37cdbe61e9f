/*
 * Field-only data holder for one message entry with its status and order number.
 */
package com.app.meiye.library.logic.request.model;

public class MessageModel {
    public String title;
    public String content;
    public String createTime;
    public int  messageId;
    public int messageSt;
    public int orderNum;


}
