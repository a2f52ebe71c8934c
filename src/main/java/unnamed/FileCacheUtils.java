/*
 * Builds the directory and file paths used for themes, icon packs, widgets, wallpapers, crash logs
 * and caches, either under the external storage root or under the app's internal files directory,
 * and writes bitmaps to files. The directory paths end with a separator, so callers append file
 * names directly. Several getters also create their directory, while others only build the string.
 * Getters that check FileUtils.isExternalStorageAvailable return null when it reports false.
 * deleteOldFiles prunes stale entries from a directory tree.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileCacheUtils {

	public final static String getThemeDir() {
		String dir = Environment.getExternalStorageDirectory()
				+ File.separator + "theme" + File.separator;

		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			// mkdir creates only the last level, so this depends on the storage root already
			// existing.
			dirFile.mkdir();
		}

		return dir;
	}

	/**
	 * Returns how many files and directories were deleted, including those inside subdirectories.
	 */
	public static int deleteOldFiles(File dir, int days) {
		int cnt = 0;
		try {
			// A null or non-directory argument deletes nothing and returns 0.
			if (dir != null && dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (File file : files) {
					// Subdirectories are emptied first and then tested by their own age below.
					// File.delete fails on a directory that still holds files, so only emptied old
					// directories are removed.
					if (file.isDirectory()) {
						cnt += deleteOldFiles(file, days);
					}

					long last = file.lastModified();
					long now = (new Date()).getTime();

					// 24L makes the product a long. days=30 gives 2,592,000,000 ms, which would
					// overflow an int (max 2,147,483,647). With days=7 the cutoff is 604,800,000
					// ms before now, and anything last modified earlier is deleted.
					if (last < (now - days * 24L * 60 * 60 * 1000)) {
						if (file.delete()) {
							cnt++;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a directory that cannot be listed, ends the walk at this
			// level, and the count deleted so far is still returned.
			Logger.logVerbose("FileCacheUtils", String.format("Failed to clean the cache, error %s", e.getMessage()));
		}
		
		return cnt;
	}

	public final static String getCrashDir() {
		String dir = null;
		// When storage is unavailable this returns null, which writeCrashLog checks to skip
		// writing.
		if (FileUtils.isExternalStorageAvailable()) {

			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + "crash"
					+ File.separator;

			File dirFile = new File(dir);
			if (!dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
		}

		return dir;
	}

	/**
	 * get xml Prefs file path in the app files dir
	 */
	public final static String getPrefsFilePath(String prefsName) {

		// Builds the path only; the file is neither checked nor created.
		return LauncherApp.getInstance().getFilesDir() + File.separator + prefsName
					+ ".xml";
	}
	
	/**
	 * get Theme file path in cobo dir, with a .nomedia file in it
	 */
	public final static String getThemeNoMediaDir() {
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {

			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + "theme"
					+ File.separator;

			File dirFile = new File(dir);
			if (!dirFile.isDirectory()) {
				dirFile.mkdirs();
			}

			// createNewFile does nothing when .nomedia already exists. Its presence makes the
			// media scanner skip the images in this folder.
			File nomedia = new File(dir, ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
			}
		}

		return dir;
	}

	/**
	 * Get Theme file path in cobo dir, made for custom themes
	 * @param dirname pass customize theme package name
	 */
	public final static String getThemeDirFor(String dirname) {
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {

			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + "theme"
					+ File.separator + dirname + File.separator;

			File dirFile = new File(dir);
			if (!dirFile.isDirectory()) {
				dirFile.mkdirs();
			}

		}

		return dir;
	}
	
	/**
	 * appfilter.xml 主题文件名
	 */
	public final static String getAppFilterPath(String pkgName){
		// Does not create the directory. It points into the per-theme external folder that
		// getThemeDirFor would create.
		return getExternalThemeDirFor(pkgName) + "appfilter.xml";
	}
	
	/**
	 * appfilter.xml path for themes built into the app
	 */
	public final static String getAppFilterFallbackPath(String pkgName){
		// Built-in counterpart of getAppFilterPath, resolved through getMergedThemePath.
		return getMergedThemePath(pkgName) + "appfilter.xml";
	}
	

	/**
	 * Same path as getThemeDirFor, but the directory is not created.
	 */
	public final static String getExternalThemeDirFor(String dirname) {
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {
			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + "theme"
					+ File.separator + dirname + File.separator;
		}

		return dir;
	}

	/**
	 * theme path of a built-in icon pack or built-in theme
	 */
	public final static String getMergedThemePath(String dirname) {
		// Both candidate paths are built before FileUtils.pickPath sees them, so both internal
		// roots exist afterwards whichever path is returned.
		return FileUtils.pickPath(getInternalIconPackDir() + dirname + File.separator, getInternalThemeRoot() + dirname + File.separator);
	}

	/**
	 * get DIYWidget theme file path, made for custom themes
	 */
	public final static String getDiyWidgetDir() {
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {
			// getThemeNoMediaDir creates the theme folder and its .nomedia file, but the
			// diy_widget subfolder itself is not created here.
			dir = getThemeNoMediaDir() + "diy_widget" + File.separator;
		}
		return dir;
	}

	/**
	 * get internal theme files path , made for built-in theme (theme not deletable)
	 */
	public final static String getInternalThemeDirFor(String dirname) {

		String dir = LauncherApp.getInstance().getFilesDir() + File.separator
				+ "theme" + File.separator + dirname + File.separator;

		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			// mkdirs is needed because theme/ under the files directory may not exist yet.
			dirFile.mkdirs();
		}

		return dir;
	}

	/**
	 * get internal theme file path , made for built-in theme (theme not deletable)
	 */
	public final static String getInternalThemeRoot() {

		String dir = LauncherApp.getInstance().getFilesDir() + File.separator
				+ "theme" + File.separator;

		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			// getFilesDir returns an existing directory, so creating one level is enough.
			dirFile.mkdir();
		}

		return dir;
	}

	/**
	 * get internal theme file path , made for built-in widget (widget not deletable)
	 */
	public final static String getInternalWidgetDir() {

		String dir = LauncherApp.getInstance().getFilesDir() + File.separator
				+ "widget" + File.separator;

		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			dirFile.mkdir();
		}

		return dir;
	}
	
	/**
	 * get internal theme file path , made for built-in iconpack (iconpack not deletable)
	 */
	public static final String getInternalIconPackDir() {

		String dir = LauncherApp.getInstance().getFilesDir() + File.separator
				+ "iconpack" + File.separator;
		File dirFile = new File(dir);
		if (!dirFile.isDirectory()) {
			dirFile.mkdir();
		}
		return dir;
	}

	/**
	 * 保存隐藏主题包的路径
	 */
	public final static String getHiddenThemeDir() {
		// Not created here; the leading dot hides the folder from most file listings.
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {
			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + ".theme"
					+ File.separator;
		}

		return dir;
	}

	public final static String getCacheDir() {
		String dir = null;
		if (FileUtils.isExternalStorageAvailable()) {

			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "cobolauncher" + File.separator + "cache"
					+ File.separator;
			// Also adds a .nomedia file so cached images stay out of the media scanner.
			ensureNoMediaDir(dir);
		}

		return dir;
	}

	/**
	 * dirpath must end with a separator, because .nomedia is appended to it as plain text.
	 */
	private static void ensureNoMediaDir(String dirpath) {
		FileUtils.ensureDir(dirpath);
		File nomedia = new File(dirpath + ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	public final static String getWallpaperDir() {
		// Unlike most external getters, this neither checks storage availability nor creates the
		// folder.
		String dir = Environment.getExternalStorageDirectory() + File.separator
				+ "cobolauncher" + File.separator + "wallpaper"
				+ File.separator;

		return dir;
	}

	public final static String getInternalFilesDir() {
		String dir = LauncherApp.getInstance().getFilesDir() + File.separator;
		return dir;
	}

	public final static void deleteLockScreenImage() {
		final File lockFile = new File(getInternalFilesDir(),
				"lock_screen.png");
		if (lockFile.exists()) {
			try {
				lockFile.delete();
			} catch (Exception e) {
				Logger.logError("FileCacheUtils", "saveLockScreen:", e);
			}
		}
	}

	public static final void saveBitmapAsPng(File bitmapFile, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			// The parent directory must already exist, or createNewFile throws and the error is
			// only logged. An existing file is truncated when the stream opens.
			bitmapFile.createNewFile();
			fos = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			Logger.logError("FileCacheUtils", e.getMessage(), e);
		} catch (IOException e) {
			Logger.logError("FileCacheUtils", e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.logError("FileCacheUtils", e.getMessage(), e);
				}
			}
		}
	}

	public final static String getWallpaperDirNoMedia() {
		String dir = Environment.getExternalStorageDirectory() + File.separator
				+ "cobolauncher" + File.separator + "walpaper/";

		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The .nomedia file is created on each call; an existing one is left as it is.
		File nomedia = new File(dirFile, ".nomedia");
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
		}
		return dir;
	}

	public static String saveBitmap(String fileName, String dirPath, Bitmap bitmap) {
		// Returns null for a null bitmap, an empty name or directory, or any write error;
		// otherwise returns the absolute path of the written file.
		if (bitmap == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
			return null;
		}
		BufferedOutputStream bos = null;
		try {
			FileUtils.ensureDir(dirPath);
			File resFile = new File(dirPath, fileName);
			// The 10240-byte buffer batches the encoder's small writes into larger file writes.
			bos = new BufferedOutputStream(new FileOutputStream(resFile), 10240);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
			bos.flush();
		} catch (Exception e) {
			Logger.logWarning("FileCacheUtils", "saveToFile " + e.toString());
			return null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {

				}
			}
		}
		return new File(dirPath, fileName).getAbsolutePath();
		
	}
	

	/**
	 * Same contract as saveBitmap, but the caller chooses format and quality. Quality runs 0-100
	 * and is ignored by lossless formats such as PNG.
	 */
	public static String saveBitmapWithFormat(String fileName, String dirPath, Bitmap bitmap, Bitmap.CompressFormat format, int quality ) {
		if (bitmap == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
			return null;
		}
		BufferedOutputStream bos = null;
		try {
			FileUtils.ensureDir(dirPath);
			File resFile = new File(dirPath, fileName);
			bos = new BufferedOutputStream(new FileOutputStream(resFile), 10240);
			bitmap.compress(format, quality, bos);
			bos.flush();
		} catch (Exception e) {
			Logger.logWarning("FileCacheUtils", "saveToFile " + e.toString());
			return null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					
				}
			}
		}
		return new File(dirPath, fileName).getAbsolutePath();
	}
	

}
