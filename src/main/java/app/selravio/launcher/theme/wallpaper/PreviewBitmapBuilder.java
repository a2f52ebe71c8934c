/*
 * Builds, on a background thread, a list of wallpaper thumbnails and a list of path keys in the
 * same order, for a preview strip. One shared instance keeps a path-to-bitmap cache that outlives
 * each build, so later builds reuse bitmaps already decoded. Entries go in a fixed order: the
 * given wallpaper, the current theme's wallpaper or the live system wallpaper, bundled asset
 * wallpapers, then image files from two directories. The two directories stop adding once ten
 * entries exist, but asset wallpapers have no cap. When a build ends, the listener is called on
 * the worker thread.
 */
package app.selravio.launcher.theme.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AssetUtils;
import unnamed.BitmapUtils;
import unnamed.FileCacheUtils;
import unnamed.LauncherPrefs;

public class PreviewBitmapBuilder {
    
    public static final boolean DEG = false;
    public static final String TAG = "PreviewBitmapBuilder";
    /**
     * Both keys are markers, not file paths: one for the current theme's wallpaper, one for the
     * wallpaper the system is using now.
     */
    public static final String USING_THEME = "using_theme";
    public static final String USING_CURR = "using_curr";
    public static final int MAX_WALLPAPER_PREVIEW_NUM = 10;
    /**
     * Set inside the synchronized build method before the worker starts, and cleared by the
     * worker. A build request that arrives while this is true is dropped, along with its path.
     */
    private volatile boolean mIsBuilding = false;
    private String mDefaultWallPath;
    private static PreviewBitmapBuilder sSelf;
    
    private Context mCt;
    private int mWallpaperThumbWidth;
    private int mWallpaperThumbHeight;
    
    /**
     * The getter returns this same list object, which each build clears and refills in path order.
     */
    private ArrayList<Bitmap> mWallpaerPreviewList = new ArrayList<Bitmap>();
    private ArrayList<String> mWallpaperPaths = new ArrayList<String>();
    /**
     * Never cleared here. Values can be null, because a failed decode of the default path is still
     * stored.
     */
    private HashMap<String, Bitmap> mPreviewBitmapMap = new HashMap<String, Bitmap>();

    private static String sSelfWallPaperDir;
    private static String sThirdWallPaperDir;

    public static interface BuildListener{
    	void onBuildDone();
    }
    
	private BuildListener mBuildListener;
    
    /**
     * Thumb size is the dimension resource times AppConstants.minScale, truncated, so 200 px at a
     * scale of 0.5 gives 100 px.
     */
    private PreviewBitmapBuilder(Context ct) {
        mCt = ct;
        Resources res = mCt.getResources();

        sSelfWallPaperDir = FileCacheUtils.getWallpaperDir();
        sThirdWallPaperDir = Environment.getExternalStorageDirectory() + File.separator + "LoveWallpaper/save/";
        mWallpaperThumbWidth = (int)(res.getDimensionPixelSize(R.dimen.buttom_thumb_item_width)* AppConstants.minScale);
        mWallpaperThumbHeight = (int)(res.getDimensionPixelSize(R.dimen.buttom_thumb_item_height)* AppConstants.minScale);
        
    }
    
    
    public void setBuildListener(BuildListener l){
    	mBuildListener = l;
    }
    /**
     * Only the first caller's context is kept. Later contexts are ignored.
     */
    public static synchronized PreviewBitmapBuilder getIns(Context context) {
        if (sSelf == null) {
            sSelf = new PreviewBitmapBuilder(context);
        }
        return sSelf;
    }

    public synchronized void buildWallPaperThumbs(String defaultWallPaper){
    	if(mIsBuilding){
    		return;
    	}
    	mDefaultWallPath = defaultWallPaper;
    	mIsBuilding = true;
    	new Thread("buildThumbs"){
    		@Override
    		public void run(){
            	mIsBuilding = true;
            	mWallpaperPaths.clear();
            	mWallpaerPreviewList.clear();
                // A given default path always becomes entry 0, even when its bitmap could not be
                // decoded.
                if (!TextUtils.isEmpty(mDefaultWallPath)) {
                    Bitmap bitmap = mPreviewBitmapMap.get(mDefaultWallPath);
                    if (bitmap == null) {
                        bitmap = loadBitmapFromPath(mDefaultWallPath);
                        mPreviewBitmapMap.put(mDefaultWallPath, bitmap);
                    }
                    mWallpaperPaths.add(mDefaultWallPath);

                    // Tries to put the current theme's wallpaper second, unless the default
                    // already is the theme marker.
                    if (!USING_THEME.equals(mDefaultWallPath)) {
                        Bitmap themebitmap = loadBitmapFromPath(USING_THEME);
                        if (themebitmap != null) {
                            mPreviewBitmapMap.put(USING_THEME, themebitmap);
                            mWallpaperPaths.add(USING_THEME);
                        } else {
                            // If current theme is the launcher's built-in theme, the using theme's wall
                            // paper may still be cached in memory. So we return the wall
                            // paper of theme.
                        	String currentThemeId = LauncherPrefs.getCurrentThemeId(mCt);
                            // For an empty theme id or these prefixes, a theme bitmap cached by an
                            // earlier build is reused when it exists.
                            if (TextUtils.isEmpty(currentThemeId)
                                    || currentThemeId.startsWith("app.selravio.launcher")
                                    || currentThemeId.startsWith("app.theme")) {
                                Bitmap localBitmap = mPreviewBitmapMap.get(USING_THEME);
                                if (localBitmap != null) {
                                    mWallpaperPaths.add(USING_THEME);
                                }
                            }
                        }
                    }
                } else {
                    // With no default path, entry 0 is the theme wallpaper, or the live system
                    // wallpaper if the theme supplies none.
                    Bitmap themebitmap = loadBitmapFromPath(USING_THEME);
                    if (themebitmap != null) {
                        mPreviewBitmapMap.put(USING_THEME, themebitmap);
                        mWallpaperPaths.add(USING_THEME);
                    } else {
                        themebitmap = loadBitmapFromPath(USING_CURR);
                        mPreviewBitmapMap.put(USING_CURR, themebitmap);
                        mWallpaperPaths.add(USING_CURR);
                    }
                }

                // The directory scans run last because their cap counts the entries added by the
                // steps above.
                loadAssetWallPaper();
                loadSDCardWallPaper(sSelfWallPaperDir);
                loadSDCardWallPaper(sThirdWallPaperDir);

                // Looks up each path in the cache so thumb index i matches path index i.
                for (String wallpath : mWallpaperPaths) {
                	mWallpaerPreviewList.add(mPreviewBitmapMap.get(wallpath));
                }
                // The flag is cleared before the listener runs, so the listener can start a new
                // build.
                mIsBuilding = false;
                if(mBuildListener!=null){
                	mBuildListener.onBuildDone();
                }
    		}
    	}.start();
    	
    }

