/*
 * Shows a splash image and text chosen by Constants.INPUT_TYPE_JA, starts an ad preload through
 * SplashScene, and preloads gallery data. After a delay, FinishAndStartRunnable opens MainActivity
 * and finishes this activity. The delay is 1500 ms, or 4000 ms when the fb_pid string is
 * non-empty. The static isRunning flag lets the handoff happen only once per onCreate. onStop
 * clears every pending callback on the shared handler, so leaving early cancels the handoff until
 * onStart posts it again.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.data.provider.GalleryOnlineProvider;
import com.talrabex.android.input.simeji.theme.common.data.provider.GallerySupportVersionProvider;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    /**
     * Static and bound to the main looper, so posts run on the UI thread, and removing callbacks
     * with a null token clears everything posted on it.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    public static final long DEFAULT_SPLASH_TIME = 1500;
    /**
     * 1500 + 2500 = 4000 ms.
     */
    public static final long AD_SPLASH_TIME = DEFAULT_SPLASH_TIME + 2500;
    private static boolean isRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // This is reset on each creation so that a new splash can hand off again after an earlier
        // one did.
        isRunning = true;
        initAd();
        ImageView headImgView = (ImageView) findViewById(R.id.splash_img_head);
        TextView descTv = (TextView) findViewById(R.id.desc_text);
        if (Constants.INPUT_TYPE_JA) {
            headImgView.setImageDrawable(getResources().getDrawable(R.drawable.splash_img_top_ja));
            descTv.setText(getResources().getString(R.string.splash_desc_text_ja));
        } else {
            headImgView.setImageDrawable(getResources().getDrawable(R.drawable.splash_img_top));
            descTv.setText(getResources().getString(R.string.splash_desc_text));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so these preloads and the delayed
        // post repeat; onStop has removed the earlier post.
        GalleryOnlineProvider.preload(getApplicationContext());
        if (!Constants.INPUT_TYPE_JA) {
            GallerySupportVersionProvider.checkSupportVersion(getApplicationContext());
        }
        String fbPid = getResources().getString(R.string.fb_pid);
        // An empty fb_pid gives 1500 ms; any other value gives 4000 ms.
        sHandler.postDelayed(new FinishAndStartRunnable(this), TextUtils.isEmpty(fbPid) ? DEFAULT_SPLASH_TIME : AD_SPLASH_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.enableBatchMode();
        StatisticUtil.onEvent(100001);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.sendRealLog(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sHandler.removeCallbacksAndMessages(null);
    }

    public static class FinishAndStartRunnable implements Runnable{
        /**
         * The weak reference keeps a pending post from holding the activity in memory.
         */
        private WeakReference<SplashActivity> mActivityRef;

        public FinishAndStartRunnable(SplashActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity activity = mActivityRef.get();
            if (activity != null) {
                Context context = activity.getApplicationContext();
                if (context != null) {
                    finishAndStart(mActivityRef);
                }
            }
        }
    }

    private void initAd() {
        SplashScene startSplashScene = SplashScene.getInstance(getApplicationContext());
        if (SplashScene.filter()) {
            // Marks the start path, the opposite of the value MainActivity sets on back press.
            SplashScene.isExit = false;
            startSplashScene.setActivity(this);
            startSplashScene.preloadAd(AdConsts.AdScene.SPLASH_START);
        }
    }

    public static void finishAndStart(WeakReference<SplashActivity> activityRef) {
        SplashActivity activity = activityRef.get();
        // Returns if the activity was collected or the handoff already ran, so repeated posts
        // start MainActivity only once.
        if (activity == null || !isRunning) {
            return;
        }
        // MainActivity is started before this activity finishes.
        MainActivity.start(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
        // This undoes the setActivity call made in initAd.
        SplashScene.getInstance(activity).removeActivity();
        isRunning = false;
    }

}
