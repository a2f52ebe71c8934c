/*
 * Base fragment for a paged grid of theme or icon-pack entries fetched as JSON with Volley.
 * onCreateView wires the views, reads the post id into a request URL and calls loadData. loadData
 * either queues a network request or reuses the in-memory list, and either way the list goes
 * through filterApps, whose handler message leads to finishApkLoad. finishApkLoad builds the
 * adapter once and refreshes it on later calls. Pull-to-refresh, load-more and the error view's
 * retry click re-enter loadData or notifyAdapter. Items from mThemeInfos are shown cumulatively,
 * page by page; subclasses supply initAdapter and onItemClick and may replace filterApps.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.adapter.GridAdapter;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.view.RefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.Logger;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public abstract class IconPackBaseFragment extends Fragment implements ThemeItemOnClickListener {
    private static final String TAG = "IconPackBaseFragment";
    /**
     * Bundle key for the post id; newInstance writes it and initData reads it, falling back to 0.
     */
    public static final String POST_ID = ":postid";

    /**
     * Items per page; each load-more grows the shown list by up to this many entries.
     */
    protected int PAGE_NUM = 36;
    protected static final int MSG_LOADAPK_FINISHED = 0;
    /**
     * Full result list for the current post id; it is cleared before each network reload and read
     * by getThemeByPage.
     */
    protected ArrayList<IThemeAdInfo> mThemeInfos;
    protected ArrayList<IThemeAdInfo> mLoadedInfos;
    private ObservableListView mListView;
    protected GridAdapter mAdapter;
    protected ThemeActivity mActivity;
    private ViewFlipper mViewFlipper;
    private RefreshLayout mRefreshView;

    private String mRequestURL;
    /**
     * Post id taken from the arguments; it selects the request URL through URLBuilder.
     */
    protected int postid;
    protected int mCurrentPageNum = 0;// 当前页
    protected boolean isMaxPage = false;// 是否到了最大页数

    /** pending theme list request, cancelled in onDestroy **/
    private GsonRequest<ThemeObj> mGsonRequest;
    private boolean isOnPause = false;

    /**
     * True from the moment a response starts processing until finishApkLoad runs, so a second
     * response arriving in between is dropped.
     */
    private boolean isLoadingApk = false;

    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    /**
     * Time the last network request was queued, not when it succeeded; loadData compares it with
     * MEMORY_TIME.
     */
    private long mLastLoadDiskCacheTime = 0;

    protected abstract void initAdapter();

    /**
     * 600000 ms is ten minutes: within that window a non-empty list is reused instead of fetched
     * again.
     */
    private static final int MEMORY_TIME = 600000;// ms

    /**
     * Delivers the filter-finished message back to the fragment; the weak reference keeps a queued
     * message from holding a destroyed fragment, and a message that arrives after collection is
     * ignored.
     */
    static class MyHandler extends Handler {

        private WeakReference<IconPackBaseFragment> weakReference;

        public MyHandler(IconPackBaseFragment fragment) {
            super();
            weakReference = new WeakReference<IconPackBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOADAPK_FINISHED:
                IconPackBaseFragment fragment = weakReference.get();
                if (fragment != null) {
                    fragment.finishApkLoad();
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Creates the given subclass through its no-argument constructor and stores postid under
     * POST_ID; returns null when reflection fails, so callers must check the result.
     */
    public static IconPackBaseFragment newInstance(
            Class<? extends IconPackBaseFragment> fragmentClass, int postid) {
        IconPackBaseFragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (fragment == null)
            return null;
        Bundle args = new Bundle();
        args.putInt(POST_ID, postid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ThemeActivity or this cast throws; the field is cleared on detach,
        // and the response and finish callbacks check it before touching the UI.
        this.mActivity = (ThemeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onResume() {
        Logger.logTagged("ThemeActivity", "ThemeBaseFragment onResume()");
        super.onResume();
        if (isOnPause) {
            isOnPause = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: initView sets mRefreshView and the list, initData uses them and builds
        // mRequestURL, and loadData needs that URL.
        mViewFlipper = (ViewFlipper) inflater.inflate(R.layout.theme_base,
                container, false);
        initView(mViewFlipper);
        initData();
        loadData();
        return mViewFlipper;
    }

    private void initData() {
        postid = getArguments().getInt(POST_ID, 0);
        this.mRequestURL = URLBuilder.buildURL(postid);

        mThemeInfos = new ArrayList<IThemeAdInfo>();

        // Draws the refresh spinner between 75dp and 130dp from the top instead of at the edge.
        this.mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75.0F),
                DimenUtils.dp2px(130.0F));

        this.mRefreshView.setOnScrollListener(new RefreshLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // The adapter exists only after the first finishApkLoad, so early scroll events
                // are dropped.
                if (mAdapter != null) {
                    mAdapter.setScrollState(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });

        this.mRefreshView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Emptying the list makes loadData take the network path regardless of the
                        // ten-minute window.
                        mThemeInfos.clear();
                        loadData();
                    }
                });
        this.mRefreshView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Logger.logTagged(TAG, "====== onLoad()  ===== ");
                // Load-more: after 250 ms it shows the next page through notifyAdapter, shows a
                // toast once the last page is reached, and ends both the loading and refreshing
                // indicators.
                mRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThemeInfos != null) {
                            notifyAdapter();
                            if (isMaxPage) {
                                showNoMoreData();
                            }
                        }
                        mRefreshView.setLoading(false);
                        mRefreshView.setRefreshing(false);
                    }
                }, 250);
            }
        });
        // Child 2 is the error view shown by loadError and handleErrorResponse; tapping it
        // switches to child 1 and fetches again from an empty list.
        if (mViewFlipper.getChildAt(2) != null) {
            mViewFlipper.getChildAt(2).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewFlipper.setDisplayedChild(1);
                            mThemeInfos.clear();
                            loadData();
                        }
                    });
        }
    }

    private void showNoMoreData() {
        Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT)
                .show();
    }

    protected void loadError() {
        mViewFlipper.setDisplayedChild(2);
    }

    /**
     * Queues a network request when the list is null or empty or the last request is older than
     * MEMORY_TIME; otherwise it runs the cached list through filterApps again.
     */
    public void loadData() {
        if (this.mThemeInfos == null || mThemeInfos.size() == 0
                || System.currentTimeMillis() - this.mLastLoadDiskCacheTime > MEMORY_TIME) {
            Logger.logTagged(TAG, "loadData from diskcache~~");
            mLastLoadDiskCacheTime = System.currentTimeMillis();
            this.mGsonRequest = new GsonRequest<ThemeObj>(this.mRequestURL,
                    ThemeObj.class, null, new Response.Listener<ThemeObj>() {
                        @Override
                        public void onResponse(ThemeObj response) {
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logTagged(TAG, "error:" + error);
                            handleErrorResponse(error);
                        }
                    });
            // Each attempt times out after 2500 ms, with up to 2 retries; the backoff multiplier
            // of 1.0 keeps the timeout from growing.
            this.mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500,
                    2, 1.0f));
            LauncherApp.getInstance();
            LauncherApp.getRequestQueue().add(this.mGsonRequest);
        } else {
            Logger.logTagged(TAG, "loadData from memorycache~~");
            handleResponse();
        }

    }

    /**
     * Cached path: marks processing as busy and hands the list to filterApps with a new handler;
     * finishApkLoad clears the flag.
     */
    private void handleResponse() {
        if (this.mActivity == null || this.mActivity.isFinishing())
            return;
        isLoadingApk = true;
        filterApps(mThemeInfos, new MyHandler(this));
    }

    private void handleResponse(ThemeObj response) {
        if (this.mActivity == null || this.mActivity.isFinishing())
            return;

        // Drops this response while a previous one is still being filtered.
        if (isLoadingApk) {
            return;
        } else {
            isLoadingApk = true;
        }
        if (mThemeInfos == null) {
            mThemeInfos = new ArrayList<IThemeAdInfo>();
        }
        mThemeInfos.clear();

        // A missing body or data array resets the busy flag so that a later retry is accepted,
        // then shows the error view.
        if (response == null || response.data == null) {
            isLoadingApk = false;
            loadError();
            return;
        }
        for (int i = 0; i < response.data.length; i++) {
            mThemeInfos.add(response.data[i]);
        }

        handleResponse();

    }

    /**
     * Runs from the handler once filtering finishes. On the first call it builds the adapter
     * through initAdapter, which must assign mAdapter before setCallback runs; later calls refresh
     * the existing adapter.
     */
    protected void finishApkLoad() {
        if (this.mActivity == null || this.mActivity.isFinishing())
            return;
        isLoadingApk = false;
        mViewFlipper.setDisplayedChild(0);
        if (mAdapter == null || mListView.getAdapter() == null) {
            initAdapter();
            mAdapter.setCallback(this);

            TextView mFooter = new TextView(mActivity);
            mFooter.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DimenUtils
                            .dp2px(4.0F)));
            // The 110dp blank header and 4dp footer are added before setAdapter, because older
            // Android versions do not accept a header added after the adapter is set.
            View mHeader = new View(mActivity);
            int height = DimenUtils.dp2px(110.0F);
            mHeader.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, height));
            mListView.addHeaderView(mHeader);
            mListView.addFooterView(mFooter);

            mListView.setAdapter(mAdapter);

        } else {
            // After 500 ms it shows the next page; if a pull refresh is still spinning, it stops
            // the spinner and shows a toast 250 px from the top.
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                    if (mRefreshView.isRefreshing()) {
                        mRefreshView.setRefreshing(false);
                        if (mActivity == null || mActivity.isFinishing())
                            return;
                        Toast mToast = Toast.makeText(mActivity,
                                getText(R.string.loading_new_theme_list),
                                Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.TOP, 0, 250);
                        mToast.show();
                    }
                }
            }, 500);

        }
    }

    /**
     * The default keeps every item and signals completion at once; an override must still send
     * MSG_LOADAPK_FINISHED, or finishApkLoad never runs and isLoadingApk stays true.
     */
    protected void filterApps(ArrayList<IThemeAdInfo> themeObjs, Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_LOADAPK_FINISHED);
        }
    }

    /**
     * Returns pages 0 through pageNum together, not just page pageNum, and sets isMaxPage only
     * once pageNum starts past the end. With PAGE_NUM 36 and 80 items, page 1 gives 72 items; page
     * 2 gives pageLength 8 and 80 items, with isMaxPage still false; page 3 gives pageLength 0 and
     * length 108, clamped to 80, with isMaxPage true.
     */
    protected ArrayList<IThemeAdInfo> getThemeByPage(int pageNum) {
        if (this.mThemeInfos == null) {
            return null;
        }

        int pageLength = mThemeInfos.size() - PAGE_NUM * pageNum;

        pageLength = Math.min(Math.max(pageLength, 0), PAGE_NUM);

        int length = PAGE_NUM * pageNum + pageLength;
        if (length > mThemeInfos.size()) {
            length = mThemeInfos.size();
            isMaxPage = true;
        } else {
            isMaxPage = false;
        }
        Logger.logTagged(TAG, "getThemeByPage:" + pageNum + " pageLength:"
                + pageLength + " length:" + length);
        ArrayList<IThemeAdInfo> infos = new ArrayList<IThemeAdInfo>();

        for (int i = 0; i < length; i++) {
            infos.add(mThemeInfos.get(i));
        }

        return infos;
    }

    /**
     * A network failure shows the retry view; isLoadingApk is untouched because it is only set
     * once a response arrives.
     */
    private void handleErrorResponse(VolleyError error) {
        Logger.logTagged(TAG, "onRequestError:" + error);
        mViewFlipper.setDisplayedChild(2);
    }

    private void initView(View contentView) {
        mListView = (ObservableListView) contentView
                .findViewById(R.id.listview);
        // Child 0 of the flipper is the RefreshLayout holding the list; child 1 stays displayed
        // until the first result is shown.
        mRefreshView = (RefreshLayout) mViewFlipper.getChildAt(0);
        mViewFlipper.setDisplayedChild(1);
        Fragment parentFragment = getParentFragment();
        // Only a parent fragment that implements the callbacks gets scroll events and the optional
        // ARG_INITIAL_POSITION restore.
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            // Scroll to the initial position after layout
            final Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION,
                        0);
                ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(initialPosition);
                    }
                });
            }
            // parentFragment receives the list's scroll callbacks
            mListView
                    .setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);

        }
    }

    @Override
    abstract public void onItemClick(View view, IThemeAdInfo themeInfo);

    @Override
    public void onPause() {
        isOnPause = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps Volley from delivering the response or error to a destroyed fragment.
        if (this.mGsonRequest != null) {
            this.mGsonRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Advances one page unless the last page was already reached, then replaces the adapter
     * contents with the cumulative list; notification is off during clear, so only the addAll that
     * follows notifies the list.
     */
    private void notifyAdapter() {
        if (this.mAdapter != null) {
            if (isMaxPage) {// 如果是最后一页了，刷新当前页
                mCurrentPageNum = mCurrentPageNum;
            } else {
                mCurrentPageNum = mCurrentPageNum + 1;
            }
            ArrayList<IThemeAdInfo> themeInfos = getThemeByPage(mCurrentPageNum);
            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
            mAdapter.setNotifyOnChange(true);
            mAdapter.addAll(themeInfos);
        }
    }
}
