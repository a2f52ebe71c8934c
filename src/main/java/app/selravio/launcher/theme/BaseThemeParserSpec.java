/*
 * Reads a launcher theme's layout and appearance settings from Android resources looked up by
 * name. When the package is installed as a plugin it reads from that plugin's resources, and
 * otherwise from the host app. Each scalar getter resolves one named resource on every call; some
 * fall back to a default when the resource is absent and others require it. Home-screen placements
 * are parsed lazily from two XML resources into lists kept on the instance, and folder icon
 * layouts come from another XML resource only for the custom folder style. Theme info comes from a
 * subclass hook and is cached after the first call, while preview images are listed and decoded
 * from drawable resources.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.PluginInfo;
import unnamed.PluginManager;
import unnamed.StreamUtils;
import unnamed.XmlUtils;

/**
 * Subclasses supply doParseInfoData; every other lookup resolves names against mResources within
 * packageName, so both fields must describe the same package.
 */
public abstract class BaseThemeParserSpec implements IThemeParser {

    private static final String TAG = "BaseThemeParserSpec";
    private static boolean debugEnabled;

    /**
     * Name of the second placement XML resource; parsePos reads it after theme_favorites and
     * appends into the same lists.
     */
    final static String THEME_FAVORITES1 = "theme_favorites1";

    final static String INFO_FILENAME = "info.json";

    final static String CHANNEL_FILE = "cid.dat";

    protected final Context mContext;
    protected final String packageName;
    protected final Resources mResources;

    /**
     * Placement lists stay null until the first getter needs them, and the getters hand out these
     * same instances rather than copies, so callers share them.
     */
    ArrayList<IconItem> mIconItems;
    ArrayList<IconItem> mActionItems;
    ArrayList<WidgetItem> mWidgetItems;
    ArrayList<CategoryItem> mCategoryItems;
    ArrayList<DiyWidgetItem> mDiyWidgetItems;
    ArrayList<FolderItem> mFolderItems;

    /**
     * Set only by parseInfoData and never cleared, so the info is read once per instance.
     */
    private ThemeInfo mCachedInfoData;

    /**
     * The plugin check sets both fields together: an installed plugin supplies its own Resources
     * and the package name from its package info, otherwise the host context's Resources are
     * searched under the given name.
     */
    public BaseThemeParserSpec(Context context, String packageName) {
        mContext = context;
        PluginManager manager = PluginManager.getInstance(LauncherApp.getInstance());
        if (manager.isPluginInstalled(packageName)) {
            PluginInfo info = manager.getPlugin(packageName);
            mResources = info.resources;
            this.packageName = info.packageInfo.packageName;
        } else {
            mResources = mContext.getResources();
            this.packageName = packageName;
        }
    }

    /**
     * Required resource: getIdentifier returns 0 when spanX is missing, and getInteger(0) throws
     * Resources.NotFoundException because no default is applied here.
     */
    @Override
    public int getSpanX() {
        int spanXId = mResources.getIdentifier("spanX", "integer", packageName);
        int spanX = mResources.getInteger(spanXId);
        return spanX;
    }

    @Override
    public int getSpanY() {
        int spanYId = mResources.getIdentifier("spanY", "integer", packageName);
        int spanY = mResources.getInteger(spanYId);
        return spanY;
    }

    /**
     * getDimensionPixelSize converts the dimen to whole pixels for the current display density, so
     * the same theme yields different values on different screens.
     */
    @Override
    public int getFontSize() {
        int fontSizeId = mResources.getIdentifier("font_size", "dimen", packageName);
        int fontSize = mResources.getDimensionPixelSize(fontSizeId);
        return fontSize;
    }

    /**
     * Falls back to tilt_line when the theme has no folder_style string; getFolderItems parses
     * folder XML only when this returns custom.
     */
    @Override
    public String getFolderStyle() {
        int folderStyleId = mResources.getIdentifier("folder_style", "string", packageName);
        if (folderStyleId == 0) {
            return "tilt_line";
        }
        String folderStyle = mResources.getString(folderStyleId);
        return folderStyle;
    }

    /**
     * An empty string means the theme names no typeface.
     */
    @Override
    public String getFontTypeface() {
        int fontTypefaceId = mResources.getIdentifier("font_typeface", "string", packageName);
        if (fontTypefaceId == 0) {
            return "";
        }
        String fontTypeface = mResources.getString(fontTypefaceId);
        return fontTypeface;
    }

