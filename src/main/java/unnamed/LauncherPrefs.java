/*
 * Stores launcher state in the private SharedPreferences file from getPrefs, through typed getters
 * and setters plus checks that decide when tips, badges and prompts appear. Many checks read a
 * value and write a new one in the same call, so calling them changes later results. The
 * takeAdd...IconFlag methods and several shouldShow... checks return true only once. Time-based
 * checks measure from the first-run timestamp that getFirstRunTime creates lazily, or from
 * timestamps stored by the record... methods. checkVersionUpgrade sets Launcher's new-user and
 * upgraded flags, and shouldApplyNewDefaultTheme and shouldShowNewDefaultThemeTip read them, so
 * their results depend on it having run first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.selravio.launcher.Launcher;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LauncherPrefs {
	/**
	 * In-memory copy of the stored version code. Zero means it is not loaded yet or nothing is
	 * stored, so getVersionCode rereads preferences until a non-zero value appears.
	 */
	private static int versionCode;

	/**
	 * Every accessor goes through this one private file, so all keys below share a single
	 * namespace.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Cycles country_mode: 0 becomes 1, while 1 and 2 reset to 0. Any other stored value is left
	 * unchanged, though apply still runs with no edits. A toast reports the change.
	 */
	public static void toggleCountryMode(Context context) {
		SharedPreferences prefs = getPrefs(context);
		int mode = prefs.getInt("country_mode", 0);
		SharedPreferences.Editor editor = prefs.edit();
		if (mode == 0) {
			editor.putInt("country_mode", 1);
			Toast.makeText(context, "set on china ok", Toast.LENGTH_SHORT)
					.show();
		} else if (mode == 1) {
			editor.putInt("country_mode", 0);
			Toast.makeText(context, "reset ok", Toast.LENGTH_SHORT)
					.show();
		} else if (mode == 2) {
			editor.putInt("country_mode", 0);
			Toast.makeText(context, "reset ok", Toast.LENGTH_SHORT)
					.show();
		}
		editor.apply();
	}

	/**
	 * Returns an empty string when no theme id has been stored.
	 */
	public static synchronized String getCurrentThemeId(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String id = prefs.getString("pref_current_theme_id", "");
		return id;
	}

	/**
	 * Uses commit, which writes before returning, where most setters use apply. The class lock
	 * orders it against getCurrentThemeId.
	 */
	public static synchronized void setCurrentThemeId(Context context, String id) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("pref_current_theme_id", id);
		editor.commit();
	}

	/**
	 * When nothing is stored, defaults to the same package name that checkVersionUpgrade uses for
	 * version lookups.
	 */
	public static synchronized String getCurrentIconRes(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String res = prefs.getString("curr_icon_res", "app.selravio.launcher");
		return res;
	}

	/**
	 * A null id is ignored; an empty one clears the icon resource, so the theme's own icons are used.
	 */
	public static synchronized void setCurrentIconRes(Context context, String id) {
		if (id == null)
			return;
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("curr_icon_res", id);
		editor.apply();
	}

	/**
	 * Kept as an int flag where 1 means load. A missing key counts as 1, so a fresh install loads
	 * the theme.
	 */
	public static synchronized boolean isNeedLoadTheme(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean needLoad = prefs.getInt("need_load_theme", 1) == 1;
		return needLoad;
	}

	public static synchronized void setNeedLoadTheme(Context context, boolean needLoad) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (needLoad)
			editor.putInt("need_load_theme", 1);
		else
			editor.putInt("need_load_theme", 0);
		editor.apply();

	}

	public static synchronized void setShowDockApp(Context context, int num) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("show_dock_app", num);
		editor.apply();

	}

	/**
	 * Returns -1 when no value has been stored.
	 */
	public static int getShowDockApp(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt("show_dock_app", -1);
	}

	public static void setIconPackTipsShowed(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("iconpack_tips_showed", show);
		editor.apply();
	}

	public static synchronized void setIconScale(Context context, float scale) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("icon_scale", scale);
		editor.apply();
	}

	/**
	 * Returns 1.0 when no scale has been stored.
	 */
	public static float getIconScale(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getFloat("icon_scale", 1.f);
	}

	public static synchronized void setIconMask(Context context, String iconMask) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("icon_mask", iconMask);
		editor.apply();
	}

	public static String getIconMask(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString("icon_mask", "");
	}

	public static void setIconUpon(Context context, String iconUpon) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("icon_upon", iconUpon);
		editor.apply();
	}

	public static String getIconUpon(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString("icon_upon", "");
	}

	/**
	 * A null or empty set is ignored, so a stored set can be replaced only by a non-empty one.
	 */
	public static synchronized void setIconBack(Context context, Set<String> iconBacks) {
		if (iconBacks == null || iconBacks.size() == 0)
			return;
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("icon_back", iconBacks);
		editor.apply();
	}

	/**
	 * Returns an empty set when nothing is stored.
	 */
	public static Set<String> getIconBack(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getStringSet("icon_back", new HashSet<String>());
	}

	/**
	 * Loads lazily from preferences, then serves the cached value. It shares the class lock with
	 * setVersionCode, which updates the cache and the stored value in one locked call.
	 */
	public synchronized static int getVersionCode(Context context) {
		if (versionCode == 0) {
			SharedPreferences prefs = getPrefs(context);
			versionCode = prefs.getInt("versioncode", 0);
		}
		return versionCode;
	}

	public synchronized static void setVersionCode(Context context, int versionCode) {
		LauncherPrefs.versionCode = versionCode;
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("versioncode", versionCode);
		editor.apply();
	}

	/**
	 * A stored code of 0 marks a first run: the installed version is stored, new_user is reported
	 * and the new-user flag is set. Otherwise an installed code above the stored one is an
	 * upgrade. For example, 42 against a stored 41 stores 42, reports up_user and sets the
	 * upgraded flag. An equal or lower installed code clears both flags. The method returns
	 * Launcher.isNewUser.
	 */
	public static boolean checkVersionUpgrade(Context context) {
		int localVersionCode = getVersionCode(context);
		if (localVersionCode == 0) {
			setVersionCode(context, DeviceUtils.getVersionCodeOf(context, "app.selravio.launcher"));
			Reporter.send(context, "new_user");
			Launcher.isNewUser = true;
			Launcher.isUpgraded = false;
		} else {
			int versionCode = DeviceUtils.getVersionCodeOf(context, "app.selravio.launcher");
			if (versionCode > localVersionCode) {
				setVersionCode(context, versionCode);
				Launcher.isNewUser = false;
				Launcher.isUpgraded = true;
				Reporter.send(context, "up_user");
				// Only the upgrade path sets this flag; the first-run path does not.
				AdPreferences.getInstance(context).setUcShowed(true);
			} else {
				Launcher.isUpgraded = false;
				Launcher.isNewUser = false;
			}
		}
		return Launcher.isNewUser;
	}

	/**
	 * Calls the getter only for its side effect: the first call stores the current time as the
	 * first-run timestamp.
	 */
	public static synchronized void ensureFirstRunTime(Context context) {
		getFirstRunTime(context);
	}

	private static synchronized void setFirstRunTime(Context context, long time) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("first_run_time", time);
		editor.apply();
	}

	/**
	 * A stored -1 means never recorded, so the first call stores and returns the current time.
	 * Every time check then measures from whichever method first reached here, not from the
	 * install itself.
	 */
	private static synchronized long getFirstRunTime(Context mContext) {
		SharedPreferences prefs = getPrefs(mContext);
		long time = prefs.getLong("first_run_time", -1);
		if (time == -1) {
			time = new Date().getTime();
			setFirstRunTime(mContext, time);

		}
		return time;
	}

	/**
	 * Whole days since the first-run timestamp as computed by DateUtils.daysSince, narrowed to
	 * int.
	 */
	public static int getFirstRunDays(Context context) {
		return (int) DateUtils.daysSince(getFirstRunTime(context));
	}

	/**
	 * True while fewer than duration milliseconds have passed since first run. With duration
	 * 172800000 (two days) and a first run one day ago, 86400000 < 172800000 gives true. A
	 * duration of 0 gives false unless the clock is earlier than the stored first-run time.
	 */
	public static boolean isFirstRunWithin(Context mContext, long duration) {
		long firstRuntime = getFirstRunTime(mContext);

		long currentRuntime = new Date().getTime();

		return currentRuntime - firstRuntime < duration;
	}

	/**
	 * show_search_guide has three states: -1 means never checked, 0 means already shown, and any
	 * other value is the time of the first check. The first call stores the current time and
	 * returns false. A call at least 5 minutes (300000 ms) later stores 0 and returns true, and
	 * every call after that returns false.
	 */
	public static boolean shouldShowSearchGuide(Context context) {
		final SharedPreferences prefs = getPrefs(context);
		long showTime = prefs.getLong("show_search_guide", -1);
		if (showTime == -1) {
			showTime = new Date().getTime();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("show_search_guide", showTime);
			editor.apply();
		} else if (showTime == 0) {
			return false;
		}

		long nowTime = new Date().getTime();
		if (nowTime - showTime < 5 * 60 * 1000) {
			Logger.logTagged("LauncherSettings", "in half hour");
			return false;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("show_search_guide", 0);
		editor.apply();

		return true;
	}

	/**
	 * Returns true at most once in each window. On first-run day 2, with fewer than 3 counted
	 * searches, it raises the count to 4. On day 6, with fewer than 7, it raises the count to 7.
	 * Either way the next call that day fails its check. Example: day 2 with count 1 stores 4 and
	 * returns true, and a repeat on day 2 sees 4 and returns false. Day 6 with count 4 then still
	 * returns true.
	 */
	public static boolean shouldShowSearchTip(Context context) {
		final SharedPreferences prefs = getPrefs(context);
		int days = getFirstRunDays(context);
		int showSearchCount = getPrefs(context).getInt("show_search_count", 0);
		int showCount = 0;
		if (days == 2 && showSearchCount < 3) {
			showCount = 4;
		} else if (days == 6 && showSearchCount < 7) {
			showCount = 7;
		}
		if (showCount != 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("show_search_count", showCount);
			editor.apply();
			return true;
		}
		return false;
	}

	/**
	 * Counts up to 8 and then stops: a stored 7 becomes 8, and 8 or more is left alone. Reaching 3
	 * before day 2, or 7 before day 6, suppresses the matching tip in shouldShowSearchTip.
	 */
	public static void incrementSearchCount(Context context) {
		final SharedPreferences prefs = getPrefs(context);
		int showSearchCount = prefs.getInt("show_search_count", 0);
		if (showSearchCount > 7) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("show_search_count", showSearchCount + 1);
		editor.apply();
	}

	/**
	 * Returns true at most once per calendar day. A stored 0 means never shown, and each true
	 * result stores the current time. A later call on the same day, as judged by
	 * DateUtils.isSameDay, then returns false.
	 */
	public static final boolean shouldShowDefaultTip(Context context) {
		SharedPreferences prefs = getPrefs(context);
		long lastShowDate = prefs.getLong("show_default_tip_time", 0);
		if (lastShowDate == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("show_default_tip_time", Calendar.getInstance()
					.getTimeInMillis());
			editor.apply();
			return true;
		} else {
			Calendar now = Calendar.getInstance();
			Calendar last = Calendar.getInstance();
			last.setTimeInMillis(lastShowDate);
			if (DateUtils.isSameDay(now, last)) {
				return false;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("show_default_tip_time",
						now.getTimeInMillis());
				editor.apply();
				return true;
			}
		}
	}

	/**
	 * One-shot: the first call clears the flag, stores the time of that launch and returns true.
	 * Later calls return false.
	 */
	public static boolean shouldShowDefaultTipAtFirstLaunch(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean flag = prefs.getBoolean("show_default_tip_at_first_launch_new", true);
		if (flag) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("show_default_tip_at_first_launch_new", false);
			editor.putLong("show_default_tip_at_first_launch_time", new Date().getTime());
			editor.apply();
		}
		return flag;
	}

	/**
	 * get last default screen number
	 */
	public static synchronized int getPreDefaultScreen(Context context){
		SharedPreferences prefs = getPrefs(context);
		int defaultScreen = prefs.getInt("pre_default_screen", 0);
		return defaultScreen;
	}
	
	/**
	 * set last default screen number
	 */
	public static synchronized void setPreDefaultScreen(Context context, int defaultScreen){
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pre_default_screen", defaultScreen);
		editor.apply();
	}

	public static void setChannel(Context context, String channel) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("channel", channel);
		editor.apply();
	}

	/**
	 * Returns an empty string when no channel has been stored.
	 */
	public static String getChannel(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString("channel", "");
	}

	public static void setWallpaperBtnDot(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_wallpaper_btn_dot", show);
		editor.apply();
	}

	public static boolean getWallpaperBtnDot(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean("show_wallpaper_btn_dot", false);
	}

	public static boolean getEffectsBtnDot(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean("show_effects_btn_dot", false);
	}

	public static void setEffectsBtnDot(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_effects_btn_dot", show);
		editor.apply();
	}

	public static boolean getCoboSettingsBtnDot(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean("show_cobo_settings_btn_dot_new", true);// default
																	// value
																	// should
																	// be true
	}

	public static void setCoboSettingsBtnDot(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_cobo_settings_btn_dot_new", show);
		editor.apply();
	}
	
	/**
	 * Reads true until setGpAccountNew stores false.
	 */
	public static boolean getGpAccountNew(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean("show_gp_account_new", true);
	}

	public static void setGpAccountNew(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_gp_account_new", show);
		editor.apply();
	}

	/**
	 * Returns type 1 when no effect type has been stored.
	 */
	public static int getWorkspaceEffectsType(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt("workspace_effects_type", 1);
	}

	public static void setWorkspaceEffectsType(Context context, int type) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("workspace_effects_type", type);
		editor.apply();
	}

	/**
	 * Returns true once, and only after more than three days (259200000 ms) since first run while
	 * the effects button dot flag is still true. A true result clears show_effects_tip, so it is
	 * never returned again.
	 */
	public static final boolean shouldShowEffectsTip(Context context) {
		SharedPreferences prefs = getPrefs(context);
		long time = getFirstRunTime(context);
		// three days
		boolean expired = new Date().getTime() - time > 259200000L;
		if (expired && getEffectsBtnDot(context)
				&& prefs.getBoolean("show_effects_tip", true)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("show_effects_tip", false);
			editor.apply();
			return true;
		}
		return false;
	}

	/**
	 * True when either the three-day not-installed window or the seven-day not-entered window has
	 * run out. Neither check writes anything, so this can return true on every call.
	 */
	public static final boolean shouldShowThemeInstallTip(Context context) {
		return isThemeNotInstalledExpired(context)
				|| isThemeEnterExpired(context);
	}

	/**
	 * Measures seven days (604800000 ms) from the last recorded theme entry, or from first run
	 * when no entry is stored. For example, a first run eight days ago with no entry gives true.
	 */
	private static final boolean isThemeEnterExpired(Context context) {
		long now = new Date().getTime();
		long time = getLastEnterThemeTime(context);
		if (time == 0) {
			time = getFirstRunTime(context);
		}
		// seven days
		return now - time > 604800000L;
	}

	/**
	 * Once key_theme_not_installed_tip is set, this returns false. Otherwise it measures three
	 * days from the last theme install, or from first run when no install time is stored.
	 */
	private static final boolean isThemeNotInstalledExpired(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs.getBoolean("key_theme_not_installed_tip", false)) {
			return false;
		}
		long time = getLastInstallThemeTime(context);
		if (time == 0) {
			time = getFirstRunTime(context);
		}
		// three days
		return new Date().getTime() - time > 259200000L;
	}

	private static long getLastInstallThemeTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong("key_last_install_theme_time", 0);
	}

	public static void recordThemeInstallTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("key_last_install_theme_time", new Date().getTime());
		editor.apply();
	}

	private static long getLastEnterThemeTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong("key_last_enter_theme_time", 0);
	}

	/**
	 * Sets key_theme_not_installed_tip when the not-installed window has already run out at the
	 * moment of entry. From then on isThemeNotInstalledExpired returns false. The check reads
	 * install time, not entry time, so the unapplied entry time does not affect it, and both
	 * writes go out in the single apply.
	 */
	public static void recordThemeEnterTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("key_last_enter_theme_time", new Date().getTime());

		// set theme not installed tip FLAG
		if (isThemeNotInstalledExpired(context)) {
			editor.putBoolean("key_theme_not_installed_tip", true);
		}
		editor.apply();
	}

	/**
	 * One-shot: the first call clears apply_new_default_theme whatever the outcome. It returns
	 * true only if Launcher.isUpgraded is set and the current theme id equals the package name
	 * used for version lookups or starts with asset_theme or layout. An empty id gives false.
	 */
	public static boolean shouldApplyNewDefaultTheme(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean updated = prefs.getBoolean("apply_new_default_theme", true);
		if (updated) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("apply_new_default_theme", false);
			editor.apply();
			if (Launcher.isUpgraded) {
				String themeId = getCurrentThemeId(context);
				return !TextUtils.isEmpty(themeId)
						&& (themeId.equals("app.selravio.launcher")
								|| themeId.startsWith("asset_theme") || themeId
									.startsWith("layout"));
			}
		}
		return false;

	}

	/**
	 * One-shot: the first call clears the flag and returns Launcher.isUpgraded. Later calls return
	 * false even if the upgraded flag becomes set afterwards.
	 */
	public static boolean shouldShowNewDefaultThemeTip(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean show = prefs.getBoolean("show_new_default_theme_tip", true);
		if (show) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("show_new_default_theme_tip", false);
			editor.apply();
			return !!Launcher.isUpgraded;
		}
		return false;
	}

	public static int getDrawerLayoutType(Context context) {
		return getPrefs(context).getInt("drawer_layout_type", 1);
	}

	public static void setDrawerLayoutType(Context context, int type) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("drawer_layout_type", type);
		editor.apply();
	}

	public static int getTrySetDefaultTime(Context context) {
		return getPrefs(context).getInt("try_set_default_time", 0);
	}

	public static void setTrySetDefaultTime(Context context, int time) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("try_set_default_time", time);
		editor.apply();
	}

	/**
	 * Converts the day count from AdConfig into milliseconds at 86400000 per day, and returns true
	 * once that much time has passed since first run. With 3 days the threshold is 259200000 ms,
	 * and with 0 it is true from the start.
	 */
	public static boolean shouldPromptSetDefault(Context context) {
		return !isFirstRunWithin(context, AdConfig.getBatmobiAdNotShow(context) * 86400000L);
	}

	/**
	 * 172800000 ms is two days.
	 */
	public static boolean isOlderThanTwoDays(Context context) {
		return !isFirstRunWithin(context, 172800000L);
	}

	/**
	 * Returns true only on the first call and clears the flag at once, so the action it guards
	 * runs a single time.
	 */
	public static boolean takeAddShuffleIconFlag(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean add = prefs.getBoolean("add_shuffle_icon", true);
		if (add) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("add_shuffle_icon", false);
			editor.apply();
		}
		return add;
	}

	/**
	 * Same one-shot pattern as takeAddShuffleIconFlag, with its own key.
	 */
	public static boolean takeAddRamBoostIconFlag(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean add = prefs.getBoolean("add_ram_boost_icon", true);
		if (add) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("add_ram_boost_icon", false);
			editor.apply();
		}
		return add;
	}
	
	/**
	 * Same one-shot pattern, with its own key.
	 */
	public static boolean takeAddThemeDoIconFlag(Context context) {
		SharedPreferences prefs = getPrefs(context);
		boolean add = prefs.getBoolean("add_theme_do_icon", true);
		if (add) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("add_theme_do_icon", false);
			editor.apply();
		}
		return add;
	}

	/**
	 * Reads true until setShowThemeDoNew stores false.
	 */
	public static boolean shouldShowThemeDoNew(Context context) {
		return getPrefs(context).getBoolean("show_theme_do_new", true);
	}

	public static void setShowThemeDoNew(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_theme_do_new", show);
		editor.apply();
	}

	public static boolean shouldShowRamBoostNew(Context context) {
		return getPrefs(context).getBoolean("show_ram_boost_new", true);
	}

	public static void setShowRamBoostNew(Context context, boolean show) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_ram_boost_new", show);
		editor.apply();
	}

	/**
	 * The bundle names the target key under launcher_config_key, and the value stored under that
	 * name decides the type written: String, Boolean, Integer, Float or Long. For example,
	 * launcher_config_key=drawer_layout_type with drawer_layout_type=2 writes int 2. A string
	 * under theme_shared_value goes to markFbShared instead of being stored. A value of any other
	 * type, or a missing value, writes nothing.
	 */
	public static void applyLauncherConfig(Context context, Bundle config) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		String value = config.getString("launcher_config_key");
		Object object = config.get(value);
		if (object instanceof String) {
			if ("theme_shared_value".equals(value)) {
				markFbShared(context, config.getString(value));
			} else {
				editor.putString(value, config.getString(value));
			}
		} else if (object instanceof Boolean) {
			editor.putBoolean(value, config.getBoolean(value));
		} else if (object instanceof Integer) {
			editor.putInt(value, config.getInt(value));
		} else if (object instanceof Float) {
			editor.putFloat(value, config.getFloat(value));
		} else if (object instanceof Long) {
			editor.putLong(value, config.getLong(value));
		}
		editor.apply();
	}

	/**
	 * Stores one boolean per shared value by appending the value to the fb_shared prefix; value x
	 * gives key fb_sharedx set to true.
	 */
	public static void markFbShared(Context context, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fb_shared" + value, true);
		editor.apply();
	}
	
	public static void setLastShareThemeTime(Context context, long time) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_share_theme_time", time);
		editor.apply();
	}
	
	public static long getLastShareThemeTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong("last_share_theme_time", 0);
	}
	
	public static void setForceReloadTheme(Context context, boolean forceReload) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("force_reload_theme", forceReload);
		editor.apply();
	}
	
	/**
	 * Returns false when the key has never been written.
	 */
	public static boolean shouldForceReloadTheme(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean("force_reload_theme", false);
	}
}
