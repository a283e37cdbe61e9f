/*
 * Holds one record of string fields, six of which (the *Names fields) each carry a comma-separated
 * list, and gathers those lists into one flat list through getAllUrls. Fields are set and read
 * through plain setters and getters. getAllUrls reads the fields as they are at call time, keeps
 * no result, and relies on splitString to break up each list.
 */
package com.app.meiye.library.logic.request.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ImageListModel {
    private int authId;

    private String busiNames;

    private String certNames;

    private String certNum;

    private String cpbaStr;

    private String cpjcNames;

    private String gcwsNames;

    private String gcxkNames;

    private String gcyyNames;

    private String personName;

    private int salonId;

    public void setAuthId(int pAuthId) {
        authId = pAuthId;
    }

    public void setBusiNames(String pBusiNames) {
        busiNames = pBusiNames;
    }

    public void setCertNames(String pCertNames) {
        certNames = pCertNames;
    }

    public void setCertNum(String pCertNum) {
        certNum = pCertNum;
    }

    public void setCpbaStr(String pCpbaStr) {
        cpbaStr = pCpbaStr;
    }

    public void setCpjcNames(String pCpjcNames) {
        cpjcNames = pCpjcNames;
    }

    public void setGcwsNames(String pGcwsNames) {
        gcwsNames = pGcwsNames;
    }

    public void setGcxkNames(String pGcxkNames) {
        gcxkNames = pGcxkNames;
    }

    public void setGcyyNames(String pGcyyNames) {
        gcyyNames = pGcyyNames;
    }

    public void setPersonName(String pPersonName) {
        personName = pPersonName;
    }

    public void setSalonId(int pSalonId) {
        salonId = pSalonId;
    }

    public int getAuthId() {
        return authId;
    }

    public String getBusiNames() {
        return busiNames;
    }

    public String getCertNames() {
        return certNames;
    }

    public String getCertNum() {
        return certNum;
    }

    public String getCpbaStr() {
        return cpbaStr;
    }

    public String getCpjcNames() {
        return cpjcNames;
    }

    public String getGcwsNames() {
        return gcwsNames;
    }

    public String getGcxkNames() {
        return gcxkNames;
    }

    public String getGcyyNames() {
        return gcyyNames;
    }

    public String getPersonName() {
        return personName;
    }

    public int getSalonId() {
        return salonId;
    }


    /**
     * Splits on commas with StringTokenizer, which drops empty pieces and returns no delimiters,
     * so "a,,b," gives ["a", "b"]. Pieces are not trimmed, so "a, b" gives " b" as the second
     * entry. A null argument throws NullPointerException, which is why getAllUrls checks for empty
     * input first.
     */
    public ArrayList<String> splitString(String names) {
        ArrayList<String> strings = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(names, ",", false);
        while (st.hasMoreElements()) {
            strings.add(st.nextToken());
        }

        return strings;
    }

    /**
     * Joins the split lists in a fixed order: busiNames, certNames, cpjcNames, gcwsNames,
     * gcxkNames, gcyyNames. TextUtils.isEmpty skips null and empty fields, so a record with none
     * of them set returns an empty list. Duplicates across fields are kept.
     */
    public  ArrayList<String> getAllUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        if (! TextUtils.isEmpty(busiNames)) {
            urls.addAll(splitString(busiNames));
        }
        if (! TextUtils.isEmpty(certNames)) {
            urls.addAll(splitString(certNames));
        }
        if (! TextUtils.isEmpty(cpjcNames)) {
            urls.addAll(splitString(cpjcNames));
        }
        if (! TextUtils.isEmpty(gcwsNames)) {
            urls.addAll(splitString(gcwsNames));
        }
        if (! TextUtils.isEmpty(gcxkNames)) {
            urls.addAll(splitString(gcxkNames));
        }
        if (! TextUtils.isEmpty(gcyyNames)) {
            urls.addAll(splitString(gcyyNames));
        }
        return urls;
    }
}
