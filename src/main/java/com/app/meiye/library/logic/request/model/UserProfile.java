/*
 * Holds the user's profile fields as returned by a request.
 */
package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

/**
 * 用户的个人信息表
 */
public class UserProfile {
    public int userId;
    public String userNo;
    public String headerImg;
    public String nickName;
    public int sex;
    public String telephone;
    public String referrer;
    public String createTime;
    public String updateTime;
    public double balance;
    public int points;
    public int newsCnt;

    /**
     * Overloads rather than overrides Object.equals; profiles count as equal when their updateTime
     * strings match, including both null.
     */
    public boolean equals(UserProfile userProfile){
        return TextUtils.equals(updateTime , userProfile.updateTime);
    }
}
