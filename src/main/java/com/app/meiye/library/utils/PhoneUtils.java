package com.app.meiye.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Two phone helpers: a format check for mainland mobile numbers and a way to open the dialer.
 */
public class PhoneUtils {

    /** True for a mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String number) {
        // matches requires the whole string to fit the pattern, so "+8613800000000" or a number
        // containing spaces is rejected.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
