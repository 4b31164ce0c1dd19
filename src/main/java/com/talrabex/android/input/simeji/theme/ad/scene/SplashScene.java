package com.talrabex.android.input.simeji.theme.ad.scene;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad service: it reaches no ad network and shows no ad. filter() is false, so
 * the screens skip every ad step; the activity given to setActivity is only held until released.
 */
public class SplashScene {

    /**
     * True when the ad is shown on leaving the app, false at start.
     */
    public static boolean isExit = false;

    private static SplashScene sInstance;

    private Activity mActivity;

    public static synchronized SplashScene getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashScene();
        }
        return sInstance;
    }

    /**
     * Whether ads may be shown at all.
     */
    public static boolean filter() {
        return false;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void removeActivity() {
        mActivity = null;
    }

    public void releaseAll() {
        mActivity = null;
    }

    public void preloadAd(int scene) {
    }

    public void showCacheAd() {
    }

    public boolean resumeShow() {
        return false;
    }

    public boolean interceptBackPress() {
        return false;
    }
}
