/*
 * Builds a tabbed gallery screen with one page: initFragments fills mFragments with a
 * GalleryListFragment, and FragmentAdapter pairs it with title resources chosen by
 * Constants.INPUT_TYPE_JA. ViewPagerTabs follows the ViewPager. The selected page lives in the
 * static sCurrentPage, which is shared by every instance. It is read from the activity intent's
 * TAB_PAGE extra when the view is created and written back there on each selection, so a recreated
 * view returns to the same tab. mObserver, registered on the adapter, rebuilds the tabs when the
 * data changes and is unregistered in onDestroy.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.components.BaseFragment;
import com.talrabex.android.input.simeji.theme.widget.FragmentAdapter;
import com.talrabex.android.input.simeji.theme.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    public static final String TAG = MainFragment.class.getName();
    public static final String TAB_PAGE = "tab_page";

    /**
     * Tab index, equal to the page's position in mFragments and in the title arrays.
     */
    public static final int TAB_GELLERY = 0;

    /**
     * Static, so the value outlives a single fragment instance for the life of the process.
     */
    private static int sCurrentPage = TAB_GELLERY;

    /**
     * Holds one title per page, in the same order as mFragments. The _JA array below is used
     * instead when INPUT_TYPE_JA is set.
     */
    private static final int[] FRAGMENT_TITLES = {
            R.string.fragment_title_gallery,
    };
    private static final int[] FRAGMENT_TITLES_JA = {
            R.string.fragment_title_gallery_ja,
    };

    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPagerTabs mViewPagerTabs;
    private FragmentAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is filled before setData receives it.
        initFragments();
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The extra falls back to TAB_GELLERY when it is absent, overwriting whatever the
                // static held.
                sCurrentPage = intent.getIntExtra(TAB_PAGE, TAB_GELLERY);
            }
        }
        mViewPager = (ViewPager) view.findViewById(R.id.skin_view_pager);
        mViewPagerTabs = (ViewPagerTabs) view.findViewById(R.id.skin_view_pager_tabs);
        // The child manager is used because the pages are nested inside this fragment.
        mAdapter = new FragmentAdapter(getChildFragmentManager(), getContext());
        if (Constants.INPUT_TYPE_JA) {
            mAdapter.setData(mFragments, FRAGMENT_TITLES_JA);
        } else {
            mAdapter.setData(mFragments, FRAGMENT_TITLES);
        }
        mViewPagerTabs.init(mViewPager, mAdapter);
        mViewPagerTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only TAB_GELLERY is mapped. Any other position leaves sCurrentPage unchanged.
                switch (position) {
                    case TAB_GELLERY:
                        sCurrentPage = TAB_GELLERY;
                        break;
                }

                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        // Storing the choice in the activity's intent is what lets the next
                        // onViewCreated restore it.
                        intent.putExtra(TAB_PAGE, sCurrentPage);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(mAdapter);

        // Called after setAdapter so the index refers to loaded pages; with the single page the
        // value is 0.
        mViewPager.setCurrentItem(sCurrentPage);
        mViewPager.setOffscreenPageLimit(2);
        // The observer is registered last, so setData and setAdapter above do not trigger it; its
        // first onChanged comes from onResume.
        mAdapter.registerDataSetObserver(mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyDataSetChanged fires mObserver.onChanged, which rebuilds the tabs for sCurrentPage
        // before the pager is moved there.
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(sCurrentPage);
    }

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // This guards against notifications arriving while the tabs view is not set.
            if (mViewPagerTabs != null) {
                mViewPagerTabs.onViewPagerDataChanged();
                mViewPagerTabs.initNormalTab(sCurrentPage);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            if (mViewPagerTabs != null) {
                // Unlike onChanged, this does not re-select a tab.
                mViewPagerTabs.onViewPagerDataChanged();
            }
        }

    };

    private void initFragments() {
        // Clearing first stops a recreated view from appending a second copy of each page.
        mFragments.clear();
        Fragment galleryListFragment = GalleryListFragment.obtainFragment();
        mFragments.add(galleryListFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void notifyDataSetChanged() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null if onDestroy runs without the view ever having been created.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
