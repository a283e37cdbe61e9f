/*
 * Field holder for one home-page carousel image, with its file, link, ordering, text and click
 * settings.
 */
package com.app.meiye.library.logic.request.requestModel;

/**
 * description：首页轮播图
 */
public class PlayImage {

    public String fileUrl;
    public int fileType;
    public String createTime;
    public String filelink;
    public String updateTime;
    public int fileId;
    public int fileOrd;
    public String clickUrl;
    public String content;
    public String title;
    public String isClick;

}
