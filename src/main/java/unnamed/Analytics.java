/*
 * Routes app analytics through static helpers. init stores the context and sets up the tracker.
 * Most screen, event and map reports then pass through one of three deferred senders that call
 * dzi, and these hold reports back 30 seconds until the first delayed task has run. An optional
 * session suffix adds the first-run day count to a category or screen name while that count is
 * below 3. Referrer and activity reports also go to the tracker unless the debug flag is set, and
 * Volley errors become locale-prefixed labels. init must run first, because the tracker and
 * context fields stay null until it does.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class Analytics {
    private final static boolean debugMode = DebugFlags.DEBUG;
    private final static String logTag = "uq";

    private static boolean startupDelayPending = true;
    private static ast analytics;
    private static asw tracker;
    private static Context appContext;

    /**
     * Must run before the other methods, because it fills the static fields they read. A second
     * call replaces those fields with ones built from the new context.
     */
    public static void init(Context ctx) {
        appContext = ctx;
        analytics = ast.a(ctx);
        tracker = analytics.a("UA-XXXXXXXX-X");
        tracker.a(true);
        tracker.a(50.0);
        analytics.a(false);
        analytics.f().a(3);
    }

    /**
     * Throws NullPointerException if init has not run yet, because tracker is still null.
     */
    public static void setScreenName(String screenName) {
        tracker.a(screenName);
        tracker.a(new asu.a().a());
    }

    /**
     * Sends the category as given, with no session suffix. sendEventDefault2 does append the
     * suffix.
     */
    public static void sendEventDefault(String category, String action) {
        sendEventDeferred(category, action);
    }

    public static void sendScreenView(String screenName) {
        sendScreen(screenName, true);
    }

    /**
     * Appends the session suffix. With a first-run day count of 1, category "net_error" becomes
     * "net_error_1".
     */
    public static void sendEventDefault2(String category, String action) {
        sendEvent(category, action, true);
    }

    /**
     * With pseudoSession true the screen name gets the session suffix. For example, "home" becomes
     * "home_2" on day 2 and stays "home" from day 3 on.
     */
    public static void sendScreen(String screenName, boolean pseudoSession) {
        if (pseudoSession) {
            sendScreenDeferred(screenName + getSessionSuffix());
        } else {
            sendScreenDeferred(screenName);
        }
    }

    public static void sendEvent(String category, String action, boolean pseudoSession) {
        if (pseudoSession) {
            sendEventDeferred(category + getSessionSuffix(), action);
        } else {
            sendEventDeferred(category, action);
        }
    }

    /**
     * Defaults to pseudoSession true, so the category carries the session suffix.
     */
    public static void sendEventMap(String category, HashMap<String, String> map) {
        sendEventMap(category, map, true);
    }

    public static void sendEventMap(String category, HashMap<String, String> map, boolean pseudoSession) {
        if (pseudoSession) {
            sendMapDeferred(category + getSessionSuffix(), map);
        } else {
            sendMapDeferred(category, map);
        }
    }

    public static void sendTimedEvent(String category, String action, Long startTime) {
        sendTimedEvent(category, action, startTime, true);
    }

    public static void sendTimedEvent(String category, String action, Long startTime, boolean pseudoSession) {
        if (pseudoSession) {
            sendEventDeferred(category + getSessionSuffix(), action);
        } else {
            sendEventDeferred(category, action);
        }
    }

    // Until the first report has gone out, reports are delayed by 30 seconds.
    private static void sendScreenDeferred(final String key) {
        // The flag is cleared only inside the posted task. So every call made before any delayed
        // task has run is itself posted with the full 30-second delay instead of being sent at
        // once.
        if (startupDelayPending) {
            // Runs on LauncherApp.workerHandler, so the report goes out on that handler's thread,
            // not on the caller's thread.
            LauncherApp.workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dzi.b(appContext, key);
                    startupDelayPending = false;
                }
            }, 30000);
        } else {
            dzi.b(appContext, key);
        }
    }

    /**
     * Uses the same deferral as sendScreenDeferred and shares the one startupDelayPending flag.
     * Once a delayed screen report has run, later events are sent at once.
     */
    private static void sendEventDeferred(final String category, final String key) {
        if (startupDelayPending) {
            LauncherApp.workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dzi.a(appContext, category, key);
                    startupDelayPending = false;
                }
            }, 30000);
        } else {
            dzi.a(appContext, category, key);
        }
    }

    /**
     * The map is captured by reference. Any changes the caller makes before the delayed task runs
     * are what dzi.a receives.
     */
    private static void sendMapDeferred(final String category, final HashMap<String, String> map) {
        if (startupDelayPending) {
            LauncherApp.workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dzi.a(appContext, category, map);
                    startupDelayPending = false;
                }
            }, 30000);
        } else {
            dzi.a(appContext, category, map);
        }
    }

    /**
     * Returns "_" plus the day count when that count is below 3, including 0 or negative values,
     * and an empty string otherwise. For example, 1 gives "_1" and 5 gives "".
     */
    private static String getSessionSuffix() {
        int runs = LauncherPrefs.getFirstRunDays(appContext);
        StringBuffer sb = new StringBuffer();
        if (runs < 3) {
            sb.append("_");
            sb.append(runs);
        }
        return sb.toString();
    }

    public static void sendThrottledScreen(final String screenName) {
        // 15 minutes
        sendScreenThrottled(screenName, 900000L);
    }

    /**
     * Reports only when LauncherPrefs.isFirstRunWithin holds for catchTime milliseconds. dzi.a
     * gets true or false in either case, and in the true case it runs before the screen is queued.
     */
    public static void sendScreenThrottled(String screenName, long catchTime) {
        if (LauncherPrefs.isFirstRunWithin(appContext, catchTime)) {
            dzi.a(true);
            sendScreenDeferred(screenName);
        } else {
            dzi.a(false);
        }
    }

    public static void sendThrottledEvent(final String category, final String key) {
        // 15 minutes
        sendEventThrottled(category, key, 900000L);
    }

    /**
     * Unlike sendScreenThrottled, this makes no dzi.a(boolean) call when the time is outside the
     * window.
     */
    public static void sendEventThrottled(final String category, final String key, long catchTime) {
        if (LauncherPrefs.isFirstRunWithin(appContext, catchTime)) {
            sendEventDeferred(category, key);
        }
    }

    /**
     * Debug mode skips the tracker hit, but the dzi "referer" event goes out in every mode.
     */
    public static void reportReferrer(String ch) {
        if (!debugMode) {
            tracker.a(new asu.b()
                    .a("ch")
                    .b(ch)
                    .c("install")
                    .a());
        }
        dzi.a(appContext, "referer", ch);
    }

    /**
     * Debug mode suppresses both the tracker hit and the dzi call here.
     */
    public static void reportReferrerWithValue(String ch, String ext) {
        if (debugMode) {
            return;
        }
        tracker.a(new asu.b()
                .a("ch")
                .b(ch)
                .c("install")
                .a());
        // With ch "store" and a null or empty ext, dzi.b gets "referer_store". With ext "x", dzi.a
        // gets "referer_store" and "x".
        if (TextUtils.isEmpty(ext)) {
            dzi.b(appContext, "referer_" + ch);
        } else {
            dzi.a(appContext, "referer_" + ch, ext);
        }
    }

    public static void reportActive() {
        if (debugMode) {
            return;
        }
        // The channel name becomes the deferred event's category, with action "active" and no
        // session suffix.
        String ch = ChannelReader.getChannelName(appContext);
        tracker.a(new asu.b()
                .a("ch")
                .b(ch)
                .c("active")
                .a());
        sendEventDeferred(ch, "active");
    }

    public static void sendLabel(String label) {
        dzi.a(appContext, label);
    }

    public static void reportException(Throwable throwable) {
        dzi.a(appContext, throwable);
    }

    /**
     * A null error is ignored. The instanceof checks run in order, so an error takes the first
     * branch it matches, and types not listed fall to "error_other". For example, a TimeoutError
     * with locale "en" gives the label "en_timeout_error", sent under "net_error" plus the session
     * suffix.
     */
    public static void reportNetworkError(VolleyError volleyError) {
        if (volleyError == null) {
            return;
        }
        String prefix;
        if (volleyError instanceof TimeoutError) {
            prefix = "timeout_error";
        } else if (volleyError instanceof AuthFailureError) {
            prefix = "authfailure_error";
        } else if (volleyError instanceof NetworkError) {
            // Network and connection errors are not reported.
            return;
        } else if (volleyError instanceof NoConnectionError) {
            return;
        } else if (volleyError instanceof ParseError) {
            prefix = "parse_error";
        } else if (volleyError instanceof ServerError) {
            prefix = "server_error";
        } else {
            prefix = "error_other";
        }
        String localeName = Utils.getLocaleName(appContext);
        String label = localeName + "_" + prefix;
        Logger.logTagged("Reporter", "label:" + label);
        sendEventDefault2("net_error", label);
    }

    /**
     * Sends one event per home package name, each under "act_installed_homes" plus the session
     * suffix.
     */
    public static void reportInstalledHomes() {
        for (String pkg : PackageUtils.getHomePackageNames()) {
            sendEventDefault2("act_installed_homes", pkg);
        }
    }
}
