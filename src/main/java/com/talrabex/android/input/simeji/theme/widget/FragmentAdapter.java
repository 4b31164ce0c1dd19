/*
 * Serves a list of fragments, and a title string resource for each, to a ViewPager; position i of
 * the fragment list pairs with position i of the title ids.
 */
package com.talrabex.android.input.simeji.theme.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of MainFragment, each titled by a string resource.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private List<Fragment> mFragments = new ArrayList<>();
    private int[] mTitleIds = new int[0];

    public FragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void setData(List<Fragment> fragments, int[] titleIds) {
        // Both arrays are kept, not copied, and the pager is not told here; the caller must notify
        // the pager and call ViewPagerTabs.onViewPagerDataChanged.
        mFragments = fragments;
        mTitleIds = titleIds;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleIds needs an entry for every fragment position, or this throws
        // ArrayIndexOutOfBoundsException.
        return mContext.getString(mTitleIds[position]);
    }
}
