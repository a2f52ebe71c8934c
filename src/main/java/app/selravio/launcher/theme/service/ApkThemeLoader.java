/*
 * Builds an ordered list of theme package names from a RemoteLauncher proxy (current session id,
 * favourites, recent apps), then on a worker thread loads a preview bitmap and a paid flag for
 * each package. Partial snapshots go to listeners every third package, followed by a final result
 * and onLoadFinish. Preview bitmaps are cached per package in mThemePkgBitmapMap across loads, and
 * installed live wallpaper services whose package is in the list are recorded in mWallPaperInfos.
 * loadThemeData must be called with a proxy before getCurrentTheme or hasFeaturedTheme give
 * anything but their defaults. mOnThemeDateLoading keeps loads from overlapping.
 */
package app.selravio.launcher.theme.service;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.Logger;
import unnamed.RemoteLauncher;

public class ApkThemeLoader {

	private static final boolean DEG = false;

	private static final String TAG = "ApkThemeLoader";

	/**
	 * Set by loadThemeData. While null, getCurrentTheme and hasFeaturedTheme fall into their catch
	 * blocks and return "" and false.
	 */
	private RemoteLauncher mServiceProxy = null;

	public static ApkThemeLoader sSelf;
	private Context mCt;

	private ArrayList<String> mAllThemePkgList = new ArrayList<String>();

	private List<String> mNewInstalledThemePkgList;

	/**
	 * Replaced by a new list on every publish rather than changed in place, and volatile so other
	 * threads see the newest reference. Index i holds the preview for package i of
	 * mAllThemePkgList, or null when there is none.
	 */
	private volatile List<Bitmap> mThemeBitmapList = new ArrayList<Bitmap>();

	/**
	 * Written only on the worker thread, and no entry is removed, so a package's preview is
	 * decoded once per process.
	 */
	private HashMap<String, Bitmap> mThemePkgBitmapMap = new HashMap<String, Bitmap>();

	private HashMap<String, WallpaperInfo> mWallPaperInfos = new HashMap<String, WallpaperInfo>();

	/**
	 * Published with the same copy-and-replace scheme as mThemeBitmapList.
	 */
	private volatile ArrayList<String> mPaidThemePkgList = new ArrayList<String>();

	private int mPreviewImgWidth;

	private int mPreviewImgHeight;

	/**
	 * True from the start of a load until the worker thread has called onLoadFinish.
	 */
	private volatile boolean mOnThemeDateLoading = false;

	private ApkThemeLoader(Context context) {
		mCt = context;
		Resources res = mCt.getResources();
		mPreviewImgWidth = res
				.getDimensionPixelSize(R.dimen.theme_item_preview_img_width);
		mPreviewImgHeight = res
				.getDimensionPixelSize(R.dimen.theme_item_preview_img_height);
	}

	private ArrayList<ApkThemeLoaderListener> mApkLoaderListener = new ArrayList<ApkThemeLoaderListener>();

	/**
	 * Synchronized on this, the same lock the notify loops hold, so the list cannot change while
	 * listeners are being called.
	 */
	public synchronized void setApkThemeListener(ApkThemeLoaderListener listener) {
		if (!mApkLoaderListener.contains(listener)) {
			mApkLoaderListener.add(listener);
		}
	}

	public static synchronized ApkThemeLoader getIns(Context context) {
		if (sSelf == null) {
			sSelf = new ApkThemeLoader(context);
		}
		return sSelf;
	}

	public String getCurrentTheme() {
		String pkgName = "";
		try {
			pkgName = mServiceProxy.getSessionId();
		} catch (Exception e) {

		}
		return pkgName;
	}

	public boolean hasFeaturedTheme() {
		boolean hasFeatured = false;
		try {
			hasFeatured = mServiceProxy.isLocked();
		} catch (Exception e) {
		}
		return hasFeatured;
	}

	public ArrayList<String> getAllThemePkgList() {
		return mAllThemePkgList;
	}

	public List<String> getNewInstallPkgList() {
		return mNewInstalledThemePkgList;
	}

	public List<Bitmap> getThemeBitmapList() {
		return mThemeBitmapList;
	}

	public WallpaperInfo getMatchedWallpaperInfo(String pkg) {
		return mWallPaperInfos.get(pkg);
	}

	public ArrayList<String> getpaidThemePkgList() {
		return mPaidThemePkgList;
	}

