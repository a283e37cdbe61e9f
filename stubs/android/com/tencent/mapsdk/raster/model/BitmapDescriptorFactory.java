// Stand-in for Tencent map SDK's BitmapDescriptorFactory (Tencent LBS SDKs are not served by any registry).
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