    public ArrayList<Bitmap> getWallPaperBitmapThumbs(){
    	return mWallpaerPreviewList;
    }
    
    /**
     * Chooses the source from the key: the system wallpaper, the theme stream, an asset when the
     * key starts with "wallpaper", and a file otherwise. Every result is sampled to thumb size.
     */
    public Bitmap loadBitmapFromPath(String path) {
        Bitmap bitmap = null;
        if (path.equals(USING_CURR)) {
            WallpaperManager wp = WallpaperManager.getInstance(mCt);
            // Casts the system drawable to BitmapDrawable, then resizes it to thumb size in
            // RGB_565.
            bitmap = ((BitmapDrawable)wp.getDrawable()).getBitmap();
            bitmap = BitmapUtils.resizeBitmapWithConfig(bitmap,
                    mWallpaperThumbWidth, mWallpaperThumbHeight, Bitmap.Config.RGB_565);
        } else if (path.equals(USING_THEME)) {
            InputStream is = ThemeManager.getIns(mCt).getCurrentTheme().loadWallpaper();
            // A theme with no wallpaper stream returns null here, and the builder falls back on
            // that null.
            if(is==null){
                return null;
            }
            bitmap =  BitmapUtils.decodeSampledStream(is, mWallpaperThumbWidth, mWallpaperThumbHeight, true);
        } else {
            if (path.startsWith("wallpaper")) {
                InputStream is = AssetUtils.openAssetStream(mCt, path);
                bitmap = BitmapUtils.decodeSampledStream(is, mWallpaperThumbWidth, mWallpaperThumbHeight, true);
            } else {
                bitmap = BitmapUtils.decodeSampledFile(new File(path), mWallpaperThumbWidth, mWallpaperThumbHeight, true);
            }
        }
        return bitmap;
    }

    /**
     * Skips the default path because it is already entry 0. A missing asset stream or a failed
     * decode leaves that asset out.
     */
    private void loadAssetWallPaper() {
        List<String> list = AssetUtils.listWallpaperAssets(mCt);
        for (String path : list) {
            if (path.equals(mDefaultWallPath)) {
                continue;
            }
            Bitmap bitmap = mPreviewBitmapMap.get(path);
            if (bitmap == null) {
                InputStream is = AssetUtils.openAssetStream(mCt, path);
                if(is == null) {
                    continue;
                }
                bitmap = BitmapUtils.decodeSampledStream(is, mWallpaperThumbWidth, mWallpaperThumbHeight, true);
                if(bitmap!=null){
	                mPreviewBitmapMap.put(path, bitmap);
	                mWallpaperPaths.add(path);
                }
            } else {
                mWallpaperPaths.add(path);
            }
        }
    }

    private void loadSDCardWallPaper(String dir) {
        /* Reduce the number of paper to be encoded and displayed */
        if (mWallpaperPaths.size() >= MAX_WALLPAPER_PREVIEW_NUM) {
            return;
        }

        // listFiles gives null for a missing or unreadable directory, and nothing is added then.
        File[] files = new File(dir).listFiles();
        if (files == null)
            return;

        for (File file : files) {
            String path = file.getAbsolutePath();
            // Skips the default path and dot-prefixed hidden files.
            if (!path.equals(mDefaultWallPath) && !file.getName().startsWith(".")) {
                Bitmap bitmap = mPreviewBitmapMap.get(path);
                if (bitmap == null) {
                    bitmap = BitmapUtils.decodeSampledFile(file, mWallpaperThumbWidth, mWallpaperThumbHeight, true);
                    if(bitmap!=null){
	                    mPreviewBitmapMap.put(path, bitmap);
	                    mWallpaperPaths.add(path);
	
	                    // Checked after each new decode, so the scan stops on reaching ten.
	                    if (mWallpaperPaths.size() >= MAX_WALLPAPER_PREVIEW_NUM) {
	                        return;
	                    }
                    }
                } else {
                    // A path already cached is added again without decoding it again.
                    mWallpaperPaths.add(path);
                }
            }
        }
    }
    
    public ArrayList<String> getWallPaperPaths(){
    	return mWallpaperPaths;
    }
}
