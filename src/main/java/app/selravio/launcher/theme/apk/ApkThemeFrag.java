/*
 * Shows a paged grid of downloadable themes fetched from mLoadUrl with preview images, and on a
 * tap opens, downloads or links to the market page for that theme. initView starts the fetch
 * through ApkThemeRequest, and onRequestDone takes the list and creates the adapter. A pull-up
 * reveals up to PAGE_NUM more entries by raising mCount, which the adapter reports as its count.
 * Previews come from the bitmap cache, then from a file under sCacheDir, then from a network load
 * through mImageLoader, whose results are cached and saved to sCacheDir; mMyHandler queues the
 * loads and grid refreshes on its looper.
 */
package app.selravio.launcher.theme.apk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.ApkThemes.ThemeInfo;
import app.selravio.launcher.theme.fragment.LazyLoadFrament;
import app.selravio.launcher.theme.request.ApkThemeRequest;
import app.selravio.launcher.theme.request.RequestBase.RequestListener;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.view.pull.PullToRefreshBase;
import app.selravio.launcher.view.pull.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppOpener;
import unnamed.BitmapLruCache;
import unnamed.BitmapUtils;
import unnamed.DownloadHelper;
import unnamed.ImageContainer;
import unnamed.ImageError;
import unnamed.ImageListener;
import unnamed.ImageLoader;
import unnamed.ImageStore;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.PullListener;
import unnamed.RegionUtils;
import unnamed.RequestQueues;
import unnamed.ScreenUtils;

