/*
 * Shows one post's wallpapers as a paged list that loads more rows at the bottom and reloads from
 * page 0 on pull-to-refresh. The view is a ViewFlipper: child 0 holds the list and is shown once
 * loading ends, child 1 is shown while the first load runs, and child 2 is the error tip. Each
 * load runs a Volley request and, when the conditions in requestBatMobiAd hold, an ad wait that an
 * 8000 ms handler message ends. The flags isLoadingData, isLoadingAd, mDataLoadError and
 * mAdLoadError are shared by the response, error and timeout paths, and the list is revealed only
 * once neither load is still running.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.WallpaperObj;
import app.selravio.launcher.theme.adapter.WallpaperNewAdapter;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.PrimeAppChecker;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import unnamed.UrlBuilder;

public class WallpaperNewFragment extends Fragment implements View.OnClickListener, WallpaperNewAdapter.ItemOnClickListener, RefreshLayout.OnLoadListener, RefreshLayout.OnScrollListener, Response.ErrorListener, Response.Listener<WallpaperObj>, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "WallpaperNewFragment";
    public static final int COUNT_COLUMN = 3;
    private static final int MSG_REQUEST_TIME_OUT = 1;
    protected boolean mDataLoadError;

    protected boolean mAdLoadError;
    public static final String POST_ID = ":postid";
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    public static final long TIME_OUT = 8000;
    private ViewFlipper mFlpContent;
    private ObservableListView mLstWallpaper;
    private RefreshLayout mLytRefresh;
    private GsonRequest<WallpaperObj> mGsonRequest;
    private WallpaperNewAdapter mAdapter;
    private List<IThemeAdInfo> mWallpaperAdInfo;
    protected ThemeActivity mActivity;

    /**
     * Page number the next bottom load asks for; 0 means the next response replaces the list
     * instead of adding to it.
     */
    private int mNextPage;
    protected int mPostid;
    private boolean isLoading = false;
    protected boolean isLoadingData;
    protected boolean isLoadingAd;

    private MyHandler mHandler;

    public static Fragment newInstance(int postid) {
        Fragment fragment = new WallpaperNewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POST_ID, postid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post id is put in the arguments by newInstance and defaults to 0 if it is missing.
        mPostid = getArguments().getInt(POST_ID, 0);

        mWallpaperAdInfo = new ArrayList<IThemeAdInfo>();
        // mActivity is already set here because onAttach runs before onCreate.
        mAdapter = new WallpaperNewAdapter(mActivity, mWallpaperAdInfo, COUNT_COLUMN, mPostid);
        mAdapter.setCallback(this);
        // Created on the main thread, so the delayed timeout message is handled there too.
        mHandler = new MyHandler(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ThemeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_base, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlpContent = (ViewFlipper) view;
        mLstWallpaper = (ObservableListView) view.findViewById(R.id.listview);
        mLytRefresh = (RefreshLayout) mFlpContent.getChildAt(0);

        // Sets where the refresh spinner starts and stops: 75dp and 130dp from the top.
        mLytRefresh.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
        mLytRefresh.setOnScrollListener(this);
        mLytRefresh.setOnRefreshListener(this);
        mLytRefresh.setOnLoadListener(this);
        view.findViewById(R.id.lyt_tips_error).setOnClickListener(this);

        // Shows child 1 until the first load ends or fails.
        mFlpContent.setDisplayedChild(1);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            // ListView positions count the header added below, so initialPosition counts it too.
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                ScrollUtils.addOnGlobalLayoutListener(mLstWallpaper, new Runnable() {
                    @Override
                    public void run() {
                        mLstWallpaper.setSelection(initialPosition);
                    }
                });
            }
            mLstWallpaper.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }

        // A blank 110dp header pushes the first row down the screen.
        View headerView = new View(mActivity);
        int headerHeight = DimenUtils.dp2px(110);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        mLstWallpaper.addHeaderView(headerView);

        View footerView = new View(mActivity);
        int footerHeight = DimenUtils.dp2px(4);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        mLstWallpaper.addFooterView(footerView);

        mLstWallpaper.setAdapter(mAdapter);


        // request first data page.
        mNextPage = 0;

        // Starts the ad wait before the data request, so isLoadingAd is already set by the time a
        // fast response checks it.
        requestBatMobiAd();
        loadPage(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        if (mGsonRequest != null) {
            mGsonRequest.cancel();
        }
        super.onDestroy();
    }

    private void requestBatMobiAd() {
        // The ad wait runs only when both checks pass; otherwise isLoadingAd stays false and only
        // the data load gates the reveal.
        if (!PrimeAppChecker.getInstance().isPrimeInstalled() && LauncherPrefs.shouldPromptSetDefault(getContext())) {
            isLoadingAd = true;

            // After 8000 ms loadAdTimeOut ends the wait as an ad error.
            mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, TIME_OUT);
        }
    }

    /**
     * finishes loading once neither the ad nor the data is still loading
     */
    protected void addAdToData() {
        if (!isLoadingAd && !isLoadingData)
            finishApkLoad();
    }

    public void loadAdTimeOut() {
        // Clearing isLoadingAd lets a data response that comes later reveal the list through
        // addAdToData.
        isLoadingAd = false;
        mAdLoadError = true;

        handleError();
    }

    protected void handleError() {
        // Both failed: show the error tip. One failed and the other is done: show what has loaded.
        // If the other is still running, do nothing and let its own callback finish.
        if (mDataLoadError && mAdLoadError) {
            loadError();
        } else if (mDataLoadError && !isLoadingAd) {
            finishApkLoad();
        } else if (mAdLoadError && !isLoadingData) {
            finishApkLoad();
        }
    }

    protected void loadError() {
        mFlpContent.setDisplayedChild(2);
    }

    public void loadPage(int page) {
        Map<String, String> params = new HashMap<String, String>();
        // The page goes into the query as a decimal string, e.g. page 2 gives "2".
        params.put("thb", "3");
        params.put("page", page + "");
        String request = URLBuilder.buildURL(mPostid) + UrlBuilder.buildQueryString(mActivity, params);
        Logger.logMessage(request);
        isLoadingData = true;
        mDataLoadError = false;
        // Only the latest request is kept, so onDestroy cancels just that one.
        mGsonRequest = new GsonRequest<WallpaperObj>(request, WallpaperObj.class, null, this, this);
        // Each attempt waits 2500 ms and failures are retried up to 2 more times; with a
        // multiplier of 1.0 the timeout stays at 2500 ms.
        mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
        LauncherApp.getRequestQueue().add(mGsonRequest);
    }


    @Override
    public void onResponse(WallpaperObj wallpaperObj) {
        Logger.logMessage(wallpaperObj.toString());
        isLoadingData = false;
        // Drops the response once the fragment has been detached or its activity is finishing,
        // since the views and resources may be gone.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (isLoading) {
            return;
        }

        // an empty page: nothing more is left until the next refresh
        mLytRefresh.setMoreLeft(wallpaperObj.data.length > 0);
        if (wallpaperObj.data.length == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
        }

        if (wallpaperObj.data.length > 0) {
            // A refresh or retry resets mNextPage to 0, so the old rows are cleared first. For
            // example, 20 items on page 0 give a fresh list and set mNextPage to 1, and the next
            // bottom load then asks for page 1.
            if (mNextPage == 0) {
                mAdapter.clear();
            }
            // through the adapter, which tells the list (a page loaded without scrolling shows too)
            mAdapter.addAll(Arrays.asList(wallpaperObj.data));
            mNextPage++;
        }

        isLoading = false;

        addAdToData();
    }

    private void finishApkLoad() {
        // Stops the bottom loading state every time, but stops the spinner and shows the toast,
        // placed 250px below the top, only after a pull-to-refresh.
        mLytRefresh.setLoading(false);
        if (mLytRefresh.isRefreshing()) {
            mLytRefresh.setRefreshing(false);
            Toast toast = Toast.makeText(mActivity, getText(R.string.loading_new_theme_list), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 250);
            toast.show();
        }
        mFlpContent.setDisplayedChild(0);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // mNextPage is not advanced, so the next bottom load asks for the same page again.
        isLoadingData = false;
        Logger.logMessage(volleyError.toString());
        mLytRefresh.setLoading(false);
        mLytRefresh.setRefreshing(false);
        if (mAdapter.getCount() > 0) {
            // Pages already shown stay visible once the ad wait has ended.
            addAdToData();
        } else {
            // With nothing shown, a data error shows the error tip at once, whatever state the ad wait is in.
            mDataLoadError = true;
            loadError();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyt_tips_error) {
            // Goes back to child 1 and starts again from page 0, the same way a refresh does.
            mFlpContent.setDisplayedChild(1);

            mNextPage = 0;
            requestBatMobiAd();
            loadPage(0);
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        if (mAdapter != null)
            mAdapter.setScrollState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onLoad() {
        // Asks for the page after the last one that loaded.
        loadPage(mNextPage);
    }

    @Override
    public void onRefresh() {
        mNextPage = 0;
        requestBatMobiAd();
        loadPage(0);
    }

    @Override
    public void onItemClick(View view, IThemeAdInfo wallpaperInfo) {
        Intent intent = new Intent(getActivity(), WallpaperDetailsActivity.class);
        // Every clicked item is expected to be a WallpaperData; no other IThemeAdInfo type is
        // handled here.
        WallpaperObj.WallpaperData data = (WallpaperObj.WallpaperData) wallpaperInfo;
        intent.putExtra("url", URLBuilder.buildWallpaperURL(502, data.img));
        intent.putExtra("owner", data.owner);
        startActivity(intent);
        Analytics.sendEvent("act_click_wallpaper_new_item", data.img, false);
    }


    // ad location rules in list.
    public int getAdLocation(int index) {
        // Maps the n-th ad, counting from 0, to its list slot: index 0 gives 8 and index 1 gives
        // 17, one ad every 9 slots.
        return ((index + 1) * 9) - 1;
    }

    static class MyHandler extends Handler {
        /**
         * The weak reference lets a pending timeout message outlive the fragment without keeping
         * it in memory.
         */
        private WeakReference<WallpaperNewFragment> weakReference;

        public MyHandler(WallpaperNewFragment fragment) {
            weakReference = new WeakReference<WallpaperNewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WallpaperNewFragment fragment = weakReference.get();
            // Once the fragment has been collected, the timeout is dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_TIME_OUT:
                    fragment.loadAdTimeOut();
                    break;
            }
        }
    }
}
