/*
 * Stands in for the analytics SDK's per-activity start call (made first thing in onCreate), which
 * no registry serves. Analytics send nothing here: it only remembers the last activity started.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityInitHelper {

    private static WeakReference<Activity> sLast;

    public static void init(Activity activity) {
        sLast = new WeakReference<Activity>(activity);
    }
}