    /**
     * Zero when the theme defines no font_offset dimen, unlike getFontSize, which requires its
     * resource.
     */
    @Override
    public int getFontOffset() {
        int fontOffsetId = mResources.getIdentifier("font_offset", "dimen", packageName);
        int fontOffset = fontOffsetId > 0 ? mResources.getDimensionPixelSize(fontOffsetId) : 0;
        return fontOffset;
    }

    @Override
    public int getFontColor() {
        int fontColorId = mResources.getIdentifier("font_color", "color", packageName);
        int fontColor = mResources.getColor(fontColorId);
        return fontColor;
    }

    /**
     * Each of the four padding getters requires its named dimen and returns it in pixels.
     */
    @Override
    public int getPaddingTop() {
        int paddingTopId = mResources.getIdentifier("paddingTop", "dimen", packageName);
        int paddingTop = mResources.getDimensionPixelSize(paddingTopId);
        return paddingTop;
    }

    @Override
    public int getPaddingLeft() {
        int paddingLeftId = mResources.getIdentifier("paddingLeft", "dimen", packageName);
        int paddingLeft = mResources.getDimensionPixelSize(paddingLeftId);
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        int paddingRightId = mResources.getIdentifier("paddingRight", "dimen", packageName);
        int paddingRight = mResources.getDimensionPixelSize(paddingRightId);
        return paddingRight;
    }

    @Override
    public int getPaddingBottom() {
        int paddingBottomId = mResources.getIdentifier("paddingBottom", "dimen", packageName);
        int paddingBottom = mResources.getDimensionPixelSize(paddingBottomId);
        return paddingBottom;
    }

    /**
     * dock_show, dock_num and dock_allapp_pos are all required, with no fallback.
     */
    @Override
    public boolean isDockShow() {
        int dockShowId = mResources.getIdentifier("dock_show", "bool", packageName);
        boolean dockShow = mResources.getBoolean(dockShowId);
        return dockShow;
    }

    /**
     * A missing folder_black_bg reads as false.
     */
    @Override
    public boolean isFolderBlackBg() {
        int dockShowId = mResources.getIdentifier("folder_black_bg", "bool", packageName);
        boolean isFolderBlackBg = dockShowId > 0 ? mResources.getBoolean(dockShowId) : false;
        return isFolderBlackBg;
    }

    @Override
    public int getDockNum() {
        int dockNumId = mResources.getIdentifier("dock_num", "integer", packageName);
        int dockNum = mResources.getInteger(dockNumId);
        return dockNum;
    }

    @Override
    public int getAllAppPos() {
        int dockPosId = mResources.getIdentifier("dock_allapp_pos", "integer", packageName);
        int dockPos = mResources.getInteger(dockPosId);
        return dockPos;
    }

    /**
     * The id is logged before the lookup, so a missing resource shows up as id 0 just before
     * getBoolean throws Resources.NotFoundException.
     */
    @Override
    public boolean isOnlyShowDrawerIcon() {
        int dockOnlyShowId = mResources.getIdentifier("dock_only_show_allapp", "bool",
                packageName);
        Logger.logTagged("BaseThemeParserSpec",
                "dockOnlyShowAllapp id:" + dockOnlyShowId);
        boolean dockOnlyShowAllapp = mResources.getBoolean(dockOnlyShowId);
        return dockOnlyShowAllapp;
    }

    /**
     * With base and pbase both 1, getFraction returns the stored fraction itself, so either 80% or
     * 80%p yields 0.8; the resource is required.
     */
    @Override
    public float getIconScale() {
        int iconScaleId = mResources.getIdentifier("icon_scale", "fraction", packageName);
        float iconScale = mResources.getFraction(iconScaleId, 1, 1);
        return iconScale;
    }

    /**
     * Empty string when the theme names no icon pack; getFullIconPack below follows the same rule
     * for full_icon_pack.
     */
    @Override
    public String getIconPack() {
        int iconPackId = mResources.getIdentifier("icon_pack", "string", packageName);
        String iconPack = (iconPackId > 0 ? mResources.getString(iconPackId) : "");
        return iconPack;
    }

    @Override
    public String getFullIconPack() {
        int iconPackId = mResources.getIdentifier("full_icon_pack", "string", packageName);
        String iconPack = (iconPackId > 0 ? mResources.getString(iconPackId) : "");
        return iconPack;
    }

