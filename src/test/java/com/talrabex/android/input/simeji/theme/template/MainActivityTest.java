/*
 * Robolectric tests of MainActivity's frame: a pager with exactly one tab, the gallery, shown over
 * a GalleryListFragment, and StatisticUtil events that are held back and only logged when the
 * screen pauses.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.TestHost;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.widget.FragmentAdapter;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startSkinServer();
    }

    @Test
    public void showsGalleryTabOverPager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPagerTabs tabs = (ViewPagerTabs) activity.findViewById(R.id.skin_view_pager_tabs);
        // One child means the gallery is the only tab, and being selected marks it as the shown
        // page.
        assertEquals(1, tabs.getChildCount());
        assertEquals(activity.getString(R.string.fragment_title_gallery), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.skin_view_pager);
        // The adapter item at the pager's current index is the page the user sees first.
        assertTrue(((FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof GalleryListFragment);
    }

    @Test
    public void batchedEventIsLoggedWhenScreenPauses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The event is only queued here, so nothing is logged before the pause.
        StatisticUtil.onEvent(999001, "test");
        assertFalse(logged("999001|test"));
        // Pausing flushes the queue, logging each event as "id|value", here "999001|test".
        controller.pause();
        assertTrue(logged("999001|test"));
    }

    /**
     * Looks for an exact message under StatisticUtil's tag; a partial match does not count.
     */
    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticUtil.TAG)) {
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }
}
