// Stand-in for Tencent location SDK's TencentPoi (Tencent LBS SDKs are not served by any registry);
// the app only names the type, the stand-in reports no POIs.
package com.tencent.map.geolocation;

public interface TencentPoi {
}