public class ApkThemeFrag extends LazyLoadFrament implements
		OnItemClickListener, RequestListener {

	private static final String TAG = "ApkThemeFrag";
	private static final boolean DEG = false;
	/**
	 * Entries revealed by the first result and by each pull-up.
	 */
	public static final int PAGE_NUM = 18;
	private static final int MSG_UPDATE_PAGE = 1;
	private static final int MSG_REFRESH_IMAGE = 2;
	private static final int MSG_LOAD_IMAGE = 3;
	private static final int MSG_RESTORE = 4;

	public static final String EXTRA_URL = "url";

	/**
	 * Previews are saved here as files named by the theme's cin value, so a bitmap evicted from
	 * the cache can be decoded again without the network.
	 */
	String sCacheDir = ImageStore.getCacheDir();
	private Context mCt;
	private boolean mInChina;

	ArrayList<ThemeInfo> mThemes;
	LayoutInflater mInflater;

	ImageLoader mImageLoader;

	PullToRefreshGridView mPullRefreshGridView;
	GridView mGridView;
	private TextView mEmptyTv;
	ApkThemeAdapter mAdapter;
	ImageListener mImageLister;
	/**
	 * Lets onResponse find the file name to save a finished download under, from the request URL.
	 */
	HashMap<String /* url */, String /* cin */> mImageUrlNameMap = new HashMap<String, String>();
	ApkThemeRequest mApkThemeRequests;
	String mPicUrlBase;

	/** 每次加载PAGE_NUM个 */
	int mCount = 0; // 显示的条目个数
	/**
	 * Target size handed to the image loader and to the file decode in getBitmap.
	 */
	int mPreviewWidth;
	int mPreviewHeight;

	private String mLoadUrl;
	BitmapLruCache mBitmapLruCache;

	DownloadHelper mDownLoadHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCt = LauncherApp.getContext();
		mApkThemeRequests = ApkThemeRequest.getInstance(mCt);
		mBitmapLruCache = ThemeService.getBitmapLruCache();
		mImageLoader = new ImageLoader(RequestQueues.getQueue(LauncherApp.getContext()),
				mBitmapLruCache);

		Resources res = this.getResources();
		mPreviewWidth = res
				.getDimensionPixelSize(R.dimen.apk_theme_preview_width);
		mPreviewHeight = res
				.getDimensionPixelSize(R.dimen.apk_theme_preview_height);

		// The preview folder depends on the exact screen width: 480, 720 and 1080 have their own
		// folders, and any other width, for example 768, falls back to w540.
		mPicUrlBase = mApkThemeRequests.REQ_URL_BASE
				+ "hitheme/preview/3x3_w540/";
		int width = ScreenUtils.getScreenWidth(mCt);
		if (width == 480) {
			mPicUrlBase = mApkThemeRequests.REQ_URL_BASE
					+ "hitheme/preview/3x3_w480/";
		} else if (width == 720) {
			mPicUrlBase = mApkThemeRequests.REQ_URL_BASE
					+ "hitheme/preview/3x3_w720/";
		} else if (width == 1080) {
			mPicUrlBase = mApkThemeRequests.REQ_URL_BASE
					+ "hitheme/preview/3x3_w1080/";
		}
		mInChina = RegionUtils.isInChina(mCt);

		// The fragment needs arguments carrying EXTRA_URL; setLoadUrl can replace the URL later.
		mLoadUrl = getArguments().getString(EXTRA_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mPullRefreshGridView = (PullToRefreshGridView) inflater.inflate(
				R.layout.fragment_apk_theme, container, false);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				LauncherApp.sHandler.post(new Runnable() {

					@Override
					public void run() {
						boolean isLoaded = false;
						if (mThemes != null) {
							int n = mThemes.size();
							Logger.log(TAG, "size:" + n + " ,mCount: " + mCount);
							// Example with 40 themes and mCount 18: 40 >= 36, so mCount becomes
							// 36; the next pull sees 40 > 36 and sets it to 40; a third pull
							// reveals nothing and shows the no-more-data toast. Only the first two
							// entries of a new page are preloaded here, and the rest load when
							// getView asks for them.
							if (n >= mCount + PAGE_NUM) {
								loadMorePic(mCount, mCount + 2);
								mCount += PAGE_NUM;
								isLoaded = true;
							} else if (n > mCount) {
								if (n - mCount > 2) {
									loadMorePic(mCount, mCount + 2);
								} else {
									loadMorePic(mCount, n);
								}
								mCount = n;
								isLoaded = true;
							}
						}
						// Both outcomes end the refresh state through the handler after 20 ms;
						// only a successful load also resets the grid data.
						if (isLoaded) {
							mMyHandler.sendEmptyMessageDelayed(MSG_UPDATE_PAGE,
									20);
						} else {
							Toast.makeText(getActivity(),
									getText(R.string.no_more_data),
									Toast.LENGTH_SHORT).show();
							mMyHandler.sendEmptyMessageDelayed(MSG_RESTORE, 20);
						}

					}
				});
			}
		});
        mEmptyTv = new TextView(getActivity());
		mEmptyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.f);
		mEmptyTv.setGravity(Gravity.CENTER);
        mEmptyTv.setText(R.string.loading);
        mPullRefreshGridView.setEmptyView(mEmptyTv);
		delayLoad(80);
		return mPullRefreshGridView;
	}

	/**
	 * Preloads positions begin up to but not including end: a cache hit is left as is, a file in
	 * sCacheDir is decoded and cached, and otherwise a MSG_LOAD_IMAGE message queues a network
	 * load for that position.
	 */
	final void loadMorePic(int begin, int end) {
		Bitmap bitmap;
		for (int i = begin; i < end; i++) {
			ThemeInfo themeInfo = mThemes.get(i);
			String imgName = themeInfo.cin;
			String url = mPicUrlBase + imgName;
			bitmap = mBitmapLruCache.get(url);
			if (bitmap == null) {
				bitmap = BitmapUtils.decodeFile(sCacheDir + imgName, true);
				if (bitmap == null) {
					Message msg = Message.obtain(mMyHandler, MSG_LOAD_IMAGE);
					msg.arg1 = i;
					mMyHandler.sendMessage(msg);
				} else {
					mBitmapLruCache.put(url, bitmap);
				}
			}
		}
	}

	public void setLoadUrl(String url) {
		mLoadUrl = url;
	}

	Handler mMyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_IMAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_IMAGE:// 首次调用load
				int position = msg.arg1;
				ThemeInfo themeInfo = mThemes.get(position);
				String url = mPicUrlBase + themeInfo.cin;
				// The URL is mapped before the load starts so that onResponse can name the saved
				// file.
				mImageUrlNameMap.put(url, themeInfo.cin);
				initImageListener();
				mImageLoader.load(url, mImageLister, mPreviewWidth,
						mPreviewHeight);
				break;
			case MSG_UPDATE_PAGE:
				mPullRefreshGridView.onRefreshComplete();
				mAdapter.notifyDataSetInvalidated();
				// Moves the selection three positions past the first visible one so the newly
				// revealed entries come into view.
				mGridView.setSelection(mGridView.getFirstVisiblePosition() + 3);
				break;
			case MSG_RESTORE:
				mPullRefreshGridView.onRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void initView() {
		mApkThemeRequests.addRequestListener(this);
		// A false return leaves the grid empty, and the empty view shows the network message
		// instead of the loading text.
		boolean ret = mApkThemeRequests.fetchThemes(mLoadUrl);
		if (!ret) {
			mEmptyTv.setText(R.string.toast_network_is_not_available);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mApkThemeRequests.removeRequestListener(this);
	}

	@Override
	public void onRequestDone() {
		// A result that arrives before onCreateView has built the grid is not read.
		if (mGridView != null) {
			mThemes = mApkThemeRequests.getThemeInfos(mLoadUrl);
			if (mThemes != null) {
				// The first result sets the first page to min(list size, mCount + PAGE_NUM): 10
				// themes give 10, and 50 give 18. Later results only notify the existing adapter.
				if (mAdapter == null) {
					int N = mThemes.size();
					if (N >= mCount + PAGE_NUM) {
						mCount += PAGE_NUM;
					} else {
						mCount = N;
					}
					mAdapter = new ApkThemeAdapter();
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} else {// 可能还有load未完成
				// With no list for this URL yet, delayLoad is called again with a short delay.
				delayLoad(10);
			}
		}
		mGridView.setOnItemClickListener(this);
	}

	final void initImageListener() {
		// Built once and reused by every load, so the adapter and the MSG_LOAD_IMAGE path share
		// one listener.
		if (mImageLister == null) {
			mImageLister = new ImageListener() {
				@Override
				public void onErrorResponse(ImageError error) {
				}

				@Override
				public void onResponse(ImageContainer response,
						boolean isImmediate) {
					final Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						String url = response.getRequestUrl();
						final String imgName = mImageUrlNameMap.get(url);

						// Cached under the request URL, which is the same key getBitmap and
						// loadMorePic look up.
						mBitmapLruCache.put(url, bitmap);
						// The JPEG save at quality 100 is posted to sHandler, while the grid
						// refreshes straight away from the memory cache.
						LauncherApp.sHandler.post(new Runnable() {
							@Override
							public void run() {
								ImageStore.save(imgName, sCacheDir, bitmap,
										CompressFormat.JPEG, 100);
							}
						});
						mAdapter.notifyDataSetChanged();
					}
				}
			};
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ThemeInfo themeInfo = mThemes.get(position);
		// Tapping a theme marked new clears its flag, so the sign is hidden when the grid redraws.
		if (themeInfo.getNewFlag() == 1) {
			themeInfo.cancelFlag();
			mAdapter.notifyDataSetChanged();
		}

		String packageName = themeInfo.n;
		// With isInChina true, an installed package is opened and a missing one is downloaded
		// through DownloadHelper; otherwise the market details page is opened.
		if (mInChina) {
			download(packageName);
		} else {
			goMarket(packageName);
		}
	}

	private void download(String packgeName) {
		if (PackageUtils.isInstalled(packgeName)) {
			AppOpener.open(LauncherApp.getContext(), packgeName);
		} else {
			if (mDownLoadHelper == null) {
				mDownLoadHelper = DownloadHelper.getInstance(LauncherApp.getContext());
			}
			mDownLoadHelper.downloadApk(packgeName);
		}
	}

	private void goMarket(String packgeName) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		StringBuilder sb = new StringBuilder("market://details?id=");
		sb.append(packgeName);
		it.setData(Uri.parse(sb.toString()));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any exception from starting the market activity, such as no app handling market URIs, is
		// ignored.
		try {
			startActivity(it);
		} catch (Exception e) {
		}
	}

	public class ApkThemeAdapter extends BaseAdapter {

		public ApkThemeAdapter() {
			initImageListener();
		}

		/**
		 * this will ensure bitmap is valid & load bitmap in unusual case
		 */
		private Bitmap getBitmap(final int position) {
			final ThemeInfo themeInfo = mThemes.get(position);
			final String imgName = themeInfo.cin;
			final String url = mPicUrlBase + imgName;
			// A missing or invalid cached bitmap returns null at once, so the cell shows no image.
			// A task posted to sHandler then decodes the file at preview size; if it finds one, it
			// caches it and schedules one MSG_REFRESH_IMAGE 100 ms later, unless one is already
			// pending, so many cells share one refresh. If there is no file, it queues a network
			// load.
			Bitmap bitmap = mBitmapLruCache.get(url);
			if (!BitmapUtils.isValid(bitmap)) {
				LauncherApp.sHandler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapUtils.decodeFile(new File(sCacheDir
								+ imgName), mPreviewWidth, mPreviewHeight, true);
						if (bitmap == null) {
							Message msg = Message.obtain(mMyHandler,
									MSG_LOAD_IMAGE);
							msg.arg1 = position;
							mMyHandler.sendMessage(msg);
						} else {
							mBitmapLruCache.put(url, bitmap);
							if (!mMyHandler
									.hasMessages(MSG_REFRESH_IMAGE)) {
								mMyHandler.sendEmptyMessageDelayed(
										MSG_REFRESH_IMAGE, 100);
							}
						}
					}
				});
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		public int getCount() {
			// Only the first mCount themes are shown, not the whole list.
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return mThemes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.log(TAG, " getView() position:" + position + ", mCount:" + mCount);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.apk_theme_item,
						parent, false);
				holder = new ViewHolder();
				holder.preview = (ImageView) convertView
						.findViewById(R.id.apk_theme_item_preview);
				holder.sign = (ImageView) convertView
						.findViewById(R.id.apk_theme_item_sign);
				holder.name = (TextView) convertView
						.findViewById(R.id.apk_theme_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ThemeInfo themeInfo = mThemes.get(position);
			holder.name.setText(themeInfo.d);

			Bitmap bitmap;
			bitmap = getBitmap(position);
			if (BitmapUtils.isValid(bitmap)) {
				holder.preview.setImageBitmap(bitmap);
			} else {
				Logger.log(TAG, " invalid bitmap");
				holder.preview.setImageBitmap(null);
			}
			// INVISIBLE rather than GONE keeps the cell layout the same whether or not the theme
			// is new.
			if (themeInfo.getNewFlag() == 1) {
				holder.sign.setVisibility(View.VISIBLE);
			} else {
				holder.sign.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView preview;
			ImageView sign;
		}
	}
}
