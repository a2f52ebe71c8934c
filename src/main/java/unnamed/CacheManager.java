/*
 * Declares static maps, a lock object, an enabled flag and a key, next to init, onEvent and
 * logError methods whose bodies are empty, so calling them has no effect.
 */
package unnamed;

import java.util.HashMap;

public class CacheManager {
    private static String TAG = "vz";
    private static HashMap<String, Object> valueCache = new HashMap<String, Object>();
    private static HashMap<String, Object> pendingCache = new HashMap<String, Object>();

    private static Object lock = new Object();

    private static boolean enabled = false;
    private static String currentKey = null;

    public static void init() {
    }

    public static void onEvent(String key) {
    }

    public static void logError(String message) {
    }
}
