/*
 * Stand-in for the ad SDK's manager that is told when the user was sent to pick the default
 * launcher (Utils.setDefaultLauncher). The report is only logged: nothing leaves this machine.
 */
package unnamed;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void onDefaultLauncherRequested(Context context) {
        Logger.logTagged("AdManager", "default launcher requested by " + context.getPackageName());
    }
}
