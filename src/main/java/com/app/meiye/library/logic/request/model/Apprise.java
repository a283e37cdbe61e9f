/*
 * Holds one review; getPicUrls splits its comma-joined picture list into separate strings.
 */
package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Apprise {
    public int appriseId;
    public int userId;
    public String headerImg;
    public String nickName;
    public String createTime;
    public int orderNum;
    public String picUrls;
    public String title;
    public String content;

    /**
     * Splits at each comma: "a.jpg,b.jpg" gives [a.jpg, b.jpg]. Empty pieces between commas are
     * kept, so "a,,b" gives three items. A trailing comma adds nothing, and null or empty picUrls
     * gives an empty list.
     */
    public ArrayList<String> getPicUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(picUrls)) {
            // work on a copy so repeated calls see the same field value
            String rest = picUrls;
            int index = rest.indexOf(",");
            while (index != -1) {
                urls.add(rest.substring(0, index));
                rest = rest.substring(index + 1, rest.length());
                index = rest.indexOf(",");
            }
            if (!rest.isEmpty()) {
                urls.add(rest);
            }
        }
        return urls;
    }
}
