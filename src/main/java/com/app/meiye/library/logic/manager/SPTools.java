/*
 * Thin wrappers over SharedPreferences. getSP opens a preferences file by name in private mode.
 * Each update overload writes one key in its own edit and calls apply, which saves the change in
 * memory at once, queues the disk write and returns without waiting for it.
 */
package com.app.meiye.library.logic.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers: one private preferences file per name, values written at once.
 */
public class SPTools {

    public static SharedPreferences getSP(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void update(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void update(SharedPreferences sp, String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void update(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
