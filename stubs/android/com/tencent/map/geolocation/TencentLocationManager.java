// Stand-in for Tencent location SDK's TencentLocationManager (Tencent LBS SDKs are not served by any registry).
// Reports once per request, on the main looper, the fix given by the system property stub.location =
// "province,city,district,latitude,longitude"; without it, error 404 as a phone without a fix would.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Set<TencentLocationListener> listeners = new HashSet<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null)
            instance = new TencentLocationManager();
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener))
                    return;
                Fix fix = Fix.fromSetting(System.getProperty("stub.location"));
                if (fix == null)
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location fix");
                else
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only the five setting fields vary: provider is always network, nation fixed, altitude,
     * accuracy, bearing and speed zero, town to street number empty and no POIs, where a real SDK
     * fix reports measured values.
     */
    private static class Fix implements TencentLocation {
        private String province, city, district;
        private double latitude, longitude;
        private final long time = System.currentTimeMillis();
        private final long elapsed = SystemClock.elapsedRealtime();

        static Fix fromSetting(String setting) {
            String[] parts = setting == null ? new String[0] : setting.split(",");
            if (parts.length != 5)
                return null;
            Fix fix = new Fix();
            fix.province = parts[0].trim();
            fix.city = parts[1].trim();
            fix.district = parts[2].trim();
            try {
                fix.latitude = Double.parseDouble(parts[3].trim());
                fix.longitude = Double.parseDouble(parts[4].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            return fix;
        }

        public String getProvider() { return "network"; }
        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }
        public double getAltitude() { return 0; }
        public float getAccuracy() { return 0; }
        public String getName() { return ""; }
        public String getAddress() { return province + city + district; }
        public String getNation() { return "中国"; }
        public String getProvince() { return province; }
        public String getCity() { return city; }
        public String getDistrict() { return district; }
        public String getTown() { return ""; }
        public String getVillage() { return ""; }
        public String getStreet() { return ""; }
        public String getStreetNo() { return ""; }
        public Integer getAreaStat() { return 0; }
        public List<TencentPoi> getPoiList() { return new ArrayList<>(); }
        public float getBearing() { return 0; }
        public float getSpeed() { return 0; }
        public long getTime() { return time; }
        public long getElapsedRealtime() { return elapsed; }
        public String getCityCode() { return ""; }
        public Bundle getExtra() { return new Bundle(); }
    }
}
