/*
 * Shows one theme's details: a row of preview thumbnails that open a full-screen pager, a
 * download/apply button, and a list of recommended themes. It also drives the download of the
 * theme's APK. onCreate reads the ThemeData extra and builds the screen through initUI, initData,
 * loadData, initRecommendData and initPreviewsDetail in that order, then binds the launcher's
 * remote service; picking a recommended theme reruns the same chain on the new data. Download
 * progress flows from MyFileAsyncHttpResponseHandler callbacks into a shared DownloadTask and on
 * to handleMessage, which repaints the button. updateUI recomputes the button from installed and
 * downloaded state on every resume.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.adapter.ThemeGridAdapter;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.bean.ShortUrlInfo;
import app.selravio.launcher.theme.common.utils.ThemeShareUtils;
import app.selravio.launcher.theme.request.URLBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActivityStartUtils;
import unnamed.Analytics;
import unnamed.ApkDownloader;
import unnamed.BasePagerAdapter;
import unnamed.CustomDialog;
import unnamed.DeviceUtils;
import unnamed.DownloadHelper;
import unnamed.FileUtils;
import cz.msebera.android.httpclient.Header;
import com.squareup.picasso.Picasso;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.PackageUtils;
import unnamed.RemoteLauncher;
import unnamed.Reporter;
import unnamed.SafeHandler;

/**
 * Acts as its own click listener for the back, share, download and preview views, as the recommend
 * grid's item listener, and as the Handler.Callback that receives download updates.
 */