	public void loadThemeData(RemoteLauncher proxy) {
		mServiceProxy = proxy;
		// The proxy is replaced even when a load is running; the second call then only reports
		// progress and starts no new work.
		if (mOnThemeDateLoading) {
			if (mApkLoaderListener != null)
				onLoadUpate();
			return;
		}
		mOnThemeDateLoading = true;
		try {
			List<String> favoriteThemePkgList = mServiceProxy.getFavorites();
			// The prime package is dropped from both the favourites and the recents, so neither
			// can add it to the list.
			favoriteThemePkgList.remove("app.selravio.launcher.prime");
			mNewInstalledThemePkgList = mServiceProxy.getRecentApps();
			mNewInstalledThemePkgList.remove("app.selravio.launcher.prime");
			String currentThemePkg = mServiceProxy.getSessionId();
			// The list is never empty before the inserts below: either the current theme or
			// "app.selravio.launcher" is added. Favourites and recents go in at index 1, so later ones
			// land in front. Current X, favourites [A,B] and recents [C] give [X, C, B, A,
			// app.cobo.launcher].
			mAllThemePkgList.clear();
			// A current theme without one of these prefixes is left out, and the list then starts
			// with "app.selravio.launcher".
			if (currentThemePkg.startsWith("app.selravio.launcher")
					|| currentThemePkg.startsWith("asset_theme")) {
				mAllThemePkgList.add(currentThemePkg);
			}
			if (!"app.selravio.launcher".equals(currentThemePkg)) {
				mAllThemePkgList.add("app.selravio.launcher");
			}
			for (String pkg : favoriteThemePkgList) {
				if (!mAllThemePkgList.contains(pkg)) {
					mAllThemePkgList.add(1, pkg);
				}
			}
			for (String pkg : mNewInstalledThemePkgList) {
				if (!mAllThemePkgList.contains(pkg)) {
					mAllThemePkgList.add(1, pkg);
				}
			}
		} catch (Exception e) {

		}

		// If the proxy calls above threw, the thread still runs, over whatever the list held when
		// the exception happened.
		Thread thread = new Thread("ApkThemeLoader") {
			@Override
			public void run() {
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();
				ArrayList<String> paidList = new ArrayList<String>();
				// Published lists are reset to empty first, so readers see no stale previews
				// before the first snapshot.
				mThemeBitmapList = new ArrayList<Bitmap>();
				mPaidThemePkgList = new ArrayList<String>();
				int i = 0;
				for (String pkgName : mAllThemePkgList) {
					ThemeImpl theme = new ThemeImpl(mCt, pkgName);
					Bitmap previewBitmap = mThemePkgBitmapMap.get(pkgName);
					if (previewBitmap == null) {
						if (theme.getPreviewPaths() != null
								&& theme.getPreviewPaths().size() > 0) {
							Logger.logTagged(TAG, "pkgName:" + pkgName);
							String previewPath = theme.getPreviewPaths().get(0);
							if (!TextUtils.isEmpty(previewPath)) {
								previewBitmap = theme.getPreviewBitmap(
										previewPath, mPreviewImgWidth,
										mPreviewImgHeight);
								mThemePkgBitmapMap.put(pkgName, previewBitmap);
							}
						}
					}
					if (previewBitmap == null) {
						// A null entry is kept so bitmap indices stay aligned with package
						// indices.
						bitmapList.add(null);
					} else {
						bitmapList.add(previewBitmap);
					}
					if (theme.isPaid()) {
						paidList.add(pkgName);
					}
					i++;
					// Copies are published so the worker can keep appending to its own lists. With
					// 7 packages, updates go out after 3 and 6, then the final lists of 7 with
					// onLoadFinish.
					if (i % 3 == 0) {
						mThemeBitmapList = new ArrayList<Bitmap>(bitmapList);
						mPaidThemePkgList = new ArrayList<String>(paidList);
						if (mApkLoaderListener != null)
							onLoadUpate();
					}
				}
				// The final publish hands over the working lists themselves, since the thread no
				// longer touches them.
				mThemeBitmapList = bitmapList;
				mPaidThemePkgList = paidList;
				onLoadFinish();
				// Cleared only after onLoadFinish, so a listener calling loadThemeData from
				// onLoadFinish gets just an update.
				mOnThemeDateLoading = false;
			}

		};
		thread.start();
		// Runs on the caller's thread while the worker loads bitmaps, using the list built above.
		loadLiveWallpaper();
	}

	/**
	 * Listeners run on the thread that calls this, which is the worker thread for snapshots and
	 * the caller for a repeated loadThemeData.
	 */
	private void onLoadUpate() {
		synchronized (this) {
			for (ApkThemeLoaderListener listener : mApkLoaderListener) {
				listener.onLoadUpdate();
			}
		}
	}

	private void onLoadFinish() {
		synchronized (this) {
			for (ApkThemeLoaderListener listener : mApkLoaderListener) {
				listener.onLoadFinish();
			}
		}
	}

	public interface ApkThemeLoaderListener {
		void onLoadUpdate();

		void onLoadFinish();
	}

	public synchronized void removeApkThemeLoaderListener(
			ApkThemeLoaderListener listener) {
		if (mApkLoaderListener.contains(listener)) {
			mApkLoaderListener.remove(listener);
		}
	}

	/**
	 * Entries are added for packages in the current list and never removed, so matches from
	 * earlier loads stay. Services whose metadata fails to parse are skipped.
	 */
	private void loadLiveWallpaper() {
		List<ResolveInfo> lwInfos = LauncherApp
				.getCachedPackageManager()
				.queryIntentServices(
						new Intent(WallpaperService.SERVICE_INTERFACE), 128);
		for (ResolveInfo info : lwInfos) {
			WallpaperInfo wp;
			try {
				wp = new WallpaperInfo(mCt, info);
				String pkg = wp.getPackageName();
				if (mAllThemePkgList.contains(pkg)) {
					mWallPaperInfos.put(pkg, wp);
					Logger.logTagged(TAG, " WallpaperInfo:"
							+ wp.getPackageName());
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}

		}
	}
}
