/*
 * Process-wide singleton that keeps snapshots of wallpapers the user set through another app.
 * saveLastWallPaper caches the current wallpaper under a temp name, and goThirdSetWallpaper raises
 * a flag. A later handleUserWallPaper consumes that flag and, on a new thread, writes the current
 * wallpaper as a timestamped JPEG. It discards the snapshot if its byte size matches the cached
 * temp file; otherwise it records the path in DesignConfig and prunes the oldest file. The flag is
 * a plain field shared between these calls without synchronization.
 */
package app.selravio.launcher.theme.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import unnamed.Analytics;
import unnamed.DesignConfig;
import unnamed.FileCacheUtils;
import unnamed.WallpaperUtils;

public class WallpaperHelper {
	private static final String TAG = "WallpaperHelper";
	private static final boolean DEG = false;
	
	/**
	 * Name of the cached previous wallpaper inside mSaveWallPaperDir, used as the comparison
	 * baseline by isLastWallpaper.
	 */
	private static final String LAST_WALLPAPER_TEMP = ".last_tmp";
	
	static WallpaperHelper sSelf;
	private String mSaveWallPaperDir;
	private boolean mGoThirdWallper;

	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized WallpaperHelper getInstanse() {
		if (sSelf == null) {
			sSelf = new WallpaperHelper();
		}
		
		return sSelf;
	}
	
	private WallpaperHelper() {
		// The directory is fixed here, while deleteOldestWallpaper asks FileCacheUtils for it
		// again on each call.
		mSaveWallPaperDir = FileCacheUtils.getWallpaperDir();
	}
	

	public void saveLastWallPaper() {
		WallpaperUtils.cacheWallpaperToFile(LauncherApp.getInstance(), LAST_WALLPAPER_TEMP);
	}
	
	/*
	 * compare wallpaper file size
	 */
	public boolean isLastWallpaper(File newWallpaperFile, boolean deleteLast) {
		// compare file size
		
		long newFileSize = newWallpaperFile.length();
		// Sameness is judged by byte count alone; java.io.File reports length 0 for a missing
		// file, so a missing baseline only matches an empty file.
		long lastFileSize = new File(mSaveWallPaperDir, LAST_WALLPAPER_TEMP).length();
		boolean isSame = (newFileSize == lastFileSize);
		
		// delete last file if flag is set
		if (deleteLast) {
			// The baseline is deleted after the comparison, so the next comparison needs a fresh
			// saveLastWallPaper.
			new File(mSaveWallPaperDir, LAST_WALLPAPER_TEMP).delete();
		}
		
		return isSame;
	}
	
	public void goThirdSetWallpaper() {
		mGoThirdWallper = true;
	}
	
	public void handleUserWallPaper(final Context context) {
		// The flag is cleared at once, so one goThirdSetWallpaper call leads to at most one
		// handling.
		if (!mGoThirdWallper) return;
		mGoThirdWallper = false;
		
		// When WallpaperUtils.hasWallpaper reports true, only an analytics screen view is sent and
		// nothing is saved.
		if (WallpaperUtils.hasWallpaper(context)) {
			Analytics.sendScreenView("set_live_wp");
			return;
		}
		
		// Encoding the bitmap and the file work run on a new thread, off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				String path = saveUserWallpaper();
				if (TextUtils.isEmpty(path)) return;
				
				File file = new File(path);
				// Passing true removes the baseline whatever the outcome; a same-size snapshot is
				// deleted as well, so no duplicate is kept.
				if (isLastWallpaper(file, true)) {
					file.delete();
				} else {
					DesignConfig.getInstance(context).setWallpaperPath(path);
					// Pruning runs after each kept snapshot, holding the directory near ten files.
					deleteOldestWallpaper();
				}
			};
		}.start();
	}
	
	public String saveUserWallpaper() {
		// The name uses two-digit year, month, day, 1-24 hour and minute, so two saves in the same
		// minute get the same name.
		String name = "user_set_" + DateFormat.format("yy-MM-dd-kk-mm", Calendar.getInstance().getTimeInMillis()) + ".jpg";
		Bitmap bitmap = WallpaperUtils.getCurrentWallpaper(LauncherApp.getInstance());
		
		// Saved as JPEG at quality 100 into the directory fixed at construction.
		String path = FileCacheUtils.saveBitmapWithFormat(name, mSaveWallPaperDir, bitmap, Bitmap.CompressFormat.JPEG, 100);
		return path;
	}
	
	public String deleteOldestWallpaper() {
		// deletes the oldest saved wallpaper once there are at least 10 and returns its path
		
		String dir = FileCacheUtils.getWallpaperDir();
		
		File file = new File(dir);
		File[] files = file.listFiles();
		// A missing directory (null listing) or fewer than ten entries deletes nothing and returns
		// null; every entry in the directory counts toward the ten.
		if (files == null || files.length < 10) return null;
		
		// Sorting ascending by modification time puts the oldest file at index 0.
		Arrays.sort(files, new LastModifiedFileComparator());
		String path = files[0].getAbsolutePath();
		files[0].delete();
		return path;
	}
	
	
	class LastModifiedFileComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			File fil1 = (File) o1;
			File fil2 = (File) o2;
			// Only the sign of the long difference is returned, so large time gaps are not
			// truncated by an int cast.
			long diff = fil1.lastModified() - fil2.lastModified();
			if (diff < 0L) {
				return -1;
			}
			if (diff > 0L) {
				return 1;
			}
			return 0;
		}
	}
	
}
