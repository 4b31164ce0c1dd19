/*
 * Keeps simple values in one private SharedPreferences file. The int methods use the caller's
 * Context, but the first-start flag goes through App.instance, so it works only after App.onCreate
 * has run. Writes use apply(), which updates the in-memory values at once and saves them to disk
 * later.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrabex.android.input.simeji.theme.App;

public class CommonSharePreference {

    private static final String PREF_NAME = "common_preference";
    private static final String KEY_FIRST_START = "key_first_start";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives defValue when the key has never been saved.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * True until setNonFirstStart() is called.
     */
    public static boolean isFirstStart() {
        return getPreferences(App.instance).getBoolean(KEY_FIRST_START, true);
    }

    public static void setNonFirstStart() {
        getPreferences(App.instance).edit().putBoolean(KEY_FIRST_START, false).apply();
    }
}
