// Stand-in for Tencent map SDK's MapActivity (Tencent LBS SDKs are not served by any registry).
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
