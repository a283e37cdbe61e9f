// Stand-in for Tencent map SDK's BitmapDescriptor (Tencent LBS SDKs are not served by any registry).
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
