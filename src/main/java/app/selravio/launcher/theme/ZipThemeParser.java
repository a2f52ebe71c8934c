/*
 * Reads a launcher theme that has been unpacked into an internal directory chosen by theme name,
 * and serves its settings, home-screen layout, folder icon placement and images through the
 * IThemeParser methods. Settings come from theme_config.xml and are parsed once into a ParseResult
 * by whichever settings getter first finds it null. Home-screen entries come from
 * theme_favorites.xml and are split into five lists by whichever list getter first finds its list
 * null. Folder icon placement comes from folder_style.xml, and only when the theme's folder style
 * is "custom". Images are looked up as a .png first and then as a .jpg.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.StreamUtils;
import unnamed.Utils;
import unnamed.XmlUtils;

/**
 * Each getter parses its source file on first use and returns cached results after that, so
 * building the object does no file I/O beyond resolving the directory.
 */
public class ZipThemeParser implements IThemeParser {
    private static final String TAG = "ZipThemeParser";
    /**
     * Resource paths are built by plain string concatenation, as in mThemeDir + "preview.png", so
     * this value must already end with a path separator for the files to resolve inside the
     * directory.
     */
    protected String mThemeDir;
    protected String mThemeName;
    protected Context mContext;
    /**
     * Supplies the density used to turn the sp and dp values in theme_config.xml into pixels.
     */
    private DisplayMetrics mDm;
    /**
     * Stays null until parseConfig runs. parseConfig assigns it before reading anything, so once
     * it is set it is never re-parsed, even when the file was missing or broken.
     */
    private ParseResult mParseResult;
    /**
     * A null list means theme_favorites.xml has not been read yet. One parsePos call creates all
     * of these lists except mFolderItems.
     */
    ArrayList<IconItem> mIconItems;
    ArrayList<IconItem> mActionItems;
    ArrayList<WidgetItem> mWidgetItems;
    ArrayList<CategoryItem> mCategoryItems;
    ArrayList<FolderItem> mFolderItems;
    ArrayList<DiyWidgetItem> mDiyWidgetItems;

    /**
     * Holds the category element currently open while parsePos runs. Favorites met while it is set
     * are added to that category's items instead of to mIconItems.
     */
    private CategoryItem mTmpCategory = null;

    /**
     * Gates the error log in getDrawableFromStream. It is a static boolean, so it starts out
     * false.
     */
    private static boolean debugEnabled;

    /**
     * Holds the values read from theme_config.xml. Any key the file lacks keeps the Java default
     * of 0, false or null. Sizes are stored already converted to pixels, and fractions are stored
     * as multipliers.
     */
    public static class ParseResult {
        int mSpanX;
        int mSpanY;
        int mFontSize;
        int mFontOffset;
        int mPaddingTop;
        int mPaddingLeft;
        int mPaddingRight;
        int mPaddingBottom;
        int mFontColor;
        boolean isPaid;
        boolean isDockShow;
        boolean isFolderBlackBg;
        int dockNum;
        int allAppPos;
        float iconScale;
        float shortcutScale;
        boolean isOnlyShowDrawerIcon;
        String mFolderStyle;
        String mFontTypeface;
        String iconpack;
        String fullIconPack;
        boolean isShortcutSpecify;
    }

    /**
     * Only resolves the theme directory and captures the display metrics; all parsing waits until
     * a getter first needs it.
     */
    public ZipThemeParser(Context context, String themeName) {
        mContext = context;
        mThemeName = themeName;
        mThemeDir = FileCacheUtils.getInternalThemeDirFor(mThemeName);

        mDm = mContext.getResources().getDisplayMetrics();
    }

