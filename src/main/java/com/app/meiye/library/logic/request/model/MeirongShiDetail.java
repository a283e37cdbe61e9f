/*
 * Field holder for one detail record, with a comma-separated picUrls string that getPicUrls
 * expands.
 */
package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;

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
     * Splits picUrls at each comma with indexOf and keeps empty pieces at the start or in the
     * middle, but not a trailing one. So "a,,b," gives ["a", "", "b"], and null or empty gives an
     * empty list.
     */
    public ArrayList<String> getPicUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        if ( !TextUtils.isEmpty(picUrls) ) {
            String rest = picUrls;
            int index = rest.indexOf(",");
            while( index != -1) {
                String sub = rest.substring(0, index);
                urls.add(sub);
                rest = rest.substring(index+1, rest.length());
                index = rest.indexOf(",");
            }
            if ( !rest.isEmpty() ) {
                urls.add(rest);
            }
        }

        return urls;
    }

}
