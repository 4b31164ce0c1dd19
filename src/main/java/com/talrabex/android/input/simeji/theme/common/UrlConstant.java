package com.talrabex.android.input.simeji.theme.common;

public class UrlConstant {

    /**
     * The skin server; the system property skin.server points the app at another one.
     */
    public static final String SKIN_SERVER = System.getProperty("skin.server", "https://skin-service.example");

    public static final String GALLERY_ONLINE_SERVER = SKIN_SERVER + "/skins/androidI18n/getSkinList";
}