    /**
     * Opens a file under the theme directory. On IOException it prints the stack trace and returns
     * null, which is why every caller tests for null.
     */
    protected InputStream loadResourceStream(String path) {
        try {
            return FileUtils.openInputStream(new File(mThemeDir + path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves an image name given without an extension. "wallpaper" opens wallpaper.png if it
     * can, otherwise wallpaper.jpg, and gives null when neither opens.
     */
    private InputStream loadPicResourceStream(String path) {
        InputStream is = null;
        is = loadResourceStream(path + ".png");
        if (null == is) {
            is = loadResourceStream(path + ".jpg");
        }
        return is;
    }

    /**
     * Always returns a one-element list holding the preview.png path; whether that file exists is
     * not checked.
     */
    @Override
    public List<String> getPreviewPaths() {
        List<String> platforms = new ArrayList<String>();
        platforms.add(mThemeDir + "preview.png");
        return platforms;
    }

    /**
     * Gives no cover for this theme format and always returns null.
     */
    @Override
    public Bitmap parseCover(int reqWidth, int reqHeight) {
        return null;
    }

    /**
     * Decodes the given file path, downsampled toward the requested width and height, via
     * BitmapUtils.
     */
    @Override
    public Bitmap getPreviewBitmap(String path, int reqWidth, int reqHeight) {
        return BitmapUtils.decodeSampledFile(new File(path), reqWidth, reqHeight, false);
    }

    /**
     * Sets the source and target densities to the same value, so BitmapFactory applies no density
     * scaling and the bitmap keeps the image's own pixel size; a 192x192 PNG decodes to 192x192.
     * The bitmap is then wrapped with the app's resources.
     */
    protected Drawable getDrawableFromStream(InputStream is, boolean useSrcDensity) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 320;
        options.inTargetDensity = 320;

        try {
            // Every Throwable, including an out-of-memory error during decode, is caught below, so
            // a failed decode yields null rather than an exception.
            Bitmap bitmap = BitmapUtils.decodeStreamSafe(is, options);

            if (bitmap != null) {
                Drawable drawable;
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                return drawable;
            }

        } catch (Throwable th) {
            if (debugEnabled)
                Log.e(TAG, "Failed to decode the bitmap.", th);
        }
        return null;
    }

    /**
     * Takes an image name without extension and returns null when neither a .png nor a .jpg opens
     * or the decode fails.
     */
    @Override
    public Drawable parseLauncherDrawable(String drawableName, boolean useSrcDensity) {
        InputStream is = loadPicResourceStream(drawableName);
        Drawable drawable = null;
        if (null != is) {
            drawable = getDrawableFromStream(is, useSrcDensity);
        }
        return drawable;
    }

    /**
     * Unlike parseLauncherDrawable, it decodes with options supplied by the caller and returns the
     * raw Bitmap, or null when no image file opens.
     */
    @Override
    public Bitmap parseLauncherBitmap(String bitmapName, BitmapFactory.Options options) {
        InputStream is = loadPicResourceStream(bitmapName);
        Bitmap bitmap = null;
        if (null != is) {
            bitmap = BitmapUtils.decodeStreamSafe(is, options);
        }
        return bitmap;
    }

    /**
     * Each child of <resources> is a typed element whose first attribute names the key and whose
     * text is the value, for example a dimen element keyed font_size with text "14sp". The element
     * name picks the conversion and the key picks the field; unknown types or keys are skipped.
     * Any exception ends the parse, and the values read before it stay in mParseResult.
     */
    private void parseConfig() {

        // Created before the file is opened, so the lazy getters never dereference null after this
        // call, even when theme_config.xml is missing.
        mParseResult = new ParseResult();

        final InputStream is = loadResourceStream("theme_config.xml");
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlUtils.seekStartTag(parser, "resources");
            int type;
            final int depth = parser.getDepth();
            // Keeps reading until the end tag at the <resources> depth or the end of the document;
            // end tags of deeper elements do not stop it.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG) {
                    final String valueType = parser.getName();
                    // Takes the first attribute by position, whatever its name. An element with no
                    // attributes makes this call throw, which ends the whole parse.
                    final String keyValue = parser.getAttributeValue(0);
                    // nextText also moves the parser to the element's end tag, so the loop picks
                    // up at the next sibling.
                    final String value = parser.nextText();

                    // Integer values are parsed with Integer.valueOf; non-numeric text throws
                    // NumberFormatException and ends the parse, leaving later keys at their
                    // defaults.
                    if ("integer".equals(valueType)) {
                        if ("spanX".equals(keyValue)) {
                            mParseResult.mSpanX = Integer.valueOf(value).intValue();
                        } else if ("spanY".equals(keyValue)) {
                            mParseResult.mSpanY = Integer.valueOf(value).intValue();
                        } else if ("dock_num".equals(keyValue)) {
                            mParseResult.dockNum = Integer.valueOf(value).intValue();
                        } else if ("dock_allapp_pos".equals(keyValue)) {
                            mParseResult.allAppPos = Integer.valueOf(value).intValue();
                        }
                    } else if ("dimen".equals(valueType)) {
                        if ("font_size".equals(keyValue)) {
                            // Drops the last two characters as the unit, so "14sp" becomes 14f
                            // before conversion. The suffix itself is not checked: "14dp" is still
                            // converted as sp here, and text shorter than two characters throws.
                            float size = Float.valueOf(value.substring(0, value.length() - 2));
                            mParseResult.mFontSize = Utils.spToPx(size, mDm);
                        } else if ("paddingTop".equals(keyValue)) {
                            float size = Float.valueOf(value.substring(0, value.length() - 2));
                            // The padding keys are treated as dp, so "8dp" becomes 8f and is
                            // converted to pixels with the current display metrics.
                            mParseResult.mPaddingTop = Utils.dpToPx(size, mDm);
                        } else if ("paddingLeft".equals(keyValue)) {
                            float size = Float.valueOf(value.substring(0, value.length() - 2));
                            mParseResult.mPaddingLeft = Utils.dpToPx(size, mDm);
                        } else if ("paddingRight".equals(keyValue)) {
                            float size = Float.valueOf(value.substring(0, value.length() - 2));
                            mParseResult.mPaddingRight = Utils.dpToPx(size, mDm);
                        } else if ("paddingBottom".equals(keyValue)) {
                            float size = Float.valueOf(value.substring(0, value.length() - 2));
                            mParseResult.mPaddingBottom = Utils.dpToPx(size, mDm);
                        } else if ("font_offset".equals(keyValue)) {
                            float offset = Float.valueOf(value.substring(0, value.length() - 2));
                            // font_offset is treated as dp, like the padding keys, even though it
                            // sits beside the sp-based font size.
                            mParseResult.mFontOffset = Utils.dpToPx(offset, mDm);
                        }
                    } else if ("bool".equals(valueType)) {
                        if ("dock_show".equals(keyValue)) {
                            // Boolean.valueOf returns true only for "true" in any letter case;
                            // every other text gives false without throwing.
                            mParseResult.isDockShow = Boolean.valueOf(value).booleanValue();
                        } else if ("folder_black_bg".equals(keyValue)) {
                            mParseResult.isFolderBlackBg = Boolean.valueOf(value).booleanValue();
                        } else if ("paid".equals(keyValue)) {
                            mParseResult.isPaid = Boolean.valueOf(value).booleanValue();
                        } else if ("dock_only_show_allapp".equals(keyValue)) {
                            mParseResult.isOnlyShowDrawerIcon = Boolean.valueOf(value).booleanValue();
                        } else if ("shortcut_specify".equals(keyValue)) {
                            mParseResult.isShortcutSpecify = Boolean.valueOf(value).booleanValue();
                        }
                    } else if ("fraction".equals(valueType)) {
                        if ("icon_scale".equals(keyValue)) {
                            // Drops one trailing character as the percent sign and divides by 100,
                            // so "80%" becomes 0.8f.
                            float iconscale = Float.valueOf(value.substring(0, value.length() - 1));
                            mParseResult.iconScale = iconscale / 100;
                        } else if ("shortcut_scale".equals(keyValue)) {
                            float shortcutscale = Float.valueOf(value.substring(0, value.length() - 1));
                            mParseResult.shortcutScale = shortcutscale / 100;
                        }
                    } else if ("string".equals(valueType)) {
                        if ("icon_pack".equals(keyValue)) {
                            // String values are stored exactly as written, with no trimming or
                            // checking.
                            mParseResult.iconpack = value;
                        } else if ("folder_style".equals(keyValue)) {
                            mParseResult.mFolderStyle = value;
                        } else if ("font_typeface".equals(keyValue)) {
                            mParseResult.mFontTypeface = value;
                        } else if ("full_icon_pack".equals(keyValue)) {
                            mParseResult.fullIconPack = value;
                        }
                    } else if ("color".equals(valueType)) {
                        if ("font_color".equals(keyValue)) {
                            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Invalid
                            // text throws IllegalArgumentException, which ends the parse through
                            // the general Exception handler.
                            mParseResult.mFontColor = Color.parseColor(value);
                        }
                    }
                }
            }

        } catch (XmlPullParserException e) {
            // Each failure is only printed. The caller still gets the partly filled ParseResult.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the stream opened above is always passed to
            // closeStream.
            StreamUtils.closeStream(is);
        }
    }

