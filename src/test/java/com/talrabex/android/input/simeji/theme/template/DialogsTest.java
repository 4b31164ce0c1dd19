/*
 * Checks the two dialogs used by MainActivity, on an activity built against TestHost's local skin
 * server. Both buttons of the install dialog close it, only install starts an activity, and its
 * URI is the keyboard's store page with no referrer. The apply dialog has to ignore a touch
 * outside it even when cancel-on-outside-touch is turned on.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.TestHost;
import com.talrabex.android.input.simeji.theme.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so skin.server is already set when the app first
        // reads it.
        TestHost.startSkinServer();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void installOpensKeyboardStorePageAndNoOnlyCloses() {
        InstallPopupWindow dialog = new InstallPopupWindow(mActivity);
        dialog.show();
        dialog.findViewById(R.id.action_no).performClick();
        assertFalse(dialog.isShowing());
        // Nothing started after the no button means that button only dismisses.
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());

        dialog.show();
        dialog.findViewById(R.id.action_install).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        // No referrer is added, so the URI ends at the package name.
        assertEquals("market://details?id=" + Constants.SIMEJI_PACKAGE_NAME, store.getDataString());
    }

    @Test
    public void applyPopupClosesOnlyByItsCloseButton() {
        ApplyThemePopupWindow dialog = new ApplyThemePopupWindow(mActivity);
        // Turned on explicitly so the test shows the dialog itself refuses outside touches, and
        // not just a default setting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        long now = SystemClock.uptimeMillis();
        // The point -50,-50 lies outside the dialog window; a down followed by an up there makes
        // one full tap.
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -50, -50, 0));
        dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.action_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
