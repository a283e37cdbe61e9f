/*
 * Field-only data holder for one list entry; it has no behavior.
 */
package com.app.meiye.library.logic.request.model;

public class IndustNews {
    public int newsId;
    public int orderNum;
    public String title;
    public String headerImg;
    public String createTime;
}