    /**
     * Defaults to 1f when shortcut_scale is absent; isPaid and isShortSpecify below likewise read
     * false when their bool is absent.
     */
    @Override
    public float getShortcutScale() {
        int shortcutScaleId = mResources
                .getIdentifier("shortcut_scale", "fraction", packageName);
        float shortcutScale = (shortcutScaleId > 0 ? mResources.getFraction(shortcutScaleId, 1,
                1) : 1f);
        return shortcutScale;
    }

    @Override
    public boolean isPaid() {
        int paidId = mResources.getIdentifier("paid", "bool", packageName);
        boolean paid = (paidId > 0 ? mResources.getBoolean(paidId) : false);
        return paid;
    }

    @Override
    public boolean isShortSpecify() {
        int shortSpecifyId = mResources.getIdentifier("shortcut_specify", "bool", packageName);
        return (shortSpecifyId > 0 ? mResources.getBoolean(shortSpecifyId) : false);
    }

    /**
     * A null list triggers parsePos, which creates all five lists before parsing. The first
     * placement getter therefore parses both XML files once, and later getters return the filled
     * lists without reparsing.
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

    @Override
    public ArrayList<CategoryItem> getCategoryItems() {
        if (mCategoryItems == null) {
            parsePos();
        }
        return mCategoryItems;
    }

    @Override
    public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
        if (mDiyWidgetItems == null) {
            parsePos();
        }
        return mDiyWidgetItems;
    }

    /**
     * Returns null when the folder style is not custom. It also returns null when no folder_style
     * XML exists, because parseFolder then never creates the list; in that case every call tries
     * again.
     */
    @Override
    public ArrayList<FolderItem> getFolderItems() {
        if (mFolderItems == null && "custom".equals(getFolderStyle())) {
            parseFolder();
        }
        return mFolderItems;
    }

