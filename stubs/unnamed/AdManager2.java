/*
 * Stand-in for the app-ad SDK's report manager: it remembers, per package, whether the show and
 * the click of an app ad were reported (no report leaves this machine).
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AdManager2 {
    private static AdManager2 instance;
    private final SharedPreferences prefs;

    private AdManager2(Context context) {
        prefs = context.getSharedPreferences("ad_manager_reports", Context.MODE_PRIVATE);
    }

    public static synchronized AdManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager2(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowReported(String packageName) {
        return prefs.getBoolean("show_" + packageName, false);
    }

    public void markShowReported(String packageName) {
        prefs.edit().putBoolean("show_" + packageName, true).apply();
    }

    public boolean isClickReported(String packageName) {
        return prefs.getBoolean("click_" + packageName, false);
    }

    public void markClickReported(String packageName) {
        prefs.edit().putBoolean("click_" + packageName, true).apply();
    }
}
