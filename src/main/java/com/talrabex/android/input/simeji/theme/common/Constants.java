package com.talrabex.android.input.simeji.theme.common;

public class Constants {

    /**
     * False for this global theme; the _ja resources serve the Japanese build.
     */
    public static final boolean INPUT_TYPE_JA = false;

    /**
     * The keyboard app: this theme's package prefix before ".global.theme.shiba".
     */
    public static final String SIMEJI_PACKAGE_NAME = "com.talrabex.android.input.simeji";

    /**
     * Broadcast that asks the keyboard to apply a theme; the keyboard answers with
     * ThemeBroadcastReceiver.FILTER_ACTION_FROM_EXTBROACAST.
     */
    public static final String ACTION_APPLY_THEME = SIMEJI_PACKAGE_NAME + ".action.APPLY_THEME";
}
