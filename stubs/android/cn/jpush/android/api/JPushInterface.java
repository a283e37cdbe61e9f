// Stand-in for JPush's JPushInterface (JPush Android SDK is not served by any registry).
// No push delivery: it only keeps the alias and answers setAlias with success (0) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty body, unlike JPush's init, which starts its push service.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, null);
            }
        });
    }

    /** Stand-in only: the alias last set. */
    public static String getAlias() {
        return alias;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
