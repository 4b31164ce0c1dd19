/*
 * Answers the screens' questions about the keyboard app: whether it is installed, older than the
 * skin server's minimum, enabled in the input settings or the current input method, and it can
 * launch it. Each answer comes from the PackageManager, the secure settings or the
 * InputMethodManager at call time, with nothing cached. The meta-data helpers read this app's own
 * manifest meta-data.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    public static boolean checkPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchAppByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch intent, for example when the package has no launcher activity or is
        // missing, nothing happens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean checkSimejiInstalled(Context context) {
        return checkPackageInstalled(context, Constants.SIMEJI_PACKAGE_NAME);
    }

    /**
     * True when the keyboard's version code is below the one the skin server asks for
     * (GallerySupportVersionProvider saves it; 0 means no minimum).
     */
    public static boolean checkSimejiVersionBelow(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(Constants.SIMEJI_PACKAGE_NAME, 0);
            // Example: installed version 120 with a saved minimum of 130 gives true; with no saved
            // minimum, the default 0 gives false.
            return info.versionCode < CommonSharePreference.getInt(context, "key_support_keyboard_min_version", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing keyboard counts as below any minimum.
            return true;
        }
    }

    public static boolean isCurrentImeSimeji(Context context) {
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // DEFAULT_INPUT_METHOD holds a component such as package/.Class; the added slash stops a
        // longer package name with the same prefix from matching.
        return ime != null && ime.startsWith(Constants.SIMEJI_PACKAGE_NAME + "/");
    }

    public static boolean isSimejiEnabledInSettings(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (Constants.SIMEJI_PACKAGE_NAME.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void launchSimejiKeyboard(Context context) {
        launchAppByPackageName(context, Constants.SIMEJI_PACKAGE_NAME);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives a null Bundle; the empty one makes getString give
            // null and getInt give 0 for any key.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getMetaDataString(Context context, String key) {
        return getMetaData(context).getString(key);
    }

    public static int getMetaDataInt(Context context, String key) {
        return getMetaData(context).getInt(key);
    }
}
