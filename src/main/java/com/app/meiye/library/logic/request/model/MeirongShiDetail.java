package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Plain data holder. picUrls holds a comma-separated string that getPicUrls splits.
 */
public class MeirongShiDetail {
    public int salonId;
    public String salonName;
    public String address;
    public String headerImg;
    public String nickName;
    public String summary;
    public String nature;
    public double score;
    public int isConcern;
    public String profesLevel;
    public String intrest;
    public String lifeWords;

    public String picUrls;

    /**
     * Returns an empty list when picUrls is null or empty.
     */
    public ArrayList<String> getPicUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        if ( !TextUtils.isEmpty(picUrls) ) {
            int index = picUrls.indexOf(",");
            while( index != -1) {
                String sub = picUrls.substring(0, index);
                urls.add(sub);
                picUrls = picUrls.substring(index+1, picUrls.length());
                index = picUrls.indexOf(",");
            }
        }

        return urls;
    }

}
