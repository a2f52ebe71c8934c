package unnamed;

/**
 * Logs the reason an ad failed to load.
 */
public class ErrorLog {
    private static final String TAG = "ErrorLog";

    public static void logError(String message) {
        Logger.logWarning(TAG, message);
    }
}
