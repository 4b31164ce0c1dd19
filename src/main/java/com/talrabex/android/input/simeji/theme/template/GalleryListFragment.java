/*
 * Shows a scrolling list of entries, each naming an app package, fetched page by page from
 * GalleryOnlineProvider under a header whose banner and button apply this package's theme. onStart
 * registers the broadcast listener and the data observer, resets to an empty list and asks for
 * page 1. Each response reaches mOnlineObserver, which appends entries to mOnlineData and gives
 * StampListAdapter a fresh copy, and scrolling near the end asks for the next page. One shared
 * click listener tells the apply controls, the retry button and list cells apart by view id and
 * tag. An apply click sends a broadcast and waits for onReceiver, while an empty result posts
 * RefreshRunnable, which swaps the loading view for a retry view after a delay.
 */
package com.talrabex.android.input.simeji.theme.template;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.simeji.global.theme.shiba.R;
import com.talrabex.android.input.simeji.theme.ad.AdConsts;
import com.talrabex.android.input.simeji.theme.ad.scene.SplashScene;
import com.talrabex.android.input.simeji.theme.common.Constants;
import com.talrabex.android.input.simeji.theme.common.DownloadUtil;
import com.talrabex.android.input.simeji.theme.common.Utils;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.talrabex.android.input.simeji.theme.common.data.provider.GalleryOnlineProvider;
import com.talrabex.android.input.simeji.theme.common.statistic.StatisticUtil;
import com.talrabex.android.input.simeji.theme.components.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListFragment extends BaseFragment implements IBroadcastListener{
    public static final String TAG = GalleryListFragment.class.getName();

    /**
     * Header controls that the apply click disables or covers with the progress bar, and that
     * onReceiver restores.
     */
    private View mBanner;
    private Button mApplyBtn;
    private ProgressBar mProgressBar;

    /**
     * Retry view (holding mRefreshBtn) and loading view; the code below makes at most one of the
     * two visible at a time, and both are null before onCreateView.
     */
    private TextView mRefreshBtn;
    private View mRefreshView;
    private View mRefreshingView;

    private StampListAdapter mAdapter;
    private ListView mListView;

    /**
     * Created in onStart and set to null in onStop; refresh() does nothing while it is null.
     */
    private GalleryOnlineProvider mProvider;

    /**
     * Paging state: mCurrentPage counts pages already received and mTotalPage is the total_page
     * last reported by a response (default 1), so refresh() asks for mCurrentPage + 1 only while
     * that stays within range.
     */
    private int mTotalPage = 1;
    private int mCurrentPage = 0;
    /**
     * True from a request until its response reaches mOnlineObserver or onStop runs, so scroll
     * callbacks that fire in quick succession send just one request.
     */
    private boolean mRefreshing = false;
    /**
     * Every accepted entry from all received pages, in arrival order; replaced by an empty array
     * on each onStart.
     */
    private JSONArray mOnlineData;
    /**
     * Delay in milliseconds before an empty result turns the loading view into the retry view.
     */
    public static final int REFRESHING_TIME = 3000;

    /**
     * Returns a new instance on each call, with no arguments set.
     */
    public static Fragment obtainFragment() {
        return new GalleryListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unRegisterListener in onStop.
        ThemeBroadcastReceiver.registerListener(this);

        //init provider
        if(mProvider == null) {
            // onStop drops the provider, so after every stop a new one is built here.
            mProvider = new GalleryOnlineProvider();
        }

        mProvider.registerDataObserver(mOnlineObserver);

        // Each start discards loaded entries and reloads from the first page.
        mCurrentPage = 0;
        mOnlineData = new JSONArray();
        // The adapter exists only after onCreateView; when the view was kept across a stop, it is
        // emptied here as well.
        if(mAdapter != null) {
            mAdapter.setData(mOnlineData);
            mAdapter.notifyDataSetChanged();
        }

        // Show the loading view, not the retry view, while the first page is requested.
        if(mRefreshView != null) {
            mRefreshView.setVisibility(View.GONE);
        }

        if(mRefreshingView != null) {
            mRefreshingView.setVisibility(View.VISIBLE);
        }

        // Sends page 1, because mCurrentPage is 0 and mRefreshing was either cleared in onStop or
        // never set.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Nulling the provider turns refresh() into a no-op until the next onStart, including
        // calls from late scroll callbacks. A pending response is never delivered, so the request
        // in flight ends here and the next onStart can refresh.
        ThemeBroadcastReceiver.unRegisterListener();

        if(mProvider != null) {
            mProvider.unregisterDataObserver(mOnlineObserver);
            mProvider = null;
            mRefreshing = false;
        }
    }

    /**
     * Builds the list with the header as its first row, so ListView positions are one ahead of
     * adapter rows; clicks read data indexes from view tags, so that offset never reaches
     * onListItemClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // header
        View headerView = inflater.inflate(R.layout.gallery_list_header_view, null, false);

        TextView guess = (TextView) headerView.findViewById(R.id.guess);
        mBanner = headerView.findViewById(R.id.gallery_list_banner);
        mBanner.setOnClickListener(mOnClickListener);
        mApplyBtn = (Button) headerView.findViewById(R.id.gallery_list_preview_btn);
        mApplyBtn.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
        // Stays hidden until the click listener sends an apply broadcast.
        mProgressBar.setVisibility(View.GONE);

        // content
        View root = inflater.inflate(R.layout.layout_gallery_list, container, false);

        mRefreshView = root.findViewById(R.id.refresh_view);
        mRefreshBtn = (TextView) mRefreshView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        mRefreshView.setVisibility(View.GONE);

        mRefreshingView = root.findViewById(R.id.refreshing_view);
        mRefreshingView.setVisibility(View.GONE);

        TextView retryTip = (TextView) root.findViewById(R.id.retry_tip);
        TextView refreshingText = (TextView) root.findViewById(R.id.refreshing_text);

        final Resources resources = getContext().getResources();
        // Japanese and default strings come from parallel resource sets, chosen by the same flag
        // that sets the adapter's column count.
        if(Constants.INPUT_TYPE_JA) {
            guess.setText(resources.getString(R.string.gallery_list_text_guess_ja));
            mApplyBtn.setText(resources.getString(R.string.gallery_list_preview_bottom_btn_text_ja));

            retryTip.setText(resources.getString(R.string.gallery_refreshing_text_ja));
            mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn_ja));
            refreshingText.setText(resources.getString(R.string.gallery_refreshing_text_ja));
        } else {
            guess.setText(getContext().getResources().getString(R.string.gallery_list_text_guess));
            mApplyBtn.setText(resources.getString(R.string.gallery_list_preview_bottom_btn_text));

            retryTip.setText(resources.getString(R.string.gallery_refreshing_text));
            mRefreshBtn.setText(resources.getString(R.string.gallery_refresh_btn));
            refreshingText.setText(resources.getString(R.string.gallery_refreshing_text));
        }

        mListView = (ListView) root.findViewById(R.id.gallery_list);
        // Added before setAdapter, which older platform versions require for header views.
        mListView.addHeaderView(headerView);

        mAdapter = new StampListAdapter(getActivity(), mOnClickListener);

        // On first creation this runs before onStart, so mOnlineData is still null and setData
        // ignores it; onStart then supplies the empty array.
        mAdapter.setData(mOnlineData);

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header row. Example: 11 items (header plus 10 rows),
                // first visible 5 and 4 visible gives 9 >= 9, so the next page is requested;
                // refresh() itself drops the call while a request is pending or once all pages are
                // in.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    refresh();
                }
            }
        });
		
		return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Rebinds the rows when the fragment is both marked visible to the user and actually
        // shown.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isVisible()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * list item click
     *
     * @param index
     */
    private void onListItemClick(int index) {
        // index is a position in mOnlineData taken from the clicked view's tag, not a ListView
        // position; it is range-checked because tags are written at bind time and onStart can
        // replace mOnlineData.
        final Context context = getActivity();
        if (context == null || mOnlineData == null) {
            return;
        }

        if (index < 0 || index >= mOnlineData.length()) {
            return;
        }

        JSONObject json = null;
        try {
            json = mOnlineData.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }

        // Entries without a package name do nothing on click.
        String gpPackageName = json.optString("package", null);
        if (TextUtils.isEmpty(gpPackageName)) {
            return;
        }

        StatisticUtil.onEvent(200001, gpPackageName);

        // Opens the app if it is installed, otherwise its store page, and records the branch taken
        // under its own event code.
        if (!TextUtils.isEmpty(gpPackageName) && Utils.checkPackageInstalled(getContext(), gpPackageName)) {
            Utils.launchAppByPackageName(getContext(), gpPackageName);
            StatisticUtil.onEvent(200004, gpPackageName);
        } else {
            DownloadUtil.jumpToGooglePlay(getContext(), gpPackageName, null);
            StatisticUtil.onEvent(200003, gpPackageName);
        }
    }

    /**
     * Listener callback that ends the wait started by the apply click: it hides the progress bar
     * and re-enables both controls. When the keyboard app checked by Utils is the current input
     * method and enabled in settings, a cached splash ad may show if SplashScene.filter() allows
     * it, the next ad is preloaded and a toast is shown; otherwise the keyboard is launched.
     * Either branch logs an event.
     */
    @Override
    public void onReceiver() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mApplyBtn != null) {
            mApplyBtn.setEnabled(true);
        }

        if (mBanner != null) {
            mBanner.setEnabled(true);
        }

        if (Utils.isCurrentImeSimeji(getContext()) && Utils.isSimejiEnabledInSettings(getContext())) {
            SplashScene splashAd = SplashScene.getInstance(getContext());
            if (SplashScene.filter()) {
                splashAd.showCacheAd();
                splashAd.preloadAd(AdConsts.AdScene.CLICK_ACTIVE);
            }
            showToast();
            StatisticUtil.onEvent(200002, "yes");
        } else {
            Utils.launchSimejiKeyboard(getContext());
            StatisticUtil.onEvent(200002, "no");
        }
    }

    /**
     * Adapter over its own copy of the entries; in Japanese mode each row shows two cells,
     * otherwise each row shows one item.
     */
    private static class StampListAdapter extends BaseAdapter {

        /**
         * Entries per row, fixed at class load from the same flag that picks the row layout and
         * holder in getView.
         */
        private static final int COLUMN_COUNT = Constants.INPUT_TYPE_JA ? 2 : 1;

        private Context mContext;
        private JSONArray mData;
        private View.OnClickListener mOnClickListener;


        public StampListAdapter(Context context, View.OnClickListener onClickListener) {
            mContext = context;
            mOnClickListener = onClickListener;
        }


        /**
         * Copies data into a new array, so later appends to the fragment's array show only after
         * setData is called again. The adapter's copy is never the caller's array, so the identity
         * check in effect only skips null, and every other call rebuilds and notifies. A
         * JSONException stops the copy at the first non-object entry and keeps the entries before
         * it.
         */
        public void setData(JSONArray data) {
            if (mData != data && data != null) {
                try {
                    mData = new JSONArray();

                    for(int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        mData.put(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Rounds up to whole rows: 5 entries with 2 columns give (5 + 1) / 2 = 3 rows, the
            // last one half empty; with 1 column the count equals the entry count.
            return mData != null ? (mData.length() + COLUMN_COUNT - 1) / COLUMN_COUNT : 0;
        }


        @Override
        public JSONObject getItem(int position) {
            // Rows are not mapped to objects; clicks read the data index from view tags instead.
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Reuses convertView through the holder stored as its plain tag; the cast relies on
         * recycled views coming from the same branch of the language flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(Constants.INPUT_TYPE_JA) {
                StampListViewJaHolder viewHolder;
                if (convertView == null) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_ja, parent, false);
                    viewHolder = new StampListViewJaHolder(view, mOnClickListener);
                } else {
                    viewHolder = (StampListViewJaHolder) convertView.getTag();
                }

                bindViewJa(viewHolder, position);

                return viewHolder.mView;
            } else {
                StampListViewHolder viewHolder;
                if (convertView == null) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false);
                    viewHolder = new StampListViewHolder(view, mOnClickListener);
                } else {
                    viewHolder = (StampListViewHolder) convertView.getTag();
                }

                bindView(viewHolder, position);

                return viewHolder.mView;
            }
        }


        /**
         * Single-column binding, where position is the data index itself.
         */
        protected void bindView(final StampListViewHolder viewHolder, int position) {
            try {
                JSONObject json = mData.getJSONObject(position);
                if(json == null) {
                    return;
                }

                // Every row shows the download icon; the apply icon is hidden but still tagged
                // with its position.
                viewHolder.download.setVisibility(View.VISIBLE);
                viewHolder.apply.setVisibility(View.GONE);
                viewHolder.apply.setTag(position);

                // getString throws when title is missing, and the catch below then skips the icon
                // and the click tag for this row.
                String title = json.getString("title");
                viewHolder.title.setText(title);

                GalleryImageHelper.loadStampIcon(json, viewHolder.icon);

                // The keyed tag is separate from the plain tag that holds the holder, so both
                // coexist on the same view.
                viewHolder.mView.setTag(R.id.tag_item_click, position);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Row position p covers entries from p * COLUMN_COUNT up to the next row's start. With 5
         * entries, row 2 maps to indexes 4 and 5; index 5 is past the end, so that cell's title
         * and icon are hidden. The local index is the cell slot within the row.
         */
        protected void bindViewJa(final StampListViewJaHolder viewHolder, int position) {
            try {
                int startIndex = position * COLUMN_COUNT;
                for(int i = startIndex; i < startIndex + COLUMN_COUNT; i++) {
                    int index = i - startIndex;
                    if(i >= mData.length()) {
                        viewHolder.titles[index].setVisibility(View.INVISIBLE);
                        viewHolder.icons[index].setVisibility(View.INVISIBLE);
                    } else {
                        JSONObject json = mData.getJSONObject(i);
                        if(json == null) {
                            viewHolder.titles[index].setVisibility(View.INVISIBLE);
                            viewHolder.icons[index].setVisibility(View.INVISIBLE);
                            return;
                        } else {
                            viewHolder.titles[index].setVisibility(View.VISIBLE);
                            viewHolder.icons[index].setVisibility(View.VISIBLE);
                        }

                        String title = json.getString("title");
                        viewHolder.titles[index].setText(title);

                        GalleryImageHelper.loadStampIcon(json, viewHolder.icons[index]);

                        // The cell's frame carries the data index that the shared click listener
                        // passes to onListItemClick.
                        viewHolder.frameLayouts[index].setTag(R.id.tag_item_click, i);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Finds both cells through the parallel id arrays, wires their frames to the shared
         * listener and sizes the icons from the screen width.
         */
        public static class StampListViewJaHolder {
            public static final int[] titleIds = {R.id.item_stamp_title_1, R.id.item_stamp_title_2};
            public static final int[] iconIds = {R.id.item_stamp_icon_1, R.id.item_stamp_icon_2};
            public static final int[] layoutIds = {R.id.item_1, R.id.item_2};

            public View mView;
            public TextView[] titles;
            public SimpleDraweeView[] icons;
            public FrameLayout[] frameLayouts;

            public StampListViewJaHolder(View view, View.OnClickListener onClickListener) {
                mView = view;
                // Stored as the plain tag so getView can recover this holder from a recycled view.
                mView.setTag(this);

                titles = new TextView[titleIds.length];
                icons = new SimpleDraweeView[titleIds.length];
                frameLayouts = new FrameLayout[titleIds.length];

                WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                // The 8.67dp gap in pixels, rounded to the nearest pixel by adding 0.5 before
                // truncation; three gaps are taken off the screen width before halving. Example at
                // 1080 px wide and density 3: the gap is 26, so the cell width is (1080 - 78) / 2
                // = 501.
                int spacePx = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.67f, view.getContext().getResources().getDisplayMetrics()) + 0.5f);
                int width = (wm.getDefaultDisplay().getWidth() - spacePx * 3) / 2;

                for(int i = 0; i < titleIds.length; i++) {
                    titles[i] = (TextView) view.findViewById(titleIds[i]);
                    icons[i] = (SimpleDraweeView) view.findViewById(iconIds[i]);
                    frameLayouts[i] = (FrameLayout) view.findViewById(layoutIds[i]);
                    frameLayouts[i].setOnClickListener(onClickListener);

                    // 设置子view的宽高
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icons[i].getLayoutParams();
                    params.width = width;
                    // Icons keep a 61:100 height-to-width ratio: 501 px wide gives 501 * 61 / 100
                    // = 305 px after integer division.
                    params.height = params.width * 61 / 100;

                    FrameLayout.LayoutParams paramsTitle = (FrameLayout.LayoutParams) titles[i].getLayoutParams();
                    paramsTitle.width = width;
                }
            }
        }

        /**
         * Single-column holder; the whole item view is the click target, while in the Japanese
         * holder each cell frame is.
         */
        public static class StampListViewHolder {
            public View mView;
            public TextView title;
            public SimpleDraweeView icon;
            public ImageView download;
            public ImageView apply;

            public StampListViewHolder(View view, View.OnClickListener onClickListener) {
                mView = view;
                mView.setTag(this);
                mView.setOnClickListener(onClickListener);

                title = (TextView) view.findViewById(R.id.item_stamp_title);
                icon = (SimpleDraweeView) view.findViewById(R.id.item_stamp_icon);
                download = (ImageView) view.findViewById(R.id.item_stamp_download);
                apply = (ImageView) view.findViewById(R.id.item_stamp_apply);

                WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();

                // 设置子view的宽高
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                // With 1080 px at density 3 this is 1080 - 72 = 1008 px.
                params.width = width - (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, view.getContext().getResources().getDisplayMetrics()));// 设置左右边距各12dp
                // Height keeps an 89:246 ratio: 1008 * 89 / 246 = 364 px after integer division.
                params.height = params.width * 89 / 246;

                // Default image, set once when the holder is created.
                icon.setImageResource(R.drawable.gallery_default_icon_bg);

            }
        }

    }

    /**
     * Single entry point for page requests from onStart, scrolling and the retry button. It sends
     * nothing while the fragment is stopped, while a request is pending, or once every reported
     * page has arrived; for example, after 2 of 3 pages it asks for page 3.
     */
    private void refresh() {
        if(mProvider != null && !mRefreshing && mCurrentPage < mTotalPage) {
            mRefreshing = true;
            mProvider.refresh(mCurrentPage + 1);
        }
    }

    private void showToast() {
        // Joins the app name from the common module's resources with a localized message,
        // separated by a space.
        StringBuilder builder = new StringBuilder();
        final Resources resources = getContext().getResources();
        String appName = resources.getString(com.baidu.simeji.common.util.R.string.app_name);
        builder.append(appName).append(" ");
        if(Constants.INPUT_TYPE_JA) {
            builder.append(resources.getString(R.string.apply_theme_popup_window_text_over_ja));
        } else {
            builder.append(resources.getString(R.string.apply_theme_popup_window_text_over));
        }

        Toast toast = Toast.makeText(getContext(), builder.toString(), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Static handler on the main thread; RefreshRunnable holds the fragment only weakly, so a
     * pending post does not keep a destroyed fragment alive.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by the header controls, the retry button and every list cell. It branches on view id,
     * and treats any other view as a list cell that must carry a tag_item_click index.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.gallery_list_preview_btn || view.getId() == R.id.gallery_list_banner) {
                StatisticUtil.onEvent(100006);

                // Applying needs the keyboard app installed and passing the version check; if it
                // is installed but not the current input method, it is launched instead of
                // applying.
                if(Utils.checkSimejiInstalled(getContext()) && !Utils.checkSimejiVersionBelow(getContext())) {
                    if(!Utils.isCurrentImeSimeji(getContext())) {
                        StatisticUtil.onEvent(100007);
                        Utils.launchSimejiKeyboard(getContext());
                    } else {

                        // The clicked control stays disabled, and the progress bar visible, until
                        // onReceiver restores them.
                        view.setEnabled(false);
                        Intent intent = new Intent(Constants.ACTION_APPLY_THEME);
                        Bundle bundle = new Bundle();
                        // Theme identifiers are read from this package's metadata through Utils,
                        // under the same key names they are sent with.
                        String themeName = Utils.getMetaDataString(getContext(), "theme_name");
                        bundle.putString("theme_extpackage", getContext().getPackageName());
                        bundle.putString("theme_name", themeName);
                        bundle.putString("theme_id", Utils.getMetaDataString(getContext(), "theme_id"));
                        bundle.putInt("theme_version", Utils.getMetaDataInt(getContext(), "theme_version"));
                        bundle.putString("theme_key", Utils.getMetaDataString(getContext(), "theme_key"));
                        // Japanese mode also sends the key text color from this package's
                        // resources.
                        if(Constants.INPUT_TYPE_JA) {
                            bundle.putInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR", getResources().getColor(R.color.keyboard_text_color));
                        }
                        intent.putExtra("bundle", bundle);
                        getContext().sendBroadcast(intent);
                        mProgressBar.setVisibility(View.VISIBLE);

                        StatisticUtil.onEvent(100003);
                    }

                } else {
                    // Missing or outdated keyboard: offer installation in a dialog instead.
                    InstallPopupWindow installPopupWindow = new InstallPopupWindow(getContext());
                    installPopupWindow.show();
                    StatisticUtil.onEvent(100002);
                }
            } else if(view.getId() == R.id.refresh_btn) {
                // Retry: show the loading view again before requesting.
                if(mRefreshingView != null) {
                    mRefreshingView.setVisibility(View.VISIBLE);
                }

                if(mRefreshView != null) {
                    mRefreshView.setVisibility(View.GONE);
                }

                refresh();
            } else {
                // Views bound without a data index are ignored.
                if (view.getTag(R.id.tag_item_click) == null) {
                    return;
                }
                int index = (Integer) view.getTag(R.id.tag_item_click);
                onListItemClick(index);
            }
        }
    };

    /**
     * Handles each page response: takes its total_page, appends the list entries whose package is
     * set and differs from this app's own, then gives the adapter a fresh copy and counts the
     * page. mRefreshing is cleared whatever the response holds, so paging can go on or be retried.
     */
    private final DataObserver<JSONObject> mOnlineObserver = new DataObserver<JSONObject>() {
        @Override
        public void onDataChanged(JSONObject data) {
            if(data != null) {
                // A missing total_page defaults to 1.
                mTotalPage = data.optInt("total_page", 1);

                JSONArray array = data.optJSONArray("list");
                // A page counts as received only when it has a list and the adapter exists;
                // otherwise mCurrentPage stays put and the same page is asked for again.
                if (mAdapter != null && array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        if (json == null) {
                            continue;
                        }
                        String gpPackageName = json.optString("package", null);
                        String pkgName = getContext().getPackageName();
                        if (!TextUtils.isEmpty(gpPackageName) && !gpPackageName.equals(pkgName)) {
                            mOnlineData.put(json);
                        }
                    }
                    mAdapter.setData(mOnlineData);
                    mCurrentPage++;
                }
            }

            mRefreshing = false;

            // Nothing to show yet: keep the loading view up and switch to the retry view after
            // REFRESHING_TIME. With at least one entry, both status views are hidden.
            if(mOnlineData == null || mOnlineData.length() == 0) {
                sHandler.postDelayed(new RefreshRunnable(GalleryListFragment.this), REFRESHING_TIME);
            } else {
                if(mRefreshingView != null) {
                    mRefreshingView.setVisibility(View.GONE);
                }

                if(mRefreshView != null) {
                    mRefreshView.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Posted after an empty response; if the fragment still exists, shows the retry view in place
     * of the loading view. It sends no request itself; the retry button does that.
     */
    public static class RefreshRunnable implements Runnable {

        /**
         * Weak, so the queued runnable does not hold the fragment.
         */
        WeakReference<GalleryListFragment> mFragmentRef;

        public RefreshRunnable(GalleryListFragment fgt) {
            mFragmentRef = new WeakReference<>(fgt);
        }

        @Override
        public void run() {
            GalleryListFragment fgt = mFragmentRef.get();
            if(fgt == null) {
                return;
            }

            if(fgt.mRefreshView != null) {
                fgt.mRefreshView.setVisibility(View.VISIBLE);
            }

            if(fgt.mRefreshingView != null) {
                fgt.mRefreshingView.setVisibility(View.GONE);
            }

        }
    }
}
