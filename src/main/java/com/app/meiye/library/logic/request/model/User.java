/*
 * Represents the logged-in user, converts it to and from JSON, and relays point changes to
 * registered listeners. toJson writes a subset of the fields with org.json, while
 * setValuesWithJson builds a new instance with Gson, so fields that toJson leaves out, such as
 * balance and points, come back at their defaults after a round trip.
 */
package com.app.meiye.library.logic.request.model;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User {


    public int userId;
    public String userNo;
    public String headerImage;
    public String nickName;
    public int sex;
    public String token;
    public String telephone;
    public int userType;
    public String referrer;
    public String createTime;
    public String UpdateTime;
    public String imtoken;
    public double balance;
    public int points;
    public int newsCnt;

    /**
     * regist appends without checking for duplicates, so a listener registered twice is called
     * twice, and unregist removes only its first occurrence.
     */
    private ArrayList<UserProfileChanged> userProfileChangeds = new ArrayList<>();

    public String toJson(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId" , this.userId);
            jsonObject.put("userNo" ,this.userNo);
            jsonObject.put("headerImage" ,this.headerImage);
            jsonObject.put("nickName" ,this.nickName);
            jsonObject.put("sex" ,this.sex);
            jsonObject.put("token" ,this.token);
            jsonObject.put("telephone" ,this.telephone);
            jsonObject.put("userType" ,this.userType);
            jsonObject.put("referrer" ,this.referrer);
            jsonObject.put("createTime" ,this.createTime);
            jsonObject.put("UpdateTime" ,this.UpdateTime);

        } catch (JSONException e) {
        }
        // Returns the keys added before any JSONException, which the empty catch discards.
        return jsonObject.toString();
    }

    /**
     * Gson matches JSON keys to field names exactly, so keys such as UpdateTime must keep their
     * case.
     */
    public static User setValuesWithJson(String json){

        return new Gson().fromJson(json , User.class);
    }


    public interface UserProfileChanged{
        void pointChange(int point , boolean increase);
    }

    /**
     * Listeners are called in registration order; one that calls regist or unregist from
     * pointChange changes the list while this loop iterates it.
     */
    public void notifyPointChanged(int point , boolean increase){
        for(UserProfileChanged d : userProfileChangeds){
            d.pointChange(point , increase);
        }
    }

    public void regist(UserProfileChanged userProfileChanged){
        userProfileChangeds.add(userProfileChanged);
    }

    public void unregist(UserProfileChanged userProfileChanged){
        userProfileChangeds.remove(userProfileChanged);
    }

    public void clearDelegate(){
        userProfileChangeds.clear();
    }
}
