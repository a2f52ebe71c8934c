/*
 * Applies a wallpaper on the IntentService worker thread, chosen by which extra the intent
 * carries. A non-empty file extra is read from the app's assets when it starts with "theme", or
 * from the filesystem otherwise. Without it, the theme name extra loads that theme's parser and
 * takes its wallpaper stream, or falls back to bundled wallpaper assets when no parser comes back.
 * The resulting stream goes to WallpaperUtils.setWallpaperStream, with the file path passed along
 * only in the file case.
 */
package app.selravio.launcher.theme.wallpaper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.ThemeImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AssetUtils;
import unnamed.WallpaperUtils;

public class WallPaperService extends IntentService {
	private static final String TAG = "WallPaperService";
	private static final boolean DEG = false;

	public static final String WALL_FILE = "wallFile";
	public static final String THEME_NAME = "themeName";

	
	public WallPaperService() {
		super("WallPaperService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The file extra wins; the theme name is read only when the file extra is null or empty.
		String file = intent.getStringExtra(WALL_FILE);
		if (TextUtils.isEmpty(file)) {
			String themeName = intent.getStringExtra(THEME_NAME);
			setWallPaper(themeName);
		} else {
			setWallPaperByFile(file);
		}
	}

	private void setWallPaperByFile(String file) {
		InputStream is = null;
		// A prefix check decides the source, so "theme/a/wall.jpg" is opened as an asset while an
		// absolute path is opened with FileInputStream.
		if (file.startsWith("theme")) {
			is = AssetUtils.openAssetStream(this, file);
		} else {
			File f = new File(file);
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// A file that could not be opened leaves the stream null, and the wallpaper is left
		// unchanged.
		if (is != null) {
			WallpaperUtils.setWallpaperStream(getApplicationContext(), is, file);
		}
	}

	
	
	private void setWallPaper(String themeName) {
		// A null or empty theme name sets nothing.
		if (TextUtils.isEmpty(themeName)) return;

		IThemeParser parser = ThemeImpl.loadCurrentThemeParser(this, themeName);
		InputStream is = getWallPaperStream(parser);
		if (is != null) {
			WallpaperUtils.setWallpaperStream(getApplicationContext(), is, null);
		}
	}
	
	
	
	private InputStream getWallPaperStream(IThemeParser parser) {
		InputStream is = null;
		// With no parser, "wallpaper.png" is tried first and then "wallpaper.jpg"; if both opens
		// fail, null is returned.
		if (parser == null) {
			try {
				is = getAssets().open("wallpaper.png");
			} catch (IOException e) {
				try {
					is = getAssets().open("wallpaper.jpg");
				} catch (IOException e2) {}
			}
		} else {
			is = parser.loadWallpaper();
		}
		
		return is;
	}

	
}
