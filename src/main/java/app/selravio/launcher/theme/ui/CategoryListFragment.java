/*
 * Shows theme categories as an asymmetric grid of tiles inside a ViewFlipper, fetched with Volley
 * and mixed with ad entries through the hooks of its ad base class. initView sets the grid's
 * column count from the inherited loadFaceBookAd flag and wires clicks and scrolling. initData
 * creates the list, builds the URL, hooks refresh and retry, and starts load(). A response
 * replaces mCategoryAdInfos with type-0 entries and calls addAdToData. allLoadFinish then reaches
 * finishApkLoad, which builds the wrapped adapter on the first pass and re-lays out and resets the
 * data on later passes, while isLoadingApk blocks a second response from being handled between
 * those two steps.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.CategoryObj;
import app.selravio.launcher.theme.adapter.CategoryListAdapter;
import app.selravio.launcher.theme.bean.CategoryDataAdObj;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.view.RefreshLayout;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.util.ArrayList;

import unnamed.AdData;
import unnamed.AdLoader;
import unnamed.Analytics;
import unnamed.GridAdapterWrapper;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.Logger;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

/**
 * The category main ui
 */

public class CategoryListFragment extends AdBaseFragment {
    private static final String TAG = CategoryListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    /**
     * 600000 ms: within this time of the last request, a non-empty list is reused without sending
     * a new request.
     */
    private static final int MEMORY_TIME = 10 * 60 * 1000; //10分钟缓存



    private ThemeActivity mActivity;
    private ViewFlipper mViewFlipper;
    private RefreshLayout mRefreshView;
    private String mRequestURL;

    /**
     * Entries are type 0 (category) or type 1 (ad); setItemSpan writes a row and column span onto
     * each one.
     */
    private ArrayList<CategoryDataAdObj> mCategoryAdInfos;//data to draw
    private CategoryListAdapter mAdapter;
    private GsonRequest<CategoryObj> mGsonRequest;
    private boolean isOnPause = false;
    /**
     * Set while a response is being merged with ads, and cleared by finishApkLoad or by an empty
     * response; handleResponse(CategoryObj) drops any response that arrives while it is set.
     */
    private boolean isLoadingApk = false;
    private AsymmetricGridView mListView;//theme gridview
    /**
     * Time of the last network request, stamped in loadData before the request is sent.
     */
    private long mLastLoadDiskCacheTime = 0;
    private GridAdapterWrapper mGridAdapter;

    public static CategoryListFragment newInstance() {
        CategoryListFragment fragment = new CategoryListFragment();
        return fragment;
    }

