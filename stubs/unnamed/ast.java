/*
 * Stand-in for the obfuscated Google Analytics entry point (names kept as the code calls them):
 * a(ctx) gives the instance, a(trackingId) a tracker (asw), a(dryRun) sets dry run, f() the
 * log settings. Hits go nowhere: asw keeps them on this device only.
 */
package unnamed;

import android.content.Context;

public class ast {
    private static ast instance;

    private boolean dryRun;
    private final LogSettings logSettings = new LogSettings();

    public static synchronized ast a(Context context) {
        if (instance == null) {
            instance = new ast();
        }
        return instance;
    }

    public asw a(String trackingId) {
        return new asw(trackingId);
    }

    public void a(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public LogSettings f() {
        return logSettings;
    }

    /** The analytics log settings: a(level) sets the log level. */
    public static class LogSettings {
        private int level;

        public void a(int level) {
            this.level = level;
        }
    }
}
