/*
 * Loads a three-level place table from a raw JSON resource into nested ordered maps, parsing it
 * once on first use. Over that table it answers: all provinces, the cities of a province, the
 * districts of a city, the province of a city, and every city. init must run before the first
 * lookup, because that lookup reads the resource through the stored context. The parsed maps are
 * kept for the life of the process and shared by all callers.
 */
package com.app.meiye.library.utils;

import android.content.Context;

import com.app.meiye.library.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Provinces, cities and districts from res/raw/china_city.json (province name to city name to
 * district names). A municipality is its own only city, e.g. 北京市 / 北京市.
 */
public class ChinaCityUtil {

    private static Context appContext;
    private static LinkedHashMap<String, LinkedHashMap<String, String[]>> provinces;

    /** Keeps the application context; the data file is read on first use. */
    public static void init(Context context) {
        // The application context is stored instead of the one passed in, so the static field does
        // not keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * The method is synchronized, so two threads asking at once parse the file only once. The map
     * is built locally and assigned to provinces only when parsing is complete, so a parse error
     * leaves provinces null and the next call tries again.
     */
    private static synchronized LinkedHashMap<String, LinkedHashMap<String, String[]>> data() {
        if (provinces == null) {
            InputStream in = appContext.getResources().openRawResource(R.raw.china_city);
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            LinkedHashMap<String, LinkedHashMap<String, String[]>> map = new LinkedHashMap<String, LinkedHashMap<String, String[]>>();
            try {
                JSONObject root = new JSONObject(text);
                for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                    String province = it.next();
                    JSONObject cities = root.getJSONObject(province);
                    LinkedHashMap<String, String[]> cityMap = new LinkedHashMap<String, String[]>();
                    for (Iterator<String> it2 = cities.keys(); it2.hasNext(); ) {
                        String city = it2.next();
                        JSONArray areas = cities.getJSONArray(city);
                        String[] names = new String[areas.length()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = areas.getString(i);
                        }
                        // Each district array is stored as it is, and findAreaStringArr returns it
                        // directly, so a caller that changes the returned array changes the shared
                        // table.
                        cityMap.put(city, names);
                    }
                    map.put(province, cityMap);
                }
            } catch (JSONException e) {
                throw new RuntimeException("bad china_city.json", e);
            }
            provinces = map;
        }
        return provinces;
    }

    /** Every city name, province by province. */
    public static ArrayList<String> getAllCity() {
        ArrayList<String> cities = new ArrayList<String>();
        for (LinkedHashMap<String, String[]> cityMap : data().values()) {
            cities.addAll(cityMap.keySet());
        }
        return cities;
    }

    /** The province holding the city, or "" when the city is unknown. */
    public static String getProvince(String city) {
        for (Map.Entry<String, LinkedHashMap<String, String[]>> entry : data().entrySet()) {
            // The search goes through provinces in order, so a city name listed under two
            // provinces returns the first of them.
            if (entry.getValue().containsKey(city)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Level 1: all provinces; level 2: the cities of the province; level 3: the districts of the
     * city in the province. An unknown name gives an empty array.
     */
    public static String[] findAreaStringArr(int level, String province, String city) {
        if (level == 1) {
            // Returns the province names in the order they were parsed. At this level the province
            // and city arguments are ignored, which is why SelectAreaPop passes null for both.
            return data().keySet().toArray(new String[0]);
        }
        LinkedHashMap<String, String[]> cityMap = data().get(province);
        if (cityMap == null) {
            return new String[0];
        }
        if (level == 2) {
            return cityMap.keySet().toArray(new String[0]);
        }
        String[] areas = cityMap.get(city);
        return areas == null ? new String[0] : areas;
    }
}
