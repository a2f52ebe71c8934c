/*
 * Shows one theme's detail screen: preview images, a button that applies, installs or downloads
 * the theme, and a list of recommended themes fetched over the network. onCreate builds the list
 * header, loads previews from app assets, the launcher's own resources or the theme package's
 * resources, requests recommendations and binds the launcher's remote service. A click on the set
 * button goes through handleDownloadBtnClick, and download callbacks in
 * MyFileAsyncHttpResponseHandler write into the shared DownloadTask and post MSG_UPDATE_UI.
 * handleMessage then reads that state to redraw the button. Tapping a recommended item calls
 * refreshData, which rebuilds the previews, recommendations and button for that theme.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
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
import app.selravio.launcher.theme.request.VolleyRequestQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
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
import unnamed.AssetUtils;
import unnamed.BasePagerAdapter;
import unnamed.BitmapUtils;
import unnamed.CustomDialog;
import unnamed.DownloadHelper;
import unnamed.FileUtils;
import cz.msebera.android.httpclient.Header;
import unnamed.LifecycleTracker;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PackageUtils;
import unnamed.RemoteLauncher;
import unnamed.Reporter;
import unnamed.SafeHandler;


/**
 * Handler.Callback receives the download handler's UI messages, and the one View.OnClickListener
 * serves the header buttons and every preview image.
 */
