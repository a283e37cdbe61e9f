// Stand-in for JPush's InstrumentedActivity (JPush Android SDK is not served by any registry).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
