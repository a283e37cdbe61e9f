// Stand-in for Tencent location SDK's TencentLocation (Tencent LBS SDKs are not served by any registry).
package com.tencent.map.geolocation;

import android.os.Bundle;

import java.util.List;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    String getProvider();

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    String getName();

    String getAddress();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();

    Integer getAreaStat();

    List<TencentPoi> getPoiList();

    float getBearing();

    float getSpeed();

    long getTime();

    long getElapsedRealtime();

    String getCityCode();

    Bundle getExtra();
}