    /**
     * Builds one FolderItem for each icon element found under the folder element and skips every
     * other tag.
     */
    private void parseFolder() {
        XmlResourceParser parser;
        int xmlResId = mResources.getIdentifier("folder_style", "xml", packageName);
        if (xmlResId == 0) {
            return;
        }

        // The list is created only after the XML resource is found, which is what lets
        // getFolderItems return null for a theme without one.
        if (mFolderItems == null) {
            mFolderItems = new ArrayList<FolderItem>();
        }

        Logger.logTagged(TAG, "xml resId:" + xmlResId);
        parser = mResources.getXml(xmlResId);

        try {
            XmlUtils.seekStartTag(parser, "folder");
            // depth is recorded right after seekStartTag. The loop reads events until an END_TAG
            // back at that depth or the end of the document, so nested elements at any level are
            // visited.
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                if ("icon".equals(name)) {
                    FolderItem icon = new FolderItem();

                    // Every attribute is looked up in the namespace of the first attribute, and
                    // one written in another namespace gets its default. For example, an icon with
                    // only iconX 0.2 gets iconY and iconScale 0.5 and alpha 0.
                    final String nameSpace = parser.getAttributeNamespace(0);
                    icon.iconX = parser.getAttributeFloatValue(nameSpace, "iconX", 0.5f);
                    icon.iconY = parser.getAttributeFloatValue(nameSpace, "iconY", 0.5f);
                    icon.iconScale = parser.getAttributeFloatValue(nameSpace, "iconScale", 0.5f);
                    icon.alpha = parser.getAttributeIntValue(nameSpace, "alpha", 0);

                    mFolderItems.add(icon);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logTagged(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            Logger.logTaggedError(TAG, "Got exception parsing favorites.", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Creates all five lists first so that each parsePosImpl call only appends. Because the files
     * are read in this order, items from theme_favorites come first in each list.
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

        parsePosImpl("theme_favorites");
        parsePosImpl(THEME_FAVORITES1);
    }

    /**
     * Appends placements from one named XML resource; a theme lacking it contributes nothing, and
     * nothing is logged.
     */
    private void parsePosImpl(String fileName) {
        XmlResourceParser parser;
        int xmlResId = mResources.getIdentifier(fileName, "xml", packageName);
        if (xmlResId == 0) {
            return;
        }

        Logger.logTagged(TAG, "xml resId:" + xmlResId);
        parser = mResources.getXml(xmlResId);

        try {
            // Same depth-bounded walk as parseFolder, over the favorites element; tags other than
            // the four handled names are ignored.
            XmlUtils.seekStartTag(parser, "favorites");
            final int depth = parser.getDepth();

            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();

                // The component attribute is stored unparsed as the intent string.
                if ("favorite".equals(name)) {
                    IconItem icon = new IconItem();

                    final String nameSpace = parser.getAttributeNamespace(0);

                    // screen, x and y must be present and numeric. Otherwise Integer.valueOf
                    // throws NumberFormatException, which ends the parse at the catch below.
                    icon.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                    icon.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                    icon.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));
                    String spanX = parser.getAttributeValue(nameSpace, "spanX");
                    // A missing or empty span defaults to 1. For example, a favorite with screen
                    // 0, x 2, y 3 and no span attributes becomes an item at x 2, y 3 on screen 0
                    // with spanX and spanY both 1.
                    if (TextUtils.isEmpty(spanX)) {
                        icon.spanX = 1;
                    } else {
                        icon.spanX = Integer.valueOf(spanX);
                    }
                    String spanY = parser.getAttributeValue(nameSpace, "spanY");
                    if (TextUtils.isEmpty(spanY)) {
                        icon.spanY = 1;
                    } else {
                        icon.spanY = Integer.valueOf(spanY);
                    }
                    icon.intent = parser.getAttributeValue(nameSpace, "component");

                    Logger.logTagged(TAG, "nameSpace:" + nameSpace + ", x:" + icon.x + ", y:"
                            + icon.y + ", intent: " + icon.intent);

                    mIconItems.add(icon);

                } else if ("appwidget".equals(name)) {
                    WidgetItem widget = new WidgetItem();

                    final String nameSpace = parser.getAttributeNamespace(0);

                    String pkg = parser.getAttributeValue(nameSpace, "packageName");
                    widget.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                    widget.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                    widget.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                    String spanX = parser.getAttributeValue(nameSpace, "spanX");
                    if (TextUtils.isEmpty(spanX)) {
                        widget.spanX = 1;
                    } else {
                        widget.spanX = Integer.valueOf(spanX);
                    }
                    String spanY = parser.getAttributeValue(nameSpace, "spanY");
                    if (TextUtils.isEmpty(spanY)) {
                        widget.spanY = 1;
                    } else {
                        widget.spanY = Integer.valueOf(spanY);
                    }
                    widget.pkgName = pkg;
                    widget.className = parser.getAttributeValue(nameSpace, "className");
                    widget.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");

                    Logger.logTagged(TAG, "nameSpace:" + nameSpace + ", pkg:" + pkg +
                            widget.screen +
                            ", className:" + widget.className + ",widgetConfig: " +
                            widget.widgetConfig);

                    mWidgetItems.add(widget);

                } else if ("category".equals(name)) {
                    CategoryItem category = new CategoryItem();

                    final String nameSpace = parser.getAttributeNamespace(0);
                    category.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                    category.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                    category.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                    String spanX = parser.getAttributeValue(nameSpace, "spanX");
                    if (TextUtils.isEmpty(spanX)) {
                        category.spanX = 1;
                    } else {
                        category.spanX = Integer.valueOf(spanX);
                    }
                    String spanY = parser.getAttributeValue(nameSpace, "spanY");
                    if (TextUtils.isEmpty(spanY)) {
                        category.spanY = 1;
                    } else {
                        category.spanY = Integer.valueOf(spanY);
                    }

                    Logger.logTagged(TAG, "nameSpace:" + nameSpace + " category: , x:"
                            + category.x + ", y:" + category.y);

                    mCategoryItems.add(category);
                } else if ("diywidget".equals(name)) {
                    DiyWidgetItem widget = new DiyWidgetItem();

                    final String nameSpace = parser.getAttributeNamespace(0);

                    widget.screen = Integer.valueOf(parser.getAttributeValue(nameSpace, "screen"));
                    widget.x = Integer.valueOf(parser.getAttributeValue(nameSpace, "x"));
                    widget.y = Integer.valueOf(parser.getAttributeValue(nameSpace, "y"));

                    String spanX = parser.getAttributeValue(nameSpace, "spanX");
                    if (TextUtils.isEmpty(spanX)) {
                        widget.spanX = 1;
                    } else {
                        widget.spanX = Integer.valueOf(spanX);
                    }
                    String spanY = parser.getAttributeValue(nameSpace, "spanY");
                    if (TextUtils.isEmpty(spanY)) {
                        widget.spanY = 1;
                    } else {
                        widget.spanY = Integer.valueOf(spanY);
                    }
                    widget.widgetConfig = parser.getAttributeValue(nameSpace, "widgetConfig");

                    Logger.logTagged(TAG, "nameSpace:" + nameSpace + ":, widgetConfig: " +
                            widget.widgetConfig);

                    mDiyWidgetItems.add(widget);
                }

            }
        } catch (XmlPullParserException | NumberFormatException e) {
            Logger.logTagged(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            Logger.logTaggedError(TAG, "Got exception parsing favorites.", e);
        } finally {
            parser.close();
        }
    }

    /**
     * doParseInfoData runs at most once per instance. A null result is replaced by an empty
     * ThemeInfo, so callers never receive null and the hook is not retried.
     */
    @Override
    public ThemeInfo parseInfoData() {
        if (mCachedInfoData != null) {
            return mCachedInfoData;
        }
        mCachedInfoData = doParseInfoData();
        if (mCachedInfoData == null) {
            mCachedInfoData = new ThemeInfo();
        }
        return mCachedInfoData;
    }

    /**
     * May return null, which parseInfoData turns into an empty ThemeInfo.
     */
    protected abstract ThemeInfo doParseInfoData();

    /**
     * Fills the theme info from the given JSON string.
     *
     * @param info
     * @param jsonStr
     * @throws JSONException
     */
    protected void initInfos(ThemeInfo info, String jsonStr) throws JSONException {
        // getString throws JSONException for a missing key, so name, author, size and version are
        // all required; fields assigned before the missing key keep their new values.
        JSONObject infoRoot = new JSONObject(jsonStr);
        info.name = infoRoot.getString("name");
        info.author = infoRoot.getString("author");
        info.size = infoRoot.getString("size");
        info.version = infoRoot.getString("version");
    }

    /**
     * Returns null, after logging the package and name, when no drawable of that name exists.
     */
    @Override
    public Drawable parseLauncherDrawable(String drawableName, boolean makeDrawable) {
        int iconId = mResources.getIdentifier(drawableName, "drawable", packageName);
        if (iconId > 0) {
            return mResources.getDrawable(iconId);
        } else {
            Logger.logTagged(TAG, "packageName:  " + packageName + ", resName：" + drawableName);
            return null;
        }
    }

    /**
     * The theme must contain a wallpaper drawable; the caller owns the returned stream and must
     * close it.
     */
    @Override
    public InputStream loadWallpaper() {
        int resId = mResources.getIdentifier("wallpaper", "drawable", packageName);
        return mResources.openRawResource(resId);
    }

    /**
     * Checks the fixed names preview, preview1 and preview2 in that order and returns the
     * qualified name, packageName plus :drawable/preview1 for example, of each one that exists.
     * The list holds zero to three entries. getIdentifier accepts this qualified form when type
     * and package are null.
     */
    @Override
    public List<String> getPreviewPaths() {
        List<String> outList = new ArrayList<String>();
        String path = packageName + ":drawable/preview";
        int resId = mResources.getIdentifier(path, null, null);
        if (debugEnabled) {
            Logger.logTagged(TAG, "iconPkg:" + packageName + ", iconResId：" + resId);
        }
        if (resId > 0) {
            outList.add(path);
        }
        path = packageName + ":drawable/preview1";
        resId = mResources.getIdentifier(path, null, null);
        if (debugEnabled) {
            Logger.logTagged(TAG, "iconPkg:" + packageName + ", iconResId：" + resId);
        }
        if (resId > 0) {
            outList.add(path);
        }
        path = packageName + ":drawable/preview2";
        resId = mResources.getIdentifier(path, null, null);
        if (resId > 0) {
            outList.add(path);
        }
        return outList;
    }

    /**
     * picPath must be a qualified name like those from getPreviewPaths. With both view sizes
     * positive, the raw stream goes to BitmapUtils.decodeSampledStream with those sizes; otherwise
     * the drawable is loaded whole and must be a BitmapDrawable. Any exception, including a
     * missing resource or a non-bitmap drawable, is logged and yields null, and the stream is
     * closed in every case.
     */
    @Override
    public Bitmap getPreviewBitmap(String picPath, int viewWidth, int viewHeight) {
        InputStream is = null;
        try {
            final int id = mResources.getIdentifier(picPath, null, null);
            is = mResources.openRawResource(id);
            if (viewWidth > 0 && viewHeight > 0) {
                final Bitmap resizedBitmap = BitmapUtils.decodeSampledStream(is, viewWidth,
                        viewHeight,
                        true);
                return resizedBitmap;
            }

            final BitmapDrawable drawable = (BitmapDrawable) mResources.getDrawable(id);
            if (drawable != null) {
                return drawable.getBitmap();
            }

        } catch (Exception e) {
            Logger.logError(TAG, "Generate bitmap failed.", e);
        } finally {
            StreamUtils.closeStream(is);
        }
        return null;
    }
}