public class ThemeDetailActivity extends Activity implements Handler.Callback,
		View.OnClickListener, ThemeItemOnClickListener {
	private static final String TAG = "ThemeDetailActivity";
	private static final boolean DEG = false;

	/**
	 * Minimum gap in milliseconds between progress repaints, compared against differences of
	 * SystemClock.elapsedRealtime in onProgress.
	 */
	private static final long UPDATE_PROGRESS_DURATION = 100;

	/**
	 * Extra key written by start and read back in onCreate.
	 */
	private static final String KEY_THEME_INFO = "theme_info";
	
	private MyPagerAdapter mPagerAdapter;
	
	/**
	 * Replaced in onItemClick, after which all build steps rerun on the new value.
	 */
	private ThemeObj.ThemeData mThemeInfo;

	private Button mDownLoadBtn;
	private LinearLayout mLytPreviews;

	private ViewPager mVpgPreviewsDetail;
	private ListView mLvRecommend;
	private ImageView mBackImg, mShareImg;
	private FrameLayout mLytPreviewsDetail;
	private CirclePageIndicator mPreviewsDetailPageIndicator;

	private ThemeGridAdapter mRecommendAdapter;

    private static final int MSG_UPDATE_UI = 1;

	private DownloadTask mDownloadTask;

	private TextView mTitleTxt;

	private LinearLayout mLytRecommendTitle;

	/**
	 * Thumbnails in the header row and full-size pager pages; onClick matches a clicked view by
	 * identity against both lists using the same index.
	 */
	private ArrayList<ImageView> mPreviewsList = new ArrayList<ImageView>();
	private ArrayList<ImageView> mPreviewsDetailList = new ArrayList<ImageView>();
	private ArrayList<IThemeAdInfo> mRecommendList = new ArrayList<IThemeAdInfo>();
	/**
	 * Incremented for each recommendation request, and a response whose captured sequence differs
	 * is discarded. Example: picking a theme sends request 2, so a late reply to request 1 is
	 * dropped instead of being mixed into the new list.
	 */
	private int mRecommendRequestSeq;


	/**
	 * Null until onServiceConnected runs; applyTheme does nothing while it is null.
	 */
	private RemoteLauncher mServiceProxy = null;
	private ServiceConnection mService = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceProxy = RemoteLauncher.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Gate for handleMessage: set true when the download button is clicked and false when another
	 * theme is picked. Updates from an earlier download therefore do not repaint the button for a
	 * different theme.
	 */
	private boolean mIsCleanDownloadBtn;

	private ApkDownloader mDownloadClient;
	private CustomDialog mCancelDownloadDlg;

	private LoadingDialog mLoadingDialog;

	/**
	 * Passes the theme as a Parcelable extra, which onCreate reads back with getParcelableExtra.
	 */
	public static void start(Activity activity, ThemeObj.ThemeData data) {
		Intent i = new Intent(activity, ThemeDetailActivity.class);
		i.putExtra(KEY_THEME_INFO, data);
		activity.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity needs this extra: every later build step reads mThemeInfo, so it is meant
		// to be started through start.
		mThemeInfo = getIntent().getParcelableExtra(KEY_THEME_INFO);
		mDownloadClient = ApkDownloader.getInstance(LauncherApp.getInstance());
		setContentView(R.layout.theme_detail_activity);
		initUI();
		initData();
		loadData();
		initRecommendData();
		initPreviewsDetail();
		bindThemeService();
	}

	private void bindThemeService() {
		// The package is set so the bind targets the launcher's own service. The proxy becomes
		// available only later, in onServiceConnected.
		Intent i = new Intent("app.selravio.launcher.remote_service");
		i.setPackage("app.selravio.launcher");
		bindService(i, mService, BIND_AUTO_CREATE);
	}

	private void initUI() {
		mBackImg = (ImageView) findViewById(R.id.btn_back);
		mBackImg.setOnClickListener(this);
		mTitleTxt = (TextView) findViewById(R.id.top_title);
		// The head layout is inflated detached and added as the list header, so previews, the
		// download button and the recommend title scroll together with the recommendations.
		View headView = getLayoutInflater().inflate(
				R.layout.theme_detail_activity_head, null);
		mLytPreviews = (LinearLayout) headView
				.findViewById(R.id.lyt_previews);
		mDownLoadBtn = (Button) headView.findViewById(R.id.download_btn);
		mDownLoadBtn.setOnClickListener(this);
		mLytRecommendTitle = (LinearLayout) headView
				.findViewById(R.id.lyt_recommend_title);
		mShareImg = (ImageView) findViewById(R.id.btn_share);
		mShareImg.setOnClickListener(this);

		mLvRecommend = (ListView) findViewById(R.id.lv_recommend);
		mLvRecommend.addHeaderView(headView);

		mRecommendAdapter = new ThemeGridAdapter(this, mRecommendList, 3, 106);
		mRecommendAdapter.setCallback(this);
		mLvRecommend.setAdapter(mRecommendAdapter);

		mLytPreviewsDetail = (FrameLayout) findViewById(R.id.lyt_previews_detail);
		mVpgPreviewsDetail = (ViewPager) findViewById(R.id.vpg_previews_detail);
		mPreviewsDetailPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_previews_detail);
	}

	private void initData() {
		mTitleTxt.setText(mThemeInfo.d);
		// Resets the button to level 0 with the download label before updateUI or download
		// callbacks adjust it; this matters when onItemClick reuses the screen for another theme.
		mDownLoadBtn.getBackground().setLevel(0);
		mDownLoadBtn.setText(R.string.btn_download);
		if(mThemeInfo.pres != null){
			int previewCnt = mThemeInfo.pres.length;
			// With more than one preview the pager keeps all other pages alive. For example, 4
			// previews give a limit of 3, so no page is destroyed while swiping. Turning
			// clipChildren off lets pages draw outside their own bounds.
			if(previewCnt > 1){
				mVpgPreviewsDetail.setOffscreenPageLimit(previewCnt - 1);
				mVpgPreviewsDetail.setClipChildren(false);
			}
		}
	}

	private void loadData() {
		if (mThemeInfo.pres != null) {
			// Old thumbnails are cleared first because onItemClick calls this again for a new
			// theme.
			mPreviewsList.clear();
			mLytPreviews.removeAllViews();
			for (int i = 0; i < mThemeInfo.pres.length; i++) {
				ImageView ivPic = new ImageView(this);
				ivPic.setBackgroundResource(R.drawable.theme_item_bg);
				ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The full image URL is the base from buildImgURL followed by the pres entry;
                    // Picasso loads it asynchronously into the view.
                    String imgUrl = URLBuilder.buildImgURL(106) + mThemeInfo.pres[i];
                    Picasso.with(this)
				      .load(imgUrl)
				      .into(ivPic);
				ivPic.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources()
						.getDimension(R.dimen.activity_theme_detail_head_previews_width),
						(int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_height));
				// Every thumbnail gets the same left margin, and only the one at index 2 also gets
				// a right margin of that size. With three previews, the third has spacing on both
				// sides.
				int margin = 0;
				if(i == 2){
					margin = (int) getResources()
							.getDimension(R.dimen.activity_theme_detail_head_previews_margin);
				}
				params.setMargins((int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin), 0, margin, 0);
				mPreviewsList.add(ivPic);
				mLytPreviews.addView(ivPic, params);
			}
		}
	}

	private void initRecommendData() {
		String url = URLBuilder.buildThemeRecommendURL(this, mThemeInfo.tag, mThemeInfo.n);
    	Logger.logTagged(TAG,url);
        // Empties the list and refreshes the adapter at once, so the old theme's recommendations
        // disappear while the new request runs.
        mRecommendList.clear();
        mRecommendAdapter.notifyDataSetChanged();
        final int requestSeq = ++mRecommendRequestSeq;
        com.android.volley.mytoolbox.GsonRequest request = new com.android.volley.mytoolbox.GsonRequest<ThemeObj>(url,
        		ThemeObj.class, null, new Response.Listener<ThemeObj>() {

					@Override
					public void onResponse(ThemeObj json) {
						if (requestSeq != mRecommendRequestSeq) {
							return;
						}
						// Appends entries in response order. The title row is made visible only
						// when at least one entry arrived, and this method never hides it again.
						for (int i = 0; i < json.data.length; i++) {
	                        mRecommendList.add(json.data[i]);
	                    }
		                if(mRecommendList.size() > 0){
		                	mLytRecommendTitle.setVisibility(View.VISIBLE);
		                }
	                    mRecommendAdapter.notifyDataSetChanged();                    
					}
        		}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						 // Failures are only logged; the list stays empty.
						 Logger.logVerbose(TAG, error.getMessage());
					}
				});
        LauncherApp.getRequestQueue().add(request);
	}
	
	private void initPreviewsDetail() {
		if (mThemeInfo.pres != null) {
			// A new list is made each time instead of clearing the old one, so the adapter created
			// below holds a fresh list per theme.
			mPreviewsDetailList = new ArrayList<ImageView>();
			for (String url : mThemeInfo.pres) {
				ImageView ivPic = new ImageView(this);

                //默认
                ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imgUrl = URLBuilder.buildImgURL(106) + url;
				Picasso.with(this).load(imgUrl).into(ivPic);

				ivPic.setOnClickListener(this);
				mPreviewsDetailList.add(ivPic);
			}
			// A new adapter replaces the old one so the pager shows only the current theme's
			// pages, and the indicator is rebound to follow it.
			mPagerAdapter = new MyPagerAdapter(mPreviewsDetailList);
			mVpgPreviewsDetail.setAdapter(mPagerAdapter);
			mPreviewsDetailPageIndicator.setViewPager(mVpgPreviewsDetail);
		}
	}
	
	/**
	 * Pages are the prebuilt ImageViews themselves. instantiateItem attaches the stored view and
	 * returns it as the page key, and isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends BasePagerAdapter {
		private List<ImageView> mImgPreviews;

		public MyPagerAdapter(List<ImageView> views) {
			mImgPreviews = views;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImgPreviews.get(position), 0);
			return mImgPreviews.get(position);
		}

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImgPreviews.get(position));
        }

		@Override
		public int getCount() {
			return mImgPreviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Without a network it only shows a toast. Otherwise any earlier APK and temp file for the
	 * package are deleted first, so the new download starts from zero and no leftover APK is
	 * installed.
	 */
	private void startDownLoad(String downUrl, String packageName) {
		if (!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
			Toast.makeText(LauncherApp.getInstance(),
					R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
			return;
		}

		File apk = mDownloadClient.getApkFile(packageName);
		FileUtils.deleteFile(apk);

		File tempFile = mDownloadClient.getTempFile(packageName);
		FileUtils.deleteFile(tempFile);

		// The task is shared with the response handler, which writes state and progress into it,
		// and handleMessage reads them.
		mDownloadTask = new DownloadTask();
		mDownloadTask.packageName = packageName;
		mDownloadTask.downUrl = downUrl;

		// An AssertionError raised while starting the download is reported with the temp path and
		// the app version code instead of ending the screen.
		try {

			FileAsyncHttpResponseHandler handler = new MyFileAsyncHttpResponseHandler(	tempFile, mDownloadTask, this);
			mDownloadClient.download(downUrl, handler);

		} catch (AssertionError e) {
			Analytics.sendLabel("down theme error file: " + tempFile.getAbsolutePath() 
					+ " vc: " + DeviceUtils.getVersionCode(this) + " message: " + e.getMessage());
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it reaches the activity only
	 * through the SafeHandler built around the callback.
	 */
	static class MyFileAsyncHttpResponseHandler extends
			FileAsyncHttpResponseHandler {
		boolean mCanceled = false;
		/**
		 * mLastProgress starts at -1 so the first computed value always differs, and
		 * mLastUpdateTime starts at -1 so the first progress event passes the time check.
		 */
		int mProgress = 0, mLastProgress;
		long mLastUpdateTime;
		SafeHandler mHandler;
		DownloadTask mTask;

		public MyFileAsyncHttpResponseHandler(File file, DownloadTask task,
				Handler.Callback callback) {
			super(file);
			mTask = task;
			mHandler = new SafeHandler(callback);
			mLastProgress = -1;
			mLastUpdateTime = -1;
			mCanceled = false;
			mProgress = 0;
		}

		@Override
		public void onStart() {
			mCanceled = false;
			mProgress = 0;
			// Marks the task started and asks for a repaint, which handleMessage turns into the
			// downloading label.
			mTask.downloadState = DownloadTask.DOWNLOAD_START;
			mHandler.sendEmpty(MSG_UPDATE_UI);
		}

		@Override
		public void onFinish() {
			Analytics.sendScreen("down_theme_num", false);
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
		}

		@Override
		public void onCancel() {
			// mCanceled makes later onProgress calls return at once and keeps onSuccess from
			// installing a file that arrives after the cancel.
			mCanceled = true;
			mProgress = 0;
			mTask.downloadState = DownloadTask.DOWNLOAD_STOP;
			mHandler.sendEmpty(MSG_UPDATE_UI);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
			// Deletes the partial temp file so the next attempt starts clean, then returns the
			// button to the download state.
			file.delete();
			mTask.downloadState = DownloadTask.DOWNLOAD_STOP;
			mHandler.sendEmpty(MSG_UPDATE_UI);
			Toast.makeText(LauncherApp.getInstance(),
					R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Installs only when not cancelled and the last progress was 100 or negative. A
			// negative value comes from onProgress when totalSize was not positive (-1), so a
			// download of unknown size still installs.
			if (!mCanceled && (mProgress >= 100 || mProgress < 0)) {
				String path = file.getAbsolutePath();
				// The final file name is the temp path cut at the first ".temp"; for example,
				// a.apk.temp becomes a.apk.
				File destFile = new File(path.substring(0,
						path.indexOf(".temp")));
				file.renameTo(destFile);
				PackageUtils.installApk(LauncherApp.getInstance(),
						destFile.getAbsolutePath());
				// State becomes success after the file is handed to the installer, so the button
				// then shows the install label.
				mTask.downloadState = DownloadTask.DOWNLOAD_SUCCESS;
	            mHandler.sendEmpty(MSG_UPDATE_UI);
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			if (mCanceled) {
				return;
			}
			// The percent is bytes written over total, times 100, truncated by the int cast; 512
			// of 2048 bytes gives 25. Without a positive total it stays -1.
			double percentage = -1;
			if (totalSize > 0) {
				percentage = ((double) bytesWritten) * 1.0 / ((double) totalSize) * 100.0;
			}
			int progress = (int) percentage;
			mProgress = progress;
			long now = SystemClock.elapsedRealtime();
			// Repaints at most once per UPDATE_PROGRESS_DURATION ms, except that reaching 100
			// always passes so the final value is shown.
			if (now - mLastUpdateTime > UPDATE_PROGRESS_DURATION
					|| progress == 100) {
				mLastUpdateTime = now;
				// Only a changed integer percent is posted. removeMessages drops a still-queued
				// older update, so a stale value is not painted after a newer one.
				if (mLastProgress != progress) {
					mLastProgress = progress;
					mTask.downloadState = DownloadTask.DOWNLOAD_PROGRESS;
					mTask.progress = progress;
					mHandler.removeMessages(MSG_UPDATE_UI);
					mHandler.sendEmpty(MSG_UPDATE_UI);
				}
			}

		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}
	
	/**
	 * Rebuilds the button from package and file state: an installed package gives the apply label,
	 * a finished APK gives the install label, and otherwise it shows download. While a download
	 * for this path runs, it leaves the button as the progress updates painted it.
	 */
	private void updateUI() {
		String packageName = mThemeInfo.n;
		
		// The same apk path is the key for isDownloading, isApkDownloaded and cancelDownload
		// throughout this class.
		String apkPath = DownloadHelper.getApkPath(packageName);
		boolean isPkgInstalled = PackageUtils.isPackageInstalled(packageName);

		if (isPkgInstalled) {
			mDownLoadBtn.setText(R.string.setter_theme);
			mDownLoadBtn.getBackground().setLevel(1);
		} else {
			boolean isDownLoading = mDownloadClient.isDownloading(apkPath);
			if (!isDownLoading) {
				boolean isApkDownload = mDownloadClient.isApkDownloaded(
						apkPath, packageName);
				if (isApkDownload) {
					mDownLoadBtn.setText(R.string.install);
					mDownLoadBtn.getBackground().setLevel(1);
				} else {
					mDownLoadBtn.setText(R.string.btn_download);
					mDownLoadBtn.getBackground().setLevel(1);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with bindService in onCreate, using the same connection instance.
		unbindService(mService);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_UPDATE_UI) {
			// Ignores updates when no download was started here, or when mIsCleanDownloadBtn was
			// cleared by picking another theme.
			if (mDownloadTask == null || !mIsCleanDownloadBtn) {
				return false;
			}
			switch (mDownloadTask.downloadState) {
			case DownloadTask.DOWNLOAD_STOP:
				mDownLoadBtn.getBackground().setLevel(0);
				mDownLoadBtn.setText(R.string.btn_download);
				break;
			case DownloadTask.DOWNLOAD_START:
				mDownLoadBtn.getBackground().setLevel(0);
				mDownLoadBtn.setText(R.string.downloading);
				break;
			case DownloadTask.DOWNLOAD_SUCCESS:
				mDownLoadBtn.getBackground().setLevel(0);
				mDownLoadBtn.setText(R.string.install);
				break;
			case DownloadTask.DOWNLOAD_PROGRESS:
				// Drawable levels run from 0 to 10000, so percent times 100 maps 42% to level
				// 4200.
				mDownLoadBtn.getBackground().setLevel(
						mDownloadTask.progress * 100);
				mDownLoadBtn.setText(String.format("%d%%", mDownloadTask.progress));
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Mutable state shared between the network callbacks and handleMessage. The state constants
	 * are compared only for equality, so their numeric order carries no meaning.
	 */
	static class DownloadTask {
		public String packageName;
		public String downUrl;
		public int progress;
		public int downloadState;

		public static final int DOWNLOAD_STOP = 2;
		public static final int DOWNLOAD_START = 4;
		public static final int DOWNLOAD_SUCCESS = 1;
		public static final int DOWNLOAD_PROGRESS = 3;

		private DownloadTask() {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.download_btn:
			handleDownloadBtnClick(mThemeInfo.n);
			break;
		case R.id.btn_share:
			shareTheme();
			break;
		default:
			break;
		}
		
		// Runs after the switch for any click. A tap on thumbnail i opens the full-screen pager at
		// page i without animation, and a tap on a full-size page hides the pager. Both lists are
		// indexed with the same i, as both are built from the same pres array.
		for(int i = 0; i < mPreviewsList.size(); i++){
			if(v == mPreviewsList.get(i)){
				mVpgPreviewsDetail.setCurrentItem(i, false);
				mLytPreviewsDetail.setVisibility(View.VISIBLE);
			}else if(v == mPreviewsDetailList.get(i)){
				mLytPreviewsDetail.setVisibility(View.GONE);
			}
		}
	}

	private void shareTheme() {
		if (mThemeInfo == null) {
			return;
		}
		// Created once and reused; not cancelable, so the user waits until the short URL request
		// answers.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.show();
		String themeUrl = ThemeShareUtils
				.getApkThemeShareUrl(mThemeInfo.n);

		// On success the short id is shared; on error the full theme URL is shared instead, so
		// sharing still goes ahead without a short link.
		ThemeShareUtils.requestShortUrl(themeUrl,
				new Response.Listener<ShortUrlInfo>() {
					@Override
					public void onResponse(ShortUrlInfo response) {
						mLoadingDialog.dismiss();
						ThemeShareActivity.startThemeShareActivity(
								ThemeDetailActivity.this, 1, response.id,
								null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						ThemeShareActivity.startThemeShareActivity(
								ThemeDetailActivity.this, 1, themeUrl,
								null);
					}
				});
		Analytics.sendScreen("act_click_theme_share", false);
	}

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen preview. Only when the preview is hidden does back
        // consider the download and then leave.
        if (mLytPreviewsDetail.isShown()) {
            mLytPreviewsDetail.setVisibility(View.GONE);
        } else {
            if (!handleOnBackPressed()) super.onBackPressed();
        }
    }

	/**
	 * Returns true when it consumed back by showing the cancel dialog because this theme's APK is
	 * still downloading.
	 */
	private boolean handleOnBackPressed() {
		String packageName = mThemeInfo.n;
		String apkPath = DownloadHelper.getApkPath(packageName);
		if (mDownloadClient.isDownloading(apkPath)) {
			showCancelDownloadDlg();
			return true;
		}
		return false;
	}

	private void showCancelDownloadDlg() {
		// Built once and reused. The negative button cancels the running download and closes the
		// screen; the positive one only dismisses, so the download continues.
		if (mCancelDownloadDlg == null) {
			mCancelDownloadDlg = new CustomDialog(this);
			mCancelDownloadDlg.setTitle(R.string.cancel_download_dlg_title);
			mCancelDownloadDlg.setMessage(R.string.cancel_download_dlg_message);
			mCancelDownloadDlg.setNegativeButton(
					R.string.cancel_download_dlg_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String apkPath = DownloadHelper
									.getApkPath(mThemeInfo.n);
							mDownloadClient.cancelDownload(apkPath);
							mCancelDownloadDlg.dismiss();
							finish();
						}
					});
			mCancelDownloadDlg.setPositiveButton(
					R.string.cancel_download_dlg_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCancelDownloadDlg.dismiss();
						}
					});
		}
		mCancelDownloadDlg.show();
	}

	private void handleDownloadBtnClick(String packageName) {
		// Enables handleMessage repaints for this theme from now on.
		mIsCleanDownloadBtn = true;
		String apkPath = DownloadHelper.getApkPath(packageName);
		boolean isPkgInstalled = PackageUtils.isPackageInstalled(packageName);

		// Checks in order: an installed package is applied; a running download offers the cancel
		// dialog; an existing APK file is installed; otherwise the APK downloads in-app when
		// isDownLoad() allows it, or else the store page opens.
		if (isPkgInstalled) {
			applyTheme(packageName);
		} else {
			boolean isDownLoading = mDownloadClient.isDownloading(apkPath);
			if (!isDownLoading) {
				File apkFile = mDownloadClient.getApkFile(packageName);
				if (apkFile.exists()) {
					Context appContext = LauncherApp.getInstance();
					String apkFilePath = apkFile.getPath();
					PackageUtils.installApk(appContext, apkFilePath);
				} else {
					if (mThemeInfo.isDownLoad()) {
						startDownLoad(apkPath, packageName);
                        Reporter.send(ThemeDetailActivity.this, "act_click_theme_download", packageName);
					} else {
						ActivityStartUtils.openMarketPageWithReferrer(packageName,
								AppConstants.FolderNames.appFolder);
					}
				}
			} else {
				showCancelDownloadDlg();
			}
		}
	}

    private void applyTheme(String pkgName) {
        try {
            // Does nothing until the service is connected. After a successful remote call it
            // reports the apply event and brings up the launcher home screen; a RemoteException
            // ends the method without going home.
            if (mServiceProxy != null) {
                mServiceProxy.launchApp(pkgName);

                Analytics.sendEventDefault2("apply", pkgName);
                safeStartHome();
            }
        } catch (RemoteException e) {
        }
    }

    public void safeStartHome() {
        // NEW_TASK lets the launcher home start in its own task. Any exception from startActivity,
        // such as no matching activity, is swallowed.
        Intent launchhome = new Intent("app.selravio.launcher.action.MAIN");
        launchhome.setPackage("app.selravio.launcher");
        launchhome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launchhome);
        } catch (Exception e) {
        }
    }

	@Override
	public void onItemClick(View item, IThemeAdInfo themeAdInfo) {
		if (!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
            Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
            return;
        }
       final ThemeObj.ThemeData theme = (ThemeObj.ThemeData) themeAdInfo;
        // For an item flagged as new, clears the flag and records the package in the clicked set
        // stored under key 106. The set is written only when the package was not already present,
        // and a null stored set starts empty.
        if(theme.getNewFlag() == 1){
            theme.cancelFlag();
            mRecommendAdapter.notifyDataSetChanged();
            Set<String> pkgs = ThemeSettings.getIns().getFeatureClickedPkgs(String.valueOf(106));
            if(pkgs == null) pkgs = new HashSet<String>();
            if(!pkgs.contains(theme.n)) {
            	pkgs.add(theme.n);
            	Logger.logTagged(TAG, "pkgs:"+pkgs);
            	ThemeSettings.getIns().setFeatureClickedPkgs(pkgs, String.valueOf(106));
            }
        }
		// Posted, so the scroll to the top runs after this method returns, once the reloads below
		// have reset the list.
		mLvRecommend.post(new Runnable() {

			@Override
			public void run() {
				mLvRecommend.setSelection(0);
			}
		});
		// Switches the screen to the picked theme and reruns the onCreate build steps, then
		// updateUI. Button repaints stay off until the download button is clicked again.
		mThemeInfo = theme;
		mIsCleanDownloadBtn=false;
		initData();
		loadData();
		initRecommendData();
		initPreviewsDetail();
		updateUI();
	}
}
