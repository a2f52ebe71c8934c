/*
 * Wraps the private "theme_pref" preferences behind a lazily built singleton. It stores red dot
 * flags, two refresh timestamps, new-feature package sets and a search dot flag. Writes use apply,
 * so memory updates at once and the disk write happens in the background. The package-set writers
 * and the clicked-set reader act only when ProcessFlags reports the theme process; elsewhere they
 * do nothing or return null.
 */
package app.selravio.launcher.theme.apk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.selravio.launcher.LauncherApp;

import java.util.HashSet;
import java.util.Set;

import unnamed.ProcessFlags;

public class ThemeSettings {
    private static ThemeSettings mIns;
    private SharedPreferences mPref;
    private static Object mLock = new Object();
    private static final String NEW_FEATURE_THEME_PKGS = "new_feature_pkgs";
    private static final String NEW_FEATURE_ICONPACK_PKGS = "new_feature_iconpack_pkgs";
    private static final String NEW_FEATURE_CLICKED_PKGS = "new_click_pkgs";
    private static final String COMMON_PREF = "theme_pref";
    private static final String REDDOT = "reddot";
    public static final String REDDOT_TYPE_HOT = "hot";
    public static final String REDDOT_TYPE_FEATURE = "feature";

    private ThemeSettings() {
        // mPref is opened in the constructor, so it is ready before getIns hands out the instance.
        init();
    }

    private static final String KEY_SHOW_THEME_TITLE_SEARCH_DOT = "show_theme_title_search_dot";
    private static final String RED_DOTS_UPDATE_TIME = "red_dots_update_time";
    private static final String ICONPACK_UPDATE_TIME = "iconpack_update_time";

    private void init() {
        mPref = LauncherApp.getInstance().getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Whether the app itself is enabled (its ApplicationInfo flag).
     */
    public static boolean isEnabled(Context context) {
        return context.getApplicationInfo().enabled;
    }

    public static ThemeSettings getIns() {
        if (mIns == null) {
            synchronized (mLock) {
                if (mIns == null) {
                    mIns = new ThemeSettings();
                }
            }
        }
        return mIns;
    }

    /**
     * The key is "reddot" followed by type, so REDDOT_TYPE_HOT gives "reddothot". Types never
     * written read as false.
     */
    public void setRedDotShowed(boolean isRedDotShowed, String type) {
        mPref.edit().putBoolean(REDDOT + type, isRedDotShowed).apply();
    }

    public boolean isRedDotShowed(String type) {
        return mPref.getBoolean(REDDOT + type, false);
    }

    /**
     * 0 means never recorded; callers can subtract this from System.currentTimeMillis to get the
     * age.
     */
    public final long getRedDotsUpdateTime() {
        return mPref.getLong(RED_DOTS_UPDATE_TIME, 0);
    }

    /**
     * Stores the current wall-clock time in milliseconds.
     */
    public void setRedDotsUpdateTime() {
        long current = System.currentTimeMillis();
        Editor editor = mPref.edit();
        editor.putLong(RED_DOTS_UPDATE_TIME, current);
        editor.apply();
    }

    public long getIconPackUpdateTime() {
        return mPref.getLong(ICONPACK_UPDATE_TIME, 0);
    }

    public void setIconPackUpdateTime() {
        long current = System.currentTimeMillis();
        Editor editor = mPref.edit();
        editor.putLong(ICONPACK_UPDATE_TIME, current);
        editor.apply();
    }

    /**
     * The set is stored under NEW_FEATURE_THEME_PKGS with removePkg appended, so each suffix keeps
     * its own set. clearFeatureThemePkg removes the same composite key.
     */
    public void setNewFeatureThemePkgs(Set<String> newPkgList, String removePkg) {
        if (ProcessFlags.isThemeProcess()) {
            mPref.edit().putStringSet(NEW_FEATURE_THEME_PKGS + removePkg, newPkgList).apply();
        }
    }

    public void clearFeatureThemePkg(String removePkg) {
        if (ProcessFlags.isThemeProcess()) {
            Editor editor = mPref.edit();
            editor.remove(NEW_FEATURE_THEME_PKGS + removePkg);
            editor.apply();
        }
    }

    /**
     * Returns a new HashSet copy of the stored clicked set, or an empty one if nothing is stored,
     * because sets from getStringSet must not be modified. pkg is not used in the lookup.
     */
    public Set<String> getFeatureClickedPkgs(String pkg) {
        if (ProcessFlags.isThemeProcess()) {
            Set<String> existsSet = new HashSet<String>();
            if (mPref.getStringSet(NEW_FEATURE_CLICKED_PKGS, null) != null) {
                existsSet
                        .addAll(mPref.getStringSet(
                                NEW_FEATURE_CLICKED_PKGS, null));
            }
            return existsSet;
        }
        return null;
    }

    /**
     * pkgs is copied before storing, so the caller's later changes do not alter what was written.
     * pkgs must be non-null, and the whole stored set is replaced.
     */
    public void setFeatureClickedPkgs(Set<String> pkgs, String pkg) {
        if (ProcessFlags.isThemeProcess()) {
            Set<String> existsSet = new HashSet<String>();
            existsSet.addAll(pkgs);
            Editor editor = mPref.edit();
            editor.putStringSet(NEW_FEATURE_CLICKED_PKGS, existsSet);
            editor.apply();
        }
    }

    /**
     * Same composite key scheme as the theme sets, under the icon pack prefix.
     */
    public void setNewFeatureIconpackPkgs(Set<String> newPkgList, String removePkg) {
        if (ProcessFlags.isThemeProcess()) {
            mPref.edit().putStringSet(NEW_FEATURE_ICONPACK_PKGS + removePkg, newPkgList).apply();
        }
    }

    public void clearFeatureIconpackPkg(String removePkg) {
        if (ProcessFlags.isThemeProcess()) {
            Editor editor = mPref.edit();
            editor.remove(NEW_FEATURE_ICONPACK_PKGS + removePkg);
            editor.apply();
        }
    }

    /**
     * Reads the base key with no suffix and no process check, and returns null when it is absent.
     * The returned set belongs to the preferences and must not be modified.
     */
    public Set<String> getNewFeatureThemePkgs() {
        return mPref.getStringSet(NEW_FEATURE_THEME_PKGS, null);
    }

    public void setShowThemeTitleSearchBtnDot(boolean show) {
        Editor editor = mPref.edit();
        editor.putBoolean(KEY_SHOW_THEME_TITLE_SEARCH_DOT, show);
        editor.apply();
    }

    public boolean getShowThemeTitleSearchBtnDot() {
        // Defaults to true, so the dot shows until it is explicitly set to false.
        return mPref.getBoolean(KEY_SHOW_THEME_TITLE_SEARCH_DOT, true);
    }
}
