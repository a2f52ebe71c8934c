/*
 * Wraps one theme id and routes each theme query to an IThemeParser, which loadCurrentThemeParser
 * picks from the id's install state and prefix: plugin, APK, zip, asset, DIY or icon pack.
 * initialize must succeed before the icon, drawable, bitmap and channel methods return anything,
 * because they read only mThemeParser and nothing but initialize sets it. The other getters go
 * through getThemeParser, which falls back to the cached parser and then to building a fresh one,
 * so they can work before initialize. Parser failures while loading drawables and bitmaps are
 * caught and turned into null results.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import app.selravio.launcher.LauncherApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileCacheUtils;
import unnamed.IconPackDrawables;
import unnamed.Logger;
import unnamed.PluginManager;

/**
 * 
 * ThemeImpl is the java object for theme.
 * 
 * 
 */
public class ThemeImpl implements ITheme {

    private static final String TAG = "ThemeImpl";
    /**
     * Guards every log call in this class; while it is false, nothing is logged.
     */
    private static   boolean debugEnabled;
    
    /**
     * theme parser is used to parse theme APK
     */
    private IThemeParser mThemeParser;
    /**
     * Remembered by initialize and by the wallpaper, name, preview, paid and short-specify
     * lookups. getThemeParser falls back to it while mThemeParser is still null, so a parser built
     * before initialize is reused by initialize instead of being rebuilt.
     */
    private IThemeParser mThemeParserCached;

    /**
     * theme id
     */
    private final String mThemeId;

    /**
     * application context
     */
    private final Context mContext;

    /**
     * construction helper
     * 
     * @param context
     * @param id
     */
    public ThemeImpl(Context context, String id) {
        mContext = context;
        mThemeId = id;
    }

    /**
     * get the theme id
     */
    @Override
    public String getId() {
        return mThemeId;
    }

