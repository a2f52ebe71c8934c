/*
 * Keeps the launcher's single theme state: the theme id and icon resource last taken from
 * LauncherPrefs, the ITheme built for that id, and flags from the most recent change check.
 * handleChangeThemeRequest compares the stored preferences with the held values and sets the
 * change flags. initCurrentTheme, run lazily by getCurrentTheme, and loadIcon are what adopt the
 * new theme id and icon resource. loadIcon checks the icon pack, starts an asynchronous load
 * through IconPackageLoader and reports completion to the caller's Handler as message 3, also when
 * no usable pack is found.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import java.io.File;

import unnamed.Analytics;
import unnamed.FileCacheUtils;
import unnamed.IconPackDrawables;
import unnamed.IconPackageLoader;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.PluginManager;

/**
 * Theme Manager
 */
public class ThemeManager {

    /**
     * singleton instance
     */
    private static ThemeManager sSelf = null;

    /**
     * theme manager
     * 
     * @param context
     * @return
     */
    public static ThemeManager getIns(Context context) {
        // Created on the first call; the context of that call is kept, and contexts passed later
        // are ignored.
        if (sSelf == null) {
            sSelf = new ThemeManager(context);
        }
        return sSelf;
    }
    
    /**
     * default theme id
     */
    public static final String DEFAULT_THEME_1 = "app.selravio.launcher";
    
    /**
     * built-in asset theme id
     */
    public static final String DEFAULT_THEME_2 = "asset_theme_1";
    
    /**
     * built-in asset theme id
     */
    public static final String DEFAULT_THEME_3 = "asset_theme_2";
   

    private boolean debugEnabled = false;
    private String TAG = "ThemeManager";
    
    /**
     * application context
     */
    private Context mContext = null;
    
    
    /**
     * current theme id
     */
    private String mCurrentThemeId = "";
    
    /**
     * current using icon package,
     * package name or file path
     */
    private String mCurrentIconRes = "";
    

    /**
     * Both flags are cleared and recomputed by each handleChangeThemeRequest call, then read back
     * through isThemeChanged and isIconChanged.
     */
    private boolean mIsThemeChanged = false;
    private boolean mIsIconChanged = false;
    
    /**
     * Set only when handleChangeThemeRequest detects a change; a call that finds nothing changed
     * keeps the previous value.
     */
    private boolean mNeedCleanDesign = false;
    
    /**
     * the current theme
     */
    private ITheme mCurrentTheme = null;
    
 
    /**
     * retrieve current theme id and theme impl
     * 
     * @param context
     */
    private ThemeManager(Context context) {
        // Both held values start from the stored preferences, so the first
        // handleChangeThemeRequest after creation reports no change unless the preferences have
        // moved or a forced reload is pending.
        mContext = context;
        mCurrentThemeId = LauncherPrefs.getCurrentThemeId(mContext);
        mCurrentIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        
        ThemeFactory.loadPluginThemes(context);
        
        PluginManager manager = PluginManager.getInstance(LauncherApp.getInstance());
        // Runs after ThemeFactory.loadPluginThemes; when the current theme id is also an installed
        // plugin, that plugin is unloaded here.
        if (manager.isPluginInstalled(mCurrentThemeId)) {
            manager.unloadPlugin(mCurrentThemeId);
        }
        Logger.logTagged(TAG, "mCurrentThemeId : "+mCurrentThemeId+", mCurrentIconRes:"+mCurrentIconRes);
    }

    /**
     * retrieve the theme from id
     * 
     * @return {@link ITheme}
     */
    public ITheme getCurrentTheme() {
        // Returns null when initCurrentTheme produced no theme, for example because the stored id
        // is empty. The next call tries again.
        if (mCurrentTheme == null) {
            initCurrentTheme();
        }
        return mCurrentTheme;
    }
    
    /**
     * get current theme id
     */
    public String getCurrentThemeID(){
    	return mCurrentThemeId;
    }
    
