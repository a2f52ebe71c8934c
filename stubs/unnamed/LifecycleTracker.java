/*
 * Stand-in for the remote-config and session SDK. Its server cannot be had: getConfig answers
 * from the values last fetched into this device's cache (the "remote_config" preferences), which
 * nothing fills here, so every key answers "" and the code's own defaults apply. Activity
 * resumes and pauses are counted as the session.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LifecycleTracker {
    private static int resumedActivities;
    private static boolean active;

    /** A fetch from the config server would start here; there is none to reach. */
    public static void init(Context context) {
    }

    public static String getConfig(Context context, String key) {
        SharedPreferences cache = context.getApplicationContext().getSharedPreferences(
                "remote_config", Context.MODE_PRIVATE);
        return cache.getString(key, "");
    }

    public static void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    public static void onActivityPaused(Activity activity) {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