    public CategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ThemeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isOnPause) {
            isOnPause = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mViewFlipper = (ViewFlipper) inflater.inflate(R.layout.theme_category, container, false);
        initView(mViewFlipper);
        initData();
        return mViewFlipper;
    }

    private void initView(View view) {
        mListView = (AsymmetricGridView) view.findViewById(R.id.listview);
        // 6 columns with ads and 24 without. setItemSpan picks matching spans, so a big tile takes
        // two thirds of the width in both cases (4 of 6, 16 of 24), a small tile takes one third
        // (2 of 6, 8 of 24), and an ad row takes the full width.
        if (loadFaceBookAd) {
            mListView.setRequestedColumnCount(0x6);
        } else {
            mListView.setRequestedColumnCount(0x18);//24
        }
        mListView.setRequestedHorizontalSpacing(0x0);
        mListView.setDebugging(DEBUG);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.getItemViewType(position) == 1) {
                    // ad item, nothing to open
                } else if (mAdapter.getItemViewType(position) == 2) {
                    // ad item, nothing to open
                } else {
                    // Any other view type is treated as a category entry; an entry without
                    // category data opens nothing.
                    CategoryDataAdObj dataAdObj = ((CategoryDataAdObj) mAdapter.getItem(position));
                    CategoryObj.CategoryData data = dataAdObj.mCategoryData;
                    if (data == null) {
                        return;
                    }
                    //goto theme detail page
                    if (mActivity != null) {
                        CategoryThemeActivity.startActivity(mActivity, data.n, data.data, mActivity.getFrom
                                ());
                        Analytics.sendEventDefault2("act_click_category_item",
                                data.n);
                    }
                }
            }
        });
        // Child 0 of the flipper is the refresh layout holding the grid; child 1 is shown while
        // loading and child 2 on error.
        mRefreshView = (RefreshLayout) mViewFlipper.getChildAt(0);
        mViewFlipper.setDisplayedChild(1);

        // Set scroll view callbacks to listen to its scrolling
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                // The selection is deferred until the grid has been laid out, so it is applied to
                // real rows rather than to an empty grid.
                ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(initialPosition);
                    }
                });
            }
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }

    }

    private void initData() {
        mCategoryAdInfos = new ArrayList<CategoryDataAdObj>();
        mRequestURL = URLBuilder.buildCategoryListURL(mActivity);
        mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
        mRefreshView.setOnScrollListener(new RefreshLayout.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Nothing is cleared here, so loadData's memory-cache condition can still hold
                // within the 600000 ms window and skip the request.
                load();
            }
        });

        if (mViewFlipper.getChildAt(2) != null) {
            mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewFlipper.setDisplayedChild(1);
                    load();
                }
            });
        }
        load();
    }

    @Override
    protected void clear() {
        if (mCategoryAdInfos != null) {
            mCategoryAdInfos.clear();
        }
    }

    @Override
    protected void addFaceBookAd(int index, AdData data) {
        // An index beyond the end falls back to 0: with 5 entries, index 6 puts the ad first,
        // while index 5 appends.
        if (mCategoryAdInfos.size() < index) {
            index = 0;
        }
        CategoryDataAdObj adObj = new CategoryDataAdObj(1, data);
        mCategoryAdInfos.add(index, adObj);
    }

    @Override
    protected void requestBatMobiAd() {

    }

    @Override
    protected void loadFaceBookAd(Context context, AdLoader.AdLoadListener listener) {
        // Ads for this grid come from AdLoader.loadBatMobiAd.
        AdLoader.getInstance().loadBatMobiAd(context, listener);
    }

    @Override
    protected void allLoadFinish() {
        finishApkLoad();
    }

    @Override
    protected void loadError() {
        mViewFlipper.setDisplayedChild(2);
    }

    @Override
    public void loadData() {

        // Memory branch: a non-empty list less than 600000 ms after the last request is re-merged
        // with ads through handleResponse() without a network call. For example, a refresh 4
        // minutes after loading takes this path.
        if (mCategoryAdInfos != null && mCategoryAdInfos.size() != 0
                && System.currentTimeMillis() - mLastLoadDiskCacheTime <= MEMORY_TIME) {
            Logger.logTagged(TAG, "loadData from memorycache~~");

            handleResponse();
            return;
        }

        Logger.logTagged(TAG, "loadData from diskcache~~");

        //goto load data
        isLoadingData = true;

        // Stamped before sending, so a failed request also starts the window; the window matters
        // only once the list is non-empty.
        mLastLoadDiskCacheTime = System.currentTimeMillis();
        mGsonRequest = new GsonRequest<CategoryObj>(mRequestURL, CategoryObj.class,
                null, new Response.Listener<CategoryObj>() {
            @Override
            public void onResponse(CategoryObj response) {
                isLoadingData = false;
                mDataLoadError = false;
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logTagged(TAG, "error:" + error);
                isLoadingData = false;
                mDataLoadError = true;
                mRefreshView.setRefreshing(false);
                handleError();
            }
        });
        // Retry policy: 2500 ms initial timeout and 2 retries; with a backoff multiplier of 1.0
        // the timeout grows 2500, 5000, then 10000 ms.
        mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
        LauncherApp.getInstance();
        LauncherApp.getRequestQueue().add(mGsonRequest);
    }

    /**
     * Shared tail of the network and memory paths: marks the merge as in progress and hands over
     * to addAdToData, while the grid itself is updated later in finishApkLoad.
     */
    private void handleResponse() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        isLoadingApk = true;
        addAdToData();
    }

    private void handleResponse(final CategoryObj response) {
        // A response that arrives before the previous merge has reached finishApkLoad is dropped,
        // not queued.
        if (mActivity == null || mActivity.isFinishing() || isLoadingApk) {
            return;
        }
        isLoadingApk = true;

        // The list is replaced rather than appended, so a repeated request cannot duplicate
        // categories.
        mCategoryAdInfos.clear();
        if (response != null && response.data != null) {
            int length = response.data.length;
            for (int i = 0; i < length; i++) {
                CategoryObj.CategoryData data = response.data[i];
                CategoryDataAdObj dataAdObj = new CategoryDataAdObj(0, data);
                mCategoryAdInfos.add(dataAdObj);
            }
            handleResponse();
        } else {
            // A null response or null data shows the error child and clears the busy flag, so that
            // a retry can be handled.
            isLoadingApk = false;
            mViewFlipper.setDisplayedChild(2);
        }
    }

    private void handleErrorResponse(VolleyError error) {
        Logger.logTagged(TAG, "onRequestError:" + error);
        mViewFlipper.setDisplayedChild(2);
    }

    protected void finishApkLoad() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        isLoadingApk = false;
        mViewFlipper.setDisplayedChild(0);
        // On the first pass the adapter is created, spans are computed, and the grid gets the
        // wrapper. Later passes wait 500 ms, recompute spans and reset the data, then stop a
        // running refresh spinner and show a toast 250 px from the top.
        if (mAdapter == null) {
            initAdapter();
            // Spans are computed only after the adapter exists, because setItemSpan returns early
            // while mAdapter is null.
            mGridAdapter = new GridAdapterWrapper(getActivity(), mListView, mAdapter);
            setItemSpan();
            mListView.setAdapter(mGridAdapter);
        } else {
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                    if (mRefreshView.isRefreshing()) {
                        mRefreshView.setRefreshing(false);
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        Toast toast = Toast.makeText(mActivity,
                                getText(R.string.loading_new_theme_list),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 250);
                        toast.show();
                    }
                }
            }, 500);
        }
    }

    private void initAdapter() {
        // Does nothing once built, so the fragment's view keeps a single adapter.
        if (mAdapter == null && mCategoryAdInfos != null) {
            mAdapter = new CategoryListAdapter(getActivity());
            mAdapter.setData(mCategoryAdInfos);
        }
    }

    protected void notifyAdapter() {
        if (mAdapter == null || mCategoryAdInfos == null) {
            return;
        }
        setItemSpan();
        mAdapter.setData(mCategoryAdInfos);
    }

    /**
     * The layout repeats every 14 entries: offsets 0 and 8 are big tiles, offsets 6 and 13 are
     * full-width ad rows, and the rest are small tiles. The ad slots from getAdLocation (6, 13,
     * 20) fit this cycle because 20 mod 14 = 6.
     */
    private void setItemSpan() {
        if (mAdapter == null || mCategoryAdInfos == null) {
            return;
        }
        int total = mCategoryAdInfos.size();
        int last = mFaceBookAds.size();
        // Number of 12-entry category groups, rounded up: 26 entries with 2 ads give (24 + 11) /
        // 12 = 2.
        total = (total - last + 12 - 1) / 12;
        // Fills ad slots beyond the loaded ads with type-0 entries that reuse entry 0's category
        // data. i*7-1 falls on offset 6 for odd i and 13 for even i; for example, last = 2 and
        // total = 2 allow only i = 3, which gives location 20. Each insert shifts later entries by
        // one, and the next location is computed on the grown list.
        for (int i = last + 1; i < total * 2; i++) {
            int location = i * 7 - 1;
            // Locations at or past the end are skipped, so these fillers never lengthen the list.
            if (location > 0 && location < mCategoryAdInfos.size()) {
                mCategoryAdInfos.add(location, new CategoryDataAdObj
                        (0, mCategoryAdInfos.get(0)
                        .mCategoryData));
            }
        }

        for (int i = 0; i < mCategoryAdInfos.size(); i++) {
            if (mCategoryAdInfos.size() <= i) {
                return;
            }
            int offset = i % 14;
            CategoryDataAdObj data = mCategoryAdInfos.get(i);
            if (offset == 0 || offset == 8) {
                if (loadFaceBookAd) {
                    data.setColumnSpan(4);
                    data.setRowSpan(4);
                } else {
                    data.setColumnSpan(16);
                    data.setRowSpan(16);
                }
            } else if (offset == 6 || offset == 13) {
                // At an ad offset, a real ad (type other than 0) spans the full width, 6x3 or
                // 24x15, while a type-0 filler gets a span of 0 by 0.
                if (data.mType != 0) {
                    if (loadFaceBookAd) {
                        data.setColumnSpan(6);
                        data.setRowSpan(3);
                    } else {
                        data.setColumnSpan(24);
                        data.setRowSpan(15);
                    }
                } else {
                    data.setColumnSpan(0);
                    data.setRowSpan(0);
                }
            } else {
                if (loadFaceBookAd) {
                    data.setColumnSpan(2);
                    data.setRowSpan(2);
                } else {
                    data.setColumnSpan(8);
                    data.setRowSpan(8);
                }

            }
        }
    }

    /**
     * True when entry 0 or entry 6 is not type 0; with 6 or fewer entries, only entry 0 is
     * checked.
     */
    private boolean hasAd() {
        if (mCategoryAdInfos.size() > 0) {
            if (mCategoryAdInfos.get(0).mType != 0) {
                return true;
            }
        }

        if (mCategoryAdInfos.size() > 6) {
            if (mCategoryAdInfos.get(6).mType != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getAdLocation(int location) {
        // Ad slot indices are 6, 13 and 20, with every later slot also at 20; these are the
        // full-width offsets that setItemSpan lays out.
        switch (location) {
            case 0:
                return 6;
            case 1:
				return 13;
            case 2:
                return 20;
            default:
                return 20;
        }
    }
}
