/*
 * Keeps shared settings and one-time flags in one private SharedPreferences file named
 * common_pref. Each method opens that file through the given Context and reads or writes its own
 * key. Writes go through apply(), so a read right after a write sees the new value while the disk
 * write happens later. The three daily report checks cache their last time in static fields and
 * persist it. The new-theme package set is cached in a static HashSet that add, remove and clear
 * keep in step with the stored copy, and the consume methods return true once, then store a flag
 * so later calls return false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class CommonPrefs {
	/**
	 * Stored int codes for the page-loop keys: only LOOP_OFF turns looping off, and
	 * PAGE_LOOP_UNSET is the value read when nothing has been saved.
	 */
	public static int LOOP_OFF = 1;
	public static int LOOP_ON = 2;
	public static int PAGE_LOOP_UNSET = 0;
	/**
	 * Stored int codes for the remove-ads-tips key; an unset key reads as REMOVE_ADS_TIPS_ON.
	 */
	public static int REMOVE_ADS_TIPS_OFF = 1;
	public static int REMOVE_ADS_TIPS_ON = 2;

    /**
     * In-memory copies of the last report times in milliseconds; 0 means not loaded yet, so the
     * stored value is read again on the next check.
     */
    private static long themeNumTime = 0;
    private static long defaultReportTime = 0;
    private static long pendingReportTime = 0;
    private static long deskNumTime = 0;
    private static long lastReportTime = 0;
    private static int rate = 0;
    /**
     * Cached copy of the stored new-theme package set, built on first use and then changed in
     * place by add, remove and clear.
     */
    private static Set<String> newThemePkgs;
    /**
     * Name of the preferences file that holds every key below.
     */
    private static final String PREFERENCES_COMMON_PREF = "common_pref";

    private static final String DESK_NUM_TIME = "desknum_report_time";

    private static final String THEME_NUM_TIME = "theme_num_time";

    private static final String DEFAULT_REPORT_TIME = "default_report_time";

    private static final String RATING = "rate";
    private static final String PAGELOOP = "page_loop";
    private static final String PREF_SHOW_REMOVE_ADS_TIPS = "show_remove_ads_tips";
    private static final String DRAWER_PAGELOOP = "drawer_page_loop";
    private static final String PREF_FULLSCREEN_DESK = "pref_fullscreen";
    private static final String PREF_NEW_THEME_PKGS = "new_theme_pkgs";
    private static final String LAYOUT_GUIDE = "layout_guide";
    private static final String HIDEN_APPS = "hiden_apps";
    private static final String HIDEN_PASSWORD = "hiden_password";
    private static final String HIDEN_APPS_FOLDER_NAME = "hiden_apps_folder_name";
    private static final String HIDEN_APP_FIRST = "hiden_app_first";

    private static final String UNHIDEN_APP_SHOWED = "unhiden_app_showed";

    private static final String REPORT_HOMES = "report_homes";
    private static final String SHOW_FULL_ICON_PACK_DLG = "show_full_icon_pack_dlg";
    private static final String SHOW_FULL_ICON_PACK_DLG_COUNT = "show_full_icon_pack_dlg_count";
    /**
     * Prefix to which a package name is appended, giving one key per package.
     */
    private static final String SHOW_FULL_ICON_PACK_DLG_PKG = "show_full_icon_pack_pkg_";

    private static final String SHOW_FULL_ICON_PACK_DLG_TIME = "show_full_icon_pack_dlg_time";

    private static final String CHANGE_DRAWER_LAYOUT_DOT = "change_drawer_layout_dot";
    private static final String MENU_QQ_GROUP_DOT = "menu_qq_group_dot";

    private static final String IS_NEED_RATE_DIALOG = "is_need_rate_dialog";
    private static final String LAST_TIME_RATE_DIALOG = "last_rate_dialog";

    private static final String IS_COBO_DISCOVERY = "is_cobo_discovery";

    private static final String SHOW_RAM_BOOST_ADD_TIP = "show_ram_boost_add_tip";

    private static final String TOOL_KIT_IMAGE_PATH = "tool_kit_image_path";
    private static final String TOOL_KIT_IMAGE_ALPHA = "tool_kit_image_alpha";
    private static final String TOOL_KIT_IMAGE_SCALE = "tool_kit_image_scale";
    private static final String TOOL_KIT_IMAGE_WIDTH = "tool_kit_image_width";
    private static final String TOOL_KIT_IMAGE_HEIGHT = "tool_kit_image_height";
    private static final String SHOW_TOOL_KIT = "show_toolkit";
    private static final String SHOW_TOOL_KIT_DIY_GUIDE = "show_toolkit_diy_guide";
    private static final String TOOL_KIT_ACTION_ICON_LIST = "tool_kit_action_icon_list";
    private static final String SHOW_TOOL_KIT_ACTION_ICON_ADD = "show_tool_kit_action_icon_add";

    /**
     * Returns true when DateUtils.isSameDay finds the stored desk-num time and now on different
     * days. It then records now in both the static cache and the preferences, so later calls on
     * that day return false. With nothing stored the time reads as 0, the epoch, which is what the
     * first check compares now against.
     */
    public static final boolean shouldReportDeskNum(Context context) {
        // Only reloads while the cache is 0, so once a report time is recorded the stored value is
        // not read again in this process.
        if (deskNumTime == 0) {
            deskNumTime = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getLong(DESK_NUM_TIME, 0);
        }
        Calendar now = Calendar.getInstance();
        Calendar desknumReportTime = Calendar.getInstance();
        desknumReportTime.setTimeInMillis(deskNumTime);

        if(DateUtils.isSameDay(now, desknumReportTime)) {
            return false;
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
            deskNumTime = now.getTimeInMillis();
            editor.putLong(DESK_NUM_TIME, deskNumTime);
            editor.apply();
            return true;
        }
    }

    /**
     * Same daily check as shouldReportDeskNum, keyed on THEME_NUM_TIME with its own static cache.
     */
    public static final boolean shouldReportThemeNum(Context context) {
        if (themeNumTime == 0) {
            themeNumTime = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getLong(THEME_NUM_TIME, 0);
        }
        Calendar now = Calendar.getInstance();
        Calendar themeNumReportTime = Calendar.getInstance();
        themeNumReportTime.setTimeInMillis(themeNumTime);
        if(DateUtils.isSameDay(now, themeNumReportTime)) {
            return false;
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
            themeNumTime = now.getTimeInMillis();
            editor.putLong(THEME_NUM_TIME, themeNumTime);
            editor.apply();
            return true;
        }
    }

    /**
     * Same daily check again, keyed on DEFAULT_REPORT_TIME with its own static cache.
     */
    public static boolean shouldReportDefaultNum(Context context) {
        if (defaultReportTime == 0) {
            defaultReportTime = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getLong(DEFAULT_REPORT_TIME, 0);
        }
        Calendar now = Calendar.getInstance();
        Calendar defaultReportTimeCalendar = Calendar.getInstance();
        defaultReportTimeCalendar.setTimeInMillis(defaultReportTime);
        if(DateUtils.isSameDay(now, defaultReportTimeCalendar)) {
            return false;
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
            defaultReportTime = now.getTimeInMillis();
            editor.putLong(DEFAULT_REPORT_TIME, defaultReportTime);
            editor.apply();
            return true;
        }
    }

    /**
     * Returns true only while the stored layout-guide count is 0, and stores 1 at that moment; any
     * nonzero count, not just 1, makes later calls return false.
     */
    public static boolean consumeLayoutGuide(Context context) {
        boolean b;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        int count = sp.getInt(LAYOUT_GUIDE, 0);
        if(count == 0) {
            b = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(LAYOUT_GUIDE, 1);
            editor.apply();
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Keeps the rating in the static field and also persists it under the rate key.
     */
    public static final void setRate(Context context, int rate) {
        CommonPrefs.rate = rate;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(RATING, CommonPrefs.rate);
        editor.apply();
    }

    /**
     * Looping counts as on unless LOOP_OFF is stored, so an unset key (PAGE_LOOP_UNSET, 0) and
     * LOOP_ON both return true.
     */
    public static final boolean isPageLoop(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return pref.getInt(PAGELOOP, PAGE_LOOP_UNSET) != LOOP_OFF;
    }

    /**
     * Writes an explicit LOOP_ON or LOOP_OFF code; only LOOP_OFF makes isPageLoop return false.
     */
    public static final void setPageLoop(Context context, boolean loop) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
        if (loop) {
            editor.putInt(PAGELOOP, LOOP_ON);
        } else {
            editor.putInt(PAGELOOP, LOOP_OFF);
        }
        editor.apply();
    }

    /**
     * Same rule as isPageLoop for the drawer key: only a stored LOOP_OFF returns false.
     */
    public static final boolean isDrawerPageLoop(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return pref.getInt(DRAWER_PAGELOOP, PAGE_LOOP_UNSET) != LOOP_OFF;
    }

    public static final void setDrawerPageLoop(Context context, boolean loop) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
        if (loop) {
            editor.putInt(DRAWER_PAGELOOP, LOOP_ON);
        } else {
            editor.putInt(DRAWER_PAGELOOP, LOOP_OFF);
        }
        editor.apply();
    }

    /**
     * Tips show by default: an unset key reads as REMOVE_ADS_TIPS_ON, and only a stored
     * REMOVE_ADS_TIPS_OFF returns false.
     */
    public static final boolean isShowRemoveAdsTips(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return pref.getInt(PREF_SHOW_REMOVE_ADS_TIPS, REMOVE_ADS_TIPS_ON) == REMOVE_ADS_TIPS_ON;
    }

    public static final void setShowRemoveAdsTips(Context context, boolean isShow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
        if (isShow) {
            editor.putInt(PREF_SHOW_REMOVE_ADS_TIPS, REMOVE_ADS_TIPS_ON);
        } else {
            editor.putInt(PREF_SHOW_REMOVE_ADS_TIPS, REMOVE_ADS_TIPS_OFF);
        }
        editor.apply();
    }

    /**
     * Stores 1 for full screen and 2 otherwise. Both this setter and isPrefFullscreen are static
     * synchronized, so they lock on the class and don't run at the same time.
     */
    public synchronized static void setPrefFullscreen(Context context, boolean isFull) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(isFull) {
            editor.putInt(PREF_FULLSCREEN_DESK, 1);
        } else {
            editor.putInt(PREF_FULLSCREEN_DESK, 2);
        }
        editor.apply();
    }

    public synchronized  static boolean isPrefFullscreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        // Only a stored 1 counts as full screen, so an unset key (0) and a stored 2 both return
        // false.
        return sp.getInt(PREF_FULLSCREEN_DESK, 0) == 1;
    }

    /**
     * Builds the cache on first use by copying the stored set, or an empty set when none is
     * stored, into a new HashSet. The returned set is the cache itself, so a caller that changes
     * it also changes what add and remove later see and write.
     */
    public static Set<String> getNewThemePkgs(Context context) {
        if(newThemePkgs == null) {
            newThemePkgs = new HashSet<>();
            // Copying means later in-place changes touch only this HashSet, not the set instance
            // that SharedPreferences returned.
            newThemePkgs = new HashSet<>(context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getStringSet(PREF_NEW_THEME_PKGS, newThemePkgs));
        }
        return newThemePkgs;
    }

    /**
     * Loads the cache if needed, adds pkg and writes the whole set back; a pkg already present
     * causes no write.
     */
    public static final void addNewThemePkg(Context context, String pkg) {
        if(newThemePkgs == null) {
            newThemePkgs = new HashSet<>();
            newThemePkgs = new HashSet<>(context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getStringSet(PREF_NEW_THEME_PKGS, newThemePkgs));
        }

        if(!newThemePkgs.contains(pkg)) {
            newThemePkgs.add(pkg);
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).edit();
            editor.putStringSet(PREF_NEW_THEME_PKGS, newThemePkgs);
            editor.apply();
        }
    }

    /**
     * Removes pkg and writes back the rest. When the last package goes, the key itself is removed,
     * so a later fresh load reads the empty default.
     */
    public static final void removeNewThemePkg(Context context, String pkg) {
        if(newThemePkgs == null) {
            newThemePkgs = new HashSet<>();
            newThemePkgs = new HashSet<>(context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE).getStringSet(PREF_NEW_THEME_PKGS, newThemePkgs));
        }

        if(newThemePkgs.contains(pkg)) {
            newThemePkgs.remove(pkg);
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if(newThemePkgs.size() == 0) {
                editor.remove(PREF_NEW_THEME_PKGS);
            } else {
                editor.putStringSet(PREF_NEW_THEME_PKGS, newThemePkgs);
            }
            editor.apply();
        }
    }


    /**
     * Does nothing unless ProcessFlags.isMainProcess() returns true; in any other process the
     * stored hidden-app set is left as it is.
     */
    public static void clearHiddenApps(Context context) {
        if(!ProcessFlags.isMainProcess()) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(HIDEN_APPS);
        editor.apply();
    }

    /**
     * Returns null both outside the main process and when no set is stored, so callers must handle
     * null.
     */
    public static Set<String> getHiddenApps(Context context) {
        if(!ProcessFlags.isMainProcess()) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getStringSet(HIDEN_APPS, null);
    }

    /**
     * Ignored outside the main process, so the password is only written from the main process.
     */
    public static void setHiddenPassword(Context context, String pwd) {
        if(!ProcessFlags.isMainProcess()) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        sp.edit().putString(HIDEN_PASSWORD, pwd).apply();
    }

    /**
     * One-shot flag that starts true: the first call returns true and stores false, so every later
     * call returns false.
     */
    public static boolean consumeHiddenAppFirst(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        boolean b = sp.getBoolean(HIDEN_APP_FIRST, true);
        if(b) {
            sp.edit().putBoolean(HIDEN_APP_FIRST, false).apply();
        }
        return b;
    }

    /**
     * Same one-shot pattern as consumeHiddenAppFirst, on its own key.
     */
    public static boolean consumeUnhiddenAppShowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        boolean b = sp.getBoolean(UNHIDEN_APP_SHOWED, true);
        if(b) {
            sp.edit().putBoolean(UNHIDEN_APP_SHOWED, false).apply();
        }
        return b;
    }

    /**
     * Returns null outside the main process as well as when no password has been stored.
     */
    public static String getHiddenPassword(Context context) {
        if(!ProcessFlags.isMainProcess()) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(HIDEN_PASSWORD, null);
    }

    public static void setHiddenAppsFolderName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        sp.edit().putString(HIDEN_APPS_FOLDER_NAME, name).apply();
    }

    /**
     * Falls back to the menu_hide_apps string resource when no name was saved, so the default text
     * follows the current resource configuration.
     */
    public static String getHiddenAppsFolderName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(HIDEN_APPS_FOLDER_NAME, context.getResources().getString(R.string.menu_hide_apps));
    }

    /**
     * Empties the cached set in place instead of dropping it, so a set already handed out by
     * getNewThemePkgs also becomes empty; the stored key is then removed.
     */
    public static final void clearNewThemePkgs(Context context) {
        if(newThemePkgs != null) {
            newThemePkgs.clear();
        }

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_NEW_THEME_PKGS);
        editor.apply();
    }

    /**
     * Returns true on the first call only and stores false at that moment, so later calls return
     * false.
     */
    public static final boolean consumeReportHomes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        if(sp.getBoolean(REPORT_HOMES, true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(REPORT_HOMES, false);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * The dialog stays enabled until setFullIconPackDlg stores false.
     */
    private static boolean isFullIconPackDlgEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_FULL_ICON_PACK_DLG, true);
    }

    public static void setFullIconPackDlg(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_FULL_ICON_PACK_DLG, enable);
        editor.apply();
    }

    /**
     * Lets the dialog through while fewer than two shows are counted. Otherwise it only passes
     * once more than an hour (3,600,000 ms) has gone by since the last allowed show, which also
     * resets the count to 0. Every allowed call stores the current time, so the hour runs from the
     * latest show. Trace from nothing stored: count 0 gives true and count 1; count 1 gives true
     * and count 2; count 2 within the hour gives false; count 2 after the hour gives true with
     * count 0, so the next two calls pass again.
     */
    private static boolean checkFullIconPackDlgQuota(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        int count = sp.getInt(SHOW_FULL_ICON_PACK_DLG_COUNT, 0);
        long fullIconPackDlgTime = sp.getLong(SHOW_FULL_ICON_PACK_DLG_TIME, 0);
        long curTime = System.currentTimeMillis();
        SharedPreferences.Editor editor;
        if(count < 2) {
            editor = sp.edit();
            editor.putInt(SHOW_FULL_ICON_PACK_DLG_COUNT, count+1);
            editor.putLong(SHOW_FULL_ICON_PACK_DLG_TIME, curTime);
            editor.apply();
            return true;
        } else if(curTime - fullIconPackDlgTime > 1000l*3600) {
            editor = sp.edit();
            editor.putInt(SHOW_FULL_ICON_PACK_DLG_COUNT, 0);
            editor.putLong(SHOW_FULL_ICON_PACK_DLG_TIME, curTime);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Builds one key per package by appending pkg to the prefix, e.g. "com.example.icons" gives
     * "show_full_icon_pack_pkg_com.example.icons". Returns true the first time for that package
     * and false after that.
     */
    public static final boolean consumeFullIconPackPkg(Context context, String pkg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        String keyPkg = SHOW_FULL_ICON_PACK_DLG_PKG+pkg;
        boolean b;
        if(sp.getBoolean(keyPkg, true)) {
            b = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(keyPkg, false);
            editor.apply();
        } else {
            b = false;
        }
        return b;
    }

    /**
     * The && short-circuits, so the quota is only counted and its time stored when the dialog is
     * enabled; a disabled dialog leaves the count untouched.
     */
    public static boolean shouldShowFullIconPackDlg(Context context) {
        if(isFullIconPackDlgEnabled(context) && checkFullIconPackDlgQuota(context)) {
            return true;
        }
        return false;
    }

    public static void setChangeDrawerLayoutDot(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CHANGE_DRAWER_LAYOUT_DOT, enable);
        editor.apply();
    }
    /**
     * The dot shows by default until false is stored.
     */
    public static boolean isChangeDrawerLayoutDot(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(CHANGE_DRAWER_LAYOUT_DOT, true);
    }

    public static void setMenuQqGroupDot(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MENU_QQ_GROUP_DOT, enable);
        editor.apply();
    }
    /**
     * Defaults to true when nothing is stored.
     */
    public static boolean isMenuQqGroupDot(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(MENU_QQ_GROUP_DOT, true);
    }

    /**
     * Gives the same result as isChangeDrawerLayoutDot.
     */
    public static boolean hasChangeDrawerLayoutDot(Context context) {
        if(isChangeDrawerLayoutDot(context)){
            return true;
        }
        return false;
    }


    /**
     * The rate dialog counts as needed until false is stored.
     */
    public static boolean isNeedRateDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_NEED_RATE_DIALOG, true);
    }

    public static void setNeedRateDialog(Context context, boolean isNeedRate) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_NEED_RATE_DIALOG, isNeedRate);
        editor.apply();
    }

    /**
     * Returns the stored date text, or DateFormats.formatIsoDate(0L) when no dialog time has been
     * saved.
     */
    public static String getLastRateDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(LAST_TIME_RATE_DIALOG, DateFormats.formatIsoDate(0L));
    }

    /**
     * Stores the current time as text formatted by DateFormats.formatIsoDate rather than as a
     * number, so getLastRateDialog hands back text in that same format.
     */
    public static void saveLastRateDialog(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LAST_TIME_RATE_DIALOG, DateFormats.formatIsoDate(System.currentTimeMillis()));
        editor.apply();
    }



    /**
     * Defaults to false when nothing is stored.
     */
    public static boolean isCoboDiscovery(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(IS_COBO_DISCOVERY, false);
    }

    public static void setCoboDiscovery(Context context, boolean isEnable) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_COBO_DISCOVERY, isEnable);
        editor.apply();
    }

    /**
     * One-shot flag: true on the first call, then false is stored for every later call.
     */
    public static boolean consumeRamBoostAddTip(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        boolean b = sp.getBoolean(SHOW_RAM_BOOST_ADD_TIP, true);
        if(b) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SHOW_RAM_BOOST_ADD_TIP, false);
            editor.apply();
        }
        return b;
    }


    public static void setToolKitImagePath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOOL_KIT_IMAGE_PATH, path);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when no path has been saved.
     */
    public static String getToolKitImagePath(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getString(TOOL_KIT_IMAGE_PATH, "");
    }




    public static void setToolKitImageAlpha(Context context, float alpha) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(TOOL_KIT_IMAGE_ALPHA, alpha);
        editor.apply();
    }

    /**
     * Defaults to 1.0f, fully opaque, when unset.
     */
    public static float getToolKitImageAlpha(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getFloat(TOOL_KIT_IMAGE_ALPHA, 1.0f);
    }


    public static void setToolKitImageScale(Context context,float scale) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(TOOL_KIT_IMAGE_SCALE, scale);
        editor.apply();
    }

    /**
     * Defaults to 0.5f when unset.
     */
    public static float getToolKitImageScale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getFloat(TOOL_KIT_IMAGE_SCALE, 0.5f);
    }


    public static void setToolKitImageWidth(Context context,int width) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TOOL_KIT_IMAGE_WIDTH, width);
        editor.apply();
    }

    /**
     * The default is half of 60 dp in pixels, truncated by the int cast; if DimenUtils.dp2px
     * returns 165 px for 60 dp, the default is 82.
     */
    public static int getToolKitImageWidth(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getInt(TOOL_KIT_IMAGE_WIDTH, (int)(DimenUtils.dp2px(60.0f) * 0.5));
    }

    public static void setToolKitImageHeight(Context context,int width) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TOOL_KIT_IMAGE_HEIGHT, width);
        editor.apply();
    }

    /**
     * Uses the same half-of-60-dp default as getToolKitImageWidth.
     */
    public static int getToolKitImageHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getInt(TOOL_KIT_IMAGE_HEIGHT, (int)(DimenUtils.dp2px(60.0f) * 0.5));
    }

    public static void setShowToolKit(Context context,boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_TOOL_KIT, isShow);
        editor.apply();
    }

    /**
     * The toolkit shows by default until false is stored.
     */
    public static boolean isShowToolKit(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_TOOL_KIT, true);
    }


    public static void setShowToolKitDiyGuide(Context context,boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_TOOL_KIT_DIY_GUIDE, isShow);
        editor.apply();
    }

    /**
     * The DIY guide shows by default until false is stored.
     */
    public static boolean isShowToolKitDiyGuide(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_TOOL_KIT_DIY_GUIDE, true);
    }

    /**
     * Copies icons into a new HashSet before storing, so later changes to the caller's set don't
     * reach the stored value. A null icons argument throws NullPointerException from addAll.
     */
    public static void setToolKitActionIconList(Context context, Set<String> icons) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> set = new HashSet<>();
        set.addAll(icons);
        editor.putStringSet(TOOL_KIT_ACTION_ICON_LIST, set);
        editor.apply();
    }


    /**
     * Returns a fresh mutable copy, empty when nothing is stored, so callers can change it without
     * touching the stored set.
     */
    public static Set<String> getToolKitActionIconList(Context context) {
        Set<String> set1 = new HashSet<>();
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);

        set1.addAll(sp.getStringSet(TOOL_KIT_ACTION_ICON_LIST, new HashSet<String>()));
        return set1;
    }

    public static void setShowToolKitActionIconAdd(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHOW_TOOL_KIT_ACTION_ICON_ADD, isShow);
        editor.apply();
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean isShowToolKitActionIconAdd(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_COMMON_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean(SHOW_TOOL_KIT_ACTION_ICON_ADD, true);
    }
}