    /**
     * attach the theme to application
     */
    @Override
    public boolean initialize() {

        // Returns false and leaves both fields unchanged when no parser can be obtained, for
        // instance when a plugin or icon-pack parser constructor throws. On success the same
        // instance goes into both fields, and that is what enables the icon, drawable, bitmap and
        // channel methods.
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }
            return false;
        } else {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme parser : " + themeParser);
            }
        }
        mThemeParserCached = themeParser;
        mThemeParser = mThemeParserCached;
        return true;
    }

    @Override
    public String getChannel() {
        if (debugEnabled) {
            Logger.logTagged(TAG, "get channel");
        }
        // Before a successful initialize this returns an empty string, not null.
        if (mThemeParser == null) {
            return "";
        }

        return mThemeParser.getChannel();
    }

    /**
     * get the drawable of the app icon
     */
    @Override
    public Drawable loadAppIcon(String className, boolean thumb) {
        if (debugEnabled) {
            Logger.logTagged(TAG, "load icon: cn=" + className);
        }
        // Only the parser set by initialize is consulted, never the cached one, so this returns
        // null until initialize has succeeded.
        if (mThemeParser == null) {
            return null;
        }

        Drawable d = null;
        try {
            // The class name is passed as the drawable name, so app icons resolve through the same
            // parser call as loadItemDrawable. Any Throwable, errors included, is caught and the
            // method then returns null.
            d = mThemeParser.parseLauncherDrawable(className, thumb);
            if (debugEnabled) {
                Logger.logTagged(TAG, "load icon: d=" + d);
            }
        } catch (Throwable e) {
            if (debugEnabled) {
                Logger.logError(TAG, "exception", e);
            }
        }
        return d;
    }

    
    @Override
    public Drawable loadItemDrawable(String name, boolean thumb) {
        if (mThemeParser == null) {
            return null;
        }
        Drawable d = null;

        try {
            d = mThemeParser.parseLauncherDrawable(name, thumb);
            
        } catch (Throwable e) {
            if (debugEnabled) {
                Logger.logError(TAG, "exception", e);
            }
            d = null;
        }
        if (debugEnabled) {
            Logger.logTagged(TAG, "load drawable: id=" + name + ", drawable:" + d);
        }
        return d;
    }

    @Override
    public Bitmap loadItemBitmap(String name, BitmapFactory.Options options) {
        if (debugEnabled) {
            Logger.logTagged(TAG, "load bitmap: id=" + name);
        }
        if (mThemeParser == null) {
            return null;
        }
        Bitmap b = null;
        try {
            // options goes to the parser as given; a failure of any kind yields null, as in the
            // drawable loaders.
            b = mThemeParser.parseLauncherBitmap(name, options);

        } catch (Throwable e) {
            b = null;
            if (debugEnabled) {
                Logger.logError(TAG, "exception", e);
            }
        }

        return b;
    }

    public IThemeParser getThemeParser(Context context, String themeId) {
        // Lookup order is mThemeParser, then mThemeParserCached, then a new parser from
        // loadCurrentThemeParser. context and themeId matter only in that last case. A parser
        // built here is returned but not stored; storing it is left to the caller.
        IThemeParser themeParser = mThemeParser;
        if (themeParser == null) {
            themeParser = mThemeParserCached;
            if (themeParser == null) {
                themeParser = loadCurrentThemeParser(context, themeId);
            }
        }
        return themeParser;
    }

    /**
     * load theme parser according to theme id
     */
    public static final IThemeParser loadCurrentThemeParser(Context context, String id) {

        // Branches are tried in order, so an installed plugin wins over every prefix rule: an id
        // such as "app.theme.x" that is installed as a plugin gets PluginThemeParser, not
        // ApkThemeParser. Ids matching no rule, for example "mytheme", end in ZipThemeParser, just
        // as "layout_1" does. The plugin, APK and icon-pack branches turn the exceptions they
        // catch into a null result.
        IThemeParser themeParser = null;
        
        PluginManager pluginManager = PluginManager.getInstance(LauncherApp.getInstance());
        // The path is set before isPluginInstalled(id) is asked, and it is set whichever branch is
        // taken below.
        pluginManager.setPluginPath(FileCacheUtils.getThemeDir() + id + ".apk");
        boolean isPluginInstalled = pluginManager.isPluginInstalled(id);
        
        if (isPluginInstalled) {
            // A RuntimeException from the plugin parser becomes a null result; any other Throwable
            // propagates to the caller.
            try {
                themeParser = new PluginThemeParser(context, id);
            } catch (RuntimeException e) {
                if (debugEnabled) {
                    Logger.logError(TAG, "[plugin] load theme error: "+id, e);
                }
                themeParser = null;
            }
            
        } else if (id.startsWith("app.selravio.launcher") || id.startsWith("app.theme")) {
            try {
                // Unlike the plugin branch, this branch catches every Throwable, errors included.
                themeParser = new ApkThemeParser(context, id);
            } catch (Throwable e) {
                if (debugEnabled) {
                    Logger.logError(TAG, "load theme error: " + id, e);
                }
                themeParser = null;
            }
            
        } else if (id.startsWith("layout_") || id.startsWith("layout2_") || id.startsWith("revoke_theme_")) {
            // There is no try around this constructor or the asset and DIY ones below, so their
            // exceptions reach the caller instead of yielding null.
            themeParser = new ZipThemeParser(context, id);
            
        } else if (id.startsWith("asset_theme")) {
            // This prefix covers the built-in ids asset_theme_1 and asset_theme_2 that
            // ThemeManager declares.
            themeParser = new AssertThemeParser(context, id);
            
        } else if (id.startsWith("diy_")){
            themeParser = new DiyThemeParser(context, id, false);
            
        } else if (IconPackDrawables.isPackageName(id)){
            try {
                // Only ids that IconPackDrawables accepts as package names reach this branch. An
                // Exception here gives null, while an Error would propagate.
                themeParser = new IconPackParser(context, id);
            } catch (Exception e) {
                if (debugEnabled) {
                    Logger.logError(TAG, "load icon theme error: "+id, e);
                }
                themeParser = null;
            }
            
        } else {
            themeParser = new ZipThemeParser(context, id);
        }

        if (debugEnabled) {
            Logger.logVerbose(TAG, "load theme id: " + id + ", themeParser:" + themeParser);
        }
        
        return themeParser;
    }

    @Override
    public InputStream loadWallpaper() {
        // Whatever parser getThemeParser returns is stored in mThemeParserCached before use, so
        // one built on demand is reused by later calls. getThemeName, getPreviewPaths,
        // getPreviewBitmap, isPaid and isShortSpecify follow the same shape; with no parser they
        // return "", null, null, false and false respectively.
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return null;
        }

        mThemeParserCached = themeParser;
        InputStream is = mThemeParserCached.loadWallpaper();

        return is;
    }

    @Override
    public String getThemeName() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return "";
        }

        mThemeParserCached = themeParser;

        return mThemeParserCached.getThemeName();
    }

    @Override
    public List<String> getPreviewPaths() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled)  {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return null;
        }

        mThemeParserCached = themeParser;
        List<String> previews = mThemeParserCached.getPreviewPaths();

        return previews;
    }

    @Override
    public Bitmap getPreviewBitmap(String path, int frameWidth, int frameHeight) {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return null;
        }

        mThemeParserCached = themeParser;
        Bitmap image = mThemeParserCached.getPreviewBitmap(path, frameWidth, frameHeight);

        return image;
    }

    @Override
    public boolean isPaid() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return false;
        }

        mThemeParserCached = themeParser;

        return mThemeParserCached.isPaid();
    }

    @Override
    public boolean isShortSpecify() {
        IThemeParser themeParser = getThemeParser(mContext, mThemeId);

        if (themeParser == null) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "load theme failed: " + mThemeId);
            }

            return false;
        }

        mThemeParserCached = themeParser;

        return mThemeParserCached.isShortSpecify();
    }

    @Override
    public int getSpanX() {
        // From here through getDiyWidgetItems, each getter forwards straight to the parser from
        // getThemeParser. Unlike loadWallpaper, none of them stores a newly built parser, so until
        // one is stored every call constructs its own.
        return getThemeParser(mContext, mThemeId).getSpanX();
    }

    @Override
    public int getSpanY() {
        return getThemeParser(mContext, mThemeId).getSpanY();
    }

    @Override
    public String getFolderStyle() {
        return getThemeParser(mContext, mThemeId).getFolderStyle();
    }

    @Override
    public String getFontTypeface() {
        return getThemeParser(mContext, mThemeId).getFontTypeface();
    }

    @Override
    public int getFontSize() {
        return getThemeParser(mContext, mThemeId).getFontSize();
    }

    @Override
    public int getFontColor() {
        return getThemeParser(mContext, mThemeId).getFontColor();
    }

    @Override
    public int getFontOffset() {
        return getThemeParser(mContext, mThemeId).getFontOffset();
    }

    @Override
    public int getPaddingTop() {
        return getThemeParser(mContext, mThemeId).getPaddingTop();
    }

    @Override
    public int getPaddingLeft() {
        return getThemeParser(mContext, mThemeId).getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return getThemeParser(mContext, mThemeId).getPaddingRight();
    }

    @Override
    public int getPaddingBottom() {
        return getThemeParser(mContext, mThemeId).getPaddingBottom();
    }

    @Override
    public boolean isDockShow() {
        return getThemeParser(mContext, mThemeId).isDockShow();
    }

    @Override
    public boolean isFolderBlackBg() {
        return getThemeParser(mContext, mThemeId).isFolderBlackBg();
    }

    @Override
    public int getDockNum() {
        return getThemeParser(mContext, mThemeId).getDockNum();
    }

    @Override
    public int getAllAppPos() {
        return getThemeParser(mContext, mThemeId).getAllAppPos();
    }

    @Override
    public boolean isOnlyShowDrawerIcon() {
        return getThemeParser(mContext, mThemeId).isOnlyShowDrawerIcon();
    }

    @Override
    public float getIconScale() {
        return getThemeParser(mContext, mThemeId).getIconScale();
    }

    @Override
    public String getIconPack() {
        return getThemeParser(mContext, mThemeId).getIconPack();
    }
    
    @Override
    public String getFullIconPack() {
        return getThemeParser(mContext, mThemeId).getFullIconPack();
    }
    
    @Override
    public float getShortcutScale() {
        return getThemeParser(mContext, mThemeId).getShortcutScale();
    }
    
    @Override
    public ArrayList<IThemeParser.IconItem> getIconItems() {
        return getThemeParser(mContext, mThemeId).getIconItems();
    }
    
    @Override
    public ArrayList<IThemeParser.IconItem> getActionItems() {
        return getThemeParser(mContext, mThemeId).getActionItems();
    }
    
    @Override
    public ArrayList<IThemeParser.WidgetItem> getWidgetItems() {
        return getThemeParser(mContext, mThemeId).getWidgetItems();
    }
    
    @Override
    public ArrayList<IThemeParser.CategoryItem> getCategoryItems() {
        return getThemeParser(mContext, mThemeId).getCategoryItems();
    }
    
    @Override
    public ArrayList<IThemeParser.FolderItem> getFolderItems() {
        return getThemeParser(mContext, mThemeId).getFolderItems();
    }
    
    @Override
    public ArrayList<IThemeParser.DiyWidgetItem> getDiyWidgetItems() {
        return getThemeParser(mContext, mThemeId).getDiyWidgetItems();
    }

	@Override
	public InputStream loadIconBg() {
		return null;
	}

	@Override
	public ThemeInfo parseInfoData() {
		return null;
	}

	@Override
	public Drawable parseLauncherDrawable(String name, boolean shortcut) {
		return null;
	}

	@Override
	public Bitmap parseLauncherBitmap(String widgetName, BitmapFactory.Options ops) {
		return null;
	}

	@Override
	public Bitmap parseCover(int defWidth, int defHeight) {
		return null;
	}
}
