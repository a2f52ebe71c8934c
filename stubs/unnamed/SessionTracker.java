/*
 * Stands in for the analytics SDK's session tracking (onResume/onPause per activity), which no
 * registry serves. Analytics send nothing here: it only counts the activities in the foreground.
 */
package unnamed;

import android.app.Activity;

public class SessionTracker {

    private static int sResumed;

    public static void onResume(Activity activity) {
        sResumed++;
    }

    public static void onPause(Activity activity) {
        if (sResumed > 0) {
            sResumed--;
        }
    }
}
