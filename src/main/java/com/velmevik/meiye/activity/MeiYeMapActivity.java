/*
 * Opens a web map showing one or more markers for salons. startMapActivity packs MapParams into
 * the "params" intent extra. onCreate reads that list back, turns each item into a marker string
 * with toString, joins the strings, and URL-encodes the result. The encoded text fills the single
 * %s of the URL template, and the WebView loads that address.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.meiye.library.activity.BaseActivity;
import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class MeiYeMapActivity extends BaseActivity {

    private WebView webview;
    private TitleBar titlebar;

    /**
     * The only %s is replaced by the URL-encoded, joined marker list built in onCreate.
     */
    private static final String URL = "http://apis.map.qq.com/tools/poimarker?type=0&marker=%s&key=YOUR_MAP_API_KEY&referer=指有美用户端";

    /**
     * %f prints six decimals, so lat 39.9 and lng 116.4 give
     * "coord:39.900000,116.400000;title:…;addr:…". Latitude comes first.
     */
    public static final String markerBase = "coord:%f,%f;title:%s;addr:%s";

    /**
     * Parcelable, so a list of these can be carried in an intent extra.
     */
    public static class MapParams implements Parcelable {
        double lng;
        double lat;
        String title;
        String addr;

        @Override
        public String toString() {
            // Fixed locale so coordinates always use a '.' decimal separator
            return String.format(Locale.US, markerBase, lat, lng, title, addr);
        }

        /**
         * The argument order is addr, lat, lng, title, which differs from the field order; callers
         * must pass lat before lng.
         */
        public MapParams(String addr, double lat, double lng, String title) {
            this.addr = addr;
            this.lat = lat;
            this.lng = lng;
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order lng, lat, title, addr must match the read order in the Parcel
            // constructor, or the coordinates and strings come back swapped.
            dest.writeDouble(this.lng);
            dest.writeDouble(this.lat);
            dest.writeString(this.title);
            dest.writeString(this.addr);
        }

        public MapParams() {
        }

        protected MapParams(Parcel in) {
            this.lng = in.readDouble();
            this.lat = in.readDouble();
            this.title = in.readString();
            this.addr = in.readString();
        }

        /**
         * Used by getParcelableArrayListExtra to rebuild each item from the parcel.
         */
        public static final Parcelable.Creator<MapParams> CREATOR = new Parcelable.Creator<MapParams>() {
            @Override
            public MapParams createFromParcel(Parcel source) {
                return new MapParams(source);
            }

            @Override
            public MapParams[] newArray(int size) {
                return new MapParams[size];
            }
        };
    }

    public static void startMapActivity(Context context, MapParams... params) {
        // A null or empty argument list only shows a toast, and no activity is started.
        if (params == null || params.length < 1) {
            Toast.makeText(context, "暂无地图数据", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<MapParams> paramsArrayList = new ArrayList<MapParams>();
            for (MapParams mapParams : params) {
                paramsArrayList.add(mapParams);
            }
            Intent intent = new Intent(context, MeiYeMapActivity.class);
            intent.putParcelableArrayListExtra("params", paramsArrayList);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meiye_map_activity);
        webview = (WebView) findViewById(R.id.web_view);
        titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setBackEnable(this, true);
        titlebar.setTitle("地图");
        titlebar.setRightBtnEnable(false, "", 0, null);
        WebSettings settings = webview.getSettings();
        // The loaded page is a web map, so scripts and DOM storage are switched on for it.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        ArrayList<MapParams> paramsArrayList = getIntent().getParcelableArrayListExtra("params");
        // Markers are joined with '|'
        StringBuffer sb = null;
        if (paramsArrayList != null && !paramsArrayList.isEmpty()) {
            for (MapParams mapParams : paramsArrayList) {
                if (sb == null){
                    sb = new StringBuffer();
                    sb.append(mapParams.toString());
                } else {
                    sb.append("|").append(mapParams.toString());
                }
            }
        }
        try {
            // Encoding turns the separators into escapes (';' to %3B, ':' to %3A, ',' to %2C, '|'
            // to %7C) and spaces into '+', so marker text cannot split the query string.
            String url = String.format(Locale.getDefault(), URL, URLEncoder.encode(sb.toString(), "utf-8"));
            Log.i("map", "map url is " + url);
            webview.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the trace is only printed and no URL is loaded.
            e.printStackTrace();
        }
    }
}
