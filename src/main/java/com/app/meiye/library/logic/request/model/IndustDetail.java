/*
 * Holds one article's text fields plus a comma-separated picUrls string that getPicUrls expands.
 */
package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class IndustDetail {
    public String title;
    public String content;
    public String createTime;
    public String headerImg;

    public String picUrls;

    /**
     * Cuts at each comma with indexOf and keeps empty pieces, except a trailing one, so "a,,b,"
     * gives ["a", "", "b"]. Null or empty picUrls gives an empty list.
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
