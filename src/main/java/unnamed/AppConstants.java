/*
 * Shared constants and lazily built paints for the launcher. All storage paths are absolute
 * strings under the external storage root. They are computed once in the static initializer when
 * the class is first loaded. The packageName field and the initializer both call
 * LauncherApp.getInstance(), so that instance must exist before any field here is first read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import java.io.File;

public class AppConstants {
    public static class FolderNames {
        /**
         * Each path under the storage root uses the same literal folder name as appFolder.
         */
        public static String appFolder = "cobolauncher";
        public static String themeFolder = "cobothemes";
        public static String shareFolder = "facebookshare";
    }

    public static String THEME_DIR_NAME = "cobo_theme";

    public static String selectedFileName = "selected.png";

    public static String defaultWidgetAsset = "assets:widget/default";

    /**
     * Positional String.format patterns. For example, tagNameFormat with "a" and "b" gives
     * "&tag=a&name=b".
     */
    public static String searchQueryFormat = "&q=%1$s";
    public static String tagNameFormat = "&tag=%1$s&name=%2$s";

    /**
     * Filtering and dithering smooth bitmaps drawn at a size different from their source, as in
     * BitmapUtils.resizeBitmapWithConfig.
     */
    public final static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public final static Paint plainPaint = new Paint();

    public static float designWidth = 1080; // in pixel

    public static float designHeight = 1920; // in pixel

    public static float maxScale = 3f;

    public static float minScale = 1f;

    /**
     * Null until initTitlePaint runs, so callers must run that method before reading it.
     */
    public static Paint titlePaint = null;

    public static Paint smallTitlePaint = null;

    /**
     * Field initializers and the static block run in source order, so this runs before the static
     * block's paths are set.
     */
    public static String packageName = LauncherApp.getInstance().getPackageName();

    public static String dlProxyWidgetProvider = "com.ryg.dynamicload.DLProxyAppWidgetProvider";

    public static String dlProxyWidgetProvider01 = "com.ryg.dynamicload.DLProxyAppWidgetProvider01";

    public static String dlProxyWidgetProvider02 = "com.ryg.dynamicload.DLProxyAppWidgetProvider02";

    public static void initTitlePaint(Context context) {
        // Built only on the first call. The first context's dimension fixes the text size, and
        // later calls change nothing.
        if (titlePaint == null) {
            titlePaint = new Paint();
            titlePaint.setTextSize(context.getResources().getDimensionPixelSize(
                    R.dimen.icon_notification_text_size));
            titlePaint.setFakeBoldText(true);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setColor(0xffffffff);
            titlePaint.setAntiAlias(true);
        }
    }

    public static void initSmallTitlePaint(Context context) {
        if (smallTitlePaint == null) {
            smallTitlePaint = new Paint();
            smallTitlePaint.setTextSize(context.getResources().getDimensionPixelSize(
                    R.dimen.icon_notification_small_text_size));
            smallTitlePaint.setFakeBoldText(true);
            smallTitlePaint.setTextAlign(Paint.Align.CENTER);
            smallTitlePaint.setColor(0xffffffff);
            smallTitlePaint.setAntiAlias(true);
        }
    }

    public static final String externalStorageRoot;

    public static final String appRootDir;

    public static final String widgetDir;

    public static final String saveWallpaperDir;

    public static final String wallpaperDir;

    public static final String launcherDataDir;

    public static final String downloadWallpaperDir;

    public static final String downloadThemeDir;

    public static final String uploadThemeDir;

    public static final int passwordLength;

    static {
        // The root is read once at class load, so a later change in external storage is not picked
        // up.
        externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        appRootDir = new File(externalStorageRoot, "cobolauncher").getAbsolutePath();
        widgetDir = new File(appRootDir, "widget").getAbsolutePath();
        // java.io.File drops the trailing separator, so this yields
        // "<root>/cobolauncher/savewallpaper".
        saveWallpaperDir = new File(externalStorageRoot, "cobolauncher/savewallpaper/").getAbsolutePath();
        wallpaperDir = new File(externalStorageRoot, "cobolauncher/wallpaper/").getAbsolutePath();
        // Launcher data storage directory

        launcherDataDir = new File(externalStorageRoot, "cobolauncher").getAbsolutePath();

        downloadWallpaperDir = new File(externalStorageRoot, "cobolauncher/download/.diytheme/wallpaper/").getAbsolutePath();
        downloadThemeDir = new File(externalStorageRoot, "cobolauncher/download/.diytheme/").getAbsolutePath();
        uploadThemeDir = new File(externalStorageRoot, "cobolauncher/upload/.diytheme/").getAbsolutePath();

        // Read from an integer resource, so the value can vary with resource qualifiers but is
        // fixed after class load.
        passwordLength = LauncherApp.getInstance().getResources().getInteger(R.integer.locker_password_length);
    }
}
