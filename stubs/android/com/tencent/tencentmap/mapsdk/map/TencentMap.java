// Stand-in for Tencent map SDK's TencentMap (Tencent LBS SDKs are not served by any registry). Draws no
// map: keeps the markers, centre and zoom, and reports itself loaded on the main looper.
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng center;
    private int zoom = 11;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    TencentMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView title = new TextView(view.getContext());
        view.addView(title);
        Marker marker = new Marker(options, title);
        markers.add(marker);
        return marker;
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void animateTo(LatLng latLng) {
        center = latLng;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }
}