    /**
     * Like each settings getter here, it parses theme_config.xml on the first call and reads the
     * cached field after that. It gives 0 when spanX is absent.
     */
    @Override
    public int getSpanX() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mSpanX;
    }

    /**
     * Gives "tilt_line" when the theme names no folder style. The value "custom" is what makes
     * getFolderItems read folder_style.xml.
     */
    @Override
    public String getFolderStyle() {

        if (mParseResult == null) {
            parseConfig();
        }
        if (mParseResult.mFolderStyle == null) {
            return "tilt_line";
        } else {
            return mParseResult.mFolderStyle;
        }

    }

    /**
     * Gives an empty string instead of null when no typeface is set.
     */
    @Override
    public String getFontTypeface() {

        if (mParseResult == null) {
            parseConfig();
        }

        if (mParseResult.mFontTypeface == null) {
            return "";
        } else {
            return mParseResult.mFontTypeface;
        }
    }

    @Override
    public int getSpanY() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mSpanY;
    }

    /**
     * The size is already in pixels, converted from sp when the config was parsed.
     */
    @Override
    public int getFontSize() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mFontSize;
    }

    @Override
    public int getFontOffset() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mFontOffset;
    }

    /**
     * Gives 0 when font_color is absent, which as a color int is fully transparent black.
     */
    @Override
    public int getFontColor() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mFontColor;
    }

    /**
     * Already in pixels, converted from dp when the config was parsed; the other three padding
     * getters work the same way.
     */
    @Override
    public int getPaddingTop() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mPaddingTop;
    }

    @Override
    public int getPaddingLeft() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mPaddingLeft;
    }

    @Override
    public int getPaddingRight() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mPaddingRight;
    }

    @Override
    public int getPaddingBottom() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mPaddingBottom;
    }

    @Override
    public boolean isDockShow() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.isDockShow;
    }

    @Override
    public boolean isFolderBlackBg() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.isFolderBlackBg;
    }

    /**
     * Gives the dock_num integer from the config, or 0 when it is absent.
     */
    @Override
    public int getDockNum() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.dockNum;
    }

    @Override
    public int getAllAppPos() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.allAppPos;
    }

    @Override
    public boolean isOnlyShowDrawerIcon() {
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.isOnlyShowDrawerIcon;
    }

    /**
     * Reads one FolderItem per <icon> element inside <folder>, in document order. When the file
     * does not open, mFolderItems stays null, so getFolderItems returns null and tries again on
     * its next call.
     */
    private void parseFolderPos() {
        final InputStream is = loadResourceStream("folder_style.xml");

        if (null == is) {
            return;
        }

        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlUtils.seekStartTag(parser, "folder");

            // Created only after the file opened and <folder> was reached. A failure before this
            // point also leaves the list null.
            if (mFolderItems == null) {
                mFolderItems = new ArrayList<FolderItem>();
            }

            int type;
            // The loop stops at the end tag at the <folder> depth or at the end of the document.
            final int depth = parser.getDepth();
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG) {
                    final String name = parser.getName();

                    if ("icon".equals(name)) {
                        FolderItem item = new FolderItem();
                        // get iconX,iconY, scale, alpha from XML
                        String nameSpace = parser.getAttributeNamespace(0);

                        // All four attributes are required and parsed with no fallback: a missing
                        // or bad one ends the parse. They are looked up in the namespace of the
                        // element's first attribute.
                        item.iconX = Float.valueOf(parser.getAttributeValue(nameSpace, "iconX"));
                        item.iconY = Float.valueOf(parser.getAttributeValue(nameSpace, "iconY"));
                        item.iconScale = Float.valueOf(parser.getAttributeValue(nameSpace, "iconScale"));
                        item.alpha = Integer.valueOf(parser.getAttributeValue(nameSpace, "alpha"));
                        // An item is appended only after all four values parse, so an icon with a
                        // bad attribute is never added half-filled, and the icons before it are
                        // kept.
                        mFolderItems.add(item);
                    }

                }

            }
        } catch (XmlPullParserException | NumberFormatException | NullPointerException e) {
            // Float.valueOf throws NullPointerException for a missing attribute.
            Logger.logTagged(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            // Read errors are logged with their stack trace; the icons collected before the error
            // are kept.
            Logger.logTaggedError(TAG, "Got exception parsing favorites.", e);
        } finally {
            StreamUtils.closeStream(is);
        }
    }

    /**
     * Fills the icon, action, widget, category and custom-widget lists in a single pass over
     * theme_favorites.xml, so whichever getter runs first loads all five. The lists are created
     * before the file is opened, which leaves them empty rather than null when the file is
     * missing, and so the later getters do not read the file again.
     */
    private void parsePos() {

        if (mIconItems == null) {
            mIconItems = new ArrayList<IconItem>();
        }
        if (mActionItems == null) {
            mActionItems = new ArrayList<IconItem>();
        }
        if (mWidgetItems == null) {
            mWidgetItems = new ArrayList<WidgetItem>();
        }
        if (mCategoryItems == null) {
            mCategoryItems = new ArrayList<CategoryItem>();
        }
        if (mDiyWidgetItems == null) {
            mDiyWidgetItems = new ArrayList<DiyWidgetItem>();
        }

        // An absent theme_favorites.xml is not an error: the method returns with all five lists
        // empty.
        final InputStream is = loadResourceStream("theme_favorites.xml");

        if (null == is) {
            return;
        }

        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlUtils.seekStartTag(parser, "favorites");
            int type;
            final int depth = parser.getDepth();
            // This loop runs to the end of the document rather than stopping at the closing
            // </favorites>, so matching elements anywhere after the start tag are collected.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {

                if (type == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    // A favorite needs screen, x and y; span and intent are optional. Where it
                    // goes depends on whether a category element is currently open.
                    if ("favorite".equals(name)) {
                        IconItem item = new IconItem();
                        String nameSpace = parser.getAttributeNamespace(0);

                        // screen, x and y are required and parsed with no fallback: a missing or
                        // bad one ends the parse, and the entries read before it are kept. spanX
                        // and spanY fall back to 1 when absent or empty.
                        item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                        item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                        item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                        // The text "2" gives a span of 2. Text that is not a number throws
                        // NumberFormatException and ends the parse.
                        String spanX = parser.getAttributeValue(nameSpace, "spanX");
                        if (TextUtils.isEmpty(spanX)) {
                            item.spanX = 1;
                        } else {
                            item.spanX = Integer.valueOf(spanX);
                        }

                        String spanY = parser.getAttributeValue(nameSpace, "spanY");
                        if (TextUtils.isEmpty(spanY)) {
                            item.spanY = 1;
                        } else {
                            item.spanY = Integer.valueOf(spanY);
                        }

                        // The intent is kept as raw text and is null when the attribute is absent.
                        item.intent = parser.getAttributeValue(nameSpace, "intent");
                        Logger.logTagged(TAG, "nameSpace:" + nameSpace + ", x:" + item.x + ", y:"
                                + item.y + ", intent:" + item.intent);

                        // Only favorites in folder
                        if (mTmpCategory != null) {
                            mTmpCategory.items.add(item);
                        } else {
                            // Only favorites not in folder
                            mIconItems.add(item);
                        }
                    } else if ("actionicon".equals(name)) {
                        // An actionicon follows the same attribute rules as a favorite but always
                        // goes to mActionItems, even inside an open category.
                        IconItem item = new IconItem();
                        String nameSpace = parser.getAttributeNamespace(0);

                        item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                        item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                        item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                        String spanX = parser.getAttributeValue(nameSpace, "spanX");
                        if (TextUtils.isEmpty(spanX)) {
                            item.spanX = 1;
                        } else {
                            item.spanX = Integer.valueOf(spanX);
                        }

                        String spanY = parser.getAttributeValue(nameSpace, "spanY");
                        if (TextUtils.isEmpty(spanY)) {
                            item.spanY = 1;
                        } else {
                            item.spanY = Integer.valueOf(spanY);
                        }

                        item.intent = parser.getAttributeValue(nameSpace, "intent");
                        Logger.logTagged(TAG, "nameSpace:" + nameSpace + ", x:" + item.x + ", y:"
                                + item.y + ", intent:" + item.intent);

                        mActionItems.add(item);

                    } else if ("appwidget".equals(name)) {
                        // An appwidget also always goes to the top-level list. Its packageName,
                        // className and widgetConfig are kept as raw strings, each null when
                        // absent.
                        WidgetItem item = new WidgetItem();
                        String nameSpace = parser.getAttributeNamespace(0);

                        String pkgName = parser.getAttributeValue(nameSpace, "packageName");

                        item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                        item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                        item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                        String spanX = parser.getAttributeValue(nameSpace, "spanX");
                        if (TextUtils.isEmpty(spanX)) {
                            item.spanX = 1;
                        } else {
                            item.spanX = Integer.valueOf(spanX);
                        }

                        String spanY = parser.getAttributeValue(nameSpace, "spanY");
                        if (TextUtils.isEmpty(spanY)) {
                            item.spanY = 1;
                        } else {
                            item.spanY = Integer.valueOf(spanY);
                        }
                        item.pkgName = pkgName;
                        item.className = parser.getAttributeValue(nameSpace, "className");
                        item.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");
                        Logger.logTagged(TAG, "nameSpace:" + nameSpace + ", pkg:" + pkgName + item.screen + ", className:" + item.className + ",widgetConfig:" + item.widgetConfig);

                        mWidgetItems.add(item);
                    } else if ("category".equals(name)) {

                        // In <category><favorite A/></category><favorite B/>, A ends up in this
                        // category's items and B in mIconItems. The title defaults to an empty
                        // string when absent.
                        CategoryItem item = new CategoryItem();
                        String nameSpace = parser.getAttributeNamespace(0);
                        item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));

                        // TextUtils.isEmpty covers both a missing attribute (null) and an empty
                        // one, so title is never null.
                        String title = parser.getAttributeValue(nameSpace, "title");
                        if (TextUtils.isEmpty(title)) {
                            title = "";
                        }
                        item.title = title;

                        item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                        item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                        String spanX = parser.getAttributeValue(nameSpace, "spanX");
                        if (TextUtils.isEmpty(spanX)) {
                            item.spanX = 1;
                        } else {
                            item.spanX = Integer.valueOf(spanX);
                        }

                        String spanY = parser.getAttributeValue(nameSpace, "spanY");
                        if (TextUtils.isEmpty(spanY)) {
                            item.spanY = 1;
                        } else {
                            item.spanY = Integer.valueOf(spanY);
                        }

                        Logger.logTagged(TAG, "nameSpace:" + nameSpace + " category: , x:"
                                + item.x + ", y:" + item.y);

                        // The category is added to the list before its children are read.
                        // Favorites added later to item.items are still seen through this same
                        // object.
                        mCategoryItems.add(item);

                        // Marks this category as open until its end tag. A nested category start
                        // would replace it, and the first category end tag clears it.
                        mTmpCategory = item;
                    } else if ("diywidget".equals(name)) {
                        // A diywidget keeps only its position, its spans and the raw widgetConfig,
                        // and always goes to mDiyWidgetItems.
                        DiyWidgetItem item = new DiyWidgetItem();
                        String nameSpace = parser.getAttributeNamespace(0);

                        item.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                        item.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                        item.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                        String spanX = parser.getAttributeValue(nameSpace, "spanX");
                        if (TextUtils.isEmpty(spanX)) {
                            item.spanX = 1;
                        } else {
                            item.spanX = Integer.valueOf(spanX);
                        }

                        String spanY = parser.getAttributeValue(nameSpace, "spanY");
                        if (TextUtils.isEmpty(spanY)) {
                            item.spanY = 1;
                        } else {
                            item.spanY = Integer.valueOf(spanY);
                        }
                        item.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");

                        mDiyWidgetItems.add(item);
                    }

                } else if (type == XmlPullParser.END_TAG && "category".equals(parser.getName())) {
                    // Favorites after a closed category are no longer part of it
                    mTmpCategory = null;
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            // A bad number ends the pass. The items read before it stay in their lists, and the
            // lists stay non-null, so getters do not retry.
            Logger.logTagged(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            Logger.logTaggedError(TAG, "Got exception parsing favorites.", e);
        } finally {
            StreamUtils.closeStream(is);
        }

    }

    /**
     * Returns the cached list object itself, the same one on every call. When it is null, one
     * parsePos call fills this list and the other four favorites lists together.
     */
    @Override
    public ArrayList<IconItem> getIconItems() {
        if (mIconItems == null) {
            parsePos();
        }

        return mIconItems;
    }

    @Override
    public ArrayList<IconItem> getActionItems() {
        if (mActionItems == null) {
            parsePos();
        }

        return mActionItems;
    }

    @Override
    public ArrayList<WidgetItem> getWidgetItems() {
        if (mWidgetItems == null) {
            parsePos();
        }

        return mWidgetItems;
    }

    /**
     * Each category returned here also carries the favorites that appeared inside it; those
     * favorites are not in getIconItems.
     */
    @Override
    public ArrayList<CategoryItem> getCategoryItems() {
        if (mCategoryItems == null) {
            parsePos();
        }
        return mCategoryItems;
    }

    /**
     * Reads folder_style.xml only when getFolderStyle, which may parse the config first, returns
     * "custom". For any other style the result stays null.
     */
    @Override
    public ArrayList<FolderItem> getFolderItems() {
        if (mFolderItems == null) {

            if ("custom".equals(getFolderStyle())) {
                parseFolderPos();
            }
        }

        return mFolderItems;
    }

    /**
     * Returns the list built by the same parsePos pass as the other favorites getters.
     */
    @Override
    public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
        if (mDiyWidgetItems == null) {
            parsePos();
        }

        return mDiyWidgetItems;
    }

    /**
     * Gives 0 when icon_scale is absent. Unlike getShortcutScale, no fallback value is applied.
     */
    @Override
    public float getIconScale() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.iconScale;
    }

    /**
     * Gives the icon_pack string, or null when the config has none.
     */
    @Override
    public String getIconPack() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.iconpack;
    }

    @Override
    public String getFullIconPack() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.fullIconPack;
    }

    /**
     * A stored 0, whether from an absent key or from "0%", is replaced by 1 and written back, so
     * this and every later call return 1.0. For example "80%" gives 0.8 and no entry gives 1.0.
     */
    @Override
    public float getShortcutScale() {
        if (mParseResult == null) {
            parseConfig();
        }

        if (mParseResult.shortcutScale == 0f) {
            mParseResult.shortcutScale = 1f;
        }
        return mParseResult.shortcutScale;
    }

    /**
     * Gives false when the paid key is absent or its text is anything other than "true".
     */
    @Override
    public boolean isPaid() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.isPaid;
    }

    /**
     * Reads the shortcut_specify key and gives false when it is absent.
     */
    @Override
    public boolean isShortSpecify() {

        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.isShortcutSpecify;
    }

    /**
     * Returns the name passed to the constructor, the same name the theme directory was derived
     * from.
     */
    @Override
    public String getThemeName() {
        return mThemeName;
    }

    /**
     * Returns wallpaper.png, or failing that wallpaper.jpg, as an open stream that is not closed
     * here, so the caller must close it. Gives null when neither file opens.
     */
    @Override
    public InputStream loadWallpaper() {
        return loadPicResourceStream("wallpaper");
    }

    /**
     * Returns icon_bg.png, or failing that icon_bg.jpg, as an open stream for the caller to close.
     * Gives null when neither file opens.
     */
    @Override
    public InputStream loadIconBg() {
        return loadPicResourceStream("icon_bg");
    }

    /**
     * This format gives no ThemeInfo; the method always returns null.
     */
    @Override
    public ThemeInfo parseInfoData() {
        return null;
    }

    /**
     * This format gives no channel value; the method always returns null.
     */
    @Override
    public String getChannel() {
        return null;
    }
}
