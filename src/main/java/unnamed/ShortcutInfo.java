package unnamed;

import android.content.pm.ActivityInfo;

/**
 * Shortcut icons placed in the workspace, triggered by an intent.
 */
public class ShortcutInfo extends ComponentItemInfo {

    public ActivityInfo activityInfo = null;

    /**
     * component is not set here. toString needs activityInfo to be non-null.
     */
    public ShortcutInfo(ActivityInfo info) {
        activityInfo = info;
    }

    @Override
    public String toString() {
        return "Shortcut: " + activityInfo.packageName;
    }
}
