/*
 * Puts a gallery entry's preview image into a SimpleDraweeView, which needs Fresco to be
 * initialised by App first.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

public class GalleryImageHelper {

    /**
     * Shows the entry's preview image, the one GalleryOnlineProvider.preload warms.
     */
    public static void loadStampIcon(JSONObject json, SimpleDraweeView icon) {
        String url = json.optString("apk_preview_img", null);
        // An entry with a missing or empty apk_preview_img leaves whatever image the view held
        // before.
        if (!TextUtils.isEmpty(url)) {
            icon.setImageURI(Uri.parse(url));
        }
    }
}
