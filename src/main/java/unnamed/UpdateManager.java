/*
 * Keeps one process-wide manager, created lazily with the application context and backed by its
 * own preferences file. getUpdateConfig parses the JSON stored under last_update_config into an
 * UpdateConfig and caches it. shouldShowUpdateDialog combines that config with the installed
 * version code and two stored counters: the last time the dialog was allowed, and a show count
 * kept per target version.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * 更新管理类
 */
public class UpdateManager {

    private static final String TAG = "uz";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile UpdateManager instance;
    private Gson gson = new Gson();
    private final Object configLock = new Object();

    private UpdateConfig updateConfig;
    private SharedPreferences prefs;
    private Context context;

    private UpdateManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cobo_launcher_update", Context.MODE_PRIVATE);
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton keeps no reference to the
                    // caller's Activity or other short-lived context.
                    instance = new UpdateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Allows at most one dialog per day and two per target version. Example: vc 42, installed 41,
     * last allowed 25 hours ago. The call stores the current time, raises show_update_dlg_cnt_42
     * from 0 to 1 and returns true. Once the count reaches 2, later days still store a new time
     * but return false.
     */
    public boolean shouldShowUpdateDialog() {
        UpdateConfig config = getUpdateConfig();
        if (config != null) {
            int latestVersionCode = config.versionCode;
            int localVersionCode = DeviceUtils.getVersionCodeOf(context, "app.selravio.launcher");
            if (localVersionCode >= latestVersionCode) {
                return false;
            }
            long lastShowTime = prefs.getLong("show_update_dlg_time", 0);
            long now = System.currentTimeMillis();
            long oneDay = 24 * 60 * 60 * 1000L;
            if (now - lastShowTime > oneDay) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("show_update_dlg_time", now);
                editor.apply();
                // check how many times dialog has shown
                int showTimes = prefs.getInt("show_update_dlg_cnt_" + latestVersionCode, 0);
                if (showTimes < 2) {
                    editor = prefs.edit();
                    editor.putInt("show_update_dlg_cnt_" + latestVersionCode, showTimes + 1);
                    editor.apply();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the cached object once parsing has succeeded, so later changes to the stored string
     * are not seen. An empty string or a JSON syntax error leaves the cache null, and the next
     * call tries again.
     */
    public UpdateConfig getUpdateConfig() {
        synchronized (configLock) {
            if (updateConfig != null) {
                return updateConfig;
            }
            String configString = prefs.getString("last_update_config", "");
            if (!TextUtils.isEmpty(configString)) {
                try {
                    updateConfig = gson.fromJson(configString, UpdateConfig.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            return updateConfig;
        }
    }

}
