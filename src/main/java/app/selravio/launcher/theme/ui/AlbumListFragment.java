/*
 * Shows a pull-to-refresh list of theme albums inside a ViewFlipper, loads the album list over the
 * network with Volley, and mixes ad entries into it through the hooks of its ad base class.
 * onCreateView inflates the flipper, initView wires the list, a blank header and item clicks, and
 * initData builds the request URL, hooks refresh and retry, then starts load(). A successful
 * response appends type-0 album entries to mAlbumAdInfos and then calls addAdToData. allLoadFinish
 * hands the list to the adapter and shows the content child, and loadError shows the error child.
 * The host must be a ThemeActivity, since onAttach casts to it.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.AlbumObj;
import app.selravio.launcher.theme.adapter.AlbumListAdapter;
import app.selravio.launcher.theme.bean.AlbumAdObj;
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
import java.util.List;

import unnamed.AdData;
import unnamed.AdLoader;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.Logger;
import unnamed.Reporter;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

/**
 * The album main ui.
 */
public class AlbumListFragment extends AdBaseFragment {

    private static final String TAG = AlbumListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The value MyHandler.handleMessage treats as an ad request timeout; it ignores any other
     * message code.
     */
    private static final int MSG_REQUEST_TIME_OUT = 1;
    /**
     * 10 * 60 * 1000 = 600000 ms; loadData reuses a non-empty in-memory list while the time since
     * mLastLoadDiskCacheTime is within this window.
     */
    private static final int MEMORY_TIME = 10 * 60 * 1000; //10分钟内存缓存

    /**
     * Read in initView, and only when the parent fragment implements ObservableScrollViewCallbacks.
     */
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

    /**
     * Set in onAttach and nulled in onDetach; callbacks check it for null or finishing before
     * touching the UI, because a response can arrive after the fragment is detached.
     */
    private ThemeActivity mActivity;
    private MyHandler mHandler;
    /**
     * Root view: child 0 is shown once data is ready, child 1 while a load runs, and child 2 is
     * the error view, which retries when tapped.
     */
    private ViewFlipper mViewFlipper;
    private RefreshLayout mRefreshView;
    private ObservableListView mListAlbum;
    private AlbumListAdapter mAlbumListAdapter;
    private String mRequestURL;
    private boolean isOnPause = false;
    /**
     * Mixed entries: type 0 wraps an album and type 1 wraps an ad. The list is created in
     * initView, so it exists only after onCreateView.
     */
    private List<AlbumAdObj> mAlbumAdInfos;//album data
    private long mLastLoadDiskCacheTime = 0;

    public static AlbumListFragment newInstance() {
        AlbumListFragment fragment = new AlbumListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mViewFlipper = (ViewFlipper) inflater.inflate(
                R.layout.activity_album_list, container, false);
        // initView must run before initData, which uses mRefreshView and the flipper children.
        // Both read mActivity, which onAttach has already set at this point in the fragment
        // lifecycle.
        initView(mViewFlipper);
        initData();
        return mViewFlipper;
    }

