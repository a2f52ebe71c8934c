/*
 * Application class that sets up state shared across the app: the static instance, a cached
 * PackageManager, a background handler thread with a main-thread handler, and a Volley request
 * queue. onCreate runs in every process of the app and records the process name first. The main
 * process then initialises preferences and AppCore, prunes old crash files and schedules repeating
 * alarms. The widget process instead initialises WidgetCore and AppCore with the display sizes.
 * The current Launcher is kept only through a weak reference.
 */
package app.selravio.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.selravio.launcher.locker.LockerService;
import app.selravio.launcher.theme.ThemeManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.AppCore;
import unnamed.CrashHandler;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.FileCacheUtils;
import unnamed.LauncherPrefs;
import unnamed.ProcessFlags;
import unnamed.ServerRedirect;
import unnamed.WidgetCore;
import unnamed.alv;

public class LauncherApp extends MultiDexApplication {

    private static final String          TAG                 = "LauncherApp";

    /**
     * Installed in onCreate with the version code of the launcher package and uninstalled in
     * onTerminate.
     */
    private           CrashHandler       tracker             = null;

    private final            String appId                 = "YOUR_APP_KEY";

    /**
     * Started in the static initializer so workerHandler has a looper before any instance exists;
     * tasks posted to it run one at a time off the main thread.
     */
    private static final     HandlerThread workerThread    = new HandlerThread("main_working");

    /** the only one instance for this application */
    public static LauncherApp instance;

    public static PackageManager        cachedPackageManager;

    private static RequestQueue requestQueue;


    public static final Handler workerHandler;
    public static final Handler mainHandler;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the one instance of this Application, returns
     * <code>null</code> if the Application isn't created yet.
     *
     * @return The only one instance of this Application.
     */
    public static LauncherApp getInstance() {
        return instance;
    }

    /**
     * Returns the cached PackageManager for the Application.
     *
     * @return The cached PackageManager which is initialized when launched.
     */
    public static PackageManager getCachedPackageManager() {
        return cachedPackageManager;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The host (Robolectric) creates the manifest's receivers before onCreate; classes they
        // load (e.g. DimenUtils) read getInstance() while loading.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Analytics.init(this);
        tracker = new CrashHandler();
        tracker.install(String.valueOf(DeviceUtils.getVersionCodeOf(this, "app.selravio.launcher")));

        // Null until onCreate runs, and cleared again in onTerminate.
        cachedPackageManager = instance.getPackageManager();

        ThemeManager.getIns(this);

        // Recorded before the process checks below.
        ProcessFlags.recordProcess(readProcessName());

        // Started from every process, before the branch on process type.
        startLockerService();

        if (ProcessFlags.isMainProcess()) {
            alv.a(this, "YOUR_ADMOB_APP_ID");

            LauncherPrefs.checkVersionUpgrade(getApplicationContext());
            LauncherPrefs.ensureFirstRunTime(this);

            AppCore.init(this);
            AppCore.getInstance();

            // Old crash files are pruned on the worker thread; an empty crash path skips the
            // pruning.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    String path = FileCacheUtils.getCrashDir();

                    if (!TextUtils.isEmpty(path)) {
                        File crashDir = new File(path);
                        FileCacheUtils.deleteOldFiles(crashDir, 2);
                    }
                }
            });
            // Repeating alarms are scheduled from the main process only.
            scheduleAutoRequests();

            if (DebugFlags.DEBUG) {

            }

        } else {
            if (ProcessFlags.isThemeProcess()) {

            } else if (ProcessFlags.isWidgetProcess()) {
                WidgetCore.init(this);
                WidgetCore.getInstance();
                AppCore.init(getApplicationContext());

                AppCore appCore = AppCore.getInstance();
                Point realSize = new Point();

                Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // getRealSize covers the whole panel including system bars, while getMetrics gives
                // the area left for the app, so both pairs reach setDisplaySize.
                defaultDisplay.getRealSize(realSize);

                DisplayMetrics dm = new DisplayMetrics();
                defaultDisplay.getMetrics(dm);
                appCore.setDisplaySize(this, realSize.x, realSize.y, dm.widthPixels, dm.heightPixels);

            }
        }
        // Built in every process after the branch. HurlStack's constructor takes a URL rewriter,
        // so every request URL passes through the object ServerRedirect.install returns.
        requestQueue = Volley.newRequestQueue(instance, new HurlStack(ServerRedirect.install(instance)));
    }

    /**
     * @return android:process attribute in AndroidManifest.xml or package name if not present
     */
    public String readProcessName() {
        // From API 28, Application.getProcessName answers directly. Older releases read the
        // process command line and fall back to the manifest's process name when the file is
        // missing, empty or unreadable.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            // The platform's own answer; /proc/self/cmdline names the host's process when the app
            // runs inside another one (Robolectric's JVM).
            return getProcessName();
        }
        File file = new File("/proc/self/cmdline");
        if (!file.exists() || file.isDirectory()) {
            return getApplicationInfo().processName;
        }

        BufferedReader reader = null;
        String processName = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            final String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // trim drops the NUL characters that /proc/self/cmdline contents end with; the
                // finally block still closes the reader after this return.
                return processName = line.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return processName != null ? processName : getApplicationInfo().processName;
    }

    /**
     * Sets two repeating RTC alarms, which do not wake the device. The auto-request broadcast
     * first fires 600000 ms (10 minutes) from now and the icon-pack one 1200000 ms (20 minutes)
     * from now; after that each repeats every 21600000 ms (6 hours). Request codes 1 and 2 keep
     * the two PendingIntents apart, and cancelling first restarts each schedule from the current
     * launch.
     */
    private void scheduleAutoRequests() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent launcherAutoRequestIntent = new Intent("app.selravio.launcher.ACTION_AUTO_REQUEST");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, launcherAutoRequestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        long nextTriggerTime = System.currentTimeMillis() + 600000L;
        alarmManager.setRepeating(AlarmManager.RTC, nextTriggerTime, 21600000L, pendingIntent);

        Intent iconpackAutoRequestIntent = new Intent("app.selravio.launcher.ACTION_AUTO_REQUEST_ICONPACK");
        PendingIntent pendingIntentIconPack = PendingIntent.getBroadcast(this, 2, iconpackAutoRequestIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntentIconPack);
        long nextTriggerTimeForIconPack = System.currentTimeMillis() + 1200000L;
        alarmManager.setRepeating(AlarmManager.RTC, nextTriggerTimeForIconPack, 21600000L, pendingIntentIconPack);
    }

    private void startLockerService() {
        Intent intent = new Intent();
        intent.setClass(this, LockerService.class);
        startService(intent);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, not on production devices; AppCore
        // is released before the static references are cleared.
        super.onTerminate();
        AppCore.getInstance().release();
        cachedPackageManager = null;
        instance = null;
        tracker.uninstall();
    }

    /**
     * The weak reference lets the Launcher be collected; getLauncher returns null if none was set
     * or it has been collected.
     */
    public void setLauncher(Launcher launcher) {
        launcherRef = new WeakReference<Launcher>(launcher);
    }

    public Launcher getLauncher() {
        return launcherRef != null ? launcherRef.get() : null;
    }

    private WeakReference<Launcher> launcherRef;
}
