/*
 * Adapts an installed icon-pack app to the theme-parser interface by opening a package Context for
 * it and reading its resources by name. parseInfoData builds a ThemeInfo once and caches it: the
 * file path and modification time of the APK, and a name taken from a themeinfo or themecfg XML
 * resource or from the app label. Preview images are found by probing a fixed list of drawable
 * names. getPreviewBitmap decodes one of those names, either as is or sampled to a requested size.
 * Every other accessor returns a constant default or null, so an icon pack supplies no wallpaper,
 * layout items or custom drawables.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.StreamUtils;

public class IconPackParser implements IThemeParser {
    private static final String TAG = "IconPackParser";
    /**
     * Static and never set to true in this class, so the extra preview log only appears if it is
     * changed here.
     */
    private static boolean debugEnabled = false;

    private Context mContext;
    private final String mIconPkg;
    /**
     * Resources of the icon pack, not of the launcher; all identifier lookups use this object.
     */
    Resources mResources;
    /**
     * Null until the first call to parseInfoData, then reused on every later call.
     */
    private ThemeInfo mThemeInfo;

    /**
     * Throws NameNotFoundException if no package with this name is installed, so a parser object
     * always refers to an existing package.
     */
    public IconPackParser(Context context, String iconPkg)
            throws PackageManager.NameNotFoundException {
        mIconPkg = iconPkg;
        // CONTEXT_IGNORE_SECURITY lets the launcher create this Context and read the pack's
        // resources even though the two apps don't share a user ID.
        mContext = context.createPackageContext(iconPkg, Context.CONTEXT_IGNORE_SECURITY);
        mResources = mContext.getResources();
    }

    @Override
    public ThemeInfo parseInfoData() {
        if (mThemeInfo != null) {
            return mThemeInfo;
        }

        ThemeInfo themeInfo = new ThemeInfo();
        // An exception while reading the source path or the file time is caught and ignored, so
        // those fields may keep their defaults.
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        try {
            themeInfo.sourceDir = applicationInfo.sourceDir;
            File file = new File(applicationInfo.sourceDir);
            themeInfo.lastUpdateTime = file.lastModified();
        } catch (Exception e) {
        }

        // getIdentifier returns 0 when a name is missing, so the <= 0 check moves on to the
        // alternative name themecfg.
        int infoResId = mResources.getIdentifier("themeinfo", "xml", mIconPkg);
        if (infoResId <= 0)
            infoResId = mResources.getIdentifier("themecfg", "xml", mIconPkg);

        if (infoResId > 0) {
            // The parser is closed in finally so that it is released even if parseThemeInfo
            // throws.
            XmlResourceParser parser = mResources.getXml(infoResId);
            try {
                parseThemeInfo(parser, themeInfo);
            } finally {
                parser.close();
            }
        } else {
            // Without an info XML file, the app label from the PackageManager becomes the theme
            // name.
            Logger.logTagged(TAG, "not found icon theme info in pkg:" + mIconPkg);
            PackageManager pm = LauncherApp.getCachedPackageManager();
            themeInfo.name = applicationInfo.loadLabel(pm).toString();
        }

        mThemeInfo = themeInfo;
        return mThemeInfo;
    }

    /**
     * Scans the elements below the current depth and stops at the first themeName element, taking
     * its text as the name. Parse and I/O errors are logged, and the name keeps whatever value it
     * had.
     */
    private void parseThemeInfo(XmlPullParser parser, ThemeInfo themeInfo) {
        final int depth = parser.getDepth();
        try {
            for (; ; ) {
                int next = parser.next();
                // Ends the loop at the closing tag of the starting element or at the end of the
                // document, so it never reads past the subtree it was given.
                if ((next == XmlPullParser.END_TAG && parser.getDepth() <= depth)
                        || next == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if (next == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Logger.logTagged(TAG, "name:" + name);
                    if ("themeName".equals(name)) {
                        themeInfo.name = parser.nextText();
                        break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.logTagged(TAG, e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logTagged(TAG, e.toString());
        }
    }

    @Override
    public List<String> getPreviewPaths() {
        List<String> previewPaths = new ArrayList<String>();
        // Names use the full "pkg:drawable/name" form, so getIdentifier gets null type and package
        // arguments. The names found are returned as is and later passed to getPreviewBitmap.
        String name = mIconPkg + ":drawable/preview1";
        int iconResId = mResources.getIdentifier(name, null, null);
        if (debugEnabled) {
            Logger.logTagged(TAG, "iconPkg:" + mIconPkg + ", iconResId：" + iconResId);
        }
        if (iconResId > 0) {
            previewPaths.add(name);
        }
        name = mIconPkg + ":drawable/preview2";
        iconResId = mResources.getIdentifier(name, null, null);
        if (iconResId > 0) {
            previewPaths.add(name);
        }
        name = mIconPkg + ":drawable/theme_preview1";
        iconResId = mResources.getIdentifier(name, null, null);
        if (iconResId > 0) {
            previewPaths.add(name);
        }
        name = mIconPkg + ":drawable/theme_preview2";
        iconResId = mResources.getIdentifier(name, null, null);
        if (iconResId > 0) {
            previewPaths.add(name);
        }
        name = mIconPkg + ":drawable/preview";
        iconResId = mResources.getIdentifier(name, null, null);
        if (iconResId > 0) {
            previewPaths.add(name);
        }

        // ic_launcher is tried only if none of the five preview names exist, and icon only if
        // ic_launcher is missing too; the result can still be empty.
        if (previewPaths.size() == 0) {
            name = mIconPkg + ":drawable/ic_launcher";
            iconResId = mResources.getIdentifier(name, null, null);
            if (iconResId > 0) {
                previewPaths.add(name);
            }
        }

        if (previewPaths.size() == 0) {
            name = mIconPkg + ":drawable/icon";
            iconResId = mResources.getIdentifier(name, null, null);
            if (iconResId > 0) {
                previewPaths.add(name);
            }
        }

        return previewPaths;
    }

    @Override
    public Bitmap getPreviewBitmap(String resId, int reqWidth, int reqHeight) {
        // The id is 0 for an unknown name, and both getDrawable and openRawResource then throw.
        // Only the stream path below is inside the try block.
        int id = mResources.getIdentifier(resId, null, null);
        // The unscaled drawable bitmap is returned only when both sizes are <= 0 and the drawable
        // is a BitmapDrawable; any other drawable falls through to the stream decode.
        if (reqWidth <= 0 && reqHeight <= 0) {
            Drawable drawable = mResources.getDrawable(id);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        InputStream inStream = null;
        try {
            inStream = mResources.openRawResource(id);
            // Sampling needs both sizes. For example, width 0 and height 200 skip the drawable
            // branch above and are decoded here without sampling.
            if (reqWidth <= 0 || reqHeight <= 0) {
                return BitmapUtils.decodeStreamOptional(inStream, true);
            } else {
                return BitmapUtils.decodeSampledStream(inStream, reqWidth, reqHeight, true);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Generate bitmap failed.", e);
            return null;
        } finally {
            // Runs on every exit path, including the early returns from the try block.
            StreamUtils.closeStream(inStream);
        }
    }

    @Override
    public InputStream loadWallpaper() {
        // Icon packs supply no wallpaper or icon background stream; callers get null.
        return null;
    }

    @Override
    public InputStream loadIconBg() {
        return null;
    }

    @Override
    public String getIconPack() {
        return mIconPkg;
    }

    @Override
    public String getFullIconPack() {
        return mIconPkg;
    }

    @Override
    public float getIconScale() {
        return 1f;
    }

    @Override
    public float getShortcutScale() {
        return 1f;
    }

    @Override
    public String getFolderStyle(){
        // The defaults that follow are fixed for every icon pack: folder style "tilt_line", font
        // size 15, five dock slots, all-apps position 2 and a 4x4 grid.
        return "tilt_line";
    }

    @Override
    public int getFontColor(){
        return 0;
    }

    @Override
    public int getFontSize(){
        return 15;
    }

    @Override
    public String getFontTypeface(){
        return "";
    }

    @Override
    public int getFontOffset(){
        return 0;
    }

    public boolean isDockShow(){
        return true;
    }

    @Override
    public int getDockNum(){
        return 5;
    }

    @Override
    public int getAllAppPos(){
        return 2;
    }

    public boolean isOnlyShowDrawerIcon(){
        return false;
    }

    public ArrayList<WidgetItem> getWidgetItems(){
        return null;
    }

    public ArrayList<IconItem> getIconItems(){
        return null;
    }

    @Override
    public ArrayList<FolderItem> getFolderItems(){
        return null;
    }


    @Override
    public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
        return null;
    }

    @Override
    public ArrayList<CategoryItem> getCategoryItems() {
        return null;
    }

    @Override
    public ArrayList<IconItem> getActionItems() {
        return null;
    }


    public Bitmap parseCover(int width, int height){
        return null;
    }

    @Override
    public Bitmap parseLauncherBitmap(String key, BitmapFactory.Options opts) {
        return null;
    }
    @Override
    public Drawable parseLauncherDrawable(String key, boolean use_origin) {
        return null;
    }

    public @Override boolean isShortSpecify(){
        return false;
    }
    public @Override int getPaddingLeft(){
        return 0;
    }
    public @Override int getPaddingRight(){
        return 0;
    }
    public @Override int getPaddingTop(){
        return 0;
    }
    public @Override int getPaddingBottom(){
        return 0;
    }

    @Override
    public String getThemeName() {
        // Triggers parsing on first use; afterwards the cached ThemeInfo supplies the name, which
        // may be null if neither the XML nor the label set it.
        return parseInfoData().name;
    }

    @Override
    public boolean isPaid() {
        return false;
    }

    @Override
    public boolean isFolderBlackBg() {
        return false;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 4;
    }

    @Override
    public String getChannel() {
        return null;
    }
}
