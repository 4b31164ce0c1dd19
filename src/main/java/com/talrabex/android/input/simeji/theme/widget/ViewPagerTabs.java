/*
 * Builds a row of equal-width text tabs from a FragmentAdapter and keeps it in step with a
 * ViewPager both ways: a tap sets the pager's page, and a page selection recolours the tabs. init
 * must come first, since it holds the pager and adapter the other methods use and registers the
 * internal listener. A listener given to setOnPageChangeListener is passed each pager event, after
 * the tab colours have changed for a selection.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip over MainFragment's pager: one tab per page, a tap selects its page.
 */
public class ViewPagerTabs extends LinearLayout {

    /**
     * ARGB text colours for the selected tab and for the rest.
     */
    private static final int COLOR_SELECTED = 0xFFE08A3C;
    private static final int COLOR_NORMAL = 0xFF616161;

    private ViewPager mViewPager;
    private FragmentAdapter mAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init(ViewPager viewPager, FragmentAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        // Each call to init adds one more registration of the same listener on the pager.
        viewPager.addOnPageChangeListener(mPageChangeListener);
        onViewPagerDataChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void onViewPagerDataChanged() {
        // Rebuilds every tab from scratch, so it has to be called again whenever the adapter's
        // data changes.
        removeAllViews();
        // 12 dp in pixels; at hdpi density 1.5 this is 18 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Copied into a final variable so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally: four tabs on a 360 px row get 90 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the pager's current page, which need not be page 0 when the tabs are rebuilt.
        initNormalTab(mViewPager.getCurrentItem());
    }

    /**
     * Marks the tab at position as the selected one.
     */
    public void initNormalTab(int position) {
        // A position outside 0 to count-1 leaves every tab unselected.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tabs change before the outside listener runs, so that listener already sees the
            // new selection.
            initNormalTab(position);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
}
