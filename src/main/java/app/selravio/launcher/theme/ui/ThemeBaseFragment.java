/*
 * Loads a theme list for one post id and shows it in a paged grid inside a ViewFlipper whose
 * children are the list (0), a loading screen (1) and an error screen (2). Creating the view runs
 * initView, initData, then load, which starts a Volley request (or reuses the in-memory list for
 * up to ten minutes) and, when the set-default prompt applies, starts an eight-second ad wait. The
 * data and ad paths meet through the flags isLoadingData, isLoadingAd and isLoadingApk and the two
 * error flags. finishApkLoad shows the list once neither wait is pending, and the error screen
 * appears once the data failed with no ad wait left.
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
import unnamed.LauncherPrefs;
import unnamed.PrimeAppChecker;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public abstract class ThemeBaseFragment extends Fragment implements ThemeItemOnClickListener {
    /**
     * Milliseconds before a pending ad wait is given up through MSG_REQUEST_TIME_OUT.
     */
    public static final long TIME_OUT = 8000;
	protected static final int MSG_LOADAPK_FINISHED = 0;
	private static final int MSG_REQUEST_TIME_OUT = 1;
	public static final String POST_ID = ":postid";
	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	private static final String TAG = "ThemeBaseFragment";
	// After being loaded into memory for 10 minutes, it will be reloaded from disk.
	private static final int MEMORY_TIME = 10 * 60 * 1000;

	/**
	 * Number of items added to the shown list per page; getThemeByPage returns everything up to
	 * the end of the requested page, not just that page.
	 */
	protected int PAGE_NUM = 36;

	protected GridAdapter mAdapter;

	/**
	 * True from the start of a network request until the response reaches filterApps or fails;
	 * addAdToData and handleError wait on it.
	 */
	protected boolean isLoadingData;
	/**
	 * Set by requestBatMobiAd and cleared in this class only by loadAdTimeOut.
	 */
	protected boolean isLoadingAd;

	protected boolean mDataLoadError;
	protected boolean mAdLoadError;
	protected int postid;

	/**
	 * Full list from the last response; loadData also reuses it as the memory cache.
	 */
	protected ArrayList<IThemeAdInfo> mThemeInfos;
	protected ArrayList<IThemeAdInfo> mLoadedInfos;

	/**
	 * Last page handed to the adapter; notifyAdapter increments it before reading unless isMaxPage
	 * is set.
	 */
	protected int mCurrentPageNum = 0;
	protected boolean isMaxPage = false;

	public MyHandler mHandler;

	private GsonRequest<ThemeObj> mGsonRequest;

	private String mRequestURL;
	private ViewFlipper mViewFlipper;
	private boolean isOnPause = false;

	private RefreshLayout mRefreshView;
	private ObservableListView mListView;
	protected ThemeActivity mActivity;
	/**
	 * Guards handleResponse(ThemeObj) against overlapping responses; cleared by the
	 * MSG_LOADAPK_FINISHED message or by finishApkLoad.
	 */
	private boolean isLoadingApk = false;

	/**
	 * Start time of the last network request; loadData reuses mThemeInfos for MEMORY_TIME after
	 * it.
	 */
	private long mLastLoadDiskCacheTime = 0;

	/**
	 * Must assign mAdapter, because finishApkLoad calls setCallback on it right after.
	 */
	protected abstract void initAdapter();

	/**
	 * Holds the fragment through a WeakReference so queued messages, such as the delayed timeout,
	 * do not keep it reachable; a message arriving after the fragment is collected is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<ThemeBaseFragment> weakReference;

		public MyHandler(ThemeBaseFragment fragment) {
			weakReference = new WeakReference<ThemeBaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ThemeBaseFragment fragment = weakReference.get();
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case MSG_LOADAPK_FINISHED:
				if(fragment != null) {
					// The filter pass is done; only the ad wait may still hold the list back.
					fragment.isLoadingApk = false;
					fragment.addAdToData();
				}
				break;

			case MSG_REQUEST_TIME_OUT:
				if(fragment != null)
					fragment.loadAdTimeOut();
				break;
			}
		}

	}

	/**
	 * Builds a subclass by reflection, so it needs an accessible no-argument constructor. Returns
	 * null when construction throws, otherwise stores postId under POST_ID for initData.
	 */
	public static ThemeBaseFragment newInstance(Class<? extends ThemeBaseFragment> clazz, int postId) {
		ThemeBaseFragment fragment = null;
		try {
			fragment = clazz.newInstance();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (fragment == null) {
			return null;
		}

		Bundle args = new Bundle();
		args.putInt(POST_ID, postId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException under any other activity; the null set in onDetach makes later
		// callbacks return early.
		mActivity = (ThemeActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewFlipper = (ViewFlipper) inflater.inflate(R.layout.theme_base, container, false);
		initView(mViewFlipper);
		initData();
		// initData must run before load, because it sets mRequestURL and mHandler, which the
		// request and the ad timeout use.
		load();
		return mViewFlipper;
	}

	private void load() {
		loadData();
		// The ad wait, with its eight-second delay before the list can show, starts only under
		// these two conditions; otherwise isLoadingAd stays false and the data alone decides.
		if (!PrimeAppChecker.getInstance().isPrimeInstalled() && LauncherPrefs.shouldPromptSetDefault(getContext())) {
			requestBatMobiAd();
		}
	}

	private void initData() {
		postid = getArguments().getInt(POST_ID, 0);
		mRequestURL = URLBuilder.buildURL(postid);
		mThemeInfos = new ArrayList<IThemeAdInfo>();

		// Customize the progress view offset for swipe to refresh.
		mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
		mRefreshView.setOnScrollListener(new RefreshLayout.OnScrollListener() {

			@Override
			public void onScrollStateChanged(int scrollState) {
				if (mAdapter != null) {
					mAdapter.setScrollState(scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Emptying the list makes loadData skip the memory cache and request from the
				// network again. notifyAdapter advances the page before reading it, so the
				// refreshed list starts again from page 0.
				mCurrentPageNum = -1;
				isMaxPage = false;
				if (mThemeInfos != null) {
					mThemeInfos.clear();
				}
				load();
			}

		});

		mRefreshView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				Logger.logTagged(TAG, "====== onLoad()  ===== ");
				// After 250 ms this advances one page, shows a toast once the end has been
				// reached, and always stops both spinners.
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

        // Child 2 is the error screen; tapping it shows the loading screen and reloads, and
        // clearing the list forces the network path.
        if (mViewFlipper.getChildAt(2) != null) {
            mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewFlipper.setDisplayedChild(1);
                    if (mThemeInfos != null) {
                        mThemeInfos.clear();
                    }
                    load();
                }
            });
        }
		mHandler = new MyHandler(ThemeBaseFragment.this);
	}
	
	private void showNoMoreData() {
		Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
	}

	private void requestBatMobiAd() {
		isLoadingAd = true;
		// In this class only this delayed message clears isLoadingAd, so once the wait starts the
		// list appears no sooner than TIME_OUT ms.
		mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, TIME_OUT);
	}

	protected void addAdToData() {
		// Runs after each filter pass; the list is shown only when neither the ad wait nor the
		// data request is pending.
		if (!isLoadingAd && !isLoadingData) {
			finishApkLoad();
		}
	}

	/**
	 * 加载广告超时，直接显示应用数据
	 */
	public void loadAdTimeOut() {
		isLoadingAd = false;
		mAdLoadError = true;
		handleError();
	}

	protected void handleError() {
		// The error screen appears when the data failed and no ad is left to wait for. If only the
		// ad failed, the list is shown as soon as the data has finished.
		if (mDataLoadError && mAdLoadError) {
			loadError();

		} else if (mDataLoadError && !isLoadingAd) {
			loadError();
		} else if (mAdLoadError && !isLoadingData) {
			finishApkLoad();
		}
	}

	protected void loadError() {
		mViewFlipper.setDisplayedChild(2);
	}

	/**
	 * Example: a second load within ten minutes of the last request, with a non-empty list, skips
	 * the network and refilters the held list. An empty or older list issues a new request and
	 * resets the timer.
	 */
	public void loadData() {
		if(mThemeInfos != null && mThemeInfos.size() != 0
				&& System.currentTimeMillis() - mLastLoadDiskCacheTime <= MEMORY_TIME) {
			Logger.logTagged(TAG, "loadData from memorycache~~");
			handleResponse();

		} else {
			Logger.logTagged(TAG, "loadData from diskcache~~");
			mLastLoadDiskCacheTime = System.currentTimeMillis();
			isLoadingData = true;
			String url = mRequestURL;
			mGsonRequest = new GsonRequest<ThemeObj>(url, ThemeObj.class, null, new Response.Listener<ThemeObj>() {
				@Override
				public void onResponse(ThemeObj p) {
					mDataLoadError = false;
					handleResponse(p);
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					isLoadingData = false;
					mDataLoadError = true;
					handleError();
					Logger.logTagged(TAG, "error:" + error);
				}
			});
			// Volley policy: 2500 ms per attempt, two retries and a backoff multiplier of 1, so
			// there are up to three attempts of equal timeout.
			mGsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1f));
			LauncherApp.getInstance().getRequestQueue().add(mGsonRequest);
		}
	}

	private void handleResponse() {
		// Ends with filterApps, whose handler message later calls addAdToData.
		if (mActivity == null || mActivity.isFinishing())return;
		
		isLoadingApk = true;
		filterApps(mThemeInfos, mHandler);
	}


	private void handleResponse(ThemeObj p) {
		// isLoadingApk blocks a second response while an earlier one has not reached
		// finishApkLoad or the end of the filter pass, which reset it.
		if (mActivity == null || mActivity.isFinishing() || isLoadingApk)return;
		
		isLoadingApk = true;

		if (mThemeInfos == null) {
			mThemeInfos = new ArrayList<IThemeAdInfo>();
		}
		// The list is emptied before the null check, so a response without data leaves nothing to
		// reuse and the next load goes to the network.
		mThemeInfos.clear();
		if (p == null || p.data == null){
			isLoadingApk = false;
			isLoadingData = false;
			mDataLoadError = true;
			handleError();
			return ;
		}
		int size = p.data.length;
		for (int i = 0; i < size; i++) {
			mThemeInfos.add(p.data[i]);
		}
		handleResponse();
	}
	
	protected void finishApkLoad() {
		if (mActivity == null || mActivity.isFinishing())return;
		
		isLoadingApk = false;
		mViewFlipper.setDisplayedChild(0);

		// On the first show, or when the list has no adapter, the adapter is created and attached
		// with a 110 dp header spacer and a 4 dp footer added before setAdapter.
		if (mAdapter == null || mListView.getAdapter() == null) {
			initAdapter();
			mAdapter.setCallback(this);
			
			TextView footerView = new TextView(mActivity);
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(4)));
			
			View headerView = new View(mActivity);
			int headerH = DimenUtils.dp2px(110);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerH));
			mListView.addHeaderView(headerView);
			mListView.addFooterView(footerView);
			mListView.setAdapter(mAdapter);
		} else {
			// Later shows, such as after pull-to-refresh, advance the page after 500 ms and end a
			// running refresh with a toast at the top.
			mRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyAdapter();
					if (mRefreshView.isRefreshing()) {
						mRefreshView.setRefreshing(false);

						if (mActivity != null && !mActivity.isFinishing()) {
							Toast toast = Toast.makeText(mActivity, getText(R.string.loading_new_theme_list), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP, 0, 250);
							toast.show();
						}

					}
				}
			}, 500);
		}

	}

	/**
	 * Leaves the list as it is, clears isLoadingData and posts MSG_LOADAPK_FINISHED so the handler
	 * finishes on the main thread. With a null handler both isLoadingData and isLoadingApk stay
	 * set.
	 */
	protected void filterApps(ArrayList<IThemeAdInfo> list, Handler handler) {
		if (handler == null) {
			return;
		}
		isLoadingData = false;
		handler.sendEmptyMessage(MSG_LOADAPK_FINISHED);
	}

	private void handleErrorResponse(VolleyError error) {
		Logger.logTagged(TAG, "onRequestError:" + error);
		mViewFlipper.setDisplayedChild(2);
	}

	private void initView(View view){

		mListView = (ObservableListView) view.findViewById(R.id.listview);
		mRefreshView = (RefreshLayout) mViewFlipper.getChildAt(0);
		// Child 1 stays shown until finishApkLoad or loadError switches children.
		mViewFlipper.setDisplayedChild(1);

		Fragment parentFragment = getParentFragment();
		// The initial position is applied and scroll events are forwarded only under a parent that
		// implements ObservableScrollViewCallbacks.
		if (parentFragment instanceof ObservableScrollViewCallbacks) {

			// Scroll to the specified position after layout
			Bundle args = getArguments();
			if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
				final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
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

	/**
	 * Returns the items from index 0 to the end of page pageNum, or null when mThemeInfos is null.
	 * With 80 items and PAGE_NUM 36, page 0 gives 36 and page 1 gives 72. Page 2 gives 80 with
	 * isMaxPage still false, and page 3 gives 80 and sets isMaxPage, since only then does 36 times
	 * pageNum exceed the size.
	 */
	protected ArrayList<IThemeAdInfo> getThemeByPage(int pageNum) {
		ArrayList<IThemeAdInfo> themes = null;
		int length;
		int adPos;
		if (mThemeInfos != null) {
			length = mThemeInfos.size() - PAGE_NUM * pageNum;
			length = Math.max(length, 0);
			int pageLength = Math.min(length, PAGE_NUM);
			length = PAGE_NUM * pageNum + pageLength;
			if (length > mThemeInfos.size()) {
				length = mThemeInfos.size();
				isMaxPage = true;
			}
			Logger.logTagged(TAG, "getThemeByPage:" + pageNum + " pageLength:" + pageLength + " length:" + length);
			themes = new ArrayList<IThemeAdInfo>();
			for (int i = 0; i < length; i++) {
				adPos = i;
				themes.add(mThemeInfos.get(adPos));
			}

		}
		return themes;

	}

	public int getAdLocation(int pageid) {
		// Zero-based slot for one item per nine positions: page 0 gives 8 and page 1 gives 17.
		return (pageid + 1) * 9 - 1;
	}
	
	@Override
	public void onPause() {
		isOnPause  = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps Volley from delivering the pending response to listeners that would
		// touch the destroyed views.
		if (mGsonRequest != null)
			mGsonRequest.cancel();
		super.onDestroy();
	}

	private void notifyAdapter() {
		if (mAdapter != null) {
			// Once isMaxPage is set the page stays fixed, so further loads show the same full list
			// again.
			if (!isMaxPage) {
				mCurrentPageNum = mCurrentPageNum + 1;
			}
			ArrayList<IThemeAdInfo> pageinfos = getThemeByPage(mCurrentPageNum);
			// With notification off during clear, only addAll notifies, so the list redraws once
			// instead of passing through an empty state.
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
			mAdapter.setNotifyOnChange(true);
			mAdapter.addAll(pageinfos);
		}
	}

	@Override
	public abstract void onItemClick(View view, IThemeAdInfo data);
}
