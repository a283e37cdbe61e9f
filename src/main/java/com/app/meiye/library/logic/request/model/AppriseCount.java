/*
 * Plain holder of review counts, filled by field name from JSON.
 */
package com.app.meiye.library.logic.request.model;

public class AppriseCount {

    public int totalNum;
    public int goodNum;
    public int normalNum;
    public int badNum;
    public int withPicNum;
}