    /**
     * check whether the theme or the icon pack has been changed
     */
    public final boolean handleChangeThemeRequest() {
        // Neither mCurrentThemeId nor mCurrentIconRes is updated here. A detected change therefore
        // stays visible to repeated calls until initCurrentTheme or loadIcon adopts the new
        // values.
        String newThemeID = "";
        String newIconRes = "";
        
        mIsThemeChanged = false;
        mIsIconChanged = false;
        
        newThemeID = LauncherPrefs.getCurrentThemeId(mContext);
        newIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        
        if (debugEnabled) {
            Logger.logTagged(TAG, "setThemeId : "+newThemeID+", setIconRes:"+newIconRes
                + " , mCurrentThemeId:" + mCurrentThemeId
                + ", mCurrentIconRes:" + mCurrentIconRes);
        }
        
        // A pending forced reload counts as a theme change even when the id is unchanged. The
        // preference is reset at once, so the forced reload triggers only once.
        if (LauncherPrefs.shouldForceReloadTheme(mContext)) {
            mIsThemeChanged = true;
            LauncherPrefs.setForceReloadTheme(mContext, false);
        }
        
        // Example: held id asset_theme_1 and stored id diy_abc count as a theme change. The theme
        // is then marked for loading, the dock-app setting is reset to -1 and the icon-pack tips
        // flag is cleared.
        if (mIsThemeChanged || !(mCurrentThemeId.equals(newThemeID))) {
            mIsThemeChanged = true;
            LauncherPrefs.setNeedLoadTheme(mContext, true);
            LauncherPrefs.setShowDockApp(mContext, -1);
            LauncherPrefs.setIconPackTipsShowed(mContext, false);
        }
        
        if (debugEnabled) {
            Logger.logTagged(TAG, "mIsThemeChanged: " + mIsThemeChanged);
        }
        
        // The preferences file derived from the old icon resource is deleted before the flag is
        // set. File.delete returns false instead of throwing when no such file exists.
        if (!newIconRes.equals(mCurrentIconRes)) {
            new File(FileCacheUtils.getPrefsFilePath(mCurrentIconRes)).delete();
            mIsIconChanged = true;
        }
        
        if (debugEnabled) {
            Logger.logTagged(TAG, "mIsIconChanged: " + mIsIconChanged);
        }
        
        if (mIsThemeChanged || mIsIconChanged) {
            if (debugEnabled) {
                Logger.logTagged(TAG, "theme changed from : " + mCurrentThemeId + " to --> "
                    + newThemeID + ", " + mCurrentIconRes + ", change to " + newIconRes);
            }

            // Renderer state is reset for any change, but the icon-pack drawable cache is cleared
            // only when the icon resource changed.
            IconRenderer.reset();
            if (mIsIconChanged)
                IconPackDrawables.clearCache();
            
            // Example: a new id diy_abc leaves needCleanDesign false, while an empty new id, or
            // one starting with the app's own package or app.theme, sets it true.
            if (TextUtils.isEmpty(newThemeID) || newThemeID.startsWith("app.selravio.launcher") || newThemeID.startsWith("app.theme")) {
                mNeedCleanDesign = true;
            } else {
                mNeedCleanDesign = false;
            }
        } else {
            if (debugEnabled) {
                Logger.logTagged(TAG, "theme and icon not changed " + mCurrentThemeId + " to --> "
                    + newThemeID);
            }
        }
        
        return mIsThemeChanged || mIsIconChanged;
    }
    
    /**
     * check the current theme is a built-in asset theme or default theme
     */
    public boolean isDefaultTheme(){
      // The comparison ignores case, so "Asset_Theme_1" also counts as a default theme.
      String id = getCurrentThemeID();
      if(id.equalsIgnoreCase(DEFAULT_THEME_1) || id.equalsIgnoreCase(DEFAULT_THEME_2) || id.equalsIgnoreCase(DEFAULT_THEME_3)) {
          return true;
      }
      return false;
    }

    public boolean isIconChanged() {
        return mIsIconChanged;
    }
    
    public boolean isThemeChanged() {
        return mIsThemeChanged;
    }
    
    public boolean needCleanDesign() {
        return mNeedCleanDesign;
    }
    
    public boolean isUsingIconPack() {
        // Reads the held icon resource, which loadIcon sets and may clear, not the stored
        // preference.
        return !TextUtils.isEmpty(mCurrentIconRes);
    }
    
