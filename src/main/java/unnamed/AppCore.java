package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.datamode.LauncherProvider;

import java.lang.ref.WeakReference;

/**
 * Process-wide state of the launcher: the device profile, the icon cache, the model and the
 * launcher provider. init must run before getInstance returns anything.
 */
public class AppCore {
    private static final String TAG = "AppCore";

    private static AppCore instance;
    private static Context appContext;
    private static WeakReference<LauncherProvider> providerRef;
    private static final Object lock = new Object();

    private DeviceProfile deviceProfile;
    private IconCache iconCache;
    private LauncherModel model;
    private float density;
    private boolean largeScreen;

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            // A new application (only ever one per process on a device) starts over.
            synchronized (lock) {
                appContext = app;
                instance = null;
            }
        }
    }

    public static AppCore getInstance() {
        if (instance == null && appContext != null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppCore();
                }
            }
        }
        return instance;
    }

    public static AppCore get() {
        return getInstance();
    }

    public static Object getLock() {
        return lock;
    }

    public static String getPrefsName() {
        return "app.selravio.launcher.prefs";
    }

    public static void attachProvider(LauncherProvider provider) {
        providerRef = new WeakReference<LauncherProvider>(provider);
    }

    public static LauncherProvider getProvider() {
        return providerRef != null ? providerRef.get() : null;
    }

    public static LauncherModel getModel() {
        AppCore core = getInstance();
        return core != null ? core.model : null;
    }

    private AppCore() {
        Resources res = appContext.getResources();
        density = res.getDisplayMetrics().density;
        largeScreen = (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        iconCache = new IconCache(appContext);
        model = new LauncherModel(this, iconCache);

        // A first profile from the default display, so views made before the launcher sets the
        // real size still have one.
        setDisplaySize(appContext,
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
    }

    /**
     * Builds the device profile for the display's real and usable sizes.
     */
    public void setDisplaySize(Context context, Display display) {
        Point realSize = new Point();
        display.getRealSize(realSize);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        setDisplaySize(context, realSize.x, realSize.y, dm.widthPixels, dm.heightPixels);
    }

    /**
     * Builds the device profile for a display of the given real and usable sizes in pixels.
     */
    public void setDisplaySize(Context context, int realWidth, int realHeight, int width, int height) {
        int shortSide = Math.min(realWidth, realHeight);
        int longSide = Math.max(realWidth, realHeight);
        DeviceProfile profile = new DeviceProfile(context, shortSide, longSide, width, height,
                context.getResources());
        deviceProfile = profile;
        Logger.logTagged(TAG, "setDisplaySize " + realWidth + "x" + realHeight + " usable " + width + "x" + height);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public float getDensityScale() {
        return density;
    }

    public int getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    public void release() {
        if (model != null) {
            model.stopLoader();
        }
    }
}
