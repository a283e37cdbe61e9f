// Stand-in for Tencent map SDK's Marker (Tencent LBS SDKs are not served by any registry): its info
// window is a plain text line with the title.
package com.tencent.mapsdk.raster.model;

import android.view.View;
import android.widget.TextView;

public class Marker {
    private final MarkerOptions options;
    private final TextView infoWindow;

    public Marker(MarkerOptions options, TextView infoWindow) {
        this.options = options;
        this.infoWindow = infoWindow;
        infoWindow.setText(options.getTitle());
        infoWindow.setVisibility(View.GONE);
    }

    public void showInfoWindow() {
        infoWindow.setVisibility(View.VISIBLE);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