    public void loadIcon(final Handler handler) {
        // The held value is refreshed from preferences first. A name that IconPackDrawables
        // accepts is checked for pack files; anything else is checked as an installed package
        // name.
        mCurrentIconRes = LauncherPrefs.getCurrentIconRes(mContext);
        Logger.logTagged(TAG, "mCurrentIconRes:"+mCurrentIconRes);
        
        boolean iconPackInstalled = false;
        if (IconPackDrawables.isValidIconPackName(mCurrentIconRes)) {
            iconPackInstalled = IconPackDrawables.hasIconPackFiles(mCurrentIconRes);
        } else {
            iconPackInstalled = PackageUtils.isPackageInstalled(mCurrentIconRes);
        }
        
        // When nothing is found, the preference is cleared as well, so later isUsingIconPack calls
        // return false. The handler still gets message 3 straight away.
        if (!iconPackInstalled) {
            mCurrentIconRes = "";
            LauncherPrefs.setCurrentIconRes(mContext, "");
            handler.sendEmptyMessage(3);
            return;
        }
        
        if (debugEnabled) {
            Logger.logTagged(TAG, "mCurrentIconRes: " + mCurrentIconRes + " resetIconData()");
        }

        IconRenderer.reset();
        IconPackDrawables.clearCache();
        
        final IconPackageLoader iconLoader = IconPackageLoader.getInstance(mContext);
        
        // The listener is registered before loadIcons starts, so the completion callback is in
        // place for this load. On completion it saves the loader's mask, back and upon values to
        // preferences, then notifies the handler.
        iconLoader.setListener(new IconPackageLoader.IconLoadListener() {
            @Override
            public void onIconLoadDone() {
                if (debugEnabled) {
                    Logger.logTagged(TAG, "onIconLoadDone mIconMask:" + iconLoader.getIconMask()
                            + ", mIconbacks:" + iconLoader.getIconBacks());
                }
                
                LauncherPrefs.setIconMask(mContext, iconLoader.getIconMask());
                LauncherPrefs.setIconBack(mContext, iconLoader.getIconBacks());
                LauncherPrefs.setIconUpon(mContext, iconLoader.getIconUpon());
                
                // An empty scale leaves the stored scale untouched. A value that does not parse as
                // a float, such as "big", stores 1.0f instead.
                if (!TextUtils.isEmpty(iconLoader.getIconScale())) {
                    try {
                        LauncherPrefs.setIconScale(mContext, Float.valueOf(iconLoader.getIconScale()));
                    } catch (NumberFormatException e) {
                        LauncherPrefs.setIconScale(mContext, 1.0f);
                        if (debugEnabled) {
                            throw e;
                        }
                    }
                }
                handler.sendEmptyMessage(3);
            }
        });
        iconLoader.loadIcons(mCurrentIconRes, false);
    }

    /**
     * init current theme
     * 
     * @see #getCurrentTheme()
     */
    public final boolean initCurrentTheme() {

        // An empty stored id returns false with no other effect. Otherwise the analytics event is
        // sent and mCurrentThemeId adopts the id before the theme is built.
        String id = LauncherPrefs.getCurrentThemeId(mContext);
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        Analytics.sendEventDefault2("theme", id);

        // create the theme impl.
        mCurrentThemeId = id;
        ITheme theme = ThemeFactory.getCurrentTheme(mContext, id);
        boolean isInit = false;
        if (debugEnabled) {
            Logger.logTagged(TAG, "initialize theme: id=" + id + " theme=" + theme);
        }

        if (null != theme) {
            isInit = theme.initialize();
            if (debugEnabled) {
                Logger.logTagged(TAG, "initialize theme: " + isInit);
            }
        }

        // On failure mCurrentTheme keeps its previous value and only the preference switches to
        // DEFAULT_THEME_1, so the next initCurrentTheme call tries the default id. The method
        // returns true either way.
        if (isInit) {
            mCurrentTheme = theme;
        } else {
            Logger.logTagged(TAG, "some thing is wrong, return using default ");
            LauncherPrefs.setCurrentThemeId(mContext, DEFAULT_THEME_1);
        }

        if (debugEnabled) {
            Logger.logTagged(TAG, "initialize mCurrentTheme: " + mCurrentTheme);
        }

        return true;
    }

}
