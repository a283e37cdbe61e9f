package com.app.meiye.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds a plain-text ACTION_SEND intent and shows it in the system chooser. The shared text is
 * the title, the description and the link, each on its own line.
 */
public class ShareUtil {

    /**
     * Shares a page through the system share sheet (WeChat among the targets). imageUrl and scene
     * (WeChat's session/timeline choice) are not used by the plain text share.
     */
    public static void shareToWeiXin(Context context, String title, String desc, String imageUrl,
                                     String webUrl, int scene) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + webUrl);
        Intent chooser = Intent.createChooser(intent, title);
        // A chooser started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
