/*
 * Shows a paged list of themes for one category or album, with an optional album header. onCreate
 * binds the service connector, and onBindSuccess starts the APK theme loader, whose onLoadFinish
 * sets isLoadApkFinish under mApkLoadLocker. loadData either reuses mThemeInfos if it is under ten
 * minutes old or fetches a ThemeObj with Volley. The list is then filtered on a background thread
 * that first waits up to six seconds for that loader flag. MyHandler brings the result back to the
 * main thread as finishApkLoad, which builds or refreshes the adapter with a growing prefix of
 * 36-item pages. The ViewFlipper shows child 1 while a load starts, child 2 on error, and child 0
 * (the RefreshLayout) once data is ready.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.AlbumObj.AlbumData;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.ThemeObj.ThemeData;
import app.selravio.launcher.theme.adapter.GridAdapter;
import app.selravio.launcher.theme.adapter.ThemeGridAdapter;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.request.VolleyRequestQueue;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ApkThemeLoader.ApkThemeLoaderListener;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.service.ServiceConnector.BindCallback;
import app.selravio.launcher.view.RefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityStartUtils;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.DownloadHelper;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.RemoteLauncher;

public class CategoryThemeActivity extends Activity implements OnClickListener, ApkThemeLoaderListener,
									BindCallback, ThemeItemOnClickListener {
	private final static String TAG = CategoryThemeActivity.class.getSimpleName();
	private static final boolean DEG = false;

	private static final int MEMORY_TIME = 600000;
	/**
	 * The only message MyHandler acts on; it is sent by the filter thread when filtering ends.
	 */
	private static final int MSG_LOADAPK_FINISHED = 0;
	private TextView mTitleTv;
	private ViewFlipper mViewFlipper;
	private ListView mListView;
	private DownloadHelper mDownLoadHelper;
	
	//处理加载本地Apk数据
	public ApkThemeLoader mApkThemeLoader;
	public ServiceConnector mSConnector;
	public RemoteLauncher mServiceProxy;
	private ImageLoader mImageLoader;

	private GridAdapter mAdapter;

	private RefreshLayout mRefreshView;

	private String mRequestURL;

	/**
	 * Full theme list from the last response; the adapter only ever holds a prefix of it.
	 */
	private ArrayList<IThemeAdInfo> mThemeInfos;
	/**
	 * Items added per page; the adapter shows pages 0 through mCurrentPageNum together.
	 */
	private int PAGE_NUM = 36;
	private int mCurrentPageNum = 0;
    /**
     * Set by getThemeByPage once a requested page starts past the end of mThemeInfos; it stops
     * notifyAdapter from advancing further.
     */
    private boolean isMaxPage = false;
    private boolean isOnPause = false;
    /**
     * True while a filter pass is running; handleResponse(ThemeObj) drops responses until
     * finishApkLoad clears it.
     */
    private boolean isLoadingApk = false;
    private boolean isFromCreate;

	//界面动画
    private Animation mAnimFadeIn;
    private Animation mAnimFadeOut;

    private int postid;

	//headView
	private LinearLayout mLytCoverDetails;
    private NetworkImageView mImgCoverDetails;
	
	//cacheData
	private ArrayList<ThemeData> mLoadedInfos;
	/**
	 * Start time of the last network request; loadData reuses mThemeInfos only within MEMORY_TIME
	 * (600000 ms, ten minutes) of it.
	 */
	private long mLastLoadDiskCacheTime = 0;
	private AlbumData mAlbumData;
    private String mFrom;

    /**
     * Opens the screen for a category described by a JSON string, without the album header.
     */
    public static void startActivity(Activity activity, String name, String json, String from) {
        Intent intent = new Intent(activity, CategoryThemeActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("json", json);
        intent.putExtra("show_head", false);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen for a serialized album, whose fields fill the header and build the request
     * URL.
     */
    public static void startActivity(Activity activity, AlbumData data, String from) {
		Intent intent = new Intent(activity, CategoryThemeActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("show_head", true);
        intent.putExtra("from", from);
		activity.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_category_activity);

		mApkThemeLoader = ApkThemeLoader.getIns(LauncherApp.getInstance());
		mApkThemeLoader.setApkThemeListener(this);
		mImageLoader = new ImageLoader(VolleyRequestQueue.getIns(this).getImagesThemeRequestQueue(),
												BitmapUtils.getBitmapCache());
		mSConnector = ServiceConnector.getIns(LauncherApp.getInstance());
		mSConnector.bind(this);

        mAnimFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mAnimFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		initView();
		initData();
		initHead();
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On a later resume the installed theme data is loaded again, so isLoadApkFinish is reset
		// first and the next filter pass waits for the new load.
		if (!isFromCreate && null != mServiceProxy) {
            isLoadApkFinish = false;
            mApkThemeLoader.loadThemeData(mServiceProxy);
        }
		isFromCreate = false;
		// Returning from a pause reloads, which reuses the memory list if it is still fresh.
		if (isOnPause) {
			loadData();
			isOnPause = false;
		}
	}

	@Override
	public void onPause() {
		isOnPause = true;
		super.onPause();
	}


    @Override
	public void onDestroy() {
		// Requests are tagged with TAG in loadData, so this cancels any still pending for this
		// screen.
		LauncherApp.getRequestQueue().cancelAll(TAG);
		mSConnector.unbind();
		mApkThemeLoader.removeApkThemeLoaderListener(this);
		super.onDestroy();
	}

	@Override
	public void onLoadFinish() {
		// The lock is shared with the filter thread; setting the flag and notifying under it lets
		// a waiting filter pass continue at once.
		synchronized (mApkLoadLocker) {
			isLoadApkFinish = true;
			mApkLoadLocker.notifyAll();
		}
	}

	@Override
	public void onLoadUpdate() {
	}

	@Override
	public void onBindSuccess() {
		// Results of the load started here arrive later through onLoadFinish.
		mServiceProxy = mSConnector.getService();
		mApkThemeLoader.loadThemeData(mServiceProxy);
	}


    private void initData() {
		postid = 103;

		Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");
		// A header request carries an AlbumData whose data field builds the URL; otherwise the raw
		// JSON extra is used.
		if (intent.getBooleanExtra("show_head", false)) {
			mAlbumData = (AlbumData) intent.getSerializableExtra("data");
			mRequestURL = URLBuilder.buildCategoryURL(mAlbumData.data);
			mTitleTv.setText(mAlbumData.t);
		}else {
			mRequestURL = URLBuilder.buildCategoryURL(intent.getStringExtra("json"));
			mTitleTv.setText(intent.getStringExtra("name"));
		}
		
		mRefreshView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		
		// Load-more shows the next page after 250 ms and always clears both loading indicators,
		// even when there is no list yet.
		mRefreshView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				Logger.logTagged(TAG, "====== onLoad()  ===== ");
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
		
		// Child 2 is the error view; tapping it switches back to child 1 and requests again.
		if (null != mViewFlipper.getChildAt(2)) {
			mViewFlipper.getChildAt(2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(1);
					loadData();
				}
			});
		}
	}
	
	private void showNoMoreData() {
		Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
	}

	public void loadData() {
		// Within the ten-minute window the cached list is only filtered again; otherwise the time
		// stamp is set before the request is sent.
		if (null != mThemeInfos
                && ((System.currentTimeMillis() - mLastLoadDiskCacheTime) <= MEMORY_TIME)) {
			Logger.logTagged(TAG, "loadData from memorycache~~");

			handleResponse();
		} else {
			Logger.logTagged(TAG,"loadData from diskcache~~");
			mLastLoadDiskCacheTime = System.currentTimeMillis();
			GsonRequest<ThemeObj> request = new GsonRequest<ThemeObj>(mRequestURL,
					ThemeObj.class, null,
					new Listener<ThemeObj>() {
						@Override
						public void onResponse(ThemeObj response) {
							handleResponse(response);
						}
					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.logTagged(TAG, "error:" + error);
				            handleErrorResponse(error);
						}
					});
			request.setTag(TAG);
			// Volley's DefaultRetryPolicy grows the timeout by timeout times the multiplier on
			// each retry, so 1.0 doubles it: up to three attempts at 2500, 5000 and 10000 ms.
			request.setRetryPolicy(new DefaultRetryPolicy(2500,
					2, 1.0f));
			LauncherApp.getRequestQueue().add(request);
		}
	}
	
	/**
	 * Re-filters mThemeInfos off the main thread; the handler is created here, so its message is
	 * handled on the thread that calls this.
	 */
	private void handleResponse(){
		if (null != this && isFinishing()) {
			return;
		}
		isLoadingApk = true;
		filterApps(mThemeInfos, new MyHandler(this));
	}
	
	/**
	 * Responses that arrive while a filter pass is running are dropped. isLoadingApk is cleared
	 * in finishApkLoad, or here when the answer holds no data array, which shows the error view.
	 */
	private void handleResponse(ThemeObj themObj) {
		if (null != this && (isFinishing() || isLoadingApk)) {
			return;
		} else {
			isLoadingApk = true;
		}
		// The list is cleared and refilled in place rather than replaced, so the same list object
		// is reused across loads.
		if (null == mThemeInfos) {
			mThemeInfos = new ArrayList<IThemeAdInfo>();
		}
		mThemeInfos.clear();
		if (null != themObj && null != themObj.data) {
			for (int i = 0; i < themObj.data.length; i++) {
				mThemeInfos.add((IThemeAdInfo) themObj.data[i]);
			}
			
			handleResponse();
		} else {
			isLoadingApk = false;
			// the error view's retry must ask the server again, not reuse the emptied list
			mLastLoadDiskCacheTime = 0;
			mViewFlipper.setDisplayedChild(2);
		}
	}

    /**
     * Runs on the main thread after filtering and clears isLoadingApk so later responses are
     * accepted again.
     */
    protected void finishApkLoad() {
        if (null != this && isFinishing()) {
            return;
        }
        isLoadingApk = false;
        mViewFlipper.setDisplayedChild(0);
        
        // The first pass builds the adapter from page 0 and attaches a 4 dp footer spacer and the
        // header view before setAdapter, an order ListView requires on older platform versions.
        if (null == mAdapter) {
			initAdapter();
			mAdapter.setCallback(this);
			TextView vw = new TextView(this);
			vw.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dp2px(4.0f)));
			mListView.addFooterView(vw);
			mListView.addHeaderView(mVwHead);
			mListView.setAdapter(mAdapter);
		}else {
			// Later passes refresh after 500 ms; notifyAdapter also moves on one page unless the
			// last one was reached, and a pull-to-refresh in progress is stopped with a toast.
			mRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                    //点击刷新出现toast
                    if (mRefreshView.isRefreshing()) {
                        mRefreshView.setRefreshing(false);
                        if (null != CategoryThemeActivity.this && !isFinishing()) {
                            Toast toast = Toast.makeText(CategoryThemeActivity.this, getText(R.string.loading_new_theme_list), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 0, 250);
                            toast.show();
                        }
                    }
                }
            }, 500);
        }
	}
	
	 /**
	  * Runs off the main thread: it waits on mApkLoadLocker for at most 6000 ms unless the loader
	  * has finished, then calls ThemeHelper.filterApps and posts MSG_LOADAPK_FINISHED to the
	  * handler.
	  */
	 private void filterApps(final ArrayList<IThemeAdInfo> themeInfo, final Handler handler) {
	    	Thread filterThread = new Thread() {
	    		@Override
	    		public void run() {
	    			if (!isLoadApkFinish) {
	    				synchronized (mApkLoadLocker) {
	    					try {
	    						Logger.logTagged("ThemeActivity", "wait...");
	    						// Checked again under the lock, because onLoadFinish may have run
	    						// between the first check and taking the lock, and its notifyAll
	    						// would then be missed. A timeout or interrupt still goes on to
	    						// filter.
	    						if (!isLoadApkFinish) {
	    							mApkLoadLocker.wait(1000 * 6);
	    						}
	    					} catch (InterruptedException e) {
	    						e.printStackTrace();
	    					}
						}
					}
	    			Logger.logTagged("ThemeActivity", "wait finish");
					ThemeHelper.filterApps(postid, themeInfo);
					handler.sendEmptyMessage(MSG_LOADAPK_FINISHED);
	    		}
	    	};
	    	filterThread.start();
	    }
	 
	 /**
	  * Starts paging again at page 0; mAdapter stays null if there is no list yet.
	  */
	 private void initAdapter(){
		 if (null != mThemeInfos) {
			 mCurrentPageNum = 0;
			 mAdapter = new ThemeGridAdapter(this, getThemeByPage(0),3, this.postid);
		 }
	 }

    public Object mApkLoadLocker = new Object();
    public boolean isLoadApkFinish;

    /**
     * Holds the activity weakly, so a message still queued cannot keep a finished activity alive;
     * if it has been collected the message is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<CategoryThemeActivity> mWeakActivity;

        public MyHandler(CategoryThemeActivity activity) {
            mWeakActivity = new WeakReference<CategoryThemeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADAPK_FINISHED:
                    CategoryThemeActivity activity = mWeakActivity.get();
                    if (activity != null) {
                        activity.finishApkLoad();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
	public void onItemClick(View view, IThemeAdInfo adData) {
		ThemeData data = (ThemeData) adData;
		// Items flagged new (flag 1) lose the flag, and the package name is added once to the
		// stored clicked set under the key postid; a name already in the set is not written again.
		if (data.getNewFlag() == 1) {
			if (postid == 101) {
				Analytics.sendThrottledScreen("act_lmt_click_theme_hot_item");
			}
			data.cancelFlag();
			mAdapter.notifyDataSetChanged();
			Set<String> storedPkgs = ThemeSettings.getIns().getFeatureClickedPkgs(String.valueOf(postid));
			if (storedPkgs == null) {
				storedPkgs = new HashSet<String>();
			}
			if (!storedPkgs.contains(data.n)) {
				storedPkgs.add(data.n);
				Logger.logTagged(TAG, "pkgs:" + storedPkgs);
				ThemeSettings.getIns().setFeatureClickedPkgs(storedPkgs, String.valueOf(postid));
			}
		}
		
		ThemeDetailActivity.start(this, data);
	}

	private void download(String packageName) {
		if (PackageUtils.isPackageInstalled(packageName)) {
            ActivityStartUtils.openThemeApply(this, packageName, mFrom);
		}else {
			if (null == mDownLoadHelper) {
				mDownLoadHelper = DownloadHelper.getInstance(LauncherApp.getInstance());
			}
			mDownLoadHelper.downloadApk(packageName);
		}
	}
	
	/**
	 * Only switches to the error view; mThemeInfos and the time stamp are left as they were.
	 */
	private void handleErrorResponse(VolleyError error) {
        Logger.logTagged(TAG, "onRequestError:" + error);
        mViewFlipper.setDisplayedChild(2);
	}

	// //////////////////////////////////////////////
	// /////////////////init data//////////////////
	// //////////////////////////////////////////////
	
	private void initView(){
		mTitleTv = (TextView) findViewById(R.id.top_title);
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		mListView = (ListView) findViewById(R.id.listview);
		// Child 0 of the flipper is cast straight to RefreshLayout, so the layout must keep it
		// first.
		mRefreshView = (RefreshLayout) mViewFlipper.getChildAt(0);

		mLytCoverDetails = (LinearLayout) findViewById(R.id.lyt_cover_details);
		mImgCoverDetails = (NetworkImageView) findViewById(R.id.img_cover_details);
		mLytCoverDetails.setVisibility(View.GONE);
		mLytCoverDetails.setOnClickListener(this);
		
		// Starts on child 1 until the first result arrives.
		mViewFlipper.setDisplayedChild(1);
	}
	
	private void initHead(){
		// The header is inflated without a parent and is added to the list only when the adapter
		// is first built.
		mVwHead = getLayoutInflater().inflate(R.layout.activity_theme_category_head, null);

		mLytHead = (LinearLayout) mVwHead.findViewById(R.id.lyt_head);
		mLytFrom = (LinearLayout) mVwHead.findViewById(R.id.lyt_from);
		mImgCover = (NetworkImageView) mVwHead.findViewById(R.id.img_cover);
		mImgIcon = (NetworkImageView) mVwHead.findViewById(R.id.img_icon);
		mTvTitle = (TextView) mVwHead.findViewById(R.id.tv_title);
		mTvContent = (TextView) mVwHead.findViewById(R.id.tv_content);
		mTvFrom = (TextView) mVwHead.findViewById(R.id.tv_link);
		
		if (null != mAlbumData) {
			mLytHead.setVisibility(View.GONE);
			mImgIcon.setImageUrl(mAlbumData.img_ic, mImageLoader);
			mTvTitle.setText(mAlbumData.t);
			mTvContent.setText(mAlbumData.d);
			// The cover prefers img_type_br and falls back to img_br when it is empty; the same
			// URL goes to the full-screen cover overlay.
			if (TextUtils.isEmpty(mAlbumData.img_type_br)) {
                mImgCover.setImageUrl(mAlbumData.img_br, mImageLoader);
                mImgCoverDetails.setImageUrl(mAlbumData.img_br, mImageLoader);
                Logger.logTagged(TAG,"--1-->"+mAlbumData.img_br);
            } else {
                mImgCover.setImageUrl(mAlbumData.img_type_br, mImageLoader);
                mImgCoverDetails.setImageUrl(mAlbumData.img_type_br, mImageLoader);
                Logger.logTagged(TAG,"--2-->"+mAlbumData.img_type_br);
            }
			Logger.logTagged(TAG,"--3-->"+mAlbumData.auth+"--->"+mAlbumData.link);
			// The author row, whose click opens mAlbumData.link, is shown only when the author
			// text is not empty.
			if (TextUtils.isEmpty(mAlbumData.auth)) {
				mLytFrom.setVisibility(View.GONE);
			}else {
				mLytFrom.setVisibility(View.VISIBLE);
				mTvFrom.setText(mAlbumData.auth);
				mTvFrom.setOnClickListener(this);
			}
			mImgCover.setOnClickListener(this);
		}else {
			mLytHead.setVisibility(View.GONE);
		}
	}
	
	public void onClickBack(View v) {
		onBackPressed();
	}

    @Override
    public void onBackPressed() {
        // Opened from the pull ring view, back leads to ThemeActivity with "to" set to 1 and
        // closes this screen. Otherwise an open cover overlay is faded out first, and only a
        // second back leaves.
        if ("from_pull_ring_view".equals(mFrom)) {
            toThemeActivity();
            finish();
        } else {
            if (mLytCoverDetails.isShown()) {
                mLytCoverDetails.setVisibility(View.GONE);
                mLytCoverDetails.startAnimation(mAnimFadeOut);
            } else {
                super.onBackPressed();
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cover:
			mLytCoverDetails.setVisibility(View.VISIBLE);
			mLytCoverDetails.startAnimation(mAnimFadeIn);
			break;
		case R.id.lyt_cover_details:
			mLytCoverDetails.setVisibility(View.GONE);
            mLytCoverDetails.startAnimation(mAnimFadeOut);
			break;
		case R.id.tv_link:
			// Any error from parsing the link or from starting the viewer is caught and logged, so
			// a bad link or no matching app cannot crash the screen.
			try {
	            final Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(mAlbumData.link));
			    Logger.logTagged(TAG,"--4-->"+mAlbumData.link);
			    startActivity(intent);
			} catch (Exception e) {
				Logger.logError(TAG, e.getMessage(), e);
			}
			break;
			
		default:
			break;
		}
	}

	private void toThemeActivity() {
		Intent intent = new Intent(this, ThemeActivity.class);
		intent.putExtra("to", 1);
		startActivity(intent);
	}
	
	//分页
	protected ArrayList<IThemeAdInfo> getThemeByPage(int pageNum) {
		if (null != mThemeInfos) {
			int loadingPageLength = mThemeInfos.size() - pageNum * PAGE_NUM;
			loadingPageLength = Math.max(loadingPageLength, 0);
            loadingPageLength = Math.min(loadingPageLength, PAGE_NUM);
            int length = pageNum * PAGE_NUM + loadingPageLength;
            if (length > mThemeInfos.size()) {
                length = mThemeInfos.size();
                isMaxPage = true;
            }
			Logger.logTagged(TAG, "getThemeByPage:" + pageNum + " pageLength:" + loadingPageLength + " length:" + length);
			ArrayList<IThemeAdInfo> modelDatas = new ArrayList<IThemeAdInfo>();
			for (int i = 0; i < length; i++) {
				modelDatas.add(mThemeInfos.get(i));
			}
			return modelDatas;
		}
		return null;
	}

	/**
	 * Moves on one page unless isMaxPage is set, then replaces the adapter's contents with the new
	 * prefix. Change notification is off for the clear and back on for addAll, so only the addAll
	 * redraws the list.
	 */
	private void notifyAdapter() {
		if (null != mAdapter) {
		    int newPageNum = 0;
		    if (isMaxPage) {
		        newPageNum = mCurrentPageNum;
            } else {
                newPageNum = mCurrentPageNum + 1;
                mCurrentPageNum = newPageNum;
            }
			ArrayList<IThemeAdInfo> newList = getThemeByPage(newPageNum);
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
			mAdapter.setNotifyOnChange(true);
			mAdapter.addAll(newList);

		}
	}
	//////////////////下拉刷新head//////////////////////////////////////
	private View mVwHead;

	private LinearLayout mLytHead;
	private LinearLayout mLytFrom;
	private NetworkImageView mImgCover;
	private NetworkImageView mImgIcon;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvFrom;

}
