package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Plain data holder for one news detail, with public fields set directly.
 */
public class IndustDetail {
    public String title;
    public String content;
    public String createTime;
    public String headerImg;

    public String picUrls;

    /**
     * Returns an empty list when picUrls is null or empty. Pieces come back in their original
     * order.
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
