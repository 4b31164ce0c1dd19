/*
 * Robolectric tests of SplashActivity: its text and header image, the hand-off to MainActivity
 * after 1500 ms of looper time, the keyboard minimum version saved from the skin server while the
 * splash runs, and GalleryOnlineProvider's preload running over a list that holds a skin with no
 * preview image.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.TestHost;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.data.provider.GalleryOnlineProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startSkinServer();
    }

    @Test
    public void showsHeaderThenOpensMainAfterSplashTime() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(activity.getString(R.string.splash_desc_text),
                ((TextView) activity.findViewById(R.id.desc_text)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.splash_img_head)).getDrawable());

        // 1400 ms of looper time is short of the splash delay, so nothing is started and the
        // activity is not finishing yet.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Another 100 ms brings the total to 1500 ms, which is enough to start MainActivity and
        // finish the splash.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesKeyboardVersionTheServerAsksFor() throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The stored value reads 0 until the server's reply is saved; the test waits for the 520
        // it expects from the server data.
        TestHost.waitFor(() -> CommonSharePreference.getInt(activity, "key_support_keyboard_min_version", 0) == 520);
    }

    @Test
    public void preloadSkipsSkinWithoutPreviewImage() throws Exception {
        // The first skin lacks apk_preview_img; SkinServer replaces {server} in the second with
        // its own base URL.
        TestHost.setSkins("[{\"title\":\"No image\",\"package\":\"p\"},"
                + "{\"title\":\"Sakura\",\"package\":\"s\",\"apk_preview_img\":\"{server}/s.png\"}]");
        // Runs the preload on the test thread with no assertion, so the test passes as long as
        // run() returns without throwing.
        new GalleryOnlineProvider.PreloadRunnable(RuntimeEnvironment.getApplication()).run();
    }
}
