package com.talrabex.android.input.simeji.theme.ad;

public class AdConsts {

    /**
     * Where an ad is asked for.
     */
    public static class AdScene {
        public static final int SPLASH_START = 1;
        public static final int SPLASH_RESUME = 2;
        public static final int CLICK_ACTIVE = 3;
    }
}
