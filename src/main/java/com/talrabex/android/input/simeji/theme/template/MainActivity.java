/*
 * Hosts a single MainFragment in the fragment container and wires the shared SplashScene singleton
 * into the activity lifecycle. On resume and on back press it may show a cached ad, and on destroy
 * it releases the scene. onPause flushes statistics and marks the app as no longer on its first
 * start, so later resumes can take the ad branch. Other code opens this screen through start(), as
 * SplashActivity does once its delay ends.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        showTab();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.enableBatchMode();
        SplashScene exitSplashScene = SplashScene.getInstance(getApplicationContext());
        // Both checks must pass, and resumeShow() is only called when filter() is true.
        if (SplashScene.filter() && exitSplashScene.resumeShow()) {
            if (!CommonSharePreference.isFirstStart()) {
                exitSplashScene.showCacheAd();
                // Right after the cached ad is shown, a new load is requested under the
                // SPLASH_RESUME scene.
                exitSplashScene.preloadAd(AdConsts.AdScene.SPLASH_RESUME);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SplashScene exitSplashScene = SplashScene.getInstance(getApplicationContext());
        if(SplashScene.filter() && exitSplashScene.interceptBackPress()) {
            // The flag is set before showCacheAd runs, and super.onBackPressed still runs
            // afterwards either way, so the back press is never consumed here.
            SplashScene.isExit = true;
            exitSplashScene.showCacheAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.sendRealLog(this, true);
        // This runs after the log is sent, so from the next onResume on the first-start check is
        // false.
        CommonSharePreference.setNonFirstStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashScene.getInstance(getApplicationContext()).releaseAll();
    }

    private void showTab() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored by tag after recreation is reused rather than a second one being
        // added.
        MainFragment mainFragment = (MainFragment) fragmentManager.findFragmentByTag(MainFragment.TAG);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        // Pending transactions are flushed before isAdded is read, so the add-or-show choice works
        // from committed state.
        fragmentManager.executePendingTransactions();
        if (!mainFragment.isAdded()) {
            // commitAllowingStateLoss does not throw if state was already saved, but the commit
            // can then be lost on restore.
            fragmentManager.beginTransaction().add(R.id.fragment_container, mainFragment, MainFragment.TAG).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(mainFragment).commitAllowingStateLoss();
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start this, and CLEAR_TOP removes activities
        // stacked above an existing MainActivity in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
