/*
 * Stand-in for the obfuscated event-analytics SDK (names kept as the code calls them):
 * b(ctx, key) a plain event, a(ctx, category, key) and a(ctx, category, map) events with a value,
 * a(ctx, label) a label, a(ctx, throwable) an error report, a(boolean) the catch-up switch.
 * Nothing leaves the device: each event is written to the debug log.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class dzi {
    private static final String TAG = "Analytics";
    private static boolean catchUp;

    public static void b(Context context, String key) {
        Log.d(TAG, "event " + key);
    }

    public static void a(Context context, String category, String key) {
        Log.d(TAG, "event " + category + " " + key);
    }

    public static void a(Context context, String category, HashMap<String, String> map) {
        Log.d(TAG, "event " + category + " " + map);
    }

    public static void a(Context context, String label) {
        Log.d(TAG, "label " + label);
    }

    public static void a(Context context, Throwable throwable) {
        Log.d(TAG, "error " + throwable);
    }

    public static void a(boolean enabled) {
        catchUp = enabled;
    }
}
