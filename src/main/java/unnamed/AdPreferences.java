/*
 * Singleton over a private SharedPreferences file holding ad settings: per-key ad durations and a
 * flag recording whether the UC ad was already shown. shouldShowUc combines that flag with
 * LauncherPrefs.isFirstRunWithin to decide whether the ad may appear.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {
    private SharedPreferences prefs;
    private static volatile AdPreferences instance;
    private AdPreferences(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences("cobo_launcher_ad", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; the application context is
     * kept so the singleton holds no activity.
     */
    public static AdPreferences getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AdPreferences.class) {
                if (instance == null) {
                    instance = new AdPreferences(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getAdDurationWithDefault(String cls, int def) {
        return prefs.getInt("ad_duration_" + cls, def);
    }
    
    public int getAdDuration(String cls) {
        // -2 is returned when no duration is stored for the key.
        return getAdDurationWithDefault(cls, -2);
    }

    public boolean isUcShowed() {
        return prefs.getBoolean("ad_uc_showed", false);
    }
    
    public void setUcShowed(boolean showed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ad_uc_showed", showed);
        // commit writes synchronously, so the flag is on disk before this returns.
        editor.commit();
    }

    public String getUcUrl() {
        return prefs.getString("ad_uc_url", "");
    }

    public static boolean shouldShowUc(Context ctx) {
        if (getInstance(ctx).isUcShowed()) {
            return false;
        }
        // Also false while LauncherPrefs reports a first run within the given window; true only
        // when neither condition holds.
        if (LauncherPrefs.isFirstRunWithin(ctx, 1800000L)) {
            return false;
        }
        return true;
    }
}