public class ThemeApplyActivity extends Activity implements Handler.Callback,
		View.OnClickListener, ThemeItemOnClickListener {

	private static final String TAG = "ThemeApplyActivity";
	/**
	 * Minimum gap in milliseconds between progress redraws in onProgress; a value of 100% is
	 * reported even inside that gap.
	 */
	private static final long UPDATE_PROGRESS_DURATION = 100;

	/**
	 * The only message code, posted for every download state change and read back in
	 * handleMessage.
	 */
	private static final int MSG_UPDATE_UI = 1;

	private ImageView mBackImg;
	private TextView mTitleTv;
	private ImageView mShareImg;
	private ImageLoader mImageLoader;
	private LinearLayout mLytPreviews;
	private LinearLayout mLytRecommendTitle;
	private Button mSetBtn;
	private ListView mLvRecommend;
	private FrameLayout mLytPreviewsDetail;
	private ViewPager mVpgPreviewsDetail;
	private CirclePageIndicator mPreviewsDetailPageIndicator;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Filled from the "onlauncher" extra; applyTheme uses it to choose between finishAffinity and
	 * starting the launcher home screen.
	 */
	private boolean mOnLauncher;
	/**
	 * Stays null until a recommended item is tapped; while null, mThemeName names the theme for
	 * the set button and the cancel dialog.
	 */
	private ThemeObj.ThemeData mThemeData;
	/**
	 * Set only when the set button is clicked and cleared in refreshData, so handleMessage ignores
	 * download messages until the user starts acting on the current theme.
	 */
	private boolean mIsCleanDownloadBtn;
	private CustomDialog mCancelDownloadDlg;
	private ApkDownloader mDownloadClient;
	/**
	 * Shared between the download handler, which writes state and progress, and handleMessage,
	 * which reads them.
	 */
	private DownloadTask mDownloadTask;
	private LoadingDialog mLoadingDialog;
	private String mThemeName;
	/**
	 * Null until the remote service connects; applyTheme does nothing while it is null.
	 */
	RemoteLauncher mServiceProxy = null;
	/**
	 * Paired by index with mPreviewsDetailList: thumbnail i and pager page i show the same image,
	 * and onClick relies on that pairing.
	 */
	private ArrayList<ImageView> mPreviewsList = new ArrayList<ImageView>();
	private ArrayList<ImageView> mPreviewsDetailList = new ArrayList<ImageView>();
	private ArrayList<IThemeAdInfo> mRecommendList = new ArrayList<IThemeAdInfo>();
	/**
	 * Raised on every recommendation request, so a response can tell whether a newer request has
	 * replaced it.
	 */
	private int mRecommendRequestSeq;
	private ThemeGridAdapter mRecommendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_apply);

		Intent intent = getIntent();
		mOnLauncher = intent.getBooleanExtra("onlauncher", false);
		mThemeName = intent.getStringExtra("themeName");
		Logger.logTagged(TAG, "mThemeName: " + mThemeName);
		mPagerAdapter = new MyPagerAdapter(mPreviewsDetailList);
		@SuppressWarnings("deprecation")
		View headview = getLayoutInflater().inflate(
				R.layout.theme_detail_activity_head, null);
		mLytPreviews = (LinearLayout) headview.findViewById(R.id.lyt_previews);
		mSetBtn = (Button) headview.findViewById(R.id.download_btn);
		mSetBtn.setOnClickListener(this);
		mLytRecommendTitle = (LinearLayout) headview
				.findViewById(R.id.lyt_recommend_title);
		mBackImg = (ImageView) findViewById(R.id.btn_back);
		mBackImg.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.top_title);
		mTitleTv.setOnClickListener(this);
		mShareImg = (ImageView) findViewById(R.id.btn_share);
		mShareImg.setOnClickListener(this);
		// Theme names fall into three cases: bundled asset themes, the launcher's own package, and
		// any other installed package, which also gets the share button.
		if (mThemeName.startsWith("asset_theme")) {
			mTitleTv.setText(R.string.theme_default_name);
		} else if (mThemeName.equals("app.selravio.launcher")) {
			mTitleTv.setText(R.string.theme_default_name);
		} else {
			mTitleTv.setText(PackageUtils.getAppLabel(mThemeName));
			mShareImg.setVisibility(View.VISIBLE);
		}

		mLvRecommend = (ListView) this.findViewById(R.id.lv_recommend);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set.
		mLvRecommend.addHeaderView(headview);
		mRecommendAdapter = new ThemeGridAdapter(this, mRecommendList,
				3, 106);
		mRecommendAdapter.setCallback(this);
		mLvRecommend.setAdapter(mRecommendAdapter);

		mLytPreviewsDetail = (FrameLayout) findViewById(R.id.lyt_previews_detail);
		mVpgPreviewsDetail = (ViewPager) findViewById(R.id.vpg_previews_detail);
		mPreviewsDetailPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_previews_detail);
		mVpgPreviewsDetail.setAdapter(mPagerAdapter);
		mPreviewsDetailPageIndicator.setViewPager(mVpgPreviewsDetail);
		loadPreviews();
		// An offscreen limit of count minus one keeps every page attached, e.g. three previews
		// give a limit of 2. Turning off child clipping lets neighbouring pages draw beside the
		// current one.
		if (mPreviewsList.size() > 1) {
			mVpgPreviewsDetail.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
			mVpgPreviewsDetail.setClipChildren(false);
		}
		initRecommendData();
		// The pager adapter was created before loadPreviews filled its list, so it must be told
		// about the new pages.
		mPagerAdapter.notifyDataSetChanged();

		// The connection callback in mService fills mServiceProxy; onDestroy unbinds it.
		Intent service = new Intent("app.selravio.launcher.remote_service");
		service.setPackage("app.selravio.launcher");
		bindService(service, mService, Context.BIND_AUTO_CREATE);

		mDownloadClient = ApkDownloader.getInstance(LauncherApp.getInstance());
		mImageLoader = new ImageLoader(VolleyRequestQueue.getIns(this).getImagesThemeRequestQueue(),
		                               BitmapUtils.getBitmapCache());
	}

	/**
	 * Fills both preview lists for the current mThemeName from one of three sources; missing
	 * images add nothing, leaving the header row empty.
	 */
	private void loadPreviews() {
		if (mThemeName.startsWith("asset_theme")) {
			// For example, a theme named "asset_theme1" reads "theme/asset_theme1/preview.png".
			String assetPath = "theme" + "/"
					+ mThemeName + "/preview.png";
			Bitmap previewbmp = AssetUtils.loadAssetBitmap(this, assetPath);
			if(previewbmp != null) {
				addPreview(previewbmp);
			}
		} else if (mThemeName.equals("app.selravio.launcher")) {
			Bitmap previewbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.preview);
			if(previewbmp != null) {
				addPreview(previewbmp);
			}
		} else {
			// If the package is not installed, the NameNotFoundException leaves apkContext null
			// and no previews are added.
			Context apkContext = null;
			try {
				apkContext = createPackageContext(mThemeName, 0);
			} catch (PackageManager.NameNotFoundException e) {

			}

			if (apkContext != null) {
				Resources r = apkContext.getResources();
				// Tries three fixed drawable names in order; any the theme lacks are skipped by
				// the id check in addPreview.
				addPreview(r, mThemeName, "preview");
				addPreview(r, mThemeName, "preview01");
				addPreview(r, mThemeName, "preview02");
			}
		}
	}

	/**
	 * Builds a thumbnail and a full-screen page around one shared drawable. Unlike the resource
	 * variant, it sets no margins.
	 */
	private void addPreview(Bitmap bitmap) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundResource(R.drawable.theme_item_bg);
		iv.setImageDrawable(bitmapDrawable);
		iv.setOnClickListener(this);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.activity_theme_detail_head_previews_width),
				(int) getResources().getDimension(
						R.dimen.activity_theme_detail_head_previews_height));
		mLytPreviews.addView(iv, ll);
		mPreviewsList.add(iv);

		ImageView ivDetail = new ImageView(this);
		ivDetail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivDetail.setImageDrawable(bitmapDrawable);
		ivDetail.setOnClickListener(this);
		mPreviewsDetailList.add(ivDetail);
	}

	private void addPreview(Resources r, String packageName, String imgName) {
		// A fully qualified "package:drawable/name" lets type and package be null; getIdentifier
		// returns 0 when the drawable is absent.
		int id = r.getIdentifier(packageName + ":drawable/" + imgName, null,
				null);
		if (id > 0) {
			Drawable drawable = r.getDrawable(id);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageDrawable(drawable);
			iv.setOnClickListener(this);
			iv.setBackgroundResource(R.drawable.theme_item_bg);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					(int) getResources()
							.getDimension(
									R.dimen.activity_theme_detail_head_previews_width),
					(int) getResources()
							.getDimension(
									R.dimen.activity_theme_detail_head_previews_height));
			// Every thumbnail gets a left margin, and only "preview02", the last of the three
			// names, also gets a right margin, so the row ends with the same spacing it starts
			// with.
			ll.setMargins((int) getResources().getDimension(
					R.dimen.activity_theme_detail_head_previews_margin), 0,
					TextUtils.equals("preview02", imgName) ? (int) getResources()
							.getDimension(R.dimen.activity_theme_detail_head_previews_margin) : 0, 0);
			iv.setLayoutParams(ll);
			mLytPreviews.addView(iv);
			mPreviewsList.add(iv);

			ImageView ivDetail = new ImageView(this);
			ivDetail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivDetail.setImageDrawable(drawable);
			ivDetail.setOnClickListener(this);
			mPreviewsDetailList.add(ivDetail);
		}
	}

	/**
	 * Clearing the list right away hides the old theme's recommendations while the new request is
	 * in flight.
	 */
	private void initRecommendData() {
		String url = URLBuilder.buildThemeRecommendURL(this, "", mThemeName);
		Logger.logTagged(TAG, url);
		mRecommendList.clear();
		mRecommendAdapter.notifyDataSetChanged();
		// For example, two quick taps give requests 2 and 3; when response 2 arrives, 2 differs
		// from 3 and it is dropped.
		final int requestSeq = ++mRecommendRequestSeq;
		GsonRequest<ThemeObj> request = new GsonRequest<ThemeObj>(url,
				ThemeObj.class, null, new Response.Listener<ThemeObj>() {

					@Override
					public void onResponse(ThemeObj response) {
						if (requestSeq != mRecommendRequestSeq) {
							return;
						}
						for (int i = 0; i < response.data.length; i++) {
							mRecommendList.add(response.data[i]);
						}
						// The title row is only ever shown here, never hidden again, once any
						// recommendation has arrived.
						if(mRecommendList.size()>0){
							mLytRecommendTitle.setVisibility(View.VISIBLE);
						}
						mRecommendAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and the list stays empty.
						Logger.logVerbose(TAG, error.getMessage());

					}
				});
		LauncherApp.getRequestQueue().add(request);
	}

	/**
	 * Switches the whole screen to a tapped recommendation: previews now come from network URLs
	 * through mImageLoader instead of local resources.
	 */
	private void refreshData(ThemeObj.ThemeData data) {
		mThemeData = data;
		mIsCleanDownloadBtn = false;
		mTitleTv.setText(data.n);

		mLytPreviews.removeAllViews();
		mPreviewsList.clear();
		// A fresh list rather than clear(): the old pager adapter keeps the old list, and a new
		// adapter is built on this one below. Both lists are filled in the same loop, so index
		// pairing still holds.
		mPreviewsDetailList = new ArrayList<ImageView>();
		for (String previewImg : data.pres) {
			NetworkImageView iv = new NetworkImageView(this);
			iv.setBackgroundResource(R.drawable.theme_item_bg);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = URLBuilder.buildImgURL(106)
					+ previewImg;
			iv.setImageUrl(url, mImageLoader);
			iv.setOnClickListener(this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					(int) getResources()
							.getDimension(
									R.dimen.activity_theme_detail_head_previews_width),
					(int) getResources()
							.getDimension(
									R.dimen.activity_theme_detail_head_previews_height));
			ll.setMargins((int) getResources().getDimension(
					R.dimen.activity_theme_detail_head_previews_margin), 0,
					TextUtils.equals("preview02", previewImg) ? (int) getResources()
							.getDimension(R.dimen.activity_theme_detail_head_previews_margin) : 0, 0);
			mLytPreviews.addView(iv, ll);
			mPreviewsList.add(iv);

			NetworkImageView ivDetail = new NetworkImageView(this);
			ivDetail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivDetail.setImageUrl(url, mImageLoader);
			ivDetail.setOnClickListener(this);
			mPreviewsDetailList.add(ivDetail);
		}

		// Because the detail list object was replaced, the pager needs a new adapter and the
		// indicator must be rebound to it.
		mPagerAdapter = new MyPagerAdapter(mPreviewsDetailList);
		mVpgPreviewsDetail.setAdapter(mPagerAdapter);
		mPreviewsDetailPageIndicator.setViewPager(mVpgPreviewsDetail);
		if (mPreviewsList.size() > 1) {
			mVpgPreviewsDetail.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
			mVpgPreviewsDetail.setClipChildren(false);
		}
		// Recommendations and the button label are reloaded for the new theme after the previews.
		initRecommendData();
		updateBtnText(data.n);
	}

	/**
	 * Chooses the button label in priority order: installed, downloaded file present, otherwise
	 * download. While a download runs the label is left to handleMessage. Level 0 clears any
	 * progress fill on the background.
	 */
	private void updateBtnText(String name) {
		String path = DownloadHelper.getApkPath(name);
		if (PackageUtils.isPackageInstalled(name)) {
			mSetBtn.setText(R.string.setter_theme);
			mSetBtn.getBackground().setLevel(0);
		} else {
			if (!mDownloadClient.isDownloading(path)) {
				if (mDownloadClient.isApkDownloaded(path, name)) {
					mSetBtn.setText(R.string.install);
					mSetBtn.getBackground().setLevel(0);
				} else {
					mSetBtn.setText(R.string.btn_download);
					mSetBtn.getBackground().setLevel(0);
				}
			}
		}
	}

	/**
	 * Marks the button as user-driven first, so later download messages redraw it. The branches
	 * run in order: apply if installed, offer to cancel if downloading, install a file already on
	 * disk, start a download if the theme data allows it, else reopen the apply screen with the
	 * default entry.
	 */
	private void handleDownloadBtnClick(String name) {
		mIsCleanDownloadBtn = true;
		String path = DownloadHelper.getApkPath(name);
		if (PackageUtils.isPackageInstalled(name)) {
			applyTheme(name);
		} else if (mDownloadClient.isDownloading(path)) {
			showCancelDownloadDlg();
		} else {
			File apkFile = mDownloadClient.getApkFile(name);
			if (apkFile.exists()) {
				String filePath = apkFile.getPath();
				PackageUtils.installApk(LauncherApp.getInstance(), filePath);
			} else {
				if(mThemeData != null && mThemeData.isDownLoad()) {
					startDownLoad(path, name);
					Reporter.send(this, "act_click_theme_download", name);
				} else {
					ActivityStartUtils.openThemeApply(this, name, ThemeConfig.Entry.DEFAULT);
				}
			}
		}
	}

	/**
	 * The dialog is built once and reused. The negative button cancels the download and closes the
	 * screen, while the positive button only dismisses the dialog.
	 */
	private void showCancelDownloadDlg() {
		if (mCancelDownloadDlg == null) {
			mCancelDownloadDlg = new CustomDialog(this);
			mCancelDownloadDlg.setTitle(R.string.cancel_download_dlg_title);
			mCancelDownloadDlg.setMessage(R.string.cancel_download_dlg_message);
			mCancelDownloadDlg.setNegativeButton(R.string.cancel_download_dlg_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The path is worked out at click time, so it follows the theme
							// currently shown.
							String path = DownloadHelper.getApkPath(mThemeData == null ? mThemeName
									: mThemeData.n);
							mDownloadClient.cancelDownload(path);
							mCancelDownloadDlg.dismiss();
							finish();
						}
					});
			mCancelDownloadDlg.setPositiveButton(R.string.cancel_download_dlg_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCancelDownloadDlg.dismiss();
						}
					});
		}
		mCancelDownloadDlg.show();
	}

	/**
	 * Without a network connection only a toast is shown. Otherwise any earlier final and temp
	 * files are deleted, so handleDownloadBtnClick cannot later mistake a stale file for a
	 * finished download. Bytes go to the temp file, and onSuccess renames it.
	 */
	private void startDownLoad(String downLoadUrl, String pkg) {
		if (!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
			Toast.makeText(LauncherApp.getInstance(),
					R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		File apkFile = mDownloadClient.getApkFile(pkg);
		FileUtils.deleteFile(apkFile);
		File saveFile = mDownloadClient.getTempFile(pkg);
		FileUtils.deleteFile(saveFile);
		mDownloadTask = new DownloadTask();
		mDownloadTask.packageName = pkg;
		mDownloadTask.downUrl = downLoadUrl;
		try {
			MyFileAsyncHttpResponseHandler handler = new MyFileAsyncHttpResponseHandler(
					saveFile, mDownloadTask, this);
			mDownloadClient.download(downLoadUrl, handler);
		} catch (AssertionError e) {
		}
	}

	/**
	 * Mutable download state shared across the handler and the activity; the four constants are
	 * the values handleMessage switches on.
	 */
	static class DownloadTask {
		public static final int DOWNLOAD_SUCCESS = 1;
		public static final int DOWNLOAD_STOP = 2;
		public static final int DOWNLOAD_PROGRESS = 3;
		public static final int DOWNLOAD_START = 4;
		public String packageName;
		public String downUrl;
		public int downloadState;
		public int progress;

		private DownloadTask() {
		}
	}

	/**
	 * A static nested class, so it holds no implicit reference to the activity; it reports back
	 * only by posting MSG_UPDATE_UI through the callback passed in.
	 */
	static class MyFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {
		DownloadTask mTask;
		SafeHandler mHandler;
		int mLastProgress;
		long mLastUpdateTime;
		boolean mCanceled = false;
		int mProgress = 0;

		public MyFileAsyncHttpResponseHandler(File file, DownloadTask task,
				Handler.Callback callback) {
			super(file);
			mTask = task;
			mHandler = new SafeHandler(callback);
			// Both -1 starting values make the first onProgress call pass the time check and the
			// change check.
			mLastProgress = -1;
			mLastUpdateTime = -1;
			mCanceled = false;
			mProgress = 0;
		}

		@Override
		public void onStart() {
			if (DEBUG) {
				Logger.logTagged(TAG, "onStart");
			}
			mCanceled = false;
			mProgress = 0;
			// A restart clears the cancel flag and progress left over from an earlier attempt.
			mTask.downloadState = DownloadTask.DOWNLOAD_START;
			mHandler.sendEmpty(MSG_UPDATE_UI);
		}

		@Override
		public void onFinish() {
			if (DEBUG) {
				Logger.logTagged(TAG, "onFinish");
			}
			// The library calls onFinish after both success and failure, so this count covers
			// every completed attempt.
			Analytics.sendScreen("down_theme_num", false);
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
			if (DEBUG) {
				Logger.logTagged(TAG, "onRetry No." + retryNo);
			}
		}

		@Override
		public void onCancel() {
			if (DEBUG) {
				Logger.logTagged(TAG, "onCancel");
			}
			// After this, onProgress returns early and onSuccess skips the install.
			mCanceled = true;
			mProgress = 0;
			mTask.downloadState = DownloadTask.DOWNLOAD_STOP;
			mHandler.sendEmpty(MSG_UPDATE_UI);
		}

		@Override
		public void onFailure(int status, Header[] headers,
				Throwable throwable, File file) {
			if (DEBUG) {
				Logger.logTagged(TAG, "onFailure: " + throwable.toString());
			}
			// The partial temp file is removed so the next attempt starts from an empty file.
			file.delete();
			mTask.downloadState = DownloadTask.DOWNLOAD_STOP;
			mHandler.sendEmpty(MSG_UPDATE_UI);

			Toast.makeText(LauncherApp.getInstance(),
					R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int status, Header[] headers, File file) {
			if (DEBUG) {
				Logger.logTagged(TAG, "onSuccess: " + file.getAbsolutePath());
			}
			// Installs only if not cancelled and progress reached 100 or was unknown (-1). For
			// example, 5,000,000 of 5,000,000 bytes gives 100 and passes, and a zero total size
			// gives -1 and also passes.
			if (!mCanceled && (mProgress >= 100 || mProgress < 0)) {
				String path = file.getAbsolutePath();
				// Cuts the path at ".temp" to get the final file name, e.g. "/dir/pkg.temp"
				// becomes "/dir/pkg".
				String saveFilePath = path.substring(0, path.indexOf(".temp"));
				File saveFile = new File(saveFilePath);
				file.renameTo(saveFile);
				PackageUtils.installApk(LauncherApp.getInstance(),
						saveFile.getAbsolutePath());
				mTask.downloadState = DownloadTask.DOWNLOAD_SUCCESS;
				mHandler.sendEmpty(MSG_UPDATE_UI);
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			if (mCanceled) {
				return;
			}
			// For example, 2,500,000 of 5,000,000 bytes gives 50.0, truncated to 50; an unknown
			// total gives -1.
			double percent = totalSize > 0 ? bytesWritten * 1.0 / totalSize
					* 100 : -1;
			int progress = (int) (percent);
			mProgress = progress;
			long now = SystemClock.elapsedRealtime();
			// At most one redraw per interval, but 100 always passes the time check, and a repeat
			// of the same percentage is never posted.
			if (now - mLastUpdateTime > UPDATE_PROGRESS_DURATION
					|| progress == 100) {
				mLastUpdateTime = now;
				if (mLastProgress != progress) {
					mLastProgress = progress;
					mTask.downloadState = DownloadTask.DOWNLOAD_PROGRESS;
					mTask.progress = progress;
					// Any queued update that has not been handled yet is dropped, since the newest
					// message reads the same task state anyway.
					mHandler.removeMessages(MSG_UPDATE_UI);
					mHandler.sendEmpty(MSG_UPDATE_UI);
					if (DEBUG) {
						Logger.logTagged(
								TAG,
								"onProgress: "
										+ String.format("%d%%", progress));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate.
		unbindService(mService);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LifecycleTracker.onActivityPaused(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Opens the launcher's main screen in a new task; any exception is ignored, leaving this
	 * screen open.
	 */
	public void safeStartHome() {
	    Intent intent = new Intent("app.selravio.launcher.action.MAIN");
        intent.setPackage("app.selravio.launcher");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
	}

	@Override
	public void onBackPressed() {
		// Back first closes the full-screen preview pager, and only leaves the activity when the
		// pager is hidden.
		if (mLytPreviewsDetail.isShown()) {
			mLytPreviewsDetail.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The set button is compared by reference because it lives in the list header. The name
		// comes from the tapped recommendation if there is one, otherwise from the intent.
		if (v == mSetBtn) {
			String name = mThemeData == null ? mThemeName
					: mThemeData.n;
			handleDownloadBtnClick(name);
		} else if (id == R.id.btn_back) {
			Analytics.sendEventDefault2("back", mThemeName);
			finish();
		} else if (id == R.id.top_title) {
			Analytics.sendEventDefault2("back", mThemeName);
			finish();
		} else if (id == R.id.btn_share) {
			shareTheme();
		}

		// This runs for every click. Thumbnail i opens the pager at page i with no animation, and
		// tapping a pager page closes it.
		for (int i = 0; i < mPreviewsList.size(); i++) {
			if (v == mPreviewsList.get(i)) {
				mVpgPreviewsDetail.setCurrentItem(i, false);
				mLytPreviewsDetail.setVisibility(View.VISIBLE);
			} else if (v == mPreviewsDetailList.get(i)) {
				mLytPreviewsDetail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a non-cancellable loading dialog while a short URL is requested. On success the short
	 * id is shared, and on error the full share URL is shared instead. Both paths dismiss the
	 * dialog first.
	 */
	private void shareTheme() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.show();

		String shareUrl = ThemeShareUtils.getApkThemeShareUrl(mThemeName);

		ThemeShareUtils.requestShortUrl(shareUrl,
				new Response.Listener<ShortUrlInfo>() {
					@Override
					public void onResponse(ShortUrlInfo response) {
						mLoadingDialog.dismiss();
						ThemeShareActivity.startThemeShareActivity(
								ThemeApplyActivity.this,
								1,
								response.id, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingDialog.dismiss();
						ThemeShareActivity.startThemeShareActivity(
								ThemeApplyActivity.this,
								1,
								shareUrl, null);
					}
				});
		Analytics.sendScreen("act_click_theme_share", false);
	}

	/**
	 * Sends the package name to the remote launcher service. Opened from the launcher, it closes
	 * every activity in this task; otherwise it starts the launcher home. A RemoteException is
	 * swallowed.
	 */
	private void applyTheme(String packageName) {
		try {
			if (mServiceProxy != null) {
				mServiceProxy.launchApp(packageName);
				Analytics.sendEventDefault2("apply", packageName);
				if (mOnLauncher) {
					finishAffinity();
				} else {
					safeStartHome();
				}
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Asks the system to uninstall mThemeName through ACTION_DELETE, and closes this screen only
	 * if that activity started.
	 */
	private void startUninstall() {
		Uri packageUri = Uri.parse("package:" + mThemeName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(uninstallIntent);
			finish();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Needs a network connection, then casts the item to ThemeObj.ThemeData. A "new" flag is
	 * cleared and the package is stored in the clicked set under key "106", so it stays cleared
	 * later.
	 */
	@Override
	public void onItemClick(View view, IThemeAdInfo data) {
		if (!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
			Toast.makeText(LauncherApp.getInstance(),
					R.string.no_network_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		ThemeObj.ThemeData adData = (ThemeObj.ThemeData) data;
		if (adData.getNewFlag() == 1) {
			adData.cancelFlag();
			mRecommendAdapter.notifyDataSetChanged();
			Set<String> pkgs = ThemeSettings.getIns().getFeatureClickedPkgs(
					String.valueOf(106));
			// Null when nothing has been saved yet under that key.
			if (pkgs == null) {
				pkgs = new HashSet<String>();
			}
			if (pkgs.contains(adData.n) == false) {
				pkgs.add(adData.n);
				Logger.logTagged(TAG, "pkgs:" + pkgs);
				ThemeSettings.getIns().setFeatureClickedPkgs(pkgs,
						String.valueOf(106));
			}
		}
		// Posted so the scroll to the top runs after refreshData's list changes.
		mLvRecommend.post(new Runnable() {
			
			@Override
			public void run() {
				mLvRecommend.setSelection(0);
				
			}
		});
		refreshData(adData);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_UPDATE_UI && mDownloadTask != null
				&& mIsCleanDownloadBtn) {
			switch (mDownloadTask.downloadState) {
			case DownloadTask.DOWNLOAD_SUCCESS:
				mSetBtn.getBackground().setLevel(0);
				mSetBtn.setText(R.string.install);
				break;
			case DownloadTask.DOWNLOAD_STOP:
				mSetBtn.getBackground().setLevel(0);
				mSetBtn.setText(R.string.btn_download);
				break;
			case DownloadTask.DOWNLOAD_PROGRESS:
				mSetBtn.getBackground().setLevel(mDownloadTask.progress * 100);
				mSetBtn.setText(String.format("%d%%", mDownloadTask.progress));
				break;
			case DownloadTask.DOWNLOAD_START:
				mSetBtn.getBackground().setLevel(0);
				mSetBtn.setText(R.string.downloading);
				break;
			}
		}
		return false;
	}

	/**
	 * Each page is the ImageView itself, so isViewFromObject is a plain identity check.
	 */
	class MyPagerAdapter extends BasePagerAdapter {

		private List<ImageView> mImgPreviews;

		public MyPagerAdapter(List<ImageView> imgPreviews) {
			mImgPreviews = imgPreviews;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(mImgPreviews.get(position), 0);

			return mImgPreviews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView(mImgPreviews.get(position));
		}

		@Override
		public int getCount() {
			return mImgPreviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Gates the debug logging in the download handler and the service callback.
	 */
	private static boolean DEBUG;

	private ServiceConnection mService = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (DEBUG) {
				Log.d(TAG, " name  == " + name);
			}
			// Once connected, the button shows the apply label, whatever updateBtnText set before.
			mServiceProxy = RemoteLauncher.Stub.asInterface(service);
			if (mServiceProxy != null) {
				mSetBtn.setText(R.string.setter_theme);
			}
		}
	};
}
