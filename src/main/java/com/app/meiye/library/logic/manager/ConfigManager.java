/*
 * Reads one JSON resource into four static tables that all callers share. Two tables are ordered
 * lists of second-level names under each first-level name, one for services and one for products.
 * The other two map a name to its code. init must run before any table is read; it also passes the
 * context to ChinaCityUtil and resets the picked product category to the first product group. A
 * second call to init rebuilds the same map objects in place.
 */
package com.app.meiye.library.logic.manager;

import android.content.Context;

import com.app.meiye.library.R;
import com.app.meiye.library.utils.ChinaCityUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Scanner;

/**
 * Category tables of services and products, loaded from res/raw/categories.json, plus the product
 * category the sift popup has picked.
 */
public class ConfigManager {

    /** Service first-level name to its second-level names, in file order. */
    public static LinkedHashMap<String, ArrayList<String>> serviceMap = new LinkedHashMap<String, ArrayList<String>>();
    /** Service second-level (and first-level) name to its servTypeCode. */
    public static HashMap<String, String> service_cate = new HashMap<String, String>();
    /** Product first-level name to its second-level names; entry 0 ("全部") is the whole first level. */
    public static LinkedHashMap<String, ArrayList<String>> categoryMap = new LinkedHashMap<String, ArrayList<String>>();
    /** Product first-level name to the code of its "全部" entry, and second-level name to its code. */
    public static HashMap<String, String> product_cate = new HashMap<String, String>();

    /** Name of the picked product category, a key of product_cate. */
    public static String currentCate = "";
    /**
     * These two indexes go with currentCate, and init resets both to 0 along with it.
     */
    public static int firstLevelIndex = 0;
    public static int secondLevelIndex = 0;

    public static void init(Context context) {
        ChinaCityUtil.init(context);
        // The maps are cleared first, so a repeated init does not keep entries from an earlier
        // load.
        serviceMap.clear();
        service_cate.clear();
        categoryMap.clear();
        product_cate.clear();
        InputStream in = context.getResources().openRawResource(R.raw.categories);
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // resource as one string.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        try {
            JSONObject root = new JSONObject(text);
            JSONObject service = root.getJSONObject("service");
            for (Iterator<String> it = service.keys(); it.hasNext(); ) {
                String first = it.next();
                JSONObject seconds = service.getJSONObject(first);
                ArrayList<String> names = new ArrayList<String>();
                for (Iterator<String> it2 = seconds.keys(); it2.hasNext(); ) {
                    String second = it2.next();
                    names.add(second);
                    // The second-level names of all service groups share one map, so a name that
                    // appears in two groups keeps the code of the later group.
                    service_cate.put(second, seconds.getString(second));
                }
                serviceMap.put(first, names);
            }
            // A first-level name stands for its whole group (ServiceActivity with a salon picks by it).
            JSONObject groups = root.getJSONObject("serviceGroups");
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String first = it.next();
                // Group names are stored after the second-level names, so a group name that equals
                // some second-level name ends up with the group's code.
                service_cate.put(first, groups.getString(first));
            }
            JSONObject product = root.getJSONObject("product");
            for (Iterator<String> it = product.keys(); it.hasNext(); ) {
                String first = it.next();
                JSONObject seconds = product.getJSONObject(first);
                ArrayList<String> names = new ArrayList<String>();
                for (Iterator<String> it2 = seconds.keys(); it2.hasNext(); ) {
                    String second = it2.next();
                    names.add(second);
                    // "全部" is picked by its first-level name, see PopupWindowUtils.
                    product_cate.put(names.size() == 1 ? first : second, seconds.getString(second));
                }
                categoryMap.put(first, names);
            }
        } catch (JSONException e) {
            // A missing key or a wrong type stops init with an unchecked exception, and the tables
            // keep whatever was filled before the failure.
            throw new RuntimeException("bad categories.json", e);
        }
        // currentCate becomes the first product group's name, which product_cate maps to that
        // group's first code. An empty "product" object would make next() throw
        // NoSuchElementException.
        currentCate = categoryMap.keySet().iterator().next();
        firstLevelIndex = 0;
        secondLevelIndex = 0;
    }
}
