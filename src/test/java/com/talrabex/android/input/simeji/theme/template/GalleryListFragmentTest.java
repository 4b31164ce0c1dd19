package com.talrabex.android.input.simeji.theme.template;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.TestHost;
import com.talrabex.android.input.simeji.theme.common.CommonSharePreference;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.baidu.simeji.common.util.WorkerThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryListFragmentTest {

    /**
     * Package-name prefix that the installed-theme and store-link checks add to "sakura" and
     * "neko".
     */
    private static final String PREFIX = "com.talrabex.android.input.simeji.global.theme.";

    private Application mApp;
    /**
     * mActivity and mList are set by openGallery, or by hand in the stop/start test, and titles()
     * reads mList, so one of the two must run first.
     */
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        // Calling this again inside a test, after setSkins("[]"), is what lets a later reload find
        // rows again.
        TestHost.startSkinServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    private void openGallery() {
        // setup() runs the activity through create, start and resume, so the first page request is
        // already started here but its rows come later.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.gallery_list);
    }

    private List<String> titles() {
        ListAdapter adapter = mList.getAdapter();
        List<String> titles = new ArrayList<>();
        // Adapter positions count the header rows, so the loop starts after them; with the one
        // header this list has, positions 1 to 4 are Sakura, Neko, Ocean and Panda.
        for (int i = mList.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // A null convertView inflates a fresh row each time, so the title comes from the
            // current data and never from a recycled view.
            View row = adapter.getView(i, null, mList);
            titles.add(((TextView) row.findViewById(R.id.item_stamp_title)).getText().toString());
        }
        return titles;
    }

    private void openGalleryAndWait() throws Exception {
        openGallery();
        // Four titles is the full result of both pages, so this waits until page 2 has landed too.
        TestHost.waitFor(() -> titles().size() == 4);
    }

    @Test
    public void loadsPagesUntilTotalPageWithoutOwnAndPackagelessEntries() throws Exception {
        // Page 1 leaves two rows, so the list is near its end and asks for page 2 at once.
        openGalleryAndWait();
        assertEquals(Arrays.asList("Sakura", "Neko", "Ocean", "Panda"), titles());

        // A third page now on the server is never asked for: total_page was 2.
        StringBuilder skins = new StringBuilder("[");
        // Twelve skins at SkinServer's four per page would give (12 + 3) / 4 = 3 pages, so page 3
        // now exists and would add rows T8 to T11 if it were asked for.
        for (int i = 0; i < 12; i++) {
            skins.append(i == 0 ? "" : ",").append("{\"title\":\"T").append(i).append("\",\"package\":\"p")
                    .append(i).append("\",\"apk_preview_img\":\"{server}/p.png\"}");
        }
        TestHost.setSkins(skins.append("]").toString());
        // Scrolling to row 3 puts the list near its end again, the state that asked for page 2
        // before.
        mList.setSelection(3);
        ShadowLooper.idleMainLooper();
        // The sleep gives a background request time to finish, and the second idle delivers any
        // result to the list before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Sakura", "Neko", "Ocean", "Panda"), titles());
    }

    @Test
    public void stopWithPageRequestPendingThenStartLoadsAgain() throws Exception {
        // The worker threads are held busy, so page 1 is still pending when the screen stops.
        final CountDownLatch busy = new CountDownLatch(1);
        // The stub pool has exactly two threads, so two blocking tasks fill it and the gallery's
        // page request must queue behind them.
        for (int i = 0; i < 2; i++) {
            WorkerThreadPool.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the pool thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }, true);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        // Released only after stop, so the queued request can run while the screen is stopped; the
        // test only requires that four rows appear after the resume.
        busy.countDown();
        controller.start().resume();
        mActivity = controller.get();
        // Looked up again by hand because openGallery, which would build a second activity, is not
        // used here.
        mList = (ListView) mActivity.findViewById(R.id.gallery_list);
        TestHost.waitFor(() -> titles().size() == 4);
    }

    @Test
    public void emptyGalleryShowsRetryWhoseButtonLoadsAgain() throws Exception {
        // With no skins the server finds (0 + 3) / 4 = 0 pages, so page 1 is out of range and it
        // answers errno 1 with no data.
        TestHost.setSkins("[]");
        openGallery();
        final View refreshView = mActivity.findViewById(R.id.refresh_view);
        View refreshingView = mActivity.findViewById(R.id.refreshing_view);
        // Right after setup the loading view is up, because the failing reply has not arrived yet.
        assertEquals(View.VISIBLE, refreshingView.getVisibility());
        TestHost.waitFor(() -> refreshView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refreshingView.getVisibility());

        TestHost.startSkinServer();
        mActivity.findViewById(R.id.refresh_btn).performClick();
        // The click hides the retry view at once, before any new page is fetched.
        assertEquals(View.GONE, refreshView.getVisibility());
        TestHost.waitFor(() -> titles().size() == 4);
    }

    @Test
    public void tappingRowLaunchesInstalledThemeElseOpensStore() throws Exception {
        // Only sakura is installed, so its row and neko's row take the two different paths.
        TestHost.installApp(PREFIX + "sakura", 1);
        openGalleryAndWait();

        // Position 1 is the first row after the header, Sakura; an installed theme gets a launch
        // intent for its own package.
        mList.getAdapter().getView(1, null, mList).performClick();
        assertEquals(PREFIX + "sakura", shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());

        mList.getAdapter().getView(2, null, mList).performClick();
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PREFIX + "neko", store.getDataString());
    }

    @Test
    public void applyAsksForKeyboardThenBroadcastsTheme() throws Exception {
        openGalleryAndWait();
        View apply = mActivity.findViewById(R.id.gallery_list_preview_btn);

        // No keyboard package is installed yet in this test, so the first click shows the install
        // prompt.
        apply.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallPopupWindow);
        ShadowDialog.getLatestDialog().dismiss();

        // With the stored minimum at 520, version 519 is too old and a dialog shows again instead
        // of the keyboard opening.
        CommonSharePreference.saveInt(mApp, "key_support_keyboard_min_version", 520);
        TestHost.installApp(Constants.SIMEJI_PACKAGE_NAME, 519);
        apply.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Version 520 equals the minimum and passes, so the minimum is inclusive: the keyboard app
        // is launched and no dialog shows.
        TestHost.installApp(Constants.SIMEJI_PACKAGE_NAME, 520);
        apply.performClick();
        assertEquals(Constants.SIMEJI_PACKAGE_NAME, shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Only once the keyboard is current does the click broadcast the theme instead of opening
        // the keyboard app.
        TestHost.setKeyboardCurrent(true);
        apply.performClick();
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        // The newest broadcast is the apply one; earlier entries in the list may come from other
        // steps.
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.ACTION_APPLY_THEME, intent.getAction());
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals(mApp.getPackageName(), bundle.getString("theme_extpackage"));
        assertEquals("Shiba", bundle.getString("theme_name"));
        assertEquals("shiba", bundle.getString("theme_id"));
        assertEquals(1, bundle.getInt("theme_version"));
        assertEquals("global_theme_shiba", bundle.getString("theme_key"));
        // The button stays disabled and the progress bar shows until the keyboard's reply arrives.
        assertFalse(apply.isEnabled());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void keyboardReplyEndsApplyWithToastOrOpensKeyboard() throws Exception {
        // Installed and current from the start, so the first click goes straight to the apply
        // broadcast.
        TestHost.installApp(Constants.SIMEJI_PACKAGE_NAME, 600);
        TestHost.setKeyboardCurrent(true);
        openGalleryAndWait();
        View apply = mActivity.findViewById(R.id.gallery_list_preview_btn);
        apply.performClick();

        // Stands in for the keyboard's reply; the looper idle delivers it to the screen's
        // receiver.
        mApp.sendBroadcast(new Intent(ThemeBroadcastReceiver.FILTER_ACTION_FROM_EXTBROACAST));
        ShadowLooper.idleMainLooper();
        assertTrue(apply.isEnabled());
        assertEquals(View.GONE, mActivity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Shiba applied", ShadowToast.getTextOfLatestToast());

        // If the keyboard is no longer current when the reply comes, the reply opens the keyboard
        // app instead of showing the toast.
        TestHost.setKeyboardCurrent(false);
        mApp.sendBroadcast(new Intent(ThemeBroadcastReceiver.FILTER_ACTION_FROM_EXTBROACAST));
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.SIMEJI_PACKAGE_NAME, shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
    }
}
