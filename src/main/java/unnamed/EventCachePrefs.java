/*
 * Stores per-package install timestamps in a private SharedPreferences file, keyed by a fixed
 * prefix plus the package name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class EventCachePrefs {
    private final static String EVENT_PREFS = "event_cache_prefs";
    private final static String INSTALL_PKG_KEY = "ins_pkg_";

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Writes the current time under "ins_pkg_" + pkg, for example "ins_pkg_com.example.app".
     * commit writes synchronously, and a repeat call overwrites the earlier time.
     */
    public static void recordInstallTime(Context context, String pkg) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(INSTALL_PKG_KEY + pkg, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns 0 for a package that was never recorded.
     */
    public static long getInstallTime(Context context, String pkg) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(INSTALL_PKG_KEY + pkg, 0);
    }
}
