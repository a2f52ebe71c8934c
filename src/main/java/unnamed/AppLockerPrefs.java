/*
 * Reads and writes the locker settings kept in the private "app_locker_prefs" file: whether the
 * guide was shown, the set of locked packages, the password, a popup show time, the lock type and
 * whether locking is on. Every setter finishes with apply, which updates memory at once and writes
 * the file in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors for the app locker preferences.
 */
public class AppLockerPrefs {
    private static final String TAG = "qe";

    /**
     * Every accessor goes through this method, so all keys live in one file; getSharedPreferences
     * returns the same cached instance for the same name.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_locker_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isGuideShown(Context context) {
        return getPrefs(context).getBoolean("applock_guide_showed", false);
    }

    public static void setGuideShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("applock_guide_showed", shown);
        editor.apply();
    }

    /**
     * Returns a new HashSet copy, empty when nothing is stored, so callers can change it without
     * touching the set held by SharedPreferences.
     */
    public static Set<String> getLockedPackages(Context context) {
        Set<String> lockedPackages = new HashSet<>();
        Set<String> prefLockedPackages = getPrefs(context)
                .getStringSet("app_locked_list", null);
        if (prefLockedPackages != null) {
            lockedPackages.addAll(prefLockedPackages);
        }
        return lockedPackages;
    }

    public static void setLockedPackages(Context context, Set<String> packages) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // The set is copied before it is stored, so later changes to the caller's own set cannot
        // alter the saved value; a null argument throws here.
        Set<String> lockedPackages = new HashSet<>();
        lockedPackages.addAll(packages);
        editor.putStringSet("app_locked_list", lockedPackages);
        editor.apply();
    }

    public static String getPassword(Context context) {
        return getPrefs(context).getString("applock_password", "");
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("applock_password", password);
        editor.apply();
    }

    public static long getPopupShowTime(Context context) {
        return getPrefs(context).getLong("default_applock_poput_show_time", 0L);
    }

    public static void setPopupShowTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("default_applock_poput_show_time", time);
        editor.apply();
    }

    /**
     * Returns 1 when no lock type has been saved.
     */
    public static int getLockType(Context context) {
        return getPrefs(context).getInt("applock_type", 1);
    }

    public static void setLockType(Context context, int lockType) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("applock_type", lockType);
        editor.apply();
    }

    /**
     * Locking counts as on until setLockEnabled(false) is called.
     */
    public static boolean isLockEnabled(Context context) {
        return getPrefs(context).getBoolean("applock_enable", true);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("applock_enable", enabled);
        editor.apply();
    }
}
