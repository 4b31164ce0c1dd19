/*
 * Sends the user to a package's store page through a market: view intent; the keyboard app's page
 * is the one used.
 */
package com.talrabex.android.input.simeji.theme.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadUtil {

    /**
     * Opens the store page of the package, with the referrer when one is given.
     */
    public static void jumpToGooglePlay(Context context, String packageName, String referrer) {
        String url = "market://details?id=" + packageName;
        if (referrer != null) {
            // Uri.encode escapes the referrer so it stays one query value: "a b" becomes
            // "&referrer=a%20b".
            url += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity Context, such as the Application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void downloadSimejiKeyboardFromGP(Context context) {
        jumpToGooglePlay(context, Constants.SIMEJI_PACKAGE_NAME, null);
    }
}