    private void initView(View view) {
        mRefreshView = (RefreshLayout) view
                .findViewById(R.id.refresh_view);
        mListAlbum = (ObservableListView) view
                .findViewById(R.id.listview);
        // Starts on the loading child until a response or an error arrives.
        mViewFlipper.setDisplayedChild(1);
        mListAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // to avoid the click list view header exception;
                int location = position - 1;
                // The blank header takes position 0, so list positions are shifted by one:
                // position 3 maps to mAlbumAdInfos index 2, and the header itself (location -1) is
                // ignored.
                if (location < 0 || location >= mAlbumAdInfos.size()) {
                    return;
                }
                AlbumAdObj adObj = mAlbumAdInfos.get(location);
                if (adObj == null) {
                    return;
                }
                // Only type-0 entries that carry an album open the detail page; ad entries get no
                // action here.
                if (adObj.mType == 0 && adObj.mAlbum != null) {
                    //goto album detail page
                    if (mActivity != null) {
                        CategoryThemeActivity.startActivity(mActivity, adObj.mAlbum, mActivity
                                .getFrom());
                        Reporter.send(mActivity.getApplicationContext(), "act_click_album_item",
                                adObj.mAlbum.t);
                    }
                }
            }
        });
        mAlbumListAdapter = new AlbumListAdapter(mActivity);
        mAlbumAdInfos = new ArrayList<AlbumAdObj>();
        // 44 + 64 = 108 dp of blank header, converted to pixels; this header is why item clicks
        // subtract one from the position.
        int headerHeight = DimenUtils.dp2px(44 + 64);
        View header = new View(mActivity);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        header.setLayoutParams(headerParams);
        mListAlbum.addHeaderView(header);
        mListAlbum.setAdapter(mAlbumListAdapter);

        // Set scroll view callbacks to listen to its scrolling
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                // The selection is deferred until the list has been laid out, so it is applied to
                // real rows rather than to an empty list.
                ScrollUtils.addOnGlobalLayoutListener(mListAlbum, new Runnable() {
                    @Override
                    public void run() {
                        mListAlbum.setSelection(initialPosition);
                    }
                });
            }
            // Scroll events are reported only when the parent implements the callback interface;
            // otherwise the list scrolls without reporting them.
            mListAlbum.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }
    }

    private void initData() {
        mRequestURL = URLBuilder.buildAlbumListURL(mActivity);
        mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
        mRefreshView.setOnScrollListener(new RefreshLayout.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list first means the non-empty condition in loadData cannot hold,
                // so a pull to refresh does not take the memory-cache branch.
                mAlbumAdInfos.clear();
                load();
            }
        });
        // Tapping the error child shows the loading child again and repeats the load.
        if (mViewFlipper.getChildAt(2) != null) {
            mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewFlipper.setDisplayedChild(1);
                    load();
                }
            });
        }
        mHandler = new MyHandler(this);
        load();
    }

    @Override
    protected void clear() {
        mAlbumAdInfos.clear();
    }

    @Override
    protected void addFaceBookAd(int index, AdData data) {
        // An index past the end would make List.add throw, so it falls back to the front: with 4
        // entries and index 9 the ad goes to index 0, while an index equal to the size appends.
        if (mAlbumAdInfos.size() < index) {
            index = 0;
        }
        AlbumAdObj adObj = new AlbumAdObj(1, data);
        mAlbumAdInfos.add(index, adObj);
    }

    @Override
    protected void loadFaceBookAd(Context context, AdLoader.AdLoadListener listener) {
        AdLoader.getInstance().loadFacebookAd(context, listener);
    }

    @Override
    protected void allLoadFinish() {
        // The adapter receives the merged list only here, after the album and ad entries are in
        // place; only then is the content child shown.
        mAlbumListAdapter.setData(mAlbumAdInfos);
        mViewFlipper.setDisplayedChild(0);
    }

    @Override
    protected void loadError() {
        mViewFlipper.setDisplayedChild(2);
    }

    @Override
    protected void loadData() {

        // Memory branch: if entries are present and no more than 600000 ms have passed since
        // mLastLoadDiskCacheTime, only the refresh indicator is settled and no request is sent.
        if (mAlbumAdInfos != null && mAlbumAdInfos.size() != 0
                && System.currentTimeMillis() - mLastLoadDiskCacheTime <=
                MEMORY_TIME) {
            Logger.logTagged(TAG, "loadData from memorycache~~");
            handleResponse();
            return;
        }

        // Marked busy until one of the two listeners clears it.
        isLoadingData = true;
        GsonRequest<AlbumObj> gsonRequest = new GsonRequest<AlbumObj>(mRequestURL,
                AlbumObj.class, null, new Response.Listener<AlbumObj>() {
            @Override
            public void onResponse(AlbumObj response) {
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
        // Volley retry policy: 2500 ms initial timeout and up to 2 retries; the backoff multiplier
        // of 1.0 adds the current timeout each time, giving 2500, 5000, then 10000 ms.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
        LauncherApp.getInstance();
        LauncherApp.getRequestQueue().add(gsonRequest);
    }

    private void handleResponse(final AlbumObj response) {
        // Drops a response that arrives after detach or while the activity finishes, so no entries
        // are added to a list that will not be shown.
        if (mActivity == null || mActivity.isFinishing() || response == null) {
            return;
        }

        if (response != null) {
            // Entries are appended rather than replaced (the refresh listener empties the list
            // beforehand), and addAdToData runs only after they are all in the list.
            int count = response.data.length;
            for (int i = 0; i < count; i++) {
                AlbumObj.AlbumData data = response.data[i];
                AlbumAdObj adObj = new AlbumAdObj(0, data);
                mAlbumAdInfos.add(adObj);
            }
        }
        addAdToData();
        handleResponse();
    }

    /**
     * Does not touch the adapter. After 500 ms it stops a running pull-to-refresh spinner and
     * shows a toast near the top with a 250 px y offset; if no spinner is running, nothing visible
     * happens.
     */
    private void handleResponse() {
        if (mAlbumListAdapter != null) {
            mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is any other activity type, the cast fails here with a ClassCastException.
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

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep a
     * destroyed fragment alive; a message that arrives after the fragment is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<AlbumListFragment> mWeakAlbumFragment;

        public MyHandler(AlbumListFragment fragment) {
            mWeakAlbumFragment = new WeakReference<AlbumListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final AlbumListFragment fragment = mWeakAlbumFragment.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case MSG_REQUEST_TIME_OUT:
                    fragment.loadAdTimeOut();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getAdLocation(int location) {
        switch (location) {
            case 0:
                return 1;
            case 1:
				return 5;
            case 2:
                return 9;
            default:
                return 9;
        }
    }
}
