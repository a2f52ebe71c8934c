/*
 * Loads drawables for the icon resource chosen in LauncherPrefs, either from PNG files on disk or
 * from an installed package's resources. loadDrawable picks the source: names that pass
 * isValidIconPackName are read as files from the merged theme folder, and other names are looked
 * up as packages with getIdentifier. Each public getter names one drawable, some with a built-in
 * fallback. The primary, secondary and style drawables stay in static caches until clearCache. A
 * few helpers check pack state on disk: folder presence, MD5 match and extracted contents.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import java.io.File;
import java.util.ArrayList;

public class IconPackDrawables {

    private static final Paint drawPaint = new Paint(Paint.DITHER_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    // cache
    private static Bitmap cachedBitmap = null;
    /**
     * The caches are static, so every caller shares them and they last until clearCache.
     */
    private static Drawable cachedPrimaryDrawable = null;
    private static Drawable cachedSecondaryDrawable = null;
    /**
     * Style drawables in the order their names loaded, with failed loads left out.
     */
    private static ArrayList<Drawable> cachedStyleDrawables = null;
    /**
     * Names from LauncherPrefs.getIconBack, read again when the list is null or empty.
     */
    private static ArrayList<String> styleDrawableNames = null;

    /**
     * Clears each drawable's callback and recycles the cached bitmap, so that bitmap must not be
     * drawn afterwards. Nulling styleDrawableNames makes the next getStyleDrawable read the names
     * from preferences again.
     */
    public static void clearCache() {
        if (cachedPrimaryDrawable != null) {
            cachedPrimaryDrawable.setCallback(null);
            cachedPrimaryDrawable = null;
        }
        if (cachedSecondaryDrawable != null) {
            cachedSecondaryDrawable.setCallback(null);
            cachedSecondaryDrawable = null;
        }

        cachedStyleDrawables = null;
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        styleDrawableNames = null;

    }
    /**
     * Get folder drawable from icon res.
     */
    public static Drawable getFolderDrawable(Context context) {
        // Like the other getters here, this returns null when no icon resource is set, before any
        // fallback is tried.
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        return loadDrawable(res, packageName, "ic_folder");
    }

    public static Drawable getFolderCoverDrawable(Context context) {
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        Drawable ret = loadDrawable(res, packageName, "ic_folder_cover");

        // A missing ic_folder_cover falls back to a built-in drawable, so null comes back only
        // when no icon resource is set.
        return ret == null ? context.getResources().getDrawable(
                R.drawable.portal_ring_inner_nolip_holo) : ret;
    }

    public static Drawable getFolderStyleImgDrawable(Context context) {
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        return loadDrawable(res, packageName, "ic_folder_style_img");
    }


    public static Drawable getFolderStyleImgCoverDrawable(Context context) {
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        Drawable ret = loadDrawable(res, packageName, "ic_folder_style_img_cover");
        // Falls back to the style image, which may itself be null.
        return ret == null ? getFolderStyleImgDrawable(context) : ret;
    }

    /**
     * Get theme drawable from icon res.
     */
    public static Drawable getThemeDrawable(Context context) {
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        Drawable ret = loadDrawable(res, packageName, "cobo_theme");
        return ret == null ? context.getResources().getDrawable(
                R.drawable.cobo_theme) : ret;
    }

    public static Drawable getFakeDrawable(Context context) {
        String packageName = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(packageName)) {
            return null;
        }
        Resources res = context.getResources();
        Drawable ret = loadDrawable(res, packageName, "ic_fake");
        return ret == null ? context.getResources().getDrawable(
                R.drawable.ic_fake) : ret;
    }

    public static Drawable getSecondaryDrawable(Context context) {
        // A null load is not cached, so the next call tries again.
        if (cachedSecondaryDrawable != null) {
            return cachedSecondaryDrawable;
        }

        String theme = LauncherPrefs.getCurrentIconRes(context);
        // The drawable name itself is a preference, read alongside the icon resource.
        String iconUpon = LauncherPrefs.getIconUpon(context);
        cachedSecondaryDrawable = loadDrawable(context.getResources(), theme,
                iconUpon);

        return cachedSecondaryDrawable;
    }

    public static Drawable getPrimaryDrawable(Context context) {
        if (cachedPrimaryDrawable != null) {
            return cachedPrimaryDrawable;
        }

        String iconRes = LauncherPrefs.getCurrentIconRes(context);

        // The name comes from getIconMask; a failed load leaves the cache null and is retried on
        // the next call.
        String defaultTheme = LauncherPrefs.getIconMask(context);
        cachedPrimaryDrawable = loadDrawable(context.getResources(), iconRes,
                defaultTheme);

        return cachedPrimaryDrawable;
    }

    /**
     * For example, "my_pack" has no dot and is read from files. "org.example.pack" looks like a
     * package and is looked up among installed packages. "diy_a.b.c" looks like a package, but its
     * prefix sends it to files.
     */
    public static Drawable loadDrawable( final Resources res, final String iconRes,
            String drawableName) {
        if (isValidIconPackName(iconRes)) {
            return loadDrawableFromFiles(res, iconRes, drawableName, false);
        } else {
            return loadDrawableFromPackage(iconRes,drawableName);
        }
    }

    private static Drawable loadDrawableByResourceName(final Resources res,
            final String iconRes, String drawableName) {
        // A null Resources here means the package was not found.
        if (res == null || TextUtils.isEmpty(drawableName)) {
            return null;
        }


        // The qualified "package:drawable/name" form lets getIdentifier resolve inside the other
        // package; it returns 0 when nothing matches.
        int resId = res.getIdentifier(iconRes + ":drawable/" + drawableName, null,
                null);

        Drawable d = null;

        if (resId > 0) {
            // Loads at Utils.getHigherDensityDpi rather than at the device density.
            d = res.getDrawableForDensity(resId, Utils.getHigherDensityDpi());
        }

        return d;
    }

    private static Drawable loadDrawableFromPackage(String iconRes,
            String drawableName) {
        Resources res = null;
        try {
            // A missing package prints the exception and leaves res null, which the next call
            // turns into a null drawable.
            res = LauncherApp.getCachedPackageManager().getResourcesForApplication(iconRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return loadDrawableByResourceName(res, iconRes, drawableName);
    }

    /**
     * isExternalDrawable chooses the external theme directory instead of the merged theme path.
     */
    public static Drawable loadDrawableFromFiles(final Resources res, String iconRes,
            String drawableName, boolean isExternalDrawable) {
        if (TextUtils.isEmpty(iconRes) || TextUtils.isEmpty(drawableName)) {
            return null;
        }

        String iconFolderPath;
        if(isExternalDrawable) {
            iconFolderPath = FileCacheUtils.getExternalThemeDirFor(iconRes);
        } else {
            iconFolderPath = FileCacheUtils.getMergedThemePath(iconRes);
        }

        // Tries drawable-640dpi/<name>.png first, then <name>.png in the folder itself. The first
        // path is joined by string concatenation, so the folder path needs its trailing separator.
        File iconFile = FileUtils.firstExisting(new File[]{new File(iconFolderPath + "drawable-640dpi" , drawableName + ".png"),
                new File(iconFolderPath, drawableName + ".png")});
        if (iconFile != null) {
            // A file that fails to decode gives null, just like a missing file.
            Bitmap bm = BitmapUtils.decodeSampledPath(iconFile.getAbsolutePath(), false);
            if(bm != null) {
                return new BitmapDrawable(res, bm);
            }
        }
        return null;
    }

    private static Drawable loadLocalDrawable(final Resources res, String iconRes,
            String drawableName) {
        return loadDrawableFromFiles(res, iconRes, drawableName, false);
    }

    public static Drawable loadExternalDrawable(final Resources res, String iconRes,
            String drawableName) {
        return loadDrawableFromFiles(res, iconRes, drawableName, true);
    }

    public static Drawable getAppDrawerDrawable(Context context) {
        String iconRes = LauncherPrefs.getCurrentIconRes(context);
        if(TextUtils.isEmpty(iconRes)) {
            return null;
        }
        // Tries app_drawer, then appdrawer, then appdrawer1; the first one that loads wins, and
        // null comes back if none do.
        Drawable appDrawerdrawable = loadDrawable(context.getResources(), iconRes,
                "app_drawer");
        if (appDrawerdrawable == null) {
            appDrawerdrawable = loadDrawable(context.getResources(), iconRes,
                    "appdrawer");
        }
        if (appDrawerdrawable == null) {
            appDrawerdrawable = loadDrawable(context.getResources(), iconRes,
                    "appdrawer1");
        }

        Logger.logTagged("IconPackUtils", "app drawer drawable:"
                + appDrawerdrawable);

        return appDrawerdrawable;
    }

    public static Drawable getStyleDrawable(Context context, int index) {

        // Once built, the cache answers every call, even when it is empty; an index past its end
        // gives null.
        if (cachedStyleDrawables != null) {
            return cachedStyleDrawables.size() > index ? cachedStyleDrawables
                    .get(index) : null;
        }

        String iconRes = LauncherPrefs.getCurrentIconRes(context);

        // The name list is filled only when it is null or empty, so a non-empty list from an
        // earlier call is reused.
        if (styleDrawableNames == null) {
            styleDrawableNames = new ArrayList<String>();
            styleDrawableNames.addAll(LauncherPrefs.getIconBack(context));
        } else if(styleDrawableNames.size() == 0){
            styleDrawableNames.addAll(LauncherPrefs.getIconBack(context));
        }

        // With no names there is nothing to load; the cache stays null so the next call tries
        // again.
        if (styleDrawableNames.size() <= 0) {
            return null;
        }

        cachedStyleDrawables = new ArrayList<Drawable>();
        if (isValidIconPackName(iconRes)) {
            // Failed loads are skipped, so positions shift: with names a, b and c where b is
            // missing, the cache is [a, c] and index 1 returns c.
            for (String styleDrawableName : styleDrawableNames) {
                Drawable d = loadLocalDrawable(context.getResources(),
                        iconRes, styleDrawableName);
                if (d != null) {
                    cachedStyleDrawables.add(d);
                }
            }
            if (cachedStyleDrawables != null && cachedStyleDrawables.size() > index) {
                return cachedStyleDrawables.get(index);
            }
            return null;
        } else {
            Resources res = null;
            try {
                res = LauncherApp.getCachedPackageManager().getResourcesForApplication(iconRes);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package is not found, the cache stays an empty list and later calls return
            // null until clearCache.
            if (res != null) {

                int resId;
                for (String styleDrawableName : styleDrawableNames) {

                    resId = res.getIdentifier(iconRes + ":drawable/"
                                    + styleDrawableName, null,
                            null);
                    if (resId > 0) {
                        // Older platforms use getDrawable at the default density.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            cachedStyleDrawables.add(res.getDrawableForDensity(resId, Utils.getHigherDensityDpi()));
                        } else {
                            cachedStyleDrawables.add(res.getDrawable(resId));
                        }
                    }
                }
                if (cachedStyleDrawables != null && cachedStyleDrawables.size() > index) {
                    return cachedStyleDrawables.get(index);
                }
                return null;
            }
        }

        return null;
    }

    public static boolean hasIconPackFiles(String themePackage) {
        String iconPackFolder = FileCacheUtils.getMergedThemePath(themePackage);

        // Checks only that the merged theme folder exists, not what it holds.
        return !TextUtils.isEmpty(iconPackFolder) && new File(iconPackFolder).exists();
    }

    public static boolean isIconPackUpToDate(WallpaperPage.WallpaperItem iconpack) {
        String path = FileCacheUtils.getThemeNoMediaDir();
        // The local copy is named from iconpack.link through FileNameUtils.getName.
        File jsFile = new File(path, FileNameUtils.getName(iconpack.link));
        if (jsFile.exists()) {
            if (iconpack.md5.equals(FileUtils.getFileMd5(jsFile))) {
                // match
                return true;
            } else {
                Logger.logVerbose("IconPackUtils", "iconpack.md5=" + iconpack.md5
                        + ",FileUtils.getFileMD5=" + FileUtils
                        .getFileMd5(jsFile));
                // A copy whose MD5 does not match is deleted, and the method returns false.
                jsFile.delete();
            }
        }
        return false;
    }

    public static boolean hasExtractedFiles(String iconRes) {
        String iconPackFolder = FileCacheUtils.getExternalThemeDirFor(iconRes);
        File f = new File(iconPackFolder);
        if(f.exists()) {
            File[] files = f.listFiles();
            // Needs more than one entry, so a folder holding a single file counts as not
            // extracted.
            if(files != null && files.length > 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidIconPackName(String name) {
        // The empty check runs first, so isPackageName never sees a null or empty name.
        return (!TextUtils.isEmpty(name) && (!isPackageName(name) || name
                .startsWith("diy_")));
    }

    public static boolean isPackageName(String name) {
        int firstDotIndex = name.indexOf(".");
        int lastDotIndex = name.lastIndexOf(".");

        // && binds tighter than ||, so a name looks like a package if it starts with "com." or has
        // at least two dots. "com.x" qualifies with one dot, "a.b" does not, and "a.b.c" does.
        return name.startsWith("com.") || firstDotIndex != -1
                && firstDotIndex != lastDotIndex;
    }
}
